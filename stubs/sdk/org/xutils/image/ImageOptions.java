/*
 * Stand-in for xUtils3's image options (org.xutils.image.ImageOptions; xUtils3 is not served):
 * the loading and failure drawables, corner radius and memory cache that x.image().bind uses.
 */
package org.xutils.image;

public class ImageOptions {
    /**
     * Defaults to false here, while xUtils3 defaults it to true, so isUseMemCache gives false
     * unless setUseMemCache(true) is called.
     */
    private boolean useMemCache;
    private int loadingDrawableId;
    private int failureDrawableId;
    private int radius;

    public boolean isUseMemCache() {
        return useMemCache;
    }

    public int getLoadingDrawableId() {
        return loadingDrawableId;
    }

    public int getFailureDrawableId() {
        return failureDrawableId;
    }

    public int getRadius() {
        return radius;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setUseMemCache(boolean useMemCache) {
            options.useMemCache = useMemCache;
            return this;
        }

        public Builder setLoadingDrawableId(int id) {
            options.loadingDrawableId = id;
            return this;
        }

        public Builder setFailureDrawableId(int id) {
            options.failureDrawableId = id;
            return this;
        }

        public Builder setRadius(int radius) {
            options.radius = radius;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
