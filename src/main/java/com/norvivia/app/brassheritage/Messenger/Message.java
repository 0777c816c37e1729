package com.norvivia.app.brassheritage.Messenger;

import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.Utils.User;

import org.json.JSONObject;

/**
 * A chat message pushed to the app. Keys: isgroup ("true" for a group message), senderid and user
 * (the sender as a User JSON object).
 */
public class Message {
    private boolean isGroup = false;
    private String senderId = "";
    private User user = new User();

    /**
     * Each key is read in its own try, so a missing key leaves only that field at its default.
     */
    public Message(JSONObject object) {
        try {
            isGroup = Global.toBoolean(object.getString("isgroup"));
        } catch (Exception e) {
        }
        try {
            senderId = object.getString("senderid");
        } catch (Exception e) {
        }
        try {
            user = new User(object.getJSONObject("user"));
        } catch (Exception e) {
        }
    }

    public boolean getIsGroup() {
        return isGroup;
    }

    public String getSenderId() {
        return senderId;
    }

    public User getUser() {
        return user;
    }
}
