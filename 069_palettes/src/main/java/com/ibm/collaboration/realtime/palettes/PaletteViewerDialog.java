/*
 * Shows palettes as HTML in a modal SWT dialog with an embedded browser, in one of four modes
 * chosen by setType before open(): a plain viewer, an item picker with a palette combo and Edit
 * button, an item picker limited to the built-in default palette, and a palette picker with a
 * combo and OK/Cancel but no browser. open() builds the widgets for the mode, sizes the shell,
 * fills the combo through addPalettes, wires listeners, then spins its own event loop until the
 * shell is disposed and returns the result flag. An item is picked when the page tries to
 * navigate: the location listener cancels the navigation, parses a number from the location into
 * the choice, records the palette name and disposes the shell. bIsChangingURL marks loads the
 * dialog starts itself so they are not taken as picks. Item-picker modes register with
 * PalettesModel to receive add, rename, content-change and remove callbacks, and unregister on
 * close, dispose or deactivation.
 */
package com.ibm.collaboration.realtime.palettes;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.BrowserListener;
import com.ibm.collaboration.realtime.browser.LocationEvent;
import com.ibm.collaboration.realtime.browser.LocationListener;
import com.ibm.collaboration.realtime.palettes.strings.Messages;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.events.Event;

public class PaletteViewerDialog extends Dialog implements IPaletteView {
	public final static int TYPE_VIEWER = 1;
	public final static int TYPE_ITEMPICKER = 2;
	public final static int TYPE_PALETTEPICKER = 3;
	public final static int TYPE_ITEMPICKER_NOCUSTOM = 4;
	
	static public Pattern EMOTICONREGEX = Pattern.compile("^https?://www\\.(\\d+).*$");

	/**
	 * Item number parsed from the last picked location; stays -1 until a pick, or when the
	 * location does not match EMOTICONREGEX.
	 */
	private int iChoice = -1;
	private String strPaletteChoice = null;
	private String strOmitPalette = null;
	private String strInitPalette = null;
	private String strHTML = null;
	/**
	 * Decides which widgets open() builds, so it must be set before open().
	 */
	private int itsType = TYPE_VIEWER;
	/**
	 * Position and size of 0 mean unset; open() applies a pair only when both of its values are
	 * non-zero.
	 */
	private int xDialog = 0;
	private int yDialog = 0;
	private int cxDialog = 0;
	private int cyDialog = 0;
	/**
	 * Combo index of the palette currently shown in the browser, or -1; paletteContentsChanged
	 * compares its index against this.
	 */
	private int iCurPal = -1;
	/**
	 * Set just before each setText/setUrl the dialog issues itself; the location listener clears
	 * it after every changing event.
	 */
	private boolean bIsChangingURL = false;
	private boolean result = false;
	/**
	 * Default of 480, replaced by the "maxDialogWidth" preference when that is positive.
	 */
	static int maxDialogWidth = 480;

	private Shell shell;
	private Combo cbPalettes = null;
	private Browser browser = null;
	private boolean ifClose = true;

	public PaletteViewerDialog(Shell shell) {
		super(shell, SWT.RESIZE | SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.MAX | SWT.BORDER);
	}
	
	//ifClose: defines whether a browser navigation closes the dialog in type TYPE_VIEWER or not.
	public PaletteViewerDialog(Shell shell, boolean ifClose) {
		super(shell, SWT.RESIZE | SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.MAX | SWT.BORDER);
		this.ifClose = ifClose;
	}
	
	static {
		// Zero or negative preference values leave the 480 default in place.
		if (ExPalettesPlugin.getDefault().getPrefAsInt("maxDialogWidth") > 0) //$NON-NLS-1$
			maxDialogWidth = ExPalettesPlugin.getDefault().getPrefAsInt("maxDialogWidth"); //$NON-NLS-1$
	}
	
