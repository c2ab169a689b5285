/*
 * A dialog whose window follows the finger: move events start Scroller animations of the window's
 * x and y layout params, and a Handler message loop steps each animation and applies the clamped
 * position through WindowManager. onAttachedToWindow captures the layout params and bounds, so
 * setSizeLimit must come before it. A touch that never moves 3 px counts as a tap.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Scroller;

public class DraggableDialog extends Dialog
        implements Handler.Callback {
    float deltaY;
    float deltaX;
    private float pressY;
    private float pressX;
    private boolean dragged;
    private long lastTouchTime = 0;
    private float lastDeltaY;
    private float lastDeltaX;
    private final static int MSG_REFRESH_LAYOUT = 0x711;
    private WindowManager.LayoutParams layoutParams;
    private int startX;
    private int startY;
    private Scroller scroller;
    private WindowManager windowManager;
    private Handler handler;

    private int limitWidth;

    private int limitHeight;

    /**
     * Read only in onAttachedToWindow, so a call after attaching leaves the bounds unchanged.
     */
    public void setSizeLimit(int width, int height) {
        limitWidth = width;
        limitHeight = height;
    }

    private int maxX;

    private int maxY;


    private int width;
    private int height;

    public DraggableDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }


    private void init(Context context) {
        windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        scroller = new Scroller(context);
        // The Handler binds to the constructing thread's Looper, so the dialog must be built on a
        // Looper thread, normally the UI thread.
        handler = new Handler(Looper.myLooper(), this);

    }

    private void updatePosition() {
        int currX = scroller.getCurrX();
        // Clamps to [0, maxX]; with no size limit maxX stays 0, so that axis is held at 0.
        currX = Math.max(currX, 0);
        currX = Math.min(currX, maxX);
        int currY = scroller.getCurrY();
        currY = Math.max(currY, 0);
        currY = Math.min(currY, maxY);
        if (getWindow() != null) {
            layoutParams.x = currX;
            layoutParams.y = currY;
            windowManager.updateViewLayout(getWindow().getDecorView(), layoutParams);
            // Posts the next step; the loop ends when computeScrollOffset returns false in
            // handleMessage.
            handler.obtainMessage(MSG_REFRESH_LAYOUT).sendToTarget();
        }
        // Reports only once the scroll finishes, with the clamped position rather than the
        // scroller's raw end point.
        if (scroller.isFinished()) {
            onOffsetChanged(layoutParams.x, layoutParams.y);
        }
    }

    @Override
    public void dismiss() {
        // Stops the animation and drops queued steps before the window is removed, so no step
        // updates a detached view.
        scroller.abortAnimation();
        handler.removeMessages(MSG_REFRESH_LAYOUT);
        super.dismiss();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_LAYOUT: {
                if (scroller.computeScrollOffset()) {
                    updatePosition();
                }
            }
            break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        layoutParams = (WindowManager.LayoutParams) window.getDecorView().getLayoutParams();
        if (width != 0) {
            layoutParams.width = width;
        }
        if (height != 0) {
            layoutParams.height = height;
        }
        if (limitWidth != 0) {
            // Example: limitWidth 1080 and a 300 px window give maxX 780, the furthest x that
            // keeps the window inside.
            maxX = limitWidth - layoutParams.width;
        }
        if (limitHeight != 0) {
            maxY = limitHeight - layoutParams.height;
        }
        windowManager.updateViewLayout(window.getDecorView(), layoutParams);
        startX = layoutParams.x;
        startY = layoutParams.y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressX = event.getX();
                pressY = event.getY();
                // A new touch is a tap until it moves, so a tap after a drag counts.
                dragged = false;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                deltaX = event.getX() - pressX;
                deltaY = event.getY() - pressY;
                // Movement under 3 px on both axes counts as jitter. A touch that moves further is a
                // drag, not a tap.
                float threshold = 3;
                if (Math.abs(deltaX) >= threshold || Math.abs(deltaY) >= threshold) {
                    dragged = true;
                    // A move applies only when both deltas differ from the last applied pair; the
                    // throttle check comes last, so its clock resets only for such moves.
                    if (deltaX != lastDeltaX && deltaY != lastDeltaY && !isTouchThrottled()) {
                        lastDeltaX = deltaX;
                        lastDeltaY = deltaY;
                        // The delta is the finger's offset from the press point inside the window,
                        // which itself moves, so each step shifts the window by that offset.
                        startScrollBy(lastDeltaX, lastDeltaY);
                    }
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Only a touch that never moved past the bound is a tap: the window follows the
                // finger, so at the end of a drag the finger can be back near its press point.
                if (!dragged) {
                    onTap();
                }
            }
            break;
            default: {

            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isTouchThrottled() {
        long currentTime = System.currentTimeMillis();

        // Example: checks at 0, 30 and 60 ms: the 30 ms one is dropped, and 60 ms passes because
        // it is 50 or more after the last accepted time.
        if (currentTime - lastTouchTime < 50) {
            // 过滤掉间隔小于 50 毫秒的事件
            return true;
        } else {
            lastTouchTime = currentTime;
        }
        return false;
    }

    /**
     * dx and dy are distances added to the current window position. They are truncated toward
     * zero, so 12.7 moves 12 px. The dialog must already be attached so that
     * layoutParams is set.
     */
    public void startScrollBy(float dx, float dy) {
        scroller.startScroll(layoutParams.x, layoutParams.y, (int) dx, (int) dy);
        handler.obtainMessage(MSG_REFRESH_LAYOUT).sendToTarget();
    }

    /**
     * Called when an ACTION_UP or ACTION_CANCEL ends a touch that was never marked dragged.
     */
    public void onTap() {
        throw null;
    }


    /**
     * Called from updatePosition with the clamped x and y once the scroller has finished.
     */
    public void onOffsetChanged(int x, int y) {
        throw null;
    }
}
