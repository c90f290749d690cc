package com.ibm.collaboration.realtime.palettes;

import com.ibm.collaboration.realtime.ui.util.HTMLUtils;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.io.File;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * PaletteItem class model a single item of the html file palette.
 */
public class PaletteItem {

	/** The item's name. */
	private String itsName = "";

	/** The name of the item's image file. */
	private String itsFileName = "";

	/** The item's alt-text. */
	private String itsAltText = "";

	/** The item's keyboard string. */
	private String itsKeyboard = "";

	/** The item's replace regular expression */
	private String itsRegExpKey = "";

	/**
	 * The number of images to preload in the Palette.
	 * Items at a position below this number get their image source set directly;
	 * with lazy loading enabled, later ones only carry it in src_data.
	 */
	private static int preloadImagesNumber = 20;

	private boolean itsIsImgFile = true;

	private Pattern pattern = null;

    private int imageWidth;

    private int imageHeight;
	
	static {

		// The preference is read once when the class loads, and only a positive value replaces the
		// default of 20.
		if (ExPalettesPlugin.getDefault().getPrefAsInt("preloadImagesNumber") > 0) {
			preloadImagesNumber = ExPalettesPlugin.getDefault().getPrefAsInt("preloadImagesNumber");
		}
	}

	/**
	 * Constructor of the class PaletteItem
	 */
	public PaletteItem() {
	}

	/**
	 * @param item the item containing data to be copied
	 */
	public PaletteItem(PaletteItem item) {
		// With a null source the defaults stay in place and the pattern stays null.
		if (item != null) {
			itsName = item.itsName;
			itsFileName = item.itsFileName;
			itsAltText = item.itsAltText;
			itsKeyboard = item.itsKeyboard;
			itsRegExpKey = item.itsRegExpKey;
			itsIsImgFile = item.itsIsImgFile;
			this.imageHeight = item.imageHeight;
			this.imageWidth = item.imageWidth;
			createPattern();
		}
	}
	
	/**
	 * This will return the text regular expression to find this PaletteItem,
	 * depending on what is defined: the keyboard list or the regular expression
	 * @return the regular expression, or an empty string if neither is defined
	 */
	public String getTextRegularExpression() {
		String result = "";
		
		// A non-empty replace expression takes precedence over the keyboard string.
		if (this.getRegExpKey() != null && this.getRegExpKey().length() > 0) {
			result += this.getRegExpKey();
		} else if (this.getKeyboard() != null && this.getKeyboard().length() > 0) {
			// build regExp from keyboard list
			String keys = this.getKeyboard();
			String regExp = "";
			// Each character is quoted on its own, so in "a." the dot matches only a literal dot.
			for (int curKey = 0; curKey < keys.length(); curKey++) {
				regExp += Pattern.quote(String.valueOf(keys.charAt(curKey)));
			}
			result += regExp;
		}
		
		return result;
	}
	
	protected void createPattern() {
		try {
			pattern = Pattern.compile(getTextRegularExpression());
		} catch (Exception e) {
			// an invalid expression leaves the pattern unchanged
		}
	}

	/**
	 * @return the HTML for this item
	 */
	public String serializeHTML() {
		return serializeHTML(-1);
	}
	
	public String serializeHTML(int position) {
		// If an imagefile is specified then html tag for image otherwise html for the name
		String result;

		// True when no position is given or lazy loading is off; only otherwise is the size scaled
		// down to fit 100x100.
		boolean isRegularPlaque = !(position != -1 && PlatformUtil.isImagesLazyLoadingEnabled());
		
		if (itsIsImgFile) {
			String localUrl = FileUtils.getLocalUrl(itsFileName);

			Point imageSize = this.getImageSize();
			String imgSrcTag = "<img border=\"0\" src=\"";
			// The src attribute is filled here unless lazy loading is on, the size is known and
			// the item is at or past the preload count. Position -1 is always below that count, so
			// serializeHTML() always fills src.
			if (position < preloadImagesNumber || imageSize == null || !PlatformUtil.isImagesLazyLoadingEnabled()) {
				imgSrcTag += localUrl;
			}
			
			// The title falls back to the name when the alt text is null or empty.
			result = imgSrcTag + "\" alt=\"" + StringEscapeUtils.escapeHtml(itsAltText) + //$NON-NLS-1$
			"\" title=\"" + StringEscapeUtils.escapeHtml((this.getAltText() != null && this.getAltText().length() > 0) ?
					this.getAltText() : this.getName()) + 
					"\" keybrd=\"" + StringEscapeUtils.escapeHtml(itsKeyboard);

			// Width, height and src_data are written only when both stored dimensions are
			// positive.
			if (imageSize != null) {
				if (!isRegularPlaque) {
					imageSize = resizeImageData(imageSize);
				}
				result += "\" width=\"" + imageSize.x + "\" height=\"" + imageSize.y +
("\" src_data=\"" + localUrl); //$NON-NLS-1$
			}
			result += "\" />";
		} else {
			// Items without an image are rendered as their name on a new line.
			result = "<br />" + HTMLUtils.convertPlainTextToHTML(itsName);
		}

		return result;
	}

	private org.eclipse.swt.graphics.Point getImageSize() {
		// Zero or negative values mean the size is unknown.
		if (imageHeight > 0 && imageWidth > 0) {
			return new org.eclipse.swt.graphics.Point(imageWidth, imageHeight);
		}
		return null;
	}
	
