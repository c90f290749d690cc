package com.ibm.rtc.meetings.shelf.utilities;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class with access code pattern and methods to handle the normalization
 * and formatting of access codes
 */
public class MeetingIDUtils {
	
	/**
	 * Applied to a digits-only string, so the optional letter never occurs and a match means
	 * exactly 8 digits.
	 */
	private static Pattern accessCodePattern = Pattern.compile("^[[a-zA-Z]]?([0-9]-?[0-9]-?[0-9]-?[0-9]-?[0-9]-?[0-9]-?[0-9]-?[0-9])$");
	
	/**
	 * Correct the supplied access code if it possible and return the result
	 */
	public static String normalizeAccessCode(String accessCode){
		// if the value is empty then just return it
		if(StringUtils.isEmpty(accessCode)){
			// Null and empty input both give an empty string.
			return "";
		}
		
		String ret = accessCode;
		
		// Remove all non number characters and check the length and validity of the result
		String numbersOnly = accessCode.replaceAll("[^0-9]*", "");
		
		// Input whose digit count is not 8 is returned unchanged, e.g. "123456789".
		if(numbersOnly.length() == 8 && accessCodePattern.matcher(numbersOnly).matches()){
			// Possibility of a valid access code so we can go ahead and process the number
			accessCode = accessCode.toUpperCase();
			// The first character after uppercasing; a letter is kept as the prefix, so
			// "a12345678" gives "A1234-5678".
			String prefix = Character.toString(accessCode.charAt(0));
			String suffix = "";

			// if prefix is not a letter then set suffix to the whole string
			if(!StringUtils.isAlpha(prefix)){
				prefix = "";
				suffix = accessCode;
			} else {
				suffix = accessCode.substring(1);
			}
			
			// Format the suffix
			suffix = normalize(suffix);
			ret = prefix + suffix;
		}
		
		return ret;
	}
	
	/**
	 * Strip the value to its digits and insert a dash for 8 or 6 digit numbers.
	 */
	private static String normalize(String phoneNumber){
		String ret = phoneNumber;
		
		// if the passed value it null or empty string, return an empty string
		if(StringUtils.isEmpty(phoneNumber)){
			ret = "";
		} else {
			// Strip out all characters which are not numeric
			String numbersOnly = phoneNumber.replaceAll("[^0-9]*", "");
			
			// If the length is correct then attempt to format it
			if(numbersOnly.length() == 8){
				// 8 digits give "1234-5678"; 6 digits give "123-456".
				ret = numbersOnly.subSequence(0, 4) + "-" + numbersOnly.substring(4);
			} else if(numbersOnly.length() == 6){
				ret = numbersOnly.subSequence(0, 3) + "-" + numbersOnly.substring(3);
			} else {
				// Otherwise return the digits only
				ret = numbersOnly;
			}
		}
		
		return ret;
	}
	
	public static void main(String[] args){
		System.out.println(MeetingIDUtils.normalizeAccessCode("12345678"));
		System.out.println(MeetingIDUtils.normalizeAccessCode("A12345678"));
		System.out.println(MeetingIDUtils.normalizeAccessCode("E12345678"));

		System.out.println(MeetingIDUtils.normalizeAccessCode("1234-5678"));
		System.out.println(MeetingIDUtils.normalizeAccessCode("123-45678"));
		System.out.println(MeetingIDUtils.normalizeAccessCode("123456789"));
		System.out.println(MeetingIDUtils.normalizeAccessCode("123 45678"));
		System.out.println(MeetingIDUtils.normalizeAccessCode("1278"));
		System.out.println(MeetingIDUtils.normalizeAccessCode(""));
		System.out.println(MeetingIDUtils.normalizeAccessCode("EWSDDDFD"));
	}
}
