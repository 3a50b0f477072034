/*
 * Hosts the vehicle health screen by swapping the health fragment into the main content container
 * and passing the incoming bundle through as the fragment's arguments.
 */
package com.jalvono.delphi.obu.ui.status.health;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiMenuLoaderActivity;

public class VehicleHealthActivity extends DelphiMenuLoaderActivity {

	@Override
	protected String getAnalyticsScreenName() {
		return "Health Screen";
	}

	@Override
	public void addFragment(Bundle bundle) {

		// Replace rather than add, so repeated calls leave one fragment; committing while allowing
		// state loss lets the swap run even after state was saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_content,
				Fragment.instantiate(this.getApplicationContext(), VehicleHealthFragment.class.getName(), bundle))
				.commitAllowingStateLoss();
	}
}
