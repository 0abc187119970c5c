/*
 * Tagged export item: the factories fix the type to "text", "pic", "video" or "mp3" and pass the
 * content through unchanged.
 */
package com.norvilia.withme.model;

public class ExportTypeBean {

    public String type;
    public String content;

    public ExportTypeBean(String type, String content) {
        this.type = type;
        this.content = content;
    }

    public static ExportTypeBean generateText(String content){
        return new ExportTypeBean("text",content);
    }

    public static ExportTypeBean generatePic(String content){
        return new ExportTypeBean("pic",content);
    }

    public static ExportTypeBean generateVideo(String content){
        return new ExportTypeBean("video",content);
    }

    public static ExportTypeBean generateMp3(String content){
        return new ExportTypeBean("mp3",content);
    }
}
