/*
 * A modal SWT dialog that collects one alert's settings (name, scope, type, keyword list, and how
 * the alert is shown) and returns them from open() as an ITAlertData, or null if the user cancels
 * or closes the window. Callers configure it first through setCommunity, setAlertData,
 * createGlobalAlert and setTables, because open() builds every widget and runs loadAllPlaces and
 * updateDialog before its blocking event loop starts. Each keyword is kept twice in index-aligned
 * lists: once as typed, and once as a regular expression built from its leading and trailing
 * wildcards. The OK handler validates the inputs, copies widget state into a fresh ITAlertData and
 * disposes the shell, which ends the loop in open().
 */
package com.ibm.collaboration.realtime.instant.team.alerts;

import com.ibm.collaboration.realtime.instant.team.Activator;
import com.ibm.collaboration.realtime.instant.team.ITOPlace;
import com.ibm.collaboration.realtime.instant.team.ITWindowIcons;
import com.swtdesigner.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Extends the SWT Dialog base class, so it creates, positions and runs its own Shell and event
 * loop instead of using a JFace window lifecycle.
 */
public class ITDlgAddEditAlert extends Dialog {

	private Button removeButton;
	private Button addTextButton;
	private Label label_1;
	private Label alertOptionsLabel;
	private Label raiseAnAlertLabel;
	private Label alertTypeLabel;
	private Label scopeOfTheLabel;
	private Label alertLabel;
	private Label label_2;
	private CLabel createOrModifyLabel;
	private CLabel label;
	private Button cancelButton;
	private Button okButton;
	private Button displayInColorButton;
	private Button applyColorButtonLine;
	private Button soundPreviewbutton;
	private Button browseButton;
	private Button playASoundButton;
	private Button displayASametimeButton;
	private Button flashTheTabButton;
	private Button bringTheTeamsessionsButton;
	private Group keywordsGroup;
	private Button rbPlaceSpecific;
	private Button rbGlobalAlerts;
	private Text txtSoundFilePath;
	/**
	 * Shows keywords exactly as typed; its item indexes match m_Keywords and
	 * m_AlertKeywordPatterns, and the Remove handler relies on that match.
	 */
	private List lstKeywords;
	/**
	 * Its selection index is stored directly as the alert type: types 0 and 2 use keywords, and
	 * types 1 and 3 disable the keyword group.
	 */
	private CCombo cmbAlertType;
	/**
	 * Lists place names in sorted order; loadAllPlaces also stores each place ID as data on this
	 * combo, keyed by the place name.
	 */
	private CCombo cmbPlacelist;

	private Text txtAlertName;
	
	/**
	 * Stays null unless the OK handler gets through all its checks; open() returns it after the
	 * shell is disposed.
	 */
	protected ITAlertData result;
	protected Shell shell;
	
	/**
	 * Keywords as typed, in the order they were added; both add paths check contains first, so the
	 * list holds no duplicates.
	 */
	private ArrayList m_Keywords = new ArrayList();
	/**
	 * Regex patterns built from m_Keywords, one per keyword, appended in the same order so index i
	 * pairs with keyword i.
	 */
	private ArrayList m_AlertKeywordPatterns = new ArrayList();
	
