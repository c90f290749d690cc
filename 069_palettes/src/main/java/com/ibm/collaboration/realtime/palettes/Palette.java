package com.ibm.collaboration.realtime.palettes;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;

/**
 * Palette
 * 
 * Represents one palette (logical collection) of Smileys and Emoticons
 *
 */
public class Palette {

    public static final String PALETTELAYOUT_FILE = "palette.xml"; //$NON-NLS-1$

   
    private static final String NEWLINE="\r\n"; //$NON-NLS-1$
    private static String scriptStr = null; 	
	
	private String itsName;						/// <InternalName> of palette
	private String itsFolderName = null;						/// Folder of palette
	private ArrayList<PaletteItem> itsItems = new ArrayList<PaletteItem>();	/// Collection of PaletteItems
	private String isDefault="false"; //$NON-NLS-1$
	private String version;
	
	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String pIsDefault) {
		isDefault = pIsDefault;
	}
	

	public Palette() {
		this(null);	
	}
	
	public Palette(Palette pPalette) {
		// scriptStr is static, so the script is read by the first Palette built while lazy loading
		// is on. If loading fails or lazy loading is off it stays null, and later constructors
		// check again.
		if (scriptStr == null) { // make sure to only do this once at startup
		    if (PlatformUtil.isImagesLazyLoadingEnabled()) {
			try {
			    // Load JS that will be injected in the page
			    // This code should be loaded once and will be used only by 
			    // palette located on this folder
			    InputStream is = FileLocator.openStream(ImChatPlugin.getDefault().getBundle(), new Path("/css/palette.js"), false);
			    try {
			        scriptStr = loadFile(is);
			    } finally {
			        is.close();
			    }
			} catch (Exception e) {
				// script stays unset if it cannot be loaded
			}
		    }
		}

		
		if (pPalette != null) {
			itsName		= pPalette.itsName;
			itsFolderName = pPalette.itsFolderName;
			isDefault	= pPalette.isDefault;
			if (pPalette.itsItems != null) {
				// Each item is re-created through PaletteItem's copy constructor, so the copy and
				// the source hold distinct item objects.
				for(PaletteItem pItem : pPalette.itsItems)
					itsItems.add(new PaletteItem(pItem));
			}
			version=pPalette.version;
		}
	}
	
	private String loadFile(InputStream stream) throws Exception {
		// Load a file as a string
		InputStreamReader is = new InputStreamReader(stream);
		BufferedReader br = new BufferedReader(is);
		String read = br.readLine();
		StringBuilder sb = new StringBuilder();

		while(read != null) {
			sb.append(read);
			// Every line, the last one included, ends with CRLF.
			sb.append(NEWLINE);
			read =br.readLine();

		}
		return sb.toString();
	}

	/**
	 * @return	the Items in this palette
	 */
	public ArrayList<PaletteItem> getItems() {
		// Returns the live list; the importers append to it directly.
		return itsItems;
	}
	public void setItems(ArrayList<PaletteItem> pItems) {
		// Copies the given list, so later changes to pItems are not seen here. A null list throws
		// NullPointerException.
		itsItems = new ArrayList<PaletteItem>(pItems);
	}

	/**
	 * @return	the name of this palette
	 */
	public String getName() {
		return itsName;
	}

	/**
	 * @param string	the name of this palette
	 */
	public void setName(String string) {
		itsName = string;
	}
	
	public String serializeHTML() {
		// Create a number format for naming the item links
		NumberFormat nf = NumberFormat.getNumberInstance(); 
		nf.setMinimumIntegerDigits(4);
		nf.setGroupingUsed(false);

		// Build body attributes
		String bodyAttrs=""; //$NON-NLS-1$
		
		
		// Both branches yield at most one onload attribute, ending in a space so the style
		// attribute appended later stays separate. Errors from init() are caught, so the rtl
		// setting after it still runs.
		if (scriptStr != null) {
			// Activate JS for onload event
			bodyAttrs+="onload=\"try { init();} catch (e) {}"; //$NON-NLS-1$
			if (Window.getDefaultOrientation()==SWT.RIGHT_TO_LEFT)
				bodyAttrs+="document.dir='rtl';"; //$NON-NLS-1$
			bodyAttrs+="\" "; //$NON-NLS-1$
		} else if (Window.getDefaultOrientation()==SWT.RIGHT_TO_LEFT) {
			bodyAttrs+="onload=\"document.dir='rtl';\" ";			 //$NON-NLS-1$
		}
		
		StringBuilder b = new StringBuilder(); 
		b.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");//$NON-NLS-1$
		b.append(NEWLINE);
		// Add the imagesLazyLoading JS inline
		b.append("<script language=\"javascript\">"); //$NON-NLS-1$
		b.append(NEWLINE);
		b.append(scriptStr);
		b.append(NEWLINE);
		b.append("</script>"); //$NON-NLS-1$
		b.append(NEWLINE);
		b.append("<body ");//$NON-NLS-1$
		b.append(bodyAttrs);
		b.append("style=\"overflow: auto;\" marginwidth=2 leftmargin=1 rightmargin=1 marginheight=2 topmargin=1 bottommargin=1>");//$NON-NLS-1$
		 
		 for (int i = 0; i < itsItems.size(); i++) {
			PaletteItem item = itsItems.get(i);
			
			b.append("<a href=\"http://www."+nf.format(i)+"/\">");//$NON-NLS-1$ //$NON-NLS-2$
			
			b.append(forceAlt(item.serializeHTML(i), item.getName()));
			b.append("</a>&nbsp;");//$NON-NLS-1$

		}
		b.append("</body></html>");//$NON-NLS-1$
		return b.toString();
	    
	}

	/**
	 * Force an Alt parameter into the specified HTML
	 * 
	 * @param	pHTML		the HTML to parse into
	 * @param	pAltText	the text to forceAlt
	 * @return	the resulting forceAlt text
	 */
	private String forceAlt(String pHTML, String pAltText) {
		// Only the first empty alt="" is replaced, and only when the alt text is non-empty and
		// something follows the attribute. Example: <img alt="" src="a.png"> with name a&b becomes
		// <img alt="a&amp;b" src="a.png">.
		if (pAltText != null && pAltText.length() > 0) {
			int alt = pHTML.indexOf("alt=\"\"");//$NON-NLS-1$
			if (alt > -1) {
				String html = ""; //$NON-NLS-1$
				html = pHTML.substring(0, alt);
				alt += "alt=\"\"".length();//$NON-NLS-1$
				if (alt < pHTML.length()) {
					html += "alt=\"" + escapeAttribute(pAltText) + "\"" + pHTML.substring(alt);//$NON-NLS-1$ //$NON-NLS-2$
					return html;
				}
			}
		}
		return pHTML;
	}

	/**
	 * Escapes the five characters that could end or break a double-quoted attribute value.
	 */
	private static String escapeAttribute(String pText) {
		StringBuilder sb = new StringBuilder(pText.length());
		for (int i = 0; i < pText.length(); i++) {
			char c = pText.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break; //$NON-NLS-1$
			case '<': sb.append("&lt;"); break; //$NON-NLS-1$
			case '>': sb.append("&gt;"); break; //$NON-NLS-1$
			case '"': sb.append("&quot;"); break; //$NON-NLS-1$
			case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Add this to the specified PaletteFolder.
	 * 
	 * @param pFolder		The folder which belongs to this palette
	 * @return		true for success, false for failure
	 */
	boolean savePalette(String pFolder) {
		// Merges with any palette.xml already in pFolder. Items from that file whose name matches
		// no current item are written after the current items, so on a name clash the current item
		// wins. Returns true only when the new file was fully written. A null folder gives false,
		// and an unreadable old file is skipped, leaving only the current items.
		boolean success = false;
		ArrayList<PaletteItem> itemsToBeSaved = new ArrayList<PaletteItem>();
		if (pFolder != null) {
			  
			// Load existing palette from folder
			  Object obj = null;
			  SAXParser parser = null;
			  SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
			    // If the parser rejects these features it still runs with its defaults.
			    factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			} catch (Exception e) {
			    // features not supported by this parser
			}
			try {
			    parser = factory.newSAXParser();
			} catch (Exception e) {

			}
			 
			  java.io.File paletteFile = new java.io.File(pFolder + File.separator + PALETTELAYOUT_FILE);
			  
			  if (paletteFile.exists() && paletteFile.isFile()) {
			      try {
				 
				  PaletteXMLHandler handler = new PaletteXMLHandler();
				  handler.setFolder(pFolder);
				  parser.parse(new java.io.File(paletteFile.getPath()), handler);
				  
				  Palette palFromFile = handler.getPalette();
				  ArrayList<PaletteItem> itemsFromFileList = palFromFile.getItems();
				      
				    // Cycle through items in palette file
			            for(PaletteItem itemFromFile : itemsFromFileList) {
				        boolean gotIt = false;

					for (PaletteItem item : this.itsItems) {
					    if (itemFromFile.getName().equals(item.getName())) { 
							gotIt = true;
							break;
				            }
				        }
			
			            // Save items if they aren't already in palette
				        if (gotIt == false)
					  itemsToBeSaved.add(itemFromFile);
					
					}
			    } catch (Exception e) {
				// Problem processing palette file
			    }
			}
			// Always save palette file over old one
			try {
				// Replaces any existing file, written as UTF-8 to match the declaration printed
				// next.
				java.io.OutputStream fos = new java.io.FileOutputStream(pFolder + File.separator + PALETTELAYOUT_FILE);
				java.io.OutputStreamWriter osw = new java.io.OutputStreamWriter(fos, "UTF-8"); //$NON-NLS-1$
			    java.io.BufferedWriter bw = new java.io.BufferedWriter(osw);
			    java.io.PrintWriter out = new java.io.PrintWriter(bw);
			    
			    out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
			    out.println("<palette name=\""+escapeAttribute(String.valueOf(itsName))+"\" version=\""+version+"\">");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
			    
			    // Add Items currently in palette
			    for (PaletteItem item : itsItems)
			    	item.saveXML(out);
			    
			    // Add Items from the palette file that aren't already in palette
			    for (PaletteItem item : itemsToBeSaved) {
			    	item.saveXML(out);
			    }
			    
			    out.println("</palette>"); //$NON-NLS-1$
			    out.close();
			    bw.close();
			    osw.close();			    
			    fos.close();
			    
			    success = !out.checkError();
			} catch (Exception e) {
				// ignore anonymous exception... palette not saved
			}
		}
		return success;
	}

	public String getFolderName() {
		return itsFolderName;
	}
	public void setFolderName(String string) {
		itsFolderName = string;
	}
	
	
	public String getVersion() {
	    return version;
	}
	
	public void setVersion(String version) {
	    this.version=version;
	}
}
