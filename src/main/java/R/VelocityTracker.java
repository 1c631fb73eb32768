/*
 * Estimates pointer velocity from up to four recent samples kept in parallel arrays. addMovements
 * feeds batched historical points, then the current one, through addPoint. addPoint drops samples
 * more than 200 ms older than the new one, or the oldest one when all four are recent.
 * computeVelocity must run before velocityX, velocityY or getSpeed reflect new samples.
 */
package R;

import android.view.MotionEvent;

public final class VelocityTracker {

    public final float[] xs = new float[4];
    public final float[] ys = new float[4];
    /**
     * A sample whose time is 0 reads as empty and ends the list.
     */
    public final long[] times = new long[4];
    public float velocityX;
    public float velocityY;

    public final void addMovements(MotionEvent ev) {
        long eventTime = ev.getEventTime();
        int historySize = ev.getHistorySize();
        for (int i = 0; i < historySize; i++) {
            float histX = ev.getHistoricalX(i);
            float histY = ev.getHistoricalY(i);
            long histTime = ev.getHistoricalEventTime(i);
            addPoint(histX, histY, histTime);
        }
        float x = ev.getX();
        float y = ev.getY();
        addPoint(x, y, eventTime);
    }

    public final void addPoint(float x, float y, long time) {
        int removeIndex = -1;
        int firstIndex = 0;
        while (true) {
            long[] timeArray = times;
            if (firstIndex >= 4 || timeArray[firstIndex] == 0) {
                break;
            }
            long t = timeArray[firstIndex];
            // Remembers the last sample more than 200 ms older than the new one; every sample up
            // to it is dropped.
            if (t < time - 200) {
                removeIndex = firstIndex;
            }
            firstIndex++;
        }
        if (firstIndex == 4 && removeIndex < 0) {
            removeIndex = 0;
        }
        int nextIndex = removeIndex;
        if (nextIndex == firstIndex) {
            nextIndex = removeIndex - 1;
        }
        float[] xs1 = xs;
        float[] ys1 = ys;
        long[] times1 = times;
        int len = nextIndex;
        // Shifts the kept samples to the front: times 100, 150 and 380 with a new 400 drop the
        // first two, keep 380 at slot 0 and put 400 at slot 1.
        if (len >= 0) {
            int from = len + 1;
            int remaining = 3 - len;
            System.arraycopy(xs1, from, xs1, 0, remaining);
            System.arraycopy(ys1, from, ys1, 0, remaining);
            System.arraycopy(times1, from, times1, 0, remaining);
            firstIndex -= from;
        }
        xs1[firstIndex] = x;
        ys1[firstIndex] = y;
        times1[firstIndex] = time;
        int nextIndex1 = firstIndex + 1;
        // Zeroing the following time ends the list there and hides any stale entries left by the
        // shift.
        if (nextIndex1 < 4) {
            times1[nextIndex1] = 0;
        }
    }

    public final void computeVelocity() {
        float startX = xs[0];
        float startY = ys[0];
        long startTime = times[0];
        int count = 0;
        while (count < 4) {
            long[] longs = times;
            if (longs[count] != 0) {
                count++;
            } else {
                break;
            }
        }
        float totalVelocityX = 0.0f;
        float totalVelocityY = 0.0f;
        boolean first = true;
        // Each later sample gives a velocity from the first sample in units per second, averaged
        // half and half with the previous estimate, so 1000 then 1500 give 1250. Samples at the
        // first sample's time are skipped, and fewer than two samples leave 0.
        for (int i = 1; i < count; i++) {
            long timeStep = times[i] - startTime;
            int timeStepInt = (int) timeStep;
            if (timeStepInt != 0) {
                float dx = xs[i] - startX;
                float dy = ys[i] - startY;
                float divisor = timeStepInt;
                int timeUnit = 1000;
                float velX = (dx / divisor) * timeUnit;
                if (first) {
                    totalVelocityX = velX;
                } else {
                    float sum = totalVelocityX + velX;
                    totalVelocityX = 0.5f * sum;
                }
                float velY = (dy / timeStepInt) * timeUnit;
                if (first) {
                    totalVelocityY = velY;
                } else {
                    float sum = totalVelocityY + velY;
                    totalVelocityY = 0.5f * sum;
                }
                first = false;
            }
        }
        float clampedX;
        // Clamps to plus or minus Float.MAX_VALUE, so an infinite estimate becomes the largest
        // finite float.
        if (totalVelocityX < 0.0F) {
          clampedX = (totalVelocityX > -3.4028235E38F) ? totalVelocityX : -3.4028235E38F;
        } else {
          clampedX = (totalVelocityX < Float.MAX_VALUE) ? totalVelocityX : Float.MAX_VALUE;
        }
        velocityX = clampedX;
        float clampedY;
        if (totalVelocityY < 0.0F) {
          clampedY = (totalVelocityY > -3.4028235E38F) ? totalVelocityY : -3.4028235E38F;
        } else {
          clampedY = (totalVelocityY < Float.MAX_VALUE) ? totalVelocityY : Float.MAX_VALUE;
        }
        velocityY = clampedY;
    }

    public final float getSpeed() {
        // The magnitude of the last computed velocity: 300 and 400 give 500.
        float xSquared = velocityX * velocityX;
        float ySquared = velocityY * velocityY;
        return (float) Math.sqrt(xSquared + ySquared);
    }

}
