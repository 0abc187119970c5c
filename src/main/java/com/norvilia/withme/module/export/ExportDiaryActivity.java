/*
 * Screen for exporting the user's diary: while resumed it binds to DiaryExportService, starts an
 * export on tap, shows progress, and once the service reports success offers to open the uploaded
 * URL in a browser or share the local zip. A successful export is remembered per day in UserStore
 * as a day key plus URL, so reopening on the same day skips straight to the open and send buttons.
 * setButtonsVisibility is the one place that switches between the idle, exporting and finished
 * layouts. The activity gets callbacks only while bound: onServiceConnected registers it as
 * listener and onPause clears it before unbinding.
 */
package com.norvilia.withme.module.export;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.WMTextView;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.export.service.DiaryExportHelper;
import com.norvilia.withme.module.export.service.DiaryExportService;
import com.norvilia.withme.ui.imageview.CircleImageView;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ExportDiaryActivity extends BaseBarActivity implements ServiceConnection, View.OnClickListener, DiaryExportService.ExportListener {
    private CircleImageView avatarView;
    private WMTextView nameView;
    private View maskLayer;
    private LinearLayout exportOkLayout;
    private WMTextView exportStateView;
    private WMTextView exportButton;
    private WMTextView openBrowserButton;
    private WMTextView sendButton;

    private DiaryExportService exportService;

    /**
     * Day key of eight digits (year, month, day); two moments on the same calendar day give equal
     * strings, which is how onCreate detects an export made today.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private String todayDate;
    /**
     * Link to the uploaded export, taken from UserStore for a same-day export or from
     * onExportFinished, where a failed run leaves it null; the open-browser click checks it for
     * blank.
     */
    private String exportUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_export_diary);
        setIconsVisible(R.id.action_back);
        setTitle("导出日记");

        initViews();

        todayDate = getTodayDate();
        String exportTime = UserStore.getExportTime();
        // Same-day export already stored: reuse its URL and show only the open and send buttons;
        // otherwise show only the export button.
        if(todayDate.equals(exportTime)){
            exportUrl = UserStore.getExportUrl();
            setButtonsVisibility(false, false, false, false, true, true);
        } else {
            setButtonsVisibility(false, false, false, true, false, false);
        }

    }

    private void initViews(){
        avatarView = findViewTyped(R.id.aed_avatar);
        nameView = findViewTyped(R.id.aed_name);
        maskLayer = findViewTyped(R.id.aed_mask_layer);
        exportOkLayout = findViewTyped(R.id.aed_export_ok);
        exportStateView = findViewTyped(R.id.aed_export_state);
        exportButton = bindClick(R.id.aed_export, this);
        openBrowserButton = bindClick(R.id.aed_open_browser, this);
        sendButton = bindClick(R.id.aed_send, this);
        nameView.setText(UserStore.getNickName() + "的日记");
        ImageLoadManager.getInstance().display(avatarView, ImageSize.SIZE_SSS, UserStore.getAvatar(), R.drawable.ic_default_icon);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.aed_export:
                // Taps before the service is bound do nothing. The button is made unclickable and
                // its listener removed so repeated taps can't start more tasks; onExportFinished
                // restores both on failure.
                if(exportService != null){
                    exportButton.setClickable(false);
                    exportButton.setOnClickListener(null);
                    // Shows the mask, the progress text and the (now inert) export button.
                    setButtonsVisibility(true, true, false, true, false, false);
                    exportService.startExport();
                }
                break;

            case R.id.aed_open_browser:
                // Blank when no export has succeeded, so no browser is launched.
                if(!StringUtil.isBlank(exportUrl)){
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(exportUrl);
                    intent.setData(content_url);
                    startActivity(intent);
                }
                break;

            case R.id.aed_send:
                File file = DiaryExportHelper.getExportZipFile();

                if(!file.exists()) {
                    ToastUtil.showText("没有找到相关文件");
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    intent.setType("*/*");
                    startActivity(Intent.createChooser(intent, "发送我的日记"));
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding on each resume and unbinding on pause ties the connection to the visible screen;
        // BIND_AUTO_CREATE creates the service if it is not running.
        bindService(new Intent(this, DiaryExportService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unbinds only once connected; if pause comes before onServiceConnected, exportService is
        // still null and no unbind happens here.
        if(exportService != null){
            exportService.setExportListener(null);
            unbindService(this);
        }
    }

    /**
     * The Calendar locale does not change the formatted day; SimpleDateFormat uses the device's
     * default time zone.
     */
    public String getTodayDate(){
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(System.currentTimeMillis());
        return dateFormat.format(calendar.getTime());
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast holds because the service hands back its own ServiceBinder from onBind.
        exportService = ((DiaryExportService.ServiceBinder)iBinder).getService();
        exportService.setExportListener(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        exportService = null;
    }

    @Override
    public void onExportFinished(boolean success, String exportUrl) {
        // Stored even on failure, where the service passes null, so a failed run clears an earlier
        // link.
        this.exportUrl = exportUrl;
        if(success){
            // Success layout: mask and done banner plus the open and send buttons.
            setButtonsVisibility(true, false, true, false, true, true);

            // Persisting the day and URL is what lets onCreate skip re-exporting later the same
            // day.
            UserStore.setExportTime(getTodayDate());
            UserStore.setExportUrl(exportUrl);

        } else {
            exportButton.setClickable(true);
            exportButton.setOnClickListener(this);
            setButtonsVisibility(false, false, false, true, false, false);
            ToastUtil.showText("导出日记出现异常，请重试");
        }
    }

    @Override
    public void onExportProgress(int progress) {
        // progress is the service's percentage, from 1 up to 100, filled into the string
        // resource's format.
        exportStateView.setText(String.format(ResourceUtils.getString(R.string.diary_exporting_progress), progress));
    }

    /**
     * Flags in order: mask, progress text, done banner, export, open-in-browser, send; false maps
     * to GONE, so hidden views take no layout space.
     */
    private void setButtonsVisibility(boolean maskVisibility, boolean stateVisibility, boolean exportOkVisibility,
                                      boolean exportVisibility, boolean openBrowserVisibility, boolean sendVisibility){
        maskLayer.setVisibility(maskVisibility ? View.VISIBLE : View.GONE);
        exportStateView.setVisibility(stateVisibility? View.VISIBLE : View.GONE);
        exportOkLayout.setVisibility(exportOkVisibility ? View.VISIBLE : View.GONE);
        exportButton.setVisibility(exportVisibility ? View.VISIBLE : View.GONE);
        openBrowserButton.setVisibility(openBrowserVisibility ? View.VISIBLE : View.GONE);
        sendButton.setVisibility(sendVisibility ? View.VISIBLE : View.GONE);
    }
}
