/*
 * Lets the user edit the tag set of one node and returns the chosen tags to the calling fragment.
 * Tags enter the set from typed text split on separator characters, from prefix suggestions read
 * from the tag database, or from a row of recently used tags. Each tag appears as a chip in a flow
 * layout. The chips keep the same order as selectedTags and sit before a final fixed child, so the
 * index of a tag in the list matches the index of its chip. Removed tags are marked and synced to
 * the database at once. The kept tags are synced when the user finishes, and the result intent
 * carries them back.
 */
package com.norvilia.withme.module.detailFix;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.flowlayout.BGAFlowLayout;

import com.norvilia.dblib.android.TagMap;
import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.db.NodeTagDbHelper;
import com.norvilia.withme.db.TagMapDbHelper;
import com.norvilia.withme.model.WMTag;
import com.norvilia.withme.module.timeline.adapter.TagSearchAdapter;
import com.norvilia.withme.utils.ActivityUtils;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NewTagBuildActivity extends BaseBarActivity implements View.OnClickListener {

    /**
     * The screen is started for a result from a fragment. The bottom-slide call right after the
     * launch pairs with hideToBottom in onBackPressed.
     */
    public static void start(Fragment fragment, int requestCode, String nativeNodeId, ArrayList<WMTag> tags) {
        Intent intent = new Intent(fragment.getActivity(), NewTagBuildActivity.class);
        intent.putExtra("native_node_id", nativeNodeId);
        intent.putParcelableArrayListExtra("tags", tags);
        fragment.startActivityForResult(intent, requestCode);
        ViewUtil.showFromBottom(fragment.getActivity());
    }

    /**
     * The first entry, a space, is the normal form: the text watcher rewrites every other
     * separator to it before splitting.
     */
    public final String[] separators = new String[]{" ", ";", ",", "，", "；", "\n"};
    private ArrayList<WMTag> selectedTags = new ArrayList<>();
    private BGAFlowLayout tagLayout;
    private View suggestLayout;
    private TagSearchAdapter suggestAdapter;
    private EditText editText;
    private List<TagMap> recentTags;
    /**
     * Holds the dend of the last filter call. onKeyDown uses it to tell a delete of typed text
     * apart from a delete on an empty field.
     */
    private int lastFilterDend = 0;
    private String nativeNodeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_tag_build_view);
        ActivityUtils.prepareActivity(this);
        setIconsVisible(R.id.action_close, R.id.action_text_menu);
        onScreenLockChanged(true);
        setTitle(R.string.add_tag);
        setMenuTextRes(R.string.finish, this);
        bindUploadService();
        nativeNodeId = getIntent().getStringExtra("native_node_id");
        editText = findViewTyped(R.id.edit_text);
        suggestLayout = findViewTyped(R.id.auto_layout);
        ListView searchList = findViewTyped(R.id.auto_list);
        searchList.setEmptyView(findViewById(R.id.empty_layout));
        suggestAdapter = new TagSearchAdapter(this);
        searchList.setAdapter(suggestAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a suggestion adds it as a tag, clears the input and hides the
                // suggestion panel.
                TagSearchAdapter.TagItem tagItem = suggestAdapter.getItemAt(position);
                addTag(tagItem.text);
                editText.getText().clear();
                suggestLayout.setVisibility(View.GONE);
            }
        });

        tagLayout = findViewTyped(R.id.autoLine);
        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.showKeyboard(editText);
            }
        });
        setupInput();
        List<WMTag> tags = getIntent().getParcelableArrayListExtra("tags");
        int count = 0;
        // Only incoming tags with status 1 get a chip. Tags with any other status are left out of
        // selectedTags and are therefore not returned.
        while (tags != null && count < tags.size()) {
            if (tags.get(count).status == 1) {
                addTagView(tags.get(count));
            }
            count++;
        }
        // Up to 10 recent tags are read once. refreshHint then draws them, along with their
        // selected state.
        recentTags = TagMapDbHelper.getInstance(this).listRecentTags(10);
        refreshHint();
    }

    private void setupInput() {
        editText.addTextChangedListener(new TextWatcher() {
            // This flag keeps the watcher from handling its own setText. After a separator is
            // processed, the flag is true when setText calls back in, so that nested call only
            // resets it.
            boolean skipChange = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!skipChange) {
                    // Only the newly inserted characters are checked, so an earlier separator does
                    // not fire this branch again.
                    String subStr = s.toString().substring(start, start + count);
                    for (String separator : separators) {
                        if (subStr.contains(separator)) {
                            skipChange = true;
                            break;
                        }
                    }
                    // a separator was typed: turn everything before the last separator into tags
                    if (skipChange) {
                        // For example, after typing a comma the text "foo,bar baz" becomes "foo
                        // bar baz". The last space is at index 7, so "foo" and "bar" become tags
                        // and "baz" stays in the field.
                        int insertIndex = 0;
                        String str = s.toString();
                        for (int i = 1; i < separators.length; i++) {
                            if (str.contains(separators[i])) {
                                str = str.replace(separators[i], separators[0]);
                            }
                        }
                        // Runs of spaces are collapsed so that the split yields no empty pieces
                        // between separators.
                        String separatorX2 = separators[0] + separators[0];
                        while (str.contains(separatorX2)) {
                            str = str.replace(separatorX2, separators[0]);
                        }
                        insertIndex = str.lastIndexOf(separators[0]);
                        String addStr = str.substring(0, insertIndex);

                        String[] tags = addStr.split(separators[0]);
                        for (String tag : tags) {
                            addTag(tag);
                        }
                        str = str.substring(insertIndex + 1);
                        editText.setText(str);
                    }
                } else {
                    skipChange = false;
                }
                // The field is reset to wrap its content after every change so that it can shrink
                // or grow inside the flow layout.
                editText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                editText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                editText.requestLayout();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtil.isBlank(editText.getText().toString())) {
                    suggestLayout.setVisibility(View.GONE);
                    suggestAdapter.update("", null);
                } else {
                    suggestLayout.setVisibility(View.VISIBLE);
                    final String keyword = editText.getText().toString();
                    // The prefix query, limited to 5 results, runs on a background thread.
                    // postSafe applies the results on the main thread together with the keyword
                    // they were searched for.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            final List<TagSearchAdapter.TagItem> tagMapList = TagMapDbHelper.getInstance(getBaseActivity()).listTagsWithPrefix(keyword, 5);
                            postSafe(new Runnable() {
                                @Override
                                public void run() {
                                    suggestAdapter.update(keyword, tagMapList);
                                }
                            });
                        }
                    });
                }
            }
        });
        // The filter allows 15 characters in the field. It still lets input through past that
        // limit when the input contains a separator, so the watcher can split it.
        editText.setFilters(new InputFilter[]{new TagInputFilter(separators, 15)});
    }

    public void addTag(String text) {
        // A blank text is ignored. A seventh tag or an exact duplicate name is refused with a
        // toast. A new tag is bound to this node with status 1.
        if (StringUtil.isBlank(text)) return;
        if (selectedTags.size() >= 6) {
            ToastUtil.showRes(R.string.max_6_tags);
            return;
        }
        for (int i = 0; i < selectedTags.size(); i++) {
            if (text.equals(selectedTags.get(i).tagName)) {
                ToastUtil.showRes(R.string.tag_repeat);
                return;
            }
        }
        final WMTag tag = new WMTag();
        tag.tagName = StringUtil.trimOrEmpty(text);
        tag.native_node_id = nativeNodeId;
        tag.status = 1;
        addTagView(tag);
    }

    private void addTagView(final WMTag tag) {
        // A name made only of spaces gets no chip and is not added to selectedTags.
        if (!StringUtil.isBlankIgnoreSpaces(tag.tagName)) {
            View itemView = getLayoutInflater().inflate(R.layout.item_edit_tag_view, tagLayout, false);
            ((TextView) itemView.findViewById(R.id.edit_tag)).setText(tag.tagName);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeTag(tag);
                }
            });
            // The chip goes in at childCount - 1, so the layout's last child stays last and chip
            // positions keep matching selectedTags.
            tagLayout.addView(itemView, tagLayout.getChildCount() - 1, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            selectedTags.add(tag);
            refreshHint();
        }
    }

    private void refreshHint() {
        // A child count of 1 means only the fixed last child is present, so no tags are selected
        // yet.
        if (tagLayout.getChildCount() == 1) {
            editText.setHint(R.string.tag_only_me_can_see);
        } else {
            editText.setHint("");
        }
        refreshRecentTags();
    }

    private void refreshRecentTags() {
        BGAFlowLayout recentTagContainer = findViewTyped(R.id.recent_tag_container);
        // The recent row is rebuilt from scratch on every tag change so that each selected state
        // stays current. The loop stops at the first recent tag whose name is blank.
        recentTagContainer.removeAllViews();
        if(recentTags!=null) {
            HashSet<String> tagSet = new HashSet<>();
            for(WMTag tag:selectedTags)
            {
                tagSet.add(tag.tagName);
            }
            for (int i = 0; i < recentTags.size() && !StringUtil.isBlankIgnoreSpaces(recentTags.get(i).getTag_name()); i++) {
                TextView icon = (TextView) getLayoutInflater().inflate(R.layout.item_recent_tag_view, null);
                icon.setText(recentTags.get(i).getTag_name());
                recentTagContainer.addView(icon);
                icon.setSelected(tagSet.contains(recentTags.get(i).getTag_name()));
                final String name = recentTags.get(i).getTag_name();
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a recent tag works as a toggle: a selected tag is removed, and
                        // an unselected one is added after the input is cleared.
                        for(WMTag tag:selectedTags)
                        {
                            if(name.equals(tag.tagName))
                            {
                                removeTag(tag);
                                return;
                            }
                        }
                        editText.getText().clear();
                        addTag(name);
                    }
                });
            }
        }
    }

    private void removeTag(WMTag tag) {
        // The list index doubles as the chip index because the two are kept in the same order.
        // Status 98 is written to the database right away for the removed tag.
        int index = selectedTags.indexOf(tag);
        if (index >= 0) {
            selectedTags.remove(index);
            tagLayout.removeViewAt(index);
            tag.status = 98;
            NodeTagDbHelper.getInstance(this).syncTag(tag);
            refreshHint();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                int dend = editText.getSelectionEnd();
                // A delete on an empty field, at position 0, removes the newest tag. Its chip sits
                // just before the fixed last child, at childCount - 2. Otherwise the stored dend
                // is decreased so that later deletes are counted down.
                if (lastFilterDend == 0 && dend <= 0 && tagLayout.getChildCount() > 1) {
                    removeTag(selectedTags.get(tagLayout.getChildCount() - 2));
                } else {
                    lastFilterDend--;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void finishWithTags() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("tags", selectedTags);
        // Only tags still selected are synced here, since removed ones were already synced in
        // removeTag.
        for (int i = 0; i < selectedTags.size(); i++) {
            NodeTagDbHelper.getInstance(this).syncTag(selectedTags.get(i));
        }
        setResult(Activity.RESULT_OK, intent);
        KeyboardUtils.hideKeyboard(editText);
        onBackPressed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_text_menu:
                // When there is pending input, the first tap turns it into a tag and clears the
                // field. Only a tap with an empty field returns the result.
                if (!StringUtil.isBlank(editText.getText().toString().trim())) {
                    addTag(editText.getText().toString().trim());
                    editText.setText("");
                } else {
                    finishWithTags();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(editText);
        // The edited tags are sent only when an upload service is present.
        if(getUploadService()!=null)getUploadService().syncTagBindings();
        super.onBackPressed();
        ViewUtil.hideToBottom(this);
    }

    // limits tag length, but lets input through when it contains a separator
    class TagInputFilter implements InputFilter {
        String[] separators;
        private final int maxLength;

        public TagInputFilter(String[] separators, int maxLength) {
            // Stored one above the given limit, so the checks below use 16 for a limit of 15.
            this.maxLength = maxLength + 1;
            this.separators = separators;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            lastFilterDend = dend;
            // keep is the room left after the replaced range is removed. For example, with 14
            // characters and nothing selected, keep is 16 - 14 = 2.
            int keep = maxLength - (dest.length() - (dend - dstart));
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                // In that example, typing 2 characters at position 14 gives 14 + 2 = 16. The input
                // is then accepted only if it contains a separator; otherwise it is dropped
                // completely.
                if (dstart + end >= maxLength) {
                    for (String separator : separators) {
                        if (source.toString().contains(separator)) {
                            return null;
                        }
                    }
                    return "";
                } else {
                    return null;
                }
            } else {
                // When the input is longer than the room left, the check is made on the prefix
                // that fits. That prefix never ends on the first half of a surrogate pair. The
                // whole input is accepted if the prefix holds a separator, and dropped otherwise,
                // rather than cut short.
                int sub = start + keep;
                if (Character.isHighSurrogate(source.charAt(sub - 1))) {
                    --sub;
                    if (sub == start) {
                        return "";
                    }
                }
                for (String separator : separators) {
                    if (source.subSequence(start, sub).toString().contains(separator)) {
                        return null;
                    }
                }
                return "";
            }
        }
    }
}
