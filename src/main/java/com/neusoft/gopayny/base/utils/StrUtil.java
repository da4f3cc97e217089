package com.neusoft.gopayny.base.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StrUtil {

	public static boolean isNotEmpty(String s) {
		return null != s && s.length() > 0;
	}

	/**
	 * The amount with two decimals, rounded half up: 12.5 gives "12.50".
	 */
	public static String getBigDecimalString(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
