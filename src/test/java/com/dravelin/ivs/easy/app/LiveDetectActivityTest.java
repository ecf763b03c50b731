/*
 * Robolectric tests of LiveDetectActivity started the way a host app would start it. Intents carry
 * the licence, the action list and options, and each test reads the result bundle the activity
 * finishes with. Screens started without a licence have no camera, so engine callbacks are called
 * on the activity directly. Screens that need frames get a LiveCamera built around the fixture
 * detector and injected by reflection. Shadow camera previews, the shadow clock and idling of the
 * main looper drive the device side.
 */
package com.dravelin.ivs.easy.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import app.player.ResourceUtils;

import com.dravelin.ivs.alg.Action;
import com.dravelin.ivs.alg.ActionStatus;
import com.dravelin.ivs.alg.DesCipher;
import com.dravelin.ivs.alg.EngineFixture;
import com.dravelin.ivs.alg.FaceQuality;
import com.dravelin.ivs.alg.FaceType;
import com.dravelin.ivs.alg.LiveDetector;
import com.dravelin.ivs.alg.LiveStatus;
import com.dravelin.ivs.camera.CameraConfig;
import com.dravelin.ivs.camera.LiveCamera;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class LiveDetectActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void grantCamera() {
        // Every test starts with camera permission granted; the permission test revokes it itself.
        app.grantPermissions(Manifest.permission.CAMERA);
    }

    private Intent intent(String... extras) {
        // Extras are read as key/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        Intent intent = new Intent(context, LiveDetectActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** Started without a licence: the screen is open, with no camera. */
    private LiveDetectActivity open(Intent intent) {
        // setup runs every lifecycle step from create to visible in one go.
        return Robolectric.buildActivity(LiveDetectActivity.class, intent).setup().get();
    }

    /** Started behind the licence check, with a camera around a detector that passed it. */
    private ActivityController<LiveDetectActivity> withCamera(Intent intent) {
        // Only create runs here; the camera is injected afterwards and before start, so start and
        // resume find it in place.
        ActivityController<LiveDetectActivity> controller = Robolectric.buildActivity(LiveDetectActivity.class, intent).create();
        CameraConfig config = new CameraConfig();
        // Camera id "1" with a 640x480 preview, matching the frames the guided test feeds in.
        config.camId = "1";
        config.previewWidth = 640;
        config.previewHeight = 480;
        // The package-private constructor takes the fixture detector in place of a licence.
        LiveCamera camera = ReflectionHelpers.callConstructor(LiveCamera.class,
                ClassParameter.from(Context.class, controller.get()),
                ClassParameter.from(LiveDetector.class, EngineFixture.detector()),
                ClassParameter.from(CameraConfig.class, config));
        ReflectionHelpers.setField(controller.get(), "liveCamera", camera);
        return controller.start().postCreate(null).resume().visible();
    }

    private static Bundle result(Activity activity) {
        // Every finished flow must be finishing with RESULT_OK; the outcome is in the "result"
        // bundle extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getBundleExtra("result");
    }

    private static TextView text(Activity activity, String id) {
        // Views are found by resource name; an unknown name gives ID 0, and findViewById then
        // returns null.
        return activity.findViewById(ResourceUtils.getResId(activity, "id", id));
    }

    private static FaceQuality quality(FaceType type, int faceNum) {
        FaceQuality quality = new FaceQuality();
        quality.faceType = type;
        quality.faceNum = faceNum;
        return quality;
    }

    /** The result after one engine update, on a screen started without a licence. */
    private Bundle updated(FaceQuality quality, LiveStatus liveStatus) {
        // A fresh screen without a licence for each call, so one update decides the result.
        LiveDetectActivity activity = open(intent());
        activity.update(quality, liveStatus);
        return result(activity);
    }

    @Test
    public void startsAsAHostAppDoes() {
        // Without a licence extra, the activity only shows a toast and stays open.
        Activity activity = open(intent());
        assertEquals("license is null", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A licence that fails engine initialisation ends with error code 2.
        Bundle result = result(open(intent("license", "host licence")));
        assertEquals(2, result.getInt("errorCode"));
        assertEquals("SDK初始化失败", result.getString("errorMessage"));
    }

    @Test
    public void guidedDetectionPassesWithASignedImage() throws Exception {
        // Registers a front camera at id 1, so the preview frames are flagged as mirrored.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, info);
        // Runs action list "21" while the loop watches the prompt text for the nod instruction.
        LiveDetectActivity activity = withCamera(intent("actionList", "21")).get();
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "liveCamera"), "camera");
        String nodText = context.getString(ResourceUtils.getResId(context, "string", "nodHeadText"));
        boolean nodShown = false;
        long end = System.currentTimeMillis() + 30000;
        for (int i = 0; !activity.isFinishing() && System.currentTimeMillis() < end; i++) {
            // nodShown remembers whether the nod prompt was ever displayed.
            boolean nodding = nodText.equals(text(activity, "htjc_tv_remind").getText().toString());
            nodShown |= nodding;
            // While the nod prompt shows, the face moves between y 200 and y 180 on alternate
            // frames so the head appears to nod; otherwise it stays at 180 in a 640x480 frame.
            shadowOf(camera).invokePreviewCallback(EngineFixture.face(640, 480, 260, nodding && i % 2 == 0 ? 200 : 180, 120));
            // Gives the detector thread real time to take each frame.
            Thread.sleep(40);
            ShadowSystemClock.advanceBy(Duration.ofMillis(2100));    //each voice cue's timer fires
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(nodShown);
        Bundle result = result(activity);
        assertEquals(0, result.getInt("errorCode"));

        // signImage is Base64 of DESede ECB ciphertext under the key in DesCipher.secretKey;
        // decrypting it gives UTF-8 JSON that holds the engine version and a Base64 JPEG.
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                .generateSecret(new DESedeKeySpec(Base64.decode(DesCipher.secretKey, Base64.NO_WRAP))));
        byte[] json = cipher.doFinal(Base64.decode(result.getString("signImage"), Base64.NO_WRAP));
        JSONObject signed = new JSONObject(new String(json, StandardCharsets.UTF_8));
        assertEquals(LiveDetector.getVersion(), signed.getString("liveVersion"));
        byte[] jpeg = Base64.decode(signed.getString("liveImage"), Base64.NO_WRAP);
        // 0xFF 0xD8 marks the start of a JPEG.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
    }

    @Test
    public void badActionListEndsWithParameterError() {
        // A non-numeric action list ends with parameter error 11.
        assertEquals(11, result(withCamera(intent("actionList", "a1")).get()).getInt("errorCode"));
    }

    @Test
    public void detectionStartsOnceTheCameraPermissionIsGranted() {
        // A default CameraInfo at id 1 lets the camera open once permission is given.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        app.denyPermissions(Manifest.permission.CAMERA);
        ActivityController<LiveDetectActivity> controller = withCamera(intent());
        LiveDetectActivity activity = controller.get();
        // With permission denied, the activity requests CAMERA instead of opening the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        controller.pause();     //the permission dialog is up
        assertFalse(activity.isFinishing());
        app.grantPermissions(Manifest.permission.CAMERA);
        // The grant is delivered by hand with request code 0 before the screen resumes.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // Resuming after the grant must have opened the camera.
        assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "liveCamera"), "camera"));
    }

    @Test
    public void engineCallbacksEndWithTheirCodes() {
        // Expected codes: two faces give 6, no face 5, a discontinuous face 7, NotSure 8, and Good
        // gives 0 with the signed image passed through.
        assertEquals(6, updated(quality(FaceType.HS_FACE_TYPE_VALID, 2), LiveStatus.Check).getInt("errorCode"));
        assertEquals(5, updated(quality(FaceType.HS_FACE_TYPE_NULL, 0), LiveStatus.Check).getInt("errorCode"));
        assertEquals(7, updated(quality(FaceType.HS_FACE_TYPE_DISCONTINUOUS, 1), LiveStatus.Check).getInt("errorCode"));
        assertEquals(8, updated(quality(FaceType.HS_FACE_TYPE_VALID, 1), LiveStatus.NotSure).getInt("errorCode"));

        FaceQuality good = quality(FaceType.HS_FACE_TYPE_VALID, 1);
        good.signImage = "signed";
        Bundle passed = updated(good, LiveStatus.Good);
        assertEquals(0, passed.getInt("errorCode"));
        assertEquals("signed", passed.getString("signImage"));

        LiveDetectActivity activity = open(intent());
        // The return button ends the screen with code 10.
        activity.findViewById(ResourceUtils.getResId(activity, "id", "htjc_iv_return")).performClick();
        assertEquals(10, result(activity).getInt("errorCode"));

        // Pausing a running screen finishes it with RESULT_CANCELED.
        ActivityController<LiveDetectActivity> controller =
                Robolectric.buildActivity(LiveDetectActivity.class, intent()).setup().pause();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void timeoutEndsOnlyOnceTheProgressRingHasRunOut() throws Exception {
        Intent intent = intent();
        // A small action timeout lets the ring run out within the 10 s poll.
        intent.putExtra("actionTimeout", 1);
        LiveDetectActivity activity = open(intent);
        activity.beginAction(Action.Nod);
        // A Timeout reported while the ring is still running does not end the screen.
        activity.endAction(Action.Nod, ActionStatus.Timeout);
        assertFalse(activity.isFinishing());
        long end = System.currentTimeMillis() + 10000;
        // Polls the private progressRunning flag until the ring stops.
        while (ReflectionHelpers.<Boolean>getField(activity, "progressRunning") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The same Timeout after the ring has run out ends the screen with code 4.
        activity.endAction(Action.Nod, ActionStatus.Timeout);
        assertEquals(4, result(activity).getInt("errorCode"));
    }

    @Test
    public void faceTipShowsForAFaceTypeAndHidesForAValidFace() throws Exception {
        LiveDetectActivity activity = open(intent());
        TextView tip = text(activity, "htjc_tv_tip");
        // A face that is too far away shows the faceFarText tip.
        activity.update(quality(FaceType.HS_FACE_TYPE_FAR, 1), LiveStatus.None);
        assertEquals(context.getString(ResourceUtils.getResId(context, "string", "faceFarText")), tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Just over half a second of real time passes before the valid face is reported.
        Thread.sleep(510);
        activity.update(quality(FaceType.HS_FACE_TYPE_VALID, 1), LiveStatus.None);
        // A valid face hides the tip but keeps its space in the layout.
        assertEquals(View.INVISIBLE, tip.getVisibility());
    }

    @Test
    public void brightnessAppliesOnResumeAndComesBackOnPause() {
        Intent intent = intent();
        intent.putExtra("screenBright", 0.6f);
        ActivityController<LiveDetectActivity> controller = Robolectric.buildActivity(LiveDetectActivity.class, intent);
        // Read before setup, so this is the window's value before the activity changed it.
        float original = controller.get().getWindow().getAttributes().screenBrightness;
        controller.setup();
        // The screenBright extra has been applied by the time the screen is resumed.
        assertEquals(0.6f, controller.get().getWindow().getAttributes().screenBrightness, 0f);
        controller.pause();
        // Pausing restores the value read before setup.
        assertEquals(original, controller.get().getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void foldGrowsAndShrinksTheHeader() {
        // The header's extra height depends on this model string together with the screen size.
        ShadowBuild.setModel("TET-AN00");
        LiveDetectActivity activity = open(intent());
        View header = activity.findViewById(ResourceUtils.getResId(activity, "id", "htjc_bar_content"));
        int height = header.getLayoutParams().height;
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        // An 800x360 dp configuration must grow the header by exactly 126 px; going back to a 640
        // dp height restores it.
        config.screenHeightDp = 800;
        config.screenWidthDp = 360;
        activity.onConfigurationChanged(config);
        assertEquals(height + 126, header.getLayoutParams().height);
        config.screenHeightDp = 640;
        activity.onConfigurationChanged(config);
        assertEquals(height, header.getLayoutParams().height);
    }
}
