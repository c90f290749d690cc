package com.ibm.collaboration.realtime.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.InputSource;

/**
 * Utilities for file and folder manipulation
 *
 */
public class FileUtils {

  public static final String LOCALURLPREFIX = "file://"; 
  private static final Logger logger = Logger.getLogger(FileUtils.class.getPackage().getName());

	/**
	 * Copies one file into another.
	 *
	 * @param fromFile absolute path of origin file
	 * @param toFile absolute path of destination file
	 * @exception IOException  if unsuccessful
	 */
	public static boolean copy(String fromFile, String toFile) throws IOException {
		File from = new File(fromFile);
		File to = new File(toFile);
		return copy(from, to);
	}

	/**
	 * Copies one file into another.
	 *
	 * @param fromFile  origin file
	 * @param toFile  destination file
	 * @exception IOException  if unsuccessful
	 */
	public static boolean copy(File fromFile, File toFile) throws IOException { 
		boolean result = false;
		if (fromFile != null && toFile != null && fromFile.exists() && fromFile.length() != 0) {
			final FileInputStream inStream = new FileInputStream(fromFile);
			final FileOutputStream outStream;
			try {
				outStream = new FileOutputStream(toFile);
			} catch (IOException e) {
				inStream.close();
				throw e;
			}
			final BufferedInputStream in = new BufferedInputStream(inStream);
			final BufferedOutputStream out = new BufferedOutputStream(outStream);
			try {
				copy(in, out);
				result = true;
			} finally {
				in.close();
				out.close();
			}
		}
		return result;
	}

	
	/**
	 * Copy remote url to the file
	 *
	 * @param url  origin url
	 * @param toFile  destination file
	 * @exception IOException  if unsuccessful
	 */
	public static boolean copy(URL url, File toFile) throws IOException {
		boolean result = false;
		if (url != null && toFile != null) {
			final BufferedInputStream in = new BufferedInputStream(url.openStream());
			final BufferedOutputStream out;
			try {
				out = new BufferedOutputStream(new FileOutputStream(toFile));
			} catch (IOException e) {
				in.close();
				throw e;
			}
			try {
				copy(in, out);
				result = true;
			} finally {
				in.close();
				out.close();
			}
		}
		return result;
	}

  /**
   * Copy inputStream to outputStream 
   * 
   * @param in
   * @param out
   * @throws IOException
   */	
	public static void copy(BufferedInputStream in, BufferedOutputStream out) throws IOException {
    byte[] buffer = new byte[4096];
    int len;
    while ((len = in.read(buffer)) != -1) {
      out.write(buffer, 0, len);
    }
	}
	
  /**
   * Make temporal backup of the file
   * 
   * @param fileToBackup
   * @throws IOException
   */
	public static void backUpFile(File fileToBackup) throws IOException {
	  if (fileToBackup == null) return;
	  File backup = new File(fileToBackup.getAbsolutePath() + ".bak");
	  copy(fileToBackup, backup);
	}

	/**
	 * check file format for api
	 * 
	 * @param filename
	 */
	public static boolean isImageFile(String filename) {
		String file = filename.toLowerCase();
		if (file.endsWith(".bmp") || file.endsWith(".jpg") || file.endsWith(".jpeg") || file.endsWith(".gif") || file.endsWith(".png")) {
			return true;
		}
		return false;
	}
	
  /**
   * Get the url of local file
   * 
   * @param filename - file
   * @return local url (absolute path)
   */
  public static String getLocalUrl(String filename) {
    try{
      StringBuffer buff = new StringBuffer();
      StringTokenizer st = new StringTokenizer(filename, "/\\");
      String dir = st.nextToken();
      //if it happens this file name starts with "/" then have to make sure it is placed 
      if(filename.charAt(0) == '/') dir = "/" + dir;						
      if(OSUtils.isWin32()){
    	if(filename!=null && filename.length()>2 && !filename.substring(1,2).equals(":"))
    	  buff.append("file://///");
    	else
    	  buff.append("file://");
      }
      else
        buff.append("file://");
      buff.append(dir);
      buff.append("/");
      while(st.hasMoreTokens()){
        String token = st.nextToken();
        // Only tokens that already contain "%" are URL-encoded. '+' is turned back into a space.
        if (token.indexOf("%") > -1){
          //replace with + signs (e.g. a+b+c) with a spaces (e.g. a b c) when encoding
          String encoded = URLEncoder.encode(token, "UTF-8");
          buff.append(encoded.replace('+', ' '));
        }
        else{
          buff.append(token);
        }
        if(st.hasMoreTokens()) buff.append("/");
      }			
      return buff.toString();	
    }
    catch(Exception e){}
    return filename;
  }
	
 /**
  * strips out the URL protocol (e.g. file://) from the url
  * and translates it into a valid local path for the library files
  *   
  * @param localurl
  * @return file
  */
	public static String getLocalFile( String localurl  ){
		try{
			StringBuffer buff = new StringBuffer();
			String strURLP = LOCALURLPREFIX; //should be file://
			String strTemp = localurl.substring(strURLP.length());
			StringTokenizer st = new StringTokenizer(strTemp,"/");
			String dir = st.nextToken();
			// if it happens this file name starts with "\\" then have to make sure it is placed
			if (OSUtils.isWin32()) {
				if (localurl.startsWith("file://///")) {
					dir = File.separator + File.separator + dir;
				} else if (strTemp.charAt(0) == '/') {
					dir = File.separator + dir;
				}
		    } else {
		    	if (strTemp.charAt(0) == '/') { dir = File.separator + dir; } 
		    }
			buff.append(dir);
			buff.append(File.separator);
			while(st.hasMoreTokens()){
					String token = st.nextToken();
					if (token.indexOf("%") > -1){
						String encoded = URLDecoder.decode(token, "UTF-8");
						buff.append(encoded);
					}
					else{
						buff.append(token);
					}
					if(st.hasMoreTokens()) buff.append(File.separator);
			}			
			return buff.toString();	
		}
	  catch(Exception e){}
	  return localurl;
	}

