/*
 * One instance, created and registered by init, shares the foreground and paused flags between the
 * resume and pause callbacks and a delayed check on the main looper. Only resume and pause do any
 * work; the other lifecycle callbacks are empty. Listeners hear each change once, at the moment
 * the foreground flag flips.
 */
package com.quarirex.toolbox;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app has a resumed activity. It becomes foreground on the first resume, and
 * background when no activity is resumed again within CHECK_DELAY after the last pause (so moving
 * from one activity to the next is no background).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
  public static final long CHECK_DELAY = 500;

  public interface Listener {
    void onBecameForeground();

    void onBecameBackground();
  }

  private static Foreground instance;

  /**
   * A copy-on-write list lets addListener run while a callback is iterating, without a
   * ConcurrentModificationException.
   */
  private final List<Listener> listeners = new CopyOnWriteArrayList<>();
  /**
   * Bound to the main looper, the same thread that delivers lifecycle callbacks, so the flags and
   * check are only touched there and need no locking.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private boolean foreground = false;
  /**
   * Starts true so that nothing counts as resumed before the first onActivityResumed.
   */
  private boolean paused = true;
  /**
   * The pending background check, or null. Keeping the reference lets a resume or a later pause
   * remove it before it runs.
   */
  private Runnable check;

  public static synchronized Foreground init(Application application) {
    if (instance == null) {
      instance = new Foreground();
      application.registerActivityLifecycleCallbacks(instance);
    }
    return instance;
  }

  public static synchronized Foreground getInstance() {
    if (instance == null) {
      throw new IllegalStateException("Foreground is not initialised, call init(Application) first");
    }
    return instance;
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // Cancelling the pending check is what hides activity switches. A pauses and posts the check,
    // and B resumes within 500 ms and removes it, so listeners hear nothing.
    paused = false;
    if (check != null) {
      handler.removeCallbacks(check);
      check = null;
    }
    if (!foreground) {
      foreground = true;
      for (Listener l : listeners) {
        l.onBecameForeground();
      }
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    paused = true;
    if (check != null) {
      handler.removeCallbacks(check);
    }
    // A new pause replaces any earlier check, so the 500 ms window always counts from the latest
    // pause.
    handler.postDelayed(check = new Runnable() {
      @Override
      public void run() {
        check = null;
        // Both flags are checked when the delay ends, so background is reported only if no resume
        // has happened since, and only once per foreground period.
        if (foreground && paused) {
          foreground = false;
          for (Listener l : listeners) {
            l.onBecameBackground();
          }
        }
      }
    }, CHECK_DELAY);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }
}
