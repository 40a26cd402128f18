/*
 * Turns the device camera into a live magnifier with stepped zoom, a light, a negative colour
 * effect, a switch between camera 0 and camera 1, and a freeze that can be saved as a JPEG.
 * onCreate opens camera 0 once camera permission is granted. The first pre-draw pass then calls
 * setAspect to pick a focus mode and preview and picture sizes. onResume and chosCam reapply those
 * choices whenever the camera is reopened. A freeze runs in order: nFreezeBack calls takePicture,
 * fPicture decodes the frame into ssBitmap and sets freezeFlag, and cam passes the bitmap to
 * storePicture and galleryAddPic. Settings and flags live in static fields, so they outlive a
 * recreated activity, and every handler reads the shared param, fparam and flag values.
 */
package com.ixvovex.magnifyinglass;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The button handlers (flashAct, zoomZin, zoomZout, nFreezeBack, cam, pnPic, chosCam, upgrade)
 * take a View and are not called anywhere in this class. They are the targets of the layout's
 * click bindings.
 */
public class MagnifyingActivity extends ActionBarActivity {
    /**
     * The single open camera. It is null when permission is missing, when Camera.open fails, and
     * between releaseCamera and the next reopen. camFaceFlag tells which id it holds.
     */
    private Camera mCamera;
    /**
     * param holds camera 0's settings and is read from the camera only in onCreate. The same
     * object is applied again to later camera 0 instances. fparam holds camera 1's settings and is
     * read again on each switch to camera 1 in chosCam.
     */
    private static Camera.Parameters param, fparam;
    /**
     * The prev sizes are applied as preview sizes and the pic sizes as picture sizes. storePicture
     * scales the frozen bitmap to the pic size of the active camera. The plain names belong to
     * camera 0 and are set by setAspect. The f names belong to camera 1 and are set by chosCam.
     */
    private static Camera.Size prevoptimalSize, picoptimalSize, fprevoptimalSize, fpicoptimalSize;
    /**
     * Window attributes, read again before each write. Only screenBrightness is changed, to light
     * the subject on camera 1.
     */
    private static WindowManager.LayoutParams layout;
    private CameraPreview camPreview;
    private ToggleButton flView, freezView, pnView;
    private Button picView, zinView, zoutView, chosView, upgradeView;
    private TextView zoomTView, freezeNote, unfreezeNote, topbarView, botbarView;
    private FrameLayout camView;
    /**
     * The frozen frame decoded by fPicture and written by storePicture. onPause and each new
     * capture clear it.
     */
    private static Bitmap ssBitmap;
    /**
     * Created by cam on each save request and replaced on the next one. It keeps rotateFlag
     * current, and storePicture turns rotateFlag into a rotation angle. onResume and onPause
     * enable and disable it once it exists.
     */
    private OrientationEventListener mOrientationListener;
    /**
     * All flags are 0/1 ints unless noted. freezeReady is 1 when a freeze may start. freezeFlag
     * becomes 1 only once the frozen frame has arrived. flOn is 1 while the light is on. focSign
     * ranges over 0..3 as set in setAspect. rotateFlag is the last orientation quarter, 0..3.
     * Because these fields are static, preDrawFlag stays 1 after the activity is recreated, so
     * setAspect runs once per process.
     */
    private static int screenHeight, screenWidth, camviewW, camviewH, savedZoom = 0, fsavedZoom = 0, freezeFlag = 0, freezeReady = 1, camFaceFlag = 0, savedZoom2 = 0, savedZoom5 = 0, savedZoom10 = 0, zoomMax = 0, zoomCurrent = 0, preDrawFlag = 0, orientFlag = 0, rotateFlag = 0, beats5 = 5, flSign = 0, flOn = 0, pnSign = 0, zoomSign = 0, camSign = 0, fzoomSign = 0, fpnSign = 0, focSign = 0, ffocSign = 0, permisFlag = 0;
    private static final String TAG = "clickon";
    /**
     * Focus modes read back from the parameters after setup. They are reapplied after each
     * parameter change so that zoom, flash or effect changes leave the chosen mode in place.
     */
    private static String savedFocus, fsavedFocus;
    /**
     * Zoom ratios from Camera.Parameters.getZoomRatios, one per zoom index from 0 to getMaxZoom,
     * expressed in hundredths. Index 0 is 100, which is 1x. Every ratio in this class is taken
     * relative to index 0.
     */
    private static List<Integer> sptZoom;
    /**
     * The request codes tell onRequestPermissionsResult whether the camera request from onCreate
     * or the storage request from cam came back.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_STORAGE = 2;
    private Tracker mTracker;
    /**
     * Set in onCreate. Dialog click listeners use it as the Context because inside an anonymous
     * listener `this` is the listener.
     */
    private MagnifyingActivity contextMagnifyingActivity;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA: {
                // An empty grantResults array, as delivered when the request is interrupted, fails
                // the length check and counts as a denial.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    AlertDialog.Builder buildercpa = new AlertDialog.Builder(this);
                    buildercpa.setMessage("Thank you!\n\nNow re-start the app and enjoy it!");
                    buildercpa.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Finishing is needed here because this instance has no content view
                            // and no camera. Only a fresh start runs onCreate down the granted
                            // branch.
                            MagnifyingActivity.this.finish();
                        }
                    });
                    AlertDialog alertgen = buildercpa.create();
                    alertgen.show();
                    permisFlag = 1;
                }
                else
                {
                    permisFlag = 0;
                    AlertDialog.Builder buildercpd = new AlertDialog.Builder(this);
                    buildercpd.setMessage("MagnifEYE needs to have permission for the camera to operate!\n\nor\n\nGo to Settings, and turn on permission for camera!");
                    buildercpd.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Asking again from the OK button brings the system prompt back. This
                            // result handler then runs again with the new answer.
                            ActivityCompat.requestPermissions(MagnifyingActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                        }
                    });
                    AlertDialog alertgen = buildercpd.create();
                    alertgen.show();
                }
                break;
            } case REQUEST_STORAGE: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // onResume with permisFlag 1 reopens the camera if needed and resets the
                    // screen to the live state. Nothing is saved on this path.
                    onResume();
                }
                else
                {
                    AlertDialog.Builder buildersp = new AlertDialog.Builder(this);
                    buildersp.setMessage("In order to save images, you must allow access to your device!");
                    buildersp.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertgen = buildersp.create();
                    alertgen.show();
                }
                break;
            }
        }
    }
    /**
     * Opens the camera with the given id and stores it in mCamera as well as returning it. It
     * returns null when permisFlag is not 1 or when Camera.open throws because the camera is busy
     * or does not exist. Callers check for null before building a CameraPreview.
     */
    private Camera getCameraInstance(int cameraId){
        mCamera = null;
        try {
            if (permisFlag == 1) {
                mCamera = Camera.open(cameraId);
            } else {
                mCamera = null;
            }
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
        }
        return mCamera;
    }
    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without camera permission the method only sends the request. Views, camera and flags
        // stay unset, and the result handler finishes the activity. Because permisFlag stays 0,
        // onResume skips its camera code.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permisFlag = 0;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            setContentView(R.layout.activity_magnifying);
            contextMagnifyingActivity = this;
            permisFlag = 1;
            topbarView = (TextView) findViewById(R.id.toplightbar);
            botbarView = (TextView) findViewById(R.id.botlightbar);
            topbarView.setVisibility(View.INVISIBLE);
            botbarView.setVisibility(View.INVISIBLE);
            flView = (ToggleButton) findViewById(R.id.flashButton);
            zinView = (Button) findViewById(R.id.buttonZin);
            zoutView = (Button) findViewById(R.id.buttonZout);
            pnView = (ToggleButton) findViewById(R.id.pn);
            chosView = (Button) findViewById(R.id.buttonChosCam);
            freezView = (ToggleButton) findViewById(R.id.buttonfreezBack);
            picView = (Button) findViewById(R.id.camera);
            freezeNote = (TextView) findViewById(R.id.freezeNote);
            unfreezeNote = (TextView) findViewById(R.id.unfreezeNote);
            zoomTView = (TextView) findViewById(R.id.zoomXView);
            upgradeView = (Button) findViewById(R.id.upgrade);
            camView = (FrameLayout) findViewById(R.id.cameraFrame);
            try {
                // getCameraInstance already catches errors from Camera.open. This outer try also
                // covers any other runtime error.
                mCamera = getCameraInstance(0);
            } catch (Exception e) {
                // Avoid app crashing
            }
            // Each new activity starts on camera 0, whatever camera was last in use.
            camFaceFlag = 0;
            if (mCamera != null) {
                // The preview is added only when a camera opened. Otherwise the frame stays empty
                // and the parameter block below fails inside its try.
                camPreview = new CameraPreview(this, mCamera);
                camView.addView(camPreview);
            }
            // setAspect uses the screen size only when the frame still reports a zero size at
            // pre-draw time.
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;
            final ViewTreeObserver observer = camView.getViewTreeObserver();
            // The frame's real size is known only after layout, so sizing waits for the first
            // pre-draw. The listener removes itself on that first call, so later frames are not
            // slowed. Returning true lets the frame draw.
            observer.addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            camView.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (preDrawFlag == 0) {
                                // A portrait frame gives a height greater than its width.
                                // setAspect compares height/width with the camera's landscape
                                // width/height ratios.
                                camviewH = findViewById(R.id.cameraFrame).getHeight();
                                camviewW = findViewById(R.id.cameraFrame).getWidth();
                                setAspect();
                                preDrawFlag = 1;
                            }
                            return true;
                        }
                    }
            );
            flView.setVisibility(View.VISIBLE);
            zinView.setVisibility(View.VISIBLE);
            zoutView.setVisibility(View.VISIBLE);
            pnView.setVisibility(View.VISIBLE);
            chosView.setVisibility(View.VISIBLE);
            // The save and upgrade buttons appear only after fPicture has delivered a frozen
            // frame.
            picView.setVisibility(View.INVISIBLE);
            upgradeView.setVisibility(View.INVISIBLE);
            freezeNote.setVisibility(View.VISIBLE);
            unfreezeNote.setVisibility(View.INVISIBLE);
            zoomTView.setVisibility(View.VISIBLE);
            zoomTView.setText("1.0x");
            // Switching cameras is enabled only when there is a second camera to switch to.
            // camSign records this so onResume and nFreezeBack can restore the button state.
            if (Camera.getNumberOfCameras() > 1) {
                camSign = 1;
                chosView.setEnabled(true);
                chosView.setAlpha(1.0f);
            } else {
                camSign = 0;
                chosView.setEnabled(false);
                chosView.setAlpha(0.5f);
            }
            try {
                // If mCamera is null, this line throws and the catch skips the whole block. The
                // sign flags then keep their static values from any earlier instance.
                param = mCamera.getParameters();
                // A null flash mode list means the camera has no flash. flSign stores the answer
                // for later calls that enable or disable the button.
                if (param.getSupportedFlashModes() == null) {
                    flSign = 0;
                    flView.setEnabled(false);
                    flView.setAlpha(0.5f);
                } else {
                    flSign = 1;
                    flView.setEnabled(true);
                    flView.setAlpha(1.0f);
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                if (param.isZoomSupported()) {
                    zoomSign = 1;
                    zinView.setEnabled(true);
                    zinView.setAlpha(1.0f);
                    zoutView.setEnabled(true);
                    zoutView.setAlpha(1.0f);
                    // Zoom index 0 is the ratio at getZoomRatios index 0, so the 1.0x label
                    // matches it.
                    param.setZoom(0);
                } else {
                    zoomSign = 0;
                    zinView.setEnabled(false);
                    zinView.setAlpha(0.5f);
                    zoutView.setEnabled(false);
                    zoutView.setAlpha(0.5f);
                }

                // The negative toggle needs the EFFECT_NEGATIVE colour effect. A missing list or a
                // list without that effect disables the toggle.
                if (param.getSupportedColorEffects() == null) {
                    pnSign = 0;
                    pnView.setEnabled(false);
                    pnView.setAlpha(0.5f);
                } else if (param.getSupportedColorEffects().contains(Camera.Parameters.EFFECT_NEGATIVE)) {
                    pnSign = 1;
                    pnView.setEnabled(true);
                    pnView.setAlpha(1.0f);
                    param.setColorEffect(Camera.Parameters.EFFECT_NONE);
                } else {
                    pnSign = 0;
                    pnView.setEnabled(false);
                    pnView.setAlpha(0.5f);
                }
                // All three defaults (flash off, zoom 0, no effect) go to the camera in one call.
                mCamera.setParameters(param);
                if (zoomSign == 1) {
                    // savedZoom is what nFreezeBack restores when unfreezing. It starts at the
                    // zoom just applied, 0 when zoom is supported.
                    savedZoom = param.getZoom();
                } else {
                    savedZoom = 0;
                }
                layout = getWindow().getAttributes();
                // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting. The light
                // on camera 1 raises it to BRIGHTNESS_OVERRIDE_FULL.
                layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                getWindow().setAttributes(layout);
                // Preview starts with default sizes. setAspect later stops it, applies the chosen
                // sizes and starts it again.
                mCamera.startPreview();
            } catch (Exception e) {
                // Avoid app crashing
            }
        }
        // The App Indexing client is built even when permission was missing, so onStart and onStop
        // always have a client to connect and disconnect.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }
    /**
     * Sets one metering area at the centre of the frame and runs a single autofocus pass. Camera
     * area coordinates run from -1000 to 1000 on each axis, so the rectangle from -100 to 100
     * covers the middle tenth of the width and of the height. The weight of 750 lies in the
     * allowed range of 1 to 1000. setParameters sends the whole shared param, so any other pending
     * changes in it, such as zoom or flash, take effect at the same time.
     */
    private void centerFocusArea() {
        List<Camera.Area> focusAreas = new ArrayList<>();
        focusAreas.add(new Camera.Area(new Rect(-100, -100, 100, 100), 750));
        param.setFocusAreas(focusAreas);
        param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        mCamera.setParameters(param);
        // A null callback starts the focus pass without waiting for or reporting its result.
        mCamera.autoFocus(null);
    }

    /**
     * Picks camera 0's focus mode and then the preview and picture sizes closest to the frame.
     * focSign records the result: 1 for continuous picture focus, 2 for auto focus with a centre
     * area (a one-time notice is shown), 3 for any other focus list (with a warning), and 0 for no
     * focus list (with a warning). The rest of the class branches on focSign whenever it reapplies
     * focus. The size search runs twice, once on the frame size and once on the screen size as a
     * fallback. The preview search and the picture search each keep their own minimum.
     */
    private void setAspect() {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio, prevminDiff = Double.MAX_VALUE, picminDiff = Double.MAX_VALUE;
        List<String> sfocusm = param.getSupportedFocusModes();
        try {
            if (sfocusm != null) {
                if (sfocusm.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    mCamera.setParameters(param);
                    focSign = 1;
                } else if (sfocusm.contains(Camera.Parameters.FOCUS_MODE_AUTO) && param.getMaxNumFocusAreas() > 0) {
                    focSign = 2;
                    centerFocusArea();
                    AlertDialog.Builder buildergen = new AlertDialog.Builder(this);
                    buildergen.setTitle("               SORRY!");
                    buildergen.setMessage("Your device can not continuously focus. You may need to adjust zoom to focus.");
                    buildergen.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertgen = buildergen.create();
                    alertgen.show();
                } else {
                    focSign = 3;
                    genWarning();
                }
                // For focSign 3, savedFocus is whichever mode param already held, which later
                // calls then reapply as it is.
                savedFocus = param.getFocusMode();
            } else {
                focSign = 0;
                genWarning();
            }
        } catch (Exception e) {
            // Avoid app crashing
        }
        // A zero width or height means the frame had no layout yet, and the screen dimensions take
        // its place.
        if (camviewW != 0 && camviewH != 0) {
            // For a 1080 x 1920 frame (width x height), targetRatio is about 1.778 and
            // targetHeight is 1080. A 1920x1080 size has ratio 1.778 and a height difference of 0,
            // so it is picked and the loop stops. 1280x720 passes the ratio test but differs by
            // 360. 640x480, with ratio 1.333, is skipped.
            targetRatio = (double) camviewH / (double) camviewW;
            int targetHeight = camviewW;
            List<Camera.Size> prevsizes = param.getSupportedPreviewSizes();
            for (Camera.Size prevsize : prevsizes) {
                // An exact height match cannot be beaten, so the search stops early.
                if (prevminDiff == 0) {
                    break;
                }
                double ratio = (double) prevsize.width / prevsize.height;
                // Sizes more than 0.1 away from the frame's aspect ratio are skipped. For example,
                // 1.333 against 1.778 differs by 0.445.
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                if (Math.abs(prevsize.height - targetHeight) < prevminDiff) {
                    prevoptimalSize = prevsize;
                    prevminDiff = Math.abs(prevsize.height - targetHeight);
                }
            }
            // If no size is within tolerance, aspect is ignored and the height closest to the
            // target wins, so a size is still chosen whenever the list is not empty.
            if (prevoptimalSize == null) {
                prevminDiff = Double.MAX_VALUE;
                for (Camera.Size prevsize : prevsizes) {
                    if (Math.abs(prevsize.height - targetHeight) < prevminDiff) {
                        prevoptimalSize = prevsize;
                        prevminDiff = Math.abs(prevsize.height - targetHeight);
                    }
                }
            }
            // Picture sizes follow the same rule as preview sizes, chosen independently against
            // the same target.
            List<Camera.Size> picsizes = param.getSupportedPictureSizes();
            for (Camera.Size picsize : picsizes) {
                if (picminDiff == 0) {
                    break;
                }
                double ratio = (double) picsize.width / picsize.height;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                if (Math.abs(picsize.height - targetHeight) < picminDiff) {
                    picoptimalSize = picsize;
                    picminDiff = Math.abs(picsize.height - targetHeight);
                }
            }
            if (picoptimalSize == null) {
                picminDiff = Double.MAX_VALUE;
                for (Camera.Size picsize : picsizes) {
                    if (Math.abs(picsize.height - targetHeight) < picminDiff) {
                        picoptimalSize = picsize;
                        picminDiff = Math.abs(picsize.height - targetHeight);
                    }
                }
            }
        } else {
            // Same search as above, measured against the full screen instead of the frame.
            targetRatio = (double) screenHeight / (double) screenWidth;
            int targetHeight = screenWidth;
            List<Camera.Size> prevsizes = param.getSupportedPreviewSizes();
            for (Camera.Size prevsize : prevsizes) {
                if (prevminDiff == 0) {
                    break;
                }
                double ratio = (double) prevsize.width / prevsize.height;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                if (Math.abs(prevsize.height - targetHeight) < prevminDiff) {
                    prevoptimalSize = prevsize;
                    prevminDiff = Math.abs(prevsize.height - targetHeight);
                }
            }
            if (prevoptimalSize == null) {
                prevminDiff = Double.MAX_VALUE;
                for (Camera.Size prevsize : prevsizes) {
                    if (Math.abs(prevsize.height - targetHeight) < prevminDiff) {
                        prevoptimalSize = prevsize;
                        prevminDiff = Math.abs(prevsize.height - targetHeight);
                    }
                }
            }
            List<Camera.Size> picsizes = param.getSupportedPictureSizes();
            for (Camera.Size picsize : picsizes) {
                if (picminDiff == 0) {
                    break;
                }
                double ratio = (double) picsize.width / picsize.height;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                if (Math.abs(picsize.height - targetHeight) < picminDiff) {
                    picoptimalSize = picsize;
                    picminDiff = Math.abs(picsize.height - targetHeight);
                }
            }
            if (picoptimalSize == null) {
                picminDiff = Double.MAX_VALUE;
                for (Camera.Size picsize : picsizes) {
                    if (Math.abs(picsize.height - targetHeight) < picminDiff) {
                        picoptimalSize = picsize;
                        picminDiff = Math.abs(picsize.height - targetHeight);
                    }
                }
            }
        }
        // A size is applied only if one was found. Otherwise the camera keeps its own default.
        // The preview already runs, and its size can only change while it is stopped.
        try {
            mCamera.stopPreview();
            if (picoptimalSize != null) {
                // The picture size applies to takePicture output, which fPicture decodes and
                // storePicture rescales.
                param.setPictureSize(picoptimalSize.width, picoptimalSize.height);
            }
            if (prevoptimalSize != null) {
                param.setPreviewSize(prevoptimalSize.width, prevoptimalSize.height);
            }
            mCamera.setParameters(param);
        } catch (Exception e) {
            //Avoid app crashing
        }
        try {
            mCamera.startPreview();
            // Stopping the preview ended the centre focus pass. Its area and mode were applied
            // with the sizes, so only the pass starts again.
            if (focSign == 2) {
                mCamera.autoFocus(null);
            }
        } catch (Exception e) {
            // Avoid app crashing
        }
    }

    /**
     * Rebuilds the live state after a pause or a permission result. It re-enables the orientation
     * listener, reopens camera 0 if onPause released it, clears freeze and light state, restores
     * brightness, resets controls to the sign flags, puts zoom back to 1x, and reapplies sizes and
     * focus from setAspect. Because camFaceFlag is set back to 0, any switch to camera 1 ends
     * here.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onResume() {
        super.onResume();
        if (mOrientationListener != null) mOrientationListener.enable();
        if (permisFlag == 1) {
            try {
                // mCamera is non-null right after onCreate, so the first resume does not add a
                // second preview. After onPause released the camera it is null, and a new preview
                // view replaces the one onPause removed.
                if (mCamera == null) {
                    mCamera = getCameraInstance(0);
                    camPreview = new CameraPreview(this, mCamera);
                    camView.addView(camPreview);
                }
            } catch (Exception e) {
                // Avoid app crashing
            }
            try {
                // A freeze in progress is dropped. onPause has already cleared ssBitmap.
                freezeFlag = 0;
                freezeReady = 1;
                flOn = 0;
                camFaceFlag = 0;
                layout = getWindow().getAttributes();
                layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                getWindow().setAttributes(layout);
                topbarView.setVisibility(View.INVISIBLE);
                botbarView.setVisibility(View.INVISIBLE);
                flView.setVisibility(View.VISIBLE);
                zinView.setVisibility(View.VISIBLE);
                zoutView.setVisibility(View.VISIBLE);
                pnView.setVisibility(View.VISIBLE);
                chosView.setVisibility(View.VISIBLE);
                picView.setVisibility(View.INVISIBLE);
                upgradeView.setVisibility(View.INVISIBLE);
                freezeNote.setVisibility(View.VISIBLE);
                unfreezeNote.setVisibility(View.INVISIBLE);
                zoomTView.setVisibility(View.VISIBLE);
                zoomTView.setText("1.0x");
                // The toggles are unchecked to match the cleared flOn and freeze flags. Otherwise
                // a checked toggle would disagree with the camera state.
                freezView.setChecked(false);
                pnView.setChecked(false);
                flView.setChecked(false);
                if (flSign == 0) {
                    flView.setEnabled(false);
                    flView.setAlpha(0.5f);
                } else {
                    flView.setEnabled(true);
                    flView.setAlpha(1.0f);
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                if (pnSign == 1) {
                    pnView.setEnabled(true);
                    pnView.setAlpha(1.0f);
                    param.setColorEffect(Camera.Parameters.EFFECT_NONE);
                } else {
                    pnView.setEnabled(false);
                    pnView.setAlpha(0.5f);
                }
                if (zoomSign == 1) {
                    zinView.setEnabled(true);
                    zinView.setAlpha(1.0f);
                    zoutView.setEnabled(true);
                    zoutView.setAlpha(1.0f);
                    param.setZoom(0);
                } else {
                    zinView.setEnabled(false);
                    zinView.setAlpha(0.5f);
                    zoutView.setEnabled(false);
                    zoutView.setAlpha(0.5f);
                }
                if (camSign == 1) {
                    chosView.setEnabled(true);
                    chosView.setAlpha(1.0f);
                } else {
                    chosView.setEnabled(false);
                    chosView.setAlpha(0.5f);
                }
                // param, first read from the camera in onCreate, is applied to the reopened camera
                // 0 instance.
                mCamera.setParameters(param);
                if (zoomSign == 1) {
                    savedZoom = param.getZoom();
                } else {
                    savedZoom = 0;
                }
            } catch (Exception e) {
                // Avoid app crashing
            }
            try {
                // The sizes are reapplied only once setAspect has chosen them (preDrawFlag 1). On
                // the first resume after onCreate, preDrawFlag is 0 and the pre-draw listener does
                // this work instead. focSign > 0 limits the step to cameras that reported a focus
                // mode list.
                if (preDrawFlag == 1 && camFaceFlag == 0 && focSign > 0) {
                    param.setPictureSize(picoptimalSize.width, picoptimalSize.height);
                    param.setPreviewSize(prevoptimalSize.width, prevoptimalSize.height);
                    mCamera.setParameters(param);
                    if (focSign == 1) {
                        param.setFocusMode(savedFocus);
                        mCamera.setParameters(param);
                    } else if (focSign == 2) {
                        // Auto focus devices get the centre area and a new focus pass. The others
                        // get their saved mode back.
                        centerFocusArea();
                    } else {
                        param.setFocusMode(savedFocus);
                        mCamera.setParameters(param);
                    }
                }
                if (mCamera != null) {
                    // The preview is started here whether or not the size block above ran, as long
                    // as a camera is open.
                    mCamera.startPreview();
                }
            } catch (Exception e) {
                // Avoid app crashing
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_magnifying, menu);
        // Returning true makes the inflated menu show.
        return true;
    }
    /**
     * Handles two menu items. Feedback opens a two-step dialog: "Yes" leads to a rating prompt
     * that opens a store page, and "Not Really" leads to a prompt that opens an email draft.
     * Instructions starts InstructionActivity. Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.Feedback: {
                AlertDialog.Builder builderf = new AlertDialog.Builder(this);
                builderf.setMessage("            Enjoy the App?");
                builderf.setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog1, int id1) {
                        dialog1.cancel();
                        // Inside the click listener, `this` is the listener, so the saved activity
                        // reference serves as the dialog's Context.
                        AlertDialog.Builder buildery = new AlertDialog.Builder(contextMagnifyingActivity);
                        buildery.setMessage("How about a rating on the App Store, then?");
                        buildery.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog2, int id2) {
                                dialog2.cancel();
                            }
                        });
                        buildery.setPositiveButton("Ok, sure", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog3, int id3) {
                                dialog3.cancel();
                                String url = "http://play.google.com/store/apps/details?id=com.ixvovex.magnifyingglass";
                                // ACTION_VIEW on the parsed URL lets the system pick an app that
                                // can open the link.
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                viewIntent.setData(Uri.parse(url));
                                startActivity(viewIntent);
                            }
                        });
                        AlertDialog alerty = buildery.create();
                        alerty.show();
                    }
                });
                builderf.setNegativeButton("Not Really", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog4, int id4) {
                        dialog4.cancel();
                        AlertDialog.Builder buildernr = new AlertDialog.Builder(contextMagnifyingActivity);
                        buildernr.setMessage("Would you mind giving us some feedback?");
                        buildernr.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog5, int id5) {
                                dialog5.cancel();
                            }
                        });
                        buildernr.setPositiveButton("Ok, sure", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog6, int id6) {
                                dialog6.cancel();
                                // ACTION_SEND with address, subject and body extras lets the
                                // system offer the apps that handle this share type.
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                String[] ixvoVex = {"support@magnifier.example"};
                                sendIntent.putExtra(Intent.EXTRA_EMAIL, ixvoVex);
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Magnifying Glass - feedback");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "Please add your feedback here. Thanks for taking the time to help us improve!");
                                sendIntent.setType("text/html");
                                startActivity(sendIntent);
                            }
                        });
                        AlertDialog alertnr = buildernr.create();
                        alertnr.show();
                    }
                });
                AlertDialog alertf = builderf.create();
                alertf.show();
                break;
            }
            case R.id.Instructions: {
                Intent instructionIntent = new Intent(getApplicationContext(), InstructionActivity.class);
                startActivity(instructionIntent);
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks Feedback and Instructions as handled, so they do not also reach the
        // superclass.
        return true;
    }
    /**
     * Releasing frees the camera for other apps. Setting mCamera to null is what makes onResume
     * open a new one.
     */
    private void releaseCamera(){
        try{
            if (mCamera != null){
                mCamera.release();		// release the camera for other applications
                mCamera = null;
            }
        }
        catch (Exception e){
            // Avoid app crashing
        }
    }
    /**
     * Drops any freeze and hands the camera back. The orientation listener stops, the frozen
     * bitmap is cleared, and the preview is stopped and its callback detached before release. The
     * preview view is removed so onResume can add a fresh one. camFaceFlag goes back to 0 because
     * onResume always reopens camera 0.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mOrientationListener != null) mOrientationListener.disable();
        try{
            camFaceFlag = 0;
            ssBitmap = null;
            freezeFlag = 0;
            freezeReady = 1;
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
            }
            // Removing the view keeps onResume from stacking a second CameraPreview on top of this
            // one.
            camView.removeView(camPreview);
            releaseCamera();
        }
        catch (Exception e){
            // Avoid app crashing
        }
    }
    /**
     * Opens a store page through ACTION_VIEW. Its button is shown only while a frame is frozen.
     */
    public void upgrade(View view) {
        String url = "http://play.google.com/store/apps/details?id=com.ixvovex.magnifyingglassplus";
        Intent upgradeIntent = new Intent(Intent.ACTION_VIEW);
        upgradeIntent.setData(Uri.parse(url));
        startActivity(upgradeIntent);
    }
    /**
     * Camera 0 uses torch mode. On camera 1, two light bars plus full window brightness light the
     * subject. flOn records the choice so that unfreezing can restore it and the picture callback
     * can switch it off.
     */
    public void flashAct(View view) {
        // The toggle's new checked state decides on or off. flOn mirrors it for nFreezeBack and
        // fPicture.
        boolean on = ((ToggleButton) view).isChecked();
        try {
            if (camFaceFlag == 0) {
                if (on) {
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    flOn = 1;
                } else {
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    flOn = 0;
                }
                // The flash change goes out first. Then focus is reasserted, and for focSign 2
                // centerFocusArea starts a new centre focus pass under the new lighting.
                mCamera.setParameters(param);
                if (focSign == 1) {
                    param.setFocusMode(savedFocus);
                    mCamera.setParameters(param);
                } else if (focSign == 2) {
                    centerFocusArea();
                } else {
                    param.setFocusMode(savedFocus);
                    mCamera.setParameters(param);
                }
            } else {
                // Front camera: light bars and full screen brightness act as the flash
                if (on) {
                    topbarView.setVisibility(View.VISIBLE);
                    botbarView.setVisibility(View.VISIBLE);
                    // Attributes are read again before writing so other window settings are kept.
                    layout = getWindow().getAttributes();
                    layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                    getWindow().setAttributes(layout);
                    flOn = 1;
                } else {
                    topbarView.setVisibility(View.INVISIBLE);
                    botbarView.setVisibility(View.INVISIBLE);
                    layout = getWindow().getAttributes();
                    layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                    getWindow().setAttributes(layout);
                    flOn = 0;
                }
            }
        }
        catch (Exception e){
            // Avoid app crashing
        }
    }
    /**
     * Steps zoom up through about 2x, 5x and 10x on the active camera. It first finds the zoom
     * indices for those ratios and then moves to the next step above the current one. The first
     * search needs exact ratios. Once any step is known, later calls fill the missing ones within
     * 0.2. When a step does not exist, zoom jumps to the maximum. Example: ratios
     * [100,150,200,300,400,490,600]. The first call finds 2x at index 2, zooms there and shows
     * "2.0x". The second call accepts 4.9 as 5x at index 5 and shows "5.0x". A third call changes
     * nothing, since 10x is absent and 600/490 is under 1.5.
     */
    @SuppressLint("SetTextI18n")
    public void zoomZin(View view) {
        try {
            if (camFaceFlag == 0) {
                sptZoom = param.getZoomRatios();
                zoomCurrent = param.getZoom();
                zoomMax = param.getMaxZoom();
                // While no step is known, the search accepts only exact quotients of 2.0, 5.0 and
                // 10.0. It runs again on each press until one step is found.
                if (savedZoom2 == 0 && savedZoom5 == 0 && savedZoom10 == 0) {
                    for (int i = 0; i <= zoomMax; i++) {
                        if ((float) sptZoom.get(i) / sptZoom.get(0) == 2.0f && savedZoom2 == 0) {
                            savedZoom2 = i;
                        } else if ((float) sptZoom.get(i) / sptZoom.get(0) == 5.0f && savedZoom5 == 0) {
                            savedZoom5 = i;
                        } else if ((float) sptZoom.get(i) / sptZoom.get(0) == 10.0f && savedZoom10 == 0) {
                            savedZoom10 = i;
                        }
                    }
                } else {
                    // Each step index is filled only while it is still 0, so the first index
                    // within 0.2 of the target ratio is kept.
                    for (int i = 0; i <= zoomMax; i++) {
                        if (Math.abs((float) sptZoom.get(i) / sptZoom.get(0) - 2.0f) < 0.2 && savedZoom2 == 0) {
                            savedZoom2 = i;
                        } else if (Math.abs((float) sptZoom.get(i) / sptZoom.get(0) - 5.0f) < 0.2 && savedZoom5 == 0) {
                            savedZoom5 = i;
                        } else if (Math.abs((float) sptZoom.get(i) / sptZoom.get(0) - 10.0f) < 0.2 && savedZoom10 == 0) {
                            savedZoom10 = i;
                        }
                    }
                }
                // Zoom levels are ints, so these 0.2 comparisons hold only when the current level
                // equals a stored step index.
                if (zoomCurrent == 0 && savedZoom2 != 0) {
                    param.setZoom(savedZoom2);
                    zoomTView.setText("2.0x");
                } else if (Math.abs(zoomCurrent - savedZoom2) <= 0.2 && savedZoom5 != 0) {
                    param.setZoom(savedZoom5);
                    zoomTView.setText("5.0x");
                } else if (Math.abs(zoomCurrent - savedZoom5) <= 0.2 && savedZoom10 != 0) {
                    param.setZoom(savedZoom10);
                    zoomTView.setText("10x");
                } else if ((float) sptZoom.get(zoomMax) / sptZoom.get(0) < 2.0f && savedZoom2 == 0) {
                    param.setZoom(zoomMax);
                    zoomTView.setText(String.format(Locale.US, "%.1f", ((float) sptZoom.get(zoomMax) / sptZoom.get(0))) + "x");
                } else if ((float) sptZoom.get(zoomMax) / sptZoom.get(savedZoom2) >= 1.5 && savedZoom5 == 0) {
                    param.setZoom(zoomMax);
                    zoomTView.setText(String.format(Locale.US, "%.1f", ((float) sptZoom.get(zoomMax) / sptZoom.get(0))) + "x");
                } else if ((float) sptZoom.get(zoomMax) / sptZoom.get(savedZoom5) >= 1.5 && savedZoom10 == 0) {
                    param.setZoom(zoomMax);
                    zoomTView.setText(String.format(Locale.US, "%.1f", ((float) sptZoom.get(zoomMax) / sptZoom.get(0))) + "x");
                }
                // The zoom change waits in param. Reasserting focus sends it to the camera, and
                // for focSign 2 it also refocuses at the new magnification.
                if (focSign == 1) {
                    param.setFocusMode(savedFocus);
                    mCamera.setParameters(param);
                } else if (focSign == 2) {
                    centerFocusArea();
                } else {
                    param.setFocusMode(savedFocus);
                    mCamera.setParameters(param);
                }
                mCamera.setParameters(param);
                // savedZoom keeps the applied level so that unfreezing can restore it and pick its
                // label.
                savedZoom = param.getZoom();
            } else {
                // Camera 1 uses the same stepping on fparam. The savedZoom2, savedZoom5 and
                // savedZoom10 indices are shared between the cameras, and chosCam clears them on
                // every switch so each camera finds its own.
                sptZoom = fparam.getZoomRatios();
                zoomCurrent = fparam.getZoom();
                zoomMax = fparam.getMaxZoom();
                if (savedZoom2 == 0 && savedZoom5 == 0 && savedZoom10 == 0) {
                    for (int i = 0; i <= zoomMax; i++) {
                        if ((float) sptZoom.get(i) / sptZoom.get(0) == 2.0f && savedZoom2 == 0) {
                            savedZoom2 = i;
                        } else if ((float) sptZoom.get(i) / sptZoom.get(0) == 5.0f && savedZoom5 == 0) {
                            savedZoom5 = i;
                        } else if ((float) sptZoom.get(i) / sptZoom.get(0) == 10.0f && savedZoom10 == 0) {
                            savedZoom10 = i;
                        }
                    }
                } else {
                    for (int i = 0; i <= zoomMax; i++) {
                        if (Math.abs((float) sptZoom.get(i) / sptZoom.get(0) - 2.0f) < 0.2 && savedZoom2 == 0) {
                            savedZoom2 = i;
                        } else if (Math.abs((float) sptZoom.get(i) / sptZoom.get(0) - 5.0f) < 0.2 && savedZoom5 == 0) {
                            savedZoom5 = i;
                        } else if (Math.abs((float) sptZoom.get(i) / sptZoom.get(0) - 10.0f) < 0.2 && savedZoom10 == 0) {
                            savedZoom10 = i;
                        }
                    }
                }
                if (zoomCurrent == 0 && savedZoom2 != 0) {
                    fparam.setZoom(savedZoom2);
                    zoomTView.setText("2.0x");
                } else if (Math.abs(zoomCurrent - savedZoom2) <= 0.2 && savedZoom5 != 0) {
                    fparam.setZoom(savedZoom5);
                    zoomTView.setText("5.0x");
                } else if (Math.abs(zoomCurrent - savedZoom5) <= 0.2 && savedZoom10 != 0) {
                    fparam.setZoom(savedZoom10);
                    zoomTView.setText("10x");
                } else if ((float) sptZoom.get(zoomMax) / sptZoom.get(0) < 2.0f && savedZoom2 == 0) {
                    fparam.setZoom(zoomMax);
                    zoomTView.setText(String.format(Locale.US, "%.1f", ((float) sptZoom.get(zoomMax) / sptZoom.get(0))) + "x");
                } else if ((float) sptZoom.get(zoomMax) / sptZoom.get(savedZoom2) >= 1.5 && savedZoom5 == 0) {
                    fparam.setZoom(zoomMax);
                    zoomTView.setText(String.format(Locale.US, "%.1f", ((float) sptZoom.get(zoomMax) / sptZoom.get(0))) + "x");
                } else if ((float) sptZoom.get(zoomMax) / sptZoom.get(savedZoom5) >= 1.5 && savedZoom10 == 0) {
                    fparam.setZoom(zoomMax);
                    zoomTView.setText(String.format(Locale.US, "%.1f", ((float) sptZoom.get(zoomMax) / sptZoom.get(0))) + "x");
                }
                // Camera 1 never has a centre focus pass. Its saved mode is set again only when
                // one was found.
                if (ffocSign == 1) {
                    fparam.setFocusMode(fsavedFocus);
                }
                mCamera.setParameters(fparam);
                fsavedZoom = fparam.getZoom();
            }
        }
        catch (Exception e){
            // Avoid app crashing
        }
    }
    /**
     * Steps zoom down one level: from above the 5x index to 5x, from above the 2x index to 2x, and
     * otherwise to 1x. Example with 2x at index 2 and 5x at index 5: level 6 goes to 5, level 5
     * goes to 2, and level 2 goes to 0. While no step is known, every press returns to 1x. The
     * level is saved as in zoomZin so unfreezing can restore it.
     */
    public void zoomZout(View view) {
        try {
            zoomCurrent = param.getZoom();
            if (camFaceFlag == 0) {
                if (zoomCurrent > savedZoom5 && savedZoom5 != 0) {
                    param.setZoom(savedZoom5);
                    zoomTView.setText("5.0x");
                } else if (zoomCurrent > savedZoom2 && savedZoom2 != 0) {
                    param.setZoom(savedZoom2);
                    zoomTView.setText("2.0x");
                } else {
                    param.setZoom(0);
                    zoomTView.setText("1.0x");
                }
                if (focSign == 1) {
                    param.setFocusMode(savedFocus);
                    mCamera.setParameters(param);
                } else if (focSign == 2) {
                    centerFocusArea();
                } else {
                    param.setFocusMode(savedFocus);
                    mCamera.setParameters(param);
                }
                mCamera.setParameters(param);
                savedZoom = param.getZoom();
            } else {
                // The camera 1 branch reads the current level again from fparam, because the value
                // above came from camera 0's param.
                zoomCurrent = fparam.getZoom();
                if (zoomCurrent > savedZoom5 && savedZoom5 != 0) {
                    fparam.setZoom(savedZoom5);
                    zoomTView.setText("5.0x");
                } else if (zoomCurrent > savedZoom2 && savedZoom2 != 0) {
                    fparam.setZoom(savedZoom2);
                    zoomTView.setText("2.0x");
                } else {
                    fparam.setZoom(0);
                    zoomTView.setText("1.0x");
                }
                if (ffocSign == 1) {
                    fparam.setFocusMode(fsavedFocus);
                }
                mCamera.setParameters(fparam);
                fsavedZoom = fparam.getZoom();
            }
        }
        catch (Exception e){
            // Avoid app crashing
        }
    }
    /**
     * Toggles the freeze. Turning it on, when a freeze may start, captures a picture, hides the
     * controls and blocks another capture until unfreezing. Turning it off acts only after
     * fPicture has delivered the frame (freezeFlag 1). An off-toggle before that does nothing and
     * freezeReady stays 0. Unfreezing restores the controls, light, focus and zoom for the active
     * camera, restarts the preview, and allows the next freeze.
     */
    @SuppressLint("SetTextI18n")
    public void nFreezeBack(View view) {
        boolean freezeOn = ((ToggleButton) view).isChecked();
        MediaPlayer mp2;
        if (freezeOn && freezeReady == 1) {
            mp2 = MediaPlayer.create(getApplicationContext(), R.raw.focus2);
            // Each sound player is released by releaseSound once it finishes, so players are not
            // left open after each press.
            mp2.setOnCompletionListener(releaseSound);
            mp2.start();
            // Only the JPEG callback is passed, so fPicture receives the compressed frame.
            // takePicture also stops the preview until startPreview is called again.
            mCamera.takePicture(null, null, fPicture);
            flView.setVisibility(View.INVISIBLE);
            zinView.setVisibility(View.INVISIBLE);
            zoutView.setVisibility(View.INVISIBLE);
            pnView.setVisibility(View.INVISIBLE);
            chosView.setVisibility(View.INVISIBLE);
            freezeNote.setVisibility(View.INVISIBLE);
            zoomTView.setVisibility(View.INVISIBLE);
            // Setting freezeReady to 0 now keeps another on-toggle from calling takePicture before
            // unfreezing.
            freezeReady = 0;
        } else if (!freezeOn && freezeReady == 0 && freezeFlag == 1) {
            freezeFlag = 0;
            mp2 = MediaPlayer.create(getApplicationContext(), R.raw.focus2);
            mp2.setOnCompletionListener(releaseSound);
            mp2.start();
            freezeNote.setVisibility(View.VISIBLE);
            unfreezeNote.setVisibility(View.INVISIBLE);
            flView.setVisibility(View.VISIBLE);
            zinView.setVisibility(View.VISIBLE);
            zoutView.setVisibility(View.VISIBLE);
            pnView.setVisibility(View.VISIBLE);
            chosView.setVisibility(View.VISIBLE);
            picView.setVisibility(View.INVISIBLE);
            upgradeView.setVisibility(View.INVISIBLE);
            zoomTView.setVisibility(View.VISIBLE);
            // Restores camera 0 from the saved flags: focus, the torch according to flOn
            // (fPicture turned it off), control states and the zoom label.
            if (camFaceFlag == 0) {
                try {
                    if (focSign == 1) {
                        param.setFocusMode(savedFocus);
                        mCamera.setParameters(param);
                    } else if (focSign == 2) {
                        centerFocusArea();
                    } else {
                        param.setFocusMode(savedFocus);
                        mCamera.setParameters(param);
                    }
                    // fPicture turned the torch off during the freeze. flOn still holds the user's
                    // choice, so the torch and its toggle are set back to match it.
                    if (flOn == 1) {
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        mCamera.setParameters(param);
                        flView.setChecked(true);
                    } else {
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(param);
                        flView.setChecked(false);
                    }
                    if (flSign == 0) {
                        flView.setEnabled(false);
                        flView.setAlpha(0.5f);
                    } else {
                        flView.setEnabled(true);
                        flView.setAlpha(1.0f);
                    }
                    if (pnSign == 1) {
                        pnView.setEnabled(true);
                        pnView.setAlpha(1.0f);
                    } else {
                        pnView.setEnabled(false);
                        pnView.setAlpha(0.5f);
                    }
                    if (zoomSign == 1) {
                        zinView.setEnabled(true);
                        zinView.setAlpha(1.0f);
                        zoutView.setEnabled(true);
                        zoutView.setAlpha(1.0f);
                        // The label is chosen by matching the restored level against the step
                        // indices and the maximum. If none matches, the label keeps its earlier
                        // text.
                        param.setZoom(savedZoom);
                        if (savedZoom == 0) {
                            zoomTView.setText("1.0x");
                        } else if (savedZoom == savedZoom2) {
                            zoomTView.setText("2.0x");
                        } else if (savedZoom == savedZoom5) {
                            zoomTView.setText("5.0x");
                        } else if (savedZoom == savedZoom10) {
                            zoomTView.setText("10x");
                        } else if (savedZoom == zoomMax) {
                            zoomTView.setText(String.format(Locale.US, "%.1f", ((float) sptZoom.get(zoomMax) / sptZoom.get(0))) + "x");
                        }
                    } else {
                        zinView.setEnabled(false);
                        zinView.setAlpha(0.5f);
                        zoutView.setEnabled(false);
                        zoutView.setAlpha(0.5f);
                        zoomTView.setText("1.0x");
                    }
                    if (camSign == 1) {
                        chosView.setEnabled(true);
                        chosView.setAlpha(1.0f);
                    } else {
                        chosView.setEnabled(false);
                        chosView.setAlpha(0.5f);
                    }
                    mCamera.setParameters(param);
                } catch (Exception e) {
                    // Avoid app crashing
                }
            } else {
                // On camera 1 the light and switch buttons are re-enabled without a sign check.
                // Screen brightness is not changed here, because fPicture only hid the light bars.
                try {
                    if (ffocSign == 1) {
                        fparam.setFocusMode(fsavedFocus);
                    }
                    flView.setEnabled(true);
                    flView.setAlpha(1.0f);
                    chosView.setEnabled(true);
                    chosView.setAlpha(1.0f);
                    if (fpnSign == 1) {
                        pnView.setEnabled(true);
                        pnView.setAlpha(1.0f);
                    } else {
                        pnView.setEnabled(false);
                        pnView.setAlpha(0.5f);
                    }
                    if (fzoomSign == 1) {
                        zinView.setEnabled(true);
                        zinView.setAlpha(1.0f);
                        zoutView.setEnabled(true);
                        zoutView.setAlpha(1.0f);
                        fparam.setZoom(fsavedZoom);
                        if (fsavedZoom == 0) {
                            zoomTView.setText("1.0x");
                        } else if (fsavedZoom == savedZoom2) {
                            zoomTView.setText("2.0x");
                        } else if (fsavedZoom == savedZoom5) {
                            zoomTView.setText("5.0x");
                        } else if (fsavedZoom == savedZoom10) {
                            zoomTView.setText("10x");
                        } else if (fsavedZoom == zoomMax) {
                            zoomTView.setText(String.format(Locale.US, "%.1f", ((float) sptZoom.get(zoomMax) / sptZoom.get(0))) + "x");
                        }
                    } else {
                        zinView.setEnabled(false);
                        zinView.setAlpha(0.5f);
                        zoutView.setEnabled(false);
                        zoutView.setAlpha(0.5f);
                        zoomTView.setText("1.0x");
                    }
                    mCamera.setParameters(fparam);
                } catch (Exception e) {
                    // Avoid app crashing
                }
                // The light bars come back only if the screen light was on before the freeze.
                if (flOn == 1) {
                    topbarView.setVisibility(View.VISIBLE);
                    botbarView.setVisibility(View.VISIBLE);
                } else {
                    topbarView.setVisibility(View.INVISIBLE);
                    botbarView.setVisibility(View.INVISIBLE);
                }
            }
            try {
                if (mCamera != null) {
                    // takePicture and fPicture left the preview stopped, so the live view restarts
                    // here.
                    mCamera.startPreview();
                }
            } catch (Exception e) {
                // Avoid app crashing
            }
            freezeReady = 1;
        }
    }
    /**
     * Saves the frozen frame. Storage permission is checked first. If it is missing, only the
     * request is sent, and a grant reruns onResume, which drops the freeze. With permission, a new
     * orientation listener replaces the old one, and the frame is stored if fPicture has delivered
     * it. Otherwise a wait notice appears.
     */
    public void cam (View view) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else  {
            // The listener of the previous save is stopped before a new one takes its place.
            if (mOrientationListener != null) mOrientationListener.disable();
            mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Degrees from the orientation sensor map to quarter turns: for example 100
                    // gives 1, 200 gives 2, 300 gives 3, and 10 or 350 gives 0.
                    // ORIENTATION_UNKNOWN (-1), reported when the device lies flat, falls into the
                    // last branch and gives 0.
                    if (orientation > 45 && orientation <= 135) {
                        orientFlag = 1;
                        rotateFlag = 1;
                    } else if (orientation > 225 && orientation <= 315) {
                        orientFlag = 1;
                        rotateFlag = 3;
                    } else if (orientation > 135 && orientation <= 225) {
                        orientFlag = 0;
                        rotateFlag = 2;
                    } else {
                        orientFlag = 0;
                        rotateFlag = 0;
                    }
                }
            };
            // If the sensor cannot report orientation, the listener stays off and rotateFlag keeps
            // its last value, 0 if it was never set.
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            } else {
                mOrientationListener.disable();
            }
            // storePicture runs straight away. The new listener changes rotateFlag only when
            // sensor events arrive, so this save uses the value left by earlier events.
            if (freezeFlag == 1) {
                storePicture(ssBitmap);
            } else {
                AlertDialog.Builder buildergen = new AlertDialog.Builder(this);
                buildergen.setTitle("                      WAIT");
                buildergen.setMessage("Camera needs to focus before taking photos");
                buildergen.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertgen = buildergen.create();
                alertgen.show();
            }
        }
    }
    /**
     * Switches the negative colour effect on the active camera's parameters. Camera 0 then
     * reasserts focus as after any other parameter change. Camera 1 only applies fparam.
     */
    public void pnPic(View v) {
        boolean on = ((ToggleButton) v).isChecked();
        try {
            if (on) {
                if (camFaceFlag == 0) {
                    param.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
                    mCamera.setParameters(param);
                    if (focSign == 1) {
                        param.setFocusMode(savedFocus);
                        mCamera.setParameters(param);
                    } else if (focSign == 2) {
                        centerFocusArea();
                    } else {
                        param.setFocusMode(savedFocus);
                        mCamera.setParameters(param);
                    }
                } else {
                    fparam.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
                    mCamera.setParameters(fparam);
                }
            } else {
                if (camFaceFlag == 0) {
                    param.setColorEffect(Camera.Parameters.EFFECT_NONE);
                    mCamera.setParameters(param);
                    if (focSign == 1) {
                        param.setFocusMode(savedFocus);
                        mCamera.setParameters(param);
                    } else if (focSign == 2) {
                        centerFocusArea();
                    } else {
                        param.setFocusMode(savedFocus);
                        mCamera.setParameters(param);
                    }
                } else {
                    fparam.setColorEffect(Camera.Parameters.EFFECT_NONE);
                    mCamera.setParameters(fparam);
                }
            }
        }
        catch (Exception e){
            // Avoid app crashing
        }
    }
    /**
     * Switches between camera 0 and camera 1. The current camera is stopped, its preview view
     * removed, and it is released. Then the other id is opened and a new preview added. Light and
     * the negative effect are reset, and the zoom step indices are cleared because each camera has
     * its own ratio list. Camera 0 gets the stored param, sizes and focus back. Camera 1 has its
     * parameters read fresh and gets its focus mode, zoom, effect and sizes chosen on each switch.
     */
    @SuppressLint("SetTextI18n")
    public void chosCam(View view) {

        // The light bars belong to camera 1's screen light, so they are hidden before either
        // camera is set up.
        topbarView.setVisibility(View.INVISIBLE);
        botbarView.setVisibility(View.INVISIBLE);
        try{
            if (mCamera != null) mCamera.stopPreview();
            camView.removeView(camPreview);
            releaseCamera();
        }
        catch (Exception e){}
        flView.setChecked(false);
        pnView.setChecked(false);
        flOn = 0;
        if (camFaceFlag == 0) {
            camFaceFlag = 1;
        } else {
            camFaceFlag = 0;
            // Leaving camera 1 returns screen brightness to the system setting that its light had
            // overridden.
            layout = getWindow().getAttributes();
            layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getWindow().setAttributes(layout);
        }
        try{
            mCamera = getCameraInstance(camFaceFlag);
            if (mCamera != null) {
                camPreview = new CameraPreview(this, mCamera);
                camView.addView(camPreview);
            }
        }
        catch (Exception e){
            // Avoid app crashing
        }
        // Step indices found on one camera do not fit the other camera's ratio list, so zoomZin
        // must find them again.
        savedZoom2 = 0;
        savedZoom5 = 0;
        savedZoom10 = 0;
        zoomCurrent = 0;
        savedZoom = 0;
        fsavedZoom = 0;
        if (camFaceFlag == 0) {
            try {
                if (focSign == 1) {
                    param.setFocusMode(savedFocus);
                    mCamera.setParameters(param);
                } else if (focSign == 2) {
                    centerFocusArea();
                } else {
                    param.setFocusMode(savedFocus);
                    mCamera.setParameters(param);
                }
                // Camera 0 reuses the sizes chosen by setAspect instead of searching again.
                param.setPictureSize(picoptimalSize.width, picoptimalSize.height);
                param.setPreviewSize(prevoptimalSize.width, prevoptimalSize.height);
                if (flSign == 0) {
                    flView.setEnabled(false);
                    flView.setAlpha(0.5f);
                } else {
                    flView.setEnabled(true);
                    flView.setAlpha(1.0f);
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                if (pnSign == 1) {
                    pnView.setEnabled(true);
                    pnView.setAlpha(1.0f);
                    param.setColorEffect(Camera.Parameters.EFFECT_NONE);
                } else {
                    pnView.setEnabled(false);
                    pnView.setAlpha(0.5f);
                }
                if (zoomSign == 1) {
                    zinView.setEnabled(true);
                    zinView.setAlpha(1.0f);
                    zoutView.setEnabled(true);
                    zoutView.setAlpha(1.0f);
                    param.setZoom(0);
                } else {
                    zinView.setEnabled(false);
                    zinView.setAlpha(0.5f);
                    zoutView.setEnabled(false);
                    zoutView.setAlpha(0.5f);
                }
                // All of camera 0's restored settings go to the new instance in one call.
                mCamera.setParameters(param);
            }
            catch (Exception e){
                // Avoid app crashing
            }
        } else {
            if (mCamera != null) {
                // Camera 1's parameters come fresh from the newly opened camera on every switch.
                // If the open failed, the previous fparam is reused.
                fparam = mCamera.getParameters();
            }
            List<String> sfocusm = fparam.getSupportedFocusModes();
            try {
                if (sfocusm != null) {
                    // Camera 1 prefers continuous picture focus, then auto, then fixed. Each of
                    // these sets ffocSign to 1, so camera 1 never runs the centre focus pass that
                    // camera 0 uses.
                    if (sfocusm.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        fparam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        ffocSign = 1;
                    } else if (sfocusm.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        fparam.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        ffocSign = 1;
                    } else if (sfocusm.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                        fparam.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                        ffocSign = 1;
                    } else {
                        ffocSign = 0;
                        genWarning();
                    }
                    if (ffocSign == 1) {
                        mCamera.setParameters(fparam);
                        fsavedFocus = fparam.getFocusMode();
                    }
                } else {
                    genWarning();
                }
            }
            catch (Exception e){
                // Avoid app crashing
            }
            try {
                if (fparam.isZoomSupported()) {
                    fzoomSign = 1;
                    zinView.setEnabled(true);
                    zinView.setAlpha(1.0f);
                    zoutView.setEnabled(true);
                    zoutView.setAlpha(1.0f);
                    // Camera 1 also starts at 1x, matching the label set at the end of this
                    // method.
                    fparam.setZoom(0);
                    mCamera.setParameters(fparam);
                } else {
                    fzoomSign = 0;
                    zinView.setEnabled(false);
                    zinView.setAlpha(0.5f);
                    zoutView.setEnabled(false);
                    zoutView.setAlpha(0.5f);
                }
                if (fparam.getSupportedColorEffects() != null && fparam.getSupportedColorEffects().contains(Camera.Parameters.EFFECT_NEGATIVE)) {
                    fpnSign = 1;
                    pnView.setEnabled(true);
                    pnView.setAlpha(1.0f);
                    fparam.setColorEffect(Camera.Parameters.EFFECT_NONE);
                    mCamera.setParameters(fparam);
                } else {
                    fpnSign = 0;
                    pnView.setEnabled(false);
                    pnView.setAlpha(0.5f);
                }
            } catch (Exception e) {
                // Avoid app crashing
            }
            // Camera 1 sizes follow the same aspect-then-height search as setAspect. The target
            // always comes from the frame, whose size setAspect's pre-draw pass has recorded. Null
            // size lists are skipped, and a size is applied only when one was found.
            final double ASPECT_TOLERANCE = 0.1;
            double targetRatio, fprevminDiff = Double.MAX_VALUE, fpicminDiff = Double.MAX_VALUE;
            targetRatio = (double) camviewH / (double) camviewW;
            int targetHeight = camviewW;
            List<Camera.Size> fprevsizes = fparam.getSupportedPreviewSizes();
            if (fprevsizes != null) {
                for (Camera.Size fprevsize : fprevsizes) {
                    if (fprevminDiff == 0) {
                        break;
                    }
                    double ratio = (double) fprevsize.width / fprevsize.height;
                    if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                    if (Math.abs(fprevsize.height - targetHeight) < fprevminDiff) {
                        fprevoptimalSize = fprevsize;
                        fprevminDiff = Math.abs(fprevsize.height - targetHeight);
                    }
                }
                if (fprevoptimalSize == null) {
                    fprevminDiff = Double.MAX_VALUE;
                    for (Camera.Size fprevsize : fprevsizes) {
                        if (Math.abs(fprevsize.height - targetHeight) < fprevminDiff) {
                            fprevoptimalSize = fprevsize;
                            fprevminDiff = Math.abs(fprevsize.height - targetHeight);
                        }
                    }
                }
            }
            List<Camera.Size> fpicsizes = fparam.getSupportedPictureSizes();
            if (fpicsizes != null) {
                for (Camera.Size fpicsize : fpicsizes) {
                    if (fpicminDiff == 0) {
                        break;
                    }
                    double ratio = (double) fpicsize.width / fpicsize.height;
                    if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                    if (Math.abs(fpicsize.height - targetHeight) < fpicminDiff) {
                        fpicoptimalSize = fpicsize;
                        fpicminDiff = Math.abs(fpicsize.height - targetHeight);
                    }
                }
                if (fpicoptimalSize == null) {
                    fpicminDiff = Double.MAX_VALUE;
                    for (Camera.Size fpicsize : fpicsizes) {
                        if (Math.abs(fpicsize.height - targetHeight) < fpicminDiff) {
                            fpicoptimalSize = fpicsize;
                            fpicminDiff = Math.abs(fpicsize.height - targetHeight);
                        }
                    }
                }
            }
            if (fpicoptimalSize != null) {
                fparam.setPictureSize(fpicoptimalSize.width, fpicoptimalSize.height);
            }
            if (fprevoptimalSize != null) {
                fparam.setPreviewSize(fprevoptimalSize.width, fprevoptimalSize.height);
            }
            mCamera.setParameters(fparam);
        }
        zoomTView.setText("1.0x");
        if (mCamera != null) {
            // A preview is started only when a camera opened.
            mCamera.startPreview();
        }
    }
    /**
     * Writes the frozen bitmap as a JPEG under a folder in the public Pictures directory and then
     * asks the media scanner to index it. The bitmap is scaled to the active camera's picture size
     * and rotated by the device's orientation plus a quarter turn. IO and out-of-memory errors are
     * logged and swallowed. The gallery scan runs whether or not the write succeeded.
     */
    private void storePicture(Bitmap storeBitmap) {
        MediaPlayer mps = MediaPlayer.create(getApplicationContext(), R.raw.shutter);
        mps.setOnCompletionListener(releaseSound);
        mps.start();
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MagnifEYE");
        // mkdirs also returns false when the folder already exists, so this log line appears on
        // each save after the first.
        if (!mediaStorageDir.mkdirs()) {
            Log.e(TAG, "Directory not created" );
        }
        // The file name includes the time down to the second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File pictureFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_" + timeStamp + ".jpg");
        //Picture capturing and storage
        if (pictureFile != null) {
            try {
                // Back camera: rotateFlag 0, 1, 2 and 3 give 0, 90, 180 and 270. Front camera: 0
                // and 2 swap to 180 and 0, while 1 and 3 keep 90 and 270. The extra 90 added below
                // turns the landscape sensor frame upright. For example, the back camera held
                // upright gets a total of 90, and the front camera held upright gets 270.
                int ang = 0;
                if (rotateFlag == 1) {
                    ang = 90;
                } else if (rotateFlag == 2) {
                    if (camFaceFlag == 0) {
                        ang = 180;
                    } else {
                        ang = 0;
                    }
                } else if (rotateFlag == 3) {
                    ang = 270;
                } else if (rotateFlag == 0 && camFaceFlag == 1) {
                    ang = 180;
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(pictureFile);
                    Bitmap bitmap = storeBitmap;
                    if (bitmap != null) {
                        Matrix mtx = new Matrix();
                        Camera.Size picSize = (camFaceFlag == 0) ? picoptimalSize : fpicoptimalSize;
                        // Scaling first fixes the size before rotating. For example, a 1920x1080
                        // picture size rotated 90 degrees is saved as 1080x1920.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, picSize.width, picSize.height, true);
                        int w = scaledBitmap.getWidth();
                        int h = scaledBitmap.getHeight();
                        mtx.postRotate(ang + 90);
                        scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, w, h, mtx, true);
                        bitmap = scaledBitmap;
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    if (bitmap != null) {
                        // Quality 100 is the highest JPEG quality setting.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    }
                    byte[] byteArray = stream.toByteArray();
                    fos.write(byteArray);
                } catch (IOException e) {
                    Log.w("TAG", "-- Error in setting image");
                } catch (OutOfMemoryError oom) {
                    Log.w("TAG", "-- OOM Error in setting image");
                } finally {
                    // The stream is closed whether the write succeeded or not. An error from close
                    // itself reaches the outer catch.
                    if (fos != null) fos.close();
                }
            } catch (Exception e) {
                Log.w("TAG", "-- Error in setting image");
            } catch (OutOfMemoryError oom) {
                Log.w("TAG", "-- OOM Error in setting image");
            }
            // The scan broadcast makes the new file visible to gallery apps.
            galleryAddPic(pictureFile);
        }
    }
    /**
     * Sends ACTION_MEDIA_SCANNER_SCAN_FILE with the file's URI so the system media scanner adds it
     * to the media store.
     */
    private void galleryAddPic(File f) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(f));
        sendBroadcast(mediaScanIntent);
    }
    /**
     * Frees each sound's player once it has played.
     */
    private final MediaPlayer.OnCompletionListener releaseSound = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };
    /**
     * Runs once for each takePicture. Non-null data is decoded into ssBitmap and marks the freeze
     * as complete. Null data leaves ssBitmap null and freezeFlag unchanged, so saving stays
     * blocked.
     */
    private final Camera.PictureCallback fPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            ssBitmap = null;
            if (data != null) {
                freezeFlag = 1;
                ssBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            // The torch goes off while the frame is frozen. flOn is left as it was so nFreezeBack
            // can turn the torch back on.
            if (camFaceFlag == 0) {
                if (flOn == 1) {
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(param);
                }
            } else {
                // On camera 1 the light bars are hidden during the freeze. Screen brightness stays
                // at its current setting.
                topbarView.setVisibility(View.INVISIBLE);
                botbarView.setVisibility(View.INVISIBLE);
            }
            // The preview stays halted until nFreezeBack restarts it.
            camera.stopPreview();
            // Save, upgrade and unfreeze hints appear only once a frame has arrived. This shows
            // even when the data was null and nothing can be saved.
            picView.setVisibility(View.VISIBLE);
            upgradeView.setVisibility(View.VISIBLE);
            unfreezeNote.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Shows the no-autofocus notice that setAspect and chosCam display when the camera lists no
     * usable focus mode.
     */
    private void genWarning() {
        AlertDialog.Builder buildergen = new AlertDialog.Builder(this);
        buildergen.setTitle("               SORRY!");
        buildergen.setMessage("Your device does not have auto-focus function to focus or to take focused photos!");
        buildergen.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertgen = buildergen.create();
        alertgen.show();
    }
    // Client for the App Indexing API
    private GoogleApiClient client;
    /**
     * Builds the App Indexing view action. onStart reports it as started and onStop reports it as
     * ended.
     */
    private Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Magnifying Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }
    @Override
    public void onStart() {
        // The client is connected before the action starts, because AppIndexApi.start sends
        // through it.
        super.onStart();
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }
    @Override
    public void onStop() {
        // The action is ended while the client is still connected, and only then is the client
        // disconnected.
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());

        client.disconnect();
    }
}
