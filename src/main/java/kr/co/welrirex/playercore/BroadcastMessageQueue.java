/*
 * Keeps one static concurrent FIFO of broadcast strings, shared by the engine side and MTopLayout;
 * init empties it, and poll returns null once it is empty.
 */
package kr.co.welrirex.playercore;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The messages the engine broadcasts; MTopLayout drains them each frame.
 */
public class BroadcastMessageQueue {
    private static final ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();

    public static void init() {
        queue.clear();
    }

    public static void add(String message) {
        queue.add(message);
    }

    public static int size() {
        return queue.size();
    }

    public static String poll() {
        return queue.poll();
    }
}
