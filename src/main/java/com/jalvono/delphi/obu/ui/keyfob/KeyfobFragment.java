/*
 * Shows a set of keyfob buttons, each enabled only when the commands monitor reports its command
 * as supported, and after a confirmation dialog sends that command either over Bluetooth or over
 * TCP through the request helper. Two cursor loaders feed it: one watches the keyfob command table
 * to show or dismiss a progress dialog, the other reads the paired-device row for this obuId and
 * the phone's Bluetooth name to build the authorization record the Bluetooth path needs. A
 * broadcast receiver, registered in onResume and unregistered in onPause, starts or destroys the
 * paired-device loader as Bluetooth turns on or off. Request ids returned by each send are kept,
 * and saved across recreation, so the success and failure callbacks react only to this fragment's
 * own requests.
 */
package com.jalvono.delphi.obu.ui.keyfob;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.bluetooth.Cipher;
import com.jalvono.delphi.obu.bluetooth.Count;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.BluetoothPairedDeviceContent;
import com.jalvono.delphi.obu.data.db.DelphiObuContent.KeyfobCommandContent;
import com.jalvono.delphi.obu.data.db.keyfob.KeyfobCommandDbWriter;
import com.jalvono.delphi.obu.data.preference.configuration.DelphiConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.keyfob.KeylessRideKeyfobCommandMonitor;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand;
import com.jalvono.delphi.obu.domain.model.keyfob.keyless.KeylessRideCommand.KeylessRideGeneralizedCommand;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelperUtil;
import com.jalvono.delphi.obu.ui.DelphiRoboFragment;
import com.jalvono.delphi.obu.ui.keyfob.bluetooth.AuthorizationDeviceRecord;
import com.jalvono.delphi.obu.util.AlertDialogFragment;
import com.jalvono.delphi.obu.util.Base64Util;

import roboguice.util.Ln;

public class KeyfobFragment extends DelphiRoboFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, KeyfobCommandsMonitor.KeyfobCommandsMonitorListener {

    /**
     * Log tag for the android.util.Log calls in the request callbacks.
     */
    private static final String TAG = KeyfobFragment.class.getSimpleName();

    /**
     * Fragment tags passed to showDialog for the error alert and for the confirmation dialog.
     */
    private static final String DIALOG_ERROR_MESSAGE = "DIALOG_ERROR_MESSAGE";
    private static final String DIALOG_ID_CONFIRM_COMMAND = "DIALOG_ID_CONFIRM_COMMAND";

    // loader ids
    private static final int LOADER_ID_KEYFOB_COMMAND_STATUS = 0;
    /**
     * onCreateLoader accepts only these two ids and throws IllegalStateException for any other.
     */
    private static final int LOADER_ID_PAIRED_DEVICE = 1;

    // bundle params
    private static final String BUNDLE_KEYFOB_COMMAND_NETWORK_REQUEST_ID = "BUNDLE_KEYFOB_COMMAND_NETWORK_REQUEST_ID";
    /**
     * Keys under which both request ids are saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String BUNDLE_KEYFOB_COMMAND_BLUETOOTH_REQUEST_ID = "BUNDLE_KEYFOB_COMMAND_BLUETOOTH_REQUEST_ID";

    /**
     * Cleared in onCreate, and again in onLoadFinished when a command row reports a non-zero
     * result with status 0.
     */
    @Inject
    private KeyfobCommandDbWriter dbWriter;

    /**
     * Sends commands and returns their request ids; isAnyRequestInProgress also polls it with
     * those ids. Its listener is added in onResume and before each send, and removed in onPause.
     */
    @Inject
    private DelphiRequestHelper requestHelper;

    /**
     * Gates the Bluetooth send path: without Bluetooth support in configuration, every command
     * goes over TCP.
     */
    @Inject
    private DelphiConfigurationManager delphiConfigurationManager;

    private ImageButton btnTrunk;
    private ImageButton btnPanic;
    private ImageButton btnEngineStart;
    private ImageButton btnEngineStop;
    private ImageButton btnLock;
    private ImageButton btnUnlock;
    /**
     * The setup button has no tag; onClick handles it by id and hands control to the activity
     * instead of sending a command.
     */
    private ImageButton btnSetup;
    /**
     * Created in onCreate with this fragment as listener. It decides which commands are supported
     * and calls onCommandsUpdated when that set changes.
     */
    private KeyfobCommandsMonitor commandsMonitor;

    // data
    private AuthorizationDeviceRecord authorizationDetail;

