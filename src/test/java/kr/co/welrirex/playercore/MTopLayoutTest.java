/*
 * Tests how the viewer's top layout turns the engine's per-frame requests into Android actions:
 * touch and remote-key input sent to the engine, letterbox bars, app objects, text inputs, camera,
 * sharing, intents, messages and pause handling. Each test first resets the static CoreLib queues
 * and maps that stand in for the engine, then opens the viewer and fills those fields. It then
 * settles the app so that the layout's next frame reads them. request is the usual way to hand
 * over a SupportInfo. Results are checked in CoreLib's recorded lists, in the layout's children
 * and in the harness's recorded intents.
 */
package kr.co.welrirex.playercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.norvilix.tomokidsStoreYaho2.AppStart;

import kr.co.welrirex.viewer.Player4UxActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs under Robolectric so that shadows for the package manager, camera, vibrator, toasts and
 * touch events can be set up and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class MTopLayoutTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    AppStart app = new AppStart();
    MTopLayout layout;

    /**
     * Empties the static engine lists and maps so that each test starts from no pending requests;
     * mShowAppLayer goes back to true because one test turns it off.
     */
    @Before
    public void clearEngine() {
        CoreLib.events.clear();
        CoreLib.texts.clear();
        CoreLib.appObjectOperations.clear();
        CoreLib.appObjectInfos.clear();
        CoreLib.textEditObjectOperations.clear();
        CoreLib.nextSupportInfo = new SupportInfo();
        MTopLayout.mShowAppLayer = true;
    }

    @After
    public void leave() throws Exception {
        // Some tests have already left the viewer with back, so back is pressed only if the viewer
        // is still in front.
        if (app.front() instanceof Player4UxActivity) app.play("back");
    }

    /** Opens the viewer from Dart on a content folder, on a device with or without a touchscreen. */
    void openViewer(boolean touchscreen) throws Exception {
        File content = folder.newFolder("book");
        new File(content, "document.st").createNewFile();
        app.boot();
        // Must come after boot, which sets the touchscreen feature to true; only this later value
        // is in place when the viewer starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, touchscreen);
        // The 0.2 s wait gives the viewer time to start and its surfaces time to be created before
        // the layout is looked up.
        app.play("flutter/ugenesisviewer startUgenesisHelper contentsPath=" + content + ".zip wait 0.2");
        // The top layout is expected to be the first child of the viewer's content view.
        layout = (MTopLayout) ((ViewGroup) app.front().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The engine's requests for the next frame. */
    void request(SupportInfo info) throws Exception {
        // Takes effect on the next frame; one 0.1 s settle step is given for the layout to read
        // it.
        CoreLib.nextSupportInfo = info;
        app.settle(0.1);
    }

    /**
     * Dispatches straight to the layout with a down time of 0 and meta state 0, skipping the
     * activity and the window.
     */
    void touch(int action, float x, float y) {
        layout.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    <T extends View> List<T> children(Class<T> type) {
        // Scans only the layout's direct children, in child order, so the index into the result
        // follows the order in which views were added.
        List<T> found = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (type.isInstance(layout.getChildAt(i))) found.add(type.cast(layout.getChildAt(i)));
        }
        return found;
    }

    @Test
    public void touchReachesTheEngineInGlViewCoordinates() throws Exception {
        openViewer(true);
        SupportInfo aspect = new SupportInfo();
        // Preserving the aspect ratio letterboxes the GL view, so it sits below the top edge (gl.y
        // > 0).
        aspect.setPreserveAspectRatio = aspect.preserveAspectRatio = true;
        request(aspect);
        MTopLayout.LayoutParams gl = (MTopLayout.LayoutParams) layout.getGlView().getLayoutParams();
        assertTrue(gl.y > 0);

        // Touches are given in layout coordinates; the engine is expected to receive them shifted
        // by gl.y, so y = gl.y + 50 arrives as 50.0 while x stays 100.0.
        touch(MotionEvent.ACTION_DOWN, 100, gl.y + 50);
        touch(MotionEvent.ACTION_MOVE, 110, gl.y + 60);
        touch(MotionEvent.ACTION_UP, 110, gl.y + 60);
        // A press 10 px above the GL view is not sent to the engine, but its release is, with y =
        // -10.0.
        touch(MotionEvent.ACTION_DOWN, 100, gl.y - 10);
        touch(MotionEvent.ACTION_UP, 100, gl.y - 10);
        assertEquals(Arrays.asList("press 0 100.0 50.0 true", "move 0 110.0 60.0", "release 0 110.0 60.0", "release 0 100.0 -10.0"), CoreLib.events);

        // The first two image views are expected to be the letterbox bars, above and below the GL
        // view.
        List<MImageView> bars = children(MImageView.class);
        MTopLayout.LayoutParams top = (MTopLayout.LayoutParams) bars.get(0).getLayoutParams();
        MTopLayout.LayoutParams bottom = (MTopLayout.LayoutParams) bars.get(1).getLayoutParams();
        assertEquals(gl.y, top.height);
        assertEquals(gl.y + gl.height, bottom.y);
    }

    @Test
    public void remoteControlWalksTheButtonsAfterASceneChange() throws Exception {
        // Without a touchscreen the layout drives the buttons from the remote's D-pad keys.
        openViewer(false);
        // Rectangles are x, y, width, height; a press lands at their center, for example (100,
        // 10.5, 20, 20) gives (110, 20.5).
        CoreLib.clickEventObjects = new ClickEventObject[]{
                new ClickEventObject(300, 10, 20, 20, "ButtonObject"), new ClickEventObject(100, 200, 20, 20, "Group"),
                new ClickEventObject(100, 10.5f, 20, 20, "ButtonObject"), new ClickEventObject(50, 50, 20, 20, "Text"),
                new ClickEventObject(0.5f, 0.2f, 20, 20, "ButtonObject")};
        SupportInfo scene = new SupportInfo();
        scene.sceneChange = true;
        request(scene);
        // The scene change selects nothing on its own frame; the first press shows up only after
        // the further 0.5 s.
        assertEquals(0, CoreLib.events.size());
        app.settle(0.5);
        assertEquals(Arrays.asList("press 0 110.0 20.5 true"), CoreLib.events);

        CoreLib.events.clear();
        app.play("key DPAD_RIGHT key DPAD_DOWN key DPAD_DOWN key DPAD_UP key DPAD_CENTER");
        // Each arrow key sends a release at (0, 0) followed by a press at the newly chosen
        // object's center; the center key releases at the current center and presses there again.
        // The "Text" object and the one at (0.5, 0.2) are never chosen in this sequence.
        assertEquals(Arrays.asList("release 0 0.0 0.0", "press 0 310.0 20.0 true", "release 0 0.0 0.0", "press 0 110.0 210.0 true",
                "release 0 0.0 0.0", "press 0 110.0 20.5 true", "release 0 0.0 0.0", "press 0 110.0 210.0 true",
                "release 0 110.0 210.0", "press 0 110.0 210.0 true"), CoreLib.events);

        // With no click objects left after another scene change, no key may produce an engine
        // event.
        CoreLib.clickEventObjects = new ClickEventObject[0];
        request(scene);
        CoreLib.events.clear();
        app.play("key DPAD_LEFT key DPAD_RIGHT key DPAD_CENTER");
        assertEquals(0, CoreLib.events.size());
    }

    @Test
    public void engineRequestsAreCarriedOutOncePerFrame() throws Exception {
        openViewer(true);
        Activity viewer = app.front();
        List<String> heard = new ArrayList<>();
        layout.setOnPageChangedListener(page -> heard.add("page " + page));
        layout.setshareMsgListener((msg, type) -> heard.add("share " + msg + " " + type));
        // p1 is asked for twice, but the listener must hear it only once, so only page changes are
        // reported.
        for (String page : new String[]{"p1", "p1", "p2"}) {
            SupportInfo info = new SupportInfo();
            info.ispageName = true;
            info.pageName = page;
            request(info);
        }
        SupportInfo info = new SupportInfo();
        info.showUrl = true;
        info.url = "example.com/a";
        // All of these requests are put into a single frame; the empty request after it checks
        // that none of them is carried out again.
        info.showAppLaunchUrl = true;
        info.appLaunchUrl = "market://details?id=x";
        info.photoAlbum = true;
        info.isshareMsg = true;
        info.shareMsg = "hi";
        info.shareMsgtype = 2;
        info.isVibrateAction = true;
        info.vibrateActionTime = 300;
        info.setShowAppLayer = true;
        info.showAppLayer = false;
        info.photoSave = true;
        info.photoSaveWidth = info.photoSaveHeight = 50;
        request(info);
        request(new SupportInfo());

        assertEquals(Arrays.asList("page p1", "page p2", "share hi 2"), heard);
        // Four starts in total; the one at index 0 is not checked here, and the later three come
        // from this frame in the order app launch, URL, photo album.
        assertEquals(4, app.started.size());
        assertEquals("market://details?id=x", app.started.get(1).getDataString());
        assertEquals("http://example.com/a", app.started.get(2).getDataString());
        assertEquals(Intent.ACTION_GET_CONTENT, app.started.get(3).getAction());
        assertEquals(300, shadowOf((Vibrator) viewer.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(MTopLayout.getShowAppLayer());
        assertEquals("The screen was saved to the picture folder.", ShadowToast.getTextOfLatestToast());
        assertTrue(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list()[0].endsWith(".png"));

        String[] captured = new String[2];
        // The callback puts the first path in slot 0 and any second path in slot 1, so a null slot
        // 1 shows that the callback ran only once.
        layout.screenCapture(true, path -> captured[captured[0] == null ? 0 : 1] = path);
        assertTrue(new File(captured[0]).isFile());
        assertEquals(null, captured[1]);
    }

    @Test
    public void cameraTurnsOnSwitchesTakesAPictureAndTurnsOff() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Registers two cameras whose facing values equal their ids: 0 for the back camera and 1
        // for the front camera.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = id;
            ShadowCamera.addCameraInfo(id, camera);
        }
        // The camera feature and the camera list have to be set before the viewer opens so that
        // the viewer can see them.
        openViewer(true);
        SupportInfo on = new SupportInfo();
        on.photoCameraOn = true;
        on.photoCameraOnWidth = on.photoCameraOnHeight = 100;
        request(on);
        assertTrue(CoreLib.cameraState);
        assertEquals(1, children(CameraPreview.class).size());

        SupportInfo switchAndTake = new SupportInfo();
        switchAndTake.photoCameraSwitch = true;
        request(switchAndTake);
        // Switching is expected to reopen the camera on id 1, the front camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        SupportInfo take = new SupportInfo();
        take.photoTakePicture = true;
        request(take);
        // The photo is expected to be recorded in the media provider under a DCIM file named
        // CameraCapture_…, and to exist on disk.
        String picture = app.media.paths.get(0);
        assertTrue(picture.contains("/DCIM/CameraCapture_") && new File(picture).isFile());

        SupportInfo off = new SupportInfo();
        off.photoCameraOff = true;
        request(off);
        assertFalse(CoreLib.cameraState);
        assertEquals(0, children(CameraPreview.class).size());
        app.play("back");
        // After the viewer is left, the media provider is expected to hold no recorded paths.
        assertEquals(0, app.media.paths.size());
    }

    @Test
    public void appObjectsAndTextInputsFollowTheEngine() throws Exception {
        openViewer(true);
        AppObjectOperation image = new AppObjectOperation();
        image.id = 7;
        image.type = 1;
        image.stringData = "pic.png";
        AppObjectOperation web = new AppObjectOperation();
        web.id = 8;
        web.type = 1;
        web.appObjectType = 1;
        web.mode = 1;
        web.stringData = "<p>hi</p>";
        AppObjectInfo place = new AppObjectInfo();
        place.x = 10;
        place.y = 20;
        place.width = 30;
        place.height = 40;
        place.visible = true;
        // Only the image (id 7) has placement info; the web object (id 8) has none and must stay
        // invisible.
        CoreLib.appObjectInfos.put(7L, place);
        CoreLib.appObjectOperations.addAll(Arrays.asList(image, web));
        TextEditObjectOperation input = new TextEditObjectOperation();
        input.id = 3;
        CoreLib.textEditObjectOperations.add(input);
        TextEditObjectInfo box = new TextEditObjectInfo();
        // A box width of 512 is expected to give a text field half the content width.
        box.w = 512;
        CoreLib.textEditObjectInfos.put(3L, box);
        app.settle(0.1);

        // The content area is centered horizontally, so dx is half the spare display width; an app
        // object's x is shifted by dx while its width stays unchanged.
        int dx = (int) ((MTopLayout.getDisplayWidth() - MTopLayout.getContentWidth()) / 2);
        MImageView shown = children(MImageView.class).get(0);
        MTopLayout.LayoutParams lp = (MTopLayout.LayoutParams) shown.getLayoutParams();
        assertEquals(10 + dx, lp.x);
        assertEquals(30, lp.width);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(View.INVISIBLE, children(WebView.class).get(0).getVisibility());

        // The same AppObjectInfo instance stays in the map, so changing it here changes what the
        // next frame reads.
        place.visible = false;
        app.settle(0.1);
        assertEquals(View.INVISIBLE, shown.getVisibility());
        // Queuing the same operation again with type 2 is expected to remove the image view from
        // the layout.
        image.type = 2;
        CoreLib.appObjectOperations.add(image);
        app.settle(0.1);
        assertEquals(-1, layout.indexOfChild(shown));

        EditText text = children(EditText.class).get(0);
        // The cast binds before the division, so the content width is truncated to an int before
        // it is halved.
        assertEquals((int) MTopLayout.getContentWidth() / 2, ((MTopLayout.LayoutParams) text.getLayoutParams()).width);
        text.setText("hi");
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Finishing with the done action is expected to send the text twice, first as "update" and
        // then as "done", and then hide the field.
        assertEquals(Arrays.asList("update hi", "done hi"), CoreLib.texts);
        assertEquals(View.GONE, text.getVisibility());
    }

    @Test
    public void messagesAndLifecycleReachTheirListeners() throws Exception {
        openViewer(true);
        List<String> messages = new ArrayList<>();
        layout.setOnMessageListener(messages::add);
        BroadcastMessageQueue.add("m1");
        BroadcastMessageQueue.add("m2");
        // Both queued messages are expected to reach the listener, in queue order, within one
        // settle step.
        app.settle(0.1);
        assertEquals(Arrays.asList("m1", "m2"), messages);

        // Index 1 of the harness stack is the first activity launched after MainActivity, which
        // here is the viewer.
        app.stack.get(1).pause();
        assertTrue(CoreLib.paused);
        int frames = CoreLib.frames;
        app.settle(0.2);
        // While paused, the engine's frame counter must not move during the 0.2 s settle.
        assertEquals(frames, CoreLib.frames);
        app.stack.get(1).resume();
        assertFalse(CoreLib.paused);
        app.settle(0.2);
        assertTrue(CoreLib.frames > frames);
        app.play("back");
        // Leaving the viewer is expected to unload the GL view's content.
        assertFalse(layout.getGlView().isContentLoaded());
    }
}
