package com.ibm.rtc.meetings.polling.questions;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * Simple generic formatting.
 */
public class TextFormatter {

	/**
	 * @param text
	 * @return the text passed in with typed &s doubled up so they will not be swallowed up before being printed
	 *  in widgets that use them to symbolize mnemonics  
	 */
	public String withoutMnemonics(String text){
		// Null is returned as an empty string instead of failing.
		if (text == null){
			return ""; //$NON-NLS-1$
		}
		
		StringBuilder formattedText = new StringBuilder();

	    StringCharacterIterator iterator = new StringCharacterIterator(text);
	    char character = iterator.current();
	    while (character != CharacterIterator.DONE ){
	      // For example, "Q&A" becomes "Q&&A", so the widget shows a literal ampersand.
	      if (character == '&') {
	        formattedText.append("&&"); //$NON-NLS-1$
	      } else 
	        formattedText.append(character);
	      character = iterator.next();
	    }
	    return formattedText.toString();
	}
	
	/**
	 * @param text
	 * @return the text passed in with doubled &s collapsed into a single &
	 */
	public String replaceMnemonics(String text){
		// Null is returned as an empty string instead of failing.
		if (text == null){
			return ""; //$NON-NLS-1$
		}
		
		StringBuilder formattedText = new StringBuilder();

	    StringCharacterIterator iterator = new StringCharacterIterator(text);
	    char character = iterator.current();
	    while (character != CharacterIterator.DONE ){
	    	// Each '&' emits one '&' and consumes the next character. A second '&' is dropped, so
	    	// "Q&&A" becomes "Q&A", while "&x" stays "&x" and a trailing '&' is kept.
	    	if (character == '&') {
	    		formattedText.append("&"); //$NON-NLS-1$
				char next = iterator.next();
		        if (next != '&' && next != CharacterIterator.DONE) 
		          formattedText.append(next);	    		
	    	} else 
		        formattedText.append(character);
	    	character = iterator.next();
	    }
	    return formattedText.toString();
	}
	
	/**
	 * @param text
	 * @return the text escaped for HTML, with line breaks replaced by &lt;br&gt;
	 */
	public String forHTML(String text){
		  if (text == null) {
		    return ""; //$NON-NLS-1$
		  }
		  
		  StringBuilder formattedText = new StringBuilder();

	    StringCharacterIterator iterator = new StringCharacterIterator(text);
	    char character = iterator.current();
	    while (character != CharacterIterator.DONE ){
	      // Markup characters, quotes and most ASCII punctuation become entities. Letters, digits,
	      // spaces and line breaks pass through unchanged.
	      if (character == '<') {
	        formattedText.append("&lt;"); //$NON-NLS-1$
	      } else 
	        if (character == '>') {
	          formattedText.append("&gt;"); //$NON-NLS-1$
	        }
	        else if (character == '&') {
	          // The '&' is escaped here, before line breaks are replaced, so the "<br>" tags added
	          // later are not escaped.
	          formattedText.append("&amp;"); //$NON-NLS-1$
	        }
	        else if (character == '\"') {
	          formattedText.append("&quot;"); //$NON-NLS-1$
	        }
	        else if (character == '\t') {
	          formattedText.append("&#009;"); //$NON-NLS-1$
	        }
	        else if(character == '!'){
	          formattedText.append("&#033;"); //$NON-NLS-1$
	        }
	        else if(character == '#'){
	          formattedText.append("&#035;"); //$NON-NLS-1$
	        }
	        else if(character == '$'){
	          formattedText.append("&#036;"); //$NON-NLS-1$
	        }
	        else if(character == '%'){
	          formattedText.append("&#037;"); //$NON-NLS-1$
	        }
	        else if(character == '\''){
	          formattedText.append("&#039;"); //$NON-NLS-1$
	        }
	        else if(character == '('){
	          formattedText.append("&#040;"); //$NON-NLS-1$
	        }
	        else if(character == ')'){
	          formattedText.append("&#041;"); //$NON-NLS-1$
	        }
	        else if(character == '*'){
	          formattedText.append("&#042;"); //$NON-NLS-1$
	        }
	        else if(character == '+'){
	          formattedText.append("&#043;"); //$NON-NLS-1$
	        }
	        else if(character == ','){
	          formattedText.append("&#044;"); //$NON-NLS-1$
	        }
	        else if(character == '-'){
	          formattedText.append("&#045;"); //$NON-NLS-1$
	        }
	        else if(character == '.'){
	          formattedText.append("&#046;"); //$NON-NLS-1$
	        }
	        else if(character == '/'){
	          formattedText.append("&#047;"); //$NON-NLS-1$
	        }
	        
	        else if(character == ':'){
	          formattedText.append("&#058;"); //$NON-NLS-1$
	        }
	        else if(character == ';'){
	          formattedText.append("&#059;"); //$NON-NLS-1$
	        }
	        else if(character == '='){
	          formattedText.append("&#061;"); //$NON-NLS-1$
	        }
	        else if(character == '?'){
	          formattedText.append("&#063;"); //$NON-NLS-1$
	        }
	        else if(character == '@'){
	          formattedText.append("&#064;"); //$NON-NLS-1$
	        }
	        else if(character == '['){
	          formattedText.append("&#091;"); //$NON-NLS-1$
	        }
	        else if(character == '\\'){
	          formattedText.append("&#092;"); //$NON-NLS-1$
	        }
	        else if(character == ']'){
	          formattedText.append("&#093;"); //$NON-NLS-1$
	        }
	        else if(character == '^'){
	          formattedText.append("&#094;"); //$NON-NLS-1$
	        }
	        else if(character == '_'){
	          formattedText.append("&#095;"); //$NON-NLS-1$
	        }
	        else if(character == '`'){
	          formattedText.append("&#096;"); //$NON-NLS-1$
	        }
	        else if(character == '{'){
	          formattedText.append("&#123;"); //$NON-NLS-1$
	        }
	        else if(character == '|'){
	          formattedText.append("&#124;"); //$NON-NLS-1$
	        }
	        else if(character == '}'){
	          formattedText.append("&#125;"); //$NON-NLS-1$
	        }
	        else if(character == '~'){
	          formattedText.append("&#126;"); //$NON-NLS-1$
	        }
	        else {
	      //the char is not a special one
	      //add it to the result as is
	      formattedText.append(character);
	    }
	      character = iterator.next();

	    }
	    String formattedString = formattedText.toString();
	    // This must come after escaping. Done first, its "<br>" would become "&lt;br&gt;". For
	    // example, "a<b\r\nc" becomes "a&lt;b<br>c".
	    formattedString = replaceNewLine(formattedString);
	    return formattedString;
	  }
	
	private String replaceNewLine(String s){
	    // "\r\n" is replaced first so a CRLF pair yields one "<br>", not two. The patterns hold no
	    // regex metacharacters.
	    return s.replaceAll("\r\n", "<br>").replaceAll("\n", "<br>").replaceAll("\r", "<br>");
	}
}
