/*
 * Describes one audio clip as either a local source path or an http(s) URL paired with a cache
 * file path derived from that URL, and chooses which local file to play.
 */
package com.norvilia.withme.module.app.download;

import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.UrlConfig;
import com.norvilia.withme.module.app.support.FileCache;

import java.io.File;

public class DownloadRequest {

    private String source;

    /**
     * 本地文件路径
     */
    private String filePath;

    /**
     * 远程文件路径
     */
    private String url;

    public static DownloadRequest ofSource(String source) {
        DownloadRequest request = new DownloadRequest();
        request.source = source;
        return request;
    }

    /**
     * http地址对应到本地音频缓存路径，其他视为本地源文件
     */
    public static DownloadRequest ofUrl(String url) {
        if (null != url && (url.startsWith("http:") || url.startsWith("https:"))) {
            DownloadRequest request = new DownloadRequest();
            request.url = url;
            FileCache fileCache = FileCache.getInstance(AppInitializer.appContext);
            // The static host prefix is stripped before keying, so the static base followed by
            // "voice/A_1.amr" is stored as "voicea1amr" in the audios directory.
            String fileName = toFileKey(url.replace(UrlConfig.getStaticUrl(),""));
            request.filePath = fileCache.getAudiosPath() + File.separator + "" + fileName;
            return request;
        }
        return ofSource(url);
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * 优先使用存在的源文件，其次使用已下载的文件
     */
    public String getPlayPath() {
        // An empty result means neither file exists, and that is what sends
        // AudioDownloader.download on to fetch the URL.
        if(FileCache.fileExists(source)){
            return source;
        }
        if(FileCache.fileExists(filePath)){
            return filePath;
        }
        return "";
    }

    /**
     * 把任意字符拼成合法的文件名，只保留小写字母和数字
     */
    private static String toFileKey(String content){
        if(null == content){
            return "";
        }
        String str = content.toLowerCase();
        StringBuilder result = new StringBuilder();
        for(int i = 0; i < str.length(); i ++){
            // Only ASCII 0-9 and a-z survive, so distinct inputs can share a key: "a/b1" and
            // "ab/1" both become "ab1".
            if((str.charAt(i) <= '9' && str.charAt(i) >= '0') || ( str.charAt(i) <='z' && str.charAt(i) >= 'a')){
                result.append(str.charAt(i));
            }
        }
        return result.toString();
    }
}
