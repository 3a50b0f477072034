package com.jalvono.delphi.obu.ui.map;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps a map to see the user's gestures on it before the map does: when the last finger of a
 * gesture that moved the map lifts, the listener hears how many fingers the gesture used (one
 * for a pan, two or more for a pinch). A tap that did not move reports nothing.
 */
public class TouchableWrapper extends FrameLayout {

    public interface UpdateMapAfterUserInteractionListener {
        void onUpdateMapAfterUserInteraction(int numPointers);
    }

    private final int touchSlop;
    private UpdateMapAfterUserInteractionListener listener;
    private int maxPointers;
    private boolean moved;
    private float downX;
    private float downY;

    public TouchableWrapper(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setUpdateMapAfterUserInteractionListener(UpdateMapAfterUserInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                maxPointers = 1;
                moved = false;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                maxPointers = Math.max(maxPointers, event.getPointerCount());
                break;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
                break;
            case MotionEvent.ACTION_UP:
                if (moved && listener != null) {
                    listener.onUpdateMapAfterUserInteraction(maxPointers);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
