/*
 * Draws a hue and saturation colour wheel and turns touches into colours. onSizeChanged fixes the
 * centre and radius and builds the two gradient shaders. onDraw lays the radial white fade over
 * the sweep of hues and then draws the marker. onTouchEvent feeds each down and move position to
 * pick, which stores the marker as hue and saturation, redraws and notifies the listener. hueAt
 * and saturationAt turn an offset from the centre into the marker's polar coordinates, and onDraw
 * turns them back with cos and sin. Until a positive radius has been laid out, nothing is drawn
 * and touches are refused.
 */
package com.obravex.customaim.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: hue runs clockwise around the circle starting at 3 o'clock (red), saturation
 * grows from white at the centre to the pure hue at the edge, value is always 1. Touching or
 * dragging picks the colour under the finger (clamped to the wheel), moves the marker there and
 * reports the colour to the listener. A disabled view ignores touches.
 */
public class ColorPickerView extends View {

    /** Receives every colour picked by touch. */
    public interface OnColorChangedListener {
        void onColorPicked(int color);
    }

    /**
     * Red sits at both ends of these seven stops, so the sweep has no seam where 360 degrees meets
     * 0. With null positions the stops are spaced evenly, 60 degrees apart: yellow at 60, green at
     * 120.
     */
    private static final int[] HUE_COLORS = {
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED
    };

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnColorChangedListener listener;

    private float centerX;
    private float centerY;
    private float radius;
    /**
     * Set once from the display density. It also shrinks the wheel's radius, so the marker never
     * draws past the content area.
     */
    private final float markerRadius;

    // The marker is kept as hue/saturation so it stays right when the view is resized.
    private float markerHue;
    private float markerSaturation;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // 8 dp: at density 2 the marker's radius is 16 px and its stroke is 4 px.
        markerRadius = 8 * density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
    }

    /** The listener first gets the marker's current colour, then each colour the user picks. */
    public void setColorListener(OnColorChangedListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onColorPicked(markerColor());
        }
    }

    /** Moves the marker to the hue and saturation of color, without reporting it. */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        markerHue = hsv[0];
        // Value is dropped because markerColor always uses full value. For example,
        // setColor(0xFF808080) has saturation 0, so it puts the marker at the centre, and
        // markerColor then gives white rather than grey.
        markerSaturation = hsv[1];
        invalidate();
    }

    /** The colour under the marker: its hue and saturation at full value. */
    private int markerColor() {
        return Color.HSVToColor(new float[]{markerHue, markerSaturation, 1f});
    }

    /**
     * The hue at offset (dx, dy) from the centre: the angle, measured clockwise on screen from the
     * positive x axis. The saturation is the distance over the radius, at most 1.
     */
    static float hueAt(float dx, float dy) {
        // Screen y grows downwards, so a positive atan2 angle is clockwise, as in SweepGradient.
        float degrees = (float) Math.toDegrees(Math.atan2(dy, dx));
        // Example: dx = 0, dy = -10 (straight up on screen) gives atan2 = -90, which becomes hue
        // 270. A zero offset gives hue 0.
        return degrees < 0 ? degrees + 360f : degrees;
    }

    static float saturationAt(float dx, float dy, float radius) {
        // Guards the division. This also covers a view too small to fit the marker, where
        // onSizeChanged clamps the radius to 0.
        if (radius <= 0) {
            return 0f;
        }
        // Points outside the wheel clamp to 1. With radius 100, a touch 150 px from the centre
        // gives saturation 1, and the marker sits on the rim in the same direction.
        return Math.min(1f, (float) Math.hypot(dx, dy) / radius);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        // Centre of the padded content area: a width of 300 with 20 px padding on each side gives
        // centerX 150.
        centerX = getPaddingLeft() + contentWidth / 2f;
        centerY = getPaddingTop() + contentHeight / 2f;
        // The marker must fit inside the view at the edge of the wheel.
        radius = Math.max(0f, Math.min(contentWidth, contentHeight) / 2f - markerRadius);
        // Shaders are rebuilt only for a usable wheel. With radius 0 the old shaders stay, but
        // onDraw and onTouchEvent return before they are used.
        if (radius > 0) {
            wheelPaint.setShader(new SweepGradient(centerX, centerY, HUE_COLORS, null));
            // Fades from opaque white at the centre to transparent at the rim. Drawn over the
            // hues, this supplies saturation from 0 at the centre to 1 at the edge.
            saturationPaint.setShader(new RadialGradient(centerX, centerY, radius,
                    Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(centerX, centerY, radius, wheelPaint);
        canvas.drawCircle(centerX, centerY, radius, saturationPaint);

        // Inverse of hueAt and saturationAt: hue 90 and saturation 0.5 with radius 100 put the
        // marker 50 px straight below the centre, because screen y grows downwards.
        double angle = Math.toRadians(markerHue);
        float distance = markerSaturation * radius;
        float x = centerX + (float) (Math.cos(angle) * distance);
        float y = centerY + (float) (Math.sin(angle) * distance);
        // The marker is a black ring with a white ring one stroke width smaller inside it, so it
        // shows against both light and dark parts of the wheel.
        markerPaint.setColor(Color.BLACK);
        canvas.drawCircle(x, y, markerRadius, markerPaint);
        markerPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, markerRadius - markerPaint.getStrokeWidth(), markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false to the down event means no later events of that gesture reach this view.
        if (!isEnabled() || radius <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over a drag on the wheel.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                pick(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                pick(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // Ends each gesture with one click, so a click listener fires once per touch
                // however long the drag. A cancel falls to the default branch instead.
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Shared by down and move. Every event reports a colour, so a drag calls the listener many
     * times, sometimes with the same colour twice.
     */
    private void pick(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        markerHue = hueAt(dx, dy);
        markerSaturation = saturationAt(dx, dy, radius);
        invalidate();
        if (listener != null) {
            listener.onColorPicked(markerColor());
        }
    }
}
