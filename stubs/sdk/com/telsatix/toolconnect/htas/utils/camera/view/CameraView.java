/*
 * Stand-in for the camera preview view the in-app camera screen (PhotoMarkupUpldCameraBActivity)
 * shows, a device this machine does not have. Written from its callers: start and stop open and
 * close the camera, setZoom sets the zoom (1 to 100), takePicture hands the callbacks a JPEG it
 * draws itself, of the view's size, darker the more it is zoomed in.
 */
package com.telsatix.toolconnect.htas.utils.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A camera preview; pictures and the camera's opening and closing go to the added callbacks.
 */
public class CameraView extends View {

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    public final List<Callback> callbacks = new ArrayList<>();
    public boolean opened;
    public int zoom = 1;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void setZoom(int zoom) {
        this.zoom = Math.max(1, Math.min(100, zoom));
    }

    public boolean isCameraOpened() {
        return opened;
    }

    public void start() {
        if (!opened) {
            opened = true;
            for (Callback callback : callbacks) {
                callback.onCameraOpened(this);
            }
        }
    }

    public void stop() {
        if (opened) {
            opened = false;
            for (Callback callback : callbacks) {
                callback.onCameraClosed(this);
            }
        }
    }

    /**
     * Nothing happens while the camera is closed.
     */
    public void takePicture() {
        if (!opened) {
            return;
        }
        int width = Math.max(getWidth(), 64);
        int height = Math.max(getHeight(), 48);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        int light = 230 - zoom * 2;
        canvas.drawColor(Color.rgb(light, light, 200));
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        picture.recycle();
        byte[] data = jpeg.toByteArray();
        for (Callback callback : callbacks) {
            callback.onPictureTaken(this, data);
        }
    }
}
