// Plain stand-in for the game engine's side of the Unity bridge (com.eyugame.mysdk.AndroidToUnity,
// host code that forwards to UnitySendMessage). It prints each message to stdout and keeps it in a
// list that a test or the launcher can read and clear.
package com.eyugame.mysdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AndroidToUnity {

    /** One message sent to the game: its name and its body as sent. */
    public static final class Message {
        public final String name;
        public final String body;

        Message(String name, String body) {
            this.name = name;
            this.body = body;
        }

        @Override
        public String toString() {
            return name + " " + body;
        }
    }

    private static final AndroidToUnity INSTANCE = new AndroidToUnity();
    private static final List<Message> MESSAGES = new ArrayList<>();

    public static AndroidToUnity instance() {
        return INSTANCE;
    }

    public static String JSONStringer(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    /** Null when the text is null or not a JSON object. */
    public static JSONObject StringToJsonObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Null when the text is null or not a JSON array. */
    public static JSONArray StringToJsonArray(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public void SendSDKMessage(String name, String body) {
        System.out.println("AndroidToUnity " + name + " " + body);
        synchronized (MESSAGES) {
            MESSAGES.add(new Message(name, body));
        }
    }

    /** A copy of the messages sent so far, oldest first. */
    public static List<Message> getMessages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    public static void clearMessages() {
        synchronized (MESSAGES) {
            MESSAGES.clear();
        }
    }
}
