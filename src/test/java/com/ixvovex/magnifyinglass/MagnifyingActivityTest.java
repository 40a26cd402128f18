/*
 * Drives the magnifier activity under Robolectric and checks its permission prompts, preview
 * setup, size and focus choice, zoom steps, light, negative effect, camera switching, freeze,
 * saving and menu dialogs. setUp resets the activity's static fields and registers a back-facing
 * camera 0 whose parameters a test may edit before it calls start, which builds and resumes the
 * activity. Helpers read the activity's private camera by reflection, tap views, click dialog
 * buttons and then idle the main looper, and record each media player so assertPlayed can check
 * the last sound started.
 */
package com.ixvovex.magnifyinglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The config installs ShadowDeviceCamera for every Camera these tests open, so a preview-size
 * change made while the preview runs fails here as it would on hardware.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MagnifyingActivityTest.ShadowDeviceCamera.class)
public class MagnifyingActivityTest {
    /** As on a device, a camera refuses a new preview size while its preview runs. */
    @Implements(Camera.class)
    public static class ShadowDeviceCamera extends ShadowCamera {
        /**
         * Last preview-size string that setParameters accepted; null until the first call, so the
         * first size is never refused.
         */
        String previewSize;

        /**
         * Refuses before storing anything, so a rejected call leaves both previewSize and the
         * shadow's parameters as they were. Example: previewing at 320x240, a request for 640x480
         * throws, while asking for 320x240 again passes.
         */
        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            String wanted = parameters.get("preview-size");
            if (isPreviewing() && previewSize != null && !previewSize.equals(wanted)) {
                throw new RuntimeException("setParameters failed");
            }
            previewSize = wanted;
            super.setParameters(parameters);
        }
    }

    /**
     * Shadows of the media players created after soundsPlay, in creation order; stays empty in
     * tests that never call soundsPlay.
     */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();
    /**
     * Parameters of camera 0 as setUp fills them; a test sets or removes keys on it before start
     * to model a camera with fewer features.
     */
    private Camera.Parameters back;

    /**
     * Runs before each test, so every test starts with fresh statics and exactly one registered
     * camera.
     */
    @Before
    public void setUp() throws Exception {
        // The activity keeps its state in static fields: put them back to their initial values.
        for (Field field : MagnifyingActivity.class.getDeclaredFields()) {
            // Static final fields are skipped, since Field.set refuses them.
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                field.setAccessible(true);
                // Ints go back to 1 for freezeReady, 5 for beats5 and 0 for any other; every other
                // non-final static is set to null.
                if (field.getType() == int.class) {
                    String name = field.getName();
                    field.setInt(null, name.equals("freezeReady") ? 1 : name.equals("beats5") ? 5 : 0);
                } else {
                    field.set(null, null);
                }
            }
        }
        // Drops cameras registered by earlier tests, so only camera 0 and those a test adds can be
        // opened or counted.
        ShadowCamera.clearCameraInfo();
        back = addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // Camera 0 offers continuous focus, three preview and three picture sizes, zoom indices 0
        // to 3 with ratios 1.0x, 2.0x, 5.0x and 10x, a negative effect and a torch.
        back.set("focus-mode-values", "continuous-picture,auto");
        back.set("preview-size-values", "1920x1080,640x480,320x240");
        back.set("picture-size-values", "2560x1920,1280x960,640x480");
        back.set("zoom-supported", "true");
        back.set("max-zoom", "3");
        back.set("zoom-ratios", "100,200,500,1000");
        back.set("effect-values", "none,negative");
        back.set("flash-mode-values", "off,torch");
    }

    /**
     * Registers the camera's info, then opens it once only to get its Parameters, which the caller
     * edits to shape that camera.
     */
    static Camera.Parameters addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        // Released here so the activity can open the same id itself.
        camera.release();
        return parameters;
    }

    /**
     * Grants the camera permission only when asked to; setup then takes the activity through
     * create, start and resume before returning the controller.
     */
    static ActivityController<MagnifyingActivity> start(boolean cameraGranted) {
        if (cameraGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        return Robolectric.buildActivity(MagnifyingActivity.class).setup();
    }

    static Camera camera(MagnifyingActivity activity) {
        // Read fresh each time, because switching cameras or resuming puts a new Camera in this
        // field.
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Clicks the positive button.
     */
    static void click(AlertDialog dialog) {
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets work posted by the click, such as a follow-up dialog or a new permission
        // request, run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Without the permission the activity asks with request code 1; a refusal explains and its
     * button asks again, and a grant thanks the user and its button finishes the activity.
     */
    @Test
    public void startWithoutCameraAsksAndAnswersGrantAndRefusal() {
        MagnifyingActivity activity = start(false).get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog refused = latestDialog();
        assertTrue(message(refused).startsWith("MagnifEYE needs to have permission for the camera"));
        click(refused);
        ShadowActivity.PermissionsRequest askedAgain = shadowOf(activity).getLastRequestedPermission();
        // A new request object shows the refusal dialog's button asked again rather than leaving
        // the first request in place.
        assertNotSame(asked, askedAgain);
        assertEquals(Manifest.permission.CAMERA, askedAgain.requestedPermissions[0]);
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog granted = latestDialog();
        assertTrue(message(granted).startsWith("Thank you!"));
        click(granted);
        assertTrue(activity.isFinishing());
    }

    /**
     * The activity shows one CameraPreview on camera 0, and the preview and size settings follow
     * once the surface exists.
     */
    @Test
    public void livePreviewShowsCameraZeroAndChoosesSizesOnFirstPreDraw() {
        MagnifyingActivity activity = start(true).get();
        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.cameraFrame);
        assertEquals(1, frame.getChildCount());
        CameraPreview preview = (CameraPreview) frame.getChildAt(0);
        Camera camera = camera(activity);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        SurfaceHolder holder = preview.getHolder();
        // The fake holder never creates a surface itself, so the test calls each registered
        // callback, which makes CameraPreview set the display, turn it 90 degrees and start the
        // preview.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertSame(holder, shadowOf(camera).getPreviewDisplay());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertTrue(shadowOf(camera).isPreviewing());

        Camera.Parameters parameters = camera.getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getFocusMode());
        assertEquals("320x240", parameters.get("preview-size"));
        // The shadow's own record shows 320x240 actually reached setParameters without being
        // refused while the preview ran.
        assertEquals("320x240", ((ShadowDeviceCamera) Shadow.extract(camera)).previewSize);
        assertEquals("640x480", parameters.get("picture-size"));
        assertEquals("1.0x", text(activity, R.id.zoomXView));
        assertTrue(activity.findViewById(R.id.flashButton).isEnabled());
        assertTrue(activity.findViewById(R.id.buttonZin).isEnabled());
        assertTrue(activity.findViewById(R.id.pn).isEnabled());
    }

    /**
     * Camera 0 here offers only auto focus and two wide preview sizes.
     */
    @Test
    public void firstPreDrawFallsBackToCentreFocusAndNearestHeight() {
        back.set("focus-mode-values", "auto");
        back.set("preview-size-values", "1920x1080,800x480");
        MagnifyingActivity activity = start(true).get();
        Camera.Parameters parameters = camera(activity).getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        // Parentheses are stripped from the stored area so the check reads the centre square from
        // -100 to 100 and its weight of 750.
        assertEquals("-100,-100,100,100,750", parameters.get("focus-areas").replaceAll("[()]", ""));
        assertTrue(shadowOf(camera(activity)).hasRequestedAutoFocus());
        assertTrue(message(latestDialog()).startsWith("Your device can not continuously focus"));
        // No size lies within the frame's ratio, so the height nearest the frame's width wins.
        assertEquals("800x480", parameters.get("preview-size"));
    }

    /**
     * With no focus modes reported the activity warns, yet still picks 320x240 from the default
     * size list.
     */
    @Test
    public void firstPreDrawWarnsWhenTheCameraReportsNoFocusMode() {
        back.remove("focus-mode-values");
        MagnifyingActivity activity = start(true).get();
        assertTrue(message(latestDialog()).startsWith("Your device does not have auto-focus"));
        assertEquals("320x240", camera(activity).getParameters().get("preview-size"));
    }

    /**
     * The menu item starts InstructionActivity; building it from that very intent shows its text
     * as the first child of the content view.
     */
    @Test
    public void instructionsItemOpensTheInstructionsScreen() {
        MagnifyingActivity activity = start(true).get();
        shadowOf(activity).clickMenuItem(R.id.Instructions);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstructionActivity.class.getName(), opened.getComponent().getClassName());
        InstructionActivity instructions = Robolectric.buildActivity(InstructionActivity.class, opened).setup().get();
        TextView text = (TextView) ((ViewGroup) shadowOf(instructions).getContentView()).getChildAt(0);
        assertTrue(text.getText().toString().contains("Freeze holds the current picture"));
    }

    /**
     * Pausing while frozen releases the camera and empties the frame; resuming opens a new camera
     * and clears the freeze, the captured image and the zoom.
     */
    @Test
    public void pauseReleasesTheCameraAndDropsAFreezeAndResumeReopensCameraZero() {
        // Needed because freezing plays a sound, and the players need media info to load.
        soundsPlay();
        ActivityController<MagnifyingActivity> controller = start(true);
        MagnifyingActivity activity = controller.get();
        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.cameraFrame);
        Camera first = camera(activity);
        tap(activity, R.id.buttonfreezBack);
        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        assertEquals(0, frame.getChildCount());

        controller.resume();
        Camera reopened = camera(activity);
        assertNotSame(first, reopened);
        assertFalse(shadowOf(reopened).isReleased());
        assertTrue(frame.getChildAt(0) instanceof CameraPreview);
        assertTrue(shadowOf(reopened).isPreviewing());
        assertFalse(((ToggleButton) activity.findViewById(R.id.buttonfreezBack)).isChecked());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.camera).getVisibility());
        assertEquals("1.0x", text(activity, R.id.zoomXView));
    }

    /**
     * The stub AppIndex logs under tag AppIndex and only writes the plain start or end message
     * while its client is connected, so these two entries show the client was connected at start
     * and still at stop.
     */
    @Test
    public void startAndStopReachAppIndexing() {
        ActivityController<MagnifyingActivity> controller = start(true);
        assertTrue(ShadowLog.getLogsForTag("AppIndex").get(0).msg.startsWith("start http://schema.org/ViewAction on Magnifying Page"));
        controller.stop();
        assertTrue(ShadowLog.getLogsForTag("AppIndex").get(1).msg.startsWith("end http://schema.org/ViewAction"));
    }

    static String text(MagnifyingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * performClick returns true only when the view had a click listener, so tapping a view without
     * one fails the test.
     */
    static void tap(MagnifyingActivity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /**
     * Every media source gets a length of 100 and no preparation delay, and each new player's
     * shadow is kept in sounds.
     */
    void soundsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    /**
     * Checks the most recently created player; fails with an index error if no player was created
     * since soundsPlay.
     */
    void assertPlayed(int sound) {
        ShadowMediaPlayer last = sounds.get(sounds.size() - 1);
        assertEquals(sound, last.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
    }

    /**
     * Each tap moves one index along the ratios 100, 200, 500 and 1000; the fourth tap stays at
     * max-zoom 3, and zooming out stops at index 0.
     */
    @Test
    public void zoomStepsInThroughTheRatiosAndBackOut() {
        MagnifyingActivity activity = start(true).get();
        String[] up = {"2.0x", "5.0x", "10x", "10x"};
        for (int step = 0; step < up.length; step++) {
            tap(activity, R.id.buttonZin);
            assertEquals(up[step], text(activity, R.id.zoomXView));
            // Example: after step 3 the zoom stays at min(4, 3) = 3.
            assertEquals(Math.min(step + 1, 3), camera(activity).getParameters().getZoom());
        }
        String[] down = {"5.0x", "2.0x", "1.0x", "1.0x"};
        for (int step = 0; step < down.length; step++) {
            tap(activity, R.id.buttonZout);
            assertEquals(down[step], text(activity, R.id.zoomXView));
        }
        assertEquals(0, camera(activity).getParameters().getZoom());
    }

    /**
     * With ratios 100, 150 and 180 no index gives 2.0x, so one tap goes from index 0 straight to
     * index 2, the maximum, shown as 1.8x.
     */
    @Test
    public void zoomInGoesToTheMaximumWithoutATwoTimesStep() {
        back.set("max-zoom", "2");
        back.set("zoom-ratios", "100,150,180");
        MagnifyingActivity activity = start(true).get();
        tap(activity, R.id.buttonZin);
        assertEquals("1.8x", text(activity, R.id.zoomXView));
        assertEquals(2, camera(activity).getParameters().getZoom());
    }

    /**
     * No zoom, no flash modes, no negative effect and only camera 0 registered, so all five
     * controls are disabled and drawn at half alpha.
     */
    @Test
    public void controlsTheCameraLacksAreDimmed() {
        back.set("zoom-supported", "false");
        back.remove("flash-mode-values");
        back.set("effect-values", "none,mono");
        MagnifyingActivity activity = start(true).get();
        for (int id : new int[]{R.id.buttonZin, R.id.buttonZout, R.id.flashButton, R.id.pn, R.id.buttonChosCam}) {
            assertFalse(activity.findViewById(id).isEnabled());
            assertEquals(0.5f, activity.findViewById(id).getAlpha(), 0f);
        }
    }

    /**
     * On camera 0 the light button toggles the torch; on the front camera 1 it shows bars and sets
     * window brightness to 1, and turning it off hides them and sets brightness back to -1.
     */
    @Test
    public void lightIsTheTorchOnCameraZeroAndBarsOnCameraOne() {
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        MagnifyingActivity activity = start(true).get();
        tap(activity, R.id.flashButton);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(activity).getParameters().getFlashMode());
        tap(activity, R.id.flashButton);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());

        tap(activity, R.id.buttonChosCam);
        tap(activity, R.id.flashButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toplightbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.botlightbar).getVisibility());
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        tap(activity, R.id.flashButton);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.toplightbar).getVisibility());
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    /**
     * Each tap toggles the colour effect between negative and none.
     */
    @Test
    public void negativeTurnsTheColourEffectOnAndOff() {
        MagnifyingActivity activity = start(true).get();
        tap(activity, R.id.pn);
        assertEquals(Camera.Parameters.EFFECT_NEGATIVE, camera(activity).getParameters().getColorEffect());
        tap(activity, R.id.pn);
        assertEquals(Camera.Parameters.EFFECT_NONE, camera(activity).getParameters().getColorEffect());
    }

    /**
     * Camera 1 reports fixed focus and two preview sizes; switching releases camera 0, applies
     * camera 1's own settings, and switching back applies camera 0's again.
     */
    @Test
    public void switchOpensCameraOneWithItsOwnSettingsAndBack() {
        Camera.Parameters front = addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        front.set("focus-mode-values", "fixed");
        front.set("preview-size-values", "640x480,320x240");
        front.set("picture-size-values", "640x480");
        MagnifyingActivity activity = start(true).get();
        Camera first = camera(activity);
        tap(activity, R.id.buttonChosCam);
        assertTrue(shadowOf(first).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera.Parameters opened = camera(activity).getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_FIXED, opened.getFocusMode());
        assertEquals("320x240", opened.get("preview-size"));
        // Camera 1 reports no zoom and no negative effect.
        assertFalse(activity.findViewById(R.id.buttonZin).isEnabled());
        assertFalse(activity.findViewById(R.id.pn).isEnabled());

        tap(activity, R.id.buttonChosCam);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activity.findViewById(R.id.buttonZin).isEnabled());
        assertTrue(activity.findViewById(R.id.pn).isEnabled());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera(activity).getParameters().getFocusMode());
    }

    /**
     * With zoom at index 1 and the torch on, freezing plays focus2, stops the preview, shows the
     * captured image and upgrade button, hides zoom-in and turns the flash off.
     */
    @Test
    public void freezeHoldsTheFrameAndUnfreezeRestoresLightAndZoom() {
        soundsPlay();
        MagnifyingActivity activity = start(true).get();
        tap(activity, R.id.buttonZin);
        tap(activity, R.id.flashButton);
        tap(activity, R.id.buttonfreezBack);
        Camera camera = camera(activity);
        assertPlayed(R.raw.focus2);
        assertFalse(shadowOf(camera).isPreviewing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgrade).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonZin).getVisibility());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // Unfreezing restarts the preview and restores the torch and zoom index 1 that were set
        // before the freeze.
        tap(activity, R.id.buttonfreezBack);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.camera).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonZin).getVisibility());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals("2.0x", text(activity, R.id.zoomXView));
        assertEquals(1, camera.getParameters().getZoom());
    }

    /**
     * Camera 1 here has no focus modes but zoom indices 0 and 1; its 2.0x zoom must still hold
     * after a freeze and unfreeze.
     */
    @Test
    public void zoomOnCameraOneWithoutFocusModesOutlastsAFreeze() {
        soundsPlay();
        Camera.Parameters front = addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        front.remove("focus-mode-values");
        front.set("zoom-supported", "true");
        front.set("max-zoom", "1");
        front.set("zoom-ratios", "100,200");
        MagnifyingActivity activity = start(true).get();
        tap(activity, R.id.buttonChosCam);
        tap(activity, R.id.buttonZin);
        assertEquals("2.0x", text(activity, R.id.zoomXView));
        tap(activity, R.id.buttonfreezBack);
        tap(activity, R.id.buttonfreezBack);
        assertEquals("2.0x", text(activity, R.id.zoomXView));
        assertEquals(1, camera(activity).getParameters().getZoom());
    }

    /**
     * With storage granted, tapping the frozen image plays the shutter sound, writes one JPEG
     * under Pictures/MagnifEYE and asks the media scanner to index it.
     */
    @Test
    public void saveWritesTheTurnedFrozenFrameAndAsksTheScanner() throws Exception {
        soundsPlay();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MagnifyingActivity activity = start(true).get();
        tap(activity, R.id.buttonfreezBack);
        tap(activity, R.id.camera);
        assertPlayed(R.raw.shutter);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MagnifEYE");
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The name is IMG_, eight digits, an underscore, six digits and .jpg.
        assertTrue(saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        // The 640x480 picture size, turned a quarter turn for the upright phone.
        BufferedImage jpeg = ImageIO.read(saved[0]);
        // ImageIO reads the saved file, so the 640x480 picture size must come out 480 wide and 640
        // high.
        assertEquals(480, jpeg.getWidth());
        assertEquals(640, jpeg.getHeight());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    /**
     * Tapping the image view before any freeze only shows the wait-for-focus message.
     */
    @Test
    public void saveBeforeAFrozenFrameSaysWait() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MagnifyingActivity activity = start(true).get();
        tap(activity, R.id.camera);
        assertEquals("Camera needs to focus before taking photos", message(latestDialog()));
    }

    /**
     * Without storage permission the tap asks with request code 2, and a refusal explains why
     * access is needed.
     */
    @Test
    public void saveWithoutStorageAsksAndARefusalExplains() {
        MagnifyingActivity activity = start(true).get();
        tap(activity, R.id.camera);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("In order to save images, you must allow access to your device!", message(latestDialog()));
    }

    /**
     * The upgrade button, shown once frozen, opens a VIEW intent on the store page of the plus
     * package.
     */
    @Test
    public void upgradeOpensThePlusAppsStorePage() {
        soundsPlay();
        MagnifyingActivity activity = start(true).get();
        tap(activity, R.id.buttonfreezBack);
        tap(activity, R.id.upgrade);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.ixvovex.magnifyingglassplus", opened.getDataString());
    }

    /**
     * A yes on the first dialog leads to the rating dialog and a store page; a no leads to the
     * feedback dialog and a SEND intent with address, subject and body filled in.
     */
    @Test
    public void feedbackLeadsToTheRatingPageOrAnEmail() {
        MagnifyingActivity activity = start(true).get();
        shadowOf(activity).clickMenuItem(R.id.Feedback);
        assertEquals("            Enjoy the App?", message(latestDialog()));
        click(latestDialog());
        assertEquals("How about a rating on the App Store, then?", message(latestDialog()));
        click(latestDialog());
        Intent rating = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rating.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.ixvovex.magnifyingglass", rating.getDataString());

        shadowOf(activity).clickMenuItem(R.id.Feedback);
        // The negative button on the first dialog takes the feedback branch.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Would you mind giving us some feedback?", message(latestDialog()));
        click(latestDialog());
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@magnifier.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Magnifying Glass - feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Please add your feedback here."));
    }
}
