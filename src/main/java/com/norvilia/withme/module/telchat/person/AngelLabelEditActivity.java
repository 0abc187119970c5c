/*
 * Lets an angel edit the self-introduction and pick at most three labels from a server list. On
 * create, the stored signature is shown, the stored labels are loaded into two maps, and the
 * server labels for the angel's sex are fetched, merged and drawn as chips. Tapping a chip sends a
 * delete or insert request, and each success writes the selection back to AngelStore and runs the
 * AngelCallbacks runnables. Editing the introduction goes through AngelMsgEditActivity with
 * request code 5, and the returned text is sent to the server before it is stored and shown.
 */
package com.norvilia.withme.module.telchat.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.flowlayout.BGAFlowLayout;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.callback.events.AngelCallbacks;
import com.norvilia.withme.module.telchat.model.VoiceAngelLabel;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.support.VoiceAccountApi;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AngelLabelEditActivity extends BaseBarActivity {

    private BGAFlowLayout labelContainer;
    /**
     * Current selection keyed by label id. Toggles change it at once, before the server answers,
     * and its size is what limits new picks to three.
     */
    private HashMap<Integer, VoiceAngelLabel> selectedLabels = new HashMap<>();
    /**
     * Snapshot of the stored selection taken at load time. mergeWithSelected removes every id the
     * server returns, so afterwards it holds only stored labels that are missing from the server
     * list.
     */
    private HashMap<Integer, VoiceAngelLabel> originalLabels = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_angel_label_edit_view);
        setIconsVisible(R.id.action_back);
        setTitle("标签介绍");

        labelContainer = (BGAFlowLayout) findViewTyped(R.id.label_container);

        setViewText(R.id.angel_desc_text, AngelStore.getSignature());

        setupEditDesc();

        // loadSelectedLabels has to run first, because the fetch callback merges against
        // originalLabels and marks chips from selectedLabels.
        loadSelectedLabels();
        fetchLabels();

    }

    private void setupEditDesc() {
        bindClick(R.id.angel_edit_desc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), AngelMsgEditActivity.class);
                intent.putExtra("desc", AngelStore.getSignature());
                intent.putExtra("title", "自我介绍");
                // These extras are read by AngelMsgEditActivity. Input is capped at 50 characters
                // with an "n/50" counter, Done is enabled from 8 characters after an edit, and the
                // text comes back as "desc" in onActivityResult.
                intent.putExtra("min_lines", 14);
                intent.putExtra("max_length", 50);
                intent.putExtra("min_length", 8);
                intent.putExtra("hint", "用8-50个字介绍一下自己吧");
                startActivityForResult(intent, 5);
            }
        });
    }

    private void loadSelectedLabels() {

        List<VoiceAngelLabel> selectLabels = AngelStore.getVoiceAngelLabelList();

        for (int i = 0; selectLabels != null && i < selectLabels.size(); i++) {
            // Status is forced to 1 because showLabels skips any label whose status is not 1, and
            // stored labels that get prepended by the merge would otherwise never appear.
            selectLabels.get(i).setStatus(1);
            selectedLabels.put(selectLabels.get(i).getLid(), selectLabels.get(i));
        }
        // Both maps hold the same label objects, so the status set above is seen through either
        // map.
        originalLabels.putAll(selectedLabels);
    }

    private void fetchLabels() {
        Params params = new Params();
        params.put("sex", AngelStore.getSexValue());
        HTTP_REQUEST.VOICE_LABEL_RETRIEVE.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String jsonString = response.toString();
                List<VoiceAngelLabel> angelLabels = ResponseParser.parseVoiceLabels(jsonString);

                angelLabels = mergeWithSelected(angelLabels);

                showLabels(angelLabels);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    // Previously selected labels that the server list does not contain are put in front.
    private List<VoiceAngelLabel> mergeWithSelected(List<VoiceAngelLabel> angelLabels) {

        if (angelLabels == null) {
            angelLabels = new ArrayList<>();
        }

        // Example: originalLabels has ids {4, 7} and the server returns [1, 4, 9]. The loop
        // removes 4, and the code below returns [7, 1, 4, 9].
        for (VoiceAngelLabel label : angelLabels) {
            boolean has = originalLabels.containsKey(label.getLid());
            if (has) {
                originalLabels.remove(label.getLid());
            }
        }

        if (!originalLabels.isEmpty()) {
            Collection<VoiceAngelLabel> labels = originalLabels.values();
            // When several stored labels remain, their order follows HashMap iteration and is not
            // defined.
            angelLabels.addAll(0, labels);
        }

        return angelLabels;
    }

    private boolean isSelected(final VoiceAngelLabel label) {
        // Matching is by lid only, so a server label and a stored label with the same id count as
        // the same label.
        return selectedLabels.get(label.getLid()) != null;
    }

    private void showLabels(List<VoiceAngelLabel> labels) {
        for (int i = 0; labels != null && i < labels.size(); i++) {

            final VoiceAngelLabel label = labels.get(i);
            // Labels with a blank name or a status other than 1 get no chip at all.
            if (StringUtil.isBlankIgnoreSpaces(label.getLabelName()) || label.getStatus() != 1) {
                continue;
            }
            View view = LayoutInflater.from(this).inflate(R.layout.item_angel_sex_label_item, labelContainer, false);

            final TextView textView = (TextView) view.findViewById(R.id.tag);
            textView.setText(StringUtil.trimOrEmpty(label.getLabelName()));
            labelContainer.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // A chip starts selected when its id is already in selectedLabels, whether it came
            // from the server list or the prepended stored labels.
            textView.setSelected(isSelected(label));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLabel(v, label);
                }
            });
        }
    }

    private void toggleLabel(View v, final VoiceAngelLabel label) {
        if (isSelected(label)) {
            v.setSelected(false);
            removeLabel(label);
        } else {
            // Example: with 3 labels selected, tapping an unselected chip only shows the toast,
            // while tapping a selected chip removes it and leaves 2.
            if (selectedLabels.size() >= 3) {
                ToastUtil.showText("最多选择3个标签");
            } else {
                v.setSelected(true);
                addLabel(label);
            }
        }
    }

    private void removeLabel(final VoiceAngelLabel label) {
        // The local map changes before the request is sent; AngelStore is rewritten only in
        // onSuccess.
        selectedLabels.remove(label.getLid());
        Params params = new Params();
        params.put("lid", label.getLid());
        HTTP_REQUEST.VOICE_ANGEL_LABEL_DELETE.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                saveSelectedLabels();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void addLabel(final VoiceAngelLabel label) {
        selectedLabels.put(label.getLid(), label);
        // The insert request carries the whole selection, not just the new label. For example, {3,
        // 8} plus 5 gives [{"lid":3},{"lid":8},{"lid":5}] in map order.
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<Integer, VoiceAngelLabel> entry : selectedLabels.entrySet()) {
                if (entry == null || entry.getValue() == null) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("lid", entry.getValue().getLid());
                array.put(item);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        Params params = new Params();
        params.put("json", array.toString());
        HTTP_REQUEST.VOICE_ANGEL_LABEL_INSERT.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                saveSelectedLabels();
            }

            @Override
            public void onFinish() {
            }
        });
    }


    private void saveSelectedLabels() {
        // The store receives a new list built from the map values, in HashMap order.
        AngelStore.setVoiceAngelLabels(new ArrayList<>(selectedLabels.values()));
        // Runs the runnables registered through AngelCallbacks, the same mechanism
        // AngelLevelActivity uses to register its refresh, so other screens can redraw from the
        // updated store.
        AngelCallbacks.create().runAll();
    }

    private void updateSignature(final String signature) {
        Params params = new Params();
        params.put("signature", signature);
        VoiceAccountApi.dispatchVoiceRequest(getBaseActivity(), params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The store and the on-screen text change only after the server accepts the new
                // signature.
                AngelStore.setSignature(signature);
                setViewText(R.id.angel_desc_text, signature);
            }

            @Override
            public void onFinish() {
            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 5 matches the request started in setupEditDesc, and "desc" is the extra that
        // AngelMsgEditActivity puts into its OK result.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK && data != null) {
            String signature = data.getStringExtra("desc");
            updateSignature(signature);

        }
    }
}
