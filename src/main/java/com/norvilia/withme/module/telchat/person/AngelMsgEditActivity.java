/*
 * Single-field text editor whose title, initial text, input type, line counts, length limits and
 * hint all come from intent extras. When a maximum length is given, input is capped with a length
 * filter and an "n/max" counter is shown. Done is enabled according to a minimum length. Pressing
 * Done either returns the text as "desc" with RESULT_OK, or, for type 136, stores it as the
 * signature of the Parcelable angel and posts a registration. A successful registration is saved
 * through AngelStore and followed by AngelVerifyStep.
 */
package com.norvilia.withme.module.telchat.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.LoadingDialog;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.ToastResponseCallback;
import com.norvilia.withme.module.telchat.model.Angel;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class AngelMsgEditActivity extends BaseBarActivity {

    private EditText descEdit;
    private TextView menuText;
    private TextView indexText;

    /**
     * Stays -1 when the caller passes no "max_length"; that hides the counter and adds no length
     * filter.
     */
    private int maxLength = 0;
    private int minLength = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_angel_des_edit_view);
        setIconsVisible(R.id.action_back, R.id.action_text_menu);

        setTitle(getIntent().getStringExtra("title"));

        menuText = (TextView) findViewTyped(R.id.action_text_menu);
        setMenuTextRes(R.string.finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitResult();
            }
        });

        descEdit = (EditText) setViewText(R.id.angel_desc, getIntent().getStringExtra("desc"));
        if (getIntent().hasExtra("input_type")) {
            descEdit.setInputType(getIntent().getIntExtra("input_type", 0));
        }
        descEdit.setMinLines(getIntent().getIntExtra("min_lines", 1));
        // The default of Integer.MAX_VALUE - 1 leaves the line count effectively unbounded.
        descEdit.setMaxLines(getIntent().getIntExtra("max_lines", Integer.MAX_VALUE - 1));

        minLength = getIntent().getIntExtra("min_length", 1);
        maxLength = getIntent().getIntExtra("max_length", -1);
        // setViewVisible returns the counter view, which is kept even when hidden, so the later
        // setText calls always have a target.
        indexText = (TextView) setViewVisible(R.id.angel_index, maxLength > 0);
        if (maxLength > 0) {
            descEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        if (getIntent().hasExtra("hint")) {
            descEdit.setHint(getIntent().getStringExtra("hint"));
        }

        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with min_length 8 and max_length 50, 7 characters leave Done disabled,
                // and 8 characters enable it and show "8/50".
                menuText.setEnabled(s.length() >= minLength);
                indexText.setText(s.length() + "/" + maxLength);
            }
        });

        // Puts the cursor after the prefilled text.
        descEdit.setSelection(descEdit.getText().length());
        indexText.setText(descEdit.getText().length() + "/" + maxLength);

        // Before the first edit, any non-empty prefilled text enables Done; minLength is checked
        // only from the first change onward.
        menuText.setEnabled(descEdit.getText().length() > 0);

        registerFinishReceiver("ACTION_BE_ANGEL");

    }

    private void submitResult() {
        // Type 136 is the angel registration flow; otherwise the text is returned to the caller.
        if (getIntent().getIntExtra("type", 0) == 136) {
            submitIntroduction();
        } else {
            Intent intent = new Intent();
            intent.putExtra("desc", descEdit.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void submitIntroduction() {
        EventAgent.logEvent("TEL_CHAT_STEP_INTRODUCE_NEXT");
        // Type 136 callers must pass an "angel" Parcelable. Its signature is overwritten with the
        // edited text, and the whole object is then sent.
        Angel angel = getIntent().getParcelableExtra("angel");
        angel.signature = descEdit.getText().toString();
        registerAngel(angel);
    }

    private void registerAngel(final Angel angel) {
        Params params = new Params();
        params.put("audition", angel.audition);
        params.put("photo", angel.photo);
        params.put("sex", angel.sex);
        params.put("nick_name", angel.nickName);
        params.put("signature", angel.signature);
        params.put("answer_type", angel.answerType);
        params.put("constellation", angel.constellation);
        params.put("marry_type", angel.marryType);
        params.put("age", angel.age);
        params.put("live_address", angel.liveAddress);
        params.put("json", angel.getLabelJson());
        HTTP_REQUEST.VOICE_ANGEL_REGISTER.execute(params, new ToastResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String json = response.toString();
                VoiceAngel upgradeAngel = ResponseParser.parseWrappedJson(json, new TypeToken<VoiceAngel>() {
                });
                // Registration counts as successful only when the parsed VoiceAngel has the same
                // uid as the stored account; any other response shows the failure toast.
                if (upgradeAngel != null && AngelStore.getUid().equals(upgradeAngel.getUid())) {
                    EventAgent.logEvent("TEL_CHAT_ANGEL_REGISTER_SUCCESS");
                    // The success toast and AngelVerifyStep wait until saveVoiceAngel runs its
                    // callback, so the next step starts after the angel data is saved.
                    AngelStore.saveVoiceAngel(upgradeAngel, new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showText("升级成功");
                            Intent intent = new Intent(getBaseActivity(), AngelVerifyStep.class);
                            startActivity(intent);
                        }
                    });

                } else {
                    ToastUtil.showText("升级失败");
                }

            }

            @Override
            public void onFinish() {
                LoadingDialog.dismissLoading();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back event is logged only in the registration flow, after super has already handled
        // the back press.
        if (getIntent().getIntExtra("type", 0) == 136) {
            EventAgent.logEvent("TEL_CHAT_STEP_INTRODUCE_BACK");
        }
    }
}