    /**
     * Ids of the most recent Bluetooth and TCP sends. They hold Java's default 0 on a fresh create
     * and change only when a command is sent or state is restored.
     */
    private int keyfobCommandRequestId_network;
    private int keyfobCommandRequestId_bluetooth;

    /**
     * Read from the fragment arguments. An empty obuId disables the setup button and skips both
     * command monitoring and the paired-device lookup.
     */
    private String userId;
    private String vehicleId;
    private String obuId;

    /**
     * Keeps the paired-device loader in step with the adapter state while the fragment is resumed.
     */
    private BroadcastReceiver bluetoothBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // STATE_ON (re)starts the lookup. Every other state, including the transitional ones
            // and the -1 default for a missing extra, destroys the loader; if it had delivered
            // data, onLoaderReset then clears authorizationDetail.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                case BluetoothAdapter.STATE_ON:
                    getLoaderManager().initLoader(LOADER_ID_PAIRED_DEVICE, null, KeyfobFragment.this);
                    break;
                default:
                    getLoaderManager().destroyLoader(LOADER_ID_PAIRED_DEVICE);
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Request ids come back with -1 when a key is missing; without saved state they stay 0.
        super.onCreate(savedInstanceState);

        // init data
        if (savedInstanceState != null) {
            this.keyfobCommandRequestId_network = savedInstanceState
                    .getInt(BUNDLE_KEYFOB_COMMAND_NETWORK_REQUEST_ID, -1);
            this.keyfobCommandRequestId_bluetooth = savedInstanceState.getInt(
                    BUNDLE_KEYFOB_COMMAND_BLUETOOTH_REQUEST_ID, -1);
        }

        // obtain params from intent
        Bundle args = getArguments();
        // The three ids come only from the arguments; with no arguments they stay null.
        if (args != null) {
            this.userId = args.getString("userId");
            this.vehicleId = args.getString("vehicleId");
            this.obuId = args.getString("obuId");
        }

        // clear out any old commands
        dbWriter.clear();

        // The monitor gets the application context and this fragment's loader manager, and reports
        // back through onCommandsUpdated.
        commandsMonitor = new KeylessRideKeyfobCommandMonitor(getActivity().getApplicationContext(),
                getLoaderManager(), this);
        // Monitoring starts only when an obuId was supplied.
        if (!TextUtils.isEmpty(obuId) && commandsMonitor != null) {
            commandsMonitor.startMonitoring(userId, vehicleId, obuId);
        }

