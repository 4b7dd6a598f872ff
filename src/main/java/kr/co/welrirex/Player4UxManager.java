package kr.co.welrirex;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.squareup.otto.Subscribe;

import kr.co.welrirex.viewer.Player4UxActivity;

// send data to Player Activity
public class Player4UxManager {
    private final String TAG = "Player4UxManager";
    private Activity _activity;
    private Player4UxListener _listener;

    /**
     * Leaves the activity and listener null and does not register on the bus.
     */
    public Player4UxManager() {
    }

    public Player4UxManager(Activity activity, Player4UxListener listener) {
        _activity = activity;
        _listener = listener;
        Player4UxBusProvider.getInstance().register(this); //이벤트버스 구독자 등록(구독자객체) //이게 있어야 다시 콜백이 옴
    }

    public void startPlayContent(String contentsPath, String zipFile, boolean writeLog) {
        // 이렇게 의도를 전달하면서 Activity가 실행되도록 할 수 있음
        startPlayContent(contentsPath, zipFile, writeLog, false);
    }

    /**
     * The zip extra is added only when the name is non-empty. The other extras are always sent.
     */
    public void startPlayContent(String contentsPath, String zipFile, boolean writeLog, boolean useTedPermission) {
        Intent intent = new Intent(_activity, Player4UxActivity.class);
        intent.putExtra("hide_navigation", true);
        intent.putExtra("contents_path", contentsPath);
        intent.putExtra("write_log", writeLog);
        intent.putExtra("tedPermission", useTedPermission);

        // zip 파일이 있는 경우에만 전달 해주도록 한다!
        if (zipFile != null && !zipFile.isEmpty())
            intent.putExtra("contents_zip_file", zipFile);

        _activity.startActivity(intent);
    }
    /**
     * Title and message are added only when non-empty. The helper turns null into "", so those
     * extras are left out.
     */
    public void startPlayContentWithMessage(String contentsPath, String zipFile,String title,String message, boolean writeLog, boolean useTedPermission) {
        Intent intent = new Intent(_activity, Player4UxActivity.class);
        //의도 추가
        intent.putExtra("hide_navigation", true);
        intent.putExtra("contents_path", contentsPath);
        if(title != null && !title.isEmpty())
            intent.putExtra("contents_title", title);
        if(message != null && !message.isEmpty())
            intent.putExtra("contents_message", message);
        intent.putExtra("write_log", writeLog);
        intent.putExtra("tedPermission", useTedPermission);

        // zip 파일이 있는 경우에만 전달 해주도록 한다!
        if (zipFile != null && !zipFile.isEmpty())
            intent.putExtra("contents_zip_file", zipFile);

        _activity.startActivity(intent);
    }

    //like a observation 해당 이벤트 핸들러 등록
    @Subscribe
    public void onPlayer4UxResult(Player4UxEvent event) {
        Log.e(TAG, "onPlayer4UxResult::" + event.isPlaying() + ", success: " + event._success + ", endPlay: " + event._endPlay);
        // A failed load unregisters the manager, so it receives no later events. After a
        // successful load it stays registered until the end event.
        if (!event.isPlaying()) { // 로딩 결과 이벤트인 경우
            _listener.onLoaded(event._success, event._errorMessage); // 로딩 결과를 알려줌
            if (!event._success) // 활동을 실행하는데 성공이 아닌 경우
                Player4UxBusProvider.getInstance().unregister(this);
            //이벤트 버스 구독 해지
        } else { // Activity 의 실행이 완료가 되었을 때의 처리!
            // Unregistering after the end event limits each manager to one playback.
            _listener.onEnd(event._endPlay, event._errorMessage);
            Player4UxBusProvider.getInstance().unregister(this);
        }
    }

    @Subscribe
    public void onPlayer4UxEvent(Player4UxEventData data) {
        _listener.onEvent(data._eventName, data._eventParam);
    }
}