	public boolean open() {
		shell = new Shell(getParent(), getStyle());
		
		shell.setText(getText());
		shell.setImage(ImageCache.getImage(ExPalettesPlugin.getDefault(),
				"smileys/Happy16x16.gif")); //$NON-NLS-1$

		FormLayout shellLayout = new FormLayout();
		shellLayout.marginWidth = 5;
		shellLayout.marginHeight = 5;
		shell.setLayout(shellLayout);
		
		// The palette picker never creates a browser, so browser stays null there and later code
		// guards with browser != null.
		if( itsType != TYPE_PALETTEPICKER ) {
		try {
			browser = new Browser(shell, SWT.BORDER);
			// Escape pressed inside the page closes the shell through asyncExec, so the close runs
			// on a later pass of the event loop; the disposal check covers a shell already gone by
			// then.
			browser.addBrowserListener("keypress", "esc", null, new Integer(27), new BrowserListener() { //$NON-NLS-1$ //$NON-NLS-2$
				public void handleEvent (Event event) {
					Display.getDefault().asyncExec (new Runnable() {
		            public void run() {
                        if (shell != null && !shell.isDisposed())
                        	shell.close();
                    }});
				}
			});
			
			// Gives the inner browser control a readable accessible name and value for screen
			// readers.
			browser.getRealBrowser().getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					e.result = Messages.Palettes;
				}
			});
			
