/*
 * Hosts the vehicle alerts screen. It reports its analytics screen name and puts a
 * VehicleAlertFragment, built from the given bundle, into the shared content container, replacing
 * any fragment already there.
 */
package com.jalvono.delphi.obu.ui.alert;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

public class VehicleAlertActivity extends DelphiMenuLoaderActivity {

	@Override
	protected String getAnalyticsScreenName() {
		return "Vehicle Alert Screen";
	}

	@Override
	public void addFragment(Bundle bundle) {
		// commitAllowingStateLoss does not throw if the activity state is already saved, but this
		// replacement can then be lost when the activity is restored.
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.obu__fragment_content,
				Fragment.instantiate(getApplicationContext(), VehicleAlertFragment.class.getName(), bundle))
		.commitAllowingStateLoss();
	}

}
