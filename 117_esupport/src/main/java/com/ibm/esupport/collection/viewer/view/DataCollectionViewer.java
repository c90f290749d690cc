/*
 * Builds and rebuilds the Eclipse view that shows one collection archive. createPartControl only
 * records the parent, the live instance and the system font name, and no widgets appear until
 * initialize is called with a file. initialize disposes any previous content and clears the
 * ZipArchiveCache tag cloud. It then rebuilds a one-column grid with a title band (TitleComposite
 * plus an image), a separator, a two-column middle area for the archive tree and entry pane, and a
 * help details band, and hands those composites and the file to ArchiveTree. Static fields
 * (instance, collectionFile, entryParent, font name) are shared with TitleComposite and
 * HelpInformation, so createPartControl must run before initialize.
 */
package com.ibm.esupport.collection.viewer.view;

import com.ibm.esupport.collection.viewer.CollectionViewerUIPlugin;
import com.ibm.esupport.collection.viewer.zipprovider.ZipArchiveCache;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.ViewPart;

public class DataCollectionViewer extends ViewPart {

	private Composite baseViewerComposite = null;

	private Composite baseTitleComposite = null;

	private Composite titleDescriptionComposite = null;

	private Composite titleImageComposite = null;

	private Label topSeperator = null;

	private Composite middleComposite = null;

	private Composite archiveTreeBaseComposite = null;

	/**
	 * Static, unlike the sibling composites; recreated on every initialize and passed to
	 * ArchiveTree as the entry pane.
	 */
	private static Composite entryParent = null;

	private Composite detailsParent = null;

	private Composite parent = null;

	/**
	 * The system font of the default display, read when the view object is constructed; only the
	 * name of its first FontData is kept.
	 */
	private Font defaultFont = Display.getDefault().getSystemFont();
	
	/**
	 * Null until createPartControl runs; TitleComposite and HelpInformation build their fonts from
	 * this name.
	 */
	private static String defaultFontyType = null;

	/**
	 * The view most recently created by createPartControl; dispose clears it only if it still
	 * points at the view being disposed.
	 */
	private static DataCollectionViewer instance = null;

	/**
	 * Static so that createTitleDescriptionComposite can hand it to TitleComposite; initialize
	 * sets it first for that reason.
	 */
	private static File collectionFile = null;
	
	public final static String ID = "com.ibm.esupport.collection.viewer.ui.DataCollectionViewer";

	@Override
	public void createPartControl(Composite parent) {
		this.parent = parent;
		instance = this;
		defaultFontyType = defaultFont.getFontData()[0].getName();
	}

	/**
	 * Get Default Font name 
	 */
	public static String getFontName()
	{
		return defaultFontyType;
	}
	
	public static DataCollectionViewer getInstance() {
		return instance;
	}

	public static IWorkbenchPartSite getWorkBenchSite() {
		// Dereferences instance directly, so this needs createPartControl to have run and the view
		// not yet disposed.
		return instance.getSite();
	}

	/**
	 * Rebuilds the whole view for the given archive. It is called again from
	 * TitleComposite.openArchive when another zip is chosen.
	 */
	public void initialize(File collectionFile) {

		DataCollectionViewer.collectionFile = collectionFile;

		// On the second and later archives, the previous UI is disposed in one step, title and
		// tree included; the layout call lets the parent drop it before the new composites are
		// added.
		if (baseViewerComposite != null) {
			baseViewerComposite.dispose();
			parent.layout();
		}
		
		ZipArchiveCache.clearTagCloud();

		// Must come after collectionFile is set, because the title band reads that static field
		// while being built.
		createBaseViewerComposite();

		// Runs after the composites are rebuilt, so the tree receives the freshly created tree,
		// entry and details composites rather than disposed ones.
		ArchiveTable.getInstance().dispose();
		ArchiveTree.getInstance().initalizeArchiveTree(archiveTreeBaseComposite, entryParent, detailsParent, collectionFile);

		// Lays out the new children; without it the rebuilt composites would not be sized until
		// the parent is next laid out.
		parent.layout();
	}

