/*
 * Turns touch events into a rotation angle. onTouchEvent records the angle of the line between the
 * two fingers when the second pointer goes down. On each move with two or more pointers it
 * recomputes the turn, stores it and notifies the listener, which reads it back through getAngle.
 */
package com.fennolor.art.studio.widget;

import android.view.MotionEvent;

/**
 * Follows a two-finger twist. getAngle gives, in degrees, how far the line between the first two
 * fingers has turned since the second finger went down, counter-clockwise on screen being positive.
 */
public class RotationDetector {
    public interface RotationListener {
        void onRotate(RotationDetector detector);
    }

    private final RotationListener listener;
    private double startAngle;
    private float angle;

    public RotationDetector(RotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // Only the second finger resets the reference; a third leaves it alone, and
                    // moves always measure pointers 0 and 1.
                    startAngle = lineAngle(event);
                    angle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // Start minus current, with screen y pointing down: a clockwise turn of 30
                    // degrees raises atan2 from 0 to 30 and gives -30. Start 170 and now -170
                    // gives 340, which normalizes to -20.
                    angle = (float) normalize(startAngle - lineAngle(event));
                    listener.onRotate(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static double lineAngle(MotionEvent event) {
        return Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    /** Into -180..180, so that crossing the line's wrap-around does not jump a full turn. */
    private static double normalize(double degrees) {
        while (degrees > 180) {
            degrees -= 360;
        }
        while (degrees < -180) {
            degrees += 360;
        }
        return degrees;
    }
}
