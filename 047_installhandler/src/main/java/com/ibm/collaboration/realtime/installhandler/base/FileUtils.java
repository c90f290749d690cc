package com.ibm.collaboration.realtime.installhandler.base;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.InputSource;

public class FileUtils {

	// local URL Prefix
	public static final String LOCALURLPREFIX = "file://";

	/**
	 * Copy source file to target file
	 * @param sourcePath
	 * @param targetPath
	 * @return sourceFile was copied to target
	 * @throws IOException
	 */
	public static boolean copy(String sourcePath, String targetPath) throws IOException{
		return copy(new File(sourcePath), new File(targetPath));
	}

	/**
	 * Copy sourceFile to targetFile
	 * @param sourceFile
	 * @param targetFile
	 * @return
	 * @throws IOException
	 */
	public static boolean copy(File sourceFile, File targetFile) throws IOException{
		// A missing or zero-length source is not copied and returns false, so an empty source
		// never creates or truncates the target.
		if(sourceFile != null && targetFile != null && sourceFile.exists() && sourceFile.length() != 0){

			FileInputStream fin = new FileInputStream(sourceFile);
			FileOutputStream fout;
			try {
				fout = new FileOutputStream(targetFile);
			} catch (IOException e) {
				fin.close();
				throw e;
			}

			BufferedInputStream bin = new BufferedInputStream(fin);
			BufferedOutputStream bout = new BufferedOutputStream(fout);
			try {
				copy(bin, bout);
			} finally {
				bin.close();
				bout.close();
			}
			return true;
		}
		return false;
	}

	/**
	 * Copy URL to target file
	 * @param sourceurl
	 * @param targetFile
	 * @return
	 * @throws IOException
	 */
	public static boolean copy(URL sourceurl, File targetFile) throws IOException{

		if(sourceurl == null || targetFile == null){
			return false;
		}

		BufferedInputStream bin = new BufferedInputStream(sourceurl.openStream());
		BufferedOutputStream bout;
		try {
			bout = new BufferedOutputStream(
				new FileOutputStream(targetFile));
		} catch (IOException e) {
			bin.close();
			throw e;
		}
		try {
			copy(bin, bout);
		} finally {
			bin.close();
			bout.close();
		}
		return true;
	}

	/**
	 * Copy input stream to output stream
	 * @param bin
	 * @param bout
	 * @throws IOException
	 */
	public static void copy(InputStream bin, OutputStream bout) throws IOException{
		byte[] b = new byte[4096];
		int read = 0;
		// read returns -1 only at end of stream. Only the bytes actually read are written, so the
		// last partial buffer is not padded.
		while ((read = bin.read(b)) != -1) {
			bout.write(b, 0, read);
		}
	}

	/**
	 * Backup a file
	 * @param f
	 * @throws IOException
	 */
	public static void backUpFile(File f) throws IOException{
		if(f == null){
			return;
		}
		// The backup goes next to the original with ".bak" appended, and any earlier backup is
		// overwritten. A missing or empty f leaves no backup.
		String backupFileName = f.getAbsolutePath() + ".bak";
		File backup = new File(backupFileName);
		copy(f, backup);
	}

