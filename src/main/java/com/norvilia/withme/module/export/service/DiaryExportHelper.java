/*
 * Static helpers for building the exported diary: buildExportBeans groups timeline nodes into
 * pages, readIndexHtml loads the HTML template from assets, injectNodeData embeds one page's JSON
 * into it, writeToFile saves the result, and getExportZipFile locates the finished archive.
 * photoMap, segments and currentBean are static state shared by all calls and reset inside
 * buildExportBeans.
 */
package com.norvilia.withme.module.export.service;

import com.norvilia.dblib.android.Node;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.convert.ModelConverter;
import com.norvilia.withme.model.ExportBean;
import com.norvilia.withme.model.ExportNodeBean;
import com.norvilia.withme.model.ExportTypeBean;
import com.norvilia.withme.model.WMNode;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.module.publish.view.ContentFormatter;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.TimelineUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DiaryExportHelper {

    private static HashMap<String, WMPhoto> photoMap = new HashMap<String, WMPhoto>();
    private static List<ContentFormatter.ContentNode> segments = new ArrayList<ContentFormatter.ContentNode>();
    private static ExportBean currentBean;

    /**
     * Walks nodes in list order; a page's end date is its first node's date, and when a page
     * reports full, the previous node's date becomes its start and a new page begins. Example with
     * A, B, C where the page is full after B: page one ends at A and starts at B; page two ends at
     * C and, C being the last node, also starts at C.
     */
    public static List<ExportBean> buildExportBeans(List<Node> nodes){
        List<ExportBean> results = new ArrayList<>();
        currentBean = null;
        Iterator<Node> iterator = nodes.iterator();
        WMNode lastWMNode = null;
        while(iterator.hasNext()){
            // Cleared per node so photo signs of one node never resolve in another.
            photoMap.clear();
            segments.clear();
            Node node = iterator.next();
            WMNode wmNode = ModelConverter.toWMNode(AppInitializer.appContext, node);
            // Nodes that fail to convert are skipped and do not become lastWMNode.
            if(wmNode == null){
                continue;
            }

            if(currentBean == null){
                currentBean = new ExportBean();
                currentBean.setEndAt(wmNode.publishDate);
                results.add(currentBean);
            } else if(currentBean.isFull()){
                if(lastWMNode != null) {
                    currentBean.setStartAt(lastWMNode.publishDate);
                }
                currentBean = new ExportBean();
                currentBean.setEndAt(wmNode.publishDate);
                results.add(currentBean);
            }
            // The final node also closes the current page as its start date.
            if(!iterator.hasNext()){
                // 终态
                currentBean.setStartAt(wmNode.publishDate);
            }

            ExportNodeBean nodeBean = ExportNodeBean.generateObj(wmNode.publishDate, wmNode.publishTime, wmNode.postUser.getPhoto());
            // photoMap is filled here only by appendPhotoPositions, so media segments from parse
            // resolve to photos only through entries it added.
            wmNode.content = TimelineUtils.appendPhotoPositions(photoMap, wmNode.photos, wmNode.content);
            segments = ContentFormatter.parse(wmNode.content);
            for(ContentFormatter.ContentNode contentNode : segments){
                switch (contentNode.type) {
                    case 1:
                        // Signs missing from photoMap give null and the segment is dropped; photo
                        // types other than 1, 2 and 3 add nothing.
                        WMPhoto wmPhoto = photoMap.get(contentNode.sign);
                        // 如果图片为空，则不显示
                        if(wmPhoto == null){
                            break;
                        }
                        switch (wmPhoto.type) {
                            case 1:
                                nodeBean.addType(ExportTypeBean.generatePic(wmPhoto.photoAddr));
                                break;
                            case 2:
                                nodeBean.addType(ExportTypeBean.generateVideo(wmPhoto.videoUrl));
                                break;
                            case 3:
                                // Audio takes its source from the videoUrl field as well.
                                nodeBean.addType(ExportTypeBean.generateMp3(wmPhoto.videoUrl));
                                break;
                        }
                        break;
                    case 0:
                        // Blank text segments are dropped so pages get no empty text entries.
                        if(!StringUtil.isBlank(contentNode.getText())){
                            nodeBean.addType(ExportTypeBean.generateText(contentNode.getText()));
                        }
                        break;
                }
            }
            currentBean.addNode(nodeBean);
            lastWMNode = wmNode;
        }
        return results;
    }

    /**
     * Copies the template through a 1 KB buffer into memory; toString decodes with the platform
     * default charset, and an IOException from open or read propagates to the caller.
     */
    public static String readIndexHtml() throws IOException{
        InputStream inputStream = AppInitializer.appContext.getAssets().open("index.html");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int length;
        byte[] b = new byte[1024];
        while ((length = inputStream.read(b)) != -1) {
            byteArrayOutputStream.write(b, 0, length);
        }
        byteArrayOutputStream.close();
        inputStream.close();
        return byteArrayOutputStream.toString();
    }

    /**
     * Creates or truncates the file, whose parent directory must already exist; text is encoded
     * with the platform default charset, and an IOException during opening or writing is logged
     * and yields false.
     */
    public static boolean writeToFile(String content, File file) {
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            bufferedWriter.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the BufferedWriter flushes its buffer into the file before the
                // underlying streams are closed.
                if(bufferedWriter != null) bufferedWriter.close();
                if(outputStreamWriter != null) outputStreamWriter.close();
                if(fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * String.replace swaps every empty script element for one assigning the JSON to
     * window._wm_node_data; a template without an empty script element comes back unchanged.
     */
    public static String injectNodeData(String originalIndex, String nodeDataJson){
        return originalIndex.replace("<script></script>", "<script>window._wm_node_data=" + nodeDataJson + ";</script>");
    }

    /**
     * Builds the same path as ExportTask: the external app files directory if available, else
     * internal files, then export/diary.zip. Both must stay in step or sharing will not find the
     * archive.
     */
    public static File getExportZipFile(){
        File cacheDir = AppInitializer.appContext.getExternalFilesDir(null);
        File filesDir = AppInitializer.appContext.getFilesDir();

        File exportDir = new File(cacheDir != null ? cacheDir : filesDir, "export");
        return new File(exportDir.getAbsolutePath(), "diary.zip");
    }
}
