/*
 * Extends URLClassLoader so that entries can be added to its search path after construction
 * through the public addDynamicURL, since addURL itself is protected. addURLDir lists one
 * directory, keeps the entries whose names end with any of the given extensions (ignoring case),
 * and passes each one as a file URL to addDynamicURL, which logs it and adds it. Added URLs are
 * searched after the ones already present.
 */
package com.ibm.collaboration.realtime.magiccarpet;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DynamicURLClassLoader extends URLClassLoader {
	
	private final static Logger logger = Logger.getLogger(DynamicURLClassLoader.class.getPackage().getName());
	
	public DynamicURLClassLoader(URL[] urls) 
	{
		super(urls);
	
	}

	public DynamicURLClassLoader(URL[] urls, ClassLoader parent) 
	{
		super(urls, parent);
	}
	
	public DynamicURLClassLoader(URL[] urls,
            ClassLoader parent,
            URLStreamHandlerFactory factory) 
	{
		super(urls, parent, factory);
	}
	
	public void addDynamicURL(URL url)
	{
		if (logger.isLoggable(Level.INFO))
		{
			logger.log(Level.INFO,"Adding "+url);
		}
		
		addURL(url);
	}
	
    private class _FilenameMatcher implements FilenameFilter
    {
    	private final String[] _extensions;
    	
    	public _FilenameMatcher(String[] extensions)
    	{
    		_extensions = extensions;
    	}
    	
		/**
		 * A null or empty extension list accepts every entry, subdirectories included. Otherwise
		 * the match is a plain suffix test: with {".jar"}, "Lib.JAR" passes and "lib.zip" does
		 * not.
		 */
		public boolean accept(File dir, String name) 
		{
			// If no extension given accept all (this considers all files in directory)
			if(_extensions == null || _extensions.length == 0) 
				return true;
			
			if (name == null)
				return false;
			
			//check against all listed file extensions
			for (int i = 0; i < _extensions.length; i++) {
				if(name.toLowerCase().endsWith(_extensions[i].toLowerCase()))
					return true;
			} // end for				
			
			return false;
		}
    }
	
	public void addURLDir(String name, String[] extensions)
	{
		File jarDir = new File(name);
		
		if (logger.isLoggable(Level.INFO))
		{
			logger.log(Level.INFO, "Processing "+jarDir.getAbsolutePath());
		}
		
		if (!jarDir.exists())
			return;
		
		// listFiles yields null when the path is not a directory or cannot be read, so the method
		// then returns without adding anything.
		File[] fList = jarDir.listFiles(new _FilenameMatcher(extensions));
		
		if (fList == null || fList.length == 0) 
			return;
		
		if (logger.isLoggable(Level.INFO))
		{
			logger.log(Level.INFO, "There are "+fList.length+" present");
		}
		
		for (int i = 0; i < fList.length; i++)
		{
			try 
			{
				// A file whose URL cannot be formed is skipped, and the remaining files are still
				// added.
				addDynamicURL(fList[i].toURI().toURL());
			} 
			catch (MalformedURLException e) 
			{
			}
		}		
	}
}
