/*
 * Builds the login page from a Velocity template shown in a web view, and links the page's
 * JavaScript to Java. onCreate fills velocityObjectMap with three things: whether environment URL
 * override is allowed, the selectable environment URLs, and the entry that matches the stored
 * cloud base URL. It then generates the template from that map. LoginJSInterface takes calls from
 * the page. login passes parsed credentials to the host LoginActivity, and the forgot links open
 * their activities and then hide themselves in the page. setOverrideUrl stores a new cloud base
 * URL, which the next onCreate preselects.
 */
package com.jalvono.delphi.obu.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.BuildConfig;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.login.CloudUrlManager;
import com.jalvono.delphi.obu.ui.webview.AbstractVelocityWebviewFragment;
import com.jalvono.delphi.obu.ui.webview.BaseJSInterface;
import com.jalvono.delphi.obu.ui.webview.JsonCredentialParam;
import com.jalvono.delphi.obu.ui.webview.VelocityInstanceMethodAccessible;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.util.Ln;

public class LoginFragment extends
        AbstractVelocityWebviewFragment<LoginFragment> {

    /**
     * Null until onCreate fills it. getVelocityObjectMap returns this same instance to the
     * template code.
     */
    private Map<String, Object> velocityObjectMap;
    /**
     * Injected link targets opened by activateDevice and moreInformation. An empty value turns
     * that page action into a no-op.
     */
    @Inject
    @Named("activateDevice.url")
    private String activateDeviceResourcePath;
    @Inject
    @Named("moreInformation.url")
    private String moreInformationResourcePath;

    @Inject
    private CloudUrlManager cloudUrlManager;

    @Inject
    private AppConfigurationManager appConfigurationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWebViewTransparentBackground(false);

        // Provide hookup for override velocity code
        boolean isEnvUrlOverridePermitted = false;
        // Override is offered only when the build defines both the label array and the URL array.
        if (BuildConfig.ENV_OVERRIDE_LABEL_ARRAY != null && BuildConfig.ENV_OVERRIDE_URL_ARRAY != null) {
            isEnvUrlOverridePermitted = true;
        }

        // Raw HashMap. Values are mixed types: a Boolean, a List of EnvUrlCode and a String code.
        velocityObjectMap = new HashMap();
        velocityObjectMap.put("isEnvUrlOverridePermitted", isEnvUrlOverridePermitted);

        if (isEnvUrlOverridePermitted) {
            List<EnvUrlCode> envUrlCodes = getEnvUrlOverrideList();
            velocityObjectMap.put("envOverrideUrls", envUrlCodes);

            // Set up the preselected url
            String currentUrl = cloudUrlManager.retrieveCloudBaseUrl();
            // There is no break, so if several codes equal the current URL the last one wins. If
            // none match, "overrideSelected" is never put and the template gets no preselection.
            for (EnvUrlCode urlCode : envUrlCodes) {
                if (TextUtils.equals(urlCode.getCode(), currentUrl)) {
                    velocityObjectMap.put("overrideSelected", urlCode.getCode());
                }
            }
        }

        // Kept last so that every entry is already in velocityObjectMap when the template is
        // generated.
        generateVelocityTemplate();
    }

    @Override
    public String getLogTag() {
        return LoginFragment.class.getSimpleName();
    }

    @Override
    protected String getTemplateFilename() {
        return "login_page.vtl";
    }

    @Override
    protected String getStylesheetFilename() {
        return "login_page.css";
    }

    @Override
    protected Map<String, Object> getVelocityObjectMap() {
        return velocityObjectMap;
    }

    /**
     * Create a list of available urls to select from.
     *
     * @return environment url codes and description list
     */
    public List<EnvUrlCode> getEnvUrlOverrideList() {
        List<EnvUrlCode> envUrlCodes = new ArrayList<EnvUrlCode>();
        // Labels and URLs are paired by index, so ENV_OVERRIDE_URL_ARRAY must be at least as long
        // as ENV_OVERRIDE_LABEL_ARRAY or the add below throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < BuildConfig.ENV_OVERRIDE_LABEL_ARRAY.length; i++) {
            // Only allow certain url options to be shown for VZ AAUK and ANWB brands
            if ((!BuildConfig.ENV_OVERRIDE_LABEL_ARRAY[i].startsWith("AAUK") &&
                !BuildConfig.ENV_OVERRIDE_LABEL_ARRAY[i].startsWith("ANWB")) ||
                ((BuildConfig.ENV_OVERRIDE_LABEL_ARRAY[i].startsWith("AAUK") && "aauk".equals("vrz"))
                || (BuildConfig.ENV_OVERRIDE_LABEL_ARRAY[i].startsWith("ANWB") && "anwb".equals("vrz")))
            ) {
                // The URL becomes the code that onCreate compares with the stored base URL, and
                // the label becomes the text shown to the user.
                envUrlCodes.add(new EnvUrlCode(BuildConfig.ENV_OVERRIDE_URL_ARRAY[i], BuildConfig.ENV_OVERRIDE_LABEL_ARRAY[i]));
            }
        }
        return envUrlCodes;
    }

    @Override
    public BaseJSInterface<LoginFragment> getJSInterface() {
        return new LoginJSInterface(this);
    }

    /**
     * Environment url option exposed to the velocity template.
     */
    @VelocityInstanceMethodAccessible
    public class EnvUrlCode {
        /**
         * The empty defaults are always overwritten by the constructor, which stores whatever it
         * is given, null included.
         */
        private String code ="";
        private String description = "";
        public EnvUrlCode (String code, String description) {
            this.code = code;
            this.description = description;
        }

        public String getCode() {
            return this.code;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Bridge between the javascript page and the java code.
     */
    private class LoginJSInterface extends BaseJSInterface<LoginFragment> {

        public LoginJSInterface(LoginFragment fragment) {
            super(fragment);
        }

        @JavascriptInterface
        public void login(String json) {
            Ln.d("login()");
            // Gson maps the JSON object's fields onto JsonCredentialParam. Malformed JSON makes
            // fromJson throw before any login is tried.
            JsonCredentialParam credentials = new Gson().fromJson(json, JsonCredentialParam.class);
            // The cast assumes the host is a LoginActivity; any other host throws
            // ClassCastException here.
            LoginActivity activity = ((LoginActivity) LoginFragment.this.getActivity());
            activity.login(credentials.username, credentials.password);
        }

        @JavascriptInterface
        public void forgotPassword() {
            // Goes through the private helper below, which also hides the forgot links in the page
            // about a second later.
            startActivity(ForgotPasswordActivity.class);
        }

        @JavascriptInterface
        public void forgotUsername() {
            startActivity(ForgotUsernameActivity.class);
        }

        @JavascriptInterface
        public void activateDevice() {
            // Opens the path with an ACTION_VIEW intent, so the system picks the app that handles
            // that URI.
            if (activateDeviceResourcePath.length() > 0) {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activateDeviceResourcePath)));
            }
        }

        @JavascriptInterface
        public void moreInformation() {
            if (moreInformationResourcePath.length() > 0) {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(moreInformationResourcePath)));
            }
        }

        /**
         * Set the cloud base url to use when communicating with the server
         * @param url cloud base url from the selected option
         */
        @JavascriptInterface
        public void setOverrideUrl(final String url) {
            // Stores the stripped value, so the quotes added by the page are never saved as part
            // of the base URL.
            String urlParsed = stripLeadingAndTrailingQuotes(url);   // remove quotes around url String
            cloudUrlManager.storeCloudBaseUrl(urlParsed);
            // JavascriptInterface methods run on a WebView background thread, so the Toast is
            // posted to the UI thread.
            LoginFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoginFragment.this.getActivity(), "Env URL changed to\n" + urlParsed, Toast.LENGTH_LONG).show();
                }
            });
        }

        private String stripLeadingAndTrailingQuotes(String str) {
            // The alternation removes at most one quote at the start and one at the end. "\"abc\""
            // becomes abc, while a quote inside the text stays.
            return str.replaceAll("^\"|\"$", "");
        }

        private void startActivity(Class<?> activityToStart) {
            // Explicit intent for the given activity class in this fragment's context.
            fragment.startActivity(new Intent(LoginFragment.this.getContext(), activityToStart));
            hideForgotUsernamePassword();
        }

        private void hideForgotUsernamePassword() {
            LoginFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Handler is created inside the UI-thread runnable, so it is bound to the
                    // main looper and the delayed call runs there after 1000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The view may be gone by the time the delay ends; in that case the
                            // page is not touched.
                            if(LoginFragment.this.webview != null) {
                                LoginFragment.this.webview.loadUrl("javascript:hideForgotUsernamePassword()");
                            }
                        }
                    }, 1000);
                }
            });
        }
    }
}
