/*
 * Keeps per-user language settings between sessions in a comma-separated file in the plugin state
 * area. saveList writes each LangUser in the Activator's user map as one line of id, name,
 * identify mode and fixed language. loadList clears that map and rebuilds it from the file, and
 * getUser creates and registers an entry on first use.
 */
package com.ibm.collaboration.realtime.instant.team.translation;

import com.ibm.collaboration.realtime.instant.team.Activator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class UserLogic
{
	private static File mListFile = null;
	
	/**
	 * Resolves users.lst under the state location once and reuses that file afterwards.
	 */
	private static File getListFile()
	{
		if ( mListFile == null)
		{
			mListFile = new File( Activator.getDefault().getStateLocation()+ File.separator + "users.lst");
		}
		
		return mListFile;
	}
	
	public static void saveList()
	{
		try
		{
			File f = getListFile();
			if ( !f.getParentFile().exists())
			{
				// The state directory may not exist yet on the first save.
				f.getParentFile().mkdirs();
			}
			
			BufferedWriter bw = new BufferedWriter( new FileWriter( f));
			try
			{
			for ( Iterator it = Activator.getDefault().getUserInfo().values().iterator(); it.hasNext();)
			{
				LangUser user = (LangUser) it.next();
				StringBuffer sb = new StringBuffer();
				sb.append( encode( user.getUserId()));
				sb.append( ",");
				sb.append( encode( user.getUserName()));
				sb.append( ",");
				sb.append( String.valueOf( user.getIdentifyMode()));
				sb.append( ",");
				sb.append( encode( user.getFixedLang()));
				
				bw.write( sb.toString());
				bw.newLine();
			}
			}
			finally
			{
				// Closing in finally flushes the buffered lines and releases the file even if a
				// write throws.
				bw.close();
			}
		}
		catch ( IOException e)
		{
		}
	}
	
	public static void loadList()
	{
		HashMap userInfo = Activator.getDefault().getUserInfo();
		// The map is cleared first, so a missing file leaves it empty.
		userInfo.clear();
		
		try
		{
			File f = getListFile();
			if ( !f.exists()) return;
			
			BufferedReader br = new BufferedReader( new FileReader( f));
			String line = null;
			while (( line = br.readLine()) != null)
			{
				StringTokenizer st = new StringTokenizer( line, ",");
				// StringTokenizer drops empty fields, so a line with an empty name or language has
				// fewer than four tokens and is skipped.
				if ( st.countTokens() != 4) continue;
				
				LangUser user = new LangUser();
				user.setUserId( decode( st.nextToken()));
				user.setUserName( decode( st.nextToken()));
				user.setIdentifyMode( Integer.parseInt( st.nextToken()));
				// Users in identify mode 2 are not restored from the file.
				if (user.getIdentifyMode() == 2) continue;
				user.setFixedLang( decode( st.nextToken()));
								
				userInfo.put( user.getUserId(), user);
			}
						
			br.close();
		}
		catch ( IOException e)
		{
		}
	}
	
	public static LangUser getUser( String userId, String defaultName)
	{
		LangUser user = (LangUser) Activator.getDefault().getUserInfo().get( userId);
		if ( user == null)
		{
			user = new LangUser();
			user.setUserId( userId);
			user.setUserName( defaultName);
			Activator.getDefault().getUserInfo().put( user.getUserId(), user);			
		}
		
		return user;
	}
	
	public static String encode( String text)
	{
		//actually there is a class URLEncoder. We use a simplified version enough for our purpose.
		int n = -1;
		while (( n = text.indexOf( ",")) >= 0)
		{
			// Example: "Doe, Jane" becomes "Doe%2C Jane", which keeps the line at four fields.
			text = text.substring( 0, n) + "%2C" + text.substring( n + 1);
		}
		
		return text;
	}
	
	public static String decode( String text)
	{
		int n = -1;
		while (( n = text.indexOf( "%2C")) >= 0)
		{
			// Reverses encode by turning each "%2C" back into a comma.
			text = text.substring( 0, n) + "," + text.substring( n + 3);
		}
		
		return text;
	}
}
