package com.jalvono.delphi.obu.ui.status;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.DelphiActivity;
import com.jalvono.delphi.obu.util.AlertDialogFragment;

/**
 * Lets the user correct a vehicle's odometer, opened from the dashboard with the value it shows:
 * a whole number of miles is sent to the cloud (updateOdometer), and the screen closes once it is
 * stored; the dashboard then shows the new value.
 */
public class OdometerSettingActivity extends DelphiActivity {

    private static final String EXTRA_VEHICLE_ID = "vehicleId";
    private static final String EXTRA_ODOMETER_MILES = "odometerMiles";
    private static final String KEY_UPDATE_REQUEST_ID = "update_odometer_request_id";

    /**
     * Largest odometer value accepted, in miles.
     */
    static final int MAX_ODOMETER_MILES = 9999999;

    private String vehicleId;
    private int updateRequestId = -1;
    private EditText odometerField;

    /**
     * Opens the screen for the vehicle, with the odometer value it shows now.
     */
    public static void startActivity(Context context, String vehicleId, int odometerMiles) {
        Intent intent = new Intent(context, OdometerSettingActivity.class);
        intent.putExtra(EXTRA_VEHICLE_ID, vehicleId);
        intent.putExtra(EXTRA_ODOMETER_MILES, odometerMiles);
        context.startActivity(intent);
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Odometer Setting Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obu__odometer_setting);
        vehicleId = getIntent().getStringExtra(EXTRA_VEHICLE_ID);
        if (TextUtils.isEmpty(vehicleId)) {
            throw new IllegalStateException("Please provide a valid vehicleId");
        }
        if (savedInstanceState != null) {
            updateRequestId = savedInstanceState.getInt(KEY_UPDATE_REQUEST_ID, -1);
        }

        odometerField = (EditText) findViewById(R.id.obu__odometer_value);
        if (savedInstanceState == null) {
            odometerField.setText(String.valueOf(Math.max(0, getIntent().getIntExtra(EXTRA_ODOMETER_MILES, 0))));
            odometerField.setSelection(odometerField.getText().length());
        }
        Button save = (Button) findViewById(R.id.obu__odometer_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgress(serviceHelper.isRequestInProgress(updateRequestId));
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt(KEY_UPDATE_REQUEST_ID, updateRequestId);
    }

    /**
     * Sends the entered value, or marks the field when it is not a whole number from 0 to the
     * maximum.
     */
    void save() {
        Integer miles = parseMiles(odometerField.getText().toString());
        if (miles == null) {
            odometerField.setError(getString(R.string.obu__page_odometer_invalidValue, MAX_ODOMETER_MILES));
            return;
        }
        odometerField.setError(null);
        if (!isOnline()) {
            showNoConnectivityToast();
            return;
        }
        updateRequestId = serviceHelper.updateOdometer(getAuthenticatedUserId(), vehicleId, miles);
        showProgress(true);
    }

    /**
     * The miles of the text, or null when it is not a whole number from 0 to the maximum.
     */
    static Integer parseMiles(String text) {
        String trimmed = text == null ? "" : text.trim();
        if (!trimmed.matches("[0-9]{1,7}")) {
            return null;
        }
        int miles = Integer.parseInt(trimmed);
        return miles <= MAX_ODOMETER_MILES ? miles : null;
    }

    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle resultData) {
        if (requestId == updateRequestId) {
            showProgress(false);
            showToast(R.string.obu__page_odometer_saved, Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle resultData) {
        if (requestId == updateRequestId) {
            showProgress(false);
            String msg = RequestHelperUtil.getStatusMsg(resultData);
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.obu__page_odometer_saveFailed);
            }
            showDialog(AlertDialogFragment.builder(getApplicationContext())
                    .title(R.string.obu__common_error)
                    .message(msg)
                    .positive(R.string.obu__common_ok, null)
                    .cancellable(true, null)
                    .build(), "ERROR_DIALOG");
        }
    }

    private void showProgress(boolean show) {
        showNonCancellableProgressDialog(show, R.string.obu__common_pleaseWait, R.string.obu__page_odometer_saving);
    }
}
