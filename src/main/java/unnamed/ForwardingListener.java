/*
 * Hands a touch gesture on a source view over to a popup once the pointer drags outside the view
 * plus touch slop, or a press outlasts longPressTimeout. On ACTION_DOWN handleTouch posts two
 * delayed runnables; onTouch then starts forwarding when onForwardingStart agrees, cancels the
 * source view's own handling with a synthetic ACTION_CANCEL, and relays later events through
 * onForwardedTouch until that fails. isForwarding, activePointerId and tmpLocation carry state
 * between calls.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public abstract class ForwardingListener implements View.OnTouchListener, View.OnAttachStateChangeListener {
  public final View srcView;
  /**
   * Delay in ms before LongPressRunnable fires; e.g. a tap timeout of 100 and a long-press timeout
   * of 500 give (100 + 500) / 2 = 300.
   */
  public final int longPressTimeout;
  public final float touchSlop;
  public final int tapTimeout;

  public int activePointerId;
  public Runnable pendingDisallowIntercept;
  public Runnable pendingLongPress;
  public boolean isForwarding;

  public final int[] tmpLocation = new int[2];

  public ForwardingListener(View view) {
    srcView = view;
    view.setLongClickable(true);
    view.addOnAttachStateChangeListener(this);
    touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    tapTimeout = ViewConfiguration.getTapTimeout();

    // Use a medium-press timeout. Halfway between tap and long-press.
    longPressTimeout = (tapTimeout + ViewConfiguration.getLongPressTimeout()) / 2;
  }

  /**
   * Returns the popup to which this listener is forwarding events.
   *
   * @return the popup to which this listener is forwarding events
   */
  public abstract eb getPopup();

  /**
   * Called before touch events start being forwarded to the popup.
   *
   * @return {@code true} to allow forwarding events
   */
  public abstract boolean onForwardingStart();

  /**
   * Dismisses the popup only when it exists and its d() check passes; always returns true, so in
   * onTouch !dismissPopup() is false and a failed relay ends forwarding.
   */
  public boolean dismissPopup() {
    final eb popup = getPopup();
    if (popup != null && popup.d()) {
      popup.dismiss();
    }
    return true;
  }

  public final void cancelPendingRunnables() {
    if (pendingLongPress != null) {
      srcView.removeCallbacks(pendingLongPress);
    }
    if (pendingDisallowIntercept != null) {
      srcView.removeCallbacks(pendingDisallowIntercept);
    }
  }

  /**
   * The bounds are the view's size grown by slop on each side; e.g. width 100 and slop 8 accept x
   * from -8 up to but not including 108.
   */
  public static boolean isPointInView(View view, float localX, float localY, float slop) {
    return (localX >= -slop)
        && (localY >= -slop)
        && (localX < ((view.getRight() - view.getLeft()) + slop))
        && (localY < ((view.getBottom() - view.getTop()) + slop));
  }

  public final boolean offsetEventToScreen(View view, MotionEvent ev) {
    final int[] loc = tmpLocation;
    view.getLocationOnScreen(loc);
    ev.offsetLocation(loc[0], loc[1]);
    return true;
  }

  public final boolean offsetEventFromScreen(View view, MotionEvent ev) {
    final int[] loc = tmpLocation;
    view.getLocationOnScreen(loc);
    ev.offsetLocation(-loc[0], -loc[1]);
    return true;
  }

  public final boolean onForwardedTouch(MotionEvent ev) {
    final View src = srcView;
    final eb popup = getPopup();

    if (popup == null || !popup.d()) {
      return false;
    }
    final Xb dst = (Xb) popup.f();
    if (dst == null || !dst.isShown()) {
      return false;
    }

    // A history-free copy is shifted from source-local to screen to popup-local coordinates,
    // leaving ev untouched; e.g. source at screen (100, 200) and popup list at (50, 400): a touch
    // at (10, 20) becomes (110, 220), then (60, -180).
    MotionEvent dstEvent = MotionEvent.obtainNoHistory(ev);
    offsetEventToScreen(src, dstEvent);
    offsetEventFromScreen(dst, dstEvent);

    final boolean handled = dst.a(dstEvent, activePointerId);
    dstEvent.recycle();

    // UP and CANCEL end forwarding even when the popup handled them.
    final int action = ev.getActionMasked();
    return handled &&
        (action != MotionEvent.ACTION_UP) &&
        (action != MotionEvent.ACTION_CANCEL);
  }

  /**
   * Starts forwarding from the timer without any drag; returns early when the source view is
   * disabled or long-clickable, or when onForwardingStart declines.
   */
  public void forwardLongPress() {
    cancelPendingRunnables();

    final View src = srcView;
    if (!src.isEnabled() || src.isLongClickable()) {
      return;
    }
    if (!onForwardingStart()) {
      return;
    }

    src
        .getParent()
        .requestDisallowInterceptTouchEvent(true);
    final long now = SystemClock.uptimeMillis();
    final MotionEvent e = MotionEvent.obtain(now,
          now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);

    src.onTouchEvent(e);
    e.recycle();

    isForwarding = true;
  }

  /**
   * Returns true only for an ACTION_MOVE whose tracked pointer has left the view plus touchSlop;
   * findPointerIndex gives -1 when that pointer is absent from the event, and the move is then
   * ignored.
   */
  public final boolean handleTouch(MotionEvent event) {
    final View srcView = this.srcView;
    if (!srcView.isEnabled()) {
      return false;
    }

    switch (event.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      activePointerId = event.getPointerId(0);

      // Both runnables are created once and reused so removeCallbacks can cancel them by identity;
      // UP, CANCEL or a drag out removes them before they fire.
      if (pendingDisallowIntercept == null) {
        pendingDisallowIntercept = new DisallowInterceptRunnable();
      }
      srcView.postDelayed(pendingDisallowIntercept, tapTimeout);

      if (pendingLongPress == null) {
        pendingLongPress = new LongPressRunnable();
      }
      srcView.postDelayed(pendingLongPress, longPressTimeout);
      break;
    case MotionEvent.ACTION_MOVE:
      final int activePointerIndex = event.findPointerIndex(activePointerId);
      if (activePointerIndex >= 0) {
        final float x = event.getX(activePointerIndex);
        final float y = event.getY(activePointerIndex);

        if (!isPointInView(srcView, x, y, touchSlop)) {
          cancelPendingRunnables();
          srcView
              .getParent()
              .requestDisallowInterceptTouchEvent(true);
          return true;
        }
      }
      break;
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_UP:
      cancelPendingRunnables();
      break;
    }

    return false;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Held from before this event so the event that ends forwarding is still reported as consumed
    // by the final return.
    final boolean wasForwarding = isForwarding;
    boolean forwarding;

    if (wasForwarding) {
      forwarding = (onForwardedTouch(event) || !dismissPopup());
    } else {
      forwarding = handleTouch(event) && onForwardingStart();

      if (forwarding) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent e = MotionEvent.obtain(now,
            now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);

        srcView.onTouchEvent(e);
        e.recycle();
      }
    }

    isForwarding = forwarding;
    return forwarding || wasForwarding;
  }

  @Override
  public void onViewAttachedToWindow(View v) {
  }

  /**
   * Resets forwarding and the tracked pointer so a reattached view starts a new gesture.
   */
  @Override
  public void onViewDetachedFromWindow(View v) {
    isForwarding = false;
    activePointerId = MotionEvent.INVALID_POINTER_ID;
    if (pendingDisallowIntercept != null) {
      srcView.removeCallbacks(pendingDisallowIntercept);
    }
  }

  private class DisallowInterceptRunnable implements Runnable {
    @Override
    public void run() {
      final ViewParent parent = srcView.getParent();
      if (parent != null) {
        parent.requestDisallowInterceptTouchEvent(true);
      }
    }
  }

  private class LongPressRunnable implements Runnable {
    @Override
    public void run() {
      forwardLongPress();
    }
  }
}
