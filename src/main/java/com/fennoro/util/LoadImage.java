package com.fennoro.util;

public class LoadImage {
    private static Integer[] imageIds;

    private static int count = 0;

    public static int getImageCount() {
        return count;
    }

    /**
     * A slot not yet set returns null.
     */
    public static Integer getImageId(int pos) {
        return imageIds[pos];
    }

    public static void setImageId(Integer imageId, int pos) {
        imageIds[pos] = imageId;
    }

    /**
     * Must run before getImageId or setImageId. It replaces the array, so earlier ids are dropped,
     * and valid positions are 0 to imageCount-1.
     */
    public static void initImageIds(int imageCount) {
        imageIds = new Integer[imageCount];
        count = imageCount;
    }
}
