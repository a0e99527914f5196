/*
 * Converts text to pinyin with pinyin4j for sorting or search. Each character is looked up as
 * lowercase pinyin without tone marks. getPinyin then appends the first letter of the reading, and
 * getQp appends the whole reading.
 */
package com.belterix.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音：getPinyin 取首字母（如 张三 → zs），getQp 取全拼（如 张三 → zhangsan）；其他字符原样小写
 */
public class PinyinUtil {

	public static String getPinyin(String name) {
		return convert(name, true);
	}

	public static String getQp(String name) {
		return convert(name, false);
	}

	/**
	 * A null name gives an empty string. For a character with several readings, only the first
	 * reading returned is used.
	 */
	private static String convert(String name, boolean initials) {
		if (name == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				sb.append(initials ? pinyins[0].substring(0, 1) : pinyins[0]);
			} else {
				// Characters with no pinyin, such as Latin letters, digits and spaces, are kept
				// whole but lowercased. So the initials of "Tom 张" are "tom z": only Chinese
				// characters shrink to one letter.
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
