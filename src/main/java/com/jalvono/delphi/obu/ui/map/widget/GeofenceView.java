package com.jalvono.delphi.obu.ui.map.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jalvono.delphi.obu.R;

/**
 * A geofence shape drawn over the map in screen pixels. In editable mode the user changes the
 * shape by dragging its handles (the view then takes the touches the map would get); cancelling
 * puts back the shape the editing started from.
 */
public abstract class GeofenceView extends View {

    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float handleRadius;
    private boolean editable;

    public GeofenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(getResources().getColor(R.color.obu__geofence_fill_color));
        strokePaint.setColor(getResources().getColor(R.color.obu__geofence_border_color));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.obu__geofence_stroke_width));
        handleRadius = getResources().getDimension(R.dimen.obu__geofence_handle_radius);
    }

    public void startEditableMode() {
        if (!editable) {
            editable = true;
            saveShape();
            invalidate();
        }
    }

    public void stopEditableMode() {
        editable = false;
        invalidate();
    }

    /** Puts back the shape from before editing started, and stops editing. */
    public void cancelEditableMode() {
        if (editable) {
            restoreShape();
        }
        stopEditableMode();
    }

    protected boolean isEditable() {
        return editable;
    }

    /** The default size of the shape: the smaller side of the view times the coverage factor. */
    protected float getCoverage(int width, int height) {
        TypedValue factor = new TypedValue();
        getResources().getValue(R.dimen.obu__geofence_coverage_factor, factor, true);
        return Math.min(width, height) * factor.getFloat();
    }

    protected void drawHandle(Canvas canvas, float x, float y) {
        canvas.drawCircle(x, y, handleRadius, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            onEditTouch(event.getActionMasked() == MotionEvent.ACTION_DOWN, event.getX(), event.getY());
            invalidate();
        }
        return true;
    }

    protected abstract void saveShape();

    protected abstract void restoreShape();

    /** A finger of the editing user is down (first) or moved to (x, y). */
    protected abstract void onEditTouch(boolean down, float x, float y);
}
