/*
 * Gesture callbacks whose behaviour depends on mode. Mode 0 turns a fling on a BaseKeyboardView
 * into a directional key, mode 1 hands candidate row scrolls to the shared executor, and other
 * modes fall back to the default listener. The fling path reads the view's own VelocityTracker and
 * compares it with the detector's velocity before sending a key.
 */
package R;

import app.ime.AppGlobals;
import app.ime.CandidateScrollTask;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lorvovan.android.latinBaseKeyboard.CandidateRowState$CandidateRowView;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final int mode;
    public final View view;

    public SwipeGestureListener(View view, int mode) {
        super();
        this.mode = mode;
        this.view = view;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float initialX, float initialY) {
        switch (mode) {
            case 0: {
                BaseKeyboardView baseKeyboardView = (BaseKeyboardView)view;
                // Flings flagged as coming from a secondary pointer are ignored and return false.
                if (!baseKeyboardView.fromSecondaryPointer) {
                    float absInitialX = Math.abs(initialX);
                    float absInitialY = Math.abs(initialY);
                    float deltaX = e2.getX() - e1.getX();
                    float deltaY = e2.getY() - e1.getY();
                    float halfWidth = baseKeyboardView.getWidth() * 0.5f;
                    float halfHeight = baseKeyboardView.getHeight() * 0.5f;
                    baseKeyboardView.velocityTracker.computeVelocity();
                    VelocityTracker tracker = baseKeyboardView.velocityTracker;
                    float velocityX = tracker.velocityX;
                    float velocityY = tracker.velocityY;
                    int holdThreshold = baseKeyboardView.holdThreshold;
                    float threshold = holdThreshold;
                    boolean useWideKeys = baseKeyboardView.useWideKeys;
                    boolean sendDownKey = true;
                    // direction handed over with the down key: 1 right, 2 down, 3 left, 4 up
                    int direction;
                    // A direction needs the velocity past holdThreshold, motion mostly along that
                    // axis, and travel beyond half the view; down also needs the horizontal
                    // velocity under half the vertical.
                    if (initialX > threshold && absInitialY < absInitialX && deltaX > halfWidth) {          // swipe right
                        // A key is sent only with useWideKeys on and the tracked velocity under a
                        // quarter of the fling's. An initialX of 2000 allows up to 500, so a
                        // tracked 300 sends direction 1, while 600 consumes the fling with no key.
                        if (!useWideKeys || !(velocityX < initialX / 4f)) {
                            baseKeyboardView.actionListener.getClass();
                            return true;
                        }
                        direction = 1;
                    } else {
                        float negativeThreshold = -holdThreshold;
                        if (initialX < negativeThreshold && absInitialY < absInitialX && deltaX < -halfWidth) {   // swipe left
                            if (!useWideKeys || !(velocityX > initialX / 4f)) {
                                baseKeyboardView.actionListener.getClass();
                                return true;
                            }
                            direction = 3;
                        } else if (initialY < negativeThreshold && absInitialX < absInitialY && deltaY < -halfHeight) {   // swipe up
                            if (!useWideKeys || !(velocityY > initialY / 4f)) {
                                baseKeyboardView.actionListener.getClass();
                                return true;
                            }
                            direction = 4;
                        } else if (!(initialY > threshold) || !(absInitialX < absInitialY / 2f) || !(deltaY > halfHeight)) {
                            direction = 0;
                            sendDownKey = false;
                        } else {                                                                                  // swipe down
                            if (!useWideKeys || !(velocityY < initialY / 4f)) {
                                baseKeyboardView.actionListener.getClass();
                                return true;
                            }
                            direction = 2;
                        }
                    }
                    // After a key is sent the method still returns false; true is returned only
                    // for a matched swipe that was held back.
                    if (sendDownKey) {
                        baseKeyboardView.triggerKey(baseKeyboardView.initialKey, baseKeyboardView.downX,
                                baseKeyboardView.downY, e1.getEventTime(), direction);
                    }
                }
                return false;
            }
            default:
                return super.onFling(e1, e2, initialX, initialY);
        }
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        switch (mode) {
            case 1: {
                // the scroll is handed to the executor with a fresh sequence number
                CandidateRowState$CandidateRowView candidateRowView = (CandidateRowState$CandidateRowView)view;
                // The count is raised before posting, so each task carries one more than the task
                // posted before it.
                int spareOffset = ++candidateRowView.spareOffset;
                AppGlobals.getExecutor().execute(new CandidateScrollTask(this, spareOffset, e1, e2, distanceX, distanceY));
                return true;
            }
            default:
                return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

}
