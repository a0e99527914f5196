/*
 * Zero-pads an int to at least two digits, so 7 becomes "07" and 123 stays "123".
 */
package com.belterix.mobilecalendar.biz;

import java.text.DecimalFormat;

/**
 * 数字格式化
 *
 */
public class NumberHelper {
	public static String LeftPad_Tow_Zero(int str) {  
		DecimalFormat df = new DecimalFormat("00");
	    return df.format(str);  
	}
}