	/**
	 * The baseViewerComposite consists of title (titleComposite), and body
	 * (topSeperator + middleComposite(ArchiveTreeComposite, entryComposite) +
	 * detailsComposite
	 */
	private void createBaseViewerComposite() {

		GridLayout baseViewerLayout = new GridLayout();
		baseViewerLayout.marginHeight = 1;
		baseViewerLayout.marginWidth = 1;
		baseViewerLayout.verticalSpacing = 0;

		GridData baseViewerLayoutData = new GridData();
		baseViewerLayoutData.horizontalAlignment = GridData.FILL;
		baseViewerLayoutData.grabExcessHorizontalSpace = true;
		baseViewerLayoutData.grabExcessVerticalSpace = true;
		baseViewerLayoutData.verticalAlignment = GridData.FILL;

		// Children fill the one-column grid in creation order (title, separator, middle, details),
		// so reordering the calls below reorders the rows. Setting the layout after the title
		// exists is harmless because layout only happens on the later layout() call.
		baseViewerComposite = new Composite(parent, SWT.NONE);

		// create title composite
		createTitleComposite();

		// set layout of baseViewerComposite
		baseViewerComposite.setLayout(baseViewerLayout);

		// create topSeperator
		createTopSeperator();

		// set layoutData of baseViewerComposite
		baseViewerComposite.setLayoutData(baseViewerLayoutData);

		createMiddleComposite();

		// create detail inner composite
		createDetailInnerComposite();
	}

