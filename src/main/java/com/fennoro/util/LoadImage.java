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
    public static Integer getImageId(int id) {
        return imageIds[id];
    }

    public static void setImageId(Integer videoId, int pos) {
        imageIds[pos] = videoId;
    }

    /**
     * Must run before getImageId or setImageId. It replaces the array, so earlier ids are dropped,
     * and valid positions are 0 to videoCount-1.
     */
    public static void initImageIds(int videoCount) {
        imageIds = new Integer[videoCount];
        count = videoCount;
    }
}
