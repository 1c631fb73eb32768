package app.swipe;

import views.ViewTagStore;

import app.keyboard.task.TaskRunnable;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.WeakHashMap;

import util.StringUtils;

/**
 * Lets a view be dragged only horizontally and, on release, decides whether it settles one full
 * width off its start (dismiss) or back at its start.
 */
public final class DismissDragCallback extends StringUtils {
    public int activePointerId;
    public final SwipeDismissBehavior swipeBehavior;
    public int startLeft;

    @Override
    public final int getViewHorizontalDragRange(View view) {
        return view.getWidth();
    }

    public DismissDragCallback(SwipeDismissBehavior swipeDismissBehavior) {
        this.swipeBehavior = swipeDismissBehavior;
        // -1 means no pointer holds the view, so any pointer may capture it.
        this.activePointerId = -1;
    }

    @Override
    public final boolean tryCaptureView(View view, int i) {
        // While a pointer is active, only that same pointer may capture the view again.
        int i2 = this.activePointerId;
        return (i2 == -1 || i2 == i) && this.swipeBehavior.canSwipeDismissView(view);
    }

    @Override
    public final void onViewCaptured(View view, int i) {
        this.activePointerId = i;
        this.startLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            // Stops ancestors from intercepting the rest of the gesture once the drag has begun.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public final void onViewDragStateChanged(int i) {
        this.swipeBehavior.getClass();
    }

    @Override
    public final void onViewPositionChanged(View view, int i, int i2) {
        // Fade runs between two offsets right of startLeft. Example: width 200, startLeft 0, start
        // 0.1, end 0.6 gives 20 and 120, so left 70 gives alpha 0.5. Leftward drags stay fully
        // opaque.
        float width = (((float) view.getWidth()) * this.swipeBehavior.alphaStartSwipeDistance) + ((float) this.startLeft);
        float width2 = (((float) view.getWidth()) * this.swipeBehavior.alphaEndSwipeDistance) + ((float) this.startLeft);
        float f = (float) i;
        if (f <= width) {
            view.setAlpha(1.0f);
        } else if (f >= width2) {
            view.setAlpha(0.0f);
        } else {
            view.setAlpha(Math.min(Math.max(0.0f, 1.0f - ((f - width) / (width2 - width))), 1.0f));
        }
    }

    @Override
    public final void onViewReleased(View view, float f, float f2) {
        this.activePointerId = -1;
        int width = view.getWidth();
        WeakHashMap weakHashMap;
        boolean z = false;
        // A nonzero horizontal fling decides by direction alone. With no fling, the drag distance
        // must reach the threshold, e.g. width 200 × 0.5 = 100 px.
        if (f != 0.0f) {
            weakHashMap = ViewTagStore.viewMap;
            boolean isRtl = view.getLayoutDirection() == 1;
            // 0: start to end, 1: end to start, 2: any direction
            int i = this.swipeBehavior.swipeDirection;
            if (i == 2) {
                z = true;
            } else if (i == 0) {
                z = isRtl ? f < 0.0f : f > 0.0f;
            } else if (i == 1) {
                z = isRtl ? f > 0.0f : f < 0.0f;
            }
            if (z) {
                // Dismiss target is one full width beyond startLeft, on the side the view
                // currently lies.
                width = view.getLeft() < this.startLeft ? this.startLeft - width : this.startLeft + width;
            } else {
                width = this.startLeft;
            }
        } else if (Math.abs(view.getLeft() - this.startLeft) >= Math.round(((float) view.getWidth()) * this.swipeBehavior.dragDismissThreshold)) {
            width = view.getLeft() < this.startLeft ? this.startLeft - width : this.startLeft + width;
            z = true;
        } else {
            width = this.startLeft;
        }
        SwipeDismissBehavior swipeDismissBehavior = this.swipeBehavior;
        // A true result means the settle still has frames to run, so the finish is handed to the
        // next animation frame with the dismiss flag.
        if (swipeDismissBehavior.viewDragHelper.settleCapturedViewAt(width, view.getTop())) {
            TaskRunnable swipeDismissRunnable = new TaskRunnable(swipeDismissBehavior, view, z);
            weakHashMap = ViewTagStore.viewMap;
            view.postOnAnimation(swipeDismissRunnable);
        }
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int i) {
        boolean z;
        int i2;
        WeakHashMap weakHashMap = ViewTagStore.viewMap;
        if (view.getLayoutDirection() == 1) {
            z = true;
        } else {
            z = false;
        }
        int i3 = this.swipeBehavior.swipeDirection;
        // Direction 0 allows [startLeft, startLeft + width] in LTR, direction 1 the opposite side,
        // and RTL swaps the two. Any other value allows one width either side.
        if (i3 != 0) {
            if (i3 != 1) {
                i2 = this.startLeft - view.getWidth();
                i3 = this.startLeft + view.getWidth();
            } else if (!z) {
                i2 = this.startLeft - view.getWidth();
                i3 = this.startLeft;
            } else {
                i2 = this.startLeft;
                i3 = view.getWidth() + i2;
            }
        } else if (!z) {
            i2 = this.startLeft;
            i3 = view.getWidth() + i2;
        } else {
            i2 = this.startLeft - view.getWidth();
            i3 = this.startLeft;
        }
        return Math.min(Math.max(i2, i), i3);
    }

    @Override
    public final int clampViewPositionVertical(View view, int i) {
        // Vertical position is pinned to the current top.
        return view.getTop();
    }
}
