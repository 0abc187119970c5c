/*
 * Shows the voice-angel profile read from AngelStore as a column of MsgItem rows and lets the user
 * edit each field. Every edit is sent with VoiceAccountApi.requestVoiceAccountWith as a field key
 * and a value. Edits come from a wheel picker, the two-level address popup, or an edit screen
 * whose result arrives in onActivityResult. The rows are never changed directly; they are redrawn
 * from AngelStore when the AngelCallbacks runnable registered in onCreate fires. Province and city
 * data load on a background thread into provinceCities, and the address picker does not open until
 * that load has finished.
 */
package com.norvilia.withme.module.telchat.person;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bingoogolapple.flowlayout.BGAFlowLayout;

import com.norvilia.withme.R;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.model.ProCity;
import com.norvilia.withme.module.callback.events.AngelCallbacks;
import com.norvilia.withme.module.setting.ModifyNickNameActivity;
import com.norvilia.withme.module.telchat.model.VoiceAngelLabel;
import com.norvilia.withme.module.telchat.store.AngelStore;
import com.norvilia.withme.module.telchat.support.VoiceAccountApi;
import com.norvilia.withme.ui.popup.TwoListPopup;
import com.norvilia.withme.ui.popup.WheelPickerPopup;
import com.norvilia.withme.ui.view.MsgItem;
import com.norvilia.withme.utils.ConstellationUtils;
import com.norvilia.withme.utils.CityDataLoader;
import com.norvilia.withme.utils.PinyinUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AngelPersonInfoActivity extends BaseBarActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_person_info_view);
        setIconsVisible(new Integer[]{R.id.action_back});
        setTitle("个人信息");

        // Rows are filled from AngelStore's current values first; the refresh callback then
        // repaints them after later changes, and the city load starts early so the address picker
        // is usually ready by the time it is tapped.
        fillInfoItems();
        setItemClickListeners();
        registerRefreshCallback();
        loadCityData();
    }

    private void registerRefreshCallback() {
        // Registered under this activity's hashCode; the runnable re-reads every row from
        // AngelStore and skips the work once the activity is finishing, so views of a closing
        // screen are not touched.
        AngelCallbacks.create().register(hashCode(), new Runnable() {
            @Override
            public void run() {
                if(isDestroyedOrFinishing()) return;
                fillInfoItems();
            }
        });
    }

    private void fillInfoItems() {
        setItemMessage(R.id.nick_item,AngelStore.getNickName());
        setItemMessage(R.id.sex_item, AngelStore.getSexText());
        // A negative age means unset and shows an empty row rather than a number such as -1.
        setItemMessage(R.id.age_item,
                AngelStore.getAge() < 0 ? "" : String.valueOf(AngelStore.getAge()));
        // AngelStore keeps the constellation 1-based while ConstellationUtils.getName takes a
        // 0-based index, hence the minus one: a stored 5 shows getName(4), matching the picker,
        // which sends idx + 1.
        setItemMessage(R.id.constellation_item, ConstellationUtils.getName(AngelStore.getConstellation() - 1));
        setItemMessage(R.id.accept_item, acceptLabel(AngelStore.getAnswerType()));
        setItemMessage(R.id.marry_item, marryLabel(AngelStore.getMarryType()));
        setItemMessage(R.id.stay_item, AngelStore.getAddress());
        setItemMessage(R.id.desc_item, AngelStore.getSignature());
        fillLabels(R.id.label_item, AngelStore.getVoiceAngelLabelList());

    }

    private void setItemClickListeners() {
        bindClick(R.id.nick_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 17 routes the returned nickname extra to the nick_name update in
                // onActivityResult.
                ModifyNickNameActivity.launchForRegister(getBaseActivity(), AngelStore.getNickName(), 17);
            }
        });

        bindClick(R.id.age_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgePicker();
            }
        });

        bindClick(R.id.constellation_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConstellationPicker();
            }
        });
        bindClick(R.id.accept_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAcceptPicker();
            }
        });
        bindClick(R.id.marry_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMarryPicker();
            }
        });
        bindClick(R.id.stay_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressPicker();
            }
        });
        bindClick(R.id.desc_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is configured with length bounds of 8 to 50; its result comes back
                // under request code 5, and its desc extra becomes the signature update.
                Intent intent = new Intent(getBaseActivity(), AngelMsgEditActivity.class);
                intent.putExtra("desc", AngelStore.getSignature());
                intent.putExtra("title", "自我介绍");
                intent.putExtra("min_lines", 14);
                intent.putExtra("max_length", 50);
                intent.putExtra("min_length", 8);
                intent.putExtra("hint", "用8-50个字介绍一下自己吧");
                startActivityForResult(intent, 5);
            }
        });
        bindClick(R.id.label_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so onActivityResult never sees its return and
                // the label row changes only when fillInfoItems runs again.
                Intent intent = new Intent(getBaseActivity(), AngelStepLabel.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
    }

    /**
     * Answer type 0 gives an empty string, 1 gives 愿意, and any other value gives 不愿意; the strings
     * double as picker items so selectItem can match them on the wheel.
     */
    private String acceptLabel(int type) {
        return type == 0 ? "":(type == 1 ? "愿意" : "不愿意");
    }

    /**
     * Only 2 reads as 已婚; 0, 1 or any other value shows 未婚, so the marry picker preselects 未婚 when
     * nothing is stored.
     */
    private String marryLabel(int type) {
        return type == 2 ? "已婚" :"未婚";
    }

    /**
     * A row missing from the layout is skipped, and the remaining rows are still filled.
     */
    private void setItemMessage(int viewIdRes, String message) {
        MsgItem item = (MsgItem) findViewById(viewIdRes);
        if(item != null){
            item.setMessage(message);
        }
    }

    /**
     * Rebuilds the tag chips from scratch on every refresh; removeAllViews keeps repeated
     * fillInfoItems calls from stacking duplicates. A null list leaves the flow layout empty, and
     * a label whose name is only spaces adds no chip.
     */
    private void fillLabels(int viewIdRes,  List<VoiceAngelLabel> labels) {
        View wrapper = findViewById(viewIdRes);
        BGAFlowLayout flowLayout = (BGAFlowLayout) wrapper.findViewById(R.id.flow_layout);
        flowLayout.removeAllViews();

        for(int i=0;labels != null && i < labels.size();i++) {
            final VoiceAngelLabel label = labels.get(i);
            if (StringUtil.isBlankIgnoreSpaces(label.getLabelName())) {
                continue;
            }
            View labelView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_angel_sex_label_item, flowLayout, false);
            TextView tagView = (TextView) labelView.findViewById(R.id.tag);
            String labelStr = StringUtil.trimOrEmpty(label.getLabelName());
            tagView.setText(labelStr);
            flowLayout.addView(labelView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each chip is marked selected after being added, and no click handling is attached to
            // it.
            tagView.setSelected(true);


        }
    }

    /**
     * A wheel position maps to the stored code by adding one: 愿意 at index 0 sends answer_type 1,
     * and 不愿意 at index 1 sends 2, the inverse of acceptLabel. A stored 0 passes an empty string to
     * selectItem.
     */
    private void showAcceptPicker() {
        final WheelPickerPopup picker = new WheelPickerPopup(this);
        ArrayList<String> items = new ArrayList<>();
        items.add("愿意");
        items.add("不愿意");
        picker.setItems(items);
        picker.selectItem(acceptLabel(AngelStore.getAnswerType()));
        picker.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = picker.getSelectedIndex();
                VoiceAccountApi.requestVoiceAccountWith(getBaseActivity(), "answer_type", idx + 1);
                picker.dismiss();
            }
        });
        picker.showCenter();
    }

    /**
     * Items are ordered so that index + 1 gives marry_type: 未婚 sends 1 and 已婚 sends 2, which
     * marryLabel reads back.
     */
    private void showMarryPicker() {
        final WheelPickerPopup picker = new WheelPickerPopup(this);
        ArrayList<String> items = new ArrayList<>();
        items.add("未婚");
        items.add("已婚");
        picker.setItems(items);
        picker.selectItem(marryLabel(AngelStore.getMarryType()));
        picker.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = picker.getSelectedIndex();
                VoiceAccountApi.requestVoiceAccountWith(getBaseActivity(), "marry_type", idx + 1);
                picker.dismiss();
            }
        });
        picker.showCenter();
    }

    /**
     * Lists all 12 names by 0-based index and sends idx + 1, keeping the stored value 1-based:
     * picking index 4 stores 5, which fillInfoItems turns back into getName(4).
     */
    private void showConstellationPicker() {
        final WheelPickerPopup picker = new WheelPickerPopup(this);
        ArrayList<String> items = new ArrayList<>();
        for(int i=0;i < 12;i++) {
            items.add(ConstellationUtils.getName(i));
        }
        picker.setItems(items);
        picker.selectItem(ConstellationUtils.getName(AngelStore.getConstellation() - 1));
        picker.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = picker.getSelectedIndex();
                VoiceAccountApi.requestVoiceAccountWith(getBaseActivity(), "constellation", idx + 1);
                picker.dismiss();
            }
        });
        picker.showCenter();
    }

    /**
     * Offers ages 18 through 40 (23 entries) and sends the chosen text itself, not an index. A
     * stored age outside that range, including a negative unset one, has no matching item to
     * preselect.
     */
    private void showAgePicker() {
        final WheelPickerPopup picker = new WheelPickerPopup(this);
        ArrayList<String> items = new ArrayList<>();
        for(int i= 18;i <= 40;i++) {
            items.add(String.valueOf(i));
        }
        picker.setItems(items);
        picker.selectItem(String.valueOf(AngelStore.getAge()));
        picker.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceAccountApi.requestVoiceAccountWith(getBaseActivity(), "age", picker.getSelectedItem());
                picker.dismiss();
            }
        });
        picker.showCenter();
    }

    /**
     * Maps a province name to its city list; it stays null until the background load assigns the
     * finished map, and showAddressPicker uses that as its ready signal.
     */
    private HashMap<String, ArrayList<String>> provinceCities;

    private void loadCityData() {
        if(provinceCities == null) {
            // Parsing runs off the UI thread; the map is built locally and assigned only after
            // every province has been put, so provinceCities stays null until the loop ends.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, ArrayList<String>> doc = new HashMap<>();
                    List<ProCity> procity = CityDataLoader.loadProvinceCities(getBaseActivity());
                    for (int i = 0; i < procity.size(); i++) {
                        doc.put(procity.get(i).getProName(), procity.get(i).getCities());
                    }
                    provinceCities = doc;
                }
            });
        }
    }

    /**
     * A tap before the city data has loaded does nothing, and the user has to tap again later.
     */
    private void showAddressPicker() {
        if(provinceCities == null) {
            return;
        }
        final TwoListPopup popup = new TwoListPopup(this);
        // The left list holds the provinces; the right list shows the cities of the chosen
        // province through getSubItems.
        popup.setDataProvider(new TwoListPopup.DataProvider() {
            @Override
            public ArrayList<String> getItems() {
                //sort by pinyin
                ArrayList<String> provinces = new ArrayList<>();
                provinces.addAll(provinceCities.keySet());
                // Ordering uses only the pinyin of each name's first character. Two provinces
                // starting with the same syllable compare equal and keep their HashMap key order,
                // because Collections.sort is stable.
                Collections.sort(provinces, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return comparePinyin((String) o1, (String) o2);
                    }

                    public int comparePinyin(String obj1, String obj2) {
                        String str1 = obj1.substring(0, 1);
                        String str2 = obj2.substring(0, 1);
                        // A leading 重 is swapped for 从 before conversion, so that province sorts
                        // by the pinyin PinyinUtils gives for 从 rather than for 重.
                        str1 = str1.equals("重") ? "从" : str1;
                        str2 = str2.equals("重") ? "从" : str2;
                        str1 = PinyinUtils.toPinyin(str1);
                        str2 = PinyinUtils.toPinyin(str2);
                        return str1.compareTo(str2);
                    }
                });

                return provinces;
            }

            @Override
            public ArrayList<String> getSubItems(String item) {
                return provinceCities.get(item);
            }
        });

        popup.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the right-hand city text is sent as live_address; the province name is not
                // included.
                VoiceAccountApi.requestVoiceAccountWith(getBaseActivity(), "live_address", popup.getRightSelectedText());
                popup.dismiss();
            }
        });
        popup.showCenter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are handled, with 17 from the nickname screen
        // and 5 from the signature editor. Other codes are ignored, and nothing is written to the
        // rows here.
        if(resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 17: {
                    VoiceAccountApi.requestVoiceAccountWith(getBaseActivity(), "nick_name", data.getStringExtra("nickname"));
                }break;
                case 5:{
                    VoiceAccountApi.requestVoiceAccountWith(getBaseActivity(), "signature", data.getStringExtra("desc"));
                }break;
            }
        }
    }
}
