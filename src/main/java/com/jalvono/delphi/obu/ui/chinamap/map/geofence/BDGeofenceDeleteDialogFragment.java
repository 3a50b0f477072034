package com.jalvono.delphi.obu.ui.chinamap.map.geofence;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalvono.delphi.obu.R;

/**
 * The dialog the is presented to confirm a Geofence deletion.
 *
 */
public class BDGeofenceDeleteDialogFragment extends DialogFragment {

	/**
	 * Creates a dialog fragment with a title.
	 * Note: In order to get a callback back or when the dialog is dismissed, make sure
	 * a Target is defined for the fragment.
	 * 
	 * @param context - The application context object
	 * @param id - The fence id 
	 * @param title - The title
	 * @param msg - The resource id for the alert message
	 * @param cancelable - Whether this set of argument is cancelable.
	 * 
	 * @return BDGeofenceDeleteDialogFragment
	 */
    public static BDGeofenceDeleteDialogFragment newInstance(Context context, int id, String title, int msg, boolean cancelable) {
        // A msg of zero or less is treated as no message, so no string lookup happens and no "msg"
        // argument is stored.
        String message = null;
        if (msg > 0) {
            message = context.getString(msg);
        }
        return newInstance(title, id, message, cancelable);
    }

    /**
     * @param title - The title
     * @param cancelable - true if the dialog is cancelable
     */
    private static BDGeofenceDeleteDialogFragment newInstance(CharSequence title, int id, CharSequence msg, boolean cancelable) {
        Bundle args = new Bundle();

        // Empty or null title and message are left out of the bundle. Only "geofenceId" and
        // "cancellable" are always present.
        if (!TextUtils.isEmpty(title)) {
            args.putString("title", title.toString());
        }

        args.putInt("geofenceId", id);
        
        if (!TextUtils.isEmpty(msg)) {
        	args.putString("msg", msg.toString());
        }

        args.putBoolean("cancellable", cancelable);
        BDGeofenceDeleteDialogFragment fragment = new BDGeofenceDeleteDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
	 * This methods constructs a dialog window with a title
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = new Dialog(getActivity());

        Bundle args = getArguments();
        // The title and cancel flag are applied here. The message travels in the arguments but is
        // not read in this class.
        if (args != null) {
            dialog.setTitle(args.getString("title"));
            setCancelable(args.getBoolean("cancellable"));
        }
        return dialog;
        
	}

	/**
	 * Creates a dialog view and sets the listeners for the buttons.
	 * 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The buttons come from this inflated layout, so both ids must exist in it or findViewById
		// returns null.
		View view = inflater.inflate(R.layout.geofence_edit_delete, null);
		
		Button okButton = (Button) view.findViewById(R.id.geofence_delete_confirm_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((BDGeofenceMapFragment)getTargetFragment()).deleteGeofence();
				dismiss();
			}
		});
		
		Button cancelButton = (Button) view.findViewById(R.id.geofence_delete_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		return view;
	}
	
	
	
}
