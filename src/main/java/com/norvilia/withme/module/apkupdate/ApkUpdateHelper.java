/*
 * Asks the server whether a newer build exists for this version code and channel. If the reply
 * qualifies, it shows a dialog that either installs a package already downloaded or starts
 * ApkUpdateService to fetch one. checkUpdate clears the package of the running version, parses the
 * wrapped reply into ApkMsg and hands it to showUpdateDialog. The dialog's title, cancelability
 * and button depend on updateStatus and mergeFlag.
 */
package com.norvilia.withme.module.apkupdate;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.norvilia.withme.R;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.http.EmptyHttpCallback;
import com.norvilia.withme.http.HTTP_REQUEST;
import com.norvilia.withme.http.Params;
import com.norvilia.withme.http.ResponseParser;
import com.norvilia.withme.module.app.support.FileCache;
import com.norvilia.withme.ui.dialog.MessageDialog;
import com.norvilia.withme.utils.StringUtil;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class ApkUpdateHelper {

    public static void checkUpdate(final BaseActivity activity){
        // The installer reads the package for as long as its prompt is open, so the package is
        // deleted only once its version runs.
        ApkFiles.deleteApk(String.valueOf(AppInitializer.versionCode));
        Params params = new Params();
        params.put("version", AppInitializer.versionCode);
        params.put("market_name", AppInitializer.channel);
        HTTP_REQUEST.VERSION_UPDATE_DETECT.execute(params,new EmptyHttpCallback(){
            @Override
            public void onSuccess(JSONObject response) {
                ApkMsg bean = ResponseParser.parseWrappedJson(response.toString(), new TypeToken<ApkMsg>() {
                });
                // The reply comes back through a callback, so the activity is checked again in
                // case it was destroyed or began finishing while the request was pending.
                if(bean != null && activity != null && !activity.isDestroyedOrFinishing()){
                    showUpdateDialog(activity,bean);
                }
            }
        });
    }

    public static void showUpdateDialog( final Activity activity, final ApkMsg msg){
        // Shows nothing unless the update status is not NO and a URL is present. currentVersion
        // must be blank or at least the installed code, and the same version is only offered when
        // mergeFlag is not NO. Example: installed 12 with currentVersion "12" is skipped if
        // mergeFlag is NO but shown if it is YES. A non-numeric currentVersion makes parseInt
        // throw.
        if((msg != null && msg.updateStatus != ApkMsg.NO) && !StringUtil.isBlank(msg.apkUrl) && (StringUtil.isBlank(msg.currentVersion)
                || Integer.parseInt(msg.currentVersion) >= AppInitializer.versionCode)
                && (msg.mergeFlag != ApkMsg.NO || !(String.valueOf(AppInitializer.versionCode).equals(msg.currentVersion)))
                ){
            final MessageDialog dialog = new MessageDialog(activity);
            dialog.setTitle(msg.apkVersion + "版本更新");
            dialog.setContent(msg.updateMessage);
            dialog.setContentGravity(Gravity.LEFT);
            dialog.setCancelable(msg.updateStatus != ApkMsg.FORCE);
            dialog.setCancelButton("取消", null);
            // A same-version offer reaching here carries mergeFlag YES, so it is retitled as a fix
            // and colored red.
            if(msg.mergeFlag == ApkMsg.YES && String.valueOf(AppInitializer.versionCode).equals(msg.currentVersion)){
                dialog.setTitle(msg.apkVersion + "版本修复");
                dialog.setTitleColor(R.color.red);
            }
            View.OnClickListener onClickListener = null ;
            String string = "" ;
            // 安装包已下载时直接安装，否则后台下载
            if(msg.mergeFlag == ApkMsg.NO && FileCache.fileExists(ApkFiles.getApkPath(msg.currentVersion))){
                string = "安装更新" ;
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApkFiles.install(activity,ApkFiles.getApkPath(msg.currentVersion));
                        dialog.dismiss();
                    }
                };
            }else{
                string = "后台更新" ;
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ApkUpdateService.class);
                        intent.putExtra("DOWN_URL", msg.apkUrl);
                        intent.putExtra("DOWN_NAME", msg.apkName);
                        intent.putExtra("DOWN_VERSION", msg.currentVersion);
                        activity.startService(intent);
                        dialog.dismiss();
                    }
                };
            }
            // The label and listener are the same either way; forced updates use the IknownButton
            // slot and the others use the sure button.
            if(msg.updateStatus == ApkMsg.FORCE){
                dialog.setIknownButton(string,onClickListener);
            }else{
                dialog.setSureButton(string,onClickListener);
            }
            dialog.show();
        }
    }

}
