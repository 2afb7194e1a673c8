package myobfuscated;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/** Stand-in for the image loader's cache file names: Universal Image Loader's MD5 names. */
public class tn extends Md5FileNameGenerator {
}
