/*
 * Shows the angel's level, online minutes, good-evaluation count and price per minute, all read
 * from AngelStore. A tip button opens a dialog explaining how good evaluations are earned, and the
 * rule button logs an event and opens the level rules in WebViewActivity. showLevelInfo runs once
 * on create and again whenever the AngelCallbacks runnables run, because registerRefresh adds it
 * under this activity's hash code.
 */
package com.norvilia.withme.module.telchat.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UrlConfig;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.module.callback.events.AngelCallbacks;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.common.WebViewActivity;
import com.norvilia.withme.ui.dialog.MessageDialog;

public class AngelLevelActivity extends BaseBarActivity {

    private TextView levelText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_angel_level_view);
        setIconsVisible(R.id.action_back);
        setTitle("等级");

        levelText = (TextView) findViewTyped(R.id.level_txt);

        bindClick(R.id.angel_goodeva_tip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MessageDialog(getBaseActivity())
                        .setTitle("提示")
                        .setContent("每通电话, 天使与用户互动超过5分钟, 系统默认好评+1")
                        .setIknownButtonColor("我知道了", ResourceUtils.getColor(R.color.app_angel_green), null)
                        .show();
            }
        });

        bindClick(R.id.level_rule, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("TEL_CHAT_ANGEL_LOOK_RULE");
                Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
                intent.putExtra("url", UrlConfig.getAngelUpdateUrl());
                intent.putExtra("title", "等级规则");
                startActivity(intent);
            }
        });

        showLevelInfo();
        registerRefresh();

    }

    private void showLevelInfo() {
        // The refresh runnable can fire after this screen has been closed, so views are not
        // touched then.
        if (isDestroyedOrFinishing()) {
            return;
        }
        String level = AngelStore.getAngelLevel() + "级";
        SpannableString ss = new SpannableString(level);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(38, true);
        // The span covers every character except the trailing "级", so only the number is drawn at
        // 38dp. For example, level 12 gives "12级" with the span over indices 0 to 2.
        ss.setSpan(span, 0, level.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        levelText.setText(ss);

        setViewText(R.id.angel_time, AngelStore.getOnlineTime() + "分钟");
        setViewText(R.id.angel_goodeva, AngelStore.getGoodEva() + "个");
        setViewText(R.id.angel_money, AngelStore.getPrice() + "元/分钟");
    }

    private void registerRefresh() {
        // The runnable is registered under this instance's hash code, which keeps one entry per
        // activity instance.
        AngelCallbacks.create().register(hashCode(), new Runnable() {
            @Override
            public void run() {
                showLevelInfo();
            }
        });
    }

}
