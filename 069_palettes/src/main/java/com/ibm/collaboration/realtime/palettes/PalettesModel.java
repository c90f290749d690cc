/*
 * Manages emoticon palettes. It keeps an in-memory list of Palette objects and mirrors each one to
 * a subfolder under the plugin state location, which holds a palette.xml and the palette's image
 * files. Registered IPaletteView listeners are told when palettes are added, changed, renamed or
 * removed. loadPalettes must run first: it creates the folder tree, may reinstall the shipped
 * emoticons, parses each subfolder's palette.xml with SAX, appends a built-in default palette and
 * sorts the list by name. Viewer size and the current palette name live in the plugin preference
 * store, and decoded SWT images are cached by path until dispose.
 */
package com.ibm.collaboration.realtime.palettes;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.palettes.strings.Messages;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * This class keeps every thing to handle palettes (emoticons).
 */
public class PalettesModel {
	/** Debugging trace logger */
	static final Logger	logger			= Logger.getLogger(PalettesModel.class.getName());

	/**
	 * Preference key under which setCurPalette stores, and getCurPalette reads, the current
	 * palette name.
	 */
	public static final String	CURFPAL_ID = "Current Palette";
	/**
	 * Preference keys for the viewer size. On read, a stored width of 40 or less or a height of 30
	 * or less is replaced by a default.
	 */
	public static final String	PALVIEWERWIDTH_ID = "Palette Viewer Width";
	public static final String	PALVIEWERHEIGHT_ID = "Palette Viewer Height";
	/**
	 * Name of the in-memory palette built by getRealDefaultPalette. installDefaultPalette instead
	 * uses the localized Messages.DefPalName.
	 */
	public static final String	REALDEFPALETTENAME = "RealDefaultPalette";
	public static boolean	ENABLEKEYS = true;

	/** Name of palette folder */
	private static final String PALETTENAME_FOLDER = "palettes";
	/** Name of default palette folder */
	private static final String DEFPALNAME_FOLDER = "Smileys";
	/** Name of the default palette folder inside the plugin */
	private static final String DEFPALPLUGININSTALL_FOLDER = "smileys";

	/**
	 * Palettes in name order after each load, add and rename. sortPalettes assigns a new list
	 * here, so a list obtained earlier from getPalettes stops tracking this field after a sort.
	 */
	private ArrayList<Palette>	itsPalettes	= new ArrayList<Palette>();
	/**
	 * Created lazily by addView and null until the first view arrives, which is why every
	 * notification loop checks for null first.
	 */
	private ArrayList<IPaletteView>	itsViews	= null;
	/**
	 * Parallel to itsImagePaths: the image at index i was loaded from the path at index i.
	 * getImage adds to and removes from both lists together to keep them aligned.
	 */
	private final ArrayList<Image>	itsImages	= new ArrayList<Image>();
	private final ArrayList<String> itsImagePaths = new ArrayList<String>();
	/**
	 * Cached current palette name; null means it has not yet been read from preferences.
	 */
	private String			itsCurPalette = null;
	/**
	 * Set by createPalettesFolder. While it is null, the folder helpers below do nothing.
	 */
	private String			itsPalettesFolder = null;
	/**
	 * Makes loadPalettes run doLoadPalettes at most once per instance.
	 */
	private boolean			loadedPalettes;
	/** Forces the default palette to be reinstalled on the first load */
	private static boolean sametimeInitialLoad = true;

	/**
	 * doLoadPalettes sets this preference to true after reinstalling the defaults. Later loads
	 * then skip the reinstall unless the palettes folder was just created or is nearly empty, or
	 * this is the first load since the class was loaded.
	 */
	public static final String PREF_UPDATE_EMOTICONS = "updateEmoticons";
	/**
	 * Set by every constructor call with no guard, so constructing a second model replaces what
	 * getDefault returns.
	 */
	private static PalettesModel	INSTANCE;

