/*
 * A dialog announcing the user's new angel level. On construction it reads the level and price
 * from AngelStore, colors the level digits yellow and fills the layout's text views. A single
 * button closes it.
 */
package com.norvilia.withme.module.telchat.home.popup;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.ui.dialog.BaseDialog;

public class LevelUpdateDialog extends BaseDialog {

    public LevelUpdateDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_level_update_view);
        // The values are read once, at construction, so a dialog that is built early shows
        // whatever level and price AngelStore held at that moment.
        String updateText = "" + String.valueOf(AngelStore.getAngelLevel()) + "";
        SpannableString spannableString = new SpannableString(updateText);
        // The yellow span covers as many leading characters as the level's decimal string has. For
        // example, level 12 colors characters 0 to 2.
        spannableString.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.app_yellow)), 0, String.valueOf(AngelStore.getAngelLevel()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setViewText(R.id.level_update, spannableString);
        setViewText(R.id.level_num, String.valueOf(AngelStore.getAngelLevel()));
        setViewText(R.id.level_desc, "" + AngelStore.getPrice() + "");
        findViewById(R.id.iknown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Each id passed in must name a TextView in dialog_level_update_view, because the found view
     * is cast without a check.
     */
    public void setViewText(int id, CharSequence text) {
        ((TextView)findViewById(id)).setText(text);
    }

}
