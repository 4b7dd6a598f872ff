// Stand-in for Mp3Recorder (a microphone and an mp3 encoder, a device): creates the recording
// file on start and closes it on stop; no sound is captured.
package com.buihha.audiorecorder;

import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Recorder {
    private FileOutputStream output;

    public void startRecording(String path) throws IOException {
        output = new FileOutputStream(path);
    }

    public void stopRecording() throws IOException {
        if (output != null) output.close();
        output = null;
    }
}
