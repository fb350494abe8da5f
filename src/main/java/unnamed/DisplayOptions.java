package unnamed;

/**
 * How ImageLoader shows one image: the drawable shown while it loads and when it fails, and
 * whether the loaded image is kept in the memory and disk caches.
 */
public class DisplayOptions {

    /**
     * Fixed at build. Changing the builder afterwards does not touch options already built.
     */
    private final int defaultImage;
    private final boolean cacheInMemory;
    private final boolean cacheEnabled;

    private DisplayOptions(Builder builder) {
        this.defaultImage = builder.defaultImage;
        this.cacheInMemory = builder.cacheInMemory;
        this.cacheEnabled = builder.cacheEnabled;
    }

    /**
     * @return the drawable resource shown while loading and on failure, 0 for none
     */
    public int getDefaultImage() {
        return defaultImage;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public static class Builder {

        /**
         * Unset fields keep Java defaults: no default image (0) and both caches off.
         */
        private int defaultImage;
        private boolean cacheInMemory;
        private boolean cacheEnabled;

        public Builder defaultImage(int drawableRes) {
            this.defaultImage = drawableRes;
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        /**
         * Disk cache.
         */
        public Builder cacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        /**
         * Each call makes a new snapshot, so one builder can yield several options.
         */
        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
