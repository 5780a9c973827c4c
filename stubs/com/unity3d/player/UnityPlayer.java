/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (the engine is not part of this
 * project). UnitySendMessage prints each message and keeps it, so the host example and the tests
 * can see what the Android side sends to the game objects.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** Every message sent so far, as "object|method|text". */
    public static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String text) {
        String message = gameObject + "|" + method + "|" + text;
        synchronized (messages) {
            messages.add(message);
        }
        System.out.println("UnitySendMessage " + message);
    }
}
