/*
 * Builds a settings-style row with a name, a value shown either as read-only text or as an
 * editable field, an optional arrow and an optional underline. The two-argument constructor
 * inflates the row layout into the view itself and applies the msg_item styled attributes by
 * index. The public setters change the same parts later.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.utils.ScreenUtils;

public class MsgItem extends RelativeLayout{
    private TextView nameText, messageText;
    private View underline;
    private ImageView arrow;
    private EditText editText;

    public MsgItem(Context context) {
        // Passing no attributes leaves the inflated layout's own defaults in place.
        this(context, null);
    }


    public MsgItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_common_message_arrow_item, this, true);
        nameText = (TextView) this.findViewById(R.id.name);
        messageText = (TextView) this.findViewById(R.id.message);
        underline = this.findViewById(R.id.underLine);
        arrow = (ImageView) this.findViewById(R.id.arrow);
        editText = (EditText) this.findViewById(R.id.edit);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.msg_item, 0,0);
            // Index 6 chooses between the edit field and the plain text; only one of them is
            // visible.
            if(a.getBoolean(6, false)){
                editText.setVisibility(VISIBLE);
                messageText.setVisibility(GONE);
            }else{
                editText.setVisibility(GONE);
                messageText.setVisibility(VISIBLE);
            }
            setName(a.getString(0));
            setMessage(a.getString(1));
            setHint(a.getString(4));
            setVisible(a.getBoolean(2, true));
            setDirection(a.getInt(8, 0));
            setArrowVisible(a.getBoolean(3, true));
            // Index 7 defaults to the font_black colour and colours only the plain text, not the
            // edit field.
            setMessageColor(a.getColor(7,
                    ResourceUtils.getColor(R.color.font_black)));

            // Index 5 adds 10 dp of padding to the left of the name and to the right of the arrow.
            if(a.getBoolean(5, false)){
                nameText.setPadding(ScreenUtils.dpToPx(10.0F),0,0,0);
                arrow.setPadding(0,0,ScreenUtils.dpToPx(10.0F),0);
            }

            a.recycle();
        }
    }


    // 1 aligns the message to the left, any other value to the right
    public void setDirection(int direction) {
        messageText.setGravity(direction == 1 ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
        // Set on both views so the hint appears in whichever one is visible.
        messageText.setHint(hint);
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    public void setMessage(String message) {
        // Both views get the same text, so switching which one is visible shows the same value.
        messageText.setText(message);
        editText.setText(message);

        // Moves the cursor after the last character; this step is skipped for null or empty text.
        if(message != null && !message.isEmpty()) editText.setSelection(message.length());
    }

    public void setMessageColor(int color) {
        messageText.setTextColor(color);
    }

    public void setVisible(boolean visible) {
        // Shows or hides only the underline, not the whole row.
        underline.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setArrowVisible(boolean visible) {
        arrow.setVisibility(visible ? VISIBLE : GONE);
    }

}
