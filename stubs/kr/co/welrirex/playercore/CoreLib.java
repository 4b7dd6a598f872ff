// Stand-in for the content engine behind CoreLib (a native renderer, not here). It loads a content
// when its document.st exists, hands MTopLayout what the engine would report (the next frame's
// requests, the buttons after a scene change, app-object and text-edit operations and their
// infos) as a test or the start sets them, and keeps what the player sends it (touches, texts,
// record events, camera state, pause) where a test can read it. It draws nothing.
package kr.co.welrirex.playercore;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoreLib {
    // What the engine reports, set by a test or the start.
    public static ContentInfo contentInfo = defaultContentInfo();
    public static SupportInfo nextSupportInfo = new SupportInfo();
    public static ClickEventObject[] clickEventObjects = new ClickEventObject[0];
    public static final List<AppObjectOperation> appObjectOperations = new ArrayList<>();
    public static final Map<Long, AppObjectInfo> appObjectInfos = new HashMap<>();
    public static final List<TextEditObjectOperation> textEditObjectOperations = new ArrayList<>();
    public static final Map<Long, TextEditObjectInfo> textEditObjectInfos = new HashMap<>();
    public static final Map<Integer, Float> audioVolumes = new HashMap<>();
    public static int globalVersion = 27;

    // What the player sent the engine.
    public static String loadedPath;
    public static final List<String> events = new ArrayList<>();
    public static final List<String> texts = new ArrayList<>();
    public static final List<String> recordEvents = new ArrayList<>();
    public static boolean cameraState = false;
    public static boolean paused = false;
    public static int frames = 0;

    static ContentInfo defaultContentInfo() {
        ContentInfo info = new ContentInfo();
        info.width = 1024;
        info.height = 768;
        return info;
    }

    public static ContentInfo loadContent(String documentPath, float unitPerPixels) {
        if (!new File(documentPath).isFile()) return null;
        loadedPath = documentPath;
        return contentInfo;
    }

    public static boolean update() {
        frames++;
        return true;
    }

    public static void draw() {
    }

    /** Hands over the next frame's requests once. */
    public static void checkSupportInfo(SupportInfo info) {
        copy(nextSupportInfo, info);
        nextSupportInfo = new SupportInfo();
    }

    /** Fills the player's object with the engine's values, as the engine does. */
    static void copy(Object from, Object to) {
        try {
            for (Field field : from.getClass().getFields()) field.set(to, field.get(from));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ClickEventObject[] getClickEventObjects() {
        return clickEventObjects;
    }

    public static boolean existsAppObjectOperations() {
        return !appObjectOperations.isEmpty();
    }

    public static AppObjectOperation[] checkAppObjectOperations() {
        AppObjectOperation[] operations = appObjectOperations.toArray(new AppObjectOperation[0]);
        appObjectOperations.clear();
        return operations;
    }

    public static void checkAppObjectInfo(long id, AppObjectInfo info) {
        copy(appObjectInfos.getOrDefault(id, new AppObjectInfo()), info);
    }

    public static boolean existsTextEditObjectOperations() {
        return !textEditObjectOperations.isEmpty();
    }

    public static TextEditObjectOperation[] checkTextEditObjectOperations() {
        TextEditObjectOperation[] operations = textEditObjectOperations.toArray(new TextEditObjectOperation[0]);
        textEditObjectOperations.clear();
        return operations;
    }

    public static void checkTextEditObjectInfo(long id, TextEditObjectInfo info) {
        copy(textEditObjectInfos.getOrDefault(id, new TextEditObjectInfo()), info);
    }

    public static void pressEvent(int id, float x, float y, boolean primary) {
        events.add("press " + id + " " + x + " " + y + " " + primary);
    }

    public static void moveEvent(int id, float x, float y) {
        events.add("move " + id + " " + x + " " + y);
    }

    public static void releaseEvent(int id, float x, float y) {
        events.add("release " + id + " " + x + " " + y);
    }

    public static void setTextEditObjTextString(String text) {
        texts.add("done " + text);
    }

    public static void textEditUpdate(String text) {
        texts.add("update " + text);
    }

    public static void readTextFeatures(String contentDir) {
    }

    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    public static void notifyVideoStopped() {
        events.add("videoStopped");
    }

    public static void notifyVideoStoppedById(int id) {
        events.add("videoStopped " + id);
    }

    public static void setCoreCameraState(boolean on) {
        cameraState = on;
    }

    public static int curGlobalVersion() {
        return globalVersion;
    }

    public static float getAudioVolume(int id) {
        return audioVolumes.getOrDefault(id, 1.0f);
    }

    public static void recordFailedEvent() {
        recordEvents.add("failed");
    }

    public static void recordStoppedEvent() {
        recordEvents.add("stopped");
    }

    public static void recordMergeCompletedEvent() {
        recordEvents.add("mergeCompleted");
    }
}