	/**
	 * delete all the files and folder inside the selected folder
	 * @param folder - folder to clean
	 */
	public static void cleanFolder(String folder){
	  File f = new File(folder);
	  FileUtils.cleanFolder(f);	  	  	 
	}
		
	/**
	 * Extracts the zip file into the destination folder
	 *
	 * @param zipFileName
	 * @param dest
	 */
	public static void unzip(String zipFileName, String dest) {
	  try{
	    ZipFile zip = new ZipFile(zipFileName);
	    try {
	    Enumeration entries = zip.entries();
	    ZipEntry entry;	  
	    String destPrefix = new File(dest + File.separator).getCanonicalPath();
	    // The trailing separator stops a sibling such as "dest2" from passing the prefix test for
	    // "dest".
	    if (!destPrefix.endsWith(File.separator)) destPrefix = destPrefix + File.separator;
	    while(entries.hasMoreElements()){
	      entry = (ZipEntry) entries.nextElement();
	      File target = new File(dest + File.separator + entry.getName());
	      // Entries that resolve outside dest after canonicalization, such as "../x", are skipped.
	      if (!isInsideFolder(target, destPrefix)) {
	        if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, "Skipping zip entry outside destination folder: " + entry.getName());
	        continue;
	      }
	      if (entry.isDirectory())
	        target.mkdirs();
	      else {		
	        target.getParentFile().mkdirs();
	        BufferedInputStream is = new BufferedInputStream(zip.getInputStream(entry));
        	BufferedOutputStream os;
	        try{
	          os = new BufferedOutputStream(new FileOutputStream(target));
	        }
	        catch(IOException e){ is.close(); throw e; }
	        try{
	          FileUtils.copy(is,os);
	        }
	        finally{
	          try{
	            is.close();
	          }
	          finally{
	            os.close();
	          }
	        }
	      }
	    }
	    } finally {
	      zip.close();
	    }
	  }catch(IOException ioe){  
        if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, "Unhandled exception:");
        if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, ioe.getMessage(), ioe);	 
	  }
	} 	

	/**
	 * The second test accepts the destination folder itself, as with an entry named "./".
	 */
	private static boolean isInsideFolder(File target, String folderPrefix) throws IOException {
	  String targetPath = target.getCanonicalPath();
	  return targetPath.startsWith(folderPrefix) || (targetPath + File.separator).equals(folderPrefix);
	}

	/**
	 * delete all the files and folder inside the selected folder
	 * @param folder to clean
	 */
	public static void cleanFolder(File folder){
   if (!folder.exists() || !folder.isDirectory()) return;
	 File[] allfiles = folder.listFiles();
	 if (allfiles == null || allfiles.length == 0) return;
	 
		for (int i = 0; i< allfiles.length; i++){
			File item = allfiles[i];
			if (item.isDirectory()){
				if (item.getName().compareTo("..") !=0 && item.getName().compareTo(".") !=0){
					FileUtils.cleanFolder(item);
					item.delete();
				}
			}
			else{
				item.delete();
			}
		}
		folder.delete();		
	}	

	/**
	 * @param inputStream
	 * @param UTF
	 * @return InputSource
	 */
	public static InputSource getInputSource(InputStream inputStream,boolean UTF) {
		InputSource inputSrc = null;
			// If UTF-8 is unavailable, the raw byte stream is used instead, so the parser detects
			// the encoding itself.
			if(UTF) {
				try {
					InputStreamReader inStreamReader = new InputStreamReader(inputStream,"UTF8");
					inputSrc = new InputSource(inStreamReader);							
				} catch (UnsupportedEncodingException e) {
		   if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);			
					inputSrc = new InputSource(inputStream);				
				}
			} else{
				inputSrc = new InputSource(inputStream);			
			}
		return inputSrc;
	}

    /**
     * converts names like "HR,Org" to folder names that support URLs
     * as the java.util.zip classes required escapes which makes it
     * impossible to use scripts how to unzip the files.  It should also work 
     * for accent characters.
     * 
     * @return String
     */
    public static String createFolderName( String name ) {
        String escaped = name.replace('&', 'A'); //encoded as "%26"
        escaped = escaped.replace('<', 'B'); //encoded as "%3C"
        escaped = escaped.replace('>', 'C'); //encoded as "%3E"
        escaped = escaped.replace('/', 'D');  //encoded as "%2F" - for lax urls can be used as is e.g. file:demo/2/Admin/C
        escaped = escaped.replace('\\', 'E');  //encoded as "%5C"
        escaped = escaped.replace(':', 'F'); //encoded as "%3A"
        escaped = escaped.replace('*', 'G');  //encoded as "%2A"
        escaped = escaped.replace('=', 'H');  //encoded as "%3D" - can be used for http:demo/2/Admin/C (but will be decoded)
        escaped = escaped.replace('?', 'I');  //encoded as "%3F"
        return escaped;
    }

}
