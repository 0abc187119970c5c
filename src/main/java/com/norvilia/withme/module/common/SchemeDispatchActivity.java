/*
 * Handles dalriria-scheme links for a logged-in user and sends logged-out users to login. A copy
 * link puts its text on the clipboard, a wakeupApp link opens the home page with invite
 * parameters, and anything else just closes.
 */
package com.norvilia.withme.module.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventBuilder;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.module.home.HomePageActivity;
import com.norvilia.withme.utils.ClipboardHelper;
import com.norvilia.withme.utils.LoginRedirect;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.UrlParamParser;

import java.util.Map;

public class SchemeDispatchActivity extends BaseActivity {

    public String schemePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
            return;
        }
        if (UserStore.getLoginType() < 1 || StringUtil.isBlank(UserStore.getUserId())) {
            LoginRedirect.startLogin(this);
            finish();
        } else {
            handleIntent(getIntent());
            // With true, the whole task moves to the background whether or not this activity is
            // its root.
            moveTaskToBack(true);
        }

    }

    /**
     * A later link delivered to an existing instance is handled the same way, without repeating
     * the login check.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public void handleIntent(Intent intent) {
        if("dalriria".equals(intent.getScheme())){
            // Drops the scheme prefix and URL-decodes the rest, so the prefix checks below see
            // only the path.
            schemePath = StringUtil.urlDecodeSafe(StringUtil.substringFrom(intent.getDataString(), "dalriria://".length()));
            Log.i("SchemeDispatchActivity", "schemeStr="+schemePath);
            EventBuilder.create("SCHEME_DALRIRIA").addParam("schemeStr", schemePath).send();
            if (schemePath.startsWith("copy/")) {
                // For copy/abc the split gives copy and abc, and abc is copied. For copy/ the
                // trailing empty part is dropped, the length is 1, and nothing is copied, though
                // the screen still finishes.
                String[] search = schemePath.split("/");
                if (search.length > 1) {
                    ClipboardHelper.copyToClipboard(this, search[1]);
                    ToastUtil.showRes(R.string.copy_qq_clipboard);
                }
                finish();
            } else if(schemePath.startsWith("wakeupApp")) {
                // Query values missing from the link are put as null extras.
                Map<String, String> params = UrlParamParser.parseQueryParams(schemePath);
                Intent it = new Intent(this, HomePageActivity.class);
                it.putExtra("invite_code", params.get("invite_code"));
                it.putExtra("group_name", params.get("group_name"));
                startActivity(it);
                finish();
            }else {
                finish();
            }
        } else {
            finish();
        }
    }
}
