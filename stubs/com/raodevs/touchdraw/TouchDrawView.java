// Stand-in for the TouchDraw library (com.raodevs.touchdraw): a View that draws strokes as Paths, from the finger or added in code to replay them.
package com.raodevs.touchdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Finger input draws only while the writer is enabled and input is recorded (both are on until
 * disableWriter() / recordInput(false), which apply to every TouchDrawView). Strokes added with
 * addStroke are drawn whatever those switches say, with the colour and width set last.
 */
public class TouchDrawView extends View {

    public interface CameraVisibilityListener {
        void onCameraVisibilityChanged(boolean isVisible);
    }

    private static boolean isRecordingInput = true;
    private static boolean isWriterEnabled = true;
    private static CameraVisibilityListener cameraVisibilityListener;

    private final ArrayList<Path> paths = new ArrayList<>();
    private final ArrayList<Paint> paints = new ArrayList<>();
    private int paintColor = Color.BLACK;
    private float strokeWidth = 6;
    private Path currentPath;

    public TouchDrawView(Context context) {
        this(context, null);
    }

    public TouchDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void recordInput(boolean record) {
        isRecordingInput = record;
    }

    public static void disableWriter() {
        isWriterEnabled = false;
    }

    public static void setCameraVisibilityListener(CameraVisibilityListener listener) {
        cameraVisibilityListener = listener;
    }

    /**
     * Tells the camera visibility listener that the camera view is shown or hidden.
     */
    public static void setCameraVisible(boolean isVisible) {
        if (cameraVisibilityListener != null) {
            cameraVisibilityListener.onCameraVisibilityChanged(isVisible);
        }
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    /**
     * Adds one stroke through the points x0, y0, x1, y1, ... (view pixels), a dot for a single point.
     */
    public void addStroke(float... points) {
        if (points.length < 2) {
            return;
        }
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        if (points.length < 4) {
            path.lineTo(points[0] + 0.1f, points[1]);
        }
        for (int i = 2; i + 1 < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
        addPath(path);
        invalidate();
    }

    public void clear() {
        paths.clear();
        paints.clear();
        currentPath = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isWriterEnabled || !isRecordingInput) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(event.getX(), event.getY());
                addPath(currentPath);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentPath = null;
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    private void addPath(Path path) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(paintColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paths.add(path);
        paints.add(paint);
    }
}
