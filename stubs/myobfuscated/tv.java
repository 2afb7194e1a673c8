package myobfuscated;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/** Stand-in for the image loader's configuration, handing on to Universal Image Loader. */
public class tv {
    public static class a {
        private final ImageLoaderConfiguration.Builder builder;

        public a(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public a a() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        public a a(DisplayImageOptions options) {
            builder.defaultDisplayImageOptions(options);
            return this;
        }

        public a a(FileNameGenerator generator) {
            builder.diskCacheFileNameGenerator(generator);
            return this;
        }

        public a a(int diskCacheBytes) {
            builder.diskCacheSize(diskCacheBytes);
            return this;
        }

        public a a(QueueProcessingType order) {
            builder.tasksProcessingOrder(order);
            return this;
        }

        public a b() {
            builder.writeDebugLogs();
            return this;
        }

        public ImageLoaderConfiguration c() {
            return builder.build();
        }
    }
}