	private void createTitleComposite() {
		GridLayout titleLayout = new GridLayout();
		// Two columns, filled in creation order: the description on the left and the image on the
		// right.
		titleLayout.numColumns = 2;

		// set layout data
		GridData titleLayoutData = new GridData();
		titleLayoutData.horizontalAlignment = GridData.FILL;
		titleLayoutData.grabExcessHorizontalSpace = true;
		// A fixed 150-pixel height hint for the title band; the details band below uses the same
		// hint.
		titleLayoutData.heightHint = 150;
		titleLayoutData.verticalAlignment = GridData.CENTER;

		baseTitleComposite = new Composite(baseViewerComposite, SWT.BORDER);
		baseTitleComposite.setLayoutData(titleLayoutData);
		baseTitleComposite.setLayout(titleLayout);
		baseTitleComposite.setBackground(baseTitleComposite.getParent().getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// INHERIT_FORCE pushes the white background down to every child, including
		// TitleComposite's texts and the image label.
		baseTitleComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		createTitleDescriptionComposite();
		createTitleImageComposite();
	}

	private void createTitleDescriptionComposite() {
		GridLayout descriptionCompositeLayout = new GridLayout();
		// Two columns for TitleComposite, which fills them as a title/button row followed by
		// label/value pairs.
		descriptionCompositeLayout.numColumns = 2;
		descriptionCompositeLayout.marginHeight = 0;
		descriptionCompositeLayout.verticalSpacing = 0;
		descriptionCompositeLayout.horizontalSpacing = 0;
		descriptionCompositeLayout.marginWidth = 0;

		GridData descriptionCompositeLayoutData = new GridData();
		descriptionCompositeLayoutData.horizontalAlignment = GridData.FILL;
		descriptionCompositeLayoutData.grabExcessHorizontalSpace = true;
		descriptionCompositeLayoutData.grabExcessVerticalSpace = true;
		descriptionCompositeLayoutData.verticalAlignment = GridData.FILL;

		titleDescriptionComposite = new Composite(baseTitleComposite, SWT.NONE);
		titleDescriptionComposite.setLayoutData(descriptionCompositeLayoutData);
		titleDescriptionComposite.setLayout(descriptionCompositeLayout);
		new TitleComposite(titleDescriptionComposite, collectionFile);
	}

	private void createTitleImageComposite() {
		GridLayout titleImageLayout = new GridLayout();
		titleImageLayout.marginHeight = 0;
		titleImageLayout.verticalSpacing = 0;
		titleImageLayout.horizontalSpacing = 0;
		titleImageLayout.marginWidth = 0;

		GridData titleImageLayoutData = new GridData();
		titleImageLayoutData.grabExcessVerticalSpace = true;
		titleImageLayoutData.verticalAlignment = GridData.FILL;
		// BEGINNING with no horizontal grab keeps the image column at its natural width, while the
		// description column takes the rest.
		titleImageLayoutData.horizontalAlignment = GridData.BEGINNING;

		titleImageComposite = new Composite(baseTitleComposite, SWT.NONE);
		titleImageComposite.setLayoutData(titleImageLayoutData);
		titleImageComposite.setLayout(titleImageLayout);

		Image analyze = CollectionViewerUIPlugin.getDefault().getImage("ANALYZE");
		Label imageLable = new Label(titleImageComposite, SWT.NONE);
		imageLable.setImage(analyze);
	}

	private void createTopSeperator() {
		GridData topSeparatorLayoutData = new GridData();
		topSeparatorLayoutData.horizontalAlignment = GridData.FILL;
		topSeparatorLayoutData.grabExcessHorizontalSpace = true;
		topSeparatorLayoutData.verticalAlignment = GridData.CENTER;

		topSeperator = new Label(baseViewerComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		topSeperator.setLayoutData(topSeparatorLayoutData);
	}

	private void createMiddleComposite() {

		GridLayout middleCompositeLayout = new GridLayout();
		middleCompositeLayout.numColumns = 2;
		// Equal columns give the archive tree and the entry pane half the width each.
		middleCompositeLayout.makeColumnsEqualWidth = true;


		GridData middleCompositeLayoutData = new GridData();
		middleCompositeLayoutData.horizontalAlignment = GridData.FILL;
		middleCompositeLayoutData.grabExcessHorizontalSpace = true;
		middleCompositeLayoutData.verticalAlignment = GridData.FILL;
		middleCompositeLayoutData.grabExcessVerticalSpace = true;

		middleComposite = new Composite(baseViewerComposite, SWT.NONE);
		middleComposite.setLayout(middleCompositeLayout);
		middleComposite.setLayoutData(middleCompositeLayoutData);

		// create archive tree
		createArchiveTreeComposite();

		// create base entry composite
		createBaseEntryComposite();

	}

	private void createArchiveTreeComposite() {
		GridLayout baseTreeParentLayout = new GridLayout();
		baseTreeParentLayout.marginWidth = 1;

		GridData baseTreeParentLayoutData = new GridData();
		baseTreeParentLayoutData.horizontalAlignment = GridData.FILL;
		baseTreeParentLayoutData.grabExcessHorizontalSpace = true;
		baseTreeParentLayoutData.grabExcessVerticalSpace = true;
		baseTreeParentLayoutData.verticalAlignment = GridData.FILL;

		archiveTreeBaseComposite = new Composite(middleComposite, SWT.BORDER);
		archiveTreeBaseComposite.setLayout(baseTreeParentLayout);
		archiveTreeBaseComposite.setLayoutData(baseTreeParentLayoutData);
		archiveTreeBaseComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
	}

	private void createBaseEntryComposite() {

		GridLayout baseEntryICompositeLayout = new GridLayout();
		baseEntryICompositeLayout.marginWidth = 1;

		GridData baseEntryIFormLayoutData = new GridData();
		baseEntryIFormLayoutData.horizontalAlignment = GridData.FILL;
		baseEntryIFormLayoutData.grabExcessHorizontalSpace = true;
		baseEntryIFormLayoutData.grabExcessVerticalSpace = true;
		baseEntryIFormLayoutData.verticalAlignment = GridData.FILL;

		entryParent = new Composite(middleComposite, SWT.BORDER);
		entryParent.setLayout(baseEntryICompositeLayout);
		entryParent.setLayoutData(baseEntryIFormLayoutData);
		entryParent.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
	}


	private void createDetailInnerComposite() {

		GridData detailsInnerCompositeLayoutData = new GridData();
		GridLayout baseInnerDetailParent = new GridLayout();

		detailsInnerCompositeLayoutData.horizontalAlignment = GridData.FILL;
		detailsInnerCompositeLayoutData.grabExcessHorizontalSpace = true;

		// Fixed height with no vertical grab, so the middle area takes all the remaining vertical
		// space.
		detailsInnerCompositeLayoutData.heightHint = 150;

		baseInnerDetailParent.marginHeight = -1;

		detailsParent = new Composite(baseViewerComposite, SWT.BORDER);
		detailsParent.setLayout(baseInnerDetailParent);
		detailsParent.setLayoutData(detailsInnerCompositeLayoutData);
		detailsParent.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// HelpInformation is a singleton; each initialize recreates its form inside the new
		// details composite.
		HelpInformation.getInstance().create(detailsParent);
	}

	@Override
	public void setFocus() {
	}

	/**
	 * This method deletes the data folder created if any.
	 * 
	 * @param file
	 *            File data folder
	 * @return whether the folder itself was deleted
	 */
	public static boolean deleteData(File file) {
		// The walk is depth-first: files are deleted and subfolders emptied recursively before the
		// folder itself, since the folder's own delete fails while it still has children. Results
		// of inner deletes are ignored; only the top folder's delete result is returned. A path
		// that does not exist skips the loop and returns false.
		if (file.exists()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteData(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (file.delete());
	}

	/**
	 * When the view closes, it deletes the "data" folder under the plug-in state location before
	 * releasing the view.
	 */
	@Override
	public void dispose() {
		// delete sub folders
		deleteData(CollectionViewerUIPlugin.getDefault().getStateLocation().append("/data").toFile());
		// This check keeps a newer view registered when an older view is disposed after it.
		if (instance == this) {
			instance = null;
		}
		super.dispose();
	}

}
