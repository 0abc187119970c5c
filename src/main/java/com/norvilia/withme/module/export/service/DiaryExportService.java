/*
 * Bound service that runs the diary export off the main thread. startExport launches an ExportTask
 * that loads the timeline, turns it into pages via DiaryExportHelper, writes each page as numbered
 * HTML into a per-user folder, zips that folder and empties it, then uploads the zip. The
 * registered ExportListener receives progress percentages and a final success flag with the public
 * URL. The service stops itself after the upload result, a failure or a cancellation; clients
 * reach it through ServiceBinder and set or clear the listener on that instance.
 */
package com.norvilia.withme.module.export.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.norvilia.dblib.android.Node;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.UrlConfig;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.NodeCache;
import com.norvilia.withme.model.ExportBean;
import com.norvilia.withme.module.upload.SingleUploader;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ZipUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

import rx.functions.Action2;

public class DiaryExportService extends Service {
    private ServiceBinder binder = new ServiceBinder();
    /**
     * Single listener, replaced by each setExportListener call; while null, progress and results
     * are dropped.
     */
    private ExportListener exportListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setExportListener(ExportListener exportListener){
        this.exportListener = exportListener;
    }

    public void startExport(){
        // Each call creates and executes a new task.
        new ExportTask().execute();
    }

    public class ServiceBinder extends Binder{
        public DiaryExportService getService(){
            return DiaryExportService.this;
        }
    }

    public class ExportTask extends AsyncTask<Void, Integer, Boolean>{
        private Gson gson = new Gson();
        private File exportDir;
        private File diaryDir;
        private File zipFile;
        private String exportUrl;

        @Override
        protected Boolean doInBackground(Void... voids) {
            // 加载所有文章
            publishProgress(1);
            List<Node> list = NodeCache.getInstance(AppInitializer.appContext).listTimeline(-1L, -1);
            publishProgress(8);
            // An empty or null timeline ends the export as failure before any files are touched.
            if(list == null || list.size() == 0){
                return false;
            }

            // 将文章转换成导出数据
            publishProgress(14);
            List<ExportBean> exportBeans = DiaryExportHelper.buildExportBeans(list);
            publishProgress(20);

            // Same base-directory choice as DiaryExportHelper.getExportZipFile, which the activity
            // uses to find the zip for sharing.
            File cacheDir = AppInitializer.appContext.getExternalFilesDir(null);
            File filesDir = AppInitializer.appContext.getFilesDir();
            try {
                if(cacheDir == null) {
                    cacheDir = filesDir;
                }

                exportDir = new File(cacheDir, "export");
                diaryDir = new File(exportDir.getAbsolutePath(), "diary_" + UserStore.getUserId());
                zipFile = new File(exportDir.getAbsolutePath(), "diary.zip");
                if(!diaryDir.exists()){
                    diaryDir.mkdirs();
                }
                // Clearing old pages and the old zip first means a shorter export leaves no stale
                // numbered pages to be zipped.
                deleteOldFiles();
                zipFile.delete();

                // 读取原始index.html文件
                publishProgress(35);
                String indexHtml = DiaryExportHelper.readIndexHtml();
                if(StringUtil.isBlank(indexHtml) || exportDir == null){
                    return false;
                }

                // 写入日记数据
                publishProgress(50);
                // Pages become 1.html, 2.html and so on in the order buildExportBeans returned
                // them, each a fresh copy of the template with that page's JSON; one failed write
                // aborts the whole export.
                int index = 0;
                for(ExportBean exportBean : exportBeans){
                    index ++;
                    String content = DiaryExportHelper.injectNodeData(indexHtml, gson.toJson(exportBean));
                    boolean ok = DiaryExportHelper.writeToFile(content, new File(diaryDir.getAbsolutePath(), index + ".html"));
                    if(!ok){
                        return false;
                    }
                }

                // 打包压缩
                publishProgress(76);
                ZipUtil.zipFile(diaryDir.getAbsolutePath(), zipFile.getAbsolutePath());
                publishProgress(88);
                // After zipping, the page folder is emptied so only diary.zip remains on disk.
                deleteOldFiles();
                publishProgress(96);
                return true;
            } catch (Exception e){
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Removes the pages of an earlier export, so only this export's pages go into the zip.
         */
        private void deleteOldFiles(){
            File[] listFiles = diaryDir.listFiles();
            for(File currentFile : listFiles){
                currentFile.delete();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if(exportListener != null){
                exportListener.onExportProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            super.onPostExecute(ok);

            // Runs on the main thread; on success the service stays alive until the upload
            // callback, which reports the result and stops it.
            if(ok){
                // 上传压缩文件
                SingleUploader.upload(zipFile.getAbsolutePath(), new Action2<Boolean, String>() {
                    @Override
                    public void call(Boolean uploadOk, String value) {
                        if(uploadOk){
                            // value is appended to the static base URL; on upload failure
                            // exportUrl stays null and is passed on as such.
                            exportUrl = UrlConfig.getStaticUrl() + value;
                        }
                        // Called directly to show 100 before the final result is reported.
                        onProgressUpdate(100);
                        if(exportListener != null){
                            exportListener.onExportFinished(uploadOk, exportUrl);
                        }
                        stopSelf();
                    }
                });

            } else {
                if(exportListener != null){
                    exportListener.onExportFinished(ok, null);
                }
                stopSelf();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(exportListener != null){
                exportListener.onExportFinished(false, null);
            }
            stopSelf();
        }
    }

    public interface ExportListener{
        void onExportFinished(boolean success, String exportUrl);
        void onExportProgress(int progress);
    }

}
