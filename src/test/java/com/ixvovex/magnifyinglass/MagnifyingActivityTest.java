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
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
public class MagnifyingActivityTest {
    private Camera.Parameters back;

    @Before
    public void setUp() throws Exception {
        // The activity keeps its state in static fields: put them back to their initial values.
        for (Field field : MagnifyingActivity.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                field.setAccessible(true);
                if (field.getType() == int.class) {
                    String name = field.getName();
                    field.setInt(null, name.equals("freezeReady") ? 1 : name.equals("beats5") ? 5 : 0);
                } else {
                    field.set(null, null);
                }
            }
        }
        ShadowCamera.clearCameraInfo();
        back = addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        back.set("focus-mode-values", "continuous-picture,auto");
        back.set("preview-size-values", "1920x1080,640x480,320x240");
        back.set("picture-size-values", "2560x1920,1280x960,640x480");
        back.set("zoom-supported", "true");
        back.set("max-zoom", "3");
        back.set("zoom-ratios", "100,200,500,1000");
        back.set("effect-values", "none,negative");
        back.set("flash-mode-values", "off,torch");
    }

    static Camera.Parameters addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        camera.release();
        return parameters;
    }

    static ActivityController<MagnifyingActivity> start(boolean cameraGranted) {
        if (cameraGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        return Robolectric.buildActivity(MagnifyingActivity.class).setup();
    }

    static Camera camera(MagnifyingActivity activity) {
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        assertNotSame(asked, askedAgain);
        assertEquals(Manifest.permission.CAMERA, askedAgain.requestedPermissions[0]);
        assertFalse(activity.isFinishing());

        activity.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog granted = latestDialog();
        assertTrue(message(granted).startsWith("Thank you!"));
        click(granted);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void livePreviewShowsCameraZeroAndChoosesSizesOnFirstPreDraw() {
        MagnifyingActivity activity = start(true).get();
        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.cameraFrame);
        assertEquals(1, frame.getChildCount());
        CameraPreview preview = (CameraPreview) frame.getChildAt(0);
        Camera camera = camera(activity);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertSame(holder, shadowOf(camera).getPreviewDisplay());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertTrue(shadowOf(camera).isPreviewing());

        Camera.Parameters parameters = camera.getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getFocusMode());
        assertEquals("320x240", parameters.get("preview-size"));
        assertEquals("640x480", parameters.get("picture-size"));
        assertEquals("1.0x", ((TextView) activity.findViewById(R.id.zoomXView)).getText().toString());
        assertTrue(activity.findViewById(R.id.flashButton).isEnabled());
        assertTrue(activity.findViewById(R.id.buttonZin).isEnabled());
        assertTrue(activity.findViewById(R.id.pn).isEnabled());
    }

    @Test
    public void firstPreDrawFallsBackToCentreFocusAndNearestHeight() {
        back.set("focus-mode-values", "auto");
        back.set("preview-size-values", "1920x1080,800x480");
        MagnifyingActivity activity = start(true).get();
        Camera.Parameters parameters = camera(activity).getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        assertEquals("-100,-100,100,100,750", parameters.get("focus-areas").replaceAll("[()]", ""));
        assertTrue(shadowOf(camera(activity)).hasRequestedAutoFocus());
        assertTrue(message(latestDialog()).startsWith("Your device can not continuously focus"));
        // No size lies within the frame's ratio, so the height nearest the frame's width wins.
        assertEquals("800x480", parameters.get("preview-size"));
    }

    @Test
    public void firstPreDrawWarnsWhenTheCameraReportsNoFocusMode() {
        back.remove("focus-mode-values");
        MagnifyingActivity activity = start(true).get();
        assertTrue(message(latestDialog()).startsWith("Your device does not have auto-focus"));
        assertEquals("320x240", camera(activity).getParameters().get("preview-size"));
    }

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

    @Test
    public void pauseReleasesTheCameraAndResumeReopensCameraZero() {
        ActivityController<MagnifyingActivity> controller = start(true);
        MagnifyingActivity activity = controller.get();
        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.cameraFrame);
        Camera first = camera(activity);
        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        assertEquals(0, frame.getChildCount());

        controller.resume();
        Camera reopened = camera(activity);
        assertNotSame(first, reopened);
        assertFalse(shadowOf(reopened).isReleased());
        assertTrue(frame.getChildAt(0) instanceof CameraPreview);
        assertEquals("1.0x", ((TextView) activity.findViewById(R.id.zoomXView)).getText().toString());
    }

    @Test
    public void startAndStopReachAppIndexing() {
        ActivityController<MagnifyingActivity> controller = start(true);
        assertTrue(ShadowLog.getLogsForTag("AppIndex").get(0).msg.startsWith("start http://schema.org/ViewAction on Magnifying Page"));
        controller.stop();
        assertTrue(ShadowLog.getLogsForTag("AppIndex").get(1).msg.startsWith("end http://schema.org/ViewAction"));
    }
}
