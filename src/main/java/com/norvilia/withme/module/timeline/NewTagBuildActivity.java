/*
 * Edits the set of tags attached to one node. Tags arrive as a parcelable list, and those with
 * status 1 are shown as views in a flow layout, ahead of the layout's last child. Typed text is
 * split into new tags whenever a separator character is entered. The in-memory tags list and the
 * tag views are kept in the same order, so a list index also serves as a view index. Removed tags
 * are marked and saved at once, and the done action saves the remaining tags and returns them to
 * the caller as a RESULT_OK extra.
 */
package com.norvilia.withme.module.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.bingoogolapple.flowlayout.BGAFlowLayout;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.db.TagDao;
import com.norvilia.withme.utils.ActivityUtils;
import com.norvilia.withme.utils.ViewUtil;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.model.WMTag;

import java.util.ArrayList;
import java.util.List;

public class NewTagBuildActivity extends BaseBarActivity implements View.OnClickListener{

    private String nodeId;

    /**
     * Launches the editor for a result, with the node id and current tags as extras; the Fragment
     * overload below does the same but routes the result to the fragment.
     */
    public static void start(Activity activity, int requestCode, String nodeId, ArrayList<WMTag> tags) {
        Intent intent = new Intent(activity, NewTagBuildActivity.class);
        intent.putExtra("native_node_id", nodeId);
        intent.putParcelableArrayListExtra("tags", tags);
        activity.startActivityForResult(intent, requestCode);
        ViewUtil.showFromBottom(activity);
    }

    public static void start(Fragment fragment, int requestCode, String nodeId, ArrayList<WMTag> tags) {
        Intent intent = new Intent(fragment.getActivity(), NewTagBuildActivity.class);
        intent.putExtra("native_node_id", nodeId);
        intent.putParcelableArrayListExtra("tags", tags);
        fragment.startActivityForResult(intent, requestCode);
        ViewUtil.showFromBottom(fragment.getActivity());
    }

