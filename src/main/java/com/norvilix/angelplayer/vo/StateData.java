/*
 * Holds a state code and an optional playing time, and converts them to and from a JSON object
 * keyed by STATE and PLAYINGTIME.
 */
package com.norvilix.angelplayer.vo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StateData {

    public static final String JSON_KEY_STATE = "STATE";
    public static final String JSON_KEY_PLAYINGTIME = "PLAYINGTIME";

    public static final int STATE_START = 0;
    public static final int STATE_PLAYING = 1;

    /**
     * A value of -1 marks a field that no constructor set and that the parsed JSON did not supply.
     */
    public int m_nState = -1;
    public int m_nPlayingTime = -1;

    private String m_strJsonData = null;


    public StateData(int _nState) {
        this.m_nState = _nState;
    }
    public StateData(int _nState, int _nPlayingTime) {
        this.m_nState = _nState;
        this.m_nPlayingTime = _nPlayingTime;
    }


    public StateData(String _strJsonData) {
        this.m_strJsonData = _strJsonData;
        parseJsonData();
    }


    public String toJsonString() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_KEY_STATE, m_nState);
            // Playing time is left out while it is -1, so new
            // StateData(STATE_START).toJsonString() yields {"STATE":0}.
            if(m_nPlayingTime != -1) {
                jsonObject.put(JSON_KEY_PLAYINGTIME, m_nPlayingTime);
            }
        } catch (JSONException jse) {
            Log.e("StateData", jse.getMessage());
        }
        return jsonObject.toString();
    }

    public void parseJsonData() {

        try {
            JSONObject jsonObj = new JSONObject(m_strJsonData);

            // A key that is missing or null keeps the -1 default, and a parse failure is only
            // logged, so both fields can remain -1.
            if(!jsonObj.isNull(JSON_KEY_STATE)) {
                m_nState = jsonObj.getInt(JSON_KEY_STATE);
            }

            if(!jsonObj.isNull(JSON_KEY_PLAYINGTIME)) {
                m_nPlayingTime = jsonObj.getInt(JSON_KEY_PLAYINGTIME);
            }
        } catch (JSONException jse) {
            Log.e("StateData", jse.getMessage());
        }
    }

}
