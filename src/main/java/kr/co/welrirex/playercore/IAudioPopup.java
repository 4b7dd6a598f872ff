/*
 * Lets AudioManager ask its activity for the record, storage, completion, play, file-name and
 * merge popups, each answering through an IActionListener.
 */
package kr.co.welrirex.playercore;

/**
 * The popups AudioManager asks its activity for.
 */
public interface IAudioPopup {
    void showRecordAlert(IActionListener listener);

    void showStorageShortAlert(IActionListener listener);

    void showRecordeCompleteAlert(IActionListener listener);

    void showPlayPopup(boolean bClose, IActionListener listener);

    void showFileNamePopup(IActionListener listener);

    void showMergePopup(IActionListener listener);
}
