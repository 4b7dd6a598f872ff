/*
 * Tests AudioManager's playback, recording and merging through its static API, with the app
 * running under Robolectric. Before each test the app is booted through AppStart and the viewer is
 * opened on an empty content folder. Steps such as "yes" and "no" answer the dialogs the code
 * under test shows, and the static CoreLib.recordEvents list collects what recording reports.
 * Sounds are empty files whose durations come from ShadowMediaPlayer, so play positions follow the
 * clock that app.settle advances.
 */
package kr.co.welrirex.playercore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaRecorder;
import android.widget.EditText;

import com.norvilix.tomokidsStoreYaho2.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric supplies shadowed Android classes, so the media player, recorder, dialogs and
 * file-system stats used below can be set up and read back in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioManagerTest {
    /**
     * JUnit gives each test a fresh temporary root and deletes it afterwards, so files written by
     * one test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new test instance for each test method, so each test also gets its own
     * harness with an empty activity stack.
     */
    AppStart app = new AppStart();
    File content;

    @Before
    public void openViewer() throws Exception {
        content = folder.newFolder("book");
        new File(content, "document.st").createNewFile();
        // recordEvents is a static list that outlives a single test, so it is cleared before the
        // app starts; the assertions then count only this test's events.
        CoreLib.recordEvents.clear();
        // Set before boot so the viewer starts at version 27; the recording test lowers it to 26
        // partway through to check a different report.
        CoreLib.globalVersion = 27;
        app.boot();
        // The contentsPath argument is the folder's path with ".zip" appended, passed as it
        // stands.
        app.play("flutter/ugenesisviewer startUgenesisHelper contentsPath=" + content + ".zip");
    }

    @After
    public void leave() throws Exception {
        // Closes the viewer after each test by pressing back on whichever activity is in front.
        app.play("back");
    }

    /**
     * Writes the text as US-ASCII bytes, replacing any earlier file of that name, and returns the
     * file so callers can pass on its path.
     */
    File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    void sound(String name, int duration) throws Exception {
        File file = write(content, name, "");
        // Registers the empty file's path with ShadowMediaPlayer so that a player opened on it
        // reports the given duration in milliseconds, with a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    /**
     * Expects the latest dialog to hold a single EditText as its view; fills it with the name and
     * then presses the positive button.
     */
    void answerName(String name) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        app.play("yes");
    }

    @Test
    public void soundsPlayPauseResumeAndStop() throws Exception {
        sound("a.mp3", 60000);
        sound("b.mp3", 60000);
        // A 300 ms clip, so it ends during the 0.5 s settle below.
        sound("short.mp3", 300);
        // Ids 1 and 4 both play a.mp3; id 2 is the only one started with true and 0.5f.
        AudioManager.playAudio(1, "a.mp3", false, 0f);
        AudioManager.playAudio(2, "b.mp3", true, 0.5f);
        AudioManager.playAudio(3, "short.mp3", false, 0f);
        AudioManager.playAudio(4, "a.mp3", false, 0f);
        // A second id on a file that is already playing is expected not to report isParents.
        assertFalse(AudioManager.mAudioObjectMap.get(4).isParents());
        // Id 1 is paused before any time passes, so its position must still read 0 after the
        // settle.
        AudioManager.pauseAudio(1);
        // 0.5 s is five 100 ms steps of the looper clock in app.settle.
        app.settle(0.5);
        assertEquals(0, AudioManager.currentTime(1));
        assertTrue(AudioManager.currentTime(2) >= 500);
        // The short clip's 300 ms run ends within the 500 ms just settled, so its id is expected
        // to be gone from the map.
        assertFalse(AudioManager.mAudioObjectMap.containsKey(3));

        AudioManager.resumeAudio(1);
        AudioManager.setVolume(2, 0.4f);
        app.settle(0.2);
        // After the resume, 0.2 s of settling must move id 1 forward by at least 200 ms.
        assertTrue(AudioManager.currentTime(1) >= 200);
        // For id 2, setVolume(2, 0.4f) is expected to leave the right channel at 0.4 and the left
        // at 0.2.
        assertEquals(0.4f, shadowOf(AudioManager.mAudioObjectMap.get(2).player).getRightVolume(), 0.001);
        assertEquals(0.2f, shadowOf(AudioManager.mAudioObjectMap.get(2).player).getLeftVolume(), 0.001);

        AudioManager.stopAudio(1);
        // Stopping id 1 leaves ids 2 and 4, and the map's key set must yield them in that order.
        assertEquals(Arrays.asList(2, 4), new ArrayList<>(AudioManager.mAudioObjectMap.keySet()));
        AudioManager.stopAllAudio();
        assertTrue(AudioManager.mAudioObjectMap.isEmpty());
    }

    @Test
    public void recordingAsksAndReportsByVersion() throws Exception {
        File records = new File(folder.getRoot(), "record");
        records.mkdirs();
        // The file already exists with content "old", so starting a recording on it raises a
        // prompt, which is declined twice below.
        File existing = write(records, "a.mp3", "old");
        AudioManager.startRecord(existing.getPath());
        app.play("no");
        CoreLib.globalVersion = 26;
        AudioManager.startRecord(existing.getPath());
        app.play("no");
        // The first refusal happened under version 27 and the second under 26; they are expected
        // to report "failed" and then "stopped", in that order.
        assertEquals(Arrays.asList("failed", "stopped"), CoreLib.recordEvents);

        AudioManager.startRecord(new File(records, "b.mp3").getPath());
        app.play("yes");
        // The level must still read 0 here, before any storage stats are registered below.
        assertEquals(0f, AudioManager.curRecordVolume(), 0);

        // Gives the temporary root 100000 total, free and available blocks; in this test a
        // recording reports a nonzero level only after this call.
        ShadowStatFs.registerStats(folder.getRoot(), 100000, 100000, 100000);
        // A path inside a folder that does not exist must not start a recording, so the level
        // stays 0.
        AudioManager.startRecord(new File(records, "none/c.mp3").getPath());
        assertEquals(0f, AudioManager.curRecordVolume(), 0);
        AudioManager.startRecord(new File(records, "b.mp3").getPath());
        assertEquals(100f, AudioManager.curRecordVolume(), 0);
        // With space available and a folder that exists, the level reads 100 and the target file
        // is created.
        assertTrue(new File(records, "b.mp3").isFile());
        AudioManager.endRecord(true);
        app.play("yes");
        assertEquals(0f, AudioManager.curRecordVolume(), 0);
        // Two more "stopped" events have arrived since the check above.
        assertEquals(Arrays.asList("failed", "stopped", "stopped", "stopped"), CoreLib.recordEvents);

        AudioManager.startRecord();
        assertEquals(100f, AudioManager.curRecordVolume(), 0);
        // The no-argument form records from the microphone into a file named record.3gp.
        assertTrue(shadowOf(AudioManager.recorder).getOutputPath().endsWith("/record.3gp"));
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(AudioManager.recorder).getAudioSource());
        AudioManager.endRecord(true);
        assertEquals(0f, AudioManager.curRecordVolume(), 0);
    }

    @Test
    public void recordingsMergeInNumberOrderUnderTheNameGiven() throws Exception {
        List<String> events = new ArrayList<>();
        // Collects each event from the top layout as "type value", so the saved paths can be
        // checked below.
        AudioManager.topLayout.setOnEventListener((type, value) -> events.add(type + " " + value));
        File parts = folder.newFolder("parts");
        // The parts are written as 10, 2, 1, so the expected bytes show the merge ordering them by
        // number (1, 2, 10) and not by name or by write order.
        write(parts, "rec_10.mp3", "######C");
        write(parts, "rec_2.mp3", "######B");
        write(parts, "rec_1.mp3", "######A");
        // Merged files are expected in a "record" folder under the app's external files directory.
        String tale = app.front().getExternalFilesDir(null) + "/Norvilix/record/";

        AudioManager.mergeRecordedFile(parts.getPath());
        answerName("song");
        // The merge raises a second dialog after the name is accepted; "no" declines it.
        app.play("no");
        AudioManager.mergeRecordedFile(parts.getPath());
        answerName("song");
        app.play("no");
        // The expected 15 bytes put rec_1's seven bytes first, then rec_2's seven, then rec_10's
        // letter alone.
        assertArrayEquals("######A######BC".getBytes(), Files.readAllBytes(new File(tale, "song.mp3").toPath()));
        // A second merge under the same name must not overwrite: it is saved as song(1).mp3.
        assertTrue(new File(tale, "song(1).mp3").isFile());
        assertEquals(Arrays.asList("__record " + tale + "song.mp3", "__record " + tale + "song(1).mp3"), events);
        assertEquals(Arrays.asList("mergeCompleted", "mergeCompleted"), CoreLib.recordEvents);

        AudioManager.mergeRecordedFile(parts.getPath());
        // A name that contains a slash, whether the input is a folder or a single file, must add
        // no layout event and no record event.
        answerName("no/folder");
        AudioManager.mergeRecordedFile(new File(parts, "rec_2.mp3").getPath());
        answerName("no/folder");
        assertEquals(2, events.size());
        assertEquals(Arrays.asList("mergeCompleted", "mergeCompleted"), CoreLib.recordEvents);

        AudioManager.mergeRecordedFile(folder.newFolder("none").getPath());
        // A folder with no recordings shows this message instead of asking for a name; "yes"
        // dismisses it.
        assertEquals("There is no recording to merge.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        app.play("yes");

        // A path to one part file is merged on its own, so single.mp3 must hold exactly rec_2's
        // bytes.
        AudioManager.mergeRecordedFile(new File(parts, "rec_2.mp3").getPath());
        answerName("single");
        app.play("no");
        assertArrayEquals("######B".getBytes(), Files.readAllBytes(new File(tale, "single.mp3").toPath()));
    }
}
