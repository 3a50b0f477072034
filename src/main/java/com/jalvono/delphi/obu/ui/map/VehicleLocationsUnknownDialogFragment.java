/*
 * Dialog that lists vehicles whose location is unknown. newInstance puts the list into the
 * fragment arguments. onCreateDialog reads the list back and builds an AlertDialog whose rows show
 * each vehicle's title and subtitle. Rows cannot be selected, and the OK button just closes the
 * dialog.
 */
package com.jalvono.delphi.obu.ui.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.map.hideshowvehicle.misc.VehicleDescription;

import java.util.ArrayList;
import java.util.List;

public class VehicleLocationsUnknownDialogFragment extends DialogFragment {

    /**
     * Key shared by newInstance and onCreateDialog for the vehicle list in the arguments bundle.
     */
    private static String UNKNOWN_VEHICLE_LOCATIONS = "unknownVehicles";

    public static VehicleLocationsUnknownDialogFragment newInstance(ArrayList<VehicleDescription> vehicleDescriptions) {
        // Create the fragment through this method. Without the arguments set here, getArguments()
        // in onCreateDialog is null.
        VehicleLocationsUnknownDialogFragment frag = new VehicleLocationsUnknownDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the list survives fragment recreation and the dialog can be
        // rebuilt from it.
        args.putParcelableArrayList(UNKNOWN_VEHICLE_LOCATIONS, vehicleDescriptions);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ArrayList<VehicleDescription> unknownVehicleLocations = getArguments().getParcelableArrayList(UNKNOWN_VEHICLE_LOCATIONS);

        Context context = getActivity();
        ListAdapter unknownVehiclesListAdapter = new UnknownVehicleLocationsAdapter(context, unknownVehicleLocations);

        return new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.obu__page_vehicleLocations_locationsUnknown))
                .setAdapter(unknownVehiclesListAdapter, null)
                .setPositiveButton(context.getString(R.string.obu__common_ok), null)
                .create();
    }

    private class UnknownVehicleLocationsAdapter extends ArrayAdapter<VehicleDescription> {

        private final LayoutInflater inflater;

        public UnknownVehicleLocationsAdapter(Context context, List<VehicleDescription> values) {
            // The layout is given to ArrayAdapter, but getView below inflates rows itself and
            // never calls super.getView.
            super(context, R.layout.obu__location_vehicle_locations_unknown_list_item, values);

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Recycled rows are reused, and a new row is inflated only when the list has none to
            // offer.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.obu__location_vehicle_locations_unknown_list_item, null);
            }

            // Set the item data
            VehicleDescription vehicleDescription = getItem(position);

            // Text is set only for a non-null item.
            if (vehicleDescription != null && rowView != null) {
                TextView vehicleNameTextView = (TextView) rowView.findViewById(R.id.obu__vehicle_location_unknown_vehicle_name);
                TextView vehicleDescriptionTextView = (TextView) rowView.findViewById(R.id.obu__vehicle_location_unknown_vehicle_description);

                vehicleNameTextView.setText(vehicleDescription.getTitle());
                vehicleDescriptionTextView.setText(vehicleDescription.getSubtitle());
            }

            return rowView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Unknown location list items are not selectable at all
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Reports that some rows are disabled, so the list asks isEnabled for each position.
            return false;
        }
    }
}
