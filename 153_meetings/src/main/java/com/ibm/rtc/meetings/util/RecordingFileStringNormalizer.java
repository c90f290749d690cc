/*
 * Converts a path string to a restricted character form. If no character is above 255, it runs
 * canonical decomposition and keeps only ASCII characters. Otherwise it splits on File.separator
 * and rewrites each segment that has characters above 255 as "uXXXX" escapes, leaving other
 * segments unchanged. A single eagerly created instance is shared through getInstance.
 */
package com.ibm.rtc.meetings.util;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

public class RecordingFileStringNormalizer {

	private static RecordingFileStringNormalizer instance = new RecordingFileStringNormalizer();

	public static RecordingFileStringNormalizer getInstance() {
		return instance;
	}

	public String removeAccentedCharsFromString( String input ) {
		
		if ( input == null )
			return null;
		
		String output;

		// For input "café", decomposition yields "cafe" plus a combining accent above 127, which
		// normalize drops, giving "cafe".
		if ( !containDoubleByteChars( input ) ) {
			return normalize( input );
		}

		// Empty tokens are skipped, so repeated separators collapse to one. Every token except
		// the first of a path that does not start with a separator gets a separator in front of it.
		StringTokenizer st = new StringTokenizer( input, File.separator );
		StringBuilder sb = new StringBuilder();

		while ( st.hasMoreTokens() ) {
			String token = st.nextToken();
			if ( sb.length() > 0 || input.startsWith( File.separator ) ) {
				sb.append( File.separator );
			}
			if (!containDoubleByteChars( token ) )
				sb.append( token );
			else {
				sb.append( toUnicodeString( token ).toString() );
			}
		}
		output = sb.toString();
		return output;
	}

	private StringBuilder toUnicodeString( String value ) {
		StringBuilder output = new StringBuilder( value.length() );
		for ( char ch : value.toCharArray() ) {
			// Characters up to 255, accented Latin-1 letters included, are copied as they are;
			// only higher ones are escaped, so char 0x4e2d becomes "u4e2d".
			if ( ch > 255 )
				output.append( toUnicode( ch ) );
			else
				output.append( ch );
		}
		return output;
	}

	private String normalize( String input ) {
		StringBuilder output = new StringBuilder( input.length() );
		for ( char ch : normalizeByReflection( input ).toCharArray() ) {
			// Any character still above 127 after decomposition is discarded, including ones with
			// no decomposition.
			if ( ch <= 127 )
				output.append( ch );
		}
		return output.toString();
	}

	/**
	 * Normalizer is reached by reflection; if any caught exception occurs, the stack trace is
	 * printed and the input is returned undecomposed, so normalize only filters it to ASCII.
	 */
	private String normalizeByReflection( String input ) {
		try {
			Class<?> normalizerClz = Class.forName( "java.text.Normalizer" );
			Constructor<?> con = normalizerClz.getDeclaredConstructor();
			if ( !con.isAccessible() )
				con.setAccessible( true );

			Object instance = con.newInstance();

			Method normalize = normalizerClz.getDeclaredMethod( "normalize", new Class<?>[] { CharSequence.class, Class.forName( "java.text.Normalizer$Form" ) } );

			Object out = normalize.invoke( instance, input, getNFDEnum() );
			input = (String) out;
		} catch ( InvocationTargetException e ) {
			e.printStackTrace();
		} catch ( IllegalAccessException e ) {
			e.printStackTrace();
		} catch ( IllegalArgumentException e ) {
			e.printStackTrace();
		} catch ( InstantiationException e ) {
			e.printStackTrace();
		} catch ( ClassNotFoundException e ) {
			e.printStackTrace();
		} catch ( SecurityException e ) {
			e.printStackTrace();
		} catch ( NoSuchMethodException e ) {
			e.printStackTrace();
		}
		return input;
	}

	@SuppressWarnings( { "rawtypes", "unchecked" } )
	private Enum<?> getNFDEnum() throws ClassNotFoundException {
		Class enumClzForm = Class.forName( "java.text.Normalizer$Form" );
		// Looks up the NFD constant by name to pass as the form argument.
		return Enum.valueOf( enumClzForm, "NFD" );
	}
	
	private  boolean containDoubleByteChars(String value){
		boolean containsDoubleByte = false;
		for (char ch : value.toCharArray() ){
			// Scans every character with no early exit; the result is true if any one exceeds 255.
			if ( ch > 255 )
				containsDoubleByte = true;
		}
		
		return containsDoubleByte;
	}
	
	// Returns the escape as "uXXXX", without the leading backslash
	private String toUnicode( char ch ) {
		return String.format( "\\u%04x", (int) ch).substring( 1);
	}

}
