/*
 * Serves the Ivox driver-score interface from the content provider and an in-memory RSA key pair.
 * The user id is read from the session once, in the constructor, and every provider query filters
 * UserProfileInfoContent rows by it. getRsaPublicKeyBase64 must run before
 * getIvoxSSORsaSignedTokenBase64, because it creates the key pair and signing returns null while
 * no private key is held. Each new key request replaces the pair, and forgetRsaKeys clears it.
 */
package com.jalvono.delphi.obu.ui.status;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.data.db.DelphiObuContent;
import com.jalvono.delphi.obu.domain.interactor.session.SessionManager;
import com.jalvono.delphi.obu.util.Base64Util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.Map;

import roboguice.util.Ln;

public class IvoxDriverScoreManagerImpl implements IvoxDriverScoreManager {

    private final String ivoxPackageName;
    private final String ivoxMainActivity;
    /**
     * Fixed at construction as the session user id in text form, so this instance does not pick up
     * a later change of session user.
     */
    private String userId;
    private Context context;

    /**
     * Key pair shared by key generation and signing. Both keys are null until
     * getRsaPublicKeyBase64 succeeds, and again after forgetRsaKeys.
     */
    PublicKey rsaPublicKey;

    PrivateKey rsaPrivateKey;



    @Inject
    public IvoxDriverScoreManagerImpl(@Named("ivox.sso.packagename") String ivoxPackageName,
                                      @Named("ivox.sso.mainactivity") String ivoxMainActivity,
                                      SessionManager sessionManager, Context context) {
        this.ivoxPackageName = ivoxPackageName;
        this.ivoxMainActivity = ivoxMainActivity;
        this.context = context;

        userId = String.valueOf(sessionManager.getSessionUserId());
    }

    @Override
    public Intent createIvoxDriverScoreIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The class name is the package name with the main-activity string appended, so package
        // "a.b" and activity ".Main" give the component a.b/a.b.Main.
        intent.setClassName(ivoxPackageName, ivoxPackageName + ivoxMainActivity);
        return intent;
    }

    @Override
    public String retrieveIvoxDriverScoreJson() {
        String driverScore = retrieveIvoxDriverScore();

        Map<String, String> objectMap = new HashMap<String, String>();
        objectMap.put("driverScore", driverScore);

        // The result is a one-key JSON object whose value is always a string, for example
        // {"driverScore":"-1"} when no score is stored.
        return new Gson().toJson(objectMap);
    }

    private String retrieveIvoxDriverScore() {
        Cursor cursor = null;
        String driverScore;
        try {
            // getDriverScore reads the matching row, and the finally block closes the cursor even
            // if that call throws.
            cursor = context.getContentResolver().query(DelphiObuContent.UserProfileInfoContent.CONTENT_URI,
                    DelphiObuContent.UserProfileInfoContent.CONTENT_PROJECTION, "userId = ?", new String[] {
                                userId
                    }, null);
            driverScore = DelphiObuContent.UserProfileInfoContent.getDriverScore(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A missing score is returned as "-1", never as null.
        return (driverScore == null) ? "-1" : driverScore;
    }

    @Override
    public String getIvoxSSOToken() {
        String ivoxSSOToken = null;
        Cursor cursor = context.getContentResolver().query(DelphiObuContent.UserProfileInfoContent.CONTENT_URI,
                new String[] {
                    "ivoxSSOToken"
                }, "userId = ?", new String[] {
                    userId
                }, null);

        // A null cursor or an empty result leaves the token null, and with several matching rows
        // only the first is read.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int ivoxSSOTokenIdx = cursor
                            .getColumnIndex("ivoxSSOToken");
                    ivoxSSOToken = cursor.getString(ivoxSSOTokenIdx);
                }
            } finally {
                cursor.close();
            }
        }
        return ivoxSSOToken;
    }

    @Override
    public String getRsaPublicKeyBase64() {
        // The old keys are dropped first, so if RSA is unavailable this returns null and signing
        // also returns null until a later call succeeds.
        forgetRsaKeys();
        KeyPairGenerator kpg;
        try {
            kpg = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            Ln.d("Specified KeyPair algorithm not found: %s", "RSA");
            return null;
        }
        // Uses a 2048-bit modulus. Each call makes a fresh pair, so only the most recently
        // returned public key verifies later signatures.
        kpg.initialize(2048);
        KeyPair kp = kpg.genKeyPair();
        rsaPublicKey = kp.getPublic();
        rsaPrivateKey = kp.getPrivate();

        // getEncoded gives the X.509 SubjectPublicKeyInfo encoding of the public key, which is
        // returned as Base64 text.
        return Base64Util.encodeToBase64String(rsaPublicKey.getEncoded());
    }

    @Override
    public String getIvoxSSORsaSignedTokenBase64(String ivoxSSOToken) {
        String signedTokenBase64 = null;
        // No signature is attempted without a private key or with a null or empty token, and both
        // cases return null.
        if (rsaPrivateKey != null && !TextUtils.isEmpty(ivoxSSOToken)) {
            byte[] byteSignedData = null;
            try {
                Signature rsaSignedToken = Signature.getInstance("SHA256withRSA");
                rsaSignedToken.initSign(rsaPrivateKey);
                // The signature covers the token's UTF-8 bytes, hashed with SHA-256 and signed
                // with the stored private key.
                rsaSignedToken.update(ivoxSSOToken.getBytes("UTF-8"));
                byteSignedData = rsaSignedToken.sign();
            } catch (NoSuchAlgorithmException e) {
                Ln.d("Specified signature algorithm not found: %s", "SHA256withRSA");
            } catch (SignatureException e) {
                Ln.d("Error creating Ivox SSO Digital Signature: %s", e.getMessage());
            } catch (InvalidKeyException e) {
                Ln.d("InvalidKeyException while trying to create Ivox SSO Digital Signature: %s",
                        e.getMessage());
            } catch (UnsupportedEncodingException e) {
                Ln.d("Error converting ivoxSSOToken to byte array: %s", e.getMessage());
            }
            signedTokenBase64 = Base64Util.encodeToBase64String(byteSignedData);
        }

        return signedTokenBase64;
    }

    @Override
    public void forgetRsaKeys() {
        rsaPrivateKey = null;
        rsaPublicKey = null;
    }

}
