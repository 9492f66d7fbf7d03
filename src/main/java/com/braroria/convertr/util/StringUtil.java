/*
 * Formats and reads back number strings with comma grouping. Formatting first strips old commas
 * and everything after the first space, then regroups the digits, and parsing strips the same
 * formatting before building a BigDecimal.
 */
package com.braroria.convertr.util;

import java.math.BigDecimal;

public class StringUtil {
	
	public static String addCommasToString(String string) {
		
		StringBuilder stringBuilder = new StringBuilder(removeFormattingFromString(string));
		
		int indexOfDecimal = stringBuilder.indexOf(".");
		
		if (indexOfDecimal == -1) {
			
			indexOfDecimal = stringBuilder.length();
		}
		
		int indexOfSign = stringBuilder.indexOf("-");
		int beginIndex = indexOfSign + 1;
		
		// Commas go in every three digits leftward from the decimal point or the end, never at or
		// before the sign; for "-1234567.89", inserts at 5 and then 2 give "-1,234,567.89".
		for (int currentIndex = indexOfDecimal - 3; currentIndex > beginIndex; currentIndex -= 3) {
			
			stringBuilder.insert(currentIndex, ",");
		}
		
		return stringBuilder.toString();
	}
	
	public static BigDecimal getBigDecimalFromFormattedString(String string) {
		
		BigDecimal bigDec;
		
		try {
			
			bigDec = new BigDecimal(removeFormattingFromString(string));
		}
		catch (NumberFormatException e) {
			
			// Any text that is not a number after stripping, an empty string included, yields
			// zero.
			bigDec = new BigDecimal(0);
		}
		
		return bigDec;
	}
	
	public static int getNumberOfDigits(String text) {
		
		int num = 0;
		
		for (int i = 0; i < text.length(); i++) {
			
			// Counts every character except minus, point and comma, so letters or spaces would
			// count too.
			if (text.charAt(i) != '-' && text.charAt(i) != '.' && text.charAt(i) != ',') {
				
				num++;
			}
		}
		
		return num;
	}
	
	public static String removeFormattingFromString(String string) {
		
		// Everything from the first space on is dropped, then every comma removed: "1,234 m" gives
		// "1234".
		int indexOfSpace = string.indexOf(' ');
		
		if (indexOfSpace == -1) {
			
			indexOfSpace = string.length();
		}
		
		StringBuilder stringBuilder = new StringBuilder(string.substring(0, indexOfSpace));
		
		int indexOfComma = stringBuilder.indexOf(",");
		
		while (indexOfComma != -1) {
			
			stringBuilder.deleteCharAt(indexOfComma);
			
			indexOfComma = stringBuilder.indexOf(",");
		}
		
		return stringBuilder.toString();
	}
}
