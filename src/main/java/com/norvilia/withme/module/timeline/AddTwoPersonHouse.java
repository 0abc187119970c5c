/*
 * Screen for starting a two-person space: it shows the current user's avatar and identify code,
 * and links to friend search and to picking a phone contact. onCreate sets things up in order: the
 * list view and click handlers first, then the code row, whose text and click action depend on
 * whether UserInfo holds a code, then the two menu rows, and last the template request. Template
 * data passes through loadTemplate twice, first from the cached JSON and then from the server
 * response. Each non-empty parse replaces the randomly chosen houseTemplate and rewrites the
 * cache.
 */
package com.norvilia.withme.module.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.model.WMHouseTemplate;
import com.norvilia.withme.module.contacts.PhoneContactsActivity;
import com.norvilia.withme.store.CacheManager;
import com.norvilia.withme.store.UserInfo;
import com.norvilia.withme.ui.imageview.CircleImageView;
import com.norvilia.withme.utils.ClipboardHelper;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public class AddTwoPersonHouse extends BaseBarActivity {

    private ListView listNotAddFriend;

    /**
     * Fills one included row layout. Both child lookups are scoped to the row with the given id,
     * so every row can reuse the item_icon and item_title ids without the lookups clashing.
     */
    private void setupItem(int id, int resId, int resTitle) {
        WMImageView ivIcon = (WMImageView) findChildView(findViewById(id), R.id.item_icon);
        ivIcon.setImageDrawable(getResources().getDrawable(resId));
        TextView tvTitle = (TextView) findChildView(findViewById(id), R.id.item_title);
        tvTitle.setText(resTitle);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_two_person_house);
        setIconsVisible(R.id.action_back);
        setTitle(R.string.add_two_persons_house);
        listNotAddFriend = (ListView) findViewTyped(R.id.list_not_add_friend);
        bindClicks();
        ((CircleImageView) findViewTyped(R.id.house_owner_avatar)).setUrl(UserInfo.getAvatar());
        // A blank code turns the button into a snatch action that opens
        // SnatchIdentifyCodeActivity. Otherwise the button copies the existing code.
        if (StringUtil.isBlank(UserInfo.getIdentifyCode())) {
            ((WMTextView) findViewTyped(R.id.identify_code)).setText(getString(R.string.empty));
            findViewTyped(R.id.identify_code).setVisibility(View.VISIBLE);
            ((WMTextView) findViewTyped(R.id.imm_snatch)).setText(getString(R.string.imm_snatch));
            setClickListener(R.id.imm_snatch, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AddTwoPersonHouse.this, SnatchIdentifyCodeActivity.class));
                }
            });
        } else {
            ((WMTextView) findViewTyped(R.id.identify_code)).setText(UserInfo.getIdentifyCode());
            findViewTyped(R.id.identify_code).setVisibility(View.VISIBLE);
            ((WMTextView) findViewTyped(R.id.imm_snatch)).setText(getString(R.string.copy));
            setClickListener(R.id.imm_snatch, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the code again at click time, so the value copied is whatever UserInfo
                    // holds when the user taps, not when the screen was built.
                    ClipboardHelper.copyToClipboard(AddTwoPersonHouse.this, UserInfo.getIdentifyCode());
                    ToastUtil.showText("M号已复制到剪贴板");
                }
            });
        }
        setupItem(R.id.search_friend, R.drawable.ic_search_friend, R.string.search_friend);
        setupItem(R.id.build_two_person_house, R.drawable.ic_friend_contact, R.string.build_house_with_friend);
        requestTemplates();
    }

    private void bindClicks() {
        findViewTyped(R.id.search_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddTwoPersonHouse.this, SearchFriendActivity.class));
            }
        });
        findViewTyped(R.id.build_two_person_house).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneContactsActivity.start(AddTwoPersonHouse.this, 17, 1);
            }
        });
    }

    private void requestTemplates() {
        // The cached JSON is applied synchronously before the network call, so a template is
        // chosen even if the request fails or has not returned yet. A later non-empty server
        // response replaces it.
        loadTemplate(CacheManager.getInstance(this).getTemplateJson());
        HTTP_REQUEST.HOUSE_TEMPLATE_RETRIEVE.execute(new Params(), new EmptyHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                loadTemplate(response.toString());
            }
        });
    }

    /**
     * Template picked at random from the last parse that produced entries; stays null until some
     * parse yields at least one.
     */
    private WMHouseTemplate houseTemplate;

    private void loadTemplate(String response) {
        if (!StringUtil.isBlank(response)) {
            List<WMHouseTemplate> templates = ResponseParser.parseHouseTemplates(response);
            // An empty, blank or unparseable result leaves both the current template and the cache
            // untouched, so a bad response cannot wipe a good cached copy.
            if (templates != null && templates.size() > 0) {
                // Math.random() returns a value in [0,1), so the index is always in range: with 3
                // templates, 0.99 * 3 = 2.97, which truncates to 2.
                houseTemplate = templates.get((int) (Math.random() * templates.size()));
                // When the input came from the cache, this writes the same string back; when it
                // came from the server, it refreshes the cache for later reads.
                CacheManager.getInstance(this).saveTemplateJson(response);
            }
        }
    }

}
