/*
 * Preference page for editing named palettes of picture and text items kept by PalettesModel, laid
 * out in three stacked groups: palette choice with palette-level actions, the ordered item list,
 * and the selected item's properties with an HTML sample. Edits go to palCurrent, a Palette object
 * built from the model's palette, and each edit changes palCurrent's item list and the lstContents
 * rows at the same index, so row i shows item i. Most edits set the dirty flag. saveCurPalette
 * reports palCurrent to the model, as added or changed, only while the flag is set; it runs before
 * switching palettes, before creating, importing or renaming, and on Apply, OK and a confirmed
 * Cancel. After most changes, preparePaletteBtns, prepareContentsBtns and prepareItemFields
 * recompute which controls are enabled; the static preselection fields let other code choose a
 * palette and a file before the page opens.
 */
package com.ibm.collaboration.realtime.palettes;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.palettes.strings.Messages;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PaletteEditorPreferencePage 
	extends PreferencePage 
	implements IWorkbenchPreferencePage 
{
	public static final String PREFERENCES_PAGE_ID = "com.ibm.collaboration.realtime.palettes.page1";
	/**
	 * Preference-store key that init reads to choose the palette shown first; nothing in this
	 * class writes it.
	 */
	public static final String CURPREFPAL_ID = "Current Preference Palette";
	/**
	 * Read once by init, which moves it into strInitPalName and resets it to null, so it affects
	 * only the next opening of the page.
	 */
	public static String m_addFilePalette = null;	// preselection for new palette
	/**
	 * Read once at the end of createContents, which appends that file to the loaded palette
	 * without the image checks and then resets it to null.
	 */
	public static String m_addFile = null;			// preselection for new file

	/**
	 * Keys remembering the last folder of the Add Picture dialog and of the Import/Export dialogs;
	 * each dialog starts in its stored folder and stores its new filter path after the user picks
	 * a file.
	 */
	private static final String LASTPICTFLDR_ID = "Last Picture Folder";
	private static final String LASTPALFLDR_ID = "Last Palette Folder";
	
    // GUI Admin
    private Combo cboPalettes;											// list of available palettes
    private Button btnPreview, btnNew, btnImp, btnExp, btnRenamePal, btnRemovePal;	// buttons in group 1
    private List lstContents = null;									// palette content of selected palette
    private Button btnAddFile, btnAddText, btnRemove, btnMoveTo, btnMoveUp, btnMoveDown;	// buttons in group 2
    private Text txtItemName, lblType, txtAlt, txtKeyboard;				// fields for item properties
    private Browser bsrSample;											// item sample
    private DropTarget listtarget;										// drop target
    
    // internal members
    private boolean isDirty = false;               	// changes to palette not applied
    /**
     * A new Palette object constructed in loadPalette from the model's palette; edits go here and
     * reach the model only through saveCurPalette. Null means no palette is loaded, which disables
     * most buttons and all item fields.
     */
    private Palette palCurrent = null;           	// entire current palette
    /**
     * Set by init, either from m_addFilePalette or from the stored CURPREFPAL_ID value; used by
     * loadPaletteList(true) and createContents to choose the first palette.
     */
    private String strInitPalName = null;			// name of palette to be initially preselected
    /**
     * Import/export helper shared by both buttons; it is disposed at the end of every
     * saveCurPalette call and on a dirty cancel.
     */
    private final PaletteImportExport pie = new PaletteImportExport();	// for I/O operations
    
    // All changes saved?
    boolean isDirty()
    {
    	return isDirty;
    }
    
    // Changes have not been saved
    void setDirty(boolean inDirty)
    {
    	// Passing false only stores the flag and leaves the buttons alone. Passing true, once the
    	// page buttons exist, enables Apply and enables Defaults only if the model already knows
    	// the combo's palette, because Defaults reloads the stored palette and a palette made by
    	// New and never saved has nothing to reload. With no model, inUp stays true.
    	isDirty = inDirty;
    	
    	// Need refresh buttons
    	if (getApplyButton() != null && inDirty == true)
    	{
    		boolean inUp = true;
    		String strPal = cboPalettes.getText();
    		if (PalettesModel.getDefault() != null &&
    			PalettesModel.getDefault().getPalette(strPal) == null)
    			inUp = false;

    		getDefaultsButton().setEnabled(inUp);
    		getApplyButton().setEnabled(true);
    	}
    }
    
    // Set page content in parent
	protected Control createContents(Composite parent)
	{
		// Builds a wrapping label and a FormLayout composite holding three groups, attaches all
		// listeners, loads the first palette and returns the composite as the page body.
		// loadPalette and the prepare methods must run only after every widget exists, since they
		// fill and enable them all; that is why the initial load comes after layout and listener
		// setup.
		Text txtLabel = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
		txtLabel.setBackground(parent.getBackground());
		txtLabel.setText(Messages.pref_label);
		GridData data = new GridData();
		data.widthHint = 500;
	    txtLabel.setLayoutData(data);

		Composite comPager = new Composite(parent, SWT.NONE);
		GridData gdPager = new GridData(GridData.FILL_HORIZONTAL);
		comPager.setLayoutData(gdPager);

// Group 1
		Composite comPalette = new Composite(comPager, SWT.NONE);
		Text txtGroup1 = new Text(comPalette, SWT.WRAP | SWT.READ_ONLY);
		txtGroup1.setBackground(comPalette.getBackground());
		txtGroup1.setText(Messages.PalGroup);
		Label lblSep1 = new Label(comPalette, SWT.HORIZONTAL | SWT.SEPARATOR);
		Label lblName = new Label(comPalette, SWT.NONE);
		lblName.setText(Messages.PalNamePrompt);
		
		// Read-only, so the user can only pick existing names; names are added to it only by code,
		// such as loadPalette for a palette made by New.
		cboPalettes = new Combo(comPalette, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Accessible name for screen readers
		cboPalettes.getAccessible().addAccessibleListener(new AccessibleAdapter()
			{
				public void getName(AccessibleEvent e)
				{
	                e.result = Messages.PalName;    
	            }
	        }
	    );
		// Fills the combo now, selecting strInitPalName if the model lists it, because the initial
		// palette choice below reads the combo's item count.
		loadPaletteList(true);
		
		btnPreview = new Button(comPalette, SWT.NONE);
		btnPreview.setText(Messages.Preview);
	    Composite comPalettes = new Composite(comPalette, SWT.NONE);
	    btnNew = new Button(comPalettes, SWT.NONE);
	    btnNew.setText(Messages.NewEllipses);
	    btnImp = new Button(comPalettes, SWT.NONE);
	    btnImp.setText(Messages.ImportEllipses);
	    btnExp = new Button(comPalettes, SWT.NONE);
	    btnExp.setText(Messages.ExportEllipses);
	    btnRenamePal = new Button(comPalettes, SWT.NONE);
	    btnRenamePal.setText(Messages.Rename);
	    btnRemovePal = new Button(comPalettes, SWT.NONE);
	    btnRemovePal.setText(Messages.Remove);

// Group 2
	    Composite comContent = new Composite(comPager, SWT.NONE);
	    Text txtGroup2 = new Text(comContent, SWT.WRAP | SWT.READ_ONLY);
		txtGroup2.setBackground(comContent.getBackground());
		txtGroup2.setText(Messages.PalContents);
		Label lblSep2 = new Label(comContent, SWT.HORIZONTAL | SWT.SEPARATOR);

		// Manage selection from screen, and drag and drop
		lstContents = new List(comContent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		Composite comItems = new Composite(comContent, SWT.NULL);
		btnAddFile = new Button(comItems, SWT.NONE);
		btnAddFile.setText(Messages.AddPicture);
		btnAddText = new Button(comItems, SWT.NONE);
		btnAddText.setText(Messages.AddText);
	    btnRemove = new Button(comItems, SWT.NONE);
	    btnRemove.setText(Messages.RemAmp);
	    btnMoveTo = new Button(comItems, SWT.NONE);
	    btnMoveTo.setText(Messages.MoveTo);
	    btnMoveUp = new Button(comItems, SWT.NONE);
	    btnMoveUp.setText(Messages.MoveUp);
	    btnMoveDown = new Button(comItems, SWT.NONE);
	    btnMoveDown.setText(Messages.MoveDown);
	    // This invisible label still occupies a cell in comItems' vertical FillLayout, alongside
	    // the six buttons.
	    new Label(comItems, SWT.NULL).setVisible(false);
	    
// Group 3
	    Composite comItem = new Composite(comPager, SWT.NONE);
	    Text txtGroup3 = new Text(comItem, SWT.WRAP | SWT.READ_ONLY);
		txtGroup3.setBackground(comItem.getBackground());
		txtGroup3.setText(Messages.ItemGrp);
		Label lblSep3 = new Label(comItem, SWT.HORIZONTAL | SWT.SEPARATOR);
		
		Label lblName2 = new Label(comItem, SWT.NONE);
		lblName2.setText(Messages.NamePrompt);
		txtItemName = new Text(comItem, SWT.BORDER);
		Label lblTypeDesc = new Label(comItem, SWT.NONE);
		lblTypeDesc.setText(Messages.TypePrompt);
		lblType = new Text(comItem, SWT.WRAP | SWT.READ_ONLY);
		lblType.setBackground(comItem.getBackground());
		Label lblAltText = new Label(comItem, SWT.NONE);
		lblAltText.setText(Messages.AltTxtPrompt);
		txtAlt = new Text(comItem, SWT.BORDER);
		Label lblKeyboard = new Label(comItem, SWT.NONE);
		lblKeyboard.setText(Messages.KbrdPrompt);
		txtKeyboard = new Text(comItem, SWT.BORDER);
		
		Label lblPreview = new Label(comItem, SWT.NONE);
		lblPreview.setText(Messages.SamplePrompt);
		
	    bsrSample = null;
	    // Creating the native browser can throw SWTError on systems without one; bsrSample then
	    // stays null, and the layout below and prepareItemFields check for null, so the page still
	    // works without the sample.
	    try
	    {
	    	bsrSample = new Browser(comItem, SWT.BORDER);
	    }
	    catch (SWTError e)
	    {
	    	bsrSample = null;
	    }
	    
// Prepare nested layouts
	    FormLayout flMain = new FormLayout();
	    flMain.marginHeight = 5;
	    flMain.marginWidth = 0;
	    comPager.setLayout(flMain);
	    
	    // Group 1 is pinned to the top-left of comPager at its preferred width; Groups 2 and 3 are
	    // attached below it and copy its right edge, so Group 1's preferred width sets the width
	    // of the whole page.
	    FormData datMain = new FormData();
	    datMain.top = new FormAttachment(0, 0);
	    datMain.left = new FormAttachment(0, 0);
	    datMain.width = SWT.DEFAULT;
	    comPalette.setLayoutData(datMain);
	    FormLayout flPalette = new FormLayout();
	    flPalette.marginHeight = 5;
	    flPalette.marginWidth = 5;
	    comPalette.setLayout(flPalette);
	    
	    FormData datPalette = new FormData();
	    datPalette.top = new FormAttachment(0, 8);
	    datPalette.left = new FormAttachment(0, 5);
	    datPalette.right = new FormAttachment(100, 0);
	    txtGroup1.setLayoutData(datPalette);
	    FormData datPalette2 = new FormData();
	    datPalette2.top = new FormAttachment(txtGroup1, 2);
	    datPalette2.left = new FormAttachment(0, 5);
	    datPalette2.right = new FormAttachment(100, 0);
	    lblSep1.setLayoutData(datPalette2);
	    FormData datPalette3 = new FormData();
	    // Name label sits 10 pixels under the separator; the combo's bottom is then aligned to the
	    // label's bottom so the two read as one row.
	    datPalette3.top = new FormAttachment(lblSep1, 10, SWT.BOTTOM);
	    datPalette3.left = new FormAttachment(0, 5);
	    lblName.setLayoutData(datPalette3);
	    FormData datPalette4 = new FormData();
	    datPalette4.bottom = new FormAttachment(lblName, 0, SWT.BOTTOM);
	    datPalette4.left = new FormAttachment(lblName, 5);
	    datPalette4.width = SWT.DEFAULT;
	    cboPalettes.setLayoutData(datPalette4);
	    FormData datPalette6 = new FormData();
	    datPalette6.top = new FormAttachment(cboPalettes, 0, SWT.TOP);
	    datPalette6.right = new FormAttachment(100, -5);	    
	    datPalette6.width = SWT.DEFAULT;
	    btnPreview.setLayoutData(datPalette6);
	    FillLayout flPalettes = new FillLayout();
	    flPalettes.spacing = 5;
	    flPalettes.marginHeight = 5;
	    comPalettes.setLayout(flPalettes);
	    FormData datPalettes = new FormData();
	    datPalettes.top = new FormAttachment(btnPreview, 3);
	    datPalettes.left = new FormAttachment(0, 5);
	    datPalettes.right = new FormAttachment(100, -5);
	    comPalettes.setLayoutData(datPalettes);
     
	    // Group 2 is placed 10 pixels below Group 1 and spans the same left and right edges.
	    FormData datContent = new FormData();
	    datContent.top = new FormAttachment(comPalette, 10);
	    datContent.left = new FormAttachment(0, 0);
	    datContent.right = new FormAttachment(comPalette, 0, SWT.RIGHT);
	    comContent.setLayoutData(datContent);
	    FormLayout flContent = new FormLayout();
	    flContent.marginHeight = 5;
	    flContent.marginWidth = 5;
	    comContent.setLayout(flContent);
	    FillLayout flItems = new FillLayout(SWT.VERTICAL);
	    flItems.spacing = 10;
	    comItems.setLayout(flItems);
	    FormData datContent1 = new FormData();
	    datContent1.top = new FormAttachment(0, 5);
	    datContent1.left = new FormAttachment(0);
	    datContent1.right = new FormAttachment(100);
	    txtGroup2.setLayoutData(datContent1);
	    FormData datContent2 = new FormData();
	    datContent2.top = new FormAttachment(txtGroup2, 5, SWT.BOTTOM);
	    datContent2.left = new FormAttachment(0);
	    datContent2.right = new FormAttachment(100);
	    lblSep2.setLayoutData(datContent2);
	    FormData datContent3 = new FormData();
	    datContent3.top = new FormAttachment(lblSep2, 5, SWT.BOTTOM);
	    datContent3.left = new FormAttachment(lstContents, 5, SWT.RIGHT);
	    comItems.setLayoutData(datContent3);
	    FormData datContent4 = new FormData();
	    datContent4.top = new FormAttachment(lblSep2, 5, SWT.BOTTOM);
	    datContent4.left = new FormAttachment(0, 5);
	    datContent4.bottom = new FormAttachment(100, -5);
	    // Item list gets a fixed 200 by 150 hint; comItems is attached to the list's right edge,
	    // so the button column follows the list width.
	    datContent4.width = 200;
	    datContent4.height = 150;
	    lstContents.setLayoutData(datContent4);
	    
	    
	    // Group 3 is attached to the bottom of comPager, so it takes any extra height and lets the
	    // sample browser grow.
	    FormData datItem = new FormData();
	    datItem.top = new FormAttachment(comContent, 10);
	    datItem.left = new FormAttachment(comContent, 0, SWT.LEFT);
	    datItem.right = new FormAttachment(comContent, 0, SWT.RIGHT);
	    datItem.bottom = new FormAttachment(100, 0);
	    comItem.setLayoutData(datItem);
	    
	    FormLayout flItem = new FormLayout();
	    flItem.marginHeight = 5;
	    flItem.marginWidth = 5;
	    comItem.setLayout(flItem);
	    FormData datItem1 = new FormData();
	    datItem1.top = new FormAttachment(0, 5);
	    datItem1.left = new FormAttachment(0);
	    datItem1.right = new FormAttachment(100);
	    txtGroup3.setLayoutData(datItem1);
	    FormData datItem2 = new FormData();
	    datItem2.top = new FormAttachment(txtGroup3, 5, SWT.BOTTOM);
	    datItem2.left = new FormAttachment(0);
	    datItem2.right = new FormAttachment(100);
	    lblSep3.setLayoutData(datItem2);
	    
	    FormData datItemNote = new FormData();
	    datItemNote.top = new FormAttachment(lblSep3, 8, SWT.BOTTOM);	    
	    // Sample column starts at 60 percent of Group 3's width; the item text fields start at 30
	    // percent and stop 5 pixels left of the browser.
	    datItemNote.left = new FormAttachment(60);
	    datItemNote.right = new FormAttachment(100, -15);
	    lblPreview.setLayoutData(datItemNote);
	    
	    if (bsrSample != null)
	    {
	    	FormData datItemPrev = new FormData();
	    	datItemPrev.top = new FormAttachment(lblPreview, 5);
		    datItemPrev.left = new FormAttachment(lblPreview, 0, SWT.LEFT); 
		    datItemPrev.right = new FormAttachment(lblPreview, 0, SWT.RIGHT);
		    datItemPrev.bottom = new FormAttachment(100, -5);
		    bsrSample.setLayoutData(datItemPrev);
	    }
	    
	    FormData datItemText1 = new FormData();
	    datItemText1.top = new FormAttachment(lblSep3, 8, SWT.BOTTOM);
	    datItemText1.left = new FormAttachment(0, 5);
	    lblName2.setLayoutData(datItemText1);
	    FormData datItemText2 = new FormData();
	    datItemText2.bottom = new FormAttachment(lblName2, 0, SWT.BOTTOM);
	    datItemText2.left = new FormAttachment(30);
	    // Right edge is attached to the browser's left edge, tying each field's width to the
	    // sample column.
	    datItemText2.right = new FormAttachment(bsrSample, -5, SWT.LEFT);
	    txtItemName.setLayoutData(datItemText2);
	    FormData datItemText3 = new FormData();
	    datItemText3.top = new FormAttachment(lblName2, 10);
	    datItemText3.left = new FormAttachment(0, 5);
	    lblTypeDesc.setLayoutData(datItemText3);
	    FormData datItemText4 = new FormData();
	    datItemText4.top = new FormAttachment(lblName2, 10);
	    datItemText4.left = new FormAttachment(30);
	    datItemText4.right = new FormAttachment(bsrSample, -5, SWT.LEFT);
	    lblType.setLayoutData(datItemText4);
	    FormData datItemText5 = new FormData();
	    datItemText5.top = new FormAttachment(lblTypeDesc, 14);
	    datItemText5.left = new FormAttachment(0, 5);
	    lblAltText.setLayoutData(datItemText5);
	    FormData datItemText6 = new FormData();
	    datItemText6.top = new FormAttachment(lblTypeDesc, 10);
	    datItemText6.left = new FormAttachment(30);
	    datItemText6.right = new FormAttachment(bsrSample, -5, SWT.LEFT);
	    txtAlt.setLayoutData(datItemText6);
	    FormData datItemText7 = new FormData();
	    datItemText7.top = new FormAttachment(txtAlt, 15);
	    datItemText7.left = new FormAttachment(0, 5);
	    lblKeyboard.setLayoutData(datItemText7);
	    FormData datItemText8 = new FormData();
	    datItemText8.top = new FormAttachment(txtAlt, 12);
	    datItemText8.left = new FormAttachment(30);
	    datItemText8.right = new FormAttachment(bsrSample, -5, SWT.LEFT);
	    txtKeyboard.setLayoutData(datItemText8);
	     
	    // Set the TabOrder for screen reader users
	    Control[] tabList = comItem.getTabList();
	    // The browser is dropped from the tab list by identity comparison; when bsrSample is null
	    // no control matches, so every control of Group 3 keeps its place in the tab order.
	    Vector vecTabList = new Vector(tabList.length);
	    for (int i=0; i<tabList.length; i++)
	    {
	    	if (tabList[i] != bsrSample)
	    		vecTabList.add(tabList[i]);
	    }
	    comItem.setTabList((Control[])vecTabList.toArray(new Control[vecTabList.size()]));
	    
	    // Hook up listeners
	    listenerPreviewSelected();
	    // Each listener reads palCurrent and the widgets when its event fires, so attaching them
	    // once here keeps them valid across palette switches.
	    listenerNewSelected();
	    listenerImportSelected();
	    listenerExportSelected();
	    listenerPaletteNameChanged();
	    listenerRenameSelected();
	    listenerRemoveSelected();
	    listenerContentsSelected();
	    listenerAddFileItemSelected();
	    listenerAddTextItemSelected();
	    listenerRemoveItemSelected();
	    listenerMoveToSelected();
	    listenerMoveUpSelected();
	    listenerMoveDownSelected();
	    listenerItemNameChanged();
	    listenerAltTextChanged();
	    listenerKeyTextChanged();
	    
	    // Initial visuals, based on palette names list
	    if (PalettesModel.getDefault() != null)
	    {
	    	// First palette: strInitPalName when the model has it; otherwise the first palette
	    	// whose isDefault is not "true". If every palette is default, the loop ends on the
	    	// last one. With an empty combo pal stays null and the page starts with no palette
	    	// loaded.
	    	Palette pal = PalettesModel.getDefault().getPalette(strInitPalName);
	    	if (pal == null && cboPalettes.getItemCount() > 0)
	    	{
	    		ArrayList arrPals = PalettesModel.getDefault().getPalettes();
	    		for (int i=0; i<arrPals.size(); i++)
	    		{
	    			pal = (Palette)arrPals.get(i);
	    			// Stop at the first non-default palette
	    			if (pal.getIsDefault().equalsIgnoreCase("true") == false)
	    				break;
	    		}
	    	}
	    	loadPalette(pal);
	    }
    	// Loading a palette is not an edit, so the flag is cleared; with false, setDirty leaves
    	// Apply and Defaults untouched.
    	setDirty(false);
    	
    	// Pending file addition requested before the page was opened
    	if (m_addFile != null)
    	{
    		// Appended after the load so the file lands at the end of the chosen palette; if no
    		// palette was loaded, addFileItems returns early and the request is dropped, since
    		// m_addFile is cleared either way.
    		addFileToCurrentPal(m_addFile);
    		m_addFile = null;
    	}
    	
    	// Alt on Move Down moves focus to Add Text
    	btnMoveDown.addKeyListener(new KeyAdapter()
		{
			// Pressing Alt alone while Move Down has focus moves focus to Add Text, and the
			// listener below does the reverse, giving a keyboard jump between these two Group 2
			// buttons.
			public void keyPressed(KeyEvent event)
		    {
				if (event.keyCode == SWT.ALT) 
					btnAddText.setFocus();
		    }
		});
    	
    	// Alt on Add Text moves focus to Move Down
    	btnAddText.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent event)
		    {
				if (event.keyCode == SWT.ALT) 
					btnMoveDown.setFocus();
		    }
		});
    	
    	return comPager;
	}

	// Initial palette page creation
	public void init(IWorkbench workbench) 
	{
		// Runs before createContents. A pending m_addFilePalette takes precedence over the stored
		// CURPREFPAL_ID value and is cleared, so another caller's preselection applies to one
		// opening only.
		setPreferenceStore(ExPalettesPlugin.getDefault().getPreferenceStore());

		if (m_addFilePalette != null)
		{
			strInitPalName = m_addFilePalette;
			m_addFilePalette = null;
		}
		else
			strInitPalName = getPreferenceStore().getString(CURPREFPAL_ID); 		
	}

    // Defaults discards unsaved changes to the current palette
	protected void performDefaults()
	{
		// Defaults acts as a revert: only while dirty, the model's stored version of the combo's
		// palette is reloaded, discarding palCurrent's edits. A palette the model does not know
		// stays on screen unchanged, but the flag is still cleared. Defaults is then disabled
		// until setDirty(true) enables it again.
		super.performDefaults();

		// Discard current edits by reloading the stored palette
		if (isDirty == true)
		{
			String strPal = cboPalettes.getText();
			if (PalettesModel.getDefault() != null)
			{
				Palette pal = PalettesModel.getDefault().getPalette(strPal);
				if (pal != null)
					loadPalette(pal);
			}
			setDirty(false);
		}

	    Button btnDefaults = getDefaultsButton();
	    if (btnDefaults != null)
	    	btnDefaults.setEnabled(false);
	}
	
	// Apply saves the current palette
	protected void performApply()
	{
		// saveCurPalette leaves the model untouched when nothing is dirty; afterwards Apply and
		// Defaults stay disabled until the next edit calls setDirty(true).
		super.performApply();
		saveCurPalette();

	    Button btnApply = getApplyButton();
	    if (btnApply != null)
	    	btnApply.setEnabled(false);
	    			
	    Button btnDefaults = getDefaultsButton();
	    if (btnDefaults != null)
	    	btnDefaults.setEnabled(false);
	}
	
	// Save all current changes
	public boolean performOk()
	{
		// Saving before returning true lets the dialog close with the pending edits stored in the
		// model.
		saveCurPalette();
		return true;
	}
	
	// Canceled just returns dialog after optional save of current palette
	public boolean performCancel()
	{
		// Only a dirty page asks, naming the combo's palette, whether to keep the edits; yes saves
		// them, no drops them. The dialog closes either way because true is returned.
		if (isDirty == true)
		{
			String strPal = cboPalettes.getText();
			if (MessageDialog.openQuestion (btnRemovePal.getParent().getShell(), Messages.PageTitle,
					NLS.bind (Messages.MsgSavePal,(strPal))))
				saveCurPalette();
	    			
			pie.dispose();
		}
		return true;
	}
	
	// Switch to the named palette after saving current edits
	public void loadNamedPalette(String strPal)
	{
		// Commit active edits
		saveCurPalette();
		
		// Switch to new palette
		if (PalettesModel.getDefault() != null)
		{
			// Entry point for switching by name: pending edits have already been saved above. A
			// name missing from the model is ignored, and a name equal to palCurrent's
			// (case-sensitive compareTo) keeps the current working copy instead of reloading it.
			Palette pal = PalettesModel.getDefault().getPalette(strPal);
			if (pal != null)
			{
				boolean inSwitch = true;
				if (palCurrent != null &&
				    pal.getName().compareTo(palCurrent.getName()) == 0)
					inSwitch = false;
				
				if (inSwitch == true)
				{
					loadPalette(pal);
					setDirty(false);
				}
			}
		}
	}
	
	// Append an image file to the current palette
	public void addFileToCurrentPal(String strFile)
	{
		// Select the end of contents list
		String[] arrFiles = new String[1];
		// Selecting the last row makes addFileItems insert after it, so the file goes to the end:
		// with 4 rows, row 3 is selected and the file becomes row 4. On an empty list select(-1)
		// selects nothing, and addFileItems then appends.
		lstContents.deselectAll();
		lstContents.select(lstContents.getItemCount() - 1);
		arrFiles[0] = strFile;
		
		// Add files to proper spot
		addFileItems(arrFiles, true);	// skip all errorchecks
		lstContents.showSelection();
	}
	
	// Functional state of Group 1
	void preparePaletteBtns()
	{
		// Without a palette every Group 1 action is disabled except New, which this method never
		// touches. With a palette all are enabled except Export, which also needs at least one
		// item in the list.
		if (palCurrent == null)
		{
			btnExp.setEnabled(false);
			btnImp.setEnabled(false);
			btnPreview.setEnabled(false);
			btnRenamePal.setEnabled(false);
			btnRemovePal.setEnabled(false);
		}
		else
		{
			if (lstContents.getItemCount() > 0)
				btnExp.setEnabled(true);
			else
				btnExp.setEnabled(false);
			btnImp.setEnabled(true);
			btnPreview.setEnabled(true);
			btnRenamePal.setEnabled(true);
			btnRemovePal.setEnabled(true);
		}
	}
	
	// Functional state of Group 2
	void prepareContentsBtns()
	{
		// Enable Add
		if (palCurrent == null)
		{
			// Adding needs a loaded palette, since new items go into palCurrent's item list.
			btnAddFile.setEnabled(false);
			btnAddText.setEnabled(false);
		}
		else
		{
			btnAddFile.setEnabled(true);
			btnAddText.setEnabled(true);
		}
		
		// Enable Modify for one selection
		int numSel = lstContents.getSelectionCount();

		// Remove and Move To need a selection, and Move To also needs at least two combo names so
		// there is a palette to move to. Move Up and Move Down need exactly one selection; they
		// stay enabled on the top or bottom row, where their listeners simply do nothing.
		if (palCurrent == null || numSel == 0 ||
			lstContents.getItemCount() == 0)
		{
			btnRemove.setEnabled(false);
			btnMoveTo.setEnabled(false);
			btnMoveUp.setEnabled(false);
		 	btnMoveDown.setEnabled(false);
		}
		else if (numSel == 1)
		{
			// Can change order normally
			btnRemove.setEnabled(true);
						
			// If there can be another palette to MoveTo
		  	if (cboPalettes.getItemCount() > 1)
		  		btnMoveTo.setEnabled(true);
		  	else
		  		btnMoveTo.setEnabled(false);
		  	
		  	// Order can be rearranged
			btnMoveUp.setEnabled(true);
		  	btnMoveDown.setEnabled(true);
		}
		else
		{
			// Can change order normally
			btnRemove.setEnabled(true);
				
			// If there can be another palette to MoveTo
			if (cboPalettes.getItemCount() > 1)
				btnMoveTo.setEnabled(true);
			else
				btnMoveTo.setEnabled(false);
				
			// Not available for multiple selection
			btnMoveUp.setEnabled(false);
			btnMoveDown.setEnabled(false);	
		}
	}
	
	// Functional state of Group 3
	void prepareItemFields()
	{
		// Any selection count other than one, or no palette, empties and disables the fields and
		// blanks the sample. Setting text here triggers the modify listeners; they compare with
		// the stored item before writing, so filling the fields for an unchanged item normally
		// leaves the dirty flag alone.
		if (lstContents.getSelectionCount() != 1 ||  palCurrent == null)
		{
			txtItemName.setText("");
			lblType.setText("");
			txtAlt.setText("");
			txtKeyboard.setText("");
					
			txtItemName.setEnabled(false);
			lblType.setEnabled(false);
			txtAlt.setEnabled(false);
			txtKeyboard.setEnabled(false);
			
			if (bsrSample != null)
				bsrSample.setUrl("about:blank");
		}
		else
		{
			txtItemName.setEnabled(true);
			lblType.setEnabled(true);
			txtAlt.setEnabled(true);
			txtKeyboard.setEnabled(true);
		
			// Show current window fields
			int index = lstContents.getSelectionIndex();
			// The list row index is used directly as the item index, relying on the list and
			// palCurrent's items staying in the same order.
			PaletteItem pi = palCurrent.getItems().get(index);
	
			txtItemName.setText(pi.getName());
			txtKeyboard.setText(pi.getKeyboard());
			
			// Show current item sample
			if (bsrSample != null)
			{
				// Wrap the item in an HTML page
				String one = "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><body ";
				// The sample is a UTF-8 HTML page; under a right-to-left default orientation an
				// onload handler sets document.dir to rtl.
				if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT)
					one += " onload=\"document.dir='rtl'\"";
				// The body tag is left open above and closed by the style attribute here, giving
				// for example <body  onload=... style="overflow: auto;"> followed by the item HTML
				// and </body></html>.
				String two = pi.serializeHTML();
				// Add overflow:auto for visibility in the available space
				two = "style=\"overflow: auto;\">" + two;
				one += two;
				one += "</body></html>";
				bsrSample.setText(one);
			}
			
			// Show type and availability of Alt Text accordingly
			if (pi.isImgFile() == true)
			{
				lblType.setText(Messages.TypePicture);
				txtAlt.setEnabled(true);
			}
			else
			{
				lblType.setText(Messages.TypeText);
				txtAlt.setEnabled(false);
			}
			txtAlt.setText(pi.getAltText());
		}
	}
	
	// Store current palette, if changes have been made
	void saveCurPalette()
	{
		// Nothing goes to the model unless the page is dirty and a palette is loaded. A name the
		// model does not know is reported as added, as for a palette made by New; a known name is
		// reported as changed. The combo is then rebuilt, reselecting its current text. The flag
		// is cleared and pie disposed on every call, even when nothing was saved.
		if (isDirty == true && palCurrent != null &&
			PalettesModel.getDefault() != null)
		{
			if (PalettesModel.getDefault().getPaletteIndex(palCurrent.getName()) == -1)
				PalettesModel.getDefault().paletteAdded(palCurrent);
			else
				PalettesModel.getDefault().paletteChanged(palCurrent);
					
			loadPaletteList(false);
		}
		setDirty(false);
		pie.dispose();
	}
	
	// All controls load up with the specified palette data, save current data
	void loadPalette(Palette pal)
	{
		// Clear it out
		lstContents.removeAll();
		
		// The list has already been cleared. palCurrent becomes a new Palette object built from
		// pal, and that object receives all later edits. Rows come from pal's items; the first row
		// is selected when pal has an item list, and select(0) on an empty list selects nothing. A
		// name missing from the combo, such as one made by New, is added and shown. A null pal
		// unloads the page; in every case the three prepare methods run at the end.
		if (pal != null)
		{
			// New palette
			palCurrent = new Palette(pal);
					
			// Get contents of palette
			ArrayList arrItems = pal.getItems();
	
			// Did it contain any items
			if (arrItems != null)
			{
				for (int i=0; i<arrItems.size(); i++)
				{
					// Value to its contents
					PaletteItem pi = (PaletteItem) arrItems.get(i);
					lstContents.add(pi.getName());
				}
				lstContents.select(0);
			}
			
			// Select contents in drop-down list
			int index = cboPalettes.indexOf(pal.getName());
			if (index != -1)
				cboPalettes.select(index);
			else
			{
				cboPalettes.add(pal.getName());
				cboPalettes.setText(pal.getName());
			}
		}
		else
			palCurrent = null;
		
		// Adjust page buttons
		preparePaletteBtns();
		prepareContentsBtns();
		prepareItemFields();
	}
	
	// All controls save a select palette and load up any different select palette data
	void loadPaletteList(boolean inInitial)
	{
		// Preselect current palette in drop-down list
		String strSelect = cboPalettes.getText();
		// Rebuilds the combo from the model, skipping palettes whose isDefault is "true", ignoring
		// case. With inInitial the entry matching strInitPalName is selected; otherwise the text
		// shown before removeAll is reselected, so saving keeps the user's place. If no name
		// matches, nothing is selected.
		cboPalettes.removeAll();
		
		// Main list of palettes
		if (PalettesModel.getDefault() != null)
		{
			// Load into palettes combo
			ArrayList arrPals = PalettesModel.getDefault().getPalettes();
			if (arrPals != null)
			{
				Iterator iter = arrPals.iterator();
				while (iter.hasNext() == true)
				{
					// Value 
					Palette pal = (Palette) iter.next();
					
					// Keep default but not display it
					if (pal.getIsDefault().equalsIgnoreCase("true"))
						continue;
					
					// Never valid for this dialog
					if (pal.getName().equalsIgnoreCase("RealDefaultPalette") &&
						pal.getIsDefault().equalsIgnoreCase("true"))
						;
					else
						cboPalettes.add(pal.getName());

					// Preselection on init
					if (inInitial)
					{
						if (strInitPalName != null &&
							strInitPalName.compareTo(pal.getName()) == 0)
							cboPalettes.select(cboPalettes.indexOf(pal.getName()));
					}
					else
					{
						// Maintaining
						if (strSelect.compareTo(pal.getName()) == 0)
							cboPalettes.select(cboPalettes.indexOf(pal.getName()));
					}
				}
			}
		}
	}

    // Listen for Preview Button Selection
    void listenerPreviewSelected()
    {        

    	// Shows palCurrent's HTML, including unsaved edits, in a viewer sized from the model's
    	// viewer width and height. The dialog sits just below the button with its right edge
    	// aligned to the button's right edge: for a button at display x 400 and width 80 with
    	// viewer width 300, x is 400 + (80 - 300) = 180.
    	btnPreview.addSelectionListener
        (
    	    new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent event)
				{
	    			if (PalettesModel.getDefault() == null ||
	    				palCurrent == null)
	    				return;
	    						    			
	    			PaletteViewerDialog palView = new PaletteViewerDialog(btnPreview.getParent().getShell(), false);
	    			palView.setText(Messages.PrevPal);
	    			palView.setType(PaletteViewerDialog.TYPE_VIEWER);
	    			palView.setHTML(palCurrent.serializeHTML());
	    			
	    			// Adjust to default width and height
	    			int inWidth = PalettesModel.getDefault().getPalViewerWidth();
	    			int inHeight = PalettesModel.getDefault().getPalViewerHeight();
	    			
	    			// Change location to right beneath button
	    			Rectangle rBtnLoc = btnPreview.getBounds();
	    			Point pShellLoc = btnPreview.getParent().toDisplay(rBtnLoc.x,rBtnLoc.y);
	    			palView.setDialogPos(pShellLoc.x+(rBtnLoc.width-inWidth), pShellLoc.y+rBtnLoc.height);
	    			palView.setDialogDims(inWidth,inHeight);
	    			palView.open();
				}
			}
        );        
    }

    // Listen for New Button Selection
    void listenerNewSelected()
    {        
    	// Cancel or a name that is blank after trimming does nothing; a name the model already has
    	// shows an error. Otherwise the pending edits are saved and an empty Palette with the new
    	// name is loaded. It exists only as palCurrent until a later saveCurPalette reports it to
    	// the model as added.
    	btnNew.addSelectionListener
        (
    	    new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent event)
				{
					InputDialog iDlg = new InputDialog(
							btnNew.getParent().getShell(),
							Messages.NewPal, Messages.PalName, "",
							null);
					iDlg.open();
					String value = iDlg.getValue();
					
					if (value != null)
					{
		            	String strName = value.trim();
						if (strName.length() > 0)
						{
							// Unique names
							Palette pal = PalettesModel.getDefault().
								getPalette(strName);				
							if (pal != null)
								MessageDialog.openError (btnNew.getParent().getShell(),
									Messages.NewPal,
									NLS.bind (Messages.MsgPalExists,(strName)));
							else
							{
								saveCurPalette();
								
    							// Set before loadPalette, which never clears the flag, so the new
    							// palette counts as unsaved and Apply is enabled.
    							setDirty(true);
    			
    							Palette newPal = new Palette();
    							newPal.setName(strName);
    							loadPalette(newPal);
							}
						}
					}
				}
			}
        );        
    }

    // Listen for Import Button Selection
    void listenerImportSelected()
    {        
    	// Works only with a palette loaded. The chosen file is imported into palCurrent after
    	// pending edits are saved, and only items beyond the previous count are added to the list.
    	// A failed import shows an error, and a successful import that adds nothing leaves the
    	// flag clear.
    	btnImp.addSelectionListener
        (
    		new SelectionAdapter ()
			{
				public void widgetSelected(SelectionEvent event)
				{
    				if (palCurrent != null)
    				{
    					FileDialog dialog = new FileDialog (btnImp.getParent().getShell(),
    						SWT.OPEN);

    					dialog.setText(Messages.ImpPal);
    					dialog.setFileName("*.zip");
    					
    					// Supported palette archives, folders and other formats
    					String [] filterExt = {"*.zip", "palette.xml", "*.nsm", "custpal.html", "*.*"};
    					String [] filterNams = {Messages.PalFile, Messages.PalFolder, Messages.NBPalFile, 
    											Messages.NBPalFolder, Messages.AllFiles};
    					dialog.setFilterExtensions (filterExt);
    					dialog.setFilterNames(filterNams);
    					dialog.setFilterPath(getPreferenceStore().getString(LASTPALFLDR_ID));
    					String resultFilename = dialog.open();
    					if (resultFilename != null)
    					{
    						// Save off last palette file path
    						getPreferenceStore().setValue(LASTPALFLDR_ID, dialog.getFilterPath());
    						
    						// Load current palette into memory and open import archive
    						saveCurPalette();
    						
    						// Item count is taken after the save so the loop below can tell
    						// imported items from existing ones.
    						int inSaveSize = palCurrent.getItems().size();
    						
    						// The path is rebuilt from the dialog's folder and file name rather
    						// than from the value returned by open.
    						String fileName = dialog.getFilterPath();
    						fileName +=  File.separator;
    						fileName += dialog.getFileName();
    						getShell().setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
    						// The wait cursor is shown only around the import call; pie fills
    						// palCurrent's item list directly.
    						boolean inOK = pie.Import(fileName, palCurrent);
    						getShell().setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
    						if (inOK == true)
    						{
    							// Just add the new items
    							if (palCurrent.getItems().size() > inSaveSize)
    							{
    								// New items are inserted at their own indices to keep rows and
    								// items matched: 3 items before and 5 after adds rows 3 and 4
    								// and marks the page dirty.
    								for (int i=inSaveSize; i<palCurrent.getItems().size(); i++)
    								{
    									// to sync up with the new model=list
    									PaletteItem pi = palCurrent.getItems().get(i);
    									lstContents.add(pi.getName(), i);
    								}
    								setDirty(true);
    							}
    						}
    						else
    							MessageDialog.openError (btnImp.getParent().getShell(),
    								Messages.ImpPal, Messages.MsgNoLoadPal);
    					}
    				}
				}
			}
		);
    }
	
    // Listen for Export Button Selection
    void listenerExportSelected()
    {        
    	// The suggested file name is the combo's name plus .zip. palCurrent is exported as it
    	// stands, with any unsaved edits, since no save happens first. A failed export shows an
    	// error, and the chosen folder is remembered even then.
    	btnExp.addSelectionListener
        (
    	   new SelectionAdapter ()
			{
				public void widgetSelected(SelectionEvent event)
				{	
	    			if (palCurrent != null)
	    			{
	    				FileDialog dialog = new FileDialog (btnExp.getParent().getShell(),	
	    					SWT.SAVE);
		    			
	    				dialog.setText(Messages.ExpPal);
	    				dialog.setFileName(cboPalettes.getText() + ".zip");

	    				String [] filterExt = {"*.zip", "*.*"};
	    				String [] filterNams = {Messages.PalFile, Messages.AllFiles};
	    				dialog.setFilterExtensions (filterExt);
	    				dialog.setFilterNames(filterNams);
	    				
	    				dialog.setFilterPath(getPreferenceStore().getString(LASTPALFLDR_ID));
	    				String resultFilename = dialog.open();
	    				if (resultFilename != null)
	    				{
	    					// Save off last palette file path
    						getPreferenceStore().setValue(LASTPALFLDR_ID, dialog.getFilterPath());
	    					
	    					// Save export archive of the current palette
	    					String fileName = dialog.getFilterPath();
	    					fileName +=  File.separator;
	    					fileName += dialog.getFileName();
	    					
	    					boolean inOK = pie.Export(fileName, palCurrent);
	    					if (inOK == false)
	    						MessageDialog.openError (btnExp.getParent().getShell(),
	    							Messages.ExpPal, Messages.MsgNoExport);
	    				}
	    			}
				}
			}
		);
    }
	
    // Listen for Rename Button Selection
    void listenerRenameSelected()
    {        
    	// Cancel, a blank name or an unchanged name does nothing; a name the model already has
    	// shows an error. Otherwise pending edits are saved first, so the model holds them under
    	// the old name before the rename. palCurrent is then rebuilt from the renamed model
    	// palette and the combo is refilled.
    	btnRenamePal.addSelectionListener
        (
    		new SelectionAdapter ()
			{
				public void widgetSelected(SelectionEvent event)
				{
	    			if (palCurrent != null)
	    			{
						InputDialog iDlg = new InputDialog(
								btnRenamePal.getParent().getShell(),
								Messages.RenPal,
								Messages.RenPalPrompt,
								palCurrent.getName(),
								null);
						iDlg.open();
						String value = iDlg.getValue();
		    			
						if (value != null)
						{
			            	String strValue = value.trim();
			            	if (strValue.compareTo(palCurrent.getName()) != 0 &&
			            		strValue.length() != 0)
			            	{
			            		// Unique names
								Palette pal = PalettesModel.getDefault().
									getPalette(strValue);				
								if (pal != null)
									MessageDialog.openError (btnRenamePal.getParent().getShell(),
										Messages.RenPal,
										NLS.bind(Messages.MsgPalExists, (strValue)));
								else
								{
									// Save before switching to its new positioning in the list
									saveCurPalette();
			    					
									// Rename in the model and reload the renamed palette
									String strRename = cboPalettes.getText(); 
			    					// The old name is read from the combo; the save just above
			    					// reported a dirty new palette as added, so the model knows it
			    					// under this name.
			    					PalettesModel.getDefault().paletteRenamed(strRename, strValue);
									palCurrent = new Palette(PalettesModel.getDefault().getPalette(strValue));
									loadPaletteList(false);
									
									// Select new drop-down name
									if (cboPalettes.indexOf(strValue) == -1)
									{
										cboPalettes.add(strValue);
										cboPalettes.setText(strValue);
									}
				        			// loadPaletteList(false) tried to reselect the old name, which
				        			// no longer exists, so the new name is selected explicitly
				        			// here, after adding it if the rebuild left it out.
				        			cboPalettes.select(cboPalettes.indexOf(strValue));
								}
			            	}
						}
	    			}
				}
			}
		);
    }
	
    // Listen for Remove Button Selection
    void listenerRemoveSelected()
    {        
    	// After confirmation, the palette is removed from the model only if the model knows the
    	// name, so a palette made by New and never saved is just dropped. Pending edits are not
    	// saved. The combo entry goes, the page is emptied with loadPalette(null), the flag is
    	// cleared, and no other palette is loaded.
    	btnRemovePal.addSelectionListener
        (
    	    new SelectionAdapter ()
			{
				public void widgetSelected(SelectionEvent event)
				{
	    			String strPal = cboPalettes.getText();
	    			if (MessageDialog.openConfirm (btnRemovePal.getParent().getShell(),
	    					Messages.RemPal,
	    					NLS.bind(Messages.MsgRemPalOK, (strPal))))
	    			{
	    				if (PalettesModel.getDefault() != null)
	    				{	    					
							// removal passes palCurrent, the working copy, not the model's own
							// object.
							if (PalettesModel.getDefault().getPaletteIndex(strPal) != -1)
								PalettesModel.getDefault().paletteRemoved(palCurrent);
			
							// Reflect removal
							cboPalettes.remove(cboPalettes.indexOf(strPal));
							loadPalette(null);
							setDirty(false);
	    				}
	    			}
				}
			}
		);
    }
	
    // Listen for Existing Palette Selection
    void listenerPaletteNameChanged()
    {        
    	// The selection event fires after the combo has changed, so saveCurPalette's rebuild
    	// reselects the newly chosen name while saving the palette being left. The new palette is
    	// then loaded from the model.
    	cboPalettes.addSelectionListener
        (
    	   new SelectionAdapter ()
			{
				public void widgetSelected(SelectionEvent event)
				{
					// Save off what has been modified in the current page
	    			saveCurPalette();

	    			// Point to a different palette
	    			String strName = cboPalettes.getText();
	    			if (PalettesModel.getDefault() != null)
	    			{
		    			Palette pal = PalettesModel.getDefault().getPalette(strName);
		    			if (pal != null)
		    				loadPalette(pal);
	    			}
				}
			}
		);
    }

    // Listen for Contents List Selection
    void listenerContentsSelected()
    {        
    	// For editing the palette
    	lstContents.addKeyListener(new KeyAdapter()
		{
			// Delete removes the selected rows. Ctrl with key code 118, or Shift+Insert, reads a
			// list of file paths from the clipboard and inserts them after the selection with full
			// image checks. The state mask must match exactly, so extra modifiers skip the
			// clipboard path. getContents gives null when no files are on the clipboard, and
			// addFileItems returns early on null.
			public void keyPressed(KeyEvent event)
		    {
				if (event.keyCode == SWT.DEL) 
					removeSelectedItems();
		    
				if ((event.keyCode == 118 && event.stateMask==SWT.CTRL) || 
					((event.keyCode == SWT.INSERT) && event.stateMask==SWT.SHIFT))
				{
				    // A separate Clipboard is created for each paste and disposed right after use.
				    Clipboard cp = new Clipboard(lstContents.getDisplay());
                    String[] files = (String[])cp.getContents(FileTransfer.getInstance());
                    addFileItems(files, false);
                	cp.dispose();
		    	}
		    }
		});
    	
    	// List selection drives the state of the other controls
    	lstContents.addSelectionListener
    	(
    		new SelectionAdapter()
    		{
				// Every selection change recomputes Group 2's buttons and refills Group 3 from the
				// newly selected item.
				public void widgetSelected(SelectionEvent event)
				{
					prepareContentsBtns();
					prepareItemFields();
				}
			}
    	);
    	
    	// Accept dropped files
    	final int ops = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		// Only file drops are accepted, and copy, move and link are all allowed. The empty
		// callbacks leave the drop operation the platform chose unchanged.
		final Transfer[] types = new Transfer[] {FileTransfer.getInstance()};
		
    	listtarget = new DropTarget(lstContents, ops);
		listtarget.setTransfer(types);
		listtarget.addDropListener(new DropTargetListener()
		{
			public void dragEnter(DropTargetEvent event)
			{	
			}
			public void dragOver(DropTargetEvent event)
			{	
			}
			public void dragLeave(DropTargetEvent event)
			{	
			}
			public void dragOperationChanged(DropTargetEvent event)
			{	
			}
			public void dropAccept(DropTargetEvent event)
			{	
			}
			public void drop(DropTargetEvent event)
			{
				// FileTransfer delivers the dropped paths as a String array, which goes through
				// the same checked insertion as pasted or picked files.
				String[] files = (String[])event.data;
				addFileItems(files, false);
			}
		});
		
    	// Release the drop target together with the list
        lstContents.addDisposeListener(new DisposeListener()
        {
        	// The DropTarget is tied to the list's lifetime, so it is disposed together with the
        	// page's widgets.
        	public void widgetDisposed(DisposeEvent event)
	    	{
	    		listtarget.dispose();
	    	}
	    });
   }
    
    // Test for image file format
    boolean isImageFileName(File emoticonFile)
    {
    	// Accepts by the text after the last dot, ignoring case: gif, jpg, png or jpeg. A name
    	// without a dot gets an empty extension and fails. For example smile.PNG passes and
    	// smile.png.bak fails. Every failure opens an information dialog, so a batch of three bad
    	// files shows three dialogs.
    	boolean isImageFile = false;
    	int index = emoticonFile.getName().lastIndexOf(".");
 
    	String ext = index == -1 ? "" : emoticonFile.getName().substring(index);

    	if (ext.equalsIgnoreCase(".gif")
    			|| ext.equalsIgnoreCase(".jpg")
    			|| ext.equalsIgnoreCase(".png")
    			|| ext.equalsIgnoreCase(".jpeg"))
    		isImageFile = true;
    	else
    		MessageDialog.openInformation(getShell(),
    				Messages.AddEmoticonTitle, Messages.SupportImageTypeMsg);

    	return isImageFile;
    }

    // Test for image file contents
	boolean isCorrectFileFormat(File emoticonFile)
	{
		// Passes only when ImageIO decodes the file into an image. A read exception is swallowed
		// and, like the null that ImageIO returns for a format it has no reader for, counts as
		// failure and shows the same dialog.
		boolean isCorrectFileFormat = false;
		BufferedImage img = null;

		try
		{
			img = ImageIO.read(emoticonFile);
		}
		catch (Exception ex)
		{ }

		if (img != null && img instanceof BufferedImage)
			isCorrectFileFormat = true;
		else
			MessageDialog.openInformation(getShell(),
					Messages.AddEmoticonTitle,
					Messages.SupportImageTypeMsg);

		return isCorrectFileFormat;
	}

	// @inSkipCheck - is true if a file is added without extra inspection
	void addFileItems(String[] inFiles, boolean inSkipCheck)
	{
		// Returns without change for a null or empty array or with no palette loaded. Files are
		// inserted in order after the row getSelectionIndex reports, or appended when nothing is
		// selected, and each file goes into both palCurrent and the list at the same position.
		if (inFiles == null || inFiles.length <= 0 ||
			palCurrent == null)
			return;
		
		// index moves forward after each insert so later files follow earlier ones: with row 2
		// selected, files A and B land at 3 and 4. inNewSelection stays 3, so the first inserted
		// row ends up selected.
		int index = lstContents.getSelectionIndex();
		int inNewSelection = -1;
		if (index == -1)
			inNewSelection = lstContents.getItemCount(); 
		else
			inNewSelection = index + 1; 
			
		// Add all selected files after any single selection
		boolean inAdd = false;
		for (int i=0; i<inFiles.length; i++)
		{
			// Validate each file unless checks are skipped
			File fn = new File(inFiles[i]);
			// Checks run per file; a failed extension check skips the content check, and a
			// rejected file is skipped while the rest of the batch continues.
			if (inSkipCheck == true ||
				(isImageFileName(fn) == true && isCorrectFileFormat(fn) == true))
			{
				// The selection is cleared only when the first file passes, so a batch where every
				// file fails keeps the old selection.
				if (inAdd == false)
				{
					lstContents.deselectAll();
					inAdd = true;
				}

				// New picture item
				PaletteItem pi = new PaletteItem();
				pi.setIsImgFile(true);
				// Only the file's own name is passed to getNewName; the full path is kept
				// separately as the item's file name.
				pi.setName(getNewName(fn.getName()));
				pi.setFileName(inFiles[i]);
				
				// Insert at current selection after clearing it
				if (index != -1)
				{
					lstContents.add(pi.getName(), index + 1);
					palCurrent.getItems().add(index + 1, pi);
				}
				else
				{
					lstContents.add(pi.getName());
					palCurrent.getItems().add(pi);
				}
				setDirty(true);
				index++;	// jump up, since Added on top of it
			}
		}

		// Preserve selection
		if (inAdd == true)
		{
			// Selection and control states change only if at least one file was added; Export
			// becomes available once the list has a row.
			lstContents.select(inNewSelection);
			
			preparePaletteBtns();
			prepareContentsBtns();
			prepareItemFields();
		}
	}
    
	// When adding a file by button push, find proper name.
	private String getNewName(String inName)
	{
		// Revert to the temporary name
		if (inName.indexOf("$") == 0)
		{
			// Only names starting with $ are replaced. The replacement is the NewEmoticon message
			// bound to one more than the highest integer found after that message's prefix in the
			// current rows; rows whose remainder is not an integer are ignored. With rows P 2 and
			// P 5, where P is the prefix, the result binds 6; with none it binds 1. The rows grow
			// during a batch, so several such files get increasing numbers.
			String[] arrNames = lstContents.getItems();
			
			// Highest existing number to base the new name on
			String strMatch = NLS.bind (Messages.NewEmoticon, (""));
			// The prefix is the message bound to an empty string and trimmed, so it matches rows
			// whatever number follows.
			strMatch = strMatch.trim();
			int inMax = 0;
			for (int i=0; i<arrNames.length; i++)
			{
				if (arrNames[i].indexOf(strMatch) == 0)
				{
					String strNum = arrNames[i].substring(strMatch.length());
					strNum = strNum.trim();
					try
					{
						int inVal = Integer.parseInt(strNum);
						if (inVal > inMax)
							inMax = inVal;
					}
					catch (NumberFormatException nfe)
					{
						;
					}
				}
			}

			return NLS.bind (Messages.NewEmoticon, (Integer.toString(inMax + 1)));
		}
		else
			return inName;
	}
	
    // Listen for Add Picture Button Selection
    void listenerAddFileItemSelected()
    {        
    	// Multi-select dialog starting in the last picture folder. getFileNames gives names
    	// without folder, so each one is joined to the filter path before addFileItems checks and
    	// inserts them. The folder is remembered before checking, so it is kept even if every file
    	// is rejected.
    	btnAddFile.addSelectionListener
        (
    	    new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent event)
				{
		    		FileDialog dialog = new FileDialog (btnAddText.getParent().getShell(),
	  				  SWT.OPEN | SWT.MULTI);
		    		dialog.setText(Messages.AddPictFile);
		    		dialog.setFilterPath(getPreferenceStore().getString(LASTPICTFLDR_ID));
		    		String resultFilename = dialog.open();
		    		if (resultFilename != null)
					{
	    				// Save off last picture file folder
						getPreferenceStore().setValue(LASTPICTFLDR_ID, dialog.getFilterPath());
						
		    			// Add picture files to pattern item list
		    			String[] arrFiles = dialog.getFileNames();
		    			for (int i=0; i<arrFiles.length; i++)
		    				arrFiles[i] = dialog.getFilterPath() + File.separator +  arrFiles[i];
		    			addFileItems(arrFiles, false);
		    		}
				}
			}
		);
    }
	
    // Listen for Add Text Button Selection
    void listenerAddTextItemSelected()
    {        
    	// Cancel, blank text or no palette does nothing. The trimmed text becomes a text item's
    	// name and is inserted after the selected row, or appended. Only the new row is then
    	// selected, at the same index as the item in palCurrent.
    	btnAddText.addSelectionListener
        (
    	    new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent event)
				{
					InputDialog iDlg = new InputDialog(
							btnAddText.getParent().getShell(),
							Messages.AddTxtItem, Messages.AddTxtItemPrompt, "", null);
					iDlg.open();
					String value = iDlg.getValue();
	    			
					if (value != null)
					{
		            	String strText = value.trim();
		            	if (palCurrent != null && strText.length() > 0)
		            	{
		    				int index = lstContents.getSelectionIndex();
		    				PaletteItem pi = new PaletteItem();
		    				pi.setName(strText);
		    				pi.setIsImgFile(false);
		    				
		    				// Add after selection and don't allow pick of multiples afterwards
		    				lstContents.deselectAll();
		    				if (index != -1)
		    				{
		    					lstContents.add(strText, index + 1);
		    					lstContents.select(index + 1);
		    					palCurrent.getItems().add(index + 1, pi);
		    				}
		    				else
		    				{
		    					lstContents.add(strText);
		    					lstContents.select(lstContents.getItemCount() - 1);
		    					palCurrent.getItems().add(pi);
		    				}
		    				
		    				preparePaletteBtns();
		    				prepareContentsBtns();
		    				prepareItemFields();
		    				setDirty(true);
		            	}
					}
				}
			}
		);
    }

	// Remove all selected items from the list and the palette
	void removeSelectedItems()
	{
		// Does nothing with no selection or no palette. Each selected index is removed from both
		// palCurrent and the list, highest first, so earlier removals do not shift later ones:
		// selecting 1 and 3 of 5 removes 3, then 1. Afterwards the row at the list's focus index,
		// if any, is selected so a row stays chosen, and all states are recomputed.
		if (lstContents.getSelectionCount() <= 0 || palCurrent == null)
			return;
		
		// Not necessarily in order; removed in reverse so indices stay valid
		int indices[] = lstContents.getSelectionIndices();				
		Arrays.sort(indices);
		for (int i=indices.length-1; i>=0; i--)
		{
			int index = indices[i];
			palCurrent.getItems().remove(index);
			lstContents.remove(index);
			setDirty(true);
		}

		// Compensate for null focus index
		if (lstContents.getFocusIndex() != -1)
			lstContents.select(lstContents.getFocusIndex());
		lstContents.redraw();
		
		preparePaletteBtns();
		prepareContentsBtns();
		prepareItemFields();
	}
	
    // Listen for Remove Item Button Selection
    void listenerRemoveItemSelected()
    {        
    	btnRemove.addSelectionListener
        (
    		new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent event)
				{
					removeSelectedItems();
				}
			}
		);
    }
	
    // Listen for Move To Button Selection
    void listenerMoveToSelected()
    {        
    	// Opens a palette picker that leaves out the current palette's name, placed just below the
    	// button. On confirmation, new PaletteItem objects built from each selected item are
    	// appended in list order to the chosen model palette. That palette is reported to the
    	// model at once, while the removal from the current palette only marks it dirty and waits
    	// for Apply or OK.
    	btnMoveTo.addSelectionListener
        (
    	    new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent event)
				{
	    			// Single diag for selecting a destination palette
	    			PaletteViewerDialog pvd = new PaletteViewerDialog(btnMoveTo.getParent().getShell());
	    			pvd.setText(Messages.MoveToPal);
	    			pvd.setOmitPalette(cboPalettes.getText());
	    			pvd.setType(PaletteViewerDialog.TYPE_PALETTEPICKER);
	    			
	    			// Relocate dialog to just under close to button's location
	    			Rectangle rBtnLoc = btnMoveTo.getBounds();
	    			Point pShellLoc = btnMoveTo.getParent().toDisplay(rBtnLoc.x,rBtnLoc.y+rBtnLoc.height);
	    			pvd.setDialogPos(pShellLoc.x, pShellLoc.y);
	    			
	    			if (pvd.open() == true && PalettesModel.getDefault() != null)
	    			{
		    			Palette pal = PalettesModel.getDefault().getPalette(pvd.getPaletteChoice());
		    			if (pal != null && lstContents.getSelectionCount() > 0)
		    			{
		    				// Save off current items
		    				int indices[] = lstContents.getSelectionIndices();				
		    				Arrays.sort(indices);
		    				for (int i=0; i<indices.length; i++)
		    				{
		    					int index = indices[i];
		    					// Indices were sorted above, so items keep their relative order in
		    					// the destination palette.
		    					PaletteItem pi = palCurrent.getItems().get(index);
		    			
		    					// Allow duplicates
				   				pal.getItems().add(new PaletteItem(pi));
		    				}
		    			
		    				// No dialog for palette storage
		    				PalettesModel.getDefault().paletteChanged(pal);
		    			
		    				// Remove items from current palette
		    				removeSelectedItems();
		    			}
	    			}
				}
			}
		);
    }
	
    // Listen for Move Up Button Selection
    void listenerMoveUpSelected()
    {        
    	// Swaps the single selected item with the one above it, in palCurrent and in the list,
    	// then selects and scrolls to the moved row. Index 0, or -1 with no selection, does
    	// nothing, which covers the top row even though the button stays enabled. For example at
    	// index 2 the item moves to 1 and the old row 1 moves to 2.
    	btnMoveUp.addSelectionListener
        (
    	    new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent event)
				{
					// Cannot move top or disabled
					int index = lstContents.getSelectionIndex();
					if (index > 0 && palCurrent != null)
					{
	    				// Move underlying order
		    			PaletteItem pi = palCurrent.getItems().get(index);
		    			palCurrent.getItems().remove(index);
		    			palCurrent.getItems().add(index - 1, pi);
		    			
	    				// And list itself
		    			String strSave = lstContents.getItem(index);
		    			String strAbove = lstContents.getItem(index - 1);
		    			lstContents.deselectAll();
		    			lstContents.select(index - 1);
		    			lstContents.setItem(index, strAbove);
		    			lstContents.setItem(index - 1, strSave);
		    			lstContents.showSelection();
		    			setDirty(true);
					}
				}
			}
		);
    }
	
    // Listen for Move Down Button Selection
    void listenerMoveDownSelected()
    {        
    	// The bottom row, where index + 1 equals the item count, and the no-selection case do
    	// nothing.
    	btnMoveDown.addSelectionListener
        (
    		new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent event)
				{
					// Cannot do anything for bottom or disabled
					int index = lstContents.getSelectionIndex();
					if (index != -1 && 
						index + 1 != lstContents.getItemCount() &&
						palCurrent != null)
					{
	    				// Move underlying order
		    			PaletteItem pi = palCurrent.getItems().get(index);
		    			palCurrent.getItems().remove(index);
		    			palCurrent.getItems().add(index + 1, pi);
		    		
		    			// And list itself
		    			String strSave = lstContents.getItem(index);
		    			// After the row is removed, inserting at index + 1 places it one below its
		    			// old position: from 2 of 5 it goes to 3, and the old row 3 moves up to 2.
		    			lstContents.remove(index);
		    			lstContents.add(strSave, index + 1);
		    			lstContents.select(index + 1);
		    			lstContents.showSelection();
		    			setDirty(true);
					}
				}
			}
		);
    }
	
    // Listen for Item Name Field Changes
    void listenerItemNameChanged()
    {        
    	// Renames the single selected item on every keystroke, writing the trimmed text to both
    	// the row and the item when it is not empty and differs from the row. Clearing the field
    	// keeps the old name, so an item cannot get a blank name.
    	txtItemName.addModifyListener
        (
    		new ModifyListener()
			{
    			public void modifyText(ModifyEvent event)
    			{
    				if (lstContents.getSelectionCount() == 1)
    				{
    					String strText = txtItemName.getText(); 
    					if (strText != null)
    					{
		    				strText = strText.trim();
		    				if (strText.length() > 0)
		    				{
		    					int index = lstContents.getSelectionIndex();
		    					if (index != -1 && palCurrent != null &&
		    						lstContents.getItem(index).compareTo(strText) != 0)
		    					{
			    					lstContents.setItem(index, strText);
			    					PaletteItem pi = palCurrent.getItems().get(index);
			    					pi.setName(strText);
			    					setDirty(true);
		    					}
		    				}
    					}
    				}
    			}
			}
		);
    }
	
    // Listen for Alt Text Field Changes
    void listenerAltTextChanged()
    {        
    	// Double quotes become single quotes, and the text is then trimmed before being compared
    	// with the stored alt text; only a difference is written and marks the page dirty. Empty
    	// text is written too, so alt text can be cleared.
    	txtAlt.addModifyListener
        (
    		new ModifyListener()
			{
    			public void modifyText(ModifyEvent event)
    			{
    				if (lstContents.getSelectionCount() == 1)
    				{
    					int index = lstContents.getSelectionIndex();
    					if (index != -1 && palCurrent != null)
    					{
	    					PaletteItem pi = palCurrent.getItems().get(index);
	    					String strText = txtAlt.getText();
	    					if (strText != null)
	    					{
	    						strText = strText.replace('"', '\'');
	    						strText = strText.trim();
		    					if (pi.getAltText().compareTo(strText) != 0)
		    					{
		    						pi.setAltText(strText);
		    						setDirty(true);
		    					}
	    					}
    					}
    				}
    			}
			}
		);
    }
	
    // Listen for Key Text Field Changes
    void listenerKeyTextChanged()
    {
    	// The keyboard text gets the same quote replacement and trim, and on a change the item
    	// rebuilds its pattern from it. If the item then reports a pattern, the regular expression
    	// key is cleared and the page is marked dirty. Otherwise both the keyboard text and the
    	// regular expression key are reset to empty and the flag is left unchanged.
    	txtKeyboard.addModifyListener
        (
    		new ModifyListener()
			{
    			public void modifyText(ModifyEvent event)
    			{
    				if (lstContents.getSelectionCount() == 1)
    				{
    					int index = lstContents.getSelectionIndex();
    					if (index != -1 && palCurrent != null)
    					{
	    					PaletteItem pi = palCurrent.getItems().get(index);
	    					String strText = txtKeyboard.getText();
	    					if (strText != null)
	    					{
	    						strText = strText.replace('"', '\'');
	    						strText = strText.trim();
		    					if (pi.getKeyboard().compareTo(strText) != 0)
		    					{
		    						pi.setKeyboard(strText);
		    						pi.createPattern();
		    						if (pi.getPattern() != null)
		    						{
		    							pi.setRegExpKey("");
			    						setDirty(true);
		    						}
		    						else
		    						{
		    							pi.setKeyboard("");
		    							pi.setRegExpKey("");
		    						}
		    					}
	    					}
    					}
    				}
    			}
			}
		);
    }
}
