package kr.co.welrirex.playercore;

import android.media.MediaPlayer;

import java.io.File;

/**
 * One sound the engine plays. A sound started again within AudioManager.judgeDuplicatePlay of a
 * playing one with the same path gets that one as its parents and does not play twice: it follows
 * the parents' playing time.
 */
public class AudioObject {
    public int id;
    public String path;

    private final AudioObject parents;
    MediaPlayer player;
    private float pan;

    public AudioObject(int id, AudioObject parents) {
        this.id = id;
        this.parents = parents;
    }

    /**
     * A path that is not absolute lies in the content folder. Volume scales both channels; pan
     * (-1 left to 1 right) lowers the other one. The object enters AudioManager's map under its id
     * and leaves it when the sound ends by itself.
     */
    public void setData(String path, float pan, float volume, boolean loop, boolean record) {
        this.path = path;
        this.pan = pan;
        if (parents == null) {
            String file = new File(path).isAbsolute() ? path : MTopLayout.getContentDir() + "/" + path;
            player = new MediaPlayer();
            try {
                player.setDataSource(file);
                player.setLooping(loop);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        release();
                        AudioManager.removeAudioObjectList(AudioObject.this.id);
                    }
                });
                player.prepare();
                setVolume(volume);
                player.start();
            } catch (Exception e) {
                ULog.e(AudioManager.TAG, "play failed: " + file + " " + e);
                release();
                return;
            }
        }
        AudioManager.addAudioObjectList(id, this);
    }

    public void release() {
        if (player != null) player.release();
        player = null;
    }

    public void pause() {
        if (player != null && player.isPlaying()) player.pause();
    }

    public void resume() {
        if (player != null && !player.isPlaying()) player.start();
    }

    public void setVolume(float volume) {
        if (player != null) player.setVolume(volume * Math.min(1, 1 - pan), volume * Math.min(1, 1 + pan));
    }

    /**
     * Milliseconds since the sound started.
     */
    public long getPlayingTime() {
        if (parents != null) return parents.getPlayingTime();
        return player == null ? 0 : player.getCurrentPosition();
    }

    public boolean isEqual(int id) {
        return this.id == id;
    }

    public boolean isEqual(int id, String path) {
        return this.id == id || (path != null && path.equals(this.path));
    }

    public boolean isParents() {
        return parents == null;
    }
}