    EditText inputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_tag_build_view);
        ActivityUtils.prepareActivity(this);
        setIconsVisible(new Integer[] {R.id.action_close, R.id.action_text_menu});
        setBarEnabled(true);
        setTitle("添加标签");
        setMenuText("完成", this);
        setupWindow();
        // The node id is copied onto every tag created by addTag.
        nodeId = this.getIntent().getStringExtra("native_node_id");
        inputText = (EditText) findViewTyped(R.id.edit_text);
        tagLayout = (BGAFlowLayout) findViewTyped(R.id.autoLine);
        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.showKeyboard(inputText);
            }
        });
        initListeners();

        // Only tags with status 1 are shown and kept; tags with any other status, such as 98 set
        // by removeTag, are skipped and so are absent from the returned list.
        List<WMTag> tags = this.getIntent().getParcelableArrayListExtra("tags");
        for (int i = 0; tags != null && i < tags.size(); i++) {
            if(tags.get(i).status == 1) {
                addTagView(tags.get(i));
            }
        }
        updateHint();
    }

    /**
     * While positive, backspaceGuard absorbs a backspace-at-start by decrementing instead of
     * removing a tag.
     */
    int backspaceGuard = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                int index = inputText.getSelectionEnd();
                // A backspace with the cursor at the start and at least one tag present removes
                // the last tag: with 3 tags the layout has 4 children, so tags.get(2) is chosen.
                if(backspaceGuard == 0 && index <= 0 && tagLayout.getChildCount() > 1) {
                    removeTag(tags.get(tagLayout.getChildCount() - 2));
                } else if (backspaceGuard > 0) {
                    backspaceGuard --;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private BGAFlowLayout tagLayout;
    /**
     * Holds the tags in the same order as their views, so tags.get(i) belongs to the child at
     * index i.
     */
    private ArrayList<WMTag> tags = new ArrayList<>();

    private void addTagView(final WMTag tag) {
        View view = this.getLayoutInflater().inflate(R.layout.item_edit_tag_view, tagLayout, false);
        TextView tagLabel = (TextView) view.findViewById(R.id.edit_tag);
        tagLabel.setText(tag.tagName);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeTag(tag);
            }
        });
        // Inserting at getChildCount() - 1 keeps the layout's last child at the end, so tags
        // appear in the order they were added; -2 is wrap_content for both dimensions.
        tagLayout.addView(view, tagLayout.getChildCount() - 1, new ViewGroup.MarginLayoutParams(-2, -2));
        updateHint();
        // updateHint reads the child count, which already includes the new view, so calling it
        // before this add still gives the right hint.
        tags.add(tag);
    }

    private void removeTag(WMTag tag) {
        // A tag not in the list is ignored; the same index is used to drop its view because list
        // and children share order.
        int index = tags.indexOf(tag);
        if(index >= 0) {
            tags.remove(index);
            tagLayout.removeViewAt(index);
            updateHint();
            // The tag is marked with status 98 and saved right away, so the removal reaches TagDao
            // even if the screen is left without pressing done.
            tag.status = 98;
            TagDao.getInstance(this).save(tag);
        }
    }

    /**
     * The first separator, a space, is the canonical one: every other separator is rewritten to it
     * before splitting.
     */
    public final String[] separators = new String[] { " ", ";", ",", "，", "；", "\n" };

    private void initListeners() {
        inputText.addTextChangedListener(new TextWatcher() {

            // Set while a conversion rewrites the field; the setText call re-enters onTextChanged,
            // which sees the flag, clears it and skips parsing.
            boolean converting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(!converting) {
                    // Only the newly inserted slice is checked, so a split happens only when the
                    // latest edit contains a separator.
                    String input = s.toString().substring(start, start + count);

                    for(int i = 0; i < separators.length; i ++) {
                        if(input.contains(separators[i])) {
                            converting = true;
                        }
                    }

                    if(converting) {
                        String content = s.toString() ;

                        for(int i = 1; i < separators.length; i ++) {
                            if(content.contains(separators[i])) {
                                content = content.replace(separators[i], separators[0]);
                            }
                        }

                        String spaces = "" + separators[0] + separators[0];
                        while(content.contains(spaces)) {
                            content = content.replace(spaces, separators[0]);
                        }

                        // Example: the field holds "a" and a comma is typed; content becomes "a ",
                        // index is 1, "a" is added as a tag, and the field is reset to the empty
                        // remainder. A leading separator gives index 0 and an empty piece, which
                        // addTag ignores as blank.
                        int index = content.lastIndexOf(separators[0]);

                        String[] contentSplited = content.substring(0, index).split(separators[0]);
                        for(int i = 0; i < contentSplited.length; i ++) {
                            addTag(contentSplited[i]);
                        }
                        inputText.setText(content.substring(index + 1));
                    }
                }
                else {
                    converting = false;
                }

                // -2 is wrap_content; the field is re-measured after each change so it grows and
                // shrinks with its text inside the flow layout.
                inputText.getLayoutParams().height = -2;
                inputText.getLayoutParams().width = -2;
                inputText.requestLayout();
            }
        });

        //加入字数限制等
        InputFilter[] filters = {new TagInputFilter(this, separators, 15)};
        inputText.setFilters(filters);
    }

    private void updateHint() {
        // One child means no tag views are present, so the hint is shown.
        if(tagLayout.getChildCount() == 1) {
            this.inputText.setHint("标签仅自己可见");
        }
        else {
            this.inputText.setHint("");
        }
    }

    public void addTag(String name) {
        // Rejects blank names, a seventh tag, and names equal to an existing tagName; the
        // duplicate test is a case-sensitive String.equals on the name as passed in.
        if(StringUtil.isBlank(name)) return;

        if(tags.size() >= 6) {
            ToastUtil.showText("最多设置6个标签");
            return;
        }

        for(int i = 0; i < tags.size(); i ++) {
            if(name.equals(tags.get(i).tagName)) {
                ToastUtil.showText("标签重复");
                return;
            }
        }

        WMTag tag = new WMTag();
        tag.tagName = StringUtil.trimOrEmpty(name);
        tag.native_node_id = this.nodeId;
        tag.status = 1;
        addTagView(tag);
    }

    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("tags", tags);

        // Every remaining tag is saved, including ones passed in unchanged, before the list is
        // returned.
        for(int i = 0; i < tags.size(); i ++) {
            TagDao.getInstance(this).save(tags.get(i));
        }

        setResult(RESULT_OK, intent);
        KeyboardUtils.hideKeyboard(inputText);
        // onBackPressed closes the screen with the keyboard hidden; the result set above is
        // delivered when the activity finishes.
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(inputText);
        if (getPopup() != null) {
            getPopup().dismiss();
        }

        super.onBackPressed();
        ViewUtil.hideToBottom(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_text_menu:
                // Done doubles as commit: pending text becomes a tag and the screen stays open,
                // and only with an empty field does it save and finish.
                if(StringUtil.isBlank(inputText.getText().toString().trim())) {
                    finishWithResult();
                    return;
                } else {
                    addTag(inputText.getText().toString().trim());
                    inputText.setText("");
                }
                break;
        }
    }
}
