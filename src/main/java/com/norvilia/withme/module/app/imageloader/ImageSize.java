/*
 * Fixed size presets for requested images. toString gives the query string appended to image URLs,
 * and toPathString gives the suffix used in local cache keys.
 */
package com.norvilia.withme.module.app.imageloader;

public enum ImageSize{
    SIZE_L(0,0,0, 3, 1280,2),
    SIZE_S(0,480,480, 2, 600,4),
    SIZE_SSS(0,200,200, -1, 300,8);

    private int type;
    private int width;
    private int height;
    public int pri;
    public int size;
    public int inSampleSize;

    ImageSize(int type,int width, int height, int pri, int size, int inSampleSize) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.pri = pri;
        this.size = size;
        this.inSampleSize = inSampleSize;
    }

    @Override
    public String toString(){
        // A zero width or height, as in SIZE_L, asks only for auto-orientation and quality 85,
        // with no resizing.
        if(width*height<=0){
            return  "?imageMogr2/auto-orient/quality/85";
        }
        return "?imageView2/"+type+"/w/"+width+"/h/"+height+"|imageMogr2/auto-orient";
    }

    public String toPathString(){
        // SIZE_SSS, for example, gives _300_ 8.
        return "_"+size+"_ "+inSampleSize;
    }

}
