/*
 * The animator drives mRotation from 0 to 360 once per second, and each update redraws; draw turns
 * that angle into the arc's start. Stroke width and radius are recomputed from the bounds on every
 * draw, so the ring scales with whatever size the drawable is given.
 */
package com.beldano.sdk.ui.view.progress;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.beldano.sdk.util.DensityUtil;

/**
 * 加载框的转圈图：一段 270 度的圆弧，start() 后每秒转一圈，stop() 停下。
 */
public class ProgressDrawable extends Drawable implements Animatable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 360f);
    /**
     * Current angle in degrees; it keeps its last value after stop.
     */
    private float mRotation;

    public ProgressDrawable() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xFFFFFFFF);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mRotation = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int size = Math.min(bounds.width(), bounds.height());
        // Empty bounds draw nothing.
        if (size <= 0) return;
        // The stroke is a tenth of the side, and the radius is pulled in by half of it so the line
        // stays inside the bounds: a 100 px side gives stroke 10 and half 45, which reaches
        // exactly the edge.
        float stroke = size / 10f;
        mPaint.setStrokeWidth(stroke);
        float half = (size - stroke) / 2f;
        mArcRect.set(bounds.exactCenterX() - half, bounds.exactCenterY() - half,
                bounds.exactCenterX() + half, bounds.exactCenterY() + half);
        // Subtracting 90 starts the arc at the top when the rotation is 0, since drawArc measures
        // its angles from the right-hand side.
        canvas.drawArc(mArcRect, mRotation - 90f, 270f, false, mPaint);
    }

    @Override
    public void start() {
        // Guarded so a second start does not reset the spin to 0.
        if (!mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    public void stop() {
        mAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }

    /**
     * 布局里 ImageView 为 wrap_content 时按 36dp 显示
     */
    @Override
    public int getIntrinsicWidth() {
        return DensityUtil.dp2px(36);
    }

    @Override
    public int getIntrinsicHeight() {
        return DensityUtil.dp2px(36);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
