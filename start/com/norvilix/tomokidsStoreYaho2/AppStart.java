/*
 * Hosts the whole app inside a Robolectric test and plays a script of user and Dart steps against
 * it, printing what the app does in return. boot must run before play, settle or front: it
 * launches MainActivity, which becomes the bottom of the activity stack, and takes its Dart
 * executor. play reads each step and then calls settle, which advances the main looper and plays
 * Android's part: it launches the activities the app starts, closes finishing ones, creates
 * surfaces and prepares or completes videos. report then prints new Dart calls, dialogs and
 * toasts. The stack, the recorded intents, the surfaces already created and the videos already
 * prepared persist between steps.
 */
package com.norvilix.tomokidsStoreYaho2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.android.providers.media.MediaProvider;
import com.mpgio.provider.SetMpgioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The app's start: boots MainActivity in Robolectric as its host and plays Dart and Android.
 * Run it with: mvn -q test -Dtest=AppStart -Dstart.args="CHANNEL METHOD key=value ... | back | yes | no | wait SECONDS | tap X Y | key NAME"
 * It prints each reply, each call the app makes to Dart, each activity the app starts, each dialog
 * and toast; it launches the app's own activities as Android would, creates their surfaces, and
 * plays a video view's media by reading its stream from the app's local server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * The last controller is the front activity; launchStarted pushes new ones and finishClosed
     * removes finished ones.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Every intent an activity starts is kept here in order, including those with no component,
     * which are recorded but never launched.
     */
    public final List<Intent> started = new ArrayList<>();
    /**
     * Holds the surface views already given their surface callbacks, so that each one is created
     * only once.
     */
    final Set<View> surfaces = new HashSet<>();
    /**
     * Holds the video views whose stream has been fetched and whose prepared or error callback has
     * fired; a view is removed when its completion fires.
     */
    final Set<VideoView> prepared = new HashSet<>();
    public DartExecutor dart;
    public MediaProvider media;
    /**
     * The number of entries in dart.toDart already printed; report prints only those after it.
     */
    int dartSeen = 0;
    /**
     * The last dialog and toast printed, kept so that report prints each dialog or toast text
     * once.
     */
    Object lastDialog;
    CharSequence lastToast;

    @Test
    public void run() throws Exception {
        // The default empty string splits into one empty word, which play skips, so with no
        // arguments the run only boots the app.
        boot();
        play(System.getProperty("start.args", ""));
    }

    /** Registers the device's serial and media providers and ANDROID_ID, and launches MainActivity. */
    public void boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(SetMpgioSystem.class).create(SetMpgioSystem.AUTHORITY);
        media = Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY).get();
        // Gives the app a fixed ANDROID_ID, so every run sees the same device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1c0f7e9b3d2a64");
        // Defaults to a touchscreen device; a test that needs another value has to set it after
        // boot.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);

        // setup() takes the activity through create, start, resume and visible before the Flutter
        // engine is read from it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        stack.add(main);
        dart = main.get().getFlutterEngine().getDartExecutor();
        System.out.println("started " + MainActivity.class.getName());
        // One zero-length step runs the work posted during launch and prints whatever it produced.
        settle(0);
    }

    public Activity front() {
        // The top of the stack; it fails on an empty stack, so it needs boot to have run first.
        return stack.get(stack.size() - 1).get();
    }

    /** Plays the steps a user takes, as the start's arguments say them. */
    public void play(String steps) throws Exception {
        // Steps are split on runs of whitespace; a word that contains "/" names a method channel,
        // and the next word must be the method name.
        String[] words = steps.trim().split("\\s+");
        for (int i = 0; i < words.length; ) {
            String word = words[i++];
            if (word.isEmpty()) continue;
            if (word.contains("/")) {
                String method = words[i++];
                Map<String, Object> arguments = new LinkedHashMap<>();
                // The key=value words that follow become arguments in the given order; "true" and
                // "false" become Booleans and anything else stays a String. Splitting with a limit
                // of 2 keeps further "=" signs in the value, so a=b=c gives a -> "b=c".
                while (i < words.length && words[i].contains("=")) {
                    String[] pair = words[i++].split("=", 2);
                    arguments.put(pair[0], pair[1].equals("true") || pair[1].equals("false") ? Boolean.valueOf(pair[1]) : pair[1]);
                }
                System.out.println("> " + word + " " + method + " " + arguments);
                dart.call(word, method, arguments, new MethodChannel.Result() {
                    public void success(Object result) {
                        System.out.println("< success " + result);
                    }

                    public void error(String code, String message, Object details) {
                        System.out.println("< error " + code + " " + message);
                    }

                    public void notImplemented() {
                        System.out.println("< notImplemented");
                    }
                });
                // A zero-length settle lets the call's reply and any work it posted run before the
                // next step.
                settle(0);
                continue;
            }
            System.out.println("> " + word);
            Activity front = front();
            switch (word) {
                case "back":
                    front.onBackPressed();
                    break;
                case "yes":
                case "no":
                    // Acts on the most recently created dialog, pressing its positive button for
                    // "yes" and its negative button for "no".
                    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                    dialog.getButton(word.equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                    break;
                case "wait":
                    // Takes the next word as seconds, for example "wait 0.2".
                    settle(Double.parseDouble(words[i++]));
                    break;
                case "tap":
                    // Takes the next two words as x and y; the down and up go to the decor view 50
                    // ms apart at the same point, so the window's own dispatch decides which view
                    // gets them.
                    float x = Float.parseFloat(words[i++]), y = Float.parseFloat(words[i++]);
                    long now = SystemClock.uptimeMillis();
                    View decor = front.getWindow().getDecorView();
                    decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                    break;
                case "key":
                    // Names are given without the KEYCODE_ prefix, so "DPAD_RIGHT" becomes
                    // KEYCODE_DPAD_RIGHT; a down and an up are sent to the front activity.
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + words[i++]);
                    front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    break;
                default:
                    // An unknown word is reported and then skipped, and the settle after the
                    // switch still runs.
                    System.out.println("unknown step " + word);
            }
            settle(0);
        }
    }

    /** Lets the app run for the given seconds of its clock, playing Android's part meanwhile. */
    public void settle(double seconds) throws Exception {
        // Time is cut into 100 ms steps, with at least one step: 0.5 s gives 5 steps, and 0 gives
        // a single step that idles the looper for 0 ms, running only tasks already due.
        long steps = Math.max(1, Math.round(seconds * 10));
        for (long s = 0; s < steps; s++) {
            // The short real-time sleep gives other threads time to run between looper steps.
            Thread.sleep(seconds > 0 ? 20 : 5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds > 0 ? 100 : 0));
            launchStarted();
            finishClosed();
            // Works on a copy of the stack because launching and closing can change the stack
            // during a pass.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                // Videos are allowed to end only when time actually passes, so a zero-length
                // settle never fires a completion.
                playWindow(controller.get().getWindow().getDecorView(), seconds > 0);
            }
            report();
        }
    }

    /**
     * Drains each activity's queue of started intents; an intent with a component is built and set
     * up as the new front activity.
     */
    void launchStarted() throws Exception {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            Intent intent;
            while ((intent = shadowOf(controller.get()).getNextStartedActivity()) != null) {
                System.out.println("started " + describe(intent));
                started.add(intent);
                if (intent.getComponent() == null) continue;
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // Only activities in the copy taken at the start are drained here, so the new
                // activity's own starts are picked up on the next step.
                stack.add(Robolectric.buildActivity(type, intent).setup());
                // Runs the new activity's startup work on the main looper before the next intent
                // is handled.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    void finishClosed() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            // The size check means the last remaining activity is never closed, so front always
            // has an activity to return.
            if (controller.get().isFinishing() && stack.size() > 1) {
                controller.pause().stop().destroy();
                stack.remove(controller);
                System.out.println("closed " + controller.get().getClass().getName());
            }
        }
    }

    /** Creates new surfaces at their view's size, and plays a video view's stream. */
    void playWindow(View view, boolean videoMayEnd) throws Exception {
        // VideoView extends SurfaceView, so it has to be tested first; a video view gets media
        // playback here and never the plain surface callbacks.
        if (view instanceof VideoView) {
            playVideo((VideoView) view, videoMayEnd);
        } else if (view instanceof SurfaceView && view.getWidth() > 0 && surfaces.add(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // Each callback is told that the surface was created and then that it changed to
            // RGBA_8888 at the view's size; the copy lets callbacks change the holder's list while
            // this runs.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) playWindow(group.getChildAt(i), videoMayEnd);
        }
    }

    void playVideo(VideoView video, boolean mayEnd) throws Exception {
        String uri = shadowOf(video).getVideoURIString();
        if (uri == null) return;
        // A video that has already been prepared fires its completion once, on the first step that
        // lets videos end. Removing it from prepared means a later step fetches and prepares it
        // again while its URI is still set.
        if (prepared.contains(video)) {
            if (mayEnd && prepared.remove(video)) shadowOf(video).getOnCompletionListener().onCompletion(null);
            return;
        }
        // Reads the whole stream from the URI over HTTP and counts the bytes, throwing the bytes
        // away.
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        int status = connection.getResponseCode();
        long bytes = 0;
        if (status < 300) {
            try (InputStream in = connection.getInputStream()) {
                bytes = in.transferTo(java.io.OutputStream.nullOutputStream());
            }
        }
        System.out.println("media: " + uri + " -> " + status + ", " + bytes + " bytes");
        prepared.add(video);
        // The video counts as prepared only for a status below 300 with a body that is not empty;
        // otherwise onError gets what = 1 and the HTTP status as extra, for example (1, 404), or
        // (1, 200) for an empty body.
        if (status < 300 && bytes > 0) shadowOf(video).getOnPreparedListener().onPrepared(null);
        else shadowOf(video).getOnErrorListener().onError(null, 1, status);
    }

    void report() {
        // Prints each call the app sent to Dart since the last report, in the order it was sent.
        while (dartSeen < dart.toDart.size()) {
            MethodCall call = dart.toDart.get(dartSeen++);
            System.out.println("dart <- " + call.method + " " + call.arguments);
        }
        Object dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog is printed once, when it is a different object from the last one printed and is
        // showing.
        if (dialog != null && dialog != lastDialog && ((AlertDialog) dialog).isShowing()) {
            lastDialog = dialog;
            System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage());
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // Compares by text, so the same toast text shown twice in a row is printed once.
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            System.out.println("toast: " + toast);
        }
    }

    static String describe(Intent intent) {
        // Starts with the component's class name, or with the action when there is no component; a
        // missing action prints as "null".
        StringBuilder text = new StringBuilder(intent.getComponent() != null ? intent.getComponent().getClassName() : String.valueOf(intent.getAction()));
        if (intent.getData() != null) text.append(" ").append(intent.getData());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // String array extras are joined with commas; other values use their toString
                // form.
                text.append(" ").append(key).append("=").append(value instanceof String[] ? String.join(",", (String[]) value) : value);
            }
        }
        return text.toString();
    }
}
