/*
 * Maps image registry keys to icon paths relative to the plug-in, in two {key, path} tables.
 * MediaUIPlugin.initializeImageRegistry registers every CONTENTS row as is. It then wraps every
 * REMOTE_CONTENTS icon in a RemoteOverlay, using the descriptor already stored under
 * REMOTE_OVERLAY. Because of that lookup, REMOTE_OVERLAY must stay in CONTENTS. Each *_REMOTE key
 * must appear only in REMOTE_CONTENTS, or the second put replaces the first.
 */
package com.ibm.esupport.media.ui;

public class MediaImages {
	/**
	 * Each value equals its constant name and serves as the key passed to MediaUIPlugin.getImage.
	 */
	public static final String PDF="PDF"; //$NON-NLS-1$
	public static final String PDF_REMOTE="PDF_REMOTE"; //$NON-NLS-1$
	public static final String AUDIO="AUDIO"; //$NON-NLS-1$
	public static final String AVI="AVI"; //$NON-NLS-1$	
	public static final String AVI_REMOTE="AVI_REMOTE"; //$NON-NLS-1$
	public static final String COLLAPSE="COLLAPSE"; //$NON-NLS-1$
	public static final String COLLAPSE_DISABLED="COLLAPSE_DISABLED"; //$NON-NLS-1$
	public static final String BLUEFOLDER="BLUEFOLDER"; //$NON-NLS-1$
	public static final String EXPAND="EXPAND"; //$NON-NLS-1$
	public static final String EXPAND_DISABLED="EXPAND_DISABLED"; //$NON-NLS-1$
	public static final String EXPORT="EXPORT"; //$NON-NLS-1$
	public static final String EXPORT_DISABLED="EXPORT_DISABLED"; //$NON-NLS-1$
	public static final String FILEFOLDER="FILEFOLDER"; //$NON-NLS-1$
	public static final String GENERICFILE="GENERICFILE"; //$NON-NLS-1$
	public static final String GENERICFILE_REMOTE="GENERICFILE_REMOTE"; //$NON-NLS-1$
	public static final String HTML="HTML"; //$NON-NLS-1$
	public static final String HTML_REMOTE="HTML_REMOTE"; //$NON-NLS-1$
	public static final String IMPORT="IMPORT"; //$NON-NLS-1$
	public static final String IMPORT_DISABLED="IMPORT_DISABLED"; //$NON-NLS-1$
	public static final String LAND="LAND"; //$NON-NLS-1$
	public static final String LOGOBIG="LOGOBIG"; //$NON-NLS-1$
	public static final String LOGOMEDIUM="LOGOMEDIUM"; //$NON-NLS-1$
	public static final String LOGOSMALL="LOGOSMALL"; //$NON-NLS-1$
	public static final String MAXIMIZE="MAXIMIZE"; //$NON-NLS-1$
	public static final String MIN="MIN"; //$NON-NLS-1$
	public static final String MP4="MP4"; //$NON-NLS-1$
	public static final String NEW="NEW";  //$NON-NLS-1$
	public static final String OPEN="OPEN";  //$NON-NLS-1$
	public static final String OPEN_DISABLED="OPEN_DISABLED";  //$NON-NLS-1$
	/**
	 * This image is registered like any other, but its main use is as the corner badge for every
	 * *_REMOTE image.
	 */
	public static final String REMOTE_OVERLAY="REMOTE_OVERLAY";  //$NON-NLS-1$
	public static final String RESTORE="RESTORE";  //$NON-NLS-1$
	public static final String SAVE="SAVE";  //$NON-NLS-1$
	public static final String SAVE_DISABLED="SAVE_DISABLED";  //$NON-NLS-1$
	public static final String SAVEAS="SAVEAS";  //$NON-NLS-1$
	public static final String SAVEAS_DISABLED="SAVEAS_DISABLED";  //$NON-NLS-1$
	public static final String SEA="SEA";  //$NON-NLS-1$
	public static final String SWF="SWF";  //$NON-NLS-1$
	public static final String SWF_REMOTE="SWF_REMOTE";  //$NON-NLS-1$
	public static final String SYNC1="SYNC1";  //$NON-NLS-1$
	public static final String SYNC2="SYNC2";  //$NON-NLS-1$
	public static final String SYNC3="SYNC3";  //$NON-NLS-1$
	public static final String SYNC4="SYNC4";  //$NON-NLS-1$
	public static final String VMENU="VMENU";  //$NON-NLS-1$

	/**
	 * Returns the shared static array itself; each row holds the key at index 0 and the path at
	 * index 1.
	 */
	public static String[][] getContents()
	{
		return CONTENTS;
	}