	/**
	 * The constructor.
	 */
	public PalettesModel() {
		INSTANCE = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static PalettesModel getDefault() {
		// Returns null until some PalettesModel has been constructed.
		return INSTANCE;
	}

	/**
	 * Gets the palette's index in the palette list.
	 * @param name the palette's name
	 * @return the palette's index or -1 not found
	 */
	public int getPaletteIndex(final String name) {
		// Linear search that ignores case, so "Smileys" and "smileys" find the same entry, and the
		// first match wins. A null name or a null list gives -1, and null entries are skipped.
		int indx = -1;
	    
		if (itsPalettes != null && name != null) {
			for (int i = 0; i < itsPalettes.size(); i++) {
				final Palette pal = itsPalettes.get(i);
				if (pal != null) {
					if (name.compareToIgnoreCase(pal.getName()) == 0) {
						return i;
					}
				}
			}
		}
		return indx;
	}

    /**
     * Gets the palette for the given palette name.
     * @param name the name of the palette to return
     * @return the palette with the given name or null if not found
     */
    public Palette getPalette(final String name) {
    	Palette retval = null;

    	// Goes through getPaletteIndex, so the lookup also ignores case.
    	int indx = getPaletteIndex(name);
    	if (indx != -1) {
    		retval = itsPalettes.get(indx);
    	}
    	
    	return retval;
    }

    /**
     * Gets the list of palette objects
     * @return the ArrayList of Palette objects
     */
    public ArrayList<Palette> getPalettes() {
    	// Returns the field itself, so callers see later in-place changes until sortPalettes swaps
    	// in a new list.
    	return itsPalettes;
    }
    
    /**
     * Sorts the palettes by Palette.getName()
     */
    private void sortPalettes() {
    	
		// Sorts the names in natural String order, which is case-sensitive, then rebuilds the list
		// by taking the first palette whose name matches each sorted name exactly. For example,
		// names "b", "A", "a" come out as "A", "a", "b". Each entry is passed through the Palette
		// copy constructor, so the new list holds fresh objects, not the ones previously stored.
		if (itsPalettes.size() > 0) {
			String[] names = new String[itsPalettes.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = itsPalettes.get(i).getName();
			}

			Arrays.sort(names);

			ArrayList<Palette> p = new ArrayList<Palette>();
			for (int i = 0; i < names.length; i++) {
				for (Palette pal : itsPalettes) {
					if (names[i].equals(pal.getName())) {
						p.add(new Palette(pal));
						break;
					}
				}
			}
			itsPalettes = null;
			itsPalettes = p;
		}
    }
	
    /**
     * Create the parent palettes folder
     * @return true on success; false on failure
     */
    boolean createPalettesFolder() {
		boolean retval = false;
		// The folder path is recorded, and the DefaultPalleteFolder preference is written, before
		// creation is tried, so later helpers have a path even when mkdir fails.
		File f = ExPalettesPlugin.getDefault().getStateLocation().append(PALETTENAME_FOLDER).toFile();
        ImChatPlugin.getDefault().getPreferenceStore().setValue("DefaultPalleteFolder", f.getAbsolutePath() + File.separator + DEFPALNAME_FOLDER);
        itsPalettesFolder = f.getPath();

		try {
			// Returns true when the folder had to be created. doLoadPalettes reads true as
			// "install the default emoticons".
			if (!f.exists()) {
				if (f.mkdir()) {
					retval = true;
				}
			}
		} catch (Exception e) {
            logger.log(Level.SEVERE, "Error created palletes folder: ", e);
        }

		// The folder already existed, so this checks for near-emptiness. Returns true if it has no
		// entries, or if its Smileys subfolder holds fewer than two entries; for example, a
		// Smileys folder with one file still counts as empty. A null listing, from a non-directory
		// or an I/O error, falls to the Smileys check.
		if (!retval) {
			File[] entries = f.listFiles();
			if (entries != null && entries.length == 0) {
				retval = true;
			} else {
				File defpDir = new File(itsPalettesFolder, DEFPALNAME_FOLDER);
				if (defpDir.exists()) {
					if (defpDir.listFiles().length < 2) {
						retval = true;
					}
				}
			}
		}
		return retval;
    }
    
    /**
     * Get the path to the palettes folder
     * @return palettes folder path; 
     */
    String getPalettesFolder() {
    	return itsPalettesFolder;
    }

    /**
     * Copy the palette item files to the palette folder if they are not already there.
     * @param pal the palette that may need its files copied
     */
    void copyPaletteItemFiles(final Palette pal) {
    	// Copies every image item whose path does not already start with <palettes>/<folder>/ into
    	// that folder, then points the item at the copy. Non-image items are left untouched.
    	final String palFolder = getPalettesFolder();
    	if (palFolder != null) {
    		String palPath = palFolder + File.separator + pal.getFolderName() + File.separator;

    		for (PaletteItem pi : pal.getItems()) {
    			if (pi.isImgFile()) {
    				// A plain string-prefix test, so a path that names the same folder but is
    				// spelled differently is still copied.
    				if (pi.getFileName().indexOf(palPath) == 0) {
    					// File is already in palette folder
    					continue;
    				}

    				File src = new File(pi.getFileName());
    				File newFile = new File(palPath + src.getName());
    				try {
    					// Collision handling tries the bare name first, then dup0<name>,
    					// dup1<name> and so on. Trace: once dup49 has been found to exist, i
    					// becomes 51 and the loop stops, so dup0 through dup49 are the only
    					// alternatives checked.
    					int i = 0;
    					while (newFile.exists()) {
    						newFile = new File(palPath + "dup" + String.valueOf(i) + src.getName());
    						i++;
    						if (i > 50) {
    							break;
    						}
    					}
    					// i of 50 or less means a free name was found. Otherwise nothing is copied
    					// and the item keeps its original path.
    					if (i <= 50) {
    						FileUtils.copy(src, newFile);
    						pi.setFileName(newFile.getPath());
    					}
    				} catch (Exception e) {
    					logger.log(Level.SEVERE, "Error copying palletes items: ", e);
    				}
    			}
    		}
    	}
    }

    /**
     * Create the palette folder for saving the palette and its files
     * @param palFolderName the palette folder name to create
     * @return true on success; false on failure
     */
    boolean createPaletteFolder(final String palFolderName) {
		// Returns true if the folder already exists or is created now. Returns false for a null
		// name, an unset palettes folder or a failed mkdir. mkdir creates one level only, so the
		// palettes folder must already exist.
		boolean retval = false;
		if (palFolderName == null) {
			return retval;
		}
		
		final String palFolder = getPalettesFolder();
		if (palFolder != null) {
			String p = palFolder + File.separator + palFolderName;
			File f = new File(p);

			try {
				if (!f.exists()) {
					if (f.mkdir()) {
						retval = true;
					}
				} else {
					retval = true;
				}
			} catch (Exception e) {
	            logger.log(Level.SEVERE, "Error created palletes folder: ", e);
	        }
		}
		return retval;
    }

    /**
     * Delete the palette folder and the palette files.
     * @param palFolderName the palette folder name to delete
     */
    void deletePaletteFolder(final String palFolderName) {
		// Null names and an unset palettes folder are ignored. Otherwise FileUtils.cleanFolder is
		// applied to <palettes>/<name>.
		if (palFolderName == null) {
			return;
		}
		
		final String palFolder = getPalettesFolder();
		if (palFolder != null) {
			String p = palFolder + File.separator + palFolderName;

			FileUtils.cleanFolder(p);
		}
    }
    
    /**
     * Rename the palette folder and the palette files.
     * @param pal contains the previous folder name and will contain the new folder name
     * @param newPalFolderName the new palette folder name
     * @return true on success; false on failure
     */
	boolean renamePaletteFolder(final Palette pal, final String newPalFolderName) {
		// Returns true even when the old folder does not exist, in which case the palette's folder
		// name is left unchanged. Only after renameTo succeeds are the folder name and every item
		// path rewritten.
		String oldPath = getPalettesFolder() + File.separator + pal.getFolderName();
		String newPath = getPalettesFolder() + File.separator + newPalFolderName;
		boolean retval = true;
		File folder = new File(oldPath);
		try {
			if (folder.exists()) {
				if (folder.renameTo(new File(newPath))) {
					pal.setFolderName(newPalFolderName);

					// Every item, image or not, is repointed to newPath/<its current file name>,
					// so it keeps its base name.
					for (int i = 0; i < pal.getItems().size(); i++) {
						PaletteItem pi = pal.getItems().get(i);
						File f = new File(pi.getFileName());
						pi.setFileName(newPath + File.separator + f.getName());
					}
				} else {
					retval = false;
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error renaming palletes folder: ", e);
			retval = false;
		}
		return retval;
	}
    
	/**
	 * Installs the default emoticons shipped with the plugin to the palette folder
	 */
	void installDefaultPalette() {
        // copy the default emoticons to the default palette folder
        final String defPalFolder = getPalettesFolder() + File.separator + DEFPALNAME_FOLDER + File.separator;
		// Locates the smileys folder shipped inside the plugin through OSUtils and copies each
		// entry into <palettes>/Smileys/. A failed copy is logged, and the loop goes on with the
		// next file.
		String path = OSUtils.getFilePath(ExPalettesPlugin.getDefault(), File.separator + DEFPALPLUGININSTALL_FOLDER);
        if (path != null) {
        	File folder = new File(path);
        	File[] pths = folder.listFiles();

        	if (pths == null) {
        		return;
    		}
        	
        	for (int i = 0; i < pths.length; i++) {
        		try {
        			FileUtils.copy(pths[i], new File(defPalFolder + pths[i].getName()));
        		} catch (Exception e) {
        			logger.log(Level.WARNING, "fail to copy default palette {0}", pths[i].getName());
        		}
        	}

        	// The palette takes the localized default name, and its folder name is set to the
        	// plugin's install folder name, while its item paths point into the Smileys folder.
        	Palette np = new Palette();
        	
			np.setName(Messages.DefPalName);
    		np.setFolderName(DEFPALPLUGININSTALL_FOLDER);
    		ArrayList<PaletteItem> pi = np.getItems();

    		// The four arrays are parallel, each with 27 entries: index i in names, file names,
    		// keyboard sequences and regex keys describes one emoticon. The loop indexes all four
    		// by PI_FILENAMES.length, so they must keep the same length and order.
    		final String[] PI_NAMES = {
    				Messages.PalItmSmile,
    				Messages.PalItmLove,
    				Messages.PalItmLaugh,
    				Messages.PalItmWink,
    				Messages.PalItmGrin,
    				Messages.PalItmCool,
    				Messages.PalItmAngry,
    				Messages.PalItmHalf,
    				Messages.PalItmEyebrow,
    				Messages.PalItmFrown,
    				Messages.PalItmShy,
    				Messages.PalItmGoofy,
    				Messages.PalItmOops,
    				Messages.PalItmTongue,
    				Messages.PalItmIdea,
    				Messages.PalItmYes,
    				Messages.PalItmNo,
    				Messages.PalItmAngel,
    				Messages.PalItmCrying,
    				Messages.PalItmLaughRoll,
    				Messages.PalItemClapBlue,
    				Messages.PalItemClapYellow,
    				Messages.PalItemClock,
    				Messages.PalItemCoffee,
    				Messages.PalItemScream,
    				Messages.PalItemStar, 
    				Messages.PalItemWomp
               
       		};

    		final String[] PI_FILENAMES = {
        			"EmoticonHappy.png",
        			"EmoticonHeart.png",
        			"EmoticonLaugh.png",
        			"EmoticonWink.png",
        			"EmoticonBigSmile.png",
        			"EmoticonCool.png",
        			"EmoticonAngry.png",
        			"EmoticonConfused.png",
        			"EmoticonEyebrow.png",
        			"EmoticonSad.png",
        			"EmoticonShy.png",
        			"EmoticonGoofy.png",
        			"EmoticonSurprised.png",
        			"EmoticonTongue.png",
        			"EmoticonLightbulb.png",
        			"EmoticonThumbsUp.png",
        			"EmoticonThumbsDown.png",
        			"EmoticonAngel.png",
        			"EmoticonCrying.png",
        			"EmoticonHysterical.png",
        			"EmoticonClap_blue.png",
        			"EmoticonClap_yellow.png",
        			"EmoticonClock.png",
        			"EmoticonCoffee.png",
        			"EmoticonScream.png",
        			"EmoticonStar.png", 
        			"EmoticonWomp.png"
                          
          	};

    		final String[] PI_KEYBOARDS = {
     				Messages.PalItmEmotSmile,
    				Messages.PalItmEmotLove,
    				Messages.PalItmEmotLaugh,
    				Messages.PalItmEmotWink,
    				Messages.PalItmEmotGrin,
    				Messages.PalItmEmotCool,
    				Messages.PalItmEmotAngry,
    				Messages.PalItmEmotHalf,
    				Messages.PalItmEmotEyebrow,
    				Messages.PalItmEmotFrown,
    				Messages.PalItmEmotShy,
    				Messages.PalItmEmotGoofy,
    				Messages.PalItmEmotOops,
    				Messages.PalItmEmotTongue,
    				Messages.PalItmEmotIdea,
    				Messages.PalItmEmotYes,
    				Messages.PalItmEmotNo,
    				Messages.PalItmEmotAngel,
    				Messages.PalItmEmotCrying,
    				Messages.PalItmEmotLaughRoll,
    				Messages.PalItmEmotClapBlue,
    				Messages.PalItmEmotClapYellow,
    				Messages.PalItmEmotClock,
    				Messages.PalItmEmotCoffee,
    				Messages.PPalItmEmotScream,
    				Messages.PalItmEmotStar,
    				Messages.PalItmEmotWomp	         			
          	};

    		final String[] PI_REEXPS = {
    				Messages.PalItmRESmile,
    				Messages.PalItmRELove,
    				Messages.PalItmRELaugh,
    				Messages.PalItmREWink,
    				Messages.PalItmREGrin,
    				Messages.PalItmRECool,
    				Messages.PalItmREAngry,
    				Messages.PalItmREHalf,
    				Messages.PalItmREEyebrow,
    				Messages.PalItmREFrown,
    				Messages.PalItmREShy,
    				Messages.PalItmREGoofy,
    				Messages.PalItmREOops,
    				Messages.PalItmRETongue,
    				Messages.PalItmREIdea,
    				Messages.PalItmREYes,
    				Messages.PalItmRENo,
    				Messages.PalItmREAngel,
    				Messages.PalItmRECrying,
    	            Messages.PalItmRELaughRoll,
    	            Messages.PalItmREClapBlue,
    	            Messages.PalItmREClapYellow,
    	            Messages.PalItmREClock,
    	            Messages.PalItmRECoffee,
    	            Messages.PalItmREScream,
    	            Messages.PalItmREStar,
    	            Messages.PPalItmREWomp
    		};

    		// Each item is marked as an image file, and its file path, keyboard text, name, alt
    		// text (same as the name) and regex key are set before createPattern is called.
    		for (int i = 0; i < PI_FILENAMES.length; i++) {
    			PaletteItem itm = new PaletteItem();
    			itm.setIsImgFile(true);
    			itm.setFileName(defPalFolder + PI_FILENAMES[i]);
    			itm.setKeyboard(PI_KEYBOARDS[i]);
    			itm.setName(PI_NAMES[i]);
    			itm.setAltText(PI_NAMES[i]);
    			itm.setRegExpKey(PI_REEXPS[i]);
    			itm.createPattern();
    			pi.add(itm);
    		}

    		// Saves the palette into the Smileys folder, which doLoadPalettes later scans as one
    		// of its subfolders.
    		np.savePalette(defPalFolder);
        }
	}

	/**
	 * Copies the default emoticons shipped with the plugin to the 
	 * palette folder and returns the built-in default palette
	 */
	Palette getRealDefaultPalette() {
		// Unlike installDefaultPalette, this builds the plugin path by appending the smileys
		// folder to the plugin root and creates Smileys if it is missing. It copies only regular
		// files that are not already there, so existing files are kept.
		final String defPalFolder = getPalettesFolder() + File.separator + DEFPALNAME_FOLDER + File.separator;
		String path = OSUtils.getFilePath(ExPalettesPlugin.getDefault(), "") + File.separator + DEFPALPLUGININSTALL_FOLDER;
		File folder = new File(defPalFolder);
		try {
			// The mkdir result is not checked. If the folder cannot be made, each copy below fails
			// and is logged separately.
			if (!folder.exists()) {
				folder.mkdir();
			}
		} catch (Exception e) {
            logger.log(Level.SEVERE, "Error creating path for offline pallete", e);
		}
		folder = new File(path);
		File[] pths = folder.listFiles();
		// An unlistable plugin folder yields null, and doLoadPalettes then adds no built-in
		// palette.
		if (pths == null) {
			return null;
		}

		for (int i = 0; i < pths.length; i++) {
			try {
				File tmp = new File(defPalFolder + pths[i].getName());
				if (!tmp.exists()) {
					if (pths[i].isFile()) {
						FileUtils.copy(pths[i], tmp);
					}
				}
			} catch (Exception e) {
	            logger.log(Level.SEVERE, "Error copying offline pallete", e);
	        }
		}

		// The palette is marked default with the string "true" and is not saved to disk. It is
		// rebuilt in memory on every load.
		Palette np = new Palette();

		np.setName(REALDEFPALETTENAME);
		np.setIsDefault("true");
		np.setFolderName(DEFPALPLUGININSTALL_FOLDER);
		ArrayList<PaletteItem> pi = np.getItems();

		// The same four parallel 27-entry arrays as in installDefaultPalette. They must stay
		// aligned by index with each other and with that copy.
		final String[] PI_NAMES = {
				Messages.PalItmSmile,
				Messages.PalItmLove,
				Messages.PalItmLaugh,
				Messages.PalItmWink,
				Messages.PalItmGrin,
				Messages.PalItmCool,
				Messages.PalItmAngry,
				Messages.PalItmHalf,
				Messages.PalItmEyebrow,
				Messages.PalItmFrown,
				Messages.PalItmShy,
				Messages.PalItmGoofy,
				Messages.PalItmOops,
				Messages.PalItmTongue,
				Messages.PalItmIdea,
				Messages.PalItmYes,
				Messages.PalItmNo,
				Messages.PalItmAngel,
				Messages.PalItmCrying,
				Messages.PalItmLaughRoll,
				Messages.PalItemClapBlue,
				Messages.PalItemClapYellow,
				Messages.PalItemClock,
				Messages.PalItemCoffee,
				Messages.PalItemScream,
				Messages.PalItemStar, 
				Messages.PalItemWomp
		};

		final String[] PI_FILENAMES = {
				"EmoticonHappy.png",
				"EmoticonHeart.png",
				"EmoticonLaugh.png",
				"EmoticonWink.png",
				"EmoticonBigSmile.png",
				"EmoticonCool.png",
				"EmoticonAngry.png",
				"EmoticonConfused.png",
				"EmoticonEyebrow.png",
				"EmoticonSad.png",
				"EmoticonShy.png",
				"EmoticonGoofy.png",
				"EmoticonSurprised.png",
				"EmoticonTongue.png",
				"EmoticonLightbulb.png",
				"EmoticonThumbsUp.png",
				"EmoticonThumbsDown.png",
				"EmoticonAngel.png",
				"EmoticonCrying.png",
				"EmoticonHysterical.png",
				"EmoticonClap_blue.png",
				"EmoticonClap_yellow.png",
				"EmoticonClock.png",
				"EmoticonCoffee.png",
				"EmoticonScream.png",
				"EmoticonStar.png", 
				"EmoticonWomp.png"
		};

		final String[] PI_KEYBOARDS = {
				Messages.PalItmEmotSmile,
				Messages.PalItmEmotLove,
				Messages.PalItmEmotLaugh,
				Messages.PalItmEmotWink,
				Messages.PalItmEmotGrin,
				Messages.PalItmEmotCool,
				Messages.PalItmEmotAngry,
				Messages.PalItmEmotHalf,
				Messages.PalItmEmotEyebrow,
				Messages.PalItmEmotFrown,
				Messages.PalItmEmotShy,
				Messages.PalItmEmotGoofy,
				Messages.PalItmEmotOops,
				Messages.PalItmEmotTongue,
				Messages.PalItmEmotIdea,
				Messages.PalItmEmotYes,
				Messages.PalItmEmotNo,
				Messages.PalItmEmotAngel,
				Messages.PalItmEmotCrying,
				Messages.PalItmEmotLaughRoll,
				Messages.PalItmEmotClapBlue,
				Messages.PalItmEmotClapYellow,
				Messages.PalItmEmotClock,
				Messages.PalItmEmotCoffee,
				Messages.PPalItmEmotScream,
				Messages.PalItmEmotStar,
				Messages.PalItmEmotWomp	         			
		};

		final String[] PI_REEXPS = {
				Messages.PalItmRESmile,
				Messages.PalItmRELove,
				Messages.PalItmRELaugh,
				Messages.PalItmREWink,
				Messages.PalItmREGrin,
				Messages.PalItmRECool,
				Messages.PalItmREAngry,
				Messages.PalItmREHalf,
				Messages.PalItmREEyebrow,
				Messages.PalItmREFrown,
				Messages.PalItmREShy,
				Messages.PalItmREGoofy,
				Messages.PalItmREOops,
				Messages.PalItmRETongue,
				Messages.PalItmREIdea,
				Messages.PalItmREYes,
				Messages.PalItmRENo,
				Messages.PalItmREAngel,
				Messages.PalItmRECrying,
				Messages.PalItmRELaughRoll,
				Messages.PalItmREClapBlue,
				Messages.PalItmREClapYellow,
				Messages.PalItmREClock,
				Messages.PalItmRECoffee,
				Messages.PalItmREScream,
				Messages.PalItmREStar,
				Messages.PPalItmREWomp
		};

		for (int i = 0; i < PI_FILENAMES.length; i++) {
			PaletteItem itm = new PaletteItem();
			itm.setIsImgFile(true);
			// File names pass through replaceXMLSymbolsInPlainText. The names listed here contain
			// no entities, so they come out unchanged.
			itm.setFileName(defPalFolder + replaceXMLSymbolsInPlainText(PI_FILENAMES[i]));
			itm.setKeyboard(PI_KEYBOARDS[i]);
			itm.setName(PI_NAMES[i]);
			itm.setAltText(PI_NAMES[i]);
			itm.setRegExpKey(PI_REEXPS[i]);
			itm.createPattern();
			pi.add(itm);
		}

		return np;
	}
	
	/**
	 * Replaces XML symbols in plain text with plain symbols
	 * @param text - text to be modified
	 * @return the text with the XML symbols replaced
	 */
	private String replaceXMLSymbolsInPlainText(final String text) {
		// Each replaceAll takes a regex, but these patterns contain no metacharacters and match
		// literally. "&amp;" is handled after the angle brackets and quotes, so "&amp;lt;" becomes
		// "&lt;", not "<". "&#xA;" is replaced last, so "&amp;#xA;" ends up as a newline.
		return text
			.replaceAll("&lt;", "<")
			.replaceAll("&gt;", ">")
			.replaceAll("&quot;", "\"")
			.replaceAll("&apos;", "'")
			.replaceAll("&amp;", "&")
			.replaceAll("&#xA;", "\n")
		;
	}

    /**
     * Load in the palette definitions
     */
    public synchronized void loadPalettes() {
    	// Synchronized so that concurrent first calls do not both load. The flag is also set after
    	// doLoadPalettes returns early, but not if it throws.
    	if (!loadedPalettes) {
    		doLoadPalettes();
    		loadedPalettes = true;
    	}
    }
    
    private void doLoadPalettes() {
    	boolean needUpdate = ImChatPlugin.getDefault().getPreferenceStore().getBoolean(PREF_UPDATE_EMOTICONS);
    	// createPalettesFolder is the first operand, so it always runs. That matters because it
    	// also sets itsPalettesFolder, and moving it after the other operands would let
    	// short-circuiting skip it. The reinstall happens when the folder is new or nearly empty,
    	// when the preference is false, or on the first load in this process.
    	if (createPalettesFolder() || !needUpdate || sametimeInitialLoad) {
    		sametimeInitialLoad = false;
    		// createPaletteFolder also returns true when Smileys already exists, so the default
    		// files are copied again in that case.
    		if (createPaletteFolder(DEFPALNAME_FOLDER)) {
    			installDefaultPalette();
    		}
    		ImChatPlugin.getDefault().getPreferenceStore().setValue(PREF_UPDATE_EMOTICONS, true);
    	}
    	String path = getPalettesFolder();
    	if (path == null) {
    		return;
    	}

    	File folder = new File(path);
    	File[] pths = folder.listFiles();

    	SAXParser saxParser = null;

        try {
        	// A parser is built only when the palettes folder has entries. With no entries, or a
        	// failed listing, the method returns before the built-in palette is added and before
        	// sorting.
        	if (pths != null && pths.length>0) {
        		SAXParserFactory factory = SAXParserFactory.newInstance();
        		// palette files never need external entities
        		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        		saxParser = factory.newSAXParser();
        	}
		} catch (Exception e) {
            logger.log(Level.SEVERE, "Error parsing pallete", e);
		}
		
        if (saxParser == null) {
    		return;
    	}

    	// Every subdirectory holding a regular palette.xml file is parsed in turn with one shared
    	// parser and a fresh handler that is given the folder path.
    	for (int i = 0; i < pths.length; i++) {
    		if (pths[i].isDirectory()) {
    			File pf = new File(pths[i].getPath() + File.separator + "palette.xml");
    			if (pf.exists() && pf.isFile()) {
    				try {
    					PaletteXMLHandler dh = new PaletteXMLHandler();
    					dh.setFolder(pths[i].getPath());
    					
    					saxParser.parse(new File(pf.getPath()), dh);

    					Palette pal = dh.getPalette();
    					if (pal != null) {
    						// The folder name comes from the directory's own name, and a copy is
    						// stored in the list.
    						pal.setFolderName(pths[i].getName());
    						Palette tmp = new Palette(pal);
    						itsPalettes.add(tmp);

    						// A palette without a version is set to "2.0" and saved back into its
    						// directory, so this upgrade runs once per palette. A parse failure is
    						// logged, and the other folders still load.
    						if (tmp.getVersion() == null) {
    							if (logger.isLoggable(Level.FINE)) {
    								logger.fine("Found old Palette: " + tmp.getName()
    										+ "; need save it to new version.");
    							}
    							tmp.setVersion("2.0");
    							tmp.savePalette(pths[i].getPath());
    							if (logger.isLoggable(Level.FINE)) {
    								logger.fine("Saved Palette " + tmp.getName()
    										+ " to new version.");
    							}
    						}
    					}
    				} catch (Exception ie) {
    					logger.log(Level.WARNING, ie.getMessage(), ie);
    				}
    			}
    		}
    	}
    	
		// The built-in palette is appended after the disk palettes and then sorted with them.
		Palette realDefPal = getRealDefaultPalette();
		if (realDefPal != null) {
			itsPalettes.add(new Palette(realDefPal));
		}
		
		sortPalettes();
    }
    
    /**
     * Handle a palette rename notification.
     * @param oldPaletteName the old palette name
     * @param newPaletteName the new palette name
     */
    public void paletteRenamed(final String oldPaletteName, final String newPaletteName) {
    	// The index and palette are both looked up by the old name, before the rename changes it.
    	int indx = getPaletteIndex(oldPaletteName);
    	Palette palette = getPalette(oldPaletteName);

    	if (palette != null) {
    		if (newPaletteName != null) {
    			palette.setName(newPaletteName);

    			// The folder is moved to a name derived from the new palette name. If the move
    			// fails, the palette keeps its old folder name and is saved there.
    			if (palette.getFolderName() != null) {
    				String newPalFolderName = FileUtils.createFolderName(newPaletteName);
    				if (newPalFolderName != null) {
    					renamePaletteFolder(palette, newPalFolderName);
    				}
    			}

    			// The copy must be stored at the old index before sortPalettes runs, because
    			// sorting matches entries by their current names.
    			Palette tmp = new Palette(palette);
    			itsPalettes.set(indx, tmp);
	    	    sortPalettes();
    			
                // Saves the caller-side object, not the copy now in the list. Both have the same
                // name and folder at this point.
                palette.savePalette(getPalettesFolder() + File.separator + palette.getFolderName());
                
    			if (itsViews != null) {
    				for (IPaletteView view : itsViews) {
    					try {
    						view.paletteRenamed(oldPaletteName, newPaletteName);
    					} catch (Exception e) {
    			            logger.log(Level.SEVERE, "Error renaming pallete", e);
    					}
    				}
    			}
    		}
    	}
    }

    /**
     * Handle a palette changed notification.
     * @param palette the new palette
     * @return the palette's index or -1
     */
    public int paletteChanged(final Palette palette) {
    	// The palette is found by name, and an unknown name returns -1 without touching the disk.
    	int indx = -1;

    	if (palette != null) {
    		indx = getPaletteIndex(palette.getName());
    		if (indx == -1) {
    			return indx;
    		}

    		String palFolder = getPalettesFolder();
    		if (palFolder != null) {
        		String path = palFolder + File.separator + palette.getFolderName();
        		File folder = new File(path);
        		try {
        			// Deletes every regular file in the palette folder whose path does not exactly
        			// match an image item's file name. Non-image files are removed too, before
        			// copyPaletteItemFiles and savePalette run.
        			if (folder.exists()) {
        				File[] pths = folder.listFiles();
        				if (pths != null) {
        					boolean used = false;
        					for (int z = 0; z < pths.length; z++) {
        						used = false;
        						for (int i = 0; i < palette.getItems().size(); i++) {
        							PaletteItem pi = palette.getItems().get(i);
        							if (pi.isImgFile()) {
        								// An exact string comparison, so item paths must be
        								// spelled the way listFiles builds them: folder path,
        								// separator, name.
        								if (pi.getFileName().compareTo(pths[z].getPath()) == 0) {
        									used = true;
        									break;
        								}
        							}
        						}
        						try {
            						if (!used) {
               							if (pths[z].isFile()) {
               								pths[z].delete();
               							}
            						}
        							
       							} catch (Exception e) {
       					            logger.log(Level.SEVERE, "Error acessing pallete", e);
       							}
       						}
        				}

        				// Files are copied and the palette saved only when its folder exists. The
        				// list entry is replaced and views are notified either way.
        				copyPaletteItemFiles(palette);
            			palette.savePalette(path);
        			}
        		} catch (Exception e) {
		            logger.log(Level.SEVERE, "Error saving pallete", e);
				}
    		}

    		// No re-sort here, because the index came from the unchanged name and stays valid.
    		Palette tmp = new Palette(palette);
    		itsPalettes.set(indx, tmp);
    		if (itsViews != null) {
    			for (IPaletteView view : itsViews) {
    				try {
						view.paletteContentsChanged(indx, tmp);
					} catch (Exception e) {
			            logger.log(Level.SEVERE, "Error while checking for changed pallete", e);
					}
    			}
    		}
    	}

    	return indx;
    }

    /**
     * Handle a palette removed notification.
     * @param palette the removed palette
     */
    public void paletteRemoved(final Palette palette) {
    	// The palette must be non-null, since getName is called without a check. Views receive the
    	// index the palette held before removal.
    	int r = getPaletteIndex(palette.getName());
    	if (r != -1) {
    		itsPalettes.remove(r);
    		if (palette.getFolderName() != null) {
    			deletePaletteFolder(palette.getFolderName());
    		}
    		if (itsViews != null) {
    			for (IPaletteView view : itsViews) {
    				try {
						view.paletteRemoved(r);
					} catch (Exception e) {
			            logger.log(Level.SEVERE, "Error while removing emoticon from pallete", e);
					}
    			}
    		}
    	}
    }
    
    /**
     * Handle a new palette added notification.
     * @param newPalette the new palette
     */
    public int paletteAdded(final Palette newPalette) {
    	// A palette whose folder name cannot be derived or created is still added to the list,
    	// just without files on disk. If the folder already exists, it is reused.
    	String palFolderName = FileUtils.createFolderName(newPalette.getName());

    	if (palFolderName != null) {
    		if (createPaletteFolder(palFolderName)) {
    			newPalette.setFolderName(palFolderName);
    			copyPaletteItemFiles(newPalette);
    			newPalette.savePalette(getPalettesFolder() + File.separator + newPalette.getFolderName());
    		}
    	}
		// The list keeps a copy, while views receive the caller's object. The returned index is
		// looked up after sorting and ignores case, so with duplicate names it may point to an
		// earlier entry.
		itsPalettes.add(new Palette(newPalette));
		sortPalettes();
		int r = getPaletteIndex(newPalette.getName());

		if (itsViews != null) {
    		for (IPaletteView view : itsViews) {
    			try {
					view.paletteAdded(newPalette);
				} catch (Exception e) {
		            logger.log(Level.SEVERE, "Error while adding new emoticon to pallete", e);
				}
    		}
    	}

    	return r;
    }

    /**
     * Gets the Palette Viewer Width.
     * @return int the palette viewer width 
     */
    public int getPalViewerWidth() {
        // Stored widths of 40 or less, including the store's default for a missing key, become
        // 205. Larger values are capped at PaletteViewerDialog.maxDialogWidth only when lazy image
        // loading is enabled. For example, 30 gives 205, and 5000 gives maxDialogWidth with lazy
        // loading on.
        int retval = ExPalettesPlugin.getDefault().getPreferenceStore().getInt(PALVIEWERWIDTH_ID);
        if (retval <= 40) {
            retval = 205;
        } else if (PlatformUtil.isImagesLazyLoadingEnabled()) {
			if (retval > PaletteViewerDialog.maxDialogWidth) {
				retval = PaletteViewerDialog.maxDialogWidth;
			}
		}
        return retval;
    }
    
    /**
     * Gets the Palette Viewer Height.
     * @return int the palette viewer height
     */
    public int getPalViewerHeight() {
        // Stored heights of 30 or less become 246; there is no upper cap.
        int retval = ExPalettesPlugin.getDefault().getPreferenceStore().getInt(PALVIEWERHEIGHT_ID);
        if (retval <= 30) {
            retval = 246;
        }
        return retval;
    }
    
    /**
     * Set the palette viewer width & height.
     * @param width the palette viewer width to be set
     * @param height the palette viewer height to be set
     */
    public void setPalViewerDims(final int width, final int height) {
        // Values are stored as given; the getters apply the defaults and caps on read.
        ExPalettesPlugin.getDefault().getPreferenceStore().setValue(PALVIEWERWIDTH_ID, width);
        ExPalettesPlugin.getDefault().getPreferenceStore().setValue(PALVIEWERHEIGHT_ID, height);
    }

    /**
     * Gets the name of the Current Palette.
     * @return the name of the Current Palette
     */
    public String getCurPalette() {
    	// The preference is read only once. Whatever the store returns for a missing key is
    	// non-null, so it is cached and not read again.
    	if (itsCurPalette == null) {
            itsCurPalette = ExPalettesPlugin.getDefault().getPreferenceStore().getString(CURFPAL_ID);
    	}
        return itsCurPalette;
    }
    
    /**
     * Set the Current Palette name.
     * @param curPalette the Current Palette name
     */
    public void setCurPalette(final String curPalette) {
    	// Updates both the cache and the preference, so getCurPalette never returns the old value.
    	itsCurPalette = curPalette;
        ExPalettesPlugin.getDefault().getPreferenceStore().setValue(CURFPAL_ID, curPalette);
    }

    /**
     * Add a new view to get show non-modal changes
     * @param view the IPaletteView object
     */
    public void addView(final IPaletteView view) {
    	// Null views are ignored. The same view can be added twice and is then notified twice.
    	if (view != null) {
    		if (itsViews == null) {
    			itsViews = new ArrayList<IPaletteView>();
    		}
    		itsViews.add(view);
    	}
    }
    
    /**
     * Remove a view so it no longer gets non-modal changes
     * @param view the IPaletteView object
     */
    public void removeView(final IPaletteView view) {
    	if (view == null) {
    		return;
    	}
		if (itsViews == null) {
			return;
		}

    	// Matches by identity and removes only the first occurrence.
    	for (int i = 0; i < itsViews.size(); i++) {
    		if (itsViews.get(i) == view) {
    			itsViews.remove(i);
    			break;
    		}
    	}
    }

	/**
	 * Dispose of references and resources managed by this model.
	 */
	public void dispose() {
		// dispose all the images
		for (Image img : itsImages) {
			// Images are disposed but left in both lists. getImage later sees the disposed entry,
			// drops it and loads the file again.
			if (!img.isDisposed()) {
				img.dispose();
			}
		}
	}
	
    /**
     * Returns the Image described by the specified path name, if it exists.
     * Otherwise, returns null.
     *
     * @param path the Image path
     * @return the Image, or null if it could not be found
     */
    public Image getImage(final String path) {
    	// Null and empty paths return null without touching the cache.
    	if (path == null) {
    		return null;
    	}
        if (path.length() == 0) {
        	return null;
        }
        
        int i = -1;

        // The cache is keyed by the exact path string and searched linearly.
        for (int j = 0; j < itsImagePaths.size(); j++) {
        	if (path.compareTo(itsImagePaths.get(j)) == 0) {
        		i = j;
        		break;
        	}
        }

        Image img = null;

        if (i != -1) {
            img = itsImages.get(i);
            // A disposed cached image is removed from both lists at the same index, keeping them
            // aligned, and is then reloaded below.
            if (img.isDisposed()) {
        		// delete it and reload
            	itsImagePaths.remove(i);
            	itsImages.remove(i);
            	img = null;
            	i = -1;
        	}
        }
    	
        if (i == -1) {
            try {
            	// A load failure is logged and returns null without caching anything, so the next
            	// call for the same path tries again.
            	img = new Image(Display.getDefault(), path);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error getting Image", e);
            }
        	if (img != null) {
	        	itsImages.add(img);
	        	itsImagePaths.add(path);
        	}
        }

        return img;
    }

}
