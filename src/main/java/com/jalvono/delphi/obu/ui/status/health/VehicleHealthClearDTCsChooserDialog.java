/*
 * Asks the user how to clear diagnostic trouble codes. When the board unit is connected it offers
 * clearing on the vehicle or only on the display. Otherwise one button clears the display, with a
 * message suited to that state. The connection flag travels in the fragment arguments. The choice
 * goes to a callback listener, which the caller sets through newInstance or setListener before
 * showing the dialog.
 */
package com.jalvono.delphi.obu.ui.status.health;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.jalvono.delphi.obu.R;

public class VehicleHealthClearDTCsChooserDialog extends DialogFragment {
	/**
	 * Held only in this field, not in the arguments; each click handler checks it for null, so a
	 * missing listener turns clicks into plain dismissals.
	 */
	private OnClearDTCsListener listener;

	public static VehicleHealthClearDTCsChooserDialog newInstance(Context context, OnClearDTCsListener listener,
			boolean isObuConnected) {
		// Built through Fragment.instantiate, which needs the public no-argument constructor the
		// class inherits.
		VehicleHealthClearDTCsChooserDialog fragment = (VehicleHealthClearDTCsChooserDialog) Fragment.instantiate(context,
				VehicleHealthClearDTCsChooserDialog.class.getName());
		fragment.setListener(listener);

		Bundle bundle = new Bundle();
		bundle.putBoolean("isObuConnected", isObuConnected);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// This one flag drives the neutral button's label, whether the vehicle button exists, and
		// which message appears. For example, false gives "OK" and Cancel only.
		boolean showVehicleButton = getArguments().getBoolean("isObuConnected");
		String displayButtonText = null;
		if (showVehicleButton) {
			displayButtonText = getString(R.string.clear_display_dt_code);
		} else {
			displayButtonText = getString(R.string.ok);
		}
		if (showVehicleButton) {
			builder.setPositiveButton(R.string.clear_vehicle_dt_code, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (listener != null) {
						listener.onClearVehicleDTCs();
					}
				}
			});
		}
		// Clears the local list in both states; only its label changes with the connection flag.
		builder.setNeutralButton(displayButtonText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (listener != null) {
					listener.onClearLocalDTCs();
				}
			}
		});
		// Cancel does nothing but let the dialog close.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		String message = null;
		if (showVehicleButton) {
			message = getString(R.string.clear_dt_code_msg_connected);
		} else {
			message = getString(R.string.clear_dt_code_msg_not_connected);
		}
		builder.setTitle(R.string.clear_dt_code);
		builder.setMessage(message);
		return builder.create();
	}

	public void setListener(OnClearDTCsListener listener) {
		this.listener = listener;
	}

	public interface OnClearDTCsListener {

		void onClearVehicleDTCs();

		void onClearLocalDTCs();
	}
}