	/**
	 * Method to resize the image if its size if bigger than 100x100 px
	 * @param imageSize the original image size
	 * @return the size scaled to fit within 100x100 px
	 */
	private org.eclipse.swt.graphics.Point resizeImageData(org.eclipse.swt.graphics.Point imageSize) {
		
		org.eclipse.swt.graphics.Point result = null;
		
		if (imageSize.x <= 100 && imageSize.y <= 100) {
			// image is fine
			result = new org.eclipse.swt.graphics.Point(imageSize.x, imageSize.y);
		} else {
			if (imageSize.x >= imageSize.y) {
				// Scaling keeps the aspect ratio, and the integer division truncates. For example,
				// 300x150 becomes 100x50, and 150x400 becomes 37x100. Both sides are positive
				// here, so there is no division by zero.
				result = new org.eclipse.swt.graphics.Point(100, (imageSize.y * 100 / imageSize.x));
			} else {
				result = new org.eclipse.swt.graphics.Point((imageSize.x * 100 / imageSize.y), 100);
			}
		}
		return result;
	}
	
	/**
	 * Returns null after logging a warning when the file cannot be read.
	 */
	private ImageData loadImageData(String imageLocation) {
		ImageData result = null;
		try {
			result = new ImageData(imageLocation);
		} catch (Exception e) {
			PalettesModel.logger.log(Level.WARNING, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Serialize this palette item to the xml file.
	 * @param out the writer to print to.
	 */
	public void saveXML(PrintWriter out) {
		// Items with no name are not written at all.
		if (itsName != null && itsName.length() > 0) {
			out.println("\t<item>"); //$NON-NLS-1$
			out.println("\t\t<name><![CDATA[" + XmlGenerator.encode(itsName) + "]]></name>"); //$NON-NLS-1$ //$NON-NLS-2$
			if (itsIsImgFile && itsFileName.length() > 0) {
				File image = new File(itsFileName);
				// Only the file's base name is stored, not its path.
				out.println("\t\t<imgfile>" + XmlGenerator.encode(image.getName()) + "</imgfile>"); //$NON-NLS-1$ //$NON-NLS-2$
				// This re-reads the image to refresh the stored size. If loading fails, the size
				// elements are omitted and the old size is kept.
				ImageData data = loadImageData(itsFileName);
				if (data != null) {
					out.println("\t\t<imgWidth>" + data.width + "</imgWidth>");
					out.println("\t\t<imgHeight>" + data.height + "</imgHeight>");
					this.setImageWidth(data.width);
					this.setImageHeight(data.height);
				}
			}
				
			if (itsAltText != null && itsAltText.length() > 0) {
				out.println("\t\t<alttext><![CDATA[" + itsAltText + "]]></alttext>"); //$NON-NLS-1$ //$NON-NLS-2$
			}
				
			if (itsKeyboard != null && itsKeyboard.length() > 0) {
				out.println("\t\t<keyboard><![CDATA[" + itsKeyboard + "]]></keyboard>");
				// The expression is saved only when a keyboard string is also present.
				if (itsRegExpKey != null && itsRegExpKey.length() > 0) {
					out.println("\t\t<kbrdregexp><![CDATA[" + itsRegExpKey + "]]></kbrdregexp>");
				}
			}
			
			out.println("\t</item>"); //$NON-NLS-1$
		}
	}

	/**
	 * @return the alt-text.
	 */
	public String getAltText() {
		return itsAltText;
	}

	/**
	 * Sets the alt-text.
	 * @param aQuery the alt-text to be set.
	 */
	public void setAltText(String aQuery) {
		itsAltText = aQuery;
	}
	
	/**
	 * @return the imgfile.
	 */
	public String getFileName() {
		return itsFileName;
	}

	/**
	 * Sets the imgfile.
	 * @param aImgfile the image file to be set.
	 */
	public void setFileName(String aImgfile) {
		itsFileName = aImgfile;
	}
	
	public boolean isImgFile() {
		return itsIsImgFile;
	}
	
	public void setIsImgFile(boolean aFlag) {
		itsIsImgFile = aFlag;
	}
	
	/**
	 * @return the keyboard.
	 */
	public String getKeyboard() {
		return itsKeyboard;
	}

	/**
	 * Sets the keyboard.
	 * @param aKeyboard the keyboard string to be set.
	 */
	public void setKeyboard(String aKeyboard) {
		itsKeyboard = aKeyboard;
	}

	/**
	 * @return the name.
	 */
	public String getName() {
		return itsName;
	}

	/**
	 * Sets the name.
	 *
	 * @param aName the name to be set.
	 */
	public void setName(String aName) {
		itsName = aName;
	}
	
	/**
	 * Returns the itsRegExpKey.
	 * @return String
	 */
	public String getRegExpKey() {
		return itsRegExpKey;
	}

	/**
	 * Sets the itsRegExpKey.
	 * @param aRegExpKey The itsRegExpKey
	 */
	public void setRegExpKey(String aRegExpKey) {
		itsRegExpKey = aRegExpKey;
	}

	public Image getImage() {
		return PalettesModel.getDefault().getImage(itsFileName);
	}

	/**
	 * @return the pattern
	 */
	public Pattern getPattern() {
		return pattern;
	}

    /**
     * @param imageWidth the imageWidth to set
     */
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * @param imageHeight the imageHeight to set
     */
    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
