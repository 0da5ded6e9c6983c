/*
 * Stand-in for AnimatedCheckBox, written for this app from its callers (the task adapters).
 * A plain View, not a CompoundButton: it never toggles itself on a click; the adapters do that.
 * Draws a white ring: empty when unchecked, filled with the circle colour and a white tick when
 * checked. There is no animation: setChecked(checked, animate) just redraws.
 */
package it.emperor.animatedcheckbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedCheckBox extends View {

    private static final int DEFAULT_SIZE_DP = 32;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tickPath = new Path();
    private boolean checked;
    private int circleColor = Color.GRAY;

    public AnimatedCheckBox(Context context) {
        super(context);
        init();
    }

    public AnimatedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    /** No animation in this stand-in; the new state is simply drawn. */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float w = getWidth() - left - getPaddingRight();
        float h = getHeight() - top - getPaddingBottom();
        float d = Math.min(w, h);
        if (d <= 0) return;
        float stroke = Math.max(2f, d / 12f);
        float cx = left + w / 2f;
        float cy = top + h / 2f;
        float r = d / 2f - stroke / 2f;

        if (checked) {
            circlePaint.setColor(circleColor);
            circlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, r, circlePaint);
        }
        // A white ring, so the box shows on a row of its own circle colour.
        tickPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, r, tickPaint);

        if (checked) {
            tickPaint.setStrokeWidth(stroke * 1.2f);
            tickPath.reset();
            tickPath.moveTo(cx - r * 0.45f, cy + r * 0.02f);
            tickPath.lineTo(cx - r * 0.12f, cy + r * 0.35f);
            tickPath.lineTo(cx + r * 0.48f, cy - r * 0.30f);
            canvas.drawPath(tickPath, tickPaint);
        }
    }
}
