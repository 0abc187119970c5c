package com.norvilia.withme.module.apkupdate;

import com.norvilia.withme.model.GsonBean;

/**
 * Gson bean for the version check reply that ApkUpdateHelper reads; updateStatus holds NO, YES or
 * FORCE, and mergeFlag is compared there against NO and YES.
 */
public class ApkMsg extends GsonBean {
    public final static int YES = 1;
    public final static int NO = 0;
    public final static int FORCE = 2;

    public String apkName = "WithMe";
    public String apkUrl;   //下载地址
    public String apkVersion;   //apk版本号
    public String currentVersion;   //当前版本号
    public int updateStatus = NO; //更新:0:不更新,1:更新,2:强制更新
    public String updateMessage;    //升级内容
    public String changeDate;   //更新时间
    public int mergeFlag;   //是否是合并版本

}
