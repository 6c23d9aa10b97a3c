package com.g6677.spread.util;

import java.util.Locale;

/**
 * Button texts of the spread alerts in the system language (Chinese, else English).
 */
public class LanguageUtil {

	public static String getStringByKey(String key) {
		// Only the language code is checked, so every Chinese locale gets the Chinese texts.
		boolean chinese = "zh".equals(Locale.getDefault().getLanguage());
		if ("ok".equals(key)) {
			return chinese ? "确定" : "OK";
		} else if ("cancel".equals(key)) {
			return chinese ? "取消" : "Cancel";
		}
		// Any other key comes back unchanged.
		return key;
	}
}
