/*
 * Applies one horizontal scroll step to a candidate row taken from the gesture listener, and
 * ignores the step if the row's spareOffset no longer equals the position captured when the task
 * was built. Depending on touch state and the size of deltaX, it either enters drag mode and
 * scrolls within clamped bounds, or marks a pending touch highlight.
 */
package app.ime;

import android.view.MotionEvent;

import R.SwipeGestureListener;
import com.lorvovan.android.latinBaseKeyboard.CandidateRowState$CandidateRowView;

/**
 * 候选字区域手势滚动任务。
 * 逻辑：未越过阈值的单指触摸 → touchActive 标记；手指滑过阈值或已在拖动 → isDragging 触发滚动。
 */
public final class CandidateScrollTask implements Runnable {

    public final SwipeGestureListener view;
    public final int position;
    public final float deltaX;

    public CandidateScrollTask(SwipeGestureListener view, int position,
                               MotionEvent down, MotionEvent curr,
                               float deltaX, float deltaY) {
        this.view = view;
        this.position = position;
        this.deltaX = deltaX;
    }

    @Override public void run() {
        CandidateRowState$CandidateRowView row = (CandidateRowState$CandidateRowView) view.view;
        // A task created for an earlier position is stale and does nothing.
        if (position != row.spareOffset) return;

        // && binds before ||, so the drag branch runs if the row is already dragging, or if there
        // is no touch mark and |deltaX| is over 7. A NaN deltaX also counts as over the threshold.
        if (!row.touchActive && !(Math.abs(deltaX) <= 7.0f) || row.isDragging) {
            // 拖动滚动模式（已在拖动，或无触摸标记且滑动超过阈值）
            int viewWidth    = row.viewWidth;
            row.pressedWord  = null;
            row.isDragging   = true;
            // For example, with maxScrollX 500 and viewWidth 300, the range is 0 to 200, so
            // scrollX 180 plus delta 40 is clamped to 200. Content narrower than the view gives a
            // range of 0.
            int maxScroll   = Math.max(0, row.maxScrollX - viewWidth);
            int scrollX     = row.getScrollX();
            int delta       = (int) deltaX;
            int target = scrollX + delta;
            if (target < 0) target = 0;
            else if (target > maxScroll) target = maxScroll;
            row.scrollPosition = target;
            row.scrollTo(target, row.getScrollY());
            row.touchActive = false;
        } else {
            // 单点触摸→高亮状态（无滚动意图时）
            row.pendingTouchHighlight = true;
            row.touchActive = true;
        }
        // postInvalidate requests a redraw from whatever thread runs this task.
        row.postInvalidate();
    }
}