	/**
	 * Rows here are never registered plain; the plug-in always composites them with the overlay.
	 */
	public static String[][] getRemoteContents()
	{
		return REMOTE_CONTENTS;
	}

	/**
	 * The key constants are compile-time constants, so they are already set when this array is
	 * built. LAND and SEA point at the same bitmap and are registered under both keys.
	 */
	private static final String[][] CONTENTS =
	{
		{AUDIO, "icons/audio.gif"}, //$NON-NLS-1$
		{AVI, "icons/avi.gif"}, //$NON-NLS-1$
		{COLLAPSE, "icons/collapse_all.gif"}, //$NON-NLS-1$
		{COLLAPSE_DISABLED, "icons/collapse_all_disabled.gif"}, //$NON-NLS-1$
		{BLUEFOLDER, "icons/bluefolder.gif"}, //$NON-NLS-1$
		{EXPAND, "icons/expand_all.gif"}, //$NON-NLS-1$
		{EXPAND_DISABLED, "icons/expand_all_disabled.gif"}, //$NON-NLS-1$
		{EXPORT, "icons/export.gif"}, //$NON-NLS-1$
		{EXPORT_DISABLED, "icons/export_disabled.gif"}, //$NON-NLS-1$
		{FILEFOLDER, "icons/filefolder.gif"}, //$NON-NLS-1$
		{GENERICFILE, "icons/generic_file.gif"}, //$NON-NLS-1$
		{HTML, "icons/html.gif"}, //$NON-NLS-1$
		{IMPORT, "icons/import.gif"}, //$NON-NLS-1$
		{IMPORT_DISABLED, "icons/import_disabled.gif"}, //$NON-NLS-1$
		{LAND, "icons/viewmedia-sea.bmp"}, //$NON-NLS-1$
		{LOGOBIG, "icons/logo_64_32.gif"}, //$NON-NLS-1$
		{LOGOMEDIUM, "icons/logo_32_32.gif"}, //$NON-NLS-1$
		{LOGOSMALL, "icons/logo_16_16.gif"}, //$NON-NLS-1$
		{MAXIMIZE, "icons/maximize.gif"}, //$NON-NLS-1$
		{MIN, "icons/min.gif"}, //$NON-NLS-1$
		{MP4, "icons/mp4.gif"}, //$NON-NLS-1$
		{NEW, "icons/new.gif"}, //$NON-NLS-1$
		{OPEN, "icons/open.gif"}, //$NON-NLS-1$
		{OPEN_DISABLED, "icons/open_disabled.gif"}, //$NON-NLS-1$
		{PDF, "icons/pdf.gif"}, //$NON-NLS-1$
		{REMOTE_OVERLAY, "icons/remote_ovr.gif"}, //$NON-NLS-1$
		{RESTORE, "icons/thin_restore_view.gif"}, //$NON-NLS-1$
		{SAVE, "icons/save.gif"}, //$NON-NLS-1$
		{SAVE_DISABLED, "icons/save_disabled.gif"}, //$NON-NLS-1$
		{SAVEAS, "icons/saveas_edit.gif"}, //$NON-NLS-1$
		{SAVEAS_DISABLED, "icons/saveas_edit_disabled.gif"}, //$NON-NLS-1$
		{SEA, "icons/viewmedia-sea.bmp"}, //$NON-NLS-1$
		{SWF, "icons/swf.gif"}, //$NON-NLS-1$
		{SYNC1, "icons/tb_16_replicate_1.gif"}, //$NON-NLS-1$
		{SYNC2, "icons/tb_16_replicate_2.gif"}, //$NON-NLS-1$
		{SYNC3, "icons/tb_16_replicate_3.gif"}, //$NON-NLS-1$
		{SYNC4, "icons/tb_16_replicate_4.gif"}, //$NON-NLS-1$
		{VMENU, "icons/view_menu.gif"}, //$NON-NLS-1$
	};

	/**
	 * These reuse the local icon files under distinct keys. For example, PDF_REMOTE is pdf.gif
	 * with remote_ovr.gif drawn in its lower-right corner, while PDF stays plain.
	 */
	private static final String[][] REMOTE_CONTENTS = {
		{SWF_REMOTE, "icons/swf.gif"}, //$NON-NLS-1$
		{GENERICFILE_REMOTE, "icons/generic_file.gif"}, //$NON-NLS-1$
		{PDF_REMOTE, "icons/pdf.gif"}, //$NON-NLS-1$
		{AVI_REMOTE, "icons/avi.gif"}, //$NON-NLS-1$
		{HTML_REMOTE, "icons/html.gif"} //$NON-NLS-1$
	};
}
