/*
 * Floating ball that handles touch itself: a press that moves less than the touch slop counts as a
 * click, a larger move drags the view within its parent, and a release after dragging animates it
 * to whichever side edge is nearer its centre. onDraw adds a red dot in the top-right corner
 * whenever MMKVUtils.isShowFloatEffects() is true, and refreshEffects redraws after that value
 * changes.
 */
package floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

/**
 * 悬浮球：可拖动，松手后贴到最近的左右边；未点过时右上角画红点提示（MMKVUtils.isShowFloatEffects）。
 */
public class FloatBallView extends ImageView {

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downRawX, downRawY, downX, downY;
    private boolean dragging;

    public FloatBallView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dotPaint.setColor(0xFFFF3B30);
        setImageResource(ResourceUtil.getDrawableId(context, "aw_icon_float_ball"));
    }

    /**
     * 提示效果开关变化后重画
     */
    public void refreshEffects() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (MMKVUtils.isShowFloatEffects()) {
            // The dot's radius is a tenth of the width, centred 1.5 radii in from the top and
            // right edges: a 100 px ball gets a 10 px dot centred at (85, 15).
            float r = getWidth() / 10f;
            canvas.drawCircle(getWidth() - r * 1.5f, r * 1.5f, r, dotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Casts the parent to View; MOVE and UP use its size.
        View parent = (View) getParent();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Offsets use raw screen coordinates, which do not shift as the view moves under
                // the finger.
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) < touchSlop) return true;
                dragging = true;
                // Clamped so the ball stays wholly inside the parent.
                setX(Math.max(0, Math.min(parent.getWidth() - getWidth(), downX + dx)));
                setY(Math.max(0, Math.min(parent.getHeight() - getHeight(), downY + dy)));
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    return true;
                }
                // 贴边
                float toX = getX() + getWidth() / 2f < parent.getWidth() / 2f ? 0 : parent.getWidth() - getWidth();
                animate().x(toX).setDuration(200).start();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }
}
