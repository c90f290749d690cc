/*
 * Helpers for the translation engine's conventions: converting its two-letter language codes to
 * and from locale-style codes, finding a service's install directory, building an option line, and
 * turning a charset option string into charset names.
 */
package com.ibm.collaboration.realtime.instant.team.translation;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.StringTokenizer;

public class WTSUtil
{
	/**
	 * Each pair is {engine code, canonical code}; codes not listed pass through unchanged in both
	 * directions.
	 */
	private static final String[][] mCodeConv = { {"bp", "pt_BR"}, {"cn", "zh"}, {"jp", "ja"}, {"tw", "zh_TW"}, {"kr", "ko"}};
	
	public static String convWTStoCanonical( String code)
	{
		String result = code;
		for ( int i = 0; i < mCodeConv.length; i++)
		{
			// Matching ignores case, so "JP" also maps to "ja".
			if ( code.equalsIgnoreCase( mCodeConv[i][0]))
			{
				result = mCodeConv[i][1];
				break;
			}
		}
		
		return result;
	}
	
	public static String convCanonicaltoWTS( String code)
	{
		String result = code;
		for ( int i = 0; i < mCodeConv.length; i++)
		{
			if ( code.equalsIgnoreCase( mCodeConv[i][1]))
			{
				// Example: "pt_BR" maps back to "bp", while "en" is returned as is.
				result = mCodeConv[i][0];
				break;
			}
		}
		
		return result;
	}
	
	public static String findPath( String serviceName)
	{
		File dir = new File( ".");
		String path = "plugins/com.ibm.wctdemo.trans.core.wts." + serviceName + "_1.0.0/lib/" + serviceName;
		// Relative paths resolve against the working directory; the first existing directory wins,
		// and "." is returned if none exists.
		if ( new File( path).isDirectory()) return path;
		
		path = "c:/Program Files/IBM/WTS/" + serviceName;
		if ( new File( path).isDirectory()) return path;

		path = "c:/Program Files/IBMWTS/" + serviceName;
		if ( new File( path).isDirectory()) return path;
		
		return ".";
	}
	
	public static String makeOptionLine( String serviceName, String mimeType, String charSet)
	{
		StringBuffer sb = new StringBuffer();		
		// Every option ends with a space. Example: ("enzhs", "text/plain", "UTF-8") gives
		// "*path=<found path> *format=text *charset=UNICODE ", while an unknown MIME type or an
		// empty charset adds nothing.
		sb.append( "*path=" + findPath( serviceName) + " ");
		
		if ( mimeType != null)
		{
			if ( mimeType.equals("text/plain"))
			{
				sb.append( "*format=text ");
			}
			else if ( mimeType.equals("text/html"))
			{
				sb.append( "*format=html ");
			}
			else if ( mimeType.equals("text/x-otext"))
			{
				sb.append( "*format=otext ");
			}
		}
		
		if ( charSet != null)
		{
			if ( charSet.equalsIgnoreCase("UTF-8"))
			{
				sb.append( "*charset=UNICODE ");
			}
			else if ( charSet.equalsIgnoreCase("iso-8859-1"))
			{
				sb.append( "*charset=ISO-8859-1 ");
			}
			else if ( charSet.length() > 0)
			{
				sb.append( "*charset=" + charSet + " ");
			}
		}
		
		return sb.toString();
	}
	
	public static Collection convWTSCharsetToCanonical( String wtsCharset)
	{
		HashSet set = new HashSet();
		
		if ( wtsCharset == null)
		{
			wtsCharset = "ISO-8859-1, UNICODE";
		}
		//*noconfig=y *path=c:/Program Files/IBM/WTS/enzhs *format=text *charset=ISO-8859-1, UNICODE
		StringTokenizer tokens = new StringTokenizer( wtsCharset, "*, ");
		while ( tokens.hasMoreTokens())
		{
			String token = tokens.nextToken();

			int n = token.indexOf("=");
			if ( n >= 0)
			{
				token = token.substring( n + 1);
			}
			
			if ( token.equals( "UNICODE"))
			{
				token = "UTF-8";
			}
			else if ( token.equals( "ISO-885"))
			{
				token = "ISO-8859-1";
			}
			
			set.add( token);
		}
		
		return set;
	}
}
