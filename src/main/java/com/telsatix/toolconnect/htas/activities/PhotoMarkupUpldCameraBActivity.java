/*
 * Camera screen that shows a CameraView preview with a capture button. onResume asks for the
 * camera permission, or starts the preview when the permission is already held, and onPause stops
 * it. Touches on the capture button change the zoom in fixed steps during a pinch, and a click
 * takes one picture while the capturing flag is clear. Picture bytes go to a PictureSaveTask
 * posted on a background HandlerThread, which is created on first use and quit in onDestroy.
 * onDeviceRotated turns rotatingImage with a short animation between the stored orientation and
 * the new one, and a back press ends with RESULT_CANCELED.
 */
package com.telsatix.toolconnect.htas.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.htas.utils.camera.view.CameraView;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.Logger;
import unnamed.PictureSaveTask;

/**
 * The touch listener, click listener, camera callback and onDeviceRotated all work through the
 * public fields below rather than through parameters.
 */
public class PhotoMarkupUpldCameraBActivity extends BaseActivity {

    /**
     * Shared by the direct permission request, the fallback view's request and the rationale
     * dialog, so every result reaches the same case in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    public static final int[] orderIndices = {3,1,0};
    /**
     * iconIds and labelIds are parallel arrays of three entries, so index i pairs an icon with a
     * label.
     */
    public static final int[] iconIds = {R.drawable.ic_panoramic_white, R.drawable.ic_video_white, R.drawable.ic_photo_white};
    public static final int[] labelIds = {R.string.camera, R.string.video, R.string.tab_finder_sizes};

    /**
     * Set when the activity instance is constructed, so ToolConnectApplication.sharedContext must
     * already be set at that point or construction fails.
     */
    public final File filesDir = ToolConnectApplication.sharedContext.getFilesDir();

    public CameraView cameraView;
    public ImageView captureButton;
    public View fallbackView;
    /**
     * Stays null until ensureBackgroundHandler first runs, and onDestroy sets it back to null.
     */
    public Handler backgroundHandler;

    /**
     * The last angle in degrees passed to onDeviceRotated, starting at 0, which decides which
     * rotation animation plays next.
     */
    public int orientation = 0;
    /**
     * Sent to cameraView.setZoom after each step. Increases are capped at 100.
     */
    public int zoomLevel = 0;
    public int touchX = 0;
    public int touchY = 0;
    /**
     * Baseline for the pinch: it is copied from zoomLevel when the second finger goes down, then
     * moved to each newly computed target so every step is measured against the last one.
     */
    public int startZoom = 0;

    /**
     * Set with getAndSet in the click listener, so a click that finds it already true takes no
     * picture.
     */
    public AtomicBoolean capturing = new AtomicBoolean(false);
    public AtomicBoolean busy = new AtomicBoolean(false);


