/*
 * Stands in for the rating bar view of the SimpleRatingBar library (com.iarcuschin:simpleratingbar),
 * which is not available here. A plain view: a row of stars, filled up to the rating and drawn as
 * outlines after it. Only what the review rows use.
 */
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Has no touch handling, so the user cannot change the rating, whereas the library's bar responds
 * to touch unless it is set as an indicator.
 */
public class SimpleRatingBar extends View {
    private static final int FILLED_COLOR = Color.parseColor("#FFC107");
    private static final int EMPTY_COLOR = Color.parseColor("#B0BEC5");
    private static final float DEFAULT_STAR_SIZE_DP = 20f;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    private int numberOfStars = 5;
    private float rating = 0f;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs are only passed on to View; the library reads its own star count, rating, size and
     * colours from them, and this stub reads none.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(FILLED_COLOR);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(EMPTY_COLOR);
        outlinePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 1.5f);
    }

    /** Sets how many stars are drawn (at least one); the rating is kept within that count. */
    public void setNumberOfStars(int numberOfStars) {
        this.numberOfStars = Math.max(1, numberOfStars);
        this.rating = Math.min(rating, this.numberOfStars);
        updateContentDescription();
        requestLayout();
        invalidate();
    }

    /** Sets the rating, from 0 to the number of stars; a fraction fills part of a star. */
    public void setRating(float rating) {
        this.rating = Math.max(0f, Math.min(rating, numberOfStars));
        updateContentDescription();
        invalidate();
    }

    private void updateContentDescription() {
        setContentDescription(rating + " / " + numberOfStars);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Star size is fixed at 20 dp here, while the library lets a layout set it.
        int starSize = Math.round(DEFAULT_STAR_SIZE_DP * getResources().getDisplayMetrics().density);
        int wantedWidth = starSize * numberOfStars + getPaddingLeft() + getPaddingRight();
        int wantedHeight = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cell = width / numberOfStars;
        float size = Math.min(cell, height);
        float top = getPaddingTop() + (height - size) / 2f;
        for (int i = 0; i < numberOfStars; i++) {
            float left = getPaddingLeft() + i * cell + (cell - size) / 2f;
            buildStar(left, top, size);
            float fill = Math.max(0f, Math.min(1f, rating - i));
            if (fill > 0f) {
                canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                canvas.drawPath(starPath, fillPaint);
                canvas.restore();
            }
            canvas.drawPath(starPath, outlinePaint);
        }
    }

    /** A five-pointed star inside the square at (left, top) with the given side. */
    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f * 0.95f;
        float inner = outer * 0.4f;
        for (int point = 0; point < 10; point++) {
            double angle = Math.PI / 5 * point - Math.PI / 2;
            float radius = point % 2 == 0 ? outer : inner;
            float x = cx + (float) (Math.cos(angle) * radius);
            float y = cy + (float) (Math.sin(angle) * radius);
            if (point == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
