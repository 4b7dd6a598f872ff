/*
 * Runs under Robolectric and checks the player helper end to end through the AppStart script, the
 * local WebServer's byte serving, the DownloadTask's callbacks and broadcast codes, and
 * StateData's JSON round trip. Helpers write seeded random bytes to a temporary folder and serve
 * them on a free port. The download helper records each callback and the result code of each
 * broadcast, then drains the main looper before it returns. Every server a test starts is stopped
 * in a finally block.
 */
package com.norvilix.angelplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvilix.angelplayer.progressivedownload.DownloadCallback;
import com.norvilix.angelplayer.progressivedownload.DownloadTask;
import com.norvilix.angelplayer.progressivedownload.DownloadableItem;
import com.norvilix.angelplayer.progressivedownload.WebServer;
import com.norvilix.angelplayer.vo.StateData;
import com.norvilix.tomokidsStoreYaho2.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import fi.iki.elonen.NanoHTTPD;

@RunWith(RobolectricTestRunner.class)
public class AngelPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    byte[] bytes(int length) {
        byte[] data = new byte[length];
        // Seeding with the length gives the same bytes for the same length on every run.
        new Random(length).nextBytes(data);
        return data;
    }

    File file(String name, byte[] data) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    int port() throws Exception {
        // Binding to port 0 lets the system pick a free port, which is released when the socket
        // closes so the server can take it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    WebServer serve(File file) throws Exception {
        WebServer server = new WebServer(port());
        // The server is told the file's length before it starts; the range numbers below follow
        // from this 2000-byte file.
        server.setFileLength(file.length());
        server.start();
        return server;
    }

    @Test
    public void videoPlaysFromDartToItsEnd() throws Exception {
        AppStart app = new AppStart();
        app.boot();
        // A 3000-byte file stands as the movie; the first message to Dart must be a successful
        // load.
        app.play("flutter/ugenesisviewer startAngelPlayerHelper contentsPath=" + file("movie.mp4", bytes(3000)));
        assertEquals("[playerLoadedListener {success=true, errorMessage=}]", app.dart.toDart.toString());
        app.play("wait 1");
        // After the wait the second message must be the end of play.
        assertTrue(app.dart.toDart.get(1).toString().equals("playerResultListener {errorMessage=, endPlay=true}"));

        // A path that does not exist must fail at load with this message.
        app.play("flutter/ugenesisviewer startAngelPlayerHelper contentsPath=" + folder.getRoot() + "/none.mp4");
        assertEquals("playerLoadedListener {success=false, errorMessage=contents file does not exist!}", app.dart.toDart.get(2).toString());
    }

    @Test
    public void webServerServesMpuRangesAndEtags() throws Exception {
        byte[] data = bytes(2000);
        File mpu = file("clip.mpu", data);
        WebServer server = serve(mpu);
        String uri = server.getServiceUri(null) + mpu.getPath();
        try {
            HttpURLConnection whole = (HttpURLConnection) new URL(uri).openConnection();
            assertEquals(200, whole.getResponseCode());
            assertEquals("video/mp4", whole.getContentType());
            // The full response is the file from byte 512 on, so 2000 - 512 = 1488 bytes are
            // served, and every offset below is shifted by 512.
            assertArrayEquals(Arrays.copyOfRange(data, 512, 2000), read(whole));

            HttpURLConnection part = (HttpURLConnection) new URL(uri).openConnection();
            part.setRequestProperty("Range", "bytes=100-");
            assertEquals(206, part.getResponseCode());
            // An open range from 100 runs to the last served byte, 1487, and its bytes are file
            // bytes 612 to 1999.
            assertEquals("bytes 100-1487/1488", part.getHeaderField("Content-Range"));
            assertArrayEquals(Arrays.copyOfRange(data, 612, 2000), read(part));

            HttpURLConnection probe = (HttpURLConnection) new URL(uri).openConnection();
            probe.setRequestProperty("Range", "bytes=100-199");
            // A closed range 100 to 199 gives 100 bytes, file bytes 612 to 711.
            assertEquals("bytes 100-199/1488", probe.getHeaderField("Content-Range"));
            assertArrayEquals(Arrays.copyOfRange(data, 612, 712), read(probe));

            HttpURLConnection past = (HttpURLConnection) new URL(uri).openConnection();
            past.setRequestProperty("Range", "bytes=1488-");
            // 1488 is one past the last served byte, so the range cannot be met.
            assertEquals(416, past.getResponseCode());

            HttpURLConnection same = (HttpURLConnection) new URL(uri).openConnection();
            // Sending back the full response's ETag must give 304 Not Modified.
            same.setRequestProperty("If-None-Match", whole.getHeaderField("ETag"));
            assertEquals(304, same.getResponseCode());
        } finally {
            server.stop();
        }
    }

    byte[] read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Runs a download to its end and returns the callbacks it gave, then its broadcast result codes. */
    List<String> download(String url, File saveDir) throws Exception {
        return download(RuntimeEnvironment.getApplication(), url, saveDir);
    }

    /**
     * The callbacks are kept in a synchronized list so they can be added from whichever thread
     * runs them. Each broadcast's code is read with -1 as the default when the extra is missing.
     */
    List<String> download(Context owner, String url, File saveDir) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        List<Integer> codes = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                codes.add(intent.getIntExtra("com.norvilix.angelplayer.INTENT_KEY_RESULTCODE", -1));
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("com.norvilix.angelplayer.INTENT_ACTION_DOWNLOADLISTENER"));
        DownloadCallback callback = new DownloadCallback() {
            public void onDownloadStart(DownloadableItem item, long fullLength, boolean localPlay) {
                heard.add("start " + fullLength);
            }

            public void onDownloadIntialBuffered(DownloadableItem item, long fullLength) {
                heard.add("buffered");
            }

            public void onDownloadPercent(DownloadableItem item, int percent) {
            }

            public void onDownloadComplete(DownloadableItem item, boolean preview, long fullLength, boolean localPlay) {
                heard.add("complete");
            }

            public void onDownloadAlreadyExist(DownloadableItem item, long fullLength, boolean localPlay) {
                heard.add("exists");
            }

            public void onDownloadPreviewFileExist(DownloadableItem item, long fullLength, long previewLength) {
            }

            public void onDownloadNetworkError(DownloadableItem item, int errorCode) {
                heard.add("error " + errorCode);
            }

            public void onDownloadNotEnoughMemory(DownloadableItem item) {
                heard.add("memory");
            }

            public void onDownloadUserCancel(DownloadableItem item) {
            }
        };
        // owner may be null; the receiver is still registered on the application context, so
        // broadcasts are heard either way.
        DownloadTask task = new DownloadTask(owner, callback, false, 0);
        task.execute(new DownloadableItem(url, saveDir.getPath(), "movie.mp4"));
        // Waits at most 10 seconds for the task; a longer run makes get throw a TimeoutException
        // and fail the test.
        task.get(10, TimeUnit.SECONDS);
        // Draining the main looper delivers pending broadcasts before the receiver is removed; the
        // codes line is added last, after every callback.
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        heard.add("codes " + codes);
        return heard;
    }

    @Test
    public void downloadCompletesResumesAndReportsErrors() throws Exception {
        byte[] data = bytes(50000);
        File source = file("source.mp4", data);
        WebServer origin = serve(source);
        String url = origin.getServiceUri(null) + source.getPath();
        File saveDir = folder.newFolder("cache");
        File saved = new File(saveDir, "movie.mp4");
        try {
            // A fresh download reports the full length, initial buffering and completion, and
            // broadcasts code 1 then 0.
            assertEquals(Arrays.asList("start 50000", "buffered", "complete", "codes [1, 0]"), download(url, saveDir));
            assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
            // With the whole file already saved, only the exists callback fires, and the final
            // code is 3.
            assertEquals(Arrays.asList("exists", "codes [1, 3]"), download(url, saveDir));

            // Cutting the saved file to 20000 bytes makes the next run finish it; the saved file
            // must again equal all 50000 bytes.
            Files.write(saved.toPath(), Arrays.copyOf(data, 20000));
            assertEquals(Arrays.asList("start 50000", "buffered", "complete", "codes [1, 0]"), download(url, saveDir));
            assertArrayEquals(data, Files.readAllBytes(saved.toPath()));

            Files.write(saved.toPath(), Arrays.copyOf(data, 20000));
            // With a null owner only the file is checked, which must again be complete.
            download(null, url, saveDir);
            assertArrayEquals(data, Files.readAllBytes(saved.toPath()));

            // An address that is not a URL gives error 3001 as both the callback and the final
            // code.
            assertEquals(Arrays.asList("error 3001", "codes [1, 3001]"), download("nothing here", saveDir));
            ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Removing the active network turns the next download into error 2999.
            shadowOf(network).setActiveNetworkInfo(null);
            assertEquals(Arrays.asList("error 2999", "codes [1, 2999]"), download(url, saveDir));
        } finally {
            origin.stop();
        }
    }

    @Test
    public void downloadFromServerThatIgnoresRangesAndLengths() throws Exception {
        byte[] data = bytes(30000);
        // The server reads no request headers: every request gets all the bytes with status 200,
        // either chunked with no length or with a fixed Content-Length.
        NanoHTTPD plain = new NanoHTTPD(port()) {
            @Override
            public Response serve(IHTTPSession session) {
                InputStream body = new ByteArrayInputStream(data);
                return session.getUri().endsWith("chunked") ? newChunkedResponse(Response.Status.OK, "video/mp4", body)
                        : newFixedLengthResponse(Response.Status.OK, "video/mp4", body, data.length);
            }
        };
        plain.start();
        File saveDir = folder.newFolder("plain");
        File saved = new File(saveDir, "movie.mp4");
        try {
            String url = "http://localhost:" + plain.getListeningPort() + "/";
            // With no length in a chunked reply the start reports -1, yet the download still
            // completes.
            assertEquals(Arrays.asList("start -1", "buffered", "complete", "codes [1, 0]"), download(url + "chunked", saveDir));
            assertArrayEquals(data, Files.readAllBytes(saved.toPath()));

            // A 10000-byte partial file is left before the fixed-length request; the full
            // 30000-byte body must replace it, giving exactly the source bytes and not a longer
            // file.
            Files.write(saved.toPath(), Arrays.copyOf(data, 10000));
            assertEquals(Arrays.asList("start 30000", "buffered", "complete", "codes [1, 0]"), download(url + "fixed", saveDir));
            assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        } finally {
            plain.stop();
        }
    }

    @Test
    public void stateDataRoundTripsThroughJson() {
        // State 1 and time 5000 must survive writing to JSON and parsing back.
        StateData parsed = new StateData(new StateData(1, 5000).toJsonString());
        assertEquals(1, parsed.m_nState);
        assertEquals(5000, parsed.m_nPlayingTime);
        // A state made without a time writes only the STATE key.
        assertEquals("{\"STATE\":0}", new StateData(0).toJsonString());
        // JSON that cannot be parsed leaves both fields at -1.
        StateData broken = new StateData("{STATE:");
        assertEquals(-1, broken.m_nState);
        assertEquals(-1, broken.m_nPlayingTime);
    }
}
