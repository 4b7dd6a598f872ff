/*
 * Starts playback of unpacked contents in the player activity and relays its results to a static
 * result listener set by Init. PlayContents checks the path and a busy flag on the caller's
 * thread, reporting failures through onLoaded, then posts a main-thread task that builds a
 * Player4UxManager around an inner listener. The static _isPlaying flag allows one playback at a
 * time across all instances, and a failed load, an end or an error clears it.
 */
package kr.co.welrirex;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import kr.co.welrirex.playercore.ULog;

public class Player4UxHelper {
    private static final String TAG = "Player4UxHelper";

    private Activity _activity;
    private Handler _mainHandler;

    private boolean _useDebug = false;
    /**
     * Static, so a playback started by any helper instance blocks PlayContents on every other
     * instance.
     */
    private static boolean _isPlaying = false;

    // 콜백은 재생마다 한번만 전송함.
    private boolean _sendLoadedCallback = false;
    /**
     * Both flags are reset when each posted playback task runs.
     */
    private boolean _sendEndCallback = false;

    private boolean _useTedPermission = false;

    /**
     * Static: each Init call replaces the listener for every helper instance.
     */
    public static Player4UxResultListener _resultListener;


    public Player4UxHelper() {
        _activity = null;
        _mainHandler = new Handler(Looper.getMainLooper());
    }

    public Player4UxHelper(Activity act) {
        _activity = act;
        _mainHandler = new Handler(Looper.getMainLooper());
    }

    public void Init(Player4UxResultListener listener) {
        Init(listener, false, false);
    }
    public void Init(Player4UxResultListener listener, boolean useDebug) {Init(listener, useDebug, false);}
    public void Init(Player4UxResultListener listener, boolean useDebug, boolean useTedPermission) {
        _resultListener = listener;
        _useDebug = useDebug;
        _useTedPermission = useTedPermission;
        ULog.useLog = useDebug;
        Log.e(TAG, "player4ux result listener init!");
    }


    /**
     * Example: "/data/c/lesson1.zip" gives zipFile "lesson1.zip" and filePath "/data/c/lesson1";
     * the regex drops only the last extension, so "a.b.zip" becomes "a.b".
     */
    public void PlayContentsWithMessage(String filePath, String title, String message){
        File tempFile = new File(filePath);

        String zipFile =  tempFile.getName();
        String contentsName = zipFile.replaceFirst("[.][^.]+$", ""); // 콘텐츠 이름에서 확장자를 제거한다.
        filePath = tempFile.getParentFile()+"/" + contentsName; // 상위 경로에 확장자를 뺀 콘텐츠 이름을 붙인다.
        Log.e(TAG, "PlayerContents filePath: "+filePath +", fileName: " + zipFile );
        // The extension-less path must already exist, because PlayContents checks it and reports a
        // failed load otherwise.
        PlayContents(filePath,zipFile,title,message);
    }

    public void PlayContents(String filePath){
        File tempFile = new File(filePath);

        String zipFile =  tempFile.getName();
        String contentsName = zipFile.replaceFirst("[.][^.]+$", ""); // 콘텐츠 이름에서 확장자를 제거한다.
        filePath = tempFile.getParentFile()+"/" + contentsName; // 상위 경로에 확장자를 뺀 콘텐츠 이름을 붙인다.
        Log.e(TAG, "PlayerContents filePath: "+filePath +", fileName: " + zipFile );
        PlayContents(filePath,zipFile);
    }

    public void PlayContents(String contentsPath, final String zipFile) {
        PlayContents(contentsPath, zipFile,null,null);
    }
    public void PlayContents(String contentsPath, final String zipFile, String title,String message) {
        final String titleName = title == null ? "" : title;
        final String messageName = message == null ? "" : message;
        // The activity is resolved now and captured by the posted task.
        final Activity targetActivity = _activity == null ? UnityPlayer.currentActivity : _activity;
        Log.e(TAG, "contentsPath: " + contentsPath + ", activity: " + (_activity == null));
        // Validation failures are reported synchronously on the caller's thread and leave
        // _isPlaying unchanged.
        if (contentsPath == null || contentsPath.isEmpty()) {
            Log.e(TAG, "contents path is empty!");
            if (_resultListener != null)
                _resultListener.onLoaded(new Player4UxResultLoadedData(false, "contents path is empty!"));
            return;
        }

        File tempFile = new File(contentsPath);
        if(tempFile.exists() == false){
            Log.e(TAG, "contents path file does not exist: "+contentsPath);
            if (_resultListener != null)
                _resultListener.onLoaded(new Player4UxResultLoadedData(false, "contents path file does not exist!"));
            return;
        }

        // _isPlaying is set when playback is posted below, so a second call before it runs fails
        // here.
        if (_isPlaying) {
            Log.e(TAG, "contents is still playing!");
            if (_resultListener != null)
                _resultListener.onLoaded(new Player4UxResultLoadedData(false, "contents is still playing!"));
            return;
        }

        // 재생 결과를 받을 리스너 정의
        final Player4UxListener listener = new Player4UxListener() {
            @Override
            public void onLoaded(boolean success, String message) {
                // Only the first load result of a playback reaches the app; the flag is cleared
                // again only when the next playback task runs.
                if (_sendLoadedCallback)
                    return;

                // A failed load frees the player for another PlayContents call; after a successful
                // load _isPlaying stays set until onEnd or onError.
                if (!success)
                    _isPlaying = false;

                _sendLoadedCallback = true;
                if (_resultListener != null)
                    _resultListener.onLoaded(new Player4UxResultLoadedData(success, message));
            }

            @Override
            public void onEnd(boolean endPlay, String message) {
                // The first end result clears _isPlaying and is forwarded; repeats are dropped
                // until the next playback.
                if (_sendEndCallback)
                    return;
                _sendEndCallback = true;
                _isPlaying = false;
                if (_resultListener != null) {
                    Player4UxResultData resultData = new Player4UxResultData(endPlay, message);
                    _resultListener.onResult(resultData);
                }
            }

            @Override
            public void onError(String error) {
                // Unlike onLoaded and onEnd, errors have no once-only flag, so every error is
                // forwarded as a failed onResult, even after an end result.
                _isPlaying = false;
                if (_resultListener != null) {
                    _resultListener.onResult(new Player4UxResultData(false, error));
                }
            }

            @Override
            public void onEvent(String name, String param) {
                if (_resultListener != null) {
                    Player4UxEventData data = new Player4UxEventData(name, param);
                    _resultListener.onEvent(data);
                }
            }
        };
        // Runs on the main thread; the Player4UxManager constructor registers on the bus before
        // the activity starts, so the activity's result events reach the inner listener.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // 이벤트 버스 등록
                Player4UxBusProvider.getInstance().register(this);
                _isPlaying = true;
                _sendEndCallback = false; // 초기 flag 값으로 부터 시작하기 위해!
                _sendLoadedCallback = false; // 초기 flag 값으로 부터 시작하기 위해!
                // A new manager is created per playback; it unregisters itself from the bus after
                // a failed load or an end event.
                Player4UxManager manager = new Player4UxManager(targetActivity, listener);

                // 전달 받은 정보를 이용해서 이제 콘텐츠를 재생하기 위해 activity 실행하기!
                manager.startPlayContentWithMessage(contentsPath, zipFile,titleName,messageName, _useDebug,_useTedPermission);
            }
        };
        // 메인 스레드 핸들러에 등록하여 실행함.
        _isPlaying = true;
        // Posting returns at once, so later results arrive only through the inner listener.
        _mainHandler.post(r);
    }
}
