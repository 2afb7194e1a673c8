package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/** Stand-in for TinyPinyin: hands on to pinyin4j; upper-case pinyin without tone, other chars as they are. */
public class Pinyin {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static String toPinyin(char c) {
        try {
            String[] p = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (p != null && p.length > 0) return p[0].replace("U:", "V");
        } catch (Exception ignored) {
        }
        return String.valueOf(c);
    }
}
