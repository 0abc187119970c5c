/*
 * Gson-mapped payload of share and record messages: a sender, a time and a list of shared nodes,
 * each node carrying its author, sharer and photos. WMMessage parses its content string into this
 * class for types 3 and 4 and then reads nodes and time from it.
 */
package com.norvilia.withme.module.message.model;

import com.norvilia.withme.model.GsonBean;
import com.norvilia.withme.model.WMUser;

import java.util.ArrayList;
import java.util.List;

public class ShareMessageContent extends GsonBean {
    public String message;
    /**
     * WMMessage turns this into effectTime with Integer.valueOf for share messages, so it must
     * hold a decimal integer such as "3600"; anything else throws NumberFormatException out of the
     * WMMessage constructor.
     */
    public String time;
    public String nodeSize;
    public String recvId;
    public Sender sender;
    /**
     * Starts empty, so when the JSON has no nodes key, the nodes.size() call in WMMessage yields
     * 0.
     */
    public List<MessageNode> nodes = new ArrayList<>(8);

    public static class Sender extends GsonBean {
        public String mobile;
        public String nickName;
        public String photo;
        public String realName;
        public String uid;
    }

    public static class MessageNode extends GsonBean {

        public String commentNum;
        public String content;
        public String deviceToken;
        public String effectTime;
        public String nodeAddr;
        public String nodeId;
        public String nodeLat;
        public String nodeLng;
        public WMUser author;
        public String photo;
        public String photoNum;
        public String pulishTime;
        public String source;
        public String status;
        public String timestamp;

        public Sharer sharer;
        public List<Photo> photos;

        /**
         * Gives photos an empty list, so a node whose JSON has no photos key ends up with an empty
         * list rather than null.
         */
        public MessageNode() {
            photos = new ArrayList<>(8);
        }

        public static class Author extends GsonBean {
            public String nickName;
            public String photo;
            public String realName;
            public String uid;
        }

        public static class Sharer extends GsonBean {
            public String nickName;
            public String photo;
            public String realName;
            public String uid;
        }

        public static class Photo extends GsonBean {
            public String deviceToken;
            public String format;
            public String height;
            public String photoAddr;
            public String photoId;
            public String smallPhotoAddr;
            public String sourceAddr;
            public String weight;
        }
    }
}
