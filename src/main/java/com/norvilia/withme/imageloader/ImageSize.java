/*
 * Four preset image sizes, each with a type, width, height, pri, size and inSampleSize. toString
 * builds a query suffix, for example SIZE_L gives "?imageView2/4/w/800/h/800".
 */
package com.norvilia.withme.imageloader;

public enum ImageSize {

    SIZE_XL(4, 1000, 1000, 4, 1200, 2),
    SIZE_L(4, 800, 800,3, 900, 2),
    SIZE_S(3, 500, 500,2, 600, 4),
    SIZE_SSS(3, 200, 200,-1, 300, 16);

    /** imageView2类型 */
    private int type;

    private int width;
    private int height;

    public int pri;
    public int size;

    public int inSampleSize;

    ImageSize(int type, int width, int height, int pri, int size, int sampleSize){
        this.type = type;
        this.height = height;
        this.width = width;
        this.pri = pri;
        this.size = size;
        this.inSampleSize = sampleSize;
    }

    public String toString(){
        return "?imageView2/" + type + "/w/" + width + "/h/" + height;
    }

    public String toPathString(){
        return "_" + size + "_ " + inSampleSize;
    }

}