	/**
	 * The alert being edited; null means a new alert, and only then does the OK handler check for
	 * duplicate names.
	 */
	private ITAlertData m_ITAlertData;
	/**
	 * Chooses which scope radio updateDialog selects first; when an alert is being edited, its
	 * stored place name then overrides that choice.
	 */
	private boolean m_bCreateGlobalAlert = false;
	/**
	 * Read only by the OK handler: a non-null getData(name) on either table counts as a name clash
	 * for a new alert.
	 */
	private Table m_GlobalAlerts;
	private Table m_PlaceSpecificAlerts;
	/**
	 * Community passed to ServerPlaces when places are loaded; it must be set before open(),
	 * because loading happens inside createContents.
	 */
	private String m_StrCommunity = new String();
	/**
	 * A Color this dialog created and must dispose; it stays null while the swatch still shows the
	 * default system red, which belongs to the Display and must not be disposed.
	 */
	private Color m_HighlightColor;
	/**
	 * Create the dialog
	 * @param parent
	 * @param style
	 */
	public ITDlgAddEditAlert(Shell parent, int style) {
		// The style goes to the SWT Dialog base; createContents builds its Shell with its own
		// fixed DIALOG_TRIM and APPLICATION_MODAL bits.
		super(parent, style);
	}
	/**
	 * Create the dialog
	 * @param parent
	 */
	public ITDlgAddEditAlert(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog
	 * @return the result
	 */
	public ITAlertData open() {
		// Widgets must exist before the shell can be measured, so createContents runs first; it
		// also loads places and applies any alert given to setAlertData.
		Display display = getParent().getDisplay();
		createContents();
				
		// A failure while positioning is only printed, and the dialog still opens at its default
		// location.
		try {
			Rectangle r = shell.getBounds();
			
			Rectangle b = display.getPrimaryMonitor().getBounds();
			// Centers on the primary monitor, not on the parent. With a 1920x1080 monitor at 0,0
			// and the 589x559 shell, integer division gives x = (1920 - 589) / 2 = 665 and y =
			// (1080 - 559) / 2 = 260.
			int x = b.x + (b.width - r.width) / 2;
			int y = b.y + (b.height - r.height) / 2;
			shell.setLocation(x, y);
		}
		catch (Exception r2)
		{
			r2.printStackTrace();
		}

		shell.open();
		// layout() after open() applies the FormLayout attachments at the shell's final size.
		shell.layout();
		// Blocks here, dispatching events, until OK, Cancel or the title-bar close disposes the
		// shell; only OK sets result, so the other two return null.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}
	
	/**
	 * Must be called before open(), since loadAllPlaces reads the community while createContents
	 * runs.
	 */
	public void setCommunity(String strCommName)
	{
		m_StrCommunity = strCommName;
	}
	/**
	 * Passing an existing alert puts the dialog in edit mode: updateDialog fills the widgets from
	 * it, and the OK handler skips the duplicate-name check. Call before open().
	 */
	public void setAlertData(ITAlertData alertData)
	{
		try
		{
			m_ITAlertData = alertData;
		}
		catch(Exception oErr)
		{
				
		}
	}
	/**
	 * Has an effect only if called before open(), because updateDialog reads this flag once during
	 * createContents.
	 */
	public void createGlobalAlert(boolean bCreateGlobalAlert)
	{
		try
		{
			m_bCreateGlobalAlert = bCreateGlobalAlert;		
		}
		catch(Exception oErr)
		{
		
		}
	}
	/**
	 * The tables are read only in the OK handler, for a new alert's duplicate-name check; they
	 * must be set before the user can press OK, which in practice means before open().
	 */
	public void setTables(Table globalAlerts, Table placeSpecificAlerts)
	{
		try
		{
			m_GlobalAlerts = globalAlerts;
			m_PlaceSpecificAlerts = placeSpecificAlerts;
		}
		catch(Exception oErr)
		{
			
		}
	}
	
	/**
	 * Create contents of the dialog
	 */
	protected void createContents() {
		// The shell is application-modal with a fixed size. Widgets below are placed with
		// FormLayout attachments, mostly absolute pixel offsets from the top-left, written as
		// FormAttachment(0, n), or offsets from a sibling control.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setLayout(new FormLayout());
		ITWindowIcons.apply(shell);
		shell.setSize(589, 559);
		shell.setText("Create/Modify Alert");
		
		label = new CLabel(shell, SWT.NONE);
		label.setImage(ResourceManager.getPluginImage(com.ibm.collaboration.realtime.instant.team.Activator.getDefault(), "images/ITS.png"));
		label.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		final FormData fdLabel = new FormData();
		// The icon fills the 40x45 pixel box in the top-left corner; the header text and the
		// separator below are aligned to it.
		fdLabel.bottom = new FormAttachment(0, 45);
		fdLabel.top = new FormAttachment(0, 0);
		fdLabel.right = new FormAttachment(0, 40);
		fdLabel.left = new FormAttachment(0, 0);
		label.setLayoutData(fdLabel);
		
		
		createOrModifyLabel = new CLabel(shell, SWT.NONE);
		createOrModifyLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		final FormData fdCreateOrModifyLabel = new FormData();
		fdCreateOrModifyLabel.right = new FormAttachment(100, 0);
		// Attaching top and bottom to the icon's bottom edge, at -45 and 0, gives the header the
		// same 45-pixel band as the icon, starting at x = 37.
		fdCreateOrModifyLabel.top = new FormAttachment(label, -45, SWT.BOTTOM);
		fdCreateOrModifyLabel.bottom = new FormAttachment(label, 0, SWT.BOTTOM);
		fdCreateOrModifyLabel.left = new FormAttachment(0, 37);
		createOrModifyLabel.setLayoutData(fdCreateOrModifyLabel);
		createOrModifyLabel.setText("Create or modify an alert.\nSpecify the alert type, the content for the alert and how the alert should be displayed."); 
		
		label_2 = new Label(shell, SWT.HORIZONTAL | SWT.SEPARATOR);
		final FormData fdLabel_2 = new FormData();
		// A 2-pixel separator from y = 45 to 47, just under the header band.
		fdLabel_2.bottom = new FormAttachment(0, 47);
		fdLabel_2.top = new FormAttachment(0, 45);
		fdLabel_2.right = new FormAttachment(100, 0);
		fdLabel_2.left = new FormAttachment(0, 0);
		label_2.setLayoutData(fdLabel_2);
		
		alertLabel = new Label(shell, SWT.NONE);
		final FormData fdAlertNameLabel = new FormData();
		fdAlertNameLabel.top = new FormAttachment(0, 53);
		fdAlertNameLabel.left = new FormAttachment(0, 5);
		fdAlertNameLabel.height = 18;
		fdAlertNameLabel.width = 80;
		alertLabel.setLayoutData(fdAlertNameLabel);
		alertLabel.setText("Alert Name");
		
		txtAlertName = new Text(shell, SWT.BORDER);
		final FormData fdAlertName = new FormData();
		// Sits 6 pixels below the header, right of its label, and stretches to 146 pixels short of
		// the shell's right edge.
		fdAlertName.top = new FormAttachment(createOrModifyLabel, 6 );
		fdAlertName.left = new FormAttachment(alertLabel, 4 );
		fdAlertName.right = new FormAttachment(100, -146);
		fdAlertName.height = 18;
		txtAlertName.setLayoutData(fdAlertName);
		
		scopeOfTheLabel = new Label(shell, SWT.NONE);
		final FormData fdScopeOfTheLabel = new FormData();
		fdScopeOfTheLabel.left = new FormAttachment(0, 8);
		fdScopeOfTheLabel.top = new FormAttachment(0, 78);
		fdScopeOfTheLabel.height = 18;
		fdScopeOfTheLabel.width = 120;
		scopeOfTheLabel.setLayoutData(fdScopeOfTheLabel);
		scopeOfTheLabel.setText("Scope of the alert");
		
		rbGlobalAlerts = new Button(shell, SWT.RADIO);
		rbGlobalAlerts.addSelectionListener(new RbGlobalAlertsSelectionListener());
		// Global is preselected here, but updateDialog resets both radios from
		// m_bCreateGlobalAlert and from any edited alert.
		rbGlobalAlerts.setSelection(true);
		final FormData fdGlobalAlerts = new FormData();
		fdGlobalAlerts.left = new FormAttachment(0, 70);
		fdGlobalAlerts.top = new FormAttachment(0, 101);
		fdGlobalAlerts.height = 20;
		fdGlobalAlerts.width = 260;
		rbGlobalAlerts.setLayoutData(fdGlobalAlerts);
		rbGlobalAlerts.setText("Global: Operate across all open places");
		
		rbPlaceSpecific = new Button(shell, SWT.RADIO);
		rbPlaceSpecific.addSelectionListener(new RbPlaceSpecificSelectionListener());
		final FormData fdPlaceSpecificRadio = new FormData();
		fdPlaceSpecificRadio.top = new FormAttachment(rbGlobalAlerts, 5);
		fdPlaceSpecificRadio.left = new FormAttachment(0, 70);
		fdPlaceSpecificRadio.height = 20;
		fdPlaceSpecificRadio.width = 180;
		rbPlaceSpecific.setLayoutData(fdPlaceSpecificRadio);
		rbPlaceSpecific.setText("Specific to this place");
		
		// Read-only; the OK handler still confirms, through getData, that the name shown maps to a
		// place ID.
		cmbPlacelist = new CCombo(shell, SWT.FLAT | SWT.READ_ONLY | SWT.BORDER);
		cmbPlacelist.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		final FormData fdPlacelistCombo = new FormData();
		fdPlacelistCombo.top = new FormAttachment(rbGlobalAlerts, 5);
		fdPlacelistCombo.right = new FormAttachment(100, -140);
		fdPlacelistCombo.left = new FormAttachment(rbPlaceSpecific, 5);
		cmbPlacelist.setLayoutData(fdPlacelistCombo);
		
		alertTypeLabel = new Label(shell, SWT.NONE);
		final FormData fdAlertTypeLabel = new FormData();
		fdAlertTypeLabel.top = new FormAttachment(0, 152);
		fdAlertTypeLabel.height = 18;
		fdAlertTypeLabel.width = 90;
		fdAlertTypeLabel.left = new FormAttachment(0, 5);
		alertTypeLabel.setLayoutData(fdAlertTypeLabel);
		alertTypeLabel.setText("Alert type");
		
		cmbAlertType = new CCombo(shell, SWT.FLAT | SWT.READ_ONLY | SWT.BORDER);
		// Item order matters: the selected index is saved as the alert type, and the handlers test
		// indexes 0 to 3 against this order.
		cmbAlertType.setItems(new String[] {"Monitor chat text in the place", "Notify when any person enters/leaves a place", "Notify when a specific person enters/leaves a place", "Whenever new text is entered"});
		cmbAlertType.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		cmbAlertType.addSelectionListener(new CmbAlertTypeSelectionListener());
		// A programmatic select() sends no selection event, so the keyword group stays in its
		// initial enabled state for type 0.
		cmbAlertType.select(0);
		final FormData fdAlertTypeCombo = new FormData();
		fdAlertTypeCombo.top = new FormAttachment(cmbPlacelist, 5);
		fdAlertTypeCombo.right = new FormAttachment(100, -140);
		fdAlertTypeCombo.left = new FormAttachment(alertTypeLabel, 5);
		cmbAlertType.setLayoutData(fdAlertTypeCombo);
		
		raiseAnAlertLabel = new Label(shell, SWT.NONE);
		final FormData fdRaiseAnAlertLabel = new FormData();
		fdRaiseAnAlertLabel.top = new FormAttachment(cmbAlertType, 5);
		fdRaiseAnAlertLabel.left = new FormAttachment(0, 5);
		fdRaiseAnAlertLabel.height = 18;
		fdRaiseAnAlertLabel.width = 360;
		raiseAnAlertLabel.setLayoutData(fdRaiseAnAlertLabel);
		raiseAnAlertLabel.setText("Raise an alert if any of the following keywords are used");
		
		keywordsGroup = new Group(shell, SWT.NONE);
		keywordsGroup.setText("Keywords or Person names");
		final FormData fdKeywordsGroup = new FormData();
		// The group's bottom is fixed at y = 310 and its right edge at x = 550; its top follows
		// the prompt label, and its left edge lines up with the icon's right edge.
		fdKeywordsGroup.bottom = new FormAttachment(0, 310);
		fdKeywordsGroup.right = new FormAttachment(0, 550);
		fdKeywordsGroup.left = new FormAttachment(label, 0, SWT.RIGHT);
		fdKeywordsGroup.top = new FormAttachment(raiseAnAlertLabel, 5, SWT.BOTTOM);
		keywordsGroup.setLayoutData(fdKeywordsGroup);
		keywordsGroup.setLayout(new FormLayout());
		
		// A child of the group, which has its own FormLayout, so these offsets are measured from
		// the group's client area.
		lstKeywords = new List(keywordsGroup, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		final FormData fdKeywordsList = new FormData();
		fdKeywordsList.bottom = new FormAttachment(100, -5);
		fdKeywordsList.top = new FormAttachment(0, 5);
		fdKeywordsList.left = new FormAttachment(0, 5);
		lstKeywords.setLayoutData(fdKeywordsList);
		
		addTextButton = new Button(keywordsGroup, SWT.NONE);
		// The list's right edge can be attached only after the Add button exists; FormData is read
		// at layout time, so setting it after setLayoutData still takes effect.
		fdKeywordsList.right = new FormAttachment(addTextButton, -6);
		addTextButton.addSelectionListener(new AddTextButtonSelectionListener());
		final FormData fdAddTextButton = new FormData();
		fdAddTextButton.right = new FormAttachment(100, -11);
		fdAddTextButton.height = 28;
		fdAddTextButton.width = 120;
		fdAddTextButton.top = new FormAttachment(0, 5);
		addTextButton.setLayoutData(fdAddTextButton);
		addTextButton.setText("A&dd Text...");
		
		removeButton = new Button(keywordsGroup, SWT.NONE);
		removeButton.addSelectionListener(new RemoveButtonSelectionListener());
		final FormData fdFButton_1 = new FormData();
		// Fixed 38 pixels from the group's top: the Add button's 5-pixel offset, plus its 28-pixel
		// height, plus a 5-pixel gap.
		fdFButton_1.top = new FormAttachment(0, 38);
		fdFButton_1.right = new FormAttachment(100, -11);
		fdFButton_1.height = 28;
		fdFButton_1.width = 120;
		removeButton.setLayoutData(fdFButton_1);
		removeButton.setText("Remo&ve");
		
		alertOptionsLabel = new Label(shell, SWT.NONE);
		final FormData fdAlertOptionsLabel = new FormData();
		fdAlertOptionsLabel.top = new FormAttachment(keywordsGroup, 5);
		fdAlertOptionsLabel.left = new FormAttachment(0, 5);
		fdAlertOptionsLabel.height = 18;
		fdAlertOptionsLabel.width = 120;
		alertOptionsLabel.setLayoutData(fdAlertOptionsLabel);
		alertOptionsLabel.setText("Alert Options");
		
		bringTheTeamsessionsButton = new Button(shell, SWT.CHECK);
		final FormData fdBringTheTeamsessionsButton = new FormData();
		fdBringTheTeamsessionsButton.top = new FormAttachment(alertOptionsLabel, 5);
		fdBringTheTeamsessionsButton.width = 400;
		fdBringTheTeamsessionsButton.left = new FormAttachment(0, 40);
		bringTheTeamsessionsButton.setLayoutData(fdBringTheTeamsessionsButton);
		bringTheTeamsessionsButton.setText("Bring the TeamSessions window to the front");
		
		flashTheTabButton = new Button(shell, SWT.CHECK);
		final FormData fdFlashTheTabButton = new FormData();
		fdFlashTheTabButton.top = new FormAttachment(bringTheTeamsessionsButton, 7);
		fdFlashTheTabButton.left = new FormAttachment(0, 40);
		fdFlashTheTabButton.width = 400;
		flashTheTabButton.setLayoutData(fdFlashTheTabButton);
		flashTheTabButton.setText("Flash the tab containing the place");
		
		displayASametimeButton = new Button(shell, SWT.CHECK);
		final FormData fdDisplayASametimeButton = new FormData();
		fdDisplayASametimeButton.top = new FormAttachment(flashTheTabButton, 7);
		fdDisplayASametimeButton.left = new FormAttachment(0, 40);
		fdDisplayASametimeButton.width = 490;
		displayASametimeButton.setLayoutData(fdDisplayASametimeButton);
		displayASametimeButton.setText("Display a Sametime notification popup. This will use notifications settings");
		
		playASoundButton = new Button(shell, SWT.CHECK);
		playASoundButton.addSelectionListener(new PlayASoundButtonSelectionListener());
		final FormData fdPlayASoundButton = new FormData();
		fdPlayASoundButton.top = new FormAttachment(displayASametimeButton, 8);
		fdPlayASoundButton.left = new FormAttachment(0, 40);
		fdPlayASoundButton.width = 140;
		playASoundButton.setLayoutData(fdPlayASoundButton);
		playASoundButton.setText("Play a sound");
		
		displayInColorButton = new Button(shell, SWT.CHECK);
		displayInColorButton.addSelectionListener(new DisplayInColorButtonSelectionListener());
		final FormData fdDisplayInColorButton = new FormData();
		fdDisplayInColorButton.left = new FormAttachment(0, 40);
		fdDisplayInColorButton.top = new FormAttachment(playASoundButton, 10);
		fdDisplayInColorButton.width = 140;
		displayInColorButton.setLayoutData(fdDisplayInColorButton);
		displayInColorButton.setText("Display in color");
		
		applyColorButtonLine = new Button(shell, SWT.CHECK);
		final FormData fdApplyColorButton = new FormData();
		fdApplyColorButton.left = new FormAttachment(0, 40);
		fdApplyColorButton.top = new FormAttachment(displayInColorButton, 8);
		fdApplyColorButton.width = 240;
		applyColorButtonLine.setLayoutData(fdApplyColorButton);
		applyColorButtonLine.setText("Apply to complete message ");
		// Starts disabled because Display in color starts unchecked; the color checkbox handler
		// and updateDialog toggle it.
		applyColorButtonLine.setEnabled(false);
		
		
		txtSoundFilePath = new Text(shell, SWT.BORDER);
		// The path field, Browse and the preview button all start disabled and are enabled
		// together when Play a sound is checked.
		txtSoundFilePath.setEnabled(false);
		final FormData fdFFeld = new FormData();
		fdFFeld.left = new FormAttachment(playASoundButton, 5);
		fdFFeld.top = new FormAttachment(displayASametimeButton, 6);
		fdFFeld.right = new FormAttachment(100, -145);
		fdFFeld.height = 16;
		txtSoundFilePath.setLayoutData(fdFFeld);
		// On Windows the install URL's getFile() starts with a slash before the drive, e.g.
		// "/C:/app/". substring(1) drops it, giving "C:/app/audio/alert.wav".
		String strInstallPath = Platform.getInstallLocation().getURL().getFile();
		if(strInstallPath.startsWith("/") && strInstallPath.length() > 2 && strInstallPath.charAt(2) == ':')
		{
			strInstallPath = strInstallPath.substring(1);
		}
		// updateDialog overwrites this default with the stored path when an alert is being edited.
		txtSoundFilePath.setText(strInstallPath + "audio/alert.wav");
		
		browseButton = new Button(shell, SWT.NONE);
		browseButton.setEnabled(false);
		browseButton.addSelectionListener(new BrowseButtonSelectionListener());
		final FormData fdBrowseButton = new FormData();
		fdBrowseButton.top = new FormAttachment(displayASametimeButton, 6);
		fdBrowseButton.right = new FormAttachment(100, -50);
		fdBrowseButton.height = 28;
		fdBrowseButton.width = 85;
		browseButton.setLayoutData(fdBrowseButton);
		browseButton.setText("Brow&se...");
		
		soundPreviewbutton = new Button(shell, SWT.FLAT);
		soundPreviewbutton.setEnabled(false);
		soundPreviewbutton.addSelectionListener(new SoundPreviewbuttonSelectionListener());
		soundPreviewbutton.setImage(ResourceManager.getPluginImage(com.ibm.collaboration.realtime.instant.team.Activator.getDefault(), "images/loudspeaker.png"));
		final FormData fdSoundPreviewbutton = new FormData();
		fdSoundPreviewbutton.top = new FormAttachment(displayASametimeButton, 5);
		fdSoundPreviewbutton.right = new FormAttachment(100, -10);
		fdSoundPreviewbutton.height = 34;
		fdSoundPreviewbutton.width = 34;
		soundPreviewbutton.setLayoutData(fdSoundPreviewbutton);
		
		label_1 = new Label(shell, SWT.BORDER | SWT.SHADOW_NONE);
		// m_HighlightColor was created by this dialog, so it is released when the swatch is
		// disposed along with the shell; setHighlightColor disposes any earlier colors.
		label_1.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(m_HighlightColor != null)
				{
					m_HighlightColor.dispose();
					m_HighlightColor = null;
				}
			}
		});
		label_1.addMouseListener(new MouseAdapter() {
			// Clicking the swatch opens a color picker; the swatch is enabled only while Display
			// in color is checked.
			public void mouseDown(MouseEvent e) {
				System.out.println("mouseDown.............");
				try
				{
					ColorDialog dlg = new ColorDialog(shell);
                    //Set the selected color in the dialog from user's selected color
                    dlg.setRGB(label_1.getBackground().getRGB());
      
                    // Open the dialog and retrieve the selected color
                    RGB rgb = dlg.open();
                    // ColorDialog.open returns null on cancel, in which case the swatch keeps its
                    // current color.
                    if (rgb != null) {
                    	// setHighlightColor takes ownership of the new Color and disposes the one
                    	// it replaces.
                    	setHighlightColor(new Color(shell.getDisplay(), rgb));
                    }        
				}
				catch(Exception oErr)
				{
					oErr.printStackTrace();
				}
			}
		});
		label_1.setEnabled(false);
		// A system color, so m_HighlightColor stays null for this default and nothing disposes it.
		label_1.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));   
		final FormData fdLabel_1 = new FormData();
		// Vertically aligned 1 pixel below the top of the Display in color checkbox, and placed to
		// its right.
		fdLabel_1.top = new FormAttachment(displayInColorButton, 1, SWT.TOP);
		fdLabel_1.left = new FormAttachment(displayInColorButton, 6);
		fdLabel_1.height = 16;
		fdLabel_1.width = 120;
		label_1.setLayoutData(fdLabel_1);
		
		cancelButton = new Button(shell, SWT.NONE);
		cancelButton.addSelectionListener(new CancelButtonSelectionListener());
		final FormData fdCancelButton = new FormData();
		fdCancelButton.bottom = new FormAttachment(100, -10);
		fdCancelButton.right = new FormAttachment(100, -10);
		fdCancelButton.height = 28;
		fdCancelButton.width = 90;
		cancelButton.setLayoutData(fdCancelButton);
		cancelButton.setText("&Cancel");
		
		okButton = new Button(shell, SWT.NONE);
		okButton.addSelectionListener(new OkButtonSelectionListener());
		final FormData fdOkButton = new FormData();
		fdOkButton.right = new FormAttachment(cancelButton, -5);
		fdOkButton.bottom = new FormAttachment(100, -10);
		fdOkButton.height = 28;
		fdOkButton.width = 90;
		okButton.setLayoutData(fdOkButton);
		okButton.setText("&OK");
		// The tab order lists keywordsGroup as one stop that stands for the list and buttons
		// inside it.
		shell.setTabList(new Control[] {txtAlertName, rbGlobalAlerts, rbPlaceSpecific, cmbPlacelist, cmbAlertType, keywordsGroup, bringTheTeamsessionsButton, flashTheTabButton, displayASametimeButton, playASoundButton, txtSoundFilePath, browseButton, soundPreviewbutton, displayInColorButton, applyColorButtonLine, okButton, cancelButton});
		
		// Runs only after every widget exists, because both methods write to the combos, list and
		// checkboxes created above.
		loadAllPlaces();
		updateDialog();
	}

	/**
	 * Each listener class here only forwards to a protected do_ method, so a subclass can override
	 * one of those handlers without changing the widget wiring.
	 */
	private class OkButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(final SelectionEvent e) {
			do_okButton_widgetSelected(e);
		}
	}

	protected void do_okButton_widgetSelected(SelectionEvent e) {
		try
		{
			// A fresh object is filled even when editing, so any field not set below keeps the
			// value from ITAlertData's constructor.
			ITAlertData alertData = new ITAlertData(); 
			
			// Each failed check shows a message and returns without disposing the shell, so the
			// dialog stays open for correction.
			if(txtAlertName.getText().trim().length() == 0)
			{
				MessageBox msg = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_INFORMATION);
				msg.setText("Instant TeamSessions");
				msg.setMessage("Please specify alert name.");
				msg.open();
				return;
			}
			
			alertData.setAlertName(txtAlertName.getText().trim());
			
			// search for alert with specified name
			if(m_ITAlertData == null)
			{
				// Runs only for a new alert, so an edited alert can keep its own name; the trimmed
				// name is looked up as a data key on both tables.
				if(m_GlobalAlerts.getData(txtAlertName.getText().trim()) != null)
				{
					MessageBox msg = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_INFORMATION);
					msg.setText("Instant TeamSessions");
					msg.setMessage("Alert with specified name already exists.");
					msg.open();
					return;
				}
				
				if(m_PlaceSpecificAlerts.getData(txtAlertName.getText().trim()) != null)
				{
					MessageBox msg = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_INFORMATION);
					msg.setText("Instant TeamSessions");
					msg.setMessage("Alert with specified name already exists.");
					msg.open();
					return;
				}
			}
			
			if(rbPlaceSpecific.getSelection())
			{
				if(cmbPlacelist.getText().trim().length() == 0)
				{
					MessageBox msg = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_INFORMATION);
					msg.setText("Instant TeamSessions");
					msg.setMessage("Please select a place");
					msg.open();
					return;
				}
				alertData.setPlaceName(cmbPlacelist.getText().trim());
				// The display name is stored before the ID lookup. getData returns the place ID
				// that loadAllPlaces attached to this name, or null if that place was not loaded
				// this time, for example an edited alert whose place is no longer listed.
				if(cmbPlacelist.getData(cmbPlacelist.getText().trim()) == null)
				{
					MessageBox msg = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_INFORMATION);
					msg.setText("Instant TeamSessions");
					msg.setMessage("Please select a valid place, this place on longer exists on server");
					msg.open();
					return;
				}
				alertData.setPlaceID((String)cmbPlacelist.getData(cmbPlacelist.getText().trim()));
			}
			else
			{
				// Global alerts use the literal "ALL" for both name and ID, and updateDialog tests
				// the name against the same literal.
				alertData.setPlaceName("ALL");
				alertData.setPlaceID("ALL");
			}
			
			// Stores the combo index as the type, matching the item order set in createContents.
			alertData.setAlertType(cmbAlertType.getSelectionIndex());
			// Both lists become arrays in their current order, which keeps keyword i paired with
			// pattern i in the saved alert.
			alertData.setAlertKeywords(m_Keywords.toArray());
			alertData.setAlertKeywordPatterns(m_AlertKeywordPatterns.toArray());
			alertData.setBringFocus(bringTheTeamsessionsButton.getSelection());
			alertData.setFlash(flashTheTabButton.getSelection());
			alertData.setShowNotification(displayASametimeButton.getSelection());
			alertData.setPlaySound(playASoundButton.getSelection());
			// The path is saved even when Play a sound is unchecked.
			alertData.setSoundFilePath(txtSoundFilePath.getText().trim());
			// line highlighting
			if(displayInColorButton.getSelection())
			{
				// Traced cases: with color and whole-message both checked, highlight is true and
				// apply is true; with color only, highlight is true and apply is false. With color
				// unchecked, the apply checkbox is cleared, the check below sets highlight to
				// false, and setApplyLineHighlight is never called.
				alertData.setHighlight(displayInColorButton.getSelection());
				applyColorButtonLine.setEnabled(true);
				alertData.setApplyLineHighlight(applyColorButtonLine.getSelection());
			}
			else
			{	
				applyColorButtonLine.setEnabled(false);
				applyColorButtonLine.setSelection(false);
			}
			if(applyColorButtonLine.getSelection() == false)
			{	
				alertData.setHighlight(displayInColorButton.getSelection());
			
			}
			// Highlight color (RED GREEN BLUE)
			alertData.setHighlightColor(label_1.getBackground().getRed() + " " + label_1.getBackground().getGreen() + " " + label_1.getBackground().getBlue());
			// result is set only after every field is filled. The color above is stored as red,
			// green and blue separated by spaces, for example "0 128 255", which updateDialog
			// splits back apart.
			result = alertData;		
			// Disposing the shell ends the event loop in open(), which then returns result.
			shell.dispose();
		}
		catch(Exception oErr)
		{
			
		}
	}

	private class CancelButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(final SelectionEvent e) {
			do_cancelButton_widgetSelected(e);
		}
	}
	
	private class RbGlobalAlertsSelectionListener extends SelectionAdapter {
		public void widgetSelected(final SelectionEvent e) {
			do_rbGlobalAlerts_widgetSelected(e);
		}
	}
	
	private class RbPlaceSpecificSelectionListener extends SelectionAdapter {
		public void widgetSelected(final SelectionEvent e) {
			do_rbPlaceSpecific_widgetSelected(e);
		}
	}	
	
	private class PlayASoundButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(final SelectionEvent e) {
			do_playASoundButton_widgetSelected(e);
		}
	}	
	
	private class DisplayInColorButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(final SelectionEvent e) {
			do_displayInColorButton_widgetSelected(e);
		}
	}
	
	private class BrowseButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(final SelectionEvent e) {
			do_browseButton_widgetSelected(e);
		}
	}
	
	private class SoundPreviewbuttonSelectionListener extends SelectionAdapter {
		public void widgetSelected(final SelectionEvent e) {
			do_soundPreviewbutton_widgetSelected(e);
		}
	}
	
	private class ColorbuttonSelectionListener extends SelectionAdapter {
		public void widgetSelected(final SelectionEvent e) {
			do_colorbutton_widgetSelected(e);
		}
	}
	
	private class CmbAlertTypeSelectionListener extends SelectionAdapter {
		public void widgetSelected(final SelectionEvent e) {
			do_cmbAlertType_widgetSelected(e);
		}
	}
	
	private class RemoveButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(final SelectionEvent e) {
			do_removeButton_widgetSelected(e);
		}
	}
	
	private class AddTextButtonSelectionListener extends SelectionAdapter {
		public void widgetSelected(final SelectionEvent e) {
			do_addTextButton_widgetSelected(e);
		}
	}
	
	protected void do_cancelButton_widgetSelected(SelectionEvent e) {
		// Leaves result null, so open() returns null.
		shell.dispose();
	}
	
	protected void do_rbGlobalAlerts_widgetSelected(SelectionEvent e) {
		try
		{
			// SWT sends a selection event both to the radio being selected and to the one losing
			// its selection, so each handler reads its own button's state instead of assuming it
			// was turned on.
			if(rbGlobalAlerts.getSelection())
			{
				cmbPlacelist.setEnabled(false);
			}
			else
			{
				cmbPlacelist.setEnabled(true);
			}
		}
		catch(Exception oErr)
		{
			
		}
	}
	
	protected void do_rbPlaceSpecific_widgetSelected(SelectionEvent e) {
		try
		{
			// Mirrors the global handler: whichever radio fires, the combo ends up enabled exactly
			// when place-specific is selected.
			if(rbPlaceSpecific.getSelection())
			{
				cmbPlacelist.setEnabled(true);
			}
			else
			{
				cmbPlacelist.setEnabled(false);
			}
		}
		catch(Exception oErr)
		{
			
		}
	}
	
	protected void do_playASoundButton_widgetSelected(SelectionEvent e) {
		try
		{
			// Enables the path field, Browse and preview together; updateDialog applies the same
			// rule when loading an edited alert.
			if(playASoundButton.getSelection())
			{
				txtSoundFilePath.setEnabled(true);
				browseButton.setEnabled(true);
				soundPreviewbutton.setEnabled(true);
			}
			else
			{
				txtSoundFilePath.setEnabled(false);
				browseButton.setEnabled(false);
				soundPreviewbutton.setEnabled(false);
			}
		}
		catch(Exception oErr)
		{
			
		}
	}
		
	
	protected void do_displayInColorButton_widgetSelected(SelectionEvent e) {
		try
		{
			// The whole-message checkbox is only disabled here, not cleared; the OK handler clears
			// it when color is off.
			if(displayInColorButton.getSelection())
			{
				label_1.setEnabled(true);
				applyColorButtonLine.setEnabled(true);
			}
			else
			{
				label_1.setEnabled(false);
				applyColorButtonLine.setEnabled(false);
			}
		}
		catch(Exception oErr)
		{
			
		}
	}
	
	
	protected void do_browseButton_widgetSelected(SelectionEvent e) {
		try
		{
			FileDialog dlg = new FileDialog(shell,SWT.OPEN);
			dlg.setText("Locate wave file");
			// Filter names and extensions are paired by index, so "Wave (*.wav)" applies the
			// "*.wav" filter.
			dlg.setFilterNames(new String [] {"Wave (*.wav)", "All Files (*.*)"});
			dlg.setFilterExtensions(new String [] {"*.wav", "*.*"});
			String selectedfile = dlg.open();
			// FileDialog.open returns null on cancel, which leaves the current path as it is.
			if(selectedfile != null)
			{
				txtSoundFilePath.setText(selectedfile.trim());
			}
		}
		catch(Exception oErr)
		{
			
		}
	}
	
	protected void do_colorbutton_widgetSelected(SelectionEvent e) {
		try
		{
			ColorDialog dlg = new ColorDialog(shell);
            //Set the selected color in the dialog from user's selected color
            dlg.setRGB(label_1.getBackground().getRGB());
  
            // Open the dialog and retrieve the selected color
            RGB rgb = dlg.open();
            if (rgb != null) {
        	    label_1.setBackground(new Color(shell.getDisplay(), rgb));
            }        
		}
		catch(Exception oErr)
		{
			
		}
	}
	
	protected void do_soundPreviewbutton_widgetSelected(SelectionEvent e) {
		try
		{
			// A path is played only when its trimmed text is non-blank; the text passed on is
			// untrimmed.
			if(txtSoundFilePath.getText().trim().length() > 0)
			{
				ITNotification.playSound(txtSoundFilePath.getText());	
			}
			else
			{
				MessageBox msg = new MessageBox(shell, SWT.APPLICATION_MODAL | SWT.OK | SWT.ICON_INFORMATION);
				msg.setText("Instant TeamSessions");
				msg.setMessage("Please specify path for wave file");
				msg.open();
			}
		}
		catch(Exception oErr)
		{
			
		}
	}
	
	
	
	protected void do_cmbAlertType_widgetSelected(SelectionEvent e) {
		try
		{
			// -1 means no item is selected, and then nothing changes.
			if(cmbAlertType.getSelectionIndex() != -1)
			{
				// Types 0 and 2, chat text and a specific person, accept keywords; types 1 and 3
				// disable the whole keyword group.
				if(cmbAlertType.getSelectionIndex() == 0 || cmbAlertType.getSelectionIndex() == 2)
				{
					keywordsGroup.setEnabled(true);
					lstKeywords.setEnabled(true);
					addTextButton.setEnabled(true);
					removeButton.setEnabled(true);
				}
				else
				{
					keywordsGroup.setEnabled(false);
					lstKeywords.setEnabled(false);
					addTextButton.setEnabled(false);
					removeButton.setEnabled(false);
				}
				
				if(cmbAlertType.getSelectionIndex() == 3)
				{
					// Type 3 seeds four keywords through addKeyword, which skips any already
					// present and leaves existing ones in place. Traced: "**" gives (\b\w+\w+\b),
					// "??" gives (\b[^\s][^\s]\b), "." falls through to \b.\b, and ".*.*" ends
					// with * and gives (\b.*.\w+\b). Choosing another type afterwards does not
					// remove them.
					addKeyword("**");
					addKeyword("??");
					addKeyword(".");
					addKeyword(".*.*");
				}
			}
		}
		catch(Exception oErr)
		{
			
		}
	}
	
	/**
	 * Adds a keyword and its pattern unless the keyword is already present; unlike the Add Text
	 * dialog, it does not run the validator. A leading or trailing * becomes \w+ (one or more word
	 * characters), a leading or trailing ? becomes [^\s] (one non-space character), and \b
	 * boundaries wrap the result. For example, "team*" gives (\bteam\w+\b), "?at" gives
	 * (\b[^\s]at\b), and a plain word gives \bword\b.
	 */
	public void addKeyword(String strKeyword)
	{
		try
		{
			String strAlertKeywordPattern;
			if(m_Keywords.contains(strKeyword) == false )
			{
			
				// The raw keyword goes into m_Keywords and the list first; the branches below
				// append its pattern at the same index.
				m_Keywords.add(strKeyword);
				lstKeywords.add(strKeyword);
				// Branch order matters: both-end cases are tested before single-end ones.
				// Otherwise "*word*" would reach the leading-star branch and become
				// (\b\w+word*\b), with its trailing star left as a regex quantifier.
				if(strKeyword.startsWith("*") && strKeyword.endsWith("*"))
				{
					strKeyword = strKeyword.substring(1,strKeyword.length()-1);
					strAlertKeywordPattern = "(\\b\\w+" + strKeyword + "\\w+\\b)";
					m_AlertKeywordPatterns.add(strAlertKeywordPattern);
				}
				// single character wild card
				else if(strKeyword.startsWith("*") && strKeyword.endsWith("?"))
				{
					strKeyword = strKeyword.substring(1,strKeyword.length()-1);
					strAlertKeywordPattern = "(\\b\\w+" + strKeyword + "[^\\s]" + "\\b)";
					m_AlertKeywordPatterns.add(strAlertKeywordPattern);
				}
				// single character wild card
				else if(strKeyword.startsWith("?") && strKeyword.endsWith("*"))
				{
					strKeyword = strKeyword.substring(1,strKeyword.length()-1);
					strAlertKeywordPattern = "(\\b[^\\s]" +  strKeyword + "\\w+\\b)";
					m_AlertKeywordPatterns.add(strAlertKeywordPattern);
				}
				// single character wild card
				else if(strKeyword.startsWith("?") && strKeyword.endsWith("?"))
				{
					strKeyword = strKeyword.substring(1,strKeyword.length()-1);
					strAlertKeywordPattern = "(\\b[^\\s]" +   strKeyword + "[^\\s]" + "\\b)";
					m_AlertKeywordPatterns.add(strAlertKeywordPattern);
				}
				else if(strKeyword.startsWith("*"))
				{
					strKeyword = strKeyword.substring(1,strKeyword.length());
					strAlertKeywordPattern = "(\\b\\w+" + strKeyword + "\\b)";
					m_AlertKeywordPatterns.add(strAlertKeywordPattern);
				}
				// single character wild card
				else if(strKeyword.startsWith("?"))
				{
					strKeyword = strKeyword.substring(1,strKeyword.length());
					strAlertKeywordPattern = "(\\b[^\\s]" + strKeyword + "\\b)";
					m_AlertKeywordPatterns.add(strAlertKeywordPattern);
				}
				else if(strKeyword.endsWith("*"))
				{
					strKeyword = strKeyword.substring(0,strKeyword.length()-1);
					strAlertKeywordPattern = "(\\b" + strKeyword + "\\w+\\b)";
					m_AlertKeywordPatterns.add(strAlertKeywordPattern);
				}
				// single character wild card
				else if(strKeyword.endsWith("?"))
				{
					strKeyword = strKeyword.substring(0,strKeyword.length()-1);
					strAlertKeywordPattern = "(\\b" + strKeyword + "[^\\s]" + "\\b)";
					m_AlertKeywordPatterns.add(strAlertKeywordPattern);
				}
				else
				{
					// Only end wildcards are translated: "a*b" reaches this branch and becomes
					// \ba*b\b, where * acts as a regex quantifier.
					strAlertKeywordPattern = "\\b" + strKeyword + "\\b";
					m_AlertKeywordPatterns.add(strAlertKeywordPattern);
				}
			}
		}
		catch(Exception oErr)
		{
				
		}
	}
	
	/**
	 * JFace calls isValid as the user types; a non-null return is shown as the error and disables
	 * OK, while null accepts the text. The keyword is concatenated into a regex without escaping,
	 * and the wildcards * and ? pass through this check along with characters such as . and |.
	 */
	class AlertInputValidator implements IInputValidator
	{
		public AlertInputValidator()
		{
			
		}
		public String isValid(String strKeyword)
		{
			// The first forbidden character found returns the same message, which lists all of
			// them.
			if(strKeyword.indexOf("+") > -1)
				return "Keyword must not contain: +, \\, (, ), {, [, $, ^";
			else if(strKeyword.indexOf("\\") > -1)
				return "Keyword must not contain: +, \\, (, ), {, [, $, ^";
			else if(strKeyword.indexOf("(") > -1)
				return "Keyword must not contain: +, \\, (, ), {, [, $, ^";
			else if(strKeyword.indexOf(")") > -1)
				return "Keyword must not contain: +, \\, (, ), {, [, $, ^";
			else if(strKeyword.indexOf("{") > -1)
				return "Keyword must not contain: +, \\, (, ), {, [, $, ^";
			else if(strKeyword.indexOf("[") > -1)
				return "Keyword must not contain: +, \\, (, ), {, [, $, ^";
			else if(strKeyword.indexOf("$") > -1)
				return "Keyword must not contain: +, \\, (, ), {, [, $, ^";
			else if(strKeyword.indexOf("^") > -1)
				return "Keyword must not contain: +, \\, (, ), {, [, $, ^";
			
		
			return null;
			
		}
	}
	/**
	 * Prompts for one keyword in an InputDialog guarded by AlertInputValidator, then applies the
	 * same wildcard translation as addKeyword, except that the both-end branches need at least two
	 * characters.
	 */
	protected void do_addTextButton_widgetSelected(SelectionEvent e) {
		try
		{
			String strAlertKeywordPattern;
			InputDialog alertDlg = new InputDialog(shell, "Instant TeamSessions", "Specify Keyword \n(Keyword can contain wildcards like * and ?)" , "", new AlertInputValidator());
			if(alertDlg.open() == Window.OK)
			{
				String strKeyword = alertDlg.getValue().trim();
				
				System.err.println("word" + alertDlg.getValue());
				
				
				// Blank or whitespace-only input is ignored after trimming, and a keyword already
				// in m_Keywords is silently skipped.
				if(strKeyword.length() > 0)
				{
					if(m_Keywords.contains(strKeyword) == false )
					{
					
						m_Keywords.add(strKeyword);
						lstKeywords.add(strKeyword);
						// The length check sends a lone "*" past this branch to the leading-star
						// branch, where substring(1) leaves "" and the pattern becomes (\b\w+\b);
						// a lone "?" likewise becomes (\b[^\s]\b).
						if(strKeyword.length() > 1 && strKeyword.startsWith("*") && strKeyword.endsWith("*"))
						{
							strKeyword = strKeyword.substring(1,strKeyword.length()-1);
							strAlertKeywordPattern = "(\\b\\w+" + strKeyword + "\\w+\\b)";
							m_AlertKeywordPatterns.add(strAlertKeywordPattern);
						}
						// single character wild card
						else if(strKeyword.length() > 1 && strKeyword.startsWith("*") && strKeyword.endsWith("?"))
						{
							// For example, "*ing?" gives (\b\w+ing[^\s]\b).
							strKeyword = strKeyword.substring(1,strKeyword.length()-1);
							strAlertKeywordPattern = "(\\b\\w+" + strKeyword + "[^\\s]" + "\\b)";
							m_AlertKeywordPatterns.add(strAlertKeywordPattern);
						}
						// single character wild card
						else if(strKeyword.length() > 1 && strKeyword.startsWith("?") && strKeyword.endsWith("*"))
						{
							strKeyword = strKeyword.substring(1,strKeyword.length()-1);
							strAlertKeywordPattern = "(\\b[^\\s]" +  strKeyword + "\\w+\\b)";
							m_AlertKeywordPatterns.add(strAlertKeywordPattern);
						}
						// single character wild card
						else if(strKeyword.length() > 1 && strKeyword.startsWith("?") && strKeyword.endsWith("?"))
						{
							strKeyword = strKeyword.substring(1,strKeyword.length()-1);
							strAlertKeywordPattern = "(\\b[^\\s]" +   strKeyword + "[^\\s]" + "\\b)";
							m_AlertKeywordPatterns.add(strAlertKeywordPattern);
						}
						else if(strKeyword.startsWith("*"))
						{
							strKeyword = strKeyword.substring(1,strKeyword.length());
							strAlertKeywordPattern = "(\\b\\w+" + strKeyword + "\\b)";
							m_AlertKeywordPatterns.add(strAlertKeywordPattern);
						}
						// single character wild card
						else if(strKeyword.startsWith("?"))
						{
							strKeyword = strKeyword.substring(1,strKeyword.length());
							strAlertKeywordPattern = "(\\b[^\\s]" + strKeyword + "\\b)";
							m_AlertKeywordPatterns.add(strAlertKeywordPattern);
						}
						else if(strKeyword.endsWith("*"))
						{
							strKeyword = strKeyword.substring(0,strKeyword.length()-1);
							strAlertKeywordPattern = "(\\b" + strKeyword + "\\w+\\b)";
							m_AlertKeywordPatterns.add(strAlertKeywordPattern);
						}
						// single character wild card
						else if(strKeyword.endsWith("?"))
						{
							strKeyword = strKeyword.substring(0,strKeyword.length()-1);
							strAlertKeywordPattern = "(\\b" + strKeyword + "[^\\s]" + "\\b)";
							m_AlertKeywordPatterns.add(strAlertKeywordPattern);
						}
						else
						{
							strAlertKeywordPattern = "\\b" + strKeyword + "\\b";
							m_AlertKeywordPatterns.add(strAlertKeywordPattern);
						}
					}
				}
			}
		}
		catch(Exception oErr)
		{
			
		}
	}
	
	protected void do_removeButton_widgetSelected(SelectionEvent e) {
		try
		{
			// Needs a selection. The same index is removed from all three collections, which works
			// only while the list, m_Keywords and m_AlertKeywordPatterns hold matching entries at
			// each index.
			if(lstKeywords.getSelectionIndex() != -1)
			{
				int nToRemove = lstKeywords.getSelectionIndex();
				m_Keywords.remove(nToRemove);
				m_AlertKeywordPatterns.remove(nToRemove);
				lstKeywords.remove(nToRemove);
			}
		}
		catch(Exception oErr)
		{
			
		}
	}
	
	/**
	 * Fetches the community's places from the plugin settings, attaches each place ID to the combo
	 * under the place's name, and adds the names in sorted order. An empty table leaves the combo
	 * empty, so a place-specific alert cannot pass the OK handler's place check.
	 */
	private void loadAllPlaces()
	{
		try
		{
			Hashtable oAllPlaces = com.ibm.collaboration.realtime.instant.team.Activator.getDefault().getITCSettings().ServerPlaces(m_StrCommunity);
					
			if(oAllPlaces.size() > 0)
			{
				// Iterate through the places
				Enumeration keys = oAllPlaces.elements(); 
				String strPlaceNames[];
				// The array is sized from the table, so each place fills one slot; i is the next
				// free slot.
				strPlaceNames = new String[oAllPlaces.size()];
				int i = 0;
				// Only the table's values are read, and a Hashtable enumerates them in no fixed
				// order, which is why the names are sorted afterwards.
				while(keys.hasMoreElements()) 
				{
					ITOPlace entry = (ITOPlace)keys.nextElement();
					strPlaceNames[i] = entry.PlaceName();
					i++;
					// Two places with the same name would both be listed but share one data key,
					// so the ID enumerated later overwrites the earlier one.
					cmbPlacelist.setData(entry.PlaceName(), entry.PlaceID());
				} 
				// Sort place names
				Arrays.sort(strPlaceNames);
				// Add to place combo
				for(i = 0;i < strPlaceNames.length;i++)
				{
					// Arrays.sort uses case-sensitive String order, so "Zeta" is listed before
					// "alpha".
					cmbPlacelist.add(strPlaceNames[i]);
				}
			}
		}
		catch(Exception oErr)
		{
			
		}
	}
	
	/**
	 * Takes ownership of color. The label switches to the new color before the old one is
	 * disposed, so the label never paints with a disposed Color; the dispose listener on label_1
	 * frees the last one.
	 */
	private void setHighlightColor(Color color)
	{
		Color oldColor = m_HighlightColor;
		m_HighlightColor = color;
		label_1.setBackground(color);
		if(oldColor != null)
		{
			oldColor.dispose();
		}
	}
	
	/**
	 * Runs once inside createContents. It sets the scope radios from m_bCreateGlobalAlert and,
	 * when editing, fills every widget from m_ITAlertData. Programmatic setSelection sends no
	 * events, so the selection handlers never run here, and this method repeats their enable and
	 * disable rules itself.
	 */
	private void updateDialog()
	{
		try
		{				
			if(m_bCreateGlobalAlert)
			{
				rbGlobalAlerts.setSelection(true);
				rbPlaceSpecific.setSelection(false);
				cmbPlacelist.setEnabled(false);
			}
			else
			{
				rbGlobalAlerts.setSelection(false);
				rbPlaceSpecific.setSelection(true);
				cmbPlacelist.setEnabled(true);
			}
			
			
			if(m_ITAlertData != null)
			{
				txtAlertName.setText(m_ITAlertData.getAlertName());
				// The "ALL" place name that the OK handler writes for global alerts selects the
				// Global radio; any other name is shown in the place combo.
				if(m_ITAlertData.getPlaceName().equals("ALL"))
				{
					rbGlobalAlerts.setSelection(true);
					rbPlaceSpecific.setSelection(false);
				}
				else
				{
					rbGlobalAlerts.setSelection(false);
					rbPlaceSpecific.setSelection(true);
					cmbPlacelist.setText(m_ITAlertData.getPlaceName());	
				}
				// The stored type is an index into the combo's items, so it has to stay within 0
				// to 3 for the item order set in createContents.
				cmbAlertType.select(m_ITAlertData.getAlertType());
				
				
				try
				{
					// m_Keywords is still empty at this point, so the loop copies exactly the
					// stored keywords into the list, and the stored patterns follow in the same
					// order. A RuntimeException here, such as one from a null array, is absorbed
					// so that the option fields below still load.
					m_Keywords.addAll(Arrays.asList(m_ITAlertData.getAlertKeywords()));
					for(int i=0;i<m_Keywords.size();i++)
					{
						lstKeywords.add( (String) m_Keywords.get(i));
					}
					m_AlertKeywordPatterns.addAll(Arrays.asList(m_ITAlertData.getAlertKeywordPatterns()));
				}
				catch(RuntimeException oErr)
				{
					
				}	
				
				// Only disabling is needed: the keyword widgets start enabled, and types 0 and 2
				// keep them that way.
				if(m_ITAlertData.getAlertType() == 1 || m_ITAlertData.getAlertType() == 3)
				{
					keywordsGroup.setEnabled(false);
					lstKeywords.setEnabled(false);
					addTextButton.setEnabled(false);
					removeButton.setEnabled(false);
				}
				
				bringTheTeamsessionsButton.setSelection(m_ITAlertData.isBringFocus());
				flashTheTabButton.setSelection(m_ITAlertData.isFlash());
				displayASametimeButton.setSelection(m_ITAlertData.isShowNotification());
				
				if(m_ITAlertData.isPlaySound())
				{
					playASoundButton.setSelection(true);
					txtSoundFilePath.setEnabled(true);
					browseButton.setEnabled(true);
					soundPreviewbutton.setEnabled(true);
				}
				else
				{
					playASoundButton.setSelection(false);
					txtSoundFilePath.setEnabled(false);
					browseButton.setEnabled(false);
					soundPreviewbutton.setEnabled(false);
				}
				
				txtSoundFilePath.setText(m_ITAlertData.getSoundFilePath());
				
				// The whole-message checkbox is cleared in both branches and then set from the
				// stored flag in the next step.
				if(m_ITAlertData.isHighlight())
				{
					displayInColorButton.setSelection(true);
					applyColorButtonLine.setSelection(false);
					applyColorButtonLine.setEnabled(true);
					label_1.setEnabled(true);
				}
				else
				{
					displayInColorButton.setSelection(false);
					applyColorButtonLine.setSelection(false);
					label_1.setEnabled(false);
					applyColorButtonLine.setEnabled(false);
				}
				
				if(m_ITAlertData.isApplyLineHighlight())
				{
					applyColorButtonLine.setSelection(true);
					label_1.setEnabled(true);
				}
				else
				{
					applyColorButtonLine.setSelection(false);
				}
				
				// Rebuilds the color from the "R G B" string the OK handler writes, so "0 128 255"
				// splits into 0, 128 and 255. A null device makes SWT use the current display, and
				// setHighlightColor takes ownership. A malformed string throws into the outer
				// catch, which leaves the default red.
				setHighlightColor(new Color(null,Integer.parseInt(m_ITAlertData.getHighlightColor().split(" ")[0]), Integer.parseInt(m_ITAlertData.getHighlightColor().split(" ")[1]),Integer.parseInt(m_ITAlertData.getHighlightColor().split(" ")[2])));
				
				
			}
		}
		catch(Exception oErr)
		{
			
		}
	}
}
