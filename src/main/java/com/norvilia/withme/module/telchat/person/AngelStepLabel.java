/*
 * Lets the user pick up to three voice labels for a given sex, fetched from the server and drawn
 * as toggleable tags in a flow layout. When the "type" extra is 2, it edits the labels kept in
 * AngelStore: the stored ones start selected, and confirming sends the chosen label ids to the
 * server, saves them locally, runs AngelCallbacks and closes. With any other type it is a step of
 * the signup chain: it reads the Angel from the intent, attaches the selection and passes it on to
 * AngelMsgEditActivity. The selected map is the one shared state, read by tag rendering, the menu
 * button and both exit paths.
 */
package com.norvilia.withme.module.telchat.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.flowlayout.BGAFlowLayout;

import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.callback.events.AngelCallbacks;
import com.norvilia.withme.module.telchat.model.Angel;
import com.norvilia.withme.module.telchat.model.VoiceAngelLabel;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AngelStepLabel extends BaseBarActivity {

    private int sex;
    private BGAFlowLayout flowLayout;
    /**
     * Keyed by label id, so selecting the same id twice keeps one entry, and the map size is the
     * count checked against the limit of three.
     */
    private HashMap<Integer, VoiceAngelLabel> selectedLabels = new HashMap<>();
    private Angel angel;
    /**
     * 2 means editing the stored labels; any other value, including the default 0, means the
     * signup flow, which needs an "angel" extra.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_label_view);
        setIconsVisible(new Integer[]{R.id.action_back, R.id.action_text_menu});
        setTitle("");
        setViewEnabled(R.id.action_text_menu, false);
        type = getIntent().getIntExtra("type", 0);
        // In edit mode the selection is loaded before loadLabels runs, so tags can be drawn as
        // selected when the response arrives, and the button starts enabled only if some labels
        // were already stored.
        if (type == 2) {
            sex = AngelStore.getSexValue();
            loadSelectedLabels();
            setViewEnabled(R.id.action_text_menu, selectedLabels.size() > 0);
            setMenuTextRes(R.string.sure, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitLabels();
                }
            });
        } else {
            // On the signup path the sex of the passed Angel decides which labels are fetched.
            angel = getIntent().getParcelableExtra("angel");
            sex = angel.getSex();
            setMenuTextRes(R.string.next, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToNextStep();
                }
            });
        }
        flowLayout = (BGAFlowLayout) findViewTyped(R.id.label_container);
        loadLabels();
        registerFinishReceiver(new String[]{"ACTION_BE_ANGEL"});
    }

    private void loadSelectedLabels() {
        List<VoiceAngelLabel> list = AngelStore.getVoiceAngelLabelList();
        if (list != null && list.size() > 0) {
            for (VoiceAngelLabel label : list) {
                selectedLabels.put(label.getLid(), label);
            }
        }
    }

    private void showLabels(List<VoiceAngelLabel> labels) {
        // The null check sits in the loop condition, so a null list draws nothing. Only labels
        // with a non-blank name and status 1 get a tag; labels loaded from the store can still be
        // in the selection without being drawn.
        for (int i = 0; labels != null && i < labels.size(); i++) {
            final VoiceAngelLabel label = labels.get(i);
            if (!StringUtil.isBlankIgnoreSpaces(label.getLabelName()) && label.getStatus() == 1) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_angel_sex_label_item, flowLayout, false);
                final TextView mLabelView = (TextView) view.findViewById(R.id.tag);
                mLabelView.setText(StringUtil.trimOrEmpty(label.getLabelName()));
                // A value of -2 for width and height is ViewGroup.LayoutParams.WRAP_CONTENT.
                flowLayout.addView(view, -2, -2);
                mLabelView.setSelected(isLabelSelected(label));
                mLabelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLabelClicked(v, label);
                    }
                });
            }
        }
    }

    private void onLabelClicked(View v, VoiceAngelLabel label) {
        if (isLabelSelected(label)) {
            v.setSelected(false);
            unselectLabel(label);
        } else {
            // Adding is refused once three are selected, and the view stays unselected; removing
            // is always allowed. For example, with lids 4, 7 and 9 selected, tapping 12 only shows
            // the toast, while tapping 7 drops the selection to two.
            if (selectedLabels.size() >= 3) {
                ToastUtil.showText("最多选择3个标签");
                return;
            }
            v.setSelected(true);
            selectLabel(label);
        }
        // Runs after either branch, so the confirm or next button is enabled exactly while at
        // least one label is selected.
        setViewEnabled(R.id.action_text_menu, selectedLabels.size() > 0);
    }

    private boolean isLabelSelected(VoiceAngelLabel label) {
        // Selection is tested by id, not by object, so a label from the server matches a stored
        // label with the same lid.
        return selectedLabels.get(label.getLid()) != null;
    }

    private void unselectLabel(VoiceAngelLabel label) {
        selectedLabels.remove(label.getLid());
    }

    private void selectLabel(VoiceAngelLabel label) {
        selectedLabels.put(label.getLid(), label);
    }

    private void loadLabels() {
        Params params = new Params();
        // Sends the current sex as the only request parameter, so the labels returned depend on
        // it.
        params.put("", sex);
        HTTP_REQUEST.VOICE_LABEL_RETRIEVE.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // The raw response is parsed into labels and views are added for them; a null or
                // empty list adds none.
                List<VoiceAngelLabel> labels = ResponseParser.parseVoiceLabels(res.toString());
                showLabels(labels);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void goToNextStep() {
        EventAgent.logEvent("TEL_CHAT_STEP_LOC_NEXT");
        // HashMap values come out in no set order, so the list handed on need not follow the
        // on-screen order.
        angel.setLabels(new ArrayList<>(selectedLabels.values()));
        Intent intent = new Intent(getBaseActivity(), AngelMsgEditActivity.class);
        intent.putExtra("angel", (Parcelable) angel);
        // These extras set up the next editor: it is prefilled with the stored signature, shows 14
        // lines, accepts 8 to 50 characters and receives 136 as its type.
        intent.putExtra("desc", AngelStore.getSignature());
        intent.putExtra("title", "");
        intent.putExtra("min_lines", 14);
        intent.putExtra("max_length", 50);
        intent.putExtra("min_length", 8);
        intent.putExtra("hint", "用8-50个字介绍一下自己吧");
        intent.putExtra("type", 136);
        startActivity(intent);
    }

    private void submitLabels() {
        JSONArray array = new JSONArray();
        try {
            // Each selected entry becomes one object holding its label id; null entries or null
            // values are skipped.
            Iterator<Map.Entry<Integer, VoiceAngelLabel>> iterator = selectedLabels.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, VoiceAngelLabel> entry = iterator.next();
                if (entry == null || entry.getValue() == null) {
                    continue;
                }
                JSONObject object = new JSONObject();
                object.put("", entry.getValue().getLid());
                array.put(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LoadingDialog.showLoading(getBaseActivity(), "", true);
        Params params = new Params();
        params.put("json", array.toString());
        HTTP_REQUEST.VOICE_ANGEL_LABEL_INSERT.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // The local store is replaced and the listeners run only after the server
                // succeeds, so a failed request leaves the stored labels as they were.
                AngelStore.setVoiceAngelLabels(new ArrayList<>(selectedLabels.values()));
                AngelCallbacks.create().runAll();
                finish();
            }

            @Override
            public void onFinish() {
                // The dialog shown before the request is closed here rather than in onSuccess,
                // which only saves and finishes.
                LoadingDialog.dismissLoading();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only the signup path logs the back event; edit mode goes back without logging.
        if (type != 2) {
            EventAgent.logEvent("TEL_CHAT_STEP_LOC_BACK");
        }
    }
}
