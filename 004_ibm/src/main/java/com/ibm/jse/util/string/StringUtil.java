/*
 * Text helpers that replace substrings in buffers and strings and escape or unescape characters.
 * The public replaceAll first checks for a match and then scans from index 0 in a private overload
 * that builds the result in one StringBuffer. getContent delegates to FileContentManipulationUtil,
 * which closes the stream.
 */
package com.ibm.jse.util.string;

import com.ibm.jse.util.file.FileContentManipulationUtil;

import java.io.IOException;
import java.io.InputStream;

public class StringUtil {
			
	/**
	 * Mutates and returns the same buffer, unchanged when the text is absent. Example: a-b-c with
	 * - replaced by + gives a-b+c.
	 */
	public static StringBuffer replaceLast(StringBuffer bufferWhereTextIsGoingToBeReplace, String insertPointText, 
			String newTextToAddInAsReplacement){						
		int lastIndex = bufferWhereTextIsGoingToBeReplace.lastIndexOf(insertPointText);//-1 means nothing found.
		if (lastIndex != -1){
			bufferWhereTextIsGoingToBeReplace.replace(lastIndex, (lastIndex + insertPointText.length()), newTextToAddInAsReplacement);			
		}
		return bufferWhereTextIsGoingToBeReplace;
	}
	
	/**
	 * Like replaceLast but at the first match: a-b-c with - replaced by + gives a+b-c.
	 */
	public static StringBuffer replaceFirst(StringBuffer bufferWhereTextIsGoingToBeReplace, String insertPointText, 
			String newTextToAddInAsReplacement){						
		int index = bufferWhereTextIsGoingToBeReplace.indexOf(insertPointText);//-1 means nothing found.
		if (index != -1){
			bufferWhereTextIsGoingToBeReplace = bufferWhereTextIsGoingToBeReplace.replace(index, (index + insertPointText.length()), newTextToAddInAsReplacement);			
		}
		return bufferWhereTextIsGoingToBeReplace;
	}
	
	/**
	 * Replaces left to right without rescanning inserted text: "aaa" with "a" to "aa" gives
	 * "aaaaaa". Matches are replaced in a single pass.
	 */
	public static String replaceAll(String string, String matchsubstring, String replacement){
		int StartIndex = string.indexOf(matchsubstring);
		if (StartIndex == -1) return string;
		return replaceAll(0, string, matchsubstring, replacement);
	}
	
	private static String replaceAll(int startingIndex, String string, String matchsubstring, String replacement){
		int StartIndex = string.indexOf(matchsubstring, startingIndex);
		if (StartIndex == -1) return string;
		// Text before startingIndex is copied without being scanned.
		StringBuffer result = new StringBuffer(string.substring(0, startingIndex));
		int nextIndex = startingIndex;
		while (StartIndex != -1) {
			result.append(string.substring(nextIndex, StartIndex)).append(replacement);
			// continue searching in the original text right after the match
			nextIndex = StartIndex + matchsubstring.length();
			// An empty match never advances nextIndex, so one original character is copied after
			// each inserted replacement. Example: ab with an empty match and x gives xaxbx, a
			// replacement before each character and one at the end.
			if (matchsubstring.length() == 0) {
				if (nextIndex >= string.length()) break;
				result.append(string.charAt(nextIndex));
				nextIndex++;
			}
			StartIndex = string.indexOf(matchsubstring, nextIndex);
		}
		result.append(string.substring(nextIndex));
		return result.toString();
	}

	/**
	 * Convenience method. 
	 * @param in
	 * @return string represetation of the stream
	 * @throws IOException
	 */
	public static String getContent(InputStream in) throws IOException{
			return FileContentManipulationUtil.getContent(in);
	}
	
	public static String escapeXML(String input){ 
		// A null input returns null.
		if(input==null) return input;
		StringBuffer output = new StringBuffer(input.length());
		for(int i = 0; i < input.length(); i++){
			switch(input.charAt(i)){
				case '&' : output.append("&amp;");break;
				case '<' : output.append("&lt;");break;
				case '>' : output.append("&gt;");break;
				case '"' : output.append("&quot;");break;
				case '\'' : output.append("&apos;");break;
				// Character 26 becomes a plain apostrophe, not &apos;.
				case (char)26 : output.append("'");break;

			default:output.append(input.charAt(i));break;

			}
		}
		return output.toString();
		
	}
	public static String escapeURL(String input) {
		// Only %20 is decoded; String.replaceAll treats it as a regex, but it has no special
		// characters.
		if(input==null) return input;
		else return input.replaceAll("%20", " ");
	}
}
