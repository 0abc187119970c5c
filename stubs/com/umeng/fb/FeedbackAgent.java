// Stand-in for the Umeng feedback SDK, which these machines cannot have: it keeps the user's
// contact details and the messages they sent in memory for the running process; no reply ever
// comes back.
package com.umeng.fb;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackAgent {

    private static final List<String> userReplies = new ArrayList<>();
    private static final Map<String, String> userInfo = new HashMap<>();

    public FeedbackAgent(Context context) {
    }

    public void setUserInfo(Map<String, String> info) {
        userInfo.clear();
        userInfo.putAll(info);
    }

    public Map<String, String> getUserInfo() {
        return new HashMap<>(userInfo);
    }

    public void addUserReply(String text) {
        userReplies.add(text);
    }

    public List<String> getUserReplies() {
        return new ArrayList<>(userReplies);
    }
}
