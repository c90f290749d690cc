package com.ibm.collaboration.realtime.palettes;

import com.ibm.collaboration.realtime.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Handles import and export of palettes from ~.ZIP files.
 *
 */
public class PaletteImportExport {
	

	private Palette curPal;
	private File tmpDir;
	private String strTmpDir = null;
	private static final String IMG_PREFIX="<img"; //$NON-NLS-1$
	private static final String SRC_PREFIX="src=\""; //$NON-NLS-1$
	private static final String SRC_SUFFIX="\""; //$NON-NLS-1$
	private static final String ALT_PREFIX="alt=\""; //$NON-NLS-1$
	private static final String ALT_SUFFIX="\""; //$NON-NLS-1$

	private static final String NBLAYOUT_FILE = "custpal.html"; //$NON-NLS-1$

    private static final String TEMP_FOLDER = "PalImp"; //$NON-NLS-1$
	
	private static final Logger logger = Logger.getLogger(PaletteImportExport.class.getPackage().getName());

	/**
	 * Removes the temporary folder used for imports and exports.
	 */
	public void dispose() {
		// Acts only after createTempFolder has set the path, so repeated calls do nothing more.
		if (strTmpDir != null) {
			// Empty temporary directory where imports and exports occur
			FileUtils.cleanFolder(strTmpDir);
			strTmpDir = null;
			tmpDir = null;
		}
	}


	/** Create temporary directory
	 */
	void createTempFolder() {
	    // A fixed folder under java.io.tmpdir shared by all instances; its old contents are
	    // removed each time.
	    tmpDir = new java.io.File(System.getProperty("java.io.tmpdir"),TEMP_FOLDER); //$NON-NLS-1$
		strTmpDir = tmpDir.getPath();
		if (!tmpDir.exists()) {
			tmpDir.mkdir();
		} else {
			FileUtils.cleanFolder(strTmpDir);
		}
	}

	/** Import palette file into current palette
	 * @param pFilename		palette file to import
	 * @param pPal			current palette to import items into
	 * @return				true for success, false for failure.
	 */
	public boolean Import(String pFilename, Palette pPal) {
		curPal = pPal;
		boolean bImported = false;

		// Each import starts from an empty temporary folder.
		dispose();
		createTempFolder();

		// Suffixes are tested case-sensitively in this order. Any other name returns false after
		// the temporary folder has been reset.
		if (pFilename.endsWith(NBLAYOUT_FILE)) {
			// NotesBuddy custom palette layout
			bImported =importNotesBuddyFolder(pFilename);
		} else if (pFilename.endsWith(Palette.PALETTELAYOUT_FILE)) {
			// Palette folder
			bImported = importPaletteFolder(pFilename);
		} else if (pFilename.endsWith(".nsm") || pFilename.endsWith(".zip")) { //$NON-NLS-1$
			// ZIP file format
            bImported = importZip(pFilename);
		}
		 
		return bImported;
	}

	/**	Export palette to a zip file
	 * 
	 * @param pFilename		Zip file to export to
	 * @param pPal			Palette to export (all items are exported)
	 * @return				Success of operation
	 */
	public boolean Export(String pFilename, Palette pPal) {
	    boolean success = false;
		if (pPal==null)
		    return false;
		
	    if (pFilename == null)
			return false;
	    
		
		dispose();
		createTempFolder();

		// The temporary folder was just emptied, so savePalette finds no older palette.xml to
		// merge and writes only this palette's items.
		if (pPal.savePalette(tmpDir.getPath())) {
			String palettePathname = tmpDir.getPath() + File.separator + Palette.PALETTELAYOUT_FILE;
		
		
		// Zip all filesToZip and save to destination file
	    	ArrayList<String> filesToZip = new ArrayList<String>();
			filesToZip.add(palettePathname);
			for (PaletteItem item : pPal.getItems()){
			    if (item.isImgFile()) {
			    	filesToZip.add(item.getFileName());
			    }
			}
			
	    	java.io.FileOutputStream fos = null;
	    	java.util.zip.ZipOutputStream zos = null;
	    	try {
			  fos = new java.io.FileOutputStream(pFilename);
		      zos=new java.util.zip.ZipOutputStream(new BufferedOutputStream(fos));

			  //ok, now we have archive file, let us write to it
			  for (int i=0;i<filesToZip.size();i++){
				   File aFileToZip=new File(filesToZip.get(i));
				   // Entries take only the base file name, so the zip is flat. A second file with
				   // the same name makes ZipOutputStream throw ZipException, which logs a warning
				   // and returns false.
				   zos.putNextEntry(new ZipEntry(aFileToZip.getName()));
				   FileInputStream fin=new FileInputStream(aFileToZip);
				   int nread;
				   byte[] buffer=new byte[1000];
				   try {
				   while((nread=fin.read(buffer))>-1){
				    zos.write(buffer,0,nread);
				   }
				   } finally {
				   fin.close();
				   }
				   zos.closeEntry();
				  }
			  zos.close();
		      success = true;
			 } catch (Exception e1) {
				 if (logger.isLoggable(Level.WARNING))
						logger.log(Level.WARNING, e1.getMessage(), e1);
			} finally {
				try { if (zos != null) zos.close(); } catch (Exception e2) { }
				try { if (fos != null) fos.close(); } catch (Exception e2) { }
			}
		}
	    return success;
	}

