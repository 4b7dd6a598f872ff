package kr.co.welrirex.playercore;

/**
 * A popup's answer; fileName is the text entered where the popup asks for one.
 */
public interface IActionListener {
    void actionYes(String fileName);

    void actionNo();
}
