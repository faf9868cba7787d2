// Stand-in for the Unity engine's UnityPlayer: UnitySendMessage prints one line and keeps it,
// so that a run and a test can read what Unity would get.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String payload) {
        String line = "UnitySendMessage " + gameObject + " " + method + " " + payload;
        messages.add(line);
        System.out.println(line);
    }
}
