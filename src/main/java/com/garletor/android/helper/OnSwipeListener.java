/*
 * Turns a fling into one of four directions and passes it to onSwipe. Subclasses override onSwipe;
 * the default returns false, so the fling is not consumed.
 */
package com.garletor.android.helper;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Returns the direction of the move in degrees, from 0 up to 360, counterclockwise with y
     * flipped because screen y grows downward. Example: from (0,0) to (10,-10), atan2(10,10)+π
     * gives 225°, adding 180 gives 405, and mod 360 gives 45, which counts as up.
     */
    public double getAngle(float x1, float y1, float x2, float y2) {
        double rad = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
        return (rad * 180 / Math.PI + 180) % 360;
    }

    public boolean onSwipe(Direction direction) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return onSwipe(getDirection(event1.getX(), event1.getY(), event2.getX(), event2.getY()));
    }

    public Direction getDirection(float x1, float y1, float x2, float y2) {
        return Direction.get(getAngle(x1, y1, x2, y2));
    }

    public enum Direction {
        up, down, left, right;

        /**
         * Each boundary belongs to the range it starts: 45 is up, 135 is left, 225 is down and 315
         * is right.
         */
        public static Direction get(double angle) {
            if (inRange(angle, 45, 135)) {
                return up;
            } else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
                return right;
            } else if (inRange(angle, 225, 315)) {
                return down;
            } else {
                return left;
            }
        }

        public static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }

}
