package myobfuscated;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/** Stand-in for the image loader's display options, handing on to Universal Image Loader. */
public class tt {
    public static class a {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public a a(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public a a(int loadingImage) {
            builder.showImageOnLoading(loadingImage);
            return this;
        }

        public a b(int failImage) {
            builder.showImageOnFail(failImage).showImageForEmptyUri(failImage);
            return this;
        }

        public a b(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public a a(BitmapDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        public DisplayImageOptions a() {
            return builder.build();
        }
    }
}
