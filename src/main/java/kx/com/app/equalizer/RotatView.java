package kx.com.app.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A knob: its image turned to its degree. The knob's angles start down-left (CANVAS_ZERO on the
 * canvas) and run clockwise; a drag turns it about its centre within
 * startDegree..startDegree + degreeRange.
 */
public class RotatView extends ImageView {

    public static float startDegree = 0;
    public static float degreeRange = 270;
    /** Where knob angle 0 lies in the canvas's angles (0 at three o'clock, clockwise). */
    static final float CANVAS_ZERO = 135;

    private float degree = startDegree;
    private OnChangeListener onChangeListener;

    public interface OnChangeListener {
        void onChange(float degree);
    }

    public RotatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    /**
     * How far the knob is turned, 0..1 of its range.
     */
    public float getFraction() {
        return (degree - startDegree) / degreeRange;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(degree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            double canvasAngle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
            float angle = (float) ((canvasAngle - CANVAS_ZERO + 720) % 360);
            // in the gap below the knob it stops at the nearer end
            if (angle < startDegree || angle > startDegree + degreeRange) {
                angle = angle > startDegree + degreeRange + (360 - degreeRange) / 2 ? startDegree : startDegree + degreeRange;
            }
            // the degree is set first: listeners read getDegree() and getFraction()
            setDegree(angle);
            if (onChangeListener != null) {
                onChangeListener.onChange(angle);
            }
        }
        return true;
    }
}
