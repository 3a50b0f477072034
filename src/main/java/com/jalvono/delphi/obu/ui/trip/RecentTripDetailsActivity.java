package com.jalvono.delphi.obu.ui.trip;

import android.os.Bundle;

import com.jalvono.delphi.obu.ui.status.map.TripDetailMapActivity;

/**
 * The trip detail map opened from the trip list, which names the trip by its "ignitionCycleId"
 * extra; the map screen reads it as "tripId".
 */
public class RecentTripDetailsActivity extends TripDetailMapActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("tripId", Long.parseLong(getIntent().getStringExtra("ignitionCycleId")));
        super.onCreate(savedInstanceState);
    }
}