        // kick off loaders
        getLoaderManager().initLoader(LOADER_ID_KEYFOB_COMMAND_STATUS, null, this);
        // With Bluetooth off, the paired-device loader is not started here; the receiver starts it
        // once the adapter reports STATE_ON.
        if (isBluetoothEnabled()) {
            getLoaderManager().initLoader(LOADER_ID_PAIRED_DEVICE, null, this);
        }
    }

    /**
     * Controls display of the setup button
     * @param show
     */
    public void showSetupButton(boolean show) {
        // May be called before onViewCreated has found the button, hence the null check. The
        // button is enabled only when show is true and an obuId is present.
        if (btnSetup != null) {
            btnSetup.setEnabled(show && !TextUtils.isEmpty(obuId));
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.obu__keyfob_fragment, container, false);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onViewCreated(android.view.View,
     * android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All seven buttons must exist in the layout; the listener and setTag calls below
        // dereference them without checks.
        btnUnlock = (ImageButton) view.findViewById(R.id.obu__keyfob_unlock);
        btnLock = (ImageButton) view.findViewById(R.id.obu__keyfob_lock);
        btnPanic = (ImageButton) view.findViewById(R.id.obu__keyfob_panic);
        btnTrunk = (ImageButton) view.findViewById(R.id.obu__keyfob_trunk);
        btnEngineStart = (ImageButton) view.findViewById(R.id.obu__keyfob_start_engine);
        btnEngineStop = (ImageButton) view.findViewById(R.id.obu__keyfob_stop_engine);
        btnSetup = (ImageButton) view.findViewById(R.id.obu__keyfob_setup);

        // Every button shares this fragment as its click listener; onClick tells them apart by id
        // or by tag.
        btnPanic.setOnClickListener(this);
        btnTrunk.setOnClickListener(this);
        btnEngineStart.setOnClickListener(this);
        btnEngineStop.setOnClickListener(this);
        btnLock.setOnClickListener(this);
        btnUnlock.setOnClickListener(this);
        btnSetup.setOnClickListener(this);

        // attach metadata to buttons
        btnUnlock.setTag(new KeyfobButtonConfiguration(R.string.obu__dialog_keyfob_commandUnlock,
                KeylessRideGeneralizedCommand.UNLOCK));
        // Each tag pairs the confirmation dialog title with the generalized command; onClick reads
        // it back and ignores a button without one.
        btnLock.setTag(new KeyfobButtonConfiguration(R.string.obu__dialog_keyfob_commandLock,
                KeylessRideGeneralizedCommand.LOCK));
        btnPanic.setTag(new KeyfobButtonConfiguration(R.string.obu__dialog_keyfob_commandPanic,
                KeylessRideGeneralizedCommand.PANIC));
        btnTrunk.setTag(new KeyfobButtonConfiguration(R.string.obu__dialog_keyfob_commandTrunk,
                KeylessRideGeneralizedCommand.TRUNK));
        btnEngineStart.setTag(new KeyfobButtonConfiguration(
                R.string.obu__dialog_keyfob_commandStartEngine, KeylessRideGeneralizedCommand.REM_START));
        // The stop-engine button maps to REM_START_STOP, the start button to REM_START.
        btnEngineStop.setTag(new KeyfobButtonConfiguration(
                R.string.obu__dialog_keyfob_commandStopEngine, KeylessRideGeneralizedCommand.REM_START_STOP));

        // update currently enabled state on all buttons
        updateKeyfobButtonState();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Setup does not send a command; it asks the host activity, which must be a
        // KeyfobActivity, to start monitoring.
        if (v.getId() == R.id.obu__keyfob_setup) {
            ((KeyfobActivity) getActivity()).startMonitoring();
            return;
        }
        // Only tagged buttons get this far; an untagged one does nothing.
        final KeyfobButtonConfiguration data = (KeyfobButtonConfiguration) v.getTag();
        if (data == null) {
            return;
        }

        // The concrete command is resolved when the button is pressed and captured by the dialog's
        // OK listener, so later monitor updates do not change what is sent.
        final KeylessRideCommand keylessCommand = commandsMonitor.getSupportedCommand(data.command);
        // Cancel dismisses the dialog without sending; only OK runs the send below.
        showDialog(AlertDialogFragment
                .builder(getActivity())
                .title(data.titleResId)
                .message(R.string.obu__dialog_keyfob_actionConfirm)
                .negative(android.R.string.cancel, null)
                .positive(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Registration is repeated here, as in onResume, ahead of the send.
                        requestHelper.addOnRequestFinishedListener(getRequestManager());

                        // All three conditions pick Bluetooth, for example a connected target
                        // device, a loaded authorization record and Bluetooth enabled in
                        // configuration. If any one fails, such as a null record after Bluetooth
                        // was switched off, the command goes over TCP.
                        if (isTargetDeviceConnected() && authorizationDetail != null
                                && delphiConfigurationManager.isUseBluetoothSupported()) {
                            // Each send overwrites only its own id field; the other keeps the id
                            // of its last request.
                            keyfobCommandRequestId_bluetooth = requestHelper.sendKeyfobCommandOverBluetooth(
                                    userId, vehicleId, obuId, keylessCommand, authorizationDetail);
                        } else {
                            keyfobCommandRequestId_network = requestHelper.sendKeyfobCommandOverTcp(userId,
                                    vehicleId, obuId, keylessCommand);
                        }
                    }
                }).build(), DIALOG_ID_CONFIRM_COMMAND);
    }

    /*
     * (non-Javadoc)
     * @see com.jalvono.delphi.obu.ui.DelphiRoboFragment#onResume()
     */
    @Override
    public void onResume() {
        // The listener added here is removed again in onPause.
        super.onResume();

        // listen for active any incoming requests
        requestHelper.addOnRequestFinishedListener(getRequestManager());

        // listen for the bluetooth on/off events
        IntentFilter btIntentFilter = new IntentFilter();
        btIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Must stay balanced with unregisterReceiver in onPause; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        getActivity().registerReceiver(bluetoothBroadcastReceiver, btIntentFilter);
    }

    /*
     * (non-Javadoc)
     * @see com.jalvono.delphi.obu.ui.DelphiRoboFragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();

        // The receiver is only active between onResume and onPause, so Bluetooth changes while
        // paused are not seen.
        getActivity().unregisterReceiver(bluetoothBroadcastReceiver);

        // reset incoming requests -- no need to deal with them when this
        // screen is not active
        requestHelper.removeOnRequestFinishedListener(getRequestManager());
    }

    /**
     * Saving both ids lets a recreated fragment still recognize results of requests sent before
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(BUNDLE_KEYFOB_COMMAND_NETWORK_REQUEST_ID, this.keyfobCommandRequestId_network);
        outState.putInt(BUNDLE_KEYFOB_COMMAND_BLUETOOTH_REQUEST_ID, this.keyfobCommandRequestId_bluetooth);
    }

    /**
     * False when detached. When attached, the host is cast to KeyfobActivity, which asks whether
     * the target device is connected.
     */
    private boolean isTargetDeviceConnected() {
        return getActivity() != null && ((KeyfobActivity) getActivity()).isTargetDeviceConnected();
    }

    /*
     * (non-Javadoc)
     * @seeandroid.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(
     * int, android.os.Bundle)
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Stays null, and is returned as null, when the context is null or the paired-device
        // lookup lacks an obuId or device name.
        CursorLoader cursorLoader = null;
        Context ctx = getActivity().getApplicationContext();

        if (ctx != null) {
            switch (id) {
            case LOADER_ID_KEYFOB_COMMAND_STATUS:
                // The status loader reads the whole keyfob command table, with no selection.
                cursorLoader = new CursorLoader(ctx);
                cursorLoader.setUri(KeyfobCommandContent.CONTENT_URI);
                cursorLoader.setProjection(KeyfobCommandContent.CONTENT_PROJECTION);
                break;
            case LOADER_ID_PAIRED_DEVICE:
                // paired device records are looked up by OBU id and this device's friendly name
                if (!TextUtils.isEmpty(obuId)) {
                    // Null when Bluetooth is off, which skips the query.
                    String deviceName = getDeviceName();
                    if (!TextUtils.isEmpty(deviceName)) {
                        Uri contentUri = BluetoothPairedDeviceContent.CONTENT_URI;
                        String[] projection = BluetoothPairedDeviceContent.CONTENT_PROJECTION;
                        // Values go in as selection arguments, so the obuId and device name need
                        // no quoting.
                        String selection = "obuID = ? AND friendlyName = ?";
                        String[] selectionArgs = new String[] {
                                obuId,
                                deviceName
                        };

                        cursorLoader = new CursorLoader(ctx);
                        cursorLoader.setUri(contentUri);
                        cursorLoader.setProjection(projection);
                        cursorLoader.setSelection(selection);
                        cursorLoader.setSelectionArgs(selectionArgs);
                    }
                }
                break;

            default:
                // Only the two loader ids above are valid here.
                throw new IllegalStateException("Unsupported cursor loader id " + id);
            }
        }

        return cursorLoader;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android
     * .support.v4.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader<Cursor> objectLoader, Cursor data) {
        // Callbacks for both loaders arrive here and are split by loader id.
        switch (objectLoader.getId()) {
        case LOADER_ID_KEYFOB_COMMAND_STATUS: {
            // An empty table or a null cursor leaves the progress dialog as it is.
            if (data == null || !data.moveToFirst()) {
                break;
            }
            // Only the first row is examined; the command built from it is not used.
            KeyfobCommandContent.createKeylessRideCommand(data);

            // Worked cases: status 0 and result 0 does nothing; status 2 shows the progress dialog
            // whatever the result; status 0 with result 5 dismisses the dialog and clears the
            // table.
            int status = data.getInt(data.getColumnIndex("_status"));
            int resultCode = data.getInt(data.getColumnIndex("_resultCode"));

            // a status or result code of 0 marks a completed, successful command
            if (resultCode != 0 || status != 0) {
                if (status != 0) {
                    // command is pending, tell user we are waiting for a response
                    showProgressDialog(true);
                } else {
                    // command finished: dismiss dialog and delete the db entry
                    showProgressDialog(false);
                    dbWriter.clear();
                }
            }
            break;
        }
        case LOADER_ID_PAIRED_DEVICE: {
            // Reset first so every early break leaves no stale record, and the Bluetooth path is
            // used only after a complete, authorized row.
            authorizationDetail = null;
            if (data == null) {
                break;
            }
            // No row means this phone's name is not paired with this obuId.
            if (!data.moveToFirst()) {
                Ln.d("handleLoaderBluetoothPairedDeviceCursorUpdate(): device not paired with any obu devices");
                break;
            }

            // Only the first matching row is read.
            int colIndexAuthorized = data.getColumnIndex("authorized");
            int colIndexBtCount = data.getColumnIndex("startingCount");
            int colindexBtCipher = data.getColumnIndex("cipher");
            int colIndexBtAddressBase64 = data.getColumnIndex("bluetoothDeviceAddressBase64");
            int colIndexObuId = data.getColumnIndex("obuID");

            // A null in any of the five columns means no authorization record is built.
            if (data.isNull(colIndexAuthorized) || data.isNull(colIndexBtCount)
                    || data.isNull(colindexBtCipher) || data.isNull(colIndexBtAddressBase64)
                    || data.isNull(colIndexObuId)) {
                Ln.d("handleLoaderBluetoothPairedDeviceCursorUpdate: device is not authorized");
                break;
            }

            // OBU Paired, need to see if user is authorized
            boolean authorized = data.getInt(colIndexAuthorized) == 1;
            // Only a stored value of exactly 1 counts as authorized.
            if (!authorized) {
                Ln.d("mobile device not authorized");
                break;
            }

            // This local obuId, read from the row, shadows the field of the same name.
            String obuId = data.getString(colIndexObuId);
            // The cipher column is stored as Base64 and decoded before wrapping.
            Cipher cipher = new Cipher(Base64Util.decode(data.getString(colindexBtCipher)));
            Count startingCount = new Count(data.getInt(colIndexBtCount));
            String bluetoothAddressBase64 = data.getString(colIndexBtAddressBase64);
            // The record carries the cipher, starting count, obuId and Base64 address into
            // sendKeyfobCommandOverBluetooth.
            authorizationDetail = new AuthorizationDeviceRecord(cipher, startingCount, obuId, bluetoothAddressBase64);
            break;
        }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android
     * .support.v4.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader<Cursor> objectLoader) {
        // Only the paired-device loader holds derived state; resetting it drops the authorization
        // record so the Bluetooth path is not taken.
        switch (objectLoader.getId()) {
        case LOADER_ID_PAIRED_DEVICE:
            authorizationDetail = null;
            break;
        }
    }

    /**
     * True only for STATE_ON; a missing adapter or a turning-on or turning-off state counts as
     * disabled.
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        return btAdapter != null && btAdapter.getState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * Produces the name used to match the friendlyName column of the paired-device table.
     */
    private String getDeviceName() {

        String deviceName;

        if (!isBluetoothEnabled()) {
            deviceName = null;
        } else {
            deviceName = BluetoothAdapter.getDefaultAdapter().getName();
            // Longer names are cut to 15 characters, for example "My Phone Name Longer" (20
            // characters) becomes "My Phone Name L".
            if (deviceName.length() > 15) {
                // only the first 15 characters of the name are used
                deviceName = deviceName.substring(0, 15);
            }
        }
        return deviceName;
    }

    /**
     * Called by the commands monitor whenever its supported set changes.
     */
    @Override
    public void onCommandsUpdated() {
        updateKeyfobButtonState();
    }

    /**
     * Updates the button state of all buttons to reflect currently available commands.
     */
    private void updateKeyfobButtonState() {
        // Each button is enabled exactly when the monitor supports its command; the setup button
        // is handled separately in showSetupButton.
        btnPanic.setEnabled(isCommandAvailable(KeylessRideGeneralizedCommand.PANIC));
        btnEngineStart.setEnabled(isCommandAvailable(KeylessRideGeneralizedCommand.REM_START));
        btnEngineStop.setEnabled(isCommandAvailable(KeylessRideGeneralizedCommand.REM_START_STOP));
        btnTrunk.setEnabled(isCommandAvailable(KeylessRideGeneralizedCommand.TRUNK));
        btnUnlock.setEnabled(isCommandAvailable(KeylessRideGeneralizedCommand.UNLOCK));
        btnLock.setEnabled(isCommandAvailable(KeylessRideGeneralizedCommand.LOCK));
    }

    /**
     * Returns true when the command is currently available and false, otherwise.
     */
    private boolean isCommandAvailable(KeylessRideGeneralizedCommand cmdType) {
        // Also false before the monitor exists.
        return commandsMonitor != null && commandsMonitor.getSupportedCommand(cmdType) != null;
    }

    /**
     * Callback method that is called when a request has processed successfully.
     * 
     * @param requestId the int that uniquely identifies the request
     * @param resultCode the result code from the request
     * @param resultData data returned with the result
     */
    @Override
    public void onRequestSuccessful(int requestId, int resultCode, Bundle resultData) {
        // Logged before filtering, so results of requests that are not ours also appear here.
        Log.d(TAG, String.format("onRequestSuccessful: requestId %d, resultCode %d", requestId, resultCode));
        // if request is not our request, ignore it
        if (ignoreRequest(requestId)) {
            return;
        }

        // The network message is the default; only a match on the Bluetooth id switches to the
        // Bluetooth message.
        int messageId = R.string.obu__dialog_keyfob_commandSentNetwork;
        if (requestId == keyfobCommandRequestId_bluetooth) {
            messageId = R.string.obu__dialog_keyfob_commandSentBluetooth;
            Log.d(TAG, "Command sent over bluetooth, going to show a toast");
        }

        // Uses the application context; getActivity() must still be non-null here.
        Toast.makeText(getActivity().getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();

        Log.d(TAG, "Toast displayed");

        // pass in whether or not any of our requests are still in progress
        showProgressDialog(isAnyRequestInProgress());
    }

    /**
     * Callback method that is called when a request has processed unsuccessfully.
     * 
     * @param requestId the int that uniquely identifies the request
     * @param resultCode the result code from the request
     * @param resultData data returned with the result
     */
    @Override
    public void onRequestFailed(int requestId, int resultCode, Bundle resultData) {
        // if request is not our request, ignore it
        if (ignoreRequest(requestId)) {
            return;
        }

        // Precedence: a status message from resultData wins; otherwise -3 picks the timeout text
        // and -1 the send-failed text. For example, -3 with no status message shows the timeout
        // text.
        String message = RequestHelperUtil.getStatusMsg(resultData);
        if (TextUtils.isEmpty(message)) {
            // check to see if this request timed out
            if (resultCode == -3) {
                message = getString(R.string.obu__dialog_keyfob_commandTimeout);
            }
            if (resultCode == -1) {
                message = getString(R.string.obu__dialog_keyfob_failedSendingCommand);
            }
        }

        // Any other result code without a status message falls back to the generic send-failed
        // text.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.obu__dialog_keyfob_failedSendingCommand);
        }
        // Passing a null title gives the alert a message only.
        showAlertDialog(null, message);

        // pass in whether or not any of our requests are still in progress
        showProgressDialog(isAnyRequestInProgress());
    }

    /**
     * Returns true if the requestId is not one of our known requestId's, false otherwise.
     */
    private boolean ignoreRequest(int requestId) {
        // Example: with the network id 7 and the Bluetooth id 9, a result for 8 is ignored and one
        // for 9 is handled.
        return requestId != keyfobCommandRequestId_network && requestId != keyfobCommandRequestId_bluetooth;
    }

    /**
     * Returns true if any of our requests are still pending (not processed), false otherwise.
     */
    private boolean isAnyRequestInProgress() {
        // True when either stored request is still in progress, so the dialog stays up until both
        // are done.
        boolean isInProgress = false;
        isInProgress |= requestHelper.isRequestInProgress(keyfobCommandRequestId_network);
        isInProgress |= requestHelper.isRequestInProgress(keyfobCommandRequestId_bluetooth);
        return isInProgress;
    }

    /**
     * Shows the progress dialog.
     */
    private void showProgressDialog(boolean isProgressing) {
        // The dialog cannot be cancelled by the user; passing false dismisses it.
        super.showNonCancellableProgressDialog(isProgressing, R.string.obu__common_pleaseWait,
                R.string.obu__dialog_keyfob_sendingCommandProgressMsg);
    }

    /**
     * Shows an alert dialog.
     */
    private void showAlertDialog(String title, String message) {
        // Only a neutral OK button, which just dismisses the alert.
        AlertDialogFragment.Builder alertDialogBuilder = AlertDialogFragment
                .builder(getActivity())
                .title(title)
                .message(message)
                .neutral(android.R.string.ok, null);
        // Shown under DIALOG_ERROR_MESSAGE, separate from the confirmation dialog's tag.
        super.showDialog(alertDialogBuilder.build(), DIALOG_ERROR_MESSAGE);
    }

    /**
     * Metadata attached to a keyfob button.
     */
    private class KeyfobButtonConfiguration {
        /**
         * String resource used as the confirmation dialog title.
         */
        int titleResId;
        KeylessRideGeneralizedCommand command;

        /**
         * Instances are created in onViewCreated and read back from the view tag in onClick.
         */
        private KeyfobButtonConfiguration(int titleResId,
                KeylessRideGeneralizedCommand command) {
            this.titleResId = titleResId;
            this.command = command;
        }
    }

}
