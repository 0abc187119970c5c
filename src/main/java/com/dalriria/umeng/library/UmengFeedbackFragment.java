/*
 * onCreateView builds the feedback screen: it creates the feedback agent, hands it the fragment
 * arguments as user info and wires the send button. A send adds the trimmed text as a user reply,
 * clears the input and redraws the history. showHistory rebuilds the history from the agent's
 * whole reply list each time rather than appending to it.
 */
package com.dalriria.umeng.library;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.umeng.fb.FeedbackAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Feedback conversation through the Umeng feedback agent. The arguments (avatar, phone, uid,
 * nickname, city, lunchTime) go along as the user's contact details; the sent messages are listed
 * above the input.
 */
public class UmengFeedbackFragment extends UmengFragment {

    private FeedbackAgent agent;
    private TextView historyView;
    private EditText inputView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_umeng_feedback, container, false);
        historyView = (TextView) view.findViewById(R.id.feedback_history);
        inputView = (EditText) view.findViewById(R.id.feedback_input);
        agent = new FeedbackAgent(getActivity());
        Map<String, String> info = new HashMap<>();
        Bundle args = getArguments();
        // Without arguments the agent still gets an empty map. Each argument is read with
        // getString, so the values are expected to be strings.
        if (args != null) {
            for (String key : args.keySet()) {
                info.put(key, args.getString(key));
            }
        }
        agent.setUserInfo(info);
        view.findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString().trim();
                // Empty or whitespace-only input sends nothing and leaves the input as it is.
                if (!TextUtils.isEmpty(text)) {
                    agent.addUserReply(text);
                    inputView.setText("");
                    showHistory();
                }
            }
        });
        // Fills the history once, before any send.
        showHistory();
        return view;
    }

    private void showHistory() {
        // One reply per line, in the order that getUserReplies returns them.
        historyView.setText(TextUtils.join("\n", agent.getUserReplies()));
    }
}
