/*
 * Holds one entry of a chat's file list as public fields with accessors. getIcon works out an
 * image on every call from the extension of name. getSize turns the byte count stored in size into
 * a formatted KB or MB label. Two items count as equal when they share a non-null id.
 */
package com.ibm.collaboration.realtime.persistentchat.files;

import com.ibm.collaboration.realtime.persistentchat.ExtPersistentChatPlugin;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.text.DecimalFormat;

import org.eclipse.swt.graphics.Image;

public class FileItem {

	/**
	 * Each list is one comma-separated string of dot-prefixed suffixes. A suffix matches a list
	 * only when it equals a whole entry. Matching is case-sensitive, so ".do" matches no list.
	 */
	public static final String PDF = ".ai, .eps, .ich, .ich6, .iwp, .pdf, .ps";
	
	public static final String DATA_SPREADSHEET = ".123, .12m, .acs, .csv, .dbs, .dez, .ens, .fcd, .fcs, .mwkd, .mwks, .odf, .ods, .oss, .otf, .ots, .qad, .smd, .sms, .stc, .sxc, .sxm, .wg2, .wk4, .wk6, .xla, .xlam, .xlc, .xlm, .xls, .xlsb, .xlsm, .xlsx, .xlt, .xltm, .xltx, .xlw";
	
	public static final String TEXT = ".323, .asc, .bas, .c, .etx, .h, .jw, .log, .mcw, .msg, .ow, .pfs, .qa, .rtf, .sow, .text, .tsv, .tw, .txt, .uls, .vw3, .ws, .xy";
	
	public static final String PRESENTATION = ".flw, .key, .mass, .odp, .ope, .otc, .otp, .pot, .potm, .potx, .pp2, .pp97, .ppam, .pps, .ppsm, .ppsx, .ppt, .pptm, .pptx, .prz, .shw3, .sti, .sxi";
	
	public static final String GRAPHIC = "(.bmp, .cgm, .cmx, .cod, .djv, .djvu, .drw, .dxf, .eshr, .gif, .hgs, .ico, .ief, .img, .jfif, .jpe, .jpeg, .jpg, .odi, .oti, .pbm, .pcx, .pgl, .pgm, .pic, .pict, .png, .pnm, .pntg, .ppm, .psd, .psp6, .ras, .rgb, .sdw, .svg, .svgz, .tga, .tif, .tif6, .tiff, .wbmp, .wpg, .xbm, .xpm, .xwd";
	
	public static final String WORD_PROCESSING = ".doc, .docm, .docx, .dot, .dotm, .dotx, .en4, .enw, .leg, .lwp, .lwp7, .manu, .msw, .mwp, .mwp2, .mwpf, .odc, .odg, .odt, .ort, .otg, .oth, .otm, .ott, .pages, .pcl, .rtx, .std, .stw, .sxd, .sxq, .sxw, .w6, .w97, .wm, .wp5, .wp6, .wpf";

	public String uid;	
	public String name;
	public String originalname;
	public String url;
	public String timestamp;
	/**
	 * Kept separately from the timestamp string; neither setter updates the other.
	 */
	public long timestampms;
	public String owner;
	/**
	 * Raw byte count as a decimal string, parsed on each getSize call.
	 */
	public String size;
	public String id;
	public Image icon;
	public boolean deleteAllowed;
	
	public Image getIcon() {
		
		// For "report.final.xlsx", the suffix is ".xlsx". The test looks for ".xlsx," in
		// DATA_SPREADSHEET + ",", finds it and returns the data image.
		int index = name.lastIndexOf(".");
		if ( index != -1 ) {
			String suffix = name.substring(index, name.length());
			// Appending "," lets the last entry of a list match, and the lists are tested in this
			// order, so the first list that matches wins.
			if ((DATA_SPREADSHEET + ",").contains(suffix + ",")) {
				return ImageCache.getImage(ExtPersistentChatPlugin.getDefault(), "images/ftData32.png");
			} else if ((GRAPHIC + ",").contains(suffix + ",")) {
				return ImageCache.getImage(ExtPersistentChatPlugin.getDefault(), "images/ftGraphic32.png");
			} else if ((PDF + ",").contains(suffix + ",")) {
				return ImageCache.getImage(ExtPersistentChatPlugin.getDefault(), "images/ftPdf32.png");
			} else if ((PRESENTATION + ",").contains(suffix + ",")) {
				return ImageCache.getImage(ExtPersistentChatPlugin.getDefault(), "images/ftPresentation32.png");
			} else if ((TEXT + ",").contains(suffix + ",")) {
				return ImageCache.getImage(ExtPersistentChatPlugin.getDefault(), "images/ftText32.png");
			} else if ((WORD_PROCESSING + ",").contains(suffix + ",")) {
				return ImageCache.getImage(ExtPersistentChatPlugin.getDefault(), "images/ftWordProcessing32.png");
			} else {
				return ImageCache.getImage(ExtPersistentChatPlugin.getDefault(), "images/ftDefault32.png");
			}
		}
		
		// Names with no dot, such as "README", get the default image.
		return ImageCache.getImage(ExtPersistentChatPlugin.getDefault(), "images/ftDefault32.png");
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * This returns the timestamp in ms
	 */
	public long getTimestampms() {
		return timestampms;
	}
	/**
	 * This sets the timestamp in ms
	 */
	public void setTimestampms(long timestampms) {
		this.timestampms = timestampms;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * This returns the size formatted in KB's or MB's
	 */
	public String getSize() {
		String sizeToReturn = null;
		// Throws NumberFormatException when size is null, not numeric or beyond int range.
		int sizeByBytes = Integer.parseInt(size);
		DecimalFormat df = new DecimalFormat("0.00");
		if (sizeByBytes > 0) {
			// Integer division floors before Math.round runs, so 1536 bytes gives 1 and prints as
			// "1.00" KB, and 500 bytes prints as "0.00" KB.
			double sizeInInteger = Math.round(sizeByBytes / 1024);		
			// At 2,000,000 bytes the value is 1953 KB, which is 1024 or more, so it becomes
			// 1953/1024 and prints as "1.91" MB.
			if (sizeInInteger < 1024) {
				//number is in KB's
				sizeToReturn = df.format(sizeInInteger) + " " + Messages.kiloBytes;
			} else {
				//number is in MB's and to 2 decimal places
				sizeToReturn = (df.format(sizeInInteger/1024)) + " " + Messages.megaBytes;
			}
		} else {
			// Zero and negative counts both end up here.
			sizeToReturn = "0 " + Messages.bytes;
		}
		return sizeToReturn;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getOriginalname() {
		return originalname;
	}

	public void setOriginalname(String originalname) {
		this.originalname = originalname;
	}

	public boolean isDeleteAllowed() {
		return deleteAllowed;
	}

	public void setDeleteAllowed(boolean deleteAllowed) {
		this.deleteAllowed = deleteAllowed;
	}

	public boolean equals(Object obj) {
		if (obj instanceof FileItem) {
			FileItem fi = (FileItem) obj;
			// If the ids are null or differ, equality falls back to Object identity.
			if ((fi.id != null) && fi.id.equals(this.id))
				return true;
		}
		return super.equals(obj);
	}

}
