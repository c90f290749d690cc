/*
 * Joins string arrays or lists into one separator-delimited string and splits such strings back
 * into arrays or lists. In every direction, null or empty input gives null rather than an empty
 * result.
 */
package com.ibm.collaboration.realtime.messages;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringListConverter {
	public static String toString(String[] strings, char separator) {
		String ret = null;
		
		if (strings != null && strings.length > 0) {
			int len = strings.length;
			
			// A lone element is returned unchanged, so a single null element yields null, not "".
			if (len == 1)
				ret = strings[0];
			else {
				--len;
				StringBuffer buff = new StringBuffer();
				
				for (int i = 0; i < strings.length; ++i) {
					if (i > 0)
						buff.append(separator);
					
					// A null element becomes an empty field: {"a", null, "b"} with ',' gives
					// "a,,b".
					buff.append((strings[i] == null) ? "" : strings[i]);
				}
				
				ret = buff.toString();
			}
		}
		
		return ret;
	}
	
	public static String toString(List<?> strings, char separator) {
		String ret = null;
		
		if (strings != null && strings.size() > 0) {
			int len = strings.size();
			
			if (len == 1)
				ret = (strings.get(0) == null) ? null : strings.get(0).toString();
			else {
				--len;
				StringBuffer buff = new StringBuffer();
				
				for (int i = 0; i < strings.size(); ++i) {
					if (i > 0)
						buff.append(separator);
					
					// Elements of any type are joined through toString, with nulls written as
					// empty fields.
					buff.append((strings.get(i) == null) ? "" : strings.get(i).toString());
				}
				
				ret = buff.toString();
			}
		}
		
		return ret;
	}
	
	public static String[] toStringArray(String strings, char separator) {
		String[] ret = null;
		if (strings != null && strings.length() > 0) {
			// StringTokenizer uses only this char as delimiter and skips empty fields, so "a,,b"
			// gives {"a","b"} and a string made only of separators gives an empty array.
			StringTokenizer tokens = new StringTokenizer(strings, separator+"");
			// countTokens sizes the array to exactly the number of tokens the loop will read.
			ret = new String[tokens.countTokens()];
			int count = 0;
			while (tokens.hasMoreTokens()) {
				ret[count] = tokens.nextToken();
				count++;
			}
		}
		return ret;
	}
	
	public static List<String> toList(String strings, char separator) {
		List<String> ret = null;
		if (strings != null && strings.length() > 0) {
			// Splitting follows the same rules as toStringArray, so empty fields are dropped.
			StringTokenizer tokens = new StringTokenizer(strings, separator+"");
			ret = new ArrayList<String>();
			while (tokens.hasMoreTokens()) {
				ret.add(tokens.nextToken());
			}
		}
		return ret;
	}
}
