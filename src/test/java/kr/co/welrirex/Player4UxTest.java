/*
 * Drives the content viewer through the AppStart script as Dart calls, through the back key and
 * the dialog's yes and no, and directly through Player4UxHelper as the Unity game does. Each test
 * checks the load and end messages that reach Dart or the listener, and which activity is in
 * front. boot makes a content folder holding an empty document.st; tests start it through its path
 * with .zip added.
 */
package kr.co.welrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.norvilix.tomokidsStoreYaho2.AppStart;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.welrirex.playercore.AudioManager;
import kr.co.welrirex.viewer.Player4UxActivity;

@RunWith(RobolectricTestRunner.class)
public class Player4UxTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    AppStart app = new AppStart();
    String book;

    @Before
    public void boot() throws Exception {
        File content = folder.newFolder("book");
        new File(content, "document.st").createNewFile();
        // The .zip path itself does not exist; a load through it must still succeed, as the first
        // test asserts.
        book = content.getPath() + ".zip";
        app.boot();
    }

    String dart() {
        return app.dart.toDart.toString();
    }

    @Test
    public void contentLoadsFromDartAndEndsOnBack() throws Exception {
        // After half a second the viewer must be in front and Dart must have heard one successful
        // load.
        app.play("flutter/ugenesisviewer startUgenesisHelper contentsPath=" + book + " wait 0.5");
        assertTrue(app.front() instanceof Player4UxActivity);
        assertEquals("[loadedListener {success=true, errorMessage=}]", dart());
        // Having no title or message, back ends at once, and the end goes to Dart as the second
        // message.
        app.play("back");
        assertEquals("[loadedListener {success=true, errorMessage=}, resultListener {errorMessage=, endPlay=true}]", dart());
    }

    @Test
    public void titleAndMessageAskBeforeLeaving() throws Exception {
        app.play("flutter/ugenesisviewer startUgenesisWithMessageHelper contentsPath=" + book + " title=Leave message=Sure? back");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave", shadowOf(dialog).getTitle().toString());
        assertEquals("Sure?", shadowOf(dialog).getMessage().toString());
        // No closes the dialog only: the viewer stays in front and no end is reported.
        app.play("no");
        assertTrue(app.front() instanceof Player4UxActivity);
        assertTrue(!dart().contains("resultListener"));
        app.play("back yes");
        assertTrue(dart().endsWith("resultListener {errorMessage=, endPlay=true}]"));
    }

    @Test
    public void missingContentAndASecondStartFail() throws Exception {
        app.play("flutter/ugenesisviewer startUgenesisHelper contentsPath=" + folder.getRoot() + "/none.zip");
        // A .zip path with no folder behind it fails before the viewer starts.
        assertEquals("[loadedListener {success=false, errorMessage=contents path file does not exist!}]", dart());

        folder.newFolder("empty");
        // A folder without document.st gets as far as the viewer, whose own check reports it.
        app.play("flutter/ugenesisviewer startUgenesisHelper contentsPath=" + folder.getRoot() + "/empty.zip");
        assertTrue(dart().endsWith("loadedListener {success=false, errorMessage=document.st does not exist in the contents path!}]"));

        // Two starts in one script: the second must fail while the first is still playing, and the
        // closing back ends the first.
        app.play("flutter/ugenesisviewer startUgenesisHelper contentsPath=" + book
                + " flutter/ugenesisviewer startUgenesisHelper contentsPath=" + book);
        assertTrue(dart().endsWith("loadedListener {success=true, errorMessage=}, loadedListener {success=false, errorMessage=contents is still playing!}]"));
        app.play("back");
    }

    @Test
    public void unityGameGetsEachResultOnceAndTheContentsEvents() throws Exception {
        List<String> heard = new ArrayList<>();
        Player4UxResultListener listener = new Player4UxResultListener() {
            public void onLoaded(Player4UxResultLoadedData data) {
                heard.add("loaded " + data._success);
            }

            public void onResult(Player4UxResultData data) {
                heard.add("result " + data._endPlay);
            }

            public void onEvent(Player4UxEventData data) {
                heard.add("event " + data._eventName + " " + data._eventParam);
            }

            // Only the overloads that take a data object record anything; the others stay empty.
            public void onLoaded(boolean success, String message) {
            }

            public void onResult(boolean success, String message) {
            }

            public void onEvent(String name, String param) {
            }
        };
        // The helper takes its activity from UnityPlayer.currentActivity, so it is set before
        // Init.
        UnityPlayer.currentActivity = app.front();
        Player4UxHelper helper = new Player4UxHelper();
        helper.Init(listener);
        helper.PlayContents(book);
        app.settle(0.5);
        // The merged record path set here must come through as the content's __record event.
        AudioManager.setMergeRecordFilePath("/sdcard/song.mp3");
        // Two backs must still give a single result, between the record event and the end of the
        // list.
        app.play("back back");
        assertEquals("[loaded true, event __record /sdcard/song.mp3, result true]", heard.toString());
    }
}