			browser.getRealBrowser().getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
				public void getValue(AccessibleControlEvent e) {
					e.result = Messages.DefPalName;
				}	
			});
			
			// On Windows 7, focus arriving at either the wrapper or the inner browser is moved to
			// the accessible object of the inner control itself.
			if(OSUtils.isWin7()){
				browser.addListener(SWT.FocusIn, new Listener(){
					public void handleEvent(org.eclipse.swt.widgets.Event e) {
						browser.getRealBrowser().getAccessible().setFocus(ACC.CHILDID_SELF);	
					}
					
				});
				browser.getRealBrowser().addListener(SWT.FocusIn, new Listener(){
					public void handleEvent(org.eclipse.swt.widgets.Event e) {
						browser.getRealBrowser().getAccessible().setFocus(ACC.CHILDID_SELF);
					}
					
				});
			}
		} catch (SWTError error) {
			// Browser creation failed: open() returns false before the shell is shown or the event
			// loop starts.
			return false;
		}
		}

		// Initialize the GUI
		Button btnOK = null;
		if (itsType == TYPE_VIEWER) {
			if (strHTML != null) {
				// The viewer branch of the location listener does not consult this flag, but it
				// resets it like the other loads.
				bIsChangingURL = true;
				browser.setText(strHTML);
			}
			
			btnOK = new Button(shell, SWT.NONE);
			btnOK.setText(Messages.OK);
			FormData data = new FormData();
			// OK sits bottom-left; the browser fills everything above it with a 10-pixel gap.
			data.bottom = new FormAttachment(100, 0);
			data.left = new FormAttachment(0, 0);
			btnOK.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.bottom = new FormAttachment(btnOK, -10);
			browser.setLayoutData(data);
			
			browser.setShowContextMenu(false);
		} else if (itsType == TYPE_ITEMPICKER) {
			cbPalettes = new Combo(shell, 32780);
			cbPalettes.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					e.result = Messages.PalName;
				}
			});
			
			Button btnEdit = new Button(shell, SWT.NONE);
			btnEdit.setText(Messages.Edit);
			// Edit saves the combo text as the preference "Current Preference Palette", disposes
			// this dialog (result stays false unless set elsewhere) and then opens the palettes
			// preference page, parented to this dialog's parent shell when there is one.
			btnEdit.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					ExPalettesPlugin.getDefault().getPreferenceStore().setValue("Current Preference Palette", cbPalettes.getText()); //$NON-NLS-1$
					((Button)e.widget).getShell().dispose();
					Shell sh = getParent();
					if (sh != null)
						WorkbenchAdapter.showPreferences("com.ibm.collaboration.realtime.palettes.page1", sh); //$NON-NLS-1$
					else
						WorkbenchAdapter.showPreferences("com.ibm.collaboration.realtime.palettes.page1"); //$NON-NLS-1$
				}
			});

			// Edit is pinned bottom-right, the combo stretches from the left edge to 10 pixels
			// before Edit, and the browser fills the space above the combo.
			FormData data = new FormData();
			data.right = new FormAttachment(100, 0);
			data.bottom = new FormAttachment(100, 0);
			btnEdit.setLayoutData(data);
			
			data = new FormData();
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(btnEdit, -10);
			data.bottom = new FormAttachment(100, 0);
			cbPalettes.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.bottom = new FormAttachment(cbPalettes, -10);
			browser.setLayoutData(data);
			
			browser.setShowContextMenu(false);			
		}else if( itsType == TYPE_ITEMPICKER_NOCUSTOM ) {
			// No combo is created in this mode, so cbPalettes stays null and addPalettes takes its
			// no-combo branch.
			FormData data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 0);
			data.right = new FormAttachment(100, 0);
			data.bottom = new FormAttachment(100, 0);
			browser.setLayoutData(data);
			
			browser.setShowContextMenu(false);			
		} else {
			// Palette picker: label, combo at least 200 wide below it, and an OK/Cancel row below
			// the combo.
			Label lblName = new Label(shell, SWT.NONE);
			lblName.setText(Messages.PaletteName);

			cbPalettes = new Combo(shell, 32780);
			Composite buttons = new Composite(shell, SWT.NONE);
			
			btnOK = new Button(buttons, SWT.NONE);
			btnOK.setText(Messages.OK);

			Button btnCancel = new Button(buttons, SWT.NONE);
			btnCancel.setText(Messages.Cancel);
			// Cancel disposes without setting result, so open() returns false.
			btnCancel.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					((Button)e.widget).getParent().getShell().dispose();
				}
			});

			FormData data = new FormData();
			data.left = new FormAttachment(0, 0);
			data.top = new FormAttachment(0, 0);
			lblName.setLayoutData(data);
	
			data = new FormData();
			data.left = new FormAttachment(0, 0);
			data.top = new FormAttachment(lblName, 5);
			data.right = new FormAttachment(100, 0);
			data.width = 200;
			cbPalettes.setLayoutData(data);

			FillLayout layout = new FillLayout();
			layout.spacing = 10;
			layout.marginHeight = 5;
			buttons.setLayout(layout);
			data = new FormData();
			data.top = new FormAttachment(cbPalettes, 10);
			data.left = new FormAttachment(0, 0);
			buttons.setLayoutData(data);	
		}
		
		// Focus landing on the shell itself is handed on to the browser by tab traversal.
		shell.addListener(SWT.FocusIn, new Listener() {
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				if (browser != null)
					browser.traverse(SWT.TRAVERSE_TAB_NEXT, event);
			}
		});
		// The packed natural size becomes the minimum before any saved size or position overrides
		// it.
		shell.pack();
		Rectangle rc = shell.getBounds();
		if (rc != null)
			shell.setMinimumSize(rc.width, rc.height);
		if (cxDialog != 0 && cyDialog != 0)
			shell.setSize(cxDialog, cyDialog);
		if (xDialog != 0 && yDialog != 0)
			shell.setLocation(xDialog, yDialog);
			
		// Runs after layout so the combo is filled and the first palette page is loaded before the
		// shell appears.
		addPalettes(true);
		
		// Add listeners
		listenerShell();
		listenerBrowser();
		// OK exists only in viewer and palette-picker modes; it sets result and copies the combo
		// text into the palette choice.
		if (btnOK != null)
			btnOK.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					result = true;
					if (cbPalettes != null) {
						if (itsType != TYPE_ITEMPICKER_NOCUSTOM)
							strPaletteChoice = cbPalettes.getText();
					}
					((Button)e.widget).getParent().getShell().dispose();
				}
			});
		
		listenerPaletteChanged();
		// Registers as a model view only in the item-picker modes; listenerShell removes it again.
		addRemoveModelView(true);

		if (browser != null)
			browser.forceFocus();
		
		// Open the window
		shell.open();
		
		// Blocks in a local event loop until some handler disposes the shell, then returns
		// whatever result the handlers left.
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();              
		}
		
		return result;
	}
	
	/**
	 * Only item-picker modes retitle the shell: the combo text when the combo has items, otherwise
	 * the generic palettes title.
	 */
	void setTitle() {
		if (itsType == TYPE_ITEMPICKER || itsType == TYPE_ITEMPICKER_NOCUSTOM) {
			if (cbPalettes != null && cbPalettes.getItemCount() > 0) {
				shell.setText(cbPalettes.getText());
			} else
				shell.setText(Messages.Palettes);
		}
	}

	/**
	 * Rebuilds the combo from the model. In no-custom mode only the built-in default palette is
	 * listed, under its localized name at index 0, and its HTML is loaded. Otherwise every palette
	 * except the omitted one and the built-in default is listed; on the initial call
	 * strInitPalette is preselected, falling back to index 0, and the palette named by the combo
	 * text is loaded. With no combo, only no-custom mode does anything: it loads the built-in
	 * default page.
	 */
	public void addPalettes(boolean fIntial) {
		if (cbPalettes != null) {
			cbPalettes.removeAll();
			if (PalettesModel.getDefault() != null) {
				ArrayList<Palette> palettes = PalettesModel.getDefault().getPalettes();
				if (palettes != null) {
					if(itsType == TYPE_ITEMPICKER_NOCUSTOM){	
						strPaletteChoice = "RealDefaultPalette"; //$NON-NLS-1$
						for (Iterator<Palette> iter = palettes.iterator(); iter.hasNext(); ) {
							Palette palette = iter.next();
							// The built-in default is recognised by a case-insensitive name match
							// plus a getIsDefault string equal to "true" ignoring case.
							if(palette.getName().equalsIgnoreCase("RealDefaultPalette") //$NON-NLS-1$
								&& palette.getIsDefault().equalsIgnoreCase("true")){
								
								cbPalettes.add(Messages.DefPalName);
								iCurPal = 0;
								cbPalettes.select(0);
								
								if(browser != null && palette != null){
									String strHTML = palette.serializeHTML();
									bIsChangingURL = true; // a load of the dialog's own, not a pick
									if (strHTML.length() > 0)							
										browser.setText(strHTML);
									else
										browser.setUrl("about:blank"); //clear
								}	
								// Stops at the first matching entry.
								break;
							}			
						}
					}else{
						String strSelectPal = null;
						if (fIntial) {
							iCurPal = -1;
							strSelectPal = strInitPalette;
							strPaletteChoice = strInitPalette;
						}
	
						for (Iterator<Palette> iter = palettes.iterator(); iter.hasNext(); ) {
							Palette palette = iter.next();
							boolean fExist = true;
							// The omit match is exact and case-sensitive, unlike the
							// case-insensitive default check below.
							if (strOmitPalette != null &&
									palette.getName().compareTo(strOmitPalette) == 0)
								fExist = false;
							if(palette.getName().equalsIgnoreCase("RealDefaultPalette") //$NON-NLS-1$
								&& palette.getIsDefault().equalsIgnoreCase("true"))
								fExist = false;
							
							if (fExist) {							
								cbPalettes.add(palette.getName());
								// Example: palettes A, B, C with init "B" and nothing omitted
								// gives items A, B, C with B selected and iCurPal 1; with init "Z"
								// nothing is selected here and the fallback below picks A at index
								// 0.
								if (strSelectPal != null && fIntial &&
										strSelectPal.compareTo(palette.getName()) == 0) {
									iCurPal = cbPalettes.indexOf(palette.getName());
									cbPalettes.select(iCurPal);
								}
							}
						}
						if ((cbPalettes.getItemCount() > 0) && 
								fIntial && cbPalettes.getSelectionIndex() == -1) {
							cbPalettes.select(0);
							iCurPal = 0;
						}

						if (browser != null) {
							// The palette is looked up by the combo text; if the lookup returns
							// null the browser is left unchanged.
							Palette palette = PalettesModel.getDefault().getPalette(cbPalettes.getText());
							if (palette != null) {
								String strHTML = palette.serializeHTML();
								bIsChangingURL = true; // a load of the dialog's own, not a pick
								// Empty HTML clears the browser to about:blank instead of loading
								// an empty document.
								if (strHTML.length() > 0)
									browser.setText(strHTML);
								else
									browser.setUrl("about:blank");
							}
						}
					}
				}
			}
			setTitle();
		}else{
			if(itsType == TYPE_ITEMPICKER_NOCUSTOM) {
				if (PalettesModel.getDefault() != null) {
					ArrayList<Palette> palettes = PalettesModel.getDefault().getPalettes();
					if (palettes != null) {
						for (Iterator<Palette> iter = palettes.iterator(); iter.hasNext(); ) {
							Palette palette = iter.next();
							// Set on every pass, so the choice is "RealDefaultPalette" even if no
							// entry matches.
							strPaletteChoice = "RealDefaultPalette"; //$NON-NLS-1$
							if(palette.getName().equalsIgnoreCase("RealDefaultPalette") //$NON-NLS-1$
								&& palette.getIsDefault().equalsIgnoreCase("true")){
								
								if(browser != null && palette != null){
									String strHTML = palette.serializeHTML();
									bIsChangingURL = true; // a load of the dialog's own, not a pick
									if (strHTML.length() > 0)							
										browser.setText(strHTML);
									else
										browser.setUrl("about:blank"); //clear
								}	
								break;
							}	
						}
					}
				}
			}			
		}
	}
	
	/**
	 * Other modes neither register nor unregister, so calling this for them does nothing.
	 */
	public void addRemoveModelView(boolean fAdd) {
		if ((itsType == TYPE_ITEMPICKER || itsType == TYPE_ITEMPICKER_NOCUSTOM) && PalettesModel.getDefault() != null) {
			if (fAdd)
				PalettesModel.getDefault().addView(this);
			else
				PalettesModel.getDefault().removeView(this);
		}
	}
	
	public int getType() {
		return itsType;
	}
	
	public void setType(int newType) {
		itsType = newType;
	}
	
	/**
	 * Also overwritten with the final shell size when the shell is disposed.
	 */
	public void setDialogDims(int cx, int cy) {
		cxDialog = cx;
		cyDialog = cy;
	}

	public void setDialogPos(int x, int y) {
		xDialog = x;
		yDialog = y;
	}
	
	public int getDialogCX() {
		return cxDialog;
	}
	
	public int getDialogCY() {
		return cyDialog;
	}
	
	public int getChoice() {
		return iChoice;
	}
	
	public String getPaletteChoice() {
		return strPaletteChoice;
	}
	
	/**
	 * Compared exactly against palette names when the combo is filled.
	 */
	public void setOmitPalette(String strOmit) {
		strOmitPalette = strOmit;
	}
	
	/**
	 * Preselected on the initial fill and used as the starting palette choice.
	 */
	public void setInitPalette(String strInit) {
		strInitPalette = strInit;
	}
	
	// IPaletteView
	@Override
	public void paletteAdded(Palette palette) {
		if (cbPalettes != null) {
			// Rebuilds the list and reselects the previous entry by name; if that name is gone,
			// iCurPal becomes -1 and nothing is reselected here.
			String strSel = cbPalettes.getText();
			addPalettes(false);
			iCurPal = cbPalettes.indexOf(strSel); 
			if (iCurPal != -1)
				cbPalettes.select(iCurPal);
			setTitle();
		}
	}
	
	@Override
	public void paletteRenamed(String oldName, String newName) {
		if (cbPalettes != null) {
			String strSel = cbPalettes.getText();
			// If the shown palette is the one renamed, the new name is reselected; for example
			// renaming the shown "Work" to "Job" reselects "Job" and makes it the choice.
			if (oldName.compareTo(strSel) == 0)
				strSel = newName;
				
			addPalettes(false);
			iCurPal = cbPalettes.indexOf(strSel); 
			cbPalettes.select(iCurPal);
			strPaletteChoice = strSel;
			setTitle();
		}
	}

	@Override
	public void paletteContentsChanged(int index, Palette palette) {
		// Reloads only when the changed palette's index equals the one currently shown.
		if (index == iCurPal && browser != null) {
			bIsChangingURL = true;
			browser.setText(palette.serializeHTML());
		}
	}

	@Override
	public void paletteRemoved(int index) {
		if (cbPalettes != null) {
			// Removing the shown palette clears the text, choice and browser; otherwise the shown
			// entry's index is recomputed by name, since later items shift down (shown at 3,
			// removed 1, now at 2).
			cbPalettes.remove(index);
			if (iCurPal == index) {
				cbPalettes.setText(""); //$NON-NLS-1$
				strPaletteChoice = ""; //$NON-NLS-1$
				if (browser != null) {
					bIsChangingURL = true;
					browser.setUrl("about:blank"); //$NON-NLS-1$
				}
				iCurPal = -1;
			} else
				iCurPal = cbPalettes.indexOf(cbPalettes.getText());
			setTitle();
		}
	}

	/**
	 * Used only by viewer mode, which loads this HTML in open().
	 */
	public void setHTML(String strHTML) {
		this.strHTML = strHTML;
	}
	
	void listenerShell() {
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Saves the final size so getDialogCX/getDialogCY return it after open() ends,
				// letting a caller reuse it for the next dialog.
				Rectangle rc = shell.getBounds();
				if (rc != null) {
					cxDialog = rc.width;
					cyDialog = rc.height;
				}
				addRemoveModelView(false);
			}
		});
		
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				addRemoveModelView(false);
			}
		});

		// Except on Linux, losing activation unregisters and disposes the shell, ending open()
		// with whatever result is set.
		if (!OSUtils.isLinux()) {
			shell.addShellListener(new ShellAdapter() {
				public void shellDeactivated(ShellEvent e) {
					addRemoveModelView(false);
					shell.dispose();
				}
			});
		}
	}

	void listenerBrowser() {
		if (browser != null) {
			browser.addTraverseListener(new TraverseListener() {
				public void keyTraversed(TraverseEvent e) {
					// Escape traversal closes the shell, which fires the Close listener and then
					// disposal.
					if (e.detail == SWT.TRAVERSE_ESCAPE) {
						shell.close();
					}
				}
			});
			browser.addLocationListener(new LocationListener() {
				public void changed(LocationEvent event) {
				}
				
				// Viewer mode treats any navigation as success, disposes when ifClose is set, and
				// always cancels it. Picker modes skip loads flagged by bIsChangingURL; any other
				// navigation is a pick: the number is parsed from a location longer than six
				// characters, staying -1 if it doesn't match or the digits overflow an int, then
				// the palette name is recorded, result is set, the shell is disposed and the
				// navigation cancelled.
				public void changing(LocationEvent event) {
					if(itsType == TYPE_VIEWER){
						result = true;
						if(ifClose) {
							browser.getParent().getShell().dispose();
						}
						event.doit = false;
					}else{
						if (!bIsChangingURL) {
							String strURL = event.location;
							if (strURL != null && strURL.length() > 6) {
								Integer nChoice = new Integer(-1);
								Matcher matcher = EMOTICONREGEX.matcher(strURL);
								if (matcher.matches()) {
									try {
										nChoice = Integer.parseInt(matcher.group(1));
									} catch (NumberFormatException nfe) {
										// ignore invalid URLs
									}
								}
								iChoice = nChoice;
							}
							if (cbPalettes != null) {
								if (itsType != TYPE_ITEMPICKER_NOCUSTOM)
									strPaletteChoice = cbPalettes.getText();
							}
							result = true;
							browser.getParent().getShell().dispose();
							event.doit = false;
						}
					}
					// Cleared after every changing event, so a flag set before a load covers only
					// the first navigation that follows.
					bIsChangingURL = false;
				}
			});
		}
	}

	void listenerPaletteChanged() {
		if (cbPalettes != null) {
			cbPalettes.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Reselecting the palette that is already the choice does nothing.
					if (!cbPalettes.getText().equals(strPaletteChoice)) {
						iCurPal = cbPalettes.indexOf(cbPalettes.getText());
						if (itsType != TYPE_ITEMPICKER_NOCUSTOM)
							strPaletteChoice = cbPalettes.getText();
						if (PalettesModel.getDefault() != null && browser != null) {
							Palette palette = PalettesModel.getDefault().getPalette(cbPalettes.getText());
							if (palette != null) {
								bIsChangingURL = true;
								String strHTML = palette.serializeHTML();
								if (strHTML.length() > 0)							
									browser.setText(strHTML);
								else
									browser.setUrl("about:blank"); //clear all
							}
							// The title updates only when the model and browser both exist.
							setTitle();
						}
					}
				}
			});
		}
	}

}
