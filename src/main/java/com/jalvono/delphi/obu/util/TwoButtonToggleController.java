package com.jalvono.delphi.obu.util;

import android.view.View;
import android.widget.ToggleButton;

/**
 * Makes two toggle buttons act as a pair of radio buttons: exactly one is checked, tapping the
 * other checks it instead and tells the listener; tapping the checked one keeps it checked.
 */
public class TwoButtonToggleController {

    public enum WHICH {
        FIRST,
        SECOND
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(WHICH selectedToggle);
    }

    private final ToggleButton first;
    private final ToggleButton second;
    private OnCheckedChangeListener listener;

    public TwoButtonToggleController(ToggleButton first, ToggleButton second) {
        this.first = first;
        this.second = second;
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(WHICH.FIRST);
            }
        });
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(WHICH.SECOND);
            }
        });
    }

    /** Checks one button and unchecks the other, without telling the listener. */
    public void setChecked(WHICH which) {
        first.setChecked(which == WHICH.FIRST);
        second.setChecked(which == WHICH.SECOND);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setVisibility(int visibility) {
        first.setVisibility(visibility);
        second.setVisibility(visibility);
    }

    private void select(WHICH which) {
        // The click has already toggled the tapped button, so its old state is the opposite.
        boolean changed = (which == WHICH.FIRST ? first : second).isChecked();
        setChecked(which);
        if (changed && listener != null) {
            listener.onCheckedChanged(which);
        }
    }
}
