/*
 * Converts between the post's stored text, in which each photo is written as a tag like <%=
 * photo[0042] %> with a four-digit key, and a list of ContentNode items for the editor. parse
 * finds the tags with a regex and splits the text into alternating text and picture nodes, padded
 * so the list starts and ends with a text node. ContentNode.getText turns each node back into
 * text, with photoTag rebuilding the tag, so joining getText over the list gives a tagged string
 * again. toContent instead drops every tag, leaving a newline in its place.
 */
package com.norvilia.withme.module.publish.view;

import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Describe:内容格式化
 */
public class ContentFormatter {

    /**
     * Index of the first '[' in the given string; parse calls it on the regex source, where the
     * escaping backslash puts '[' at 10.
     */
    public static int bracketIndex(String tag) {
        return tag.indexOf('[');
    }

    /**
     * Four characters past bracketIndex, so 14 for the regex source, giving an end bound that
     * spans a four-digit key.
     */
    public static int signEnd(String tag) {
        return bracketIndex(tag) + 4;
    }



    //用换行符分割图片
    public static String toContent(String text) {
        if (StringUtil.isBlank(text)) {
            return "";
        }
        // Each matched tag becomes one newline, so "a<%= photo[0001] %>b" becomes "a\nb" before
        // trimOrEmpty is applied.
        return StringUtil.trimOrEmpty(Pattern.compile("<%= photo\\[\\d{4}\\] %>").matcher(text).replaceAll("\n"));
    }

    public static List<ContentNode> parse(String text) {
        List<ContentNode> list = new ArrayList<>();
        // Blank input still yields one empty text node, so callers get at least one item.
        if (StringUtil.isBlank(text)) {
            list.add(new ContentNode(ContentNode.TYPE_TEXT, ""));
        } else {
            List<ContentNode> tags = new ArrayList<>();
            // Only keys of exactly four digits are recognised; any other bracketed tag stays
            // inside the surrounding text node.
            Pattern pattern = Pattern.compile("<%= photo\\[\\d{4}\\] %>");
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                ContentNode item = new ContentNode();
                item.start = matcher.start();
                item.end = matcher.end();
                // The bounds come from the pattern source, not the match: there '[' sits at 10
                // because of the backslash, so 10 and 14 are passed, and in a matched tag such as
                // <%= photo[0042] %> the digits occupy 10 through 13, one past its '[' at 9.
                item.sign = StringUtil.substringRange(matcher.group(), bracketIndex("<%= photo\\[\\d{4}\\] %>"), signEnd("<%= photo\\[\\d{4}\\] %>"));
                item.type = ContentNode.TYPE_PICTURE;
                if (!StringUtil.isBlank(item.sign)) {
                    tags.add(item);
                }
            }
            // endIndex marks where the text consumed so far ends; any gap before the next tag
            // becomes a text node.
            int endIndex = 0;
            for (int i = 0; i < tags.size(); i++) {
                if (tags.get(i).start > endIndex) {
                    ContentNode item = new ContentNode();
                    item.start = endIndex;
                    item.end = tags.get(i).start;
                    item.sign = text.substring(endIndex, tags.get(i).start);
                    item.type = ContentNode.TYPE_TEXT;
                    list.add(item);
                }
                // Adjacent tags get an empty text node between them, e.g. "A<%= photo[0001] %><%=
                // photo[0002] %>" becomes text A, picture 0001, empty text, picture 0002, then a
                // trailing empty text, keeping text and pictures alternating.
                if (list.size() > 0 && (list.get(list.size() - 1)).type == ContentNode.TYPE_PICTURE) {
                    list.add(new ContentNode(ContentNode.TYPE_TEXT, ""));
                }
                list.add(tags.get(i));
                endIndex = tags.get(i).end;
            }
            // Text after the last tag, or the whole string when no tag matched.
            if (endIndex < text.length()) {
                ContentNode item = new ContentNode();
                item.start = endIndex;
                item.end = text.length();
                item.sign = text.substring(endIndex);
                item.type = ContentNode.TYPE_TEXT;
                list.add(item);
            }
            if (list.isEmpty()) {
                list.add(new ContentNode(ContentNode.TYPE_TEXT, ""));
            }else{
                // Pads both ends so the list begins and ends with a text node.
                if (list.get(0).type != ContentNode.TYPE_TEXT) {
                    list.add(0, new ContentNode(ContentNode.TYPE_TEXT, ""));
                }
                if (list.get(list.size() - 1).type != ContentNode.TYPE_TEXT) {
                    list.add(new ContentNode(ContentNode.TYPE_TEXT, ""));
                }
            }
        }
        return list;
    }

    /**
     * One editor item: text nodes keep their text in sign, picture nodes their four-digit key, and
     * location nodes carry lat and lng instead; start and end are offsets in the parsed string and
     * stay 0 on padding nodes.
     */
    public static class ContentNode {

        public static final int TYPE_TEXT = 0;
        public static final int TYPE_PICTURE = 1;
        public static final int TYPE_LOCATION = 2;


        int start , end ;

        public double lat,lng;

        public String sign ;

        public int type = TYPE_TEXT;

        public ContentNode() {
        }

        /**
         * Sets no offsets; parse uses it for the empty padding text nodes.
         */
        public ContentNode(int type,String text){
            this.type = type;
            this.sign = text;
        }

        public ContentNode(double lat,double lng){
            this.type = TYPE_LOCATION;
            this.lat = lat;
            this.lng = lng;
        }

        //按类型生成文本
        public String getText() {
            String text = "";
            switch (type) {
                case TYPE_TEXT:
                    text = sign == null ? "" : sign;
                    break;
                case TYPE_PICTURE:
                    text = photoTag(sign) ;
                    break;
                // Location nodes contribute an empty string, so they vanish when the list is
                // joined back into text.
                case TYPE_LOCATION:
                    break;
                default:
                    text = sign == null ? "" : sign;
                    break;
            }
            return text;
        }


        //签名处理
        public static String photoTag(String photoKey) {
            // The doubled %% are format escapes for a literal '%', so key 0042 gives <%=
            // photo[0042] %>, which parse recognises again.
            return String.format("<%%= photo[%s] %%>", photoKey);
        }

        @Override
        public String toString() {
            return "TwType{" +
                    "start=" + start +
                    ", end=" + end +
                    ", sign='" + sign + '\'' +
                    ", type=" + type +
                    ", lat=" + lat +
                    ", lng=" + lng +
                    '}';
        }

        public boolean isSignBlank(){
            return StringUtil.isBlankIgnoreSpaces(this.sign);
        }

    }

}