	/** Import notesbuddy file into palette recognized by this plugin.
	 * 
	 * @param pFilename		Name of notesbuddy file (usually "custpal.html")
	 * @return		true for success, false for failure
	 */
    private boolean importNotesBuddyFolder(String pFilename) {
        boolean success = false;
        String line,alt="",url;
        int pos,src;

        java.io.File layout = new java.io.File(pFilename);
        java.io.File dir=layout.getParentFile();
        try {
            FileReader fr = new FileReader(pFilename);
            BufferedReader reader = new BufferedReader(fr);
            // Each image tag must have its src, and its alt if any, on one line. The attribute
            // names are matched in any case, but the values are cut from the original line: <IMG
            // SRC="smile.gif" ALT="Smile"> gives url smile.gif and alt Smile. An alt with no
            // closing quote on the same line leaves alt empty.
            while ((line = reader.readLine()) != null) {
                alt=""; //$NON-NLS-1$
                if (line.toLowerCase().indexOf(IMG_PREFIX)<0)
                    continue;		// not an image tag
                pos = line.toLowerCase().indexOf(SRC_PREFIX);
                if (pos<0)
                    continue;
                src = line.indexOf(SRC_SUFFIX, pos+SRC_PREFIX.length());
                if (src<0)
                    continue;
                url = line.substring(pos+SRC_PREFIX.length(), src);
                pos = line.toLowerCase().indexOf(ALT_PREFIX);
                if (pos>=0) {
                    src = line.indexOf(ALT_SUFFIX, pos+ALT_PREFIX.length());
                    if (src>=0) {
                        alt = line.substring(pos+ALT_PREFIX.length(), src);
                    }
                }
                String filename = url;
                String name = url;

                // A URL starting with http: is downloaded into the temporary folder under its last
                // path segment, and a failed download skips only that image. Any other src is
                // taken as relative to the layout file's folder.
                if (url.startsWith("http:")) {
                    int posName = url.lastIndexOf("/");
                    if (posName<0)
                        continue;
                    name = url.substring(posName+1);
                    try {
                        filename = tmpDir.getPath()+File.separator+name;
                        File local = new File(filename);
                        java.net.URL image = new java.net.URL(url);
                        FileUtils.copy(image, local);
                    } catch (Exception e) {
                        continue;
                    }
                } else
                    // Local File
                    filename = dir.toString()+File.separator+filename;

                PaletteItem item = new PaletteItem();
                item.setAltText(alt);
                item.setFileName(filename);
                item.setName(name);
                curPal.getItems().add(new PaletteItem(item));

                // True once any image was added. A later IOException returns false, though the
                // items already added stay in the palette.
                success = true;
            }
            reader.close();
        }
        catch(IOException exc) {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, exc.getMessage(), exc);
            success = false;
        }
        return success;
    }
    
    private boolean importPaletteFolder(String filename) {
        boolean success = false;

        Object obj = null;
        SAXParser parser = null;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
        } catch (Exception e) {
            // features not supported by this parser
        }
        try {
            parser = factory.newSAXParser();
        } catch (Exception e) {
        }
        if (parser != null) {
            try {
                PaletteXMLHandler handler = new PaletteXMLHandler();
                java.io.File layout = new java.io.File(filename);
                java.io.File dir = layout.getParentFile();
                handler.setFolder(dir.getPath());
                parser.parse(new java.io.File(filename), handler);
                Palette importedPal = handler.getPalette();

                // Success needs only a parsed palette, even one with no items, and items are
                // appended without checking for duplicates. If no parser could be created, this
                // returns false.
                if (importedPal != null) {
                    success = true;
                    for (int i=0; i<importedPal.getItems().size();i++) {
                        PaletteItem item;

                        // Copy imported item into the current palette
                        item = importedPal.getItems().get(i);
                        curPal.getItems().add(new PaletteItem(item));
                    }
                }
            } catch (Exception e) {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
        return success;
    }

	/**	Imports a palette which was downloaded as a .NSM file
	 * 
	 * @param pFilename		name of .NSM file
	 * @return		true for success, false for failure
	 */
	private boolean importZip(String pFilename) {
		boolean success = false;

		ZipFile zipFile = null;
		try {
		    zipFile = new ZipFile(pFilename);
			// Files are extracted into the temporary folder first; items come afterwards from the
			// layout files found there.
			for (Enumeration entries = zipFile.entries(); entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry)entries.nextElement();
				String entryName = entry.getName();
				//creating folders for entries which are folders
				File newFile = new File(tmpDir,entryName);
				// Skip entries that would land outside the temporary folder
				if (!newFile.getCanonicalPath().startsWith(tmpDir.getCanonicalPath() + File.separator))
					continue;
				// Create any necessary directories for the file.
				if (entry.isDirectory()) {
					newFile.mkdir();
				} else {
					// Unless the NoExtensionCheck preference is set, a file entry is kept only if
					// it ends in png, gif or jpg in any case, or if its name contains palette.xml
					// or custpal.html anywhere. A name without a dot is tested whole as its
					// extension.
					String tail = entryName.substring(entryName.lastIndexOf(".")+1); //$NON-NLS-1$
					// Check security issues
					if (!ExPalettesPlugin.getDefault().getPrefAsBoolean("NoExtensionCheck")) { //$NON-NLS-1$
						if (!tail.equalsIgnoreCase("png") && //$NON-NLS-1$
								!tail.equalsIgnoreCase("gif") && //$NON-NLS-1$
								!tail.equalsIgnoreCase("jpg")) { //$NON-NLS-1$
							if (entryName.lastIndexOf(Palette.PALETTELAYOUT_FILE) == -1 && 
									entryName.lastIndexOf(NBLAYOUT_FILE) == -1) {
								continue;
							}
						}
					}
					// Parent folders are made here as well, since a file entry may come before, or
					// without, an entry for its folder.
					newFile.delete();	// ensure new file
						newFile.getParentFile().mkdirs();
					
					BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newFile));
					try {
						// A copy failure is ignored and leaves a partial file; both streams are
						// still closed.
						FileUtils.copy(bis, bos);
					} catch (Exception e1) {
					} finally {
							bis.close();
							bos.close();
					}
				}
			}
			// Now import files from extracted images (ignore zip file format -- it may not match)
			success = searchForImports(tmpDir);

		} catch (IOException e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, e.getMessage(), e);
		}	finally {
    		try {
    			if (zipFile != null)
    				zipFile.close();
    		} catch (Exception e1) {
    		}
		}
    	return success;
	}

	
	/**
	 * Recursively imports palette layout files found in a folder.
	 * 
	 * @param pFolder	folder to search
	 * @return		result of the last import performed, or true if a subfolder import succeeded
	 */
	private boolean searchForImports(File pFolder) {
		// The result reflects the last layout file imported, or true if a subfolder import
		// succeeded, while items from earlier ones remain in the palette.
		boolean success = false;
		
		// Search for palettes in temp directory
    	File[] list = pFolder.listFiles();
		for (int i = 0; i < list.length; i++) {
			if (list[i].getName().equals(".") || list[i].getName().equals("..")) //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			if (list[i].isDirectory()) {
				// Handle subfolders recursively
				success = searchForImports(list[i]) || success;
			} else {
				if (list[i].getName().equals(Palette.PALETTELAYOUT_FILE)) {
					// Load palette into this palette
					success = importPaletteFolder(list[i].toString());
				} else if (list[i].getName().equals(NBLAYOUT_FILE)) {
					// Load NotesBuddy custpal folder
					success = importNotesBuddyFolder(list[i].toString());			
				}
			}
		}
		return success;
	}
	

}
