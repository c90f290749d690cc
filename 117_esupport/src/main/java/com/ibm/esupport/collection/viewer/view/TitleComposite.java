/*
 * Fills the title area of the viewer for one archive. Inside a two-column parent it creates a bold
 * file-name header with a Browse button, a spacer row, and bold label/plain value pairs for OS,
 * product, collection date and size. The first three values come from ArchiveIndexUtils, and the
 * size comes from the file length. Browse opens a zip file chooser and, on selection, calls
 * DataCollectionViewer.initialize, which disposes this whole title and builds a new
 * TitleComposite. Every constructed instance replaces the static one, so getInstance returns the
 * title for the archive shown last.
 */
package com.ibm.esupport.collection.viewer.view;

import com.ibm.esupport.collection.viewer.core.beans.GeneralCollectionInfo;
import com.ibm.esupport.collection.viewer.index.ArchiveIndexUtils;
import com.ibm.esupport.internal.collection.viewer.nls.UIStrings;

import java.io.File;
import java.text.DecimalFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;

public class TitleComposite {

	private Composite parent = null;

	private static TitleComposite instance = null;

	private File archive = null;

	/**
	 * Limits the file chooser to zip archives.
	 */
	private String[] filterExtension = { "*.zip" };

	public TitleComposite(Composite parent, File file) {
		instance = this;
		this.parent = parent;
		this.archive = file;

		// When no index information is found, an empty info object is used so that each missing
		// value below falls back to UNKNOWN.
		GeneralCollectionInfo generalInfo = ArchiveIndexUtils.getGeneralCollectionInformation(file.getAbsolutePath());

		if (generalInfo == null) {
			generalInfo = new GeneralCollectionInfo();
		}

		// The header and the button composite fill the first row of the parent's two columns.
		final StyledText headerTitle = new StyledText(this.parent, SWT.NONE);
		headerTitle.setText(file.getName());
		FontData data = new FontData(DataCollectionViewer.getFontName(), 12, SWT.BOLD);
		final Font font = new Font(this.parent.getDisplay(), data);
		headerTitle.setFont(font);
		headerTitle.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		headerTitle.setEditable(false);

		Composite secondComposite = new Composite(this.parent, SWT.NONE);

		GridLayout secondCompositeLayout = new GridLayout();

		GridData secondCompositeData = new GridData();
		// The horizontal indent separates the Browse button from the file-name header.
		secondCompositeData.horizontalIndent = 5;

		secondComposite.setLayout(secondCompositeLayout);
		secondComposite.setLayoutData(secondCompositeData);

		Button openButton = new Button(secondComposite, SWT.NONE);
		openButton.setText(UIStrings.BROWSE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = Math.max(convertHorizontalDLUsToPixels(openButton, IDialogConstants.BUTTON_WIDTH),
				openButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		openButton.setLayoutData(gd);
		openButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The chooser starts in the folder of the archive currently shown.
				openArchive(archive.getParent());

			}

		});

		// adding dummy space data

		StyledText spaceText = createText(this.parent, "", SWT.NORMAL, 10);
		GridData spaceTextLayoutData = new GridData();
		spaceTextLayoutData.horizontalSpan = 2;
		spaceText.setLayoutData(spaceTextLayoutData);

		// Each detail adds two cells, a tab-indented bold label and a normal value, so every pair
		// occupies one row of the two-column parent.
		String operatingSystem = "\t" + UIStrings.OPERATING_SYSTEM + " ";
		createText(this.parent, operatingSystem, SWT.BOLD, 10);
		String os = generalInfo.getOsName();
		if (os == null) {
			os = UIStrings.UNKNOWN;
		}
		createText(this.parent, os, SWT.NORMAL, 10);

		String product = "\t" + UIStrings.PRODUCT + " ";
		createText(this.parent, product, SWT.BOLD, 10);
		String collectionType = generalInfo.getCollectionType();
		if (collectionType == null) {
			collectionType = UIStrings.UNKNOWN;
		}
		createText(this.parent, collectionType, SWT.NORMAL, 10);

		String date = "\t" + UIStrings.COLLECTION_DATE + " ";
		createText(this.parent, date, SWT.BOLD, 10);
		String collectionTIme = generalInfo.getCollectionTime();
		if (collectionTIme == null) {
			collectionTIme = UIStrings.UNKNOWN;
		}
		createText(this.parent, collectionTIme, SWT.NORMAL, 10);

		String size = "\t" + UIStrings.SIZE + " ";
		createText(this.parent, size, SWT.BOLD, 10);
		String fileSize = getFileSize(file);
		if (fileSize == null) {
			fileSize = UIStrings.UNKNOWN;
		}
		createText(this.parent, fileSize, SWT.NORMAL, 10);

	}

	public static TitleComposite getInstance() {
		return instance;
	}

	public File getCurrentArchiveFile() {
		return archive;
	}

	/**
	 * Cancelling the dialog yields null and changes nothing. Choosing a file rebuilds the whole
	 * viewer, which disposes this composite and its widgets while the Browse click is still being
	 * handled.
	 */
	public void openArchive(String path) {
		FileDialog selectFile = new FileDialog(parent.getShell());
		selectFile.setFilterPath(path);
		selectFile.setFilterExtensions(filterExtension);
		String location = selectFile.open();

		if (location != null) {
			File archive = new File(location);
			DataCollectionViewer.getInstance().initialize(archive);
		}
	}

	/**
	 * Each text gets its own font, built from the viewer's system font name, and disposed together
	 * with the widget.
	 */
	private StyledText createText(Composite parent, String text, int style, int fontSize) {
		StyledText stText = new StyledText(parent, SWT.NONE);
		stText.setText(text);
		FontData data = new FontData(DataCollectionViewer.getFontName(), fontSize, style);
		final Font font = new Font(parent.getDisplay(), data);
		stText.setFont(font);
		stText.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		stText.setEditable(false);

		return stText;
	}

	/**
	 * Returns the file size human readable format
	 * 
	 * @param file
	 *            File the input file to get the file size
	 * @return formatted file size
	 */
	private String getFileSize(File file) {
		// Integer division truncates to whole kilobytes. For example, 1,536,000 bytes gives 1500,
		// formatted as "1,500" plus the KB label; anything under 1024 bytes shows 0.
		long sizeInkb = file.length() / 1024;
		DecimalFormat decformat = new DecimalFormat("###,###.###");
		String formatesizeinkb = decformat.format(sizeInkb);
		return formatesizeinkb + " " + UIStrings.KB;
	}

	/**
	 * Same conversion as QuickView: a quarter of the average character width per DLU, rounded to
	 * whole pixels.
	 */
	protected int convertHorizontalDLUsToPixels(Control control, int dlu) {
		GC gc = new GC(control);
		gc.setFont(control.getFont());
		int averageWidth = gc.getFontMetrics().getAverageCharWidth();
		gc.dispose();

		return (int) Math.round(dlu * (averageWidth * 0.25));
	}

}
