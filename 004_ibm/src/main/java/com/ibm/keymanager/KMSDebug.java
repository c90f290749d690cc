/*
 * Gates the key manager's trace output through one shared java.util.logging Logger, writing a
 * record only when the caller's tag is enabled. Enabled tags live in a static list. A static
 * initializer fills it from a value fetched under AccessController.doPrivileged; init fills it
 * from the config when that value was absent, and refresh replaces it. getInstance lazily builds
 * the singleton, and init may swap its console handler for an appending file handler. shutdown
 * closes the handler and drops the singleton. Each trace, entry and exit overload checks isOn
 * first, then the logger.
 */
package com.ibm.keymanager;

import com.ibm.keymanager.config.Config;
import com.ibm.keymanager.util.logging.LogFormatter;
import com.ibm.misc.HexDumpEncoder;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KMSDebug {
	
	// Tracing
	public static final String SERVER = decodeString(decodeChars(""));
	public static final String AUDIT = decodeString(decodeChars(""));
	public static final String KEYSTORE = decodeString(decodeChars(""));
	public static final String DRIVETABLE = decodeString(decodeChars(""));
	public static final String CONFIG = decodeString(decodeChars(""));
	public static final String ADMIN = decodeString(decodeChars(""));
	public static final String TRANSPORT = decodeString(decodeChars(""));
	public static final String LOGIC = decodeString(decodeChars(""));
	public static final String ALL = decodeString(decodeChars(""));
	public static final String NONE = decodeString(decodeChars(""));
	public static final String CONSOLE = decodeString(decodeChars(""));
	static final String DEBUG = decodeString(decodeChars(""));
	
	/**
	 * Tag list shared by all instances. It holds at least CONSOLE once class loading finishes, and
	 * isOn and refresh lock on it.
	 */
	private static List args = new ArrayList();
	
	private Logger logger;
	
	private Handler handler;
	
	static final String TYPE_CONSOLE = decodeString(decodeChars(""));
	static final String TYPE_SIMPLE_FILE = decodeString(decodeChars(""));
	static final String HANDLER_FILE = decodeString(decodeChars(""));
	static final String HANDLER_TYPE = decodeString(decodeChars(""));
	
	/**
	 * Makes init take effect once per instance; shutdown clears it.
	 */
	private boolean inited = false;
	/**
	 * Set when the static initializer found a runtime value, so init leaves the tag list alone and
	 * only configures the handler.
	 */
	private static boolean runtimeSet = false;
	
	private static KMSDebug debug;
	
	
	
	/**
	 * Each instance starts with a ConsoleHandler at Level.ALL using LogFormatter, so output
	 * reaches the console even if init is never called.
	 */
	protected KMSDebug()
	{
		logger = Logger.getLogger(strings[16]);
		handler = new ConsoleHandler();
		handler.setFormatter(new LogFormatter());
		handler.setLevel(Level.ALL);
		
		logger.addHandler(handler);
		logger.setLevel(Level.ALL);
	}
	
	public static KMSDebug getInstance()
	{
		if(debug == null) debug = new KMSDebug();
		return debug;
	}
	
	
	
	public void init(Config config) throws KeyManagerException
	{
		if(inited) return;
		if(logger == null) return;
		// Set before any step that can throw, so a failing config is not retried by a later init
		// call.
		inited = true;
		
		if(!runtimeSet)
		{
			String tags = null;
			try
			{
				tags = (String)config.get(DEBUG);
			}
			catch(KeyManagerException e) { tags = null; }
			
			// With no DEBUG entry the list gets CONSOLE again. The notice below is logged under
			// ALL, so it shows only when that tag is enabled.
			if(tags == null)
			{
				debug.trace(ALL, this.getClass().getName(), strings[0], strings[2]);
				args.add(CONSOLE);
			}
			else
			{
				// Tags are lowercased here and in isOn, so matching ignores case.
				tags = tags.toLowerCase();
				String delim = "";
				if(tags.indexOf("") > 0) delim = "";
				// Each token is trimmed before it is stored, so spaces around separators do not
				// stop a match.
				StringTokenizer tok = new StringTokenizer(tags, delim);
				while(tok.hasMoreTokens())
				{
					String token = tok.nextToken().trim();
					args.add(token);
				}
				if(!args.contains(CONSOLE)) 
					args.add(CONSOLE);
			}
		}
		
		String type = null;
		try
		{
			type = (String)config.get(HANDLER_TYPE);
		}
		catch(KeyManagerException e) { type = null; }
		
		// A missing handler type keeps the constructor's console handler.
		if(type != null)
		{
			// The console handler is detached first, so output goes only to the file.
			if(type.equalsIgnoreCase(TYPE_SIMPLE_FILE)) 
			{
				// create file handler
				logger.removeHandler(handler);
				String filename = null;
				try
				{
					filename = (String)config.get(HANDLER_FILE);
				}
				catch(KeyManagerException e)
				{
					throw e;
				}
				if(filename == null) throw new KeyManagerException(strings[3]);
				try
				{
					File f = new File(filename);
					// Missing parent directories are created so FileHandler can open the file; a
					// failure there surfaces as the IOException below.
					if(!f.exists())
					{
						File dirChk = f.getParentFile();
						if(dirChk != null && !dirChk.exists())
							dirChk.mkdirs();
					}
					// true makes FileHandler append to an existing file instead of truncating it.
					handler = new FileHandler(filename, true);
				}
				catch(IOException e)
					{ throw (KeyManagerException)new KeyManagerException().initCause(e); }
				handler.setLevel(Level.ALL);
				handler.setFormatter(new LogFormatter());
				logger.addHandler(handler);
			}
			else if(type.equalsIgnoreCase(CONSOLE))
			{
				// already registered the console handler
			}
			else
			{
				// Any other type is rejected while the console handler is still attached.
				throw new KeyManagerException(strings[1]);
			}
		}
	}
	
	/**
	 * True when the tag itself or ALL is listed; NONE as a tag is always off. Example: with the
	 * list holding "x" and CONSOLE, isOn("X") lowercases to "x" and returns true, while isOn("y")
	 * returns false. tag must not be null.
	 */
	public boolean isOn(String tag)
	{
		tag = tag.toLowerCase();
		synchronized(args)
		{

			
			if(args == null) return false;
			if(tag.equals(NONE)) return false;
			
			if(args.contains(tag)) return true;
			if(args.contains(ALL)) return true;
			if(args.equals(CONSOLE)) return true;
			if(args.contains(NONE)) return false;
			
			return false;
		}
	}
	
	public void trace(String tag, String clazz, String method, String msg)
	{
		if(!isOn(tag)) return;
		
		// logger is null only after shutdown, so calls on a shut-down instance do nothing.
		if(logger == null) return;
				
		// logp takes the class and method names from the caller rather than inferring them from
		// the stack.
		logger.logp(Level.ALL, clazz, method, msg);
	}
	
	public void trace(String tag, String clazz, String method, String msg, Object objs[])
	{
		if(!isOn(tag)) return;
		
		if(logger == null) return;
		
		logger.logp(Level.ALL, clazz, method, msg, objs);
	}
	
	public void trace(String tag, String clazz, String method, byte data[])
	{
		if(!isOn(tag)) return;
		
		if(logger == null) return;
		
		HexDumpEncoder hd = new HexDumpEncoder();
		// Byte arrays are rendered as a hex dump before logging.
		String s = hd.encode(data);
		logger.logp(Level.ALL, clazz, method, s);
	}
	
	public void trace(String tag, String clazz, String method, Throwable t)
	{
		if(!isOn(tag)) return;
		
		if(logger == null) return;
		
		// The Throwable rides on the record with an empty message.
		logger.logp(Level.ALL, clazz, method, "", t);
	}
	
	public void trace(String tag, String clazz, String method, String msg, Throwable t)
	{
		if(!isOn(tag)) return;
		
		if(logger == null) return;
		
		logger.logp(Level.ALL, clazz, method, msg, t);
	}
	
	public void entry(String tag, String clazz, String method)
	{
		if(!isOn(tag)) return;
		
		if(logger == null) return;
		
		// entering and exiting log at Level.FINER. The constructor sets the logger to Level.ALL
		// and the handlers accept all levels, so these records pass.
		logger.entering(clazz, method);
	}
	
	public void entry(String tag, String clazz, String method, Object objs[])
	{
		if(!isOn(tag)) return;
		
		if(logger == null) return;
		
		logger.entering(clazz, method, objs);
	}
	
	public void exit(String tag, String clazz, String method)
	{
		if(!isOn(tag)) return;
		
		if(logger == null) return;
		
		logger.exiting(clazz, method);
	}
	
	// exit builtin (primative)
	public void exit(String tag, String clazz, String method, byte bin)
	{
		if(!isOn(tag)) return;
		
		if(logger == null) return;
		
		// Logger.exiting takes an Object result, so each primitive overload boxes its value.
		logger.exiting(clazz, method, new Byte(bin));
	}
	
	public void exit(String tag, String clazz, String method, short sinsh)
	{
		if(!isOn(tag)) return;
		
		if(logger == null) return;
		
		logger.exiting(clazz, method, new Short(sinsh));
	}
	
	public void exit(String tag, String clazz, String method, int leaving)
	{
		if(!isOn(tag)) return;
		
		if(logger == null) return;
		
		logger.exiting(clazz, method, new Integer(leaving));
	}
	
	public void exit(String tag, String clazz, String method, long lout)
	{
		if(!isOn(tag)) return;
		
		if(logger == null) return;
		
		logger.exiting(clazz, method, new Long(lout));
	}
	
	public void exit(String tag, String clazz, String method, boolean bish)
	{
		if(!isOn(tag)) return;
		
		if(logger == null) return;
		
		logger.exiting(clazz, method, new Boolean(bish));
	}
	
	// exit built is (object)
	public void exit(String tag, String clazz, String method, Object o)
	{
		if(!isOn(tag)) return;
		
		if(logger == null) return;
		
		logger.exiting(clazz, method, o);
	}
	
	/**
	 * Prints the usage lines to standard error and ends the JVM with status 0. The static
	 * initializer calls it for one keyword value, so loading this class can end the process.
	 */
	public static void Help()
	{
		System.err.println();
		System.err.println(strings[9]);
		System.err.println(strings[6]);
		System.err.println(strings[13]);
		System.err.println(strings[11]);
		System.err.println(strings[8]);
		System.err.println(strings[5]);
		System.err.println(strings[12]);
		System.err.println(strings[10]);
		System.err.println(strings[7]);
		System.err.println(strings[4]);
		System.exit(0);
	}
	
	/**
	 * Rebuilds the tag list from the config's DEBUG entry regardless of runtimeSet, so it can
	 * override tags given at startup. A missing or unreadable entry leaves the current list
	 * unchanged.
	 */
	public void refresh(Config conf)
	{
		String tags = null;
		try
		{
			tags = (String)conf.get(DEBUG);
		}
		catch(KeyManagerException e) { tags = null; debug.trace(KMSDebug.SERVER, this.getClass().getName(), strings[14], e); }
		
		if(tags == null)
		{
			debug.trace(ALL, this.getClass().getName(), strings[14], strings[15]);
			
		}
		else
		{
			tags = tags.toLowerCase();
			String delim = "";
			if(tags.indexOf("") > 0) delim = "";
			StringTokenizer tok = new StringTokenizer(tags, delim);
			
			
			synchronized(args)
			{
				// A fresh list replaces the old one, so tags dropped from the config stop
				// matching.
				args = new ArrayList();
				while(tok.hasMoreTokens())
				{
					String token = tok.nextToken().trim();
					args.add(token);
				}
				if(!args.contains(CONSOLE)) 
					args.add(CONSOLE);
			}
		}
		
	}
	
	/**
	 * Flushes, closes and detaches the handler, then clears the singleton, so a later getInstance
	 * builds a new instance with a fresh console handler.
	 */
	public void shutdown() throws KeyManagerException
	{
		handler.flush();
		// A SecurityException from close is ignored, so the handler is still detached and the
		// state reset.
		try { handler.close(); } catch(SecurityException e) {}
		
		logger.removeHandler(handler);
		logger = null;
		handler = null;
		inited = false;
		debug = null;
	}
	
	
/**
 * Message texts used by index. This block must run before the runtime-value block below, because
 * Help reads these texts.
 */
private static String[] strings = new String[17];

static {
	strings[0] = decodeString(decodeChars(""));
	strings[1] = decodeString(decodeChars(""));
	strings[2] = decodeString(decodeChars(""));
	strings[3] = decodeString(decodeChars(""));
	strings[4] = decodeString(decodeChars(""));
	strings[5] = decodeString(decodeChars(""));
	strings[6] = decodeString(decodeChars(""));
	strings[7] = decodeString(decodeChars(""));
	strings[8] = decodeString(decodeChars(""));
	strings[9] = decodeString(decodeChars(""));
	strings[10] = decodeString(decodeChars(""));
	strings[11] = decodeString(decodeChars(""));
	strings[12] = decodeString(decodeChars(""));
	strings[13] = decodeString(decodeChars(""));
	strings[14] = decodeString(decodeChars(""));
	strings[15] = decodeString(decodeChars(""));
	strings[16] = decodeString(decodeChars(""));
}

// single-character strings get their first char masked before decoding
private static char[] decodeChars(String s) {
	char[] chars = s.toCharArray();
	int length;
	do {
		length = chars.length;
		if(length >= 2)
			return chars;
	} while(length == 0);
	// Example: a one-char input is XORed here with 0x30, then again with 18 at position 0 in
	// decodeString.
	chars[0] ^= 0x30;
	return chars;
}

// XOR with a repeating five-value key
private static String decodeString(char[] data) {
	// The array is changed in place; position 7, for instance, takes 73 since 7 % 5 is 2.
	for(int i = 0, n = data.length; i < n; i++) {
		int j = 0;
		switch(i%5) {
		    case 0:	j = 18;	break;
		    case 1:	j = 69;	break;
		    case 2:	j = 73;	break;
		    case 3:	j = 89;	break;
		    default:	j = 48;	break;
		}
		do data[i] ^= j; while(false);
	}
	// intern returns the pooled instance, so equal results share one String.
	return new String(data).intern();
}

        static {
            String property = (String) AccessController.doPrivileged(
                    new DebugPropertyAction() );
            
            // When a runtime value exists it becomes the tag list and runtimeSet is raised.
            // CONSOLE is appended whether or not one was found.
            if ( property != null ) {
                property = property.toLowerCase();
                if ( property.equals(decodeString(decodeChars(""))) ) {
                    KMSDebug.Help();
                } else {
                    String delim = "";
                    if(property.indexOf("") > 0) delim = "";
                    StringTokenizer tok = new StringTokenizer(property, delim);
                    while(tok.hasMoreTokens()) {
                        String token = tok.nextToken().trim();
                        args.add(token);   
                    }
                }
                
                runtimeSet = true;
            }
            
            if(!args.contains(KMSDebug.CONSOLE))
                args.add(KMSDebug.CONSOLE);
        }

}
