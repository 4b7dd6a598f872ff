/*
 * Keeps a static registry of sound objects keyed by integer id, drives microphone recording, and
 * copies or merges recorded MP3 pieces into a named output file. init must run first, because
 * dialogs, storage paths and the immersive-mode reset all go through the stored Activity, which is
 * cast to IAudioPopup. A play request releases any object already under its id, and a just-started
 * object with the same key is handed to the new one as its parent. Recording uses either
 * MediaRecorder writing a fixed 3GP file, or an MP3 recorder writing a caller-given path after
 * overwrite and free-space checks; two flags record which one is running. Copy and merge write the
 * first free numbered .mp3 name, store that path, pass it to the top layout and then offer a play
 * popup.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.view.Window;

import com.buihha.audiorecorder.Mp3Recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;

public class AudioManager {
    static final String TAG = AudioManager.class.getSimpleName();

    /**
     * Values for recordType; getOutputMp3 uses them to choose the output subfolder.
     */
    public final static int RECORD_TYPE_TALE = 0;
    public final static int RECORD_TYPE_SONG = 1;

    /**
     * Global and mutable; getOutputMp3 reads it on each call, and any value other than
     * RECORD_TYPE_SONG falls back to the tale folder.
     */
    public static int recordType = RECORD_TYPE_TALE;


    /**
     * Set by init and used for popups, storage directories and the window; the Activity must also
     * implement IAudioPopup, or the casts throw ClassCastException.
     */
    static Activity context;
    /**
     * Receives the merged file path whenever a non-null path is stored.
     */
    static MTopLayout topLayout;

    /**
     * Output name for the MediaRecorder path; getRecordPath places it directly under the storage
     * root.
     */
    static final String RECORD_FILE = "record.3gp";
    /**
     * Both folder constants start and end with a slash, so a root path and a file name can be
     * joined to them with no extra separator.
     */
    static final String RECORD_TALE = "/Norvilix/record/";
    static final String RECORD_SONG = "/Norvilix/recordsong/";
    /**
     * A new MediaRecorder is built on each startRecord(); it is released in endRecord() or when
     * starting fails.
     */
    static MediaRecorder recorder;
    /**
     * Created on first use in startRecordStep3 and reused for later recordings.
     */
    static Mp3Recorder mp3Recorder;

    /**
     * At most one object per id, because addAudioObjectList replaces any earlier entry for that
     * id.
     */
    static HashMap<Integer, AudioObject> mAudioObjectMap = new HashMap<>();

    /**
     * Wall-clock time in ms of the last stopAllAudio run that was not ignored.
     */
    static long stoppedTime;
    final static long judgeDuplicatePlay = 300; // 0.3초 이내에 복제사운드 플레이 발생한 경우

    /**
     * Only one of these flags is expected to be set; endRecord checks isRecording first.
     */
    static boolean isMp3Recording = false;
    static boolean isRecording = false;

    /**
     * Last copied or merged output path; init resets it to null.
     */
    static String mergeRecordFilePath = null;
    static String mergeRecordRootPath = null;

    public static void setMergeRecordRootPath(String v) {
        mergeRecordRootPath = v;
    }

    /**
     * Only a non-null value reaches topLayout, so a null from init only clears the field;
     * topLayout must be set before any non-null value arrives.
     */
    public static void setMergeRecordFilePath(String v) {
        mergeRecordFilePath = v;
        if(mergeRecordFilePath != null) {
            topLayout.setOnEndMergeRecord(mergeRecordFilePath);
        }
    }

    public static String getMergeRecordFilePath() {
        return mergeRecordFilePath;
    }

    /**
     * Must run before any method that touches context or topLayout; it also clears the stored
     * merge path.
     */
    public static void init(Activity act, MTopLayout top) {
        ULog.e(TAG, "init");
        context = act;
        topLayout = top;
        setMergeRecordFilePath(null);
    }

    /**
     * Replaces any object already stored under id, so the map keeps at most one object per id.
     */
    public static void addAudioObjectList(int id, AudioObject obj) {
        if(mAudioObjectMap.containsKey(id)) {
            mAudioObjectMap.remove(id);
        }
        ULog.e(TAG, "addAudioObjectList: "+id);
        mAudioObjectMap.put(id, obj);
    }

    public static void removeAudioObjectList(int id) {
        if(mAudioObjectMap.containsKey(id)) {
            mAudioObjectMap.remove(id);
        }
    }

    /**
     * Uses path.hashCode() as the id, so playing the same path again releases the earlier
     * playback; the sound is not a recording, so path is the play key.
     */
    public static void playAudio(String path, float pan) {
        playAudio(path.hashCode(), path, false, pan, false, path);
    }

    /**
     * The loop ends only because removeAudioObjectList shrinks the map, so each object's id must
     * equal its map key; removal happens through the map and not through an open iterator, which
     * avoids concurrent-modification failures.
     */
    public static void stopAllAudio() {
        ULog.e(TAG, "stopAllAudio begin: "+mAudioObjectMap.size());
        long curTime = System.currentTimeMillis();
        // Calls at 0, 50 and 120 ms: the second is ignored and leaves stoppedTime at 0, and the
        // third runs because 120 - 0 >= 100.
        if(curTime - stoppedTime < 100) {
            // 100ms 이내에 다시 호출된 경우는 무시하도록
            return;
        }
        stoppedTime = curTime;
        Collection<AudioObject> values = mAudioObjectMap.values();
        while (values.size() != 0) {

            AudioObject o = values.iterator().next();
            o.release();
            removeAudioObjectList(o.id);
            ULog.e(TAG, "stopAllAudio: "+o.id);
        }
        mAudioObjectMap.clear();
        ULog.e(TAG, "stopAllAudio end: "+mAudioObjectMap.size());
    }

    public static void pauseAllAudio() {
        Collection<AudioObject> values = mAudioObjectMap.values();
        for(AudioObject o : values) {
            o.pause();
        }
    }

    public static void resumeAllAudio() {
        Collection<AudioObject> values = mAudioObjectMap.values();
        for(AudioObject o : values) {
            o.resume();
        }
    }


    /**
     * Finds the target with isEqual(id) instead of a key lookup; the break is required, because
     * removing from the map while the for-each loop over values continued would throw
     * ConcurrentModificationException.
     */
    public static void removeAudioObject(int id) {
        Collection<AudioObject> values = mAudioObjectMap.values();
        for(AudioObject o : values) {
            if(o.isEqual(id)) {
                o.release();
                removeAudioObjectList(id);
                break;
            }
        }
    }

    /**
     * Returns the first parent object matching both id and path whose getPlayingTime() is at most
     * judgeDuplicatePlay, otherwise null. For example, a value of 120 qualifies and 450 does not.
     */
    public static AudioObject isPlayingSound(int id, String path) {
        Collection<AudioObject> values = mAudioObjectMap.values();
        for(AudioObject tmp : values) {
            if(tmp.isParents() && tmp.isEqual(id, path)) {
                long tmptime = tmp.getPlayingTime();
                if(tmptime <= judgeDuplicatePlay) {
                    ULog.e(TAG, "duplicate id: "+id+", parents id: "+tmp.id);
                    return tmp;
                }
            }
        }
        return null;
    }

    /**
     * Reads the stored volume for id before anything is released. It then releases the current
     * object for id, so the duplicate check only sees the entries that remain, and builds the new
     * object with any parent it finds.
     */
    public static void playAudio(int id, String path, boolean bLoop, float pan, boolean bRecord, String relativePath) {
        ULog.e(TAG, "playAudio : "+id+" : "+path+
                " : "+pan+" : "+relativePath+
                " : "+bRecord+" : "+bLoop);

        float volume = CoreLib.getAudioVolume(id);

        removeAudioObject(id);

        // Recorded sounds are keyed by relativePath, since callers such as playRecorded(int,
        // boolean) pass null as path.
        String play_key = bRecord ? relativePath : path;
        // 방금 같은 아이디로 재생된 소리가 있으면 부모 객체로 넘김
        AudioObject parents = isPlayingSound(id, play_key);

        AudioObject audio = new AudioObject(id, parents);
        audio.setData(play_key, pan, volume, bLoop, bRecord);
    }

    public static void stopAudio(int id) {
        ULog.e(TAG, "stopAudio id: "+id);
        removeAudioObject(id);
    }

    /**
     * Unlike removeAudioObject, this looks the object up directly by map key.
     */
    public static void pauseAudio(int id) {
        if(mAudioObjectMap.containsKey(id)) {
            ULog.e(TAG, "pauseAudio id: "+id);
            mAudioObjectMap.get(id).pause();
        }
    }

    public static void resumeAudio(int id) {
        ULog.e(TAG, "resumeAudio id: "+id);
        if(mAudioObjectMap.containsKey(id)) {
            mAudioObjectMap.get(id).resume();
        }
    }

    /**
     * Pauses every object without removing it; loadAllAudio is the matching resume.
     */
    public static void saveAllAudio() {
        Collection<AudioObject> values = mAudioObjectMap.values();
        for(AudioObject o : values) {
            ULog.e(TAG, "saveAllAudio id: "+o.id);
            o.pause();
        }
    }

    /**
     * Does nothing while isRecording is set. MediaRecorder needs this setter order (source,
     * format, encoder, output file, prepare, start) and throws IllegalStateException if it is
     * broken; on failure the flag is cleared and the recorder released.
     */
    public static void startRecord() {
        try {
            if (!isRecording) {
                isRecording = true;
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(getRecordPath());
                recorder.prepare();
                recorder.start();
            }
        } catch ( IllegalStateException e) {
            e.printStackTrace();
            isRecording = false;
            recorder.release();
        } catch (IOException e) {
            e.printStackTrace();
            isRecording = false;
            recorder.release();
        }
    }

    /**
     * When the target file already exists, asks before overwriting. Yes continues to the storage
     * check; no reports a failed event from global version 27 on, or a stopped event before that.
     * The answer arrives later, so this returns before recording starts.
     */
    public static void startRecord(final String path) {
        ULog.e(TAG, "startRecord : "+path);
        File mp3 = new File(path);
        if (mp3.exists()) {
            IAudioPopup popup = (IAudioPopup) context;
            popup.showRecordAlert(new IActionListener() {
                @Override
                public void actionYes(String fileName) {
                    startRecordStep2(context, path);
                    hideNavigationBar(100);
                }

                @Override
                public void actionNo() {
                    if (CoreLib.curGlobalVersion() >= 27) {
                        CoreLib.recordFailedEvent();
                        ULog.e("ViewerVersion", "===== mp3.exists 1===== " +CoreLib.curGlobalVersion());
                    } else {
                        CoreLib.recordStoppedEvent();
                        ULog.e("ViewerVersion", "===== mp3.exists 2=====" +CoreLib.curGlobalVersion());
                    }
                    hideNavigationBar(100);
                }
            });
        } else {
            startRecordStep2(context, path);
        }
    }

    static void startRecordStep2(Context context, String path) {
        // The path must contain "/record/", otherwise indexOf returns -1 and substring throws. For
        // example, "/sdcard/x/record/a.mp3" gives the root "/sdcard/x".
        String rootPath = path.substring(0, path.indexOf("/record/"));
        ULog.e("########", ">>>> : "+rootPath);
        StatFs stat = new StatFs(rootPath);
        // Both factors are cast to long before multiplying, which prevents int overflow on large
        // volumes.
        long bytesAvailable = (long) stat.getFreeBlocks()
                * (long) stat.getBlockSize();
        ULog.e("########", ">>>> bytesAvailable : "+bytesAvailable);
        // The threshold is 200 × 1024 × 1024 bytes; at or below it the user sees a storage alert
        // instead of a recording.
        if (bytesAvailable > 209715200) {
            startRecordStep3(path);
        } else {
            IAudioPopup popup = (IAudioPopup) context;
            popup.showStorageShortAlert(new IActionListener() {
                @Override
                public void actionYes(String fileName) {
                    if (CoreLib.curGlobalVersion() >= 27) {
                        CoreLib.recordFailedEvent();
                        ULog.e("ViewerVersion", "===== showStorageShortAlert 1=====" );
                    } else {
                        CoreLib.recordStoppedEvent();
                        ULog.e("ViewerVersion", "===== showStorageShortAlert 2=====" );
                    }
                    hideNavigationBar(100);
                }

                @Override
                public void actionNo() {
                    hideNavigationBar(100);
                }
            });
        }
    }

    /**
     * Does nothing while isMp3Recording is set; either caught exception clears the flag so a later
     * attempt can start.
     */
    static void startRecordStep3(String path) {
        try {
            if (!isMp3Recording) {
                isMp3Recording = true;

                if(mp3Recorder == null) {
                    mp3Recorder = new Mp3Recorder();
                }
                mp3Recorder.startRecording(path);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            isMp3Recording = false;
        } catch (IOException e) {
            e.printStackTrace();
            isMp3Recording = false;
        }
    }

    private static String getRecordPath() {
        // Below API 30 the shared external storage root is used; from API 30 on, the app-specific
        // external files directory is used.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/"+RECORD_FILE;
        } else {
            return context.getExternalFilesDir(null).getAbsolutePath() + "/"+RECORD_FILE;
        }
    }



    /**
     * Asks for confirmation only when bAlert is set and an MP3 recording is running. A no answer
     * leaves recording running and only resets the system bars.
     */
    public static void endRecord(boolean bAlert) {
        ULog.e("AudioManager", "endRecord : "+bAlert);
        if(bAlert && isMp3Recording) {
            ULog.e("AudioManager", "endRecord alert!! " + context.getClass().getSimpleName());
            IAudioPopup popup = (IAudioPopup) context;
            popup.showRecordeCompleteAlert(new IActionListener() {
                @Override
                public void actionYes(String fileName) {
                    endRecord();
                    hideNavigationBar(100);
                }

                @Override
                public void actionNo() {
                    hideNavigationBar(100);
                }
            });
        } else {
            endRecord();
        }
    }

    public static void endRecord() {
        // The MediaRecorder branch returns early, so it never sends recordStoppedEvent. The MP3
        // branch, and a call with nothing recording, both do.
        if (isRecording) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            isRecording = false;
            return;
        } else if(isMp3Recording) {
            try {
                mp3Recorder.stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
            isMp3Recording = false;
        }
        CoreLib.recordStoppedEvent();
    }

    /**
     * Yes plays filePath as a recorded sound with a null path and centered pan; bClose is passed
     * through to the popup.
     */
    static void showPlayPopup(boolean bClose, final int id, final String filePath, final boolean bLoop) {
        IAudioPopup popup = (IAudioPopup) context;
        popup.showPlayPopup(bClose, new IActionListener() {
            @Override
            public void actionYes(String fileName) {
                playAudio(id, null, bLoop, 0.0f, true, filePath);
                hideNavigationBar(100);
            }

            @Override
            public void actionNo() {
                hideNavigationBar(100);
            }
        });
    }

    /**
     * Asks through a popup before playing; the overload below plays the fixed record file at once.
     */
    public static void playRecorded(int id, String path, boolean bLoop) {
        showPlayPopup(false, id, path, bLoop);
    }

    public static void playRecorded(int id, boolean bLoop) {
        playAudio(id, null, bLoop, 0.0f, true, getRecordPath());
    }

    /**
     * bRecord is false, so the play key is path, and the record path passed as relativePath does
     * not select the file.
     */
    public static void playAudio(int id, String path, boolean bLoop, float pan) {
        playAudio(id, path, bLoop, pan, false, getRecordPath());
    }

    public static void loadAllAudio() {
        Collection<AudioObject> values = mAudioObjectMap.values();
        for(AudioObject o : values) {
            ULog.e(TAG, "loadAllAudio id: "+o.id);
            o.resume();
        }
    }

    public static void deleteAudio(String path) {
    }

    /**
     * Same effect as stopAudio: the object is released and removed from the map.
     */
    public static void deleteAudio(int id) {
        ULog.e(TAG, "deleteAudio id: "+id);
        stopAudio(id);
    }

    /**
     * Reports the first entry matching id, truncated to int; 0 is returned both when no entry
     * matches and when playback is at its start.
     */
    public static int currentTime(int id) {
        Collection<AudioObject> values = mAudioObjectMap.values();
        for(AudioObject o : values) {
            if(o.isEqual(id)) {
                return (int)o.getPlayingTime();
            }
        }
        return 0;
    }

    /**
     * Each entry that matches isEqual(id) sets the volume on the object stored under key id; if
     * nothing matches, no volume changes.
     */
    public static void setVolume(int id, float val) {
        ULog.e(TAG, "setVolume111: "+id+", val: "+val);
        Collection<AudioObject> values = mAudioObjectMap.values();
        for(AudioObject obj : values) {
            ULog.e(TAG, "setVolume222: "+id+", val: "+val);
            if(obj.isEqual(id)){
                ULog.e(TAG, "setVolume333: "+obj.path+", val: "+val);
                mAudioObjectMap.get(id).setVolume(val);
            }
        }
    }

    public static void setAllVolume(float vol) {
        ULog.e(TAG, "setAllVolume: "+vol);
        Collection<AudioObject> values = mAudioObjectMap.values();
        for(AudioObject obj : values) {
            ULog.e(TAG, "setAllVolume222: "+obj.path+", val: "+vol);
            obj.setVolume(vol);
        }
    }

    /**
     * Not a measured level: 100 while either recorder is active and not null, otherwise 0.
     */
    public static float curRecordVolume() {
        if((isRecording && recorder != null) ||
                (isMp3Recording && mp3Recorder != null)) {
            return 100.0f;
        }
        return 0.0f;
    }

    /**
     * Asks for a name, appends ".mp3" and copies the file to the output folder; copyFile then
     * removes the extension again to find a free numbered name.
     */
    static void moveRecordFile(File file) {

        IAudioPopup popup = (IAudioPopup) context;
        popup.showFileNamePopup(new IActionListener() {
            @Override
            public void actionYes(String fileName) {
                ULog.e("showAlert", "actionYes");

                String toPath = getOutputMp3(fileName+".mp3");

                ULog.e("showAlert", toPath);
                File newFile = new File(toPath);
                copyFile(file, newFile);

                hideNavigationBar(100);
            }

            @Override
            public void actionNo() {
                ULog.e("showAlert", "actionNo");
                hideNavigationBar(100);
            }
        });
    }

    /**
     * Creates both the tale and the song folders on every call, then builds the path from
     * recordType. For example, RECORD_TYPE_SONG and "a.mp3" give root + RECORD_SONG + "a.mp3".
     */
    static String getOutputMp3(String fileName) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            createFolder(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + RECORD_TALE);
            createFolder(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + RECORD_SONG);
        } else {
            createFolder(context.getExternalFilesDir(null).getAbsolutePath() + RECORD_TALE);
            createFolder(context.getExternalFilesDir(null).getAbsolutePath() + RECORD_SONG);
        }

        String recordName = RECORD_TALE;
        if(recordType == RECORD_TYPE_SONG) {
            recordName = RECORD_SONG;
        }

        String outputPath;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            outputPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + recordName + fileName;
        } else {
            outputPath = context.getExternalFilesDir(null).getAbsolutePath() + recordName + fileName;
        }
        ULog.e("getOutputMp3", "outputPath:::: "+outputPath
                + ", fileName::: "+fileName);
        return outputPath;
    }

    static void hideNavigationBar(long ms) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // API 11–13 gets only low-profile mode; API 14 and above gets full-screen, hidden
                // navigation and sticky immersive flags. The reset runs ms after each popup
                // answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // lower api
                    Window w = context.getWindow();
                    View decorView = w.getDecorView();
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Window w = context.getWindow();
                    View decorView = w.getDecorView();
                    decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            |View.SYSTEM_UI_FLAG_FULLSCREEN
                            |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        }, ms);
    }

    /**
     * Any exception is logged and the method returns, so no event, stored path or popup follows a
     * failed copy.
     */
    static void copyFile(File in, File out)  {

        try {
            String outPath = out.getAbsolutePath();

            // Drops the last four characters, so "/d/a.MP3" becomes "/d/a" before the numbering
            // loop adds ".mp3" back.
            if(outPath.toLowerCase().endsWith("mp3")) {
                outPath = outPath.substring(0, outPath.length() - 4);
            }

            String counter = "";
            File tmp = null;
            // The suffix lags the index by one test: "/d/a.mp3" is tried first, then
            // "/d/a(1).mp3", then "/d/a(2).mp3", until a name is free.
            for(int i = 1; ; i++) {
                tmp = new File(outPath + counter + ".mp3");
                if(tmp.exists()) {
                    counter = (String.format("(%d)", i));
                } else {
                    break;
                }
            }
            out = tmp;

            // Try-with-resources closes both streams even when a read or write throws; the data is
            // copied in 1 KB chunks.
            try (FileInputStream fis = new FileInputStream(in);
                 FileOutputStream fos = new FileOutputStream(out)) {
                int data = 0;
                byte[] buffer = new byte[1024];
                while ( (data = fis.read(buffer)) != -1 ) { //데이터 복사
                    fos.write(buffer, 0, data);
                }
                fos.flush();
            }
        } catch(FileNotFoundException e) {
            ULog.e("tag", e.getMessage());
            return;
        } catch(Exception e) {
            ULog.e("tag", e.getMessage());
            return;
        }
        // After a successful copy, from global version 27 on, the merge-completed event fires here,
        // before the new path is stored and the play popup is shown.
        if(CoreLib.curGlobalVersion() >= 27) {
            CoreLib.recordMergeCompletedEvent();
            ULog.e("ViewerVersion", "===== recordMergeCompletedEvent1 =====" );
        }

        // Storing the path also hands it to topLayout, and it happens before the popup lets the
        // user play the copy.
        setMergeRecordFilePath(out.getAbsolutePath());
        showPlayPopup(true, 0, out.getAbsolutePath(), false);
    }

    /**
     * A regular file is copied under a new name. A directory has its entries merged in numeric
     * order. A missing or empty directory only shows a popup whose answers just reset the system
     * bars.
     */
    public static void mergeRecordedFile(String path) {

        File file = new File(path);
        ULog.e("Files", "mergeRecordedFile!! : "+path);
        if(file.exists() && !file.isDirectory()){
            moveRecordFile(file);
            return;
        }
        // listFiles returns null when the path is not a directory or cannot be read; that case
        // takes the popup-only branch.
        File[] files = file.listFiles();
        if(files != null && files.length != 0) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Subtraction is safe here because the parsed numbers are small. For example,
                    // "rec_2.mp3" sorts before "rec_10.mp3", which plain string order would
                    // reverse.
                    return extractNumber(o1.getName()) - extractNumber(o2.getName());
                }

                // 이름에서 순번을 추출하는 헬퍼 메소드
                private int extractNumber(String fileName) {
                    // The text between the first '_' and the last '.' is parsed; names that fail
                    // to parse count as 0 and sort first.
                    int number = 0;
                    try {
                        number = Integer.parseInt(fileName.substring(fileName.indexOf('_')+1, fileName.lastIndexOf('.')));
                    } catch (Exception e) {}
                    return number;
                }
            });
            ULog.e("Files", "Size : " + files.length);
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < files.length; i++) {
                ULog.e("Files", "FileName:" + files[i].getName());
                list.add(files[i].getAbsolutePath());
            }

            IAudioPopup popup = (IAudioPopup) context;
            popup.showFileNamePopup(new IActionListener() {
                @Override
                public void actionYes(String fileName) {
                    ULog.e("showAlert", "actionYes::: "+"fileName::: "+fileName);

                    // No ".mp3" is appended here, because mergeFile adds the extension while
                    // choosing a free name.
                    String toPath = getOutputMp3(fileName);

                    mergeFile(toPath, list);
                    hideNavigationBar(100);
                }

                @Override
                public void actionNo() {
                    ULog.e("showAlert", "actionNo");
                    hideNavigationBar(100);
                }
            });
        } else {
            IAudioPopup popup = (IAudioPopup) context;
            popup.showMergePopup(new IActionListener() {
                @Override
                public void actionYes(String fileName) {
                    hideNavigationBar(100);
                }

                @Override
                public void actionNo() {
                    hideNavigationBar(100);
                }
            });
        }
    }

    /**
     * mkdirs also creates missing parent folders; its result is only logged, and the caller goes
     * on either way.
     */
    static void createFolder(String path) {
        ULog.e("showAlert", "mkdir : " + path);
        File file = new File(path);
        if (!file.exists()) {
            boolean created = file.mkdirs();
            ULog.e("showAlert", "mkdir create success : " + created);
        } else {
            ULog.e("showAlert", "mkdir exist : " + path);
        }
    }

    public static void mergeFile(String outputPath, ArrayList<String> sources) {

        String counter = "";
        File outputFile = null;
        // Picks the first free name. For "/x/song": "/x/song.mp3", then "/x/song(1).mp3",
        // "/x/song(2).mp3" and so on. outputPath is expected without ".mp3", since the loop appends
        // it.
        for(int i = 1; ; i++) {
            String tempStr = outputPath + counter + ".mp3";
            ULog.e("Record Message", "mergeFile create file::: "+tempStr);
            outputFile = new File(tempStr);
            if(outputFile.exists()) {
                counter = (String.format("(%d)", i));
            } else {
                break;
            }
        }
        try {
            // The chosen name was just found to be free, so this normally creates an empty file; a
            // failure is only logged.
            boolean created = outputFile.createNewFile();
            ULog.e("Record Message", "createNewFile alread exist::: "+created);
        } catch (IOException e) {
            ULog.e("Record Message", "createNewFile IOException");
        }
        FileOutputStream fileOutputStream = null;
        try {
            // false opens the file in truncate mode instead of append, so the output holds only
            // the sources written below.
            fileOutputStream = new FileOutputStream(outputFile.getAbsolutePath(), false);
            ULog.e("Record Message", "OutputFile created");
        } catch (FileNotFoundException e) {
            ULog.e("Record Message", "OutputFile Not created");
            e.printStackTrace();
            return;
        }
        for (int i = 0; i < sources.size(); i++) {
            try {
                File sourceFile = new File(sources.get(i));
                ULog.e("TAG", "File Length:" + sourceFile.length() + "," + 0);
                // Each source is read whole into one array sized by its length; the read count is
                // only logged.
                byte[] data = new byte[(int) sourceFile.length()];
                FileInputStream fileInputStream = new FileInputStream(sources.get(i));
                ULog.e("TAG", "Number Of Bytes Readed:" + fileInputStream.read(data));
                fileInputStream.close();
                // From the third source on, the first 6 bytes are dropped before writing; the
                // first two sources are written whole. A source that fails to open or read is
                // logged and skipped, and the merge goes on.
                if (i > 1) {
                    byte[] temp = new byte[data.length - 6];
                    for (int j = 6; j < data.length; j++) {
                        temp[j - 6] = data[j];
                    }
                    data = temp;
                }
                fileOutputStream.write(data);
                ULog.e("TAG", "File " + i + " is Appended");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The completed event, the stored path and the play popup all depend on the close
        // succeeding; if close throws, none of them happen.
        try {
            fileOutputStream.close();
            ULog.e("Record Message", "===== Combine File Closed =====" );
            if(CoreLib.curGlobalVersion() >= 27) {
                CoreLib.recordMergeCompletedEvent();
                ULog.e("ViewerVersion", "===== recordMergeCompletedEvent =====" );
            }
            setMergeRecordFilePath(outputFile.getAbsolutePath());
            showPlayPopup(true, 0, outputFile.getAbsolutePath(), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