	/**
	 * Is the passed in file path an image file
	 * @param fileLocation
	 * @return true if image file, false otherwise
	 */
	public static boolean isImageFile(String fileLocation)
	{
		String fileLower = fileLocation.toLowerCase();
		if(fileLower.endsWith(".bmp") || fileLower.endsWith(".jpg") || fileLower.endsWith(".jpeg")||
				fileLower.endsWith(".gif") || fileLower.endsWith(".png"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Create local URL from the target path
	 * @param targetPath
	 * @return local URL
	 */
	public static String getLocalUrl(String targetPath){
		try{
			StringBuilder sb = new StringBuilder();
			StringTokenizer st = new StringTokenizer(targetPath, "/\\");
			String s1 = st.nextToken();
			if(targetPath.charAt(0) == '/'){
				s1 = "/" + s1;
			}            
			sb.append(FileUtils.LOCALURLPREFIX);
			sb.append(s1);
			sb.append("/");
			while(st.hasMoreTokens()){
				String s2 = st.nextToken();
				if(s2.indexOf("%") > -1){
					// A segment containing '%' is URL-encoded, with '+' turned back into a space,
					// so that getLocalFile can decode it back to the literal text.
					sb.append(URLEncoder.encode(s2, "UTF-8").replace('+', ' '));
				}else{
					sb.append(s2);
				}                
				if(st.hasMoreTokens()){
					sb.append("/");
				}
			}

			return sb.toString();
		}catch(Exception ex){
		}

		return targetPath;
	}

	/**
	 * Get local file path from URL
	 * @param url
	 * @return local path
	 */
	public static String getLocalFile(String url){
		try{
			StringBuilder sb = new StringBuilder();      
			String s0 = url.substring(FileUtils.LOCALURLPREFIX.length());
			StringTokenizer st = new StringTokenizer(s0, "/");
			String s1 = st.nextToken();
			if(s0.charAt(0) == '/'){
				s1 = File.separator + s1;
			}            
			sb.append(s1);
			sb.append(File.separator);
			while(st.hasMoreTokens()){
				String s2 = st.nextToken();
				if(s2.indexOf("%") > -1){
					sb.append(URLDecoder.decode(s2, "UTF-8"));
				}else{
					sb.append(s2);
				}                
				if(st.hasMoreTokens()){
					sb.append(File.separator);
				}
			}            
			return sb.toString();
		}catch(Exception ex){
		}

		return url;
	}

	/**
	 * Cleanup contents of this folder
	 * @param folder
	 */
	public static void cleanFolder(String folder){
		FileUtils.cleanFolder(new File(folder));
	}

	/**
	 * Unzip source file to target directory
	 * @param resourceFileName
	 * @param targetDir
	 */
	@SuppressWarnings("unchecked")
	public static void unzip(String resourceFileName, String targetDir){
		ZipFile zf;
		try {
			zf = new ZipFile(resourceFileName);
			try {
			File baseDir = new File(targetDir + File.separator);
			for (Enumeration en = zf.entries(); en.hasMoreElements();) {
				ZipEntry ze = (ZipEntry)en.nextElement();
				File f = new File(targetDir + File.separator + ze.getName());
				// Entries whose canonical path falls outside targetDir, such as names containing
				// "../", are skipped instead of being written.
				if (!isInsideFolder(baseDir, f)) {
					continue;
				}
				if (ze.isDirectory()) {
					f.mkdirs();
				} else {
					f.getParentFile().mkdirs();
					BufferedInputStream bInput = new BufferedInputStream(
							zf.getInputStream(ze));
					BufferedOutputStream bOutput;
					try {
						bOutput = new BufferedOutputStream(
							new FileOutputStream(f));
					} catch (IOException e) {
						bInput.close();
						throw e;
					}
					try {
						FileUtils.copy(bInput, bOutput);                      
						bOutput.flush();
					} catch (IOException e) {
						// a failed copy removes the partial file and ends the extraction
						try {
							bInput.close();
							bOutput.close();
						} finally {
							f.delete();
						}
						throw e;
					}
					bInput.close();
					bOutput.close();
				}
			}
			} finally {
				zf.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}		

	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// Canonical paths resolve ".." before comparing. The separator is appended to the base so
		// that a sibling such as "/out2" does not match the base "/out".
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * Cleanup contents of this folder
	 * @param folder
	 */
	public static void cleanFolder(File folder)
	{
		if(!folder.exists() || folder.isDirectory() == false){
			return;
		}
		File[] files = folder.listFiles();
		// An empty folder returns here before the final delete, so the folder itself is kept.
		if(files == null || files.length == 0){
			return;
		}
		for(File file:files){
			if(file.isDirectory()){
				if(file.getName().compareTo("..") != 0 && file.getName().compareTo(".") != 0){
					cleanFolder(file);
					file.delete();
				}

			}else{
				file.delete();
			}
		}
		folder.delete();
	}

	/**
	 * Get InputSource from InputStream
	 * @param is
	 * @param useUtf8
	 * @return
	 */
	public static InputSource getInputSource(InputStream is, boolean useUtf8){
		InputSource source = null;
		if(useUtf8){
			InputStreamReader isr = null;
			try {
				isr = new InputStreamReader(is, "UTF8");
				source = new InputSource(isr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				source = new InputSource(is);
			}
		}else{
			source = new InputSource(is);
		}
		return source;
	}

	/**
	 * Create a folder name
	 * @param name
	 * @return
	 */
	public static String createFolderName(String name){
		// Characters not allowed in folder names are mapped to fixed letters; for example, "a/b:c"
		// becomes "aDbFc". The mapping cannot be reversed, because those letters may also appear
		// in the input.
		name = name.replace('&','A');
		name = name.replace('<','B');
		name = name.replace('>','C');
		name = name.replace('/','D');
		name = name.replace('\\','E');
		name = name.replace(':','F');
		name = name.replace('*','G');
		name = name.replace('=','H');
		name = name.replace('?','I');
		return name;
	}

	/**
	 * Copy files from source to target location
	 * @param sourceDir
	 * @param targetDir
	 * @return number of copied files
	 * @throws IOException
	 */
	public static int copyFiles(java.io.File sourceDir, java.io.File targetDir) throws java.io.IOException{
		return copyFiles(sourceDir, targetDir, false, 0, null);

	}

	/**
	 * Copy files from source to target location using the filter to include files
	 * @param sourceDir
	 * @param targetDir
	 * @param fileFilter
	 * @return
	 * @throws IOException
	 */
	public static int copyFiles(java.io.File sourceDir, java.io.File targetDir, 
			boolean overwrite, java.io.FileFilter fileFilter) throws java.io.IOException{
		return copyFiles(sourceDir, targetDir, overwrite, 0, fileFilter);

	}

	/**
	 * Copy files from source to target location using the filter to include files		
	 * @param sourceDir
	 * @param targetDir
	 * @param overwrite		by default only newer ones overwrite the older one
	 * @param fileCount
	 * @param fileFilter
	 * @return number of copied files, including fileCount
	 * @throws IOException
	 */
	private static int copyFiles(java.io.File sourceDir, java.io.File targetDir, 
			boolean overwrite, int fileCount, java.io.FileFilter fileFilter) throws java.io.IOException{   	
		// fileCount carries the running total through the recursion, so the returned number counts
		// files at every level.
		int copiedFiles = fileCount;

		//if target does not exist
		if(!targetDir.exists())
		{
			targetDir.mkdir();
		}

		//get source file list
		File[] sf=sourceDir.listFiles();   	

		for(File s_file : sf)
		{

			//Obtain target file object
			File t_file = new File(targetDir +File.separator + s_file.getName());


			// A directory is recursed into only when there is no filter or the filter accepts it.
			if(s_file.isDirectory())
			{
				if(fileFilter != null)
				{
					if(fileFilter.accept(s_file))
					{
						t_file.mkdir();
						copiedFiles = copyFiles(s_file,t_file, overwrite, copiedFiles, fileFilter);
					}
				}
				else
				{
					t_file.mkdir();
					copiedFiles = copyFiles(s_file,t_file, overwrite, copiedFiles, fileFilter);
				}
			}

			if(!t_file.isDirectory())
			{
				if(overwrite)
				{
					if(fileFilter != null)
					{
						if(fileFilter.accept(s_file))
						{
							if (copy(s_file, t_file))
								copiedFiles++;
						}
					}
					else
					{
						if (copy(s_file, t_file))
							copiedFiles++;
					}
				}
				else if((!t_file.exists() || s_file.lastModified() > t_file.lastModified()))
				{
					if(fileFilter != null)
					{
						if(fileFilter.accept(s_file))
						{
							if (copy(s_file, t_file))
								copiedFiles++;
						}
					}
					else
					{
						if (copy(s_file, t_file))
							copiedFiles++;
					}

				}
			}
		}

		return copiedFiles;

	}

	/**
	 * Copy file
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[1024];
		int len;
		// This method closes both streams itself once the copy finishes, so callers must not use
		// them afterwards.
		while ((len = in.read(buf)) >= 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}


}
