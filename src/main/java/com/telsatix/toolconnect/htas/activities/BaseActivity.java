package com.telsatix.toolconnect.htas.activities;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.DataSender;

/**
 * Base of the measurement and photo-markup screens: the line to the project database (requests go
 * out through messageSender or serviceClient, the answers come back to handleMessage on the main
 * thread) and a busy indicator over the screen.
 */
public class BaseActivity extends AppCompatActivity implements Handler.Callback {
    public Handler handler;
    public DataSender messageSender;
    public DataSender serviceClient;
    public FrameLayout loadingOverlay;

    public void initBleService() {
        if (messageSender == null) {
            if (handler == null) {
                handler = new Handler(this);
            }
            messageSender = new DataSender(null);
            messageSender.setHandler(handler);
        }
    }

    public void connectService() {
        initBleService();
        serviceClient = messageSender;
    }

    /**
     * Shows the busy indicator over the content. Unless touchable, it also takes the touches meant
     * for the screen below until it is hidden.
     */
    public void setLoading(boolean touchable) {
        if (loadingOverlay == null) {
            loadingOverlay = new FrameLayout(this);
            loadingOverlay.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ((ViewGroup) findViewById(android.R.id.content)).addView(loadingOverlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        loadingOverlay.setClickable(!touchable);
        loadingOverlay.bringToFront();
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    public void hideProgress() {
        hideLoading();
    }

    /**
     * An answer has come: nothing is waited for any more.
     */
    public void cancelPendingTimeouts() {
        hideLoading();
    }

    /**
     * The busy indicator while a laser distance meter is looked for, in place of its reading.
     */
    public void showMeasurementKeyboardPlaceholder(boolean touchable) {
        setLoading(touchable);
    }

    public void keepScreenOn(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
