package com.jalvono.delphi.obu.ui.keyfob;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.bluetooth.ObuLink;
import com.jalvono.delphi.obu.domain.model.settings.PairedDevices;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

/**
 * The remote keyfob screen: the KeyfobFragment of the current vehicle, with the vehicle picker in
 * the action bar. For a vehicle with an OBU it refreshes the commands the OBU supports and the
 * devices paired with it, and owns the Bluetooth link to the OBU: setup starts monitoring it, and
 * the fragment sends over it while it is up.
 */
public class KeyfobActivity extends DelphiMenuLoaderActivity {

    @Inject
    private DelphiRequestHelper requestHelper;

    private String obuId;

    @Override
    protected String getAnalyticsScreenName() {
        return "Keyfob Screen";
    }

    /**
     * Shows the keyfob of the vehicle in the bundle (userId, vehicleId, obuId) in place of the one
     * shown before, and asks the cloud for the OBU's supported commands and paired devices. A
     * keyfob already showing that vehicle and OBU stays.
     */
    @Override
    public void addFragment(Bundle bundle) {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.obu__fragment_content);
        if (shown instanceof KeyfobFragment && shown.getArguments() != null
                && TextUtils.equals(shown.getArguments().getString("vehicleId"), bundle.getString("vehicleId"))
                && TextUtils.equals(shown.getArguments().getString("obuId"), bundle.getString("obuId"))) {
            return;
        }
        obuId = bundle.getString("obuId");
        String userId = bundle.getString("userId");
        if (!TextUtils.isEmpty(obuId)) {
            requestHelper.getKeyfobSupportedCommands(userId, bundle.getString("vehicleId"), obuId);
            requestHelper.getPairedDevices(new PairedDevices(userId, obuId));
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.obu__fragment_content,
                        Fragment.instantiate(getApplicationContext(), KeyfobFragment.class.getName(), bundle))
                .commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        updateSetupButton();
    }

    /** Whether the Bluetooth link to the current vehicle's OBU is up. */
    public boolean isTargetDeviceConnected() {
        return !TextUtils.isEmpty(obuId) && ObuLink.getInstance(this).isConnected(obuId);
    }

    /** Starts monitoring the Bluetooth link to the current vehicle's OBU. */
    public void startMonitoring() {
        if (!TextUtils.isEmpty(obuId)) {
            ObuLink.getInstance(this).startMonitoring(obuId);
        }
        updateSetupButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSetupButton();
    }

    /** Setup is offered while the link to the OBU is down. */
    private void updateSetupButton() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.obu__fragment_content);
        if (shown instanceof KeyfobFragment) {
            ((KeyfobFragment) shown).showSetupButton(!isTargetDeviceConnected());
        }
    }
}