    public SensorManager mSensorManager;
    public SensorEventListener orientationEventListener;
    public ImageView rotatingImage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_b);

        // Registering cameraCallback is what routes finished pictures into the save path.
        this.cameraView = (CameraView) findViewById(R.id.camera);
        if (cameraView != null) {
            cameraView.addCallback(cameraCallback);
        }

        this.captureButton = (ImageView) findViewById(R.id.take_picture);
        // Pinch to zoom, tap position on release
        captureButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event){
                boolean ret = false;
                int action = event.getAction();



                float distance = 0;
                switch (action) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        distance = (float)Math.sqrt(Math.pow(event.getX(0) - event.getX(1),2)
                                + Math.pow(event.getY(0) - event.getY(1), 2));
                        // Returning true consumes the event, so a pinch start never reaches the
                        // click handling.
                        startZoom = zoomLevel;

                        Logger.e("CAMERA", "ACTION_POINTER_DOWN [startZoom]" + startZoom);

                        ret = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A single-finger move leaves ret false, so the event passes on to the
                        // button.
                        if(event.getPointerCount() > 1){
                            distance = (float)Math.sqrt(Math.pow(event.getX(0) - event.getX(1),2)
                                    + Math.pow(event.getY(0) - event.getY(1), 2));
                            if(distance > 10.0) {
                                // Example: with startZoom 20 and the fingers 160 px apart, ds is
                                // (160 - 10) / 150 = 1.0 and nzl is 120. That is above 20, so
                                // zoomLevel rises by 16 and startZoom becomes 120.
                                float ds = (distance - 10.0f) / 150.0f,
                                        nzl =  ds * 100.0f + (float)(startZoom);

                                if(((float)startZoom) > nzl){
                                    startZoom = (int)(nzl);

                                    // Steps down by 16 while the level is above 1, otherwise pins
                                    // it to 1.
                                    if(zoomLevel > 1){
                                        zoomLevel -= 16;
                                    } else {
                                        zoomLevel = 1;
                                    }

                                    cameraView.setZoom(zoomLevel);
                                } else if(((float)startZoom) < nzl){
                                    startZoom = (int)(nzl);

                                    if(zoomLevel < 100){
                                        // Math.min keeps a step that starts at 90 from passing
                                        // 100.
                                        zoomLevel = Math.min(zoomLevel + 16, 100);
                                    } else {
                                        zoomLevel = 100;
                                    }

                                    cameraView.setZoom(zoomLevel);
                                }

                                Logger.e("CAMERA", "ACTION_MOVE [zoomLevel]" + zoomLevel);
                                Logger.e("CAMERA", "ACTION_MOVE [dist]" + distance);
                                Logger.e("CAMERA", "ACTION_MOVE [startZoom]" + startZoom);
                            }

                            ret = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        // The release point, in the button's own coordinates, is kept in touchX
                        // and touchY.
                        touchX = (int)event.getX();
                        touchY = (int)event.getY();

                        Logger.e("CAMERA", "ACTION_UP [touchX]" + touchX);
                        Logger.e("CAMERA", "ACTION_UP [touchY]" + touchY);

                        ret = false;
                        break;
                    default:
                        ret = false;
                        break;
                }

                // A false return passes the event on to the view's own touch handling. ACTION_UP
                // is passed on above, so the click listener sees the release.
                return ret;
            }
        });
        this.fallbackView = findViewById(R.id.background_fallback);

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the camera is closed the flag is not touched. Otherwise getAndSet flips it
                // atomically, so only a click that finds it false calls takePicture.
                if (cameraView.isCameraOpened() && !capturing.getAndSet(true)) {
                    cameraView.takePicture();
                }
            }
        });


        this.rotatingImage = (ImageView) findViewById(R.id.rotatingImage);
        this.rotatingImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the image, so neither the image's own
                // handling nor the views behind it receive those touches.
                return true;
            }
        });

        this.fallbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the user start the camera permission request again by tapping the fallback
                // view.
                ActivityCompat.requestPermissions(PhotoMarkupUpldCameraBActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        });

        // Device orientation change
        mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        // Registered for the accelerometer in onResume and removed in onPause.
        orientationEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }
        };

        keepScreenOn(false);
    }

    /**
     * Starts a single HandlerThread named "background" on first call and reuses its looper after
     * that. Runnables posted to it run one at a time in order, so two picture saves never overlap.
     * The callback returns false, so messages still reach the Handler's own handleMessage.
     */
    public final Handler ensureBackgroundHandler() {
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper(), new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    return false;
                }
            });
        }
        return backgroundHandler;
    }

    @Override
    public void onBackPressed() {
        // An empty Intent is returned as the result data with the cancel code.
        Intent data = new Intent();

        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.a("BlePhotoMarkupUpldCameraActivity", "onResume");
        if (cameraView != null && !cameraView.isCameraOpened()) {
            fallbackView.setVisibility(View.GONE);
        }

        // Requesting permission for camera
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                PhotoMarkupUpldActivity.PermissionConfirmationDialog.newInstance(R.string.camera_permission_confirmation,
                        new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION,
                        R.string.camera_permission_not_granted)
                        .show(getSupportFragmentManager(), "fragment_dialog");
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        } else {
            cameraView.start();
        }

        // Registered on every resume and unregistered in onPause, which keeps registrations
        // paired. SENSOR_DELAY_GAME sets the delivery rate.
        mSensorManager.registerListener(orientationEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onPause() {
        Logger.a("BlePhotoMarkupUpldCameraActivity", "onPause");

        // The camera is stopped before the superclass's onPause runs.
        if (cameraView != null)
            cameraView.stop();

        if (mSensorManager != null && orientationEventListener != null)
            mSensorManager.unregisterListener(orientationEventListener);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.a("BlePhotoMarkupUpldCameraActivity", "onDestroy");

        if (backgroundHandler != null) {
            // quitSafely lets messages that are already due, such as a pending picture save, run
            // before the looper stops. quit drops them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                backgroundHandler.getLooper().quitSafely();
            } else {
                backgroundHandler.getLooper().quit();
            }
            // Clearing the field means a later ensureBackgroundHandler call would start a new
            // thread.
            backgroundHandler = null;
        }
    }

    /**
     * Only onPictureTaken does any work. The open and close callbacks are empty.
     */
    public CameraView.Callback cameraCallback = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] rawData) {
            // Written off the main thread; the picture's file goes back as IMAGE_FILE.
            ensureBackgroundHandler().post(new PictureSaveTask(PhotoMarkupUpldCameraBActivity.this, rawData,
                    new File(filesDir, "camera_" + System.currentTimeMillis() + ".jpg")));
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes other than REQUEST_CAMERA_PERMISSION are ignored. A grant shows nothing
        // here, and a denial shows a toast.
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
            {
                // Only a single-permission request is expected. Empty result arrays, as with a
                // cancelled request, are ignored. Longer result arrays throw.
                if (grantResults.length == 0)
                    break;
                if (permissions.length != 1 || grantResults.length != 1)
                    throw new RuntimeException("Error on requesting camera permission.");
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), R.string.camera_permission_not_granted, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    public void onDeviceRotated(int devOrientation) {
        Logger.a("BlePhotoMarkupUpldCameraActivity", "onDeviceTurned " +devOrientation);

        // Returning here leaves orientation unchanged, so the next call still compares against the
        // old value.
        if (getSupportFragmentManager() == null) {
            return;
        }

        // Only the listed transitions animate. Any pair not listed, such as 0 to 180 or an
        // unchanged value, falls through with no animation.
        if (orientation == 0 && devOrientation == 0) {
        } else if (orientation == 0 && devOrientation == 270){
            rotateView(rotatingImage, 0, 90);
        } else if(orientation == 270 && devOrientation == 0) {
            rotateView(rotatingImage, 90, 0);
        } else if (orientation == 0 && devOrientation == 90) {
            rotateView(rotatingImage, 0, -90);
        } else if (orientation == 90 && devOrientation == 0) {
            rotateView(rotatingImage, -90, 0);
        } else if (orientation == 90 && devOrientation == 180) {
            // Example: going from 90 to 180 animates from 270 to 180 degrees. That is the same
            // screen angle as -90, so the image keeps turning from where the 0 to 90 step left it.
            rotateView(rotatingImage, 270, 180);
        } else if (orientation == 180 && devOrientation == 90) {
            rotateView(rotatingImage, 180, 270);
        } else if (orientation == 180 && devOrientation == 270) {
            rotateView(rotatingImage, 180, 90);
        } else if (orientation == 270 && devOrientation == 180) {
            rotateView(rotatingImage, 90, 180);
        }

        // Stored even when no branch matched, so the next call compares against this value.
        orientation = devOrientation;
    }

    /**
     * Each animation starts from the given fromDegrees, not from the image's current drawn angle.
     * The pivot is read from the view's size at call time, so a view not yet laid out turns around
     * its corner at 0,0.
     */
    public void rotateView(View view, int fromDegrees, int toDegrees) {
        // Pivots around the view's centre.
        RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees, view.getWidth() / 2f, view.getHeight() / 2f);
        anim.setDuration(300);
        // Keeps the final angle on screen once the 300 ms animation ends. Only drawing changes,
        // not the view's layout bounds.
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }
}
