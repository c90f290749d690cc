/*
 * Builds the search strip of the chat history viewer: a search icon label, a single-line styled
 * text field with a prompt, a "selected only" check box and a search control, arranged with
 * FormLayout inside a composite that fills its parent. A search can start from Enter in the text
 * field, from Return-type keys or a mouse-up on the search control, or from a button selection in
 * high contrast. Each of these calls ChatHistoryViewer.getInstance().searchTranscripts with the
 * field text and whether the check box is both visible and selected. The prompt string
 * Messages.search_whattodo doubles as the empty marker, and a modify listener enables the search
 * control only while the field holds text other than the prompt. With high contrast off, paint
 * listeners draw gradient backgrounds, corner images and a rounded search button by hand; with
 * high contrast on, native widgets are used and only focus rectangles are drawn.
 */
package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.chat.logging.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.CustomAccessibleEvent;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Chat history viewer search UI bar
 */
public class ChatHistoryViewerSearchBar{

	/**
	 * Outer composite returned by getBar; it gets FormData attaching it to all four sides of the
	 * parent, so the parent must use FormLayout.
	 */
	private Composite cmpTotal; 
	private Composite cmpBar;
	/**
	 * Typed as Control because it is a hand-painted CLabel normally and a native Button in high
	 * contrast; casts elsewhere pick the type by calling SwtUtils.usingHighContrast() again.
	 */
	private Control btnSearch;
	/**
	 * Holds the prompt while empty and unfocused; code tells real input from the prompt by
	 * comparing the text to Messages.search_whattodo.
	 */
	private StyledText txtSearch;
	private Button btnSelectedOnly;
	/**
	 * Loaded lazily by the check box paint listener on non-Linux platforms; null until the box is
	 * first painted in the matching state.
	 */
	private Image checkedImg;
	private Image uncheckedImg;
	/**
	 * Written by the mouse-track listener and read by the search control's paint listener to
	 * choose the hover fill.
	 */
	private boolean hoverOnBtn = false;
	/**
	 * Text read to screen readers after the search label; each modify of the field and each
	 * setAccessibleStr call overwrites it.
	 */
	private String accessibleStr = "";
	private CLabel searchLabel;
	/**
	 * Corner composites exist only when high contrast is off and the platform is neither classic
	 * Windows UI nor Mac Yosemite or later; otherwise they stay null and layoutBar checks for
	 * that.
	 */
	private Composite leftCornerCom;
	private Composite rightCornerCom;
	/**
	 * Fill, text, border and hover colors for the hand-painted search control.
	 */
	private Color btnDisabledColorFrom;
	private Color btnEnabledColorFrom;
	private Color btnDisabledTextColor;
	private Color btnEnabledTextColor;
	private Color btnBorderColor;
	private Color btnHoverColor;
	/**
	 * Loaded whenever high contrast is off, even when the corner composites are not created.
	 */
	private Image leftCornerImg = null;
	private Image rightCornerImg = null;
	
	/**
	 * Creates every control, registers all behaviour as listeners, then calls layoutBar last
	 * because its attachments refer to the controls made here.
	 */
	public ChatHistoryViewerSearchBar(Composite parent) {
		
		// These fields are always null on a new instance, so each check passes and every color is
		// fetched from ColorCache.
		if(btnDisabledColorFrom==null) btnDisabledColorFrom = ColorCache.getColor("HISTORY_BUTTON_DISABLED_COLOR");
		if(btnEnabledColorFrom==null) btnEnabledColorFrom = ColorCache.getColor("HISTORY_BUTTON_ENABLED_COLOR");
		if(btnDisabledTextColor==null) btnDisabledTextColor = ColorCache.getColor("HISTORY_BUTTON_DISABLED_TEXT_COLOR");
		if(btnEnabledTextColor==null) btnEnabledTextColor = ColorCache.getColor("HISTORY_BUTTON_ENABLED_TEXT_COLOR");
		if(btnBorderColor==null) btnBorderColor = ColorCache.getColor("HISTORY_BUTTON_BORDER_COLOR");
		if(btnHoverColor==null) btnHoverColor = ColorCache.getColor("HISTORY_BUTTON_HOVER_COLOR");
		
		// Make cmpTotal fill the entire parent composite
		cmpTotal = new Composite(parent, SWT.NONE);
		FormData fdCmpTotal = new FormData();
		fdCmpTotal.left = new FormAttachment(0,0);
		fdCmpTotal.right = new FormAttachment(100,0);
		fdCmpTotal.top = new FormAttachment(0,0);
		fdCmpTotal.bottom = new FormAttachment(100,0);
		cmpTotal.setLayoutData(fdCmpTotal);
		
		// Sub-composite cmpBar
		cmpBar = new Composite(cmpTotal, SWT.NONE);
		
		// Disposal only drops the references; the images come from ImageCache and are not disposed
		// here.
		cmpBar.addListener(SWT.Dispose, new Listener()
			{
				public void handleEvent(Event arg0)
				{
					if(checkedImg !=null)
					{
						checkedImg = null;
					}
					if(uncheckedImg !=null)
					{
						uncheckedImg = null;
					}
				}
				
			});
		
		Image searchImg = ImageCache.getImage(UiPlugin.getDefault(), ImageCache.getPathOfImage(ImageCache.SEARCH_ICON_IMG));
		searchLabel = new CLabel(cmpBar,  SWT.CENTER|SWT.TRANSPARENT);
		searchLabel.setImage(searchImg);
		// Create a zero-sized text control
		Text aText = new Text(cmpBar, SWT.NONE);
		
		FormData fdZero = new FormData();
		fdZero.height = 0;
		fdZero.width = 0;
		// Attached at 100 percent plus 100 pixels from the top, which puts this zero-sized field
		// below the bar's bottom edge.
		fdZero.top = new FormAttachment(100,100);
		aText.setLayoutData(fdZero);
		// High contrast always gets a bordered field; otherwise the border is dropped only on Mac
		// Yosemite or later.
		if (!SwtUtils.usingHighContrast()) {
			if (!OSUtils.isMacYosemiteOrAbove()) {
				txtSearch = new StyledText(cmpBar, SWT.SINGLE | SWT.BORDER);
			} else {
				txtSearch = new StyledText(cmpBar, SWT.SINGLE);
			}
			
			// Four pixels above and below plus two on the left give the typed text room inside the
			// field.
			txtSearch.setTopMargin(4);
			txtSearch.setBottomMargin(4);
			txtSearch.setLeftMargin(2);
			if (OSUtils.isMac()) {
				leftCornerImg = ImageCache.getImage("images/search/ST9_rounded-corners_left_mac.png");
				rightCornerImg = ImageCache.getImage("images/search/ST9_rounded-corners_right_mac.png");
			} else {
				leftCornerImg = ImageCache.getImage("images/search/ST9_rounded-corners_left.png");
				rightCornerImg = ImageCache.getImage("images/search/ST9_rounded-corners_right.png");
			}
			if (!OSUtils.isWinClassicUI() && !OSUtils.isMacYosemiteOrAbove()) {
				leftCornerCom = new Composite(cmpBar, SWT.NONE);
				leftCornerCom.addListener(SWT.Paint, new Listener() {
					public void handleEvent(Event e) {
						// Fills the bar's vertical gradient first, then stretches a slice of the
						// corner image, skipping two pixels at its top and bottom, over the whole
						// composite.
						Rectangle bounds = leftCornerCom.getBounds();
						e.gc.setForeground(ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"));
						e.gc.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"));
						e.gc.fillGradientRectangle(0, 0, bounds.width, bounds.height, true);
						Rectangle imgBounds = leftCornerImg.getBounds();
						e.gc.drawImage(leftCornerImg, 0, 2, bounds.width, imgBounds.height - 4, e.x, e.y, bounds.width, bounds.height);
					}
				});
				rightCornerCom = new Composite(cmpBar, SWT.NONE);
				rightCornerCom.addListener(SWT.Paint, new Listener() {
					public void handleEvent(Event e) {
						Rectangle bounds = rightCornerCom.getBounds();
						e.gc.setForeground(ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"));
						e.gc.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"));
						e.gc.fillGradientRectangle(0, 0, bounds.width, bounds.height, true);
						Rectangle imgBounds = leftCornerImg.getBounds();
						// Copies a 7-pixel-wide slice starting at x 21 of the right corner image,
						// matching the width of 7 that layoutBar gives this composite.
						e.gc.drawImage(rightCornerImg, 21, 2, 7, imgBounds.height - 4, e.x, e.y, bounds.width, bounds.height);
					}
				});
			}
		} else {
			txtSearch = new StyledText(cmpBar, SWT.SINGLE | SWT.BORDER);
		}
		// Starts with the prompt; the focus listener clears it when the user enters the field.
		txtSearch.setText(Messages.search_whattodo);
		// The field's own foreground is kept so focusGained can restore it once the greyed prompt
		// is removed.
		final Color clrOldTxtForeground	= txtSearch.getForeground();
		final Color clrTxtForeground	= ColorCache.getColor("SEARCH_WHAT_TO_DO");
		if (!SwtUtils.usingHighContrast()) {
			txtSearch.setForeground(clrTxtForeground);
		}
		// Button to let user decide whether to search for text within selected files or not
		btnSelectedOnly = new Button(cmpBar, SWT.CHECK | SWT.TRANSPARENT );
		btnSelectedOnly.setText(Messages.btn_selectedonly);
		// Reports the fixed label as value, a check button role, and checked or normal from the
		// current selection.
		btnSelectedOnly.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getValue(AccessibleControlEvent e) {
				e.result = Messages.btn_selectedonly;				
			}
			public void getRole(AccessibleControlEvent e) {
				e.detail = ACC.ROLE_CHECKBUTTON;
			}
			public void getState(AccessibleControlEvent e) {
				e.detail = btnSelectedOnly.getSelection() ? ACC.STATE_CHECKED : ACC.STATE_NORMAL;
			}
		});
		// Redraws on traversal so the paint listener can add or remove its focus rectangle; doit
		// true lets traversal continue.
		btnSelectedOnly.addListener(SWT.Traverse, new Listener()
		{

			public void handleEvent(Event arg0)
			{
					btnSelectedOnly.redraw();	
					arg0.doit = true;
			}
			
			
		});
		
		btnSelectedOnly.addFocusListener(new FocusListener(){

			public void focusGained(FocusEvent arg0)
			{
				btnSelectedOnly.redraw();
				
			}

			public void focusLost(FocusEvent arg0)
			{
				btnSelectedOnly.redraw();
			}
			
		});
		if (!SwtUtils.usingHighContrast()) {
			btnSearch = new CLabel(cmpBar, SWT.NONE);
		} else {
			btnSearch = new Button(cmpBar, SWT.NONE);
		}
		// Starts disabled; the modify listener enables it once real text is typed.
		btnSearch.setEnabled(false);
		if (!SwtUtils.usingHighContrast()) {
			btnSearch.setBackground(ColorCache.getColor("CHATHISTORY_BTN_BACKGROUND"));
			btnSearch.setForeground(ColorCache.getColor("CHATWINDOW_SASH_COLOR"));
			btnSearch.pack();
			btnSelectedOnly.setForeground(ColorCache.getColor("CHATWINDOW_SASH_COLOR"));
		}
		
		// The padding spaces widen the packed size; the custom paint draws Messages.btn_search
		// without them, centred in that wider area.
		if (!SwtUtils.usingHighContrast()) {
			((CLabel)btnSearch).setText("  " + Messages.btn_search + "  ");
		} else {
			((Button)btnSearch).setText("  " + Messages.btn_search + "  ");
		}
		btnSearch.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getValue(AccessibleControlEvent e) {
				e.result = Messages.btn_search;				
			}
			public void getRole(AccessibleControlEvent e) {
				e.detail = ACC.ROLE_PUSHBUTTON;
			}
			public void getState(AccessibleControlEvent e) {
				e.detail = ACC.STATE_SELECTED;
			}
		});
		// Packed again after the text is set so the preferred size includes the label.
		btnSearch.pack();
		btnSearch.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.btn_search;
			}
		});
		// Only the native Button fires selection events, so this path exists only in high
		// contrast, and both selection kinds run the same check.
		if (SwtUtils.usingHighContrast()) {
			((Button)btnSearch).addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent arg0) {
				
					// Searches only if the text is not the prompt (ignoring case) and not blank
					// after trimming; for example "   " trims to length 0 and nothing happens.
					if ((txtSearch != null) && (txtSearch.getText() != null) && !(Messages.search_whattodo.equalsIgnoreCase(txtSearch.getText())) && txtSearch.getText().trim().length() > 0) {
						// Perform the search
						ChatHistoryViewer.getInstance().searchTranscripts(txtSearch.getText(), (btnSelectedOnly.getVisible() && btnSelectedOnly.getSelection()));
					}
				}

				public void widgetSelected(SelectionEvent arg0) {
				
					widgetDefaultSelected(arg0);
				}
			});
		}
		btnSearch.addListener(SWT.KeyUp, new Listener(){
			public void handleEvent(Event event) {
				// Reacts on key release only while the control is enabled; unlike the mouse and
				// text-field paths it leaves the control enabled after starting a search.
				if(btnSearch.isEnabled() && (event.keyCode == SWT.CR || event.keyCode == SWT.LF || event.keyCode == SWT.KEYPAD_CR || event.keyCode == 4)){
					if (txtSearch != null) {
						if (txtSearch.getText() != null) {
							if (!Messages.search_whattodo.equalsIgnoreCase(txtSearch.getText())) {
								if (txtSearch.getText().trim().length() > 0) {
									// Perform the search
									ChatHistoryViewer.getInstance().searchTranscripts(txtSearch.getText(), (btnSelectedOnly.getVisible() && btnSelectedOnly.getSelection()));
								}
							}
						}
					}
				}
			}
		});
		btnSearch.addListener(SWT.MouseUp, new Listener(){
			public void handleEvent(Event event) {
				// Start a search when the button is clicked
				if(!SwtUtils.usingHighContrast() && btnSearch.isEnabled() && txtSearch !=null){
					if (txtSearch.getText() != null) {
						if (!Messages.search_whattodo.equalsIgnoreCase(txtSearch.getText())) {
							if (txtSearch.getText().trim().length() > 0) {
								btnSearch.setEnabled(false);
								btnSearch.redraw();
								ChatHistoryViewer.getInstance().searchTranscripts(txtSearch.getText(),(btnSelectedOnly.getSelection() && btnSelectedOnly.getVisible()));
							}
						}
					}
				}
			}
		});
		btnSearch.addListener(SWT.Traverse, new Listener()
		{

			public void handleEvent(Event arg0)
			{
					btnSearch.redraw();	
					arg0.doit = true;
			}
			
			
		});
		
		btnSearch.addFocusListener(new FocusListener(){

			public void focusGained(FocusEvent arg0)
			{
				btnSearch.redraw();
			}

			public void focusLost(FocusEvent arg0)
			{
				btnSearch.redraw();
			}
			
		});
		btnSearch.addListener(SWT.Paint, new Listener()
			{
			public void handleEvent(Event arg0) {
				GC gc = arg0.gc;
				Color oldBgColor = gc.getBackground();
				Color oldFgColor = gc.getForeground();
			
				
				// In high contrast the native button paints itself and this listener only adds the
				// focus rectangle below.
				if (!SwtUtils.usingHighContrast()) {
					Rectangle selectedButtonBound = btnSearch.getBounds();
					gc.setForeground(ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"));
					gc.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"));
					// The gradient is filled two pixels taller than the control's bounds.
					gc.fillGradientRectangle(0, 0, selectedButtonBound.width, selectedButtonBound.height + 2 ,true);
					
					// Draw the rounded rectangle
					if (btnSearch.isEnabled()) {
						gc.setBackground(hoverOnBtn ? btnHoverColor : btnEnabledColorFrom);
					} else {
						gc.setBackground(btnDisabledColorFrom);
					}
					// The rounded fill covers the event area; the border is drawn only when
					// enabled, inset by one pixel so its stroke stays inside.
					gc.fillRoundRectangle(0,0,arg0.width,arg0.height,3,3);
					
					if (btnSearch.isEnabled()) {
						gc.setForeground(btnBorderColor);
						gc.drawRoundRectangle(0,0,arg0.width-1,arg0.height-1,3,3);
					}
					
					// Draw the text itself
					gc.setForeground(btnSearch.isEnabled() ? btnEnabledTextColor : btnDisabledTextColor);
					Point txtSize = gc.textExtent(Messages.btn_search);
					// Centres the label: with a 80-pixel-wide area and 50-pixel-wide text, drawing
					// starts 15 pixels in from arg0.x.
					gc.drawText(Messages.btn_search, arg0.x+(arg0.width-txtSize.x)/2, arg0.y+(arg0.height-txtSize.y)/2, true);
				}
				if(btnSearch.isFocusControl())
				{
					gc.drawFocus(arg0.x, arg0.y, arg0.width, arg0.height);
				}
				// The GC colors are restored so later painting on the same GC is not affected.
				gc.setBackground(oldBgColor);
				gc.setForeground(oldFgColor);
				
			}	
		});
		
		// Add the accessibility text
		
		btnSelectedOnly.getAccessible().addAccessibleListener(new AccessibleAdapter(){
			public void getName(AccessibleEvent e) {
				e.result = Messages.btn_selectedonly;
			}
		});
		btnSelectedOnly.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getValue(AccessibleControlEvent e) {
				e.result = Messages.btn_selectedonly;				
			}
		});
		// The check box parent is cmpBar, which also receives a value listener for the text field
		// further down.
		btnSelectedOnly.getParent().getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getValue(AccessibleControlEvent e) {
				e.result = Messages.btn_selectedonly;				
			}
		});
			
			
		
		
		// Enable the search button once text is entered
		txtSearch.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				
				String search = txtSearch.getText();
				// Compares to the prompt case-sensitively and does not trim, so whitespace-only
				// text enables the control even though the mouse and key-up paths then refuse to
				// search.
				btnSearch.setEnabled(search != null && search.length() != 0 && !search.equals(Messages.search_whattodo));
				btnSearch.redraw();
				// setText calls in the focus listeners also fire this listener, so restoring the
				// prompt on focus loss sets accessibleStr to the prompt and disables the control.
				accessibleStr = search;
			}});
		txtSearch.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e)
			{
				// Enter searches only while the search control is enabled, disabling it first to
				// block repeats.
				if((btnSearch.isEnabled())&&(e.character == '\n'  || e.character == '\r'))
				{
					btnSearch.setEnabled(false);
					btnSearch.redraw();
					ChatHistoryViewer.getInstance().searchTranscripts(txtSearch.getText(), (btnSelectedOnly.getSelection() && btnSelectedOnly.getVisible()));
				}
				else if (e.stateMask == (OSUtils.isMac() ? SWT.COMMAND : SWT.CTRL) && e.keyCode == 'a')
				{
					((StyledText)e.widget).selectAll();
				}
				else if (e.keyCode == SWT.DEL)
				{
					// the delete key is not passed on to the viewer
				}
				else
				{
					// Every key not handled above, including plain letters, is also passed to the
					// viewer.
					ChatHistoryViewer.getInstance().keyPressed(e);
				}
			}


		});

		
		
		// Add listeners for the case when users sets focus to the text box - clears whatToDo message instead
		txtSearch.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent arg0) {
				// The prompt is cleared only on an exact match, the normal color is restored, and
				// a CustomAccessibleEvent is sent on cmpBar.
				if(txtSearch.getText().equals(Messages.search_whattodo)){
					
					txtSearch.setForeground(clrOldTxtForeground);
					txtSearch.setText("");
					CustomAccessibleEvent.notifyEvent(txtSearch.getParent(), -839909668, -34812433);
				}					
			}
			public void focusLost(FocusEvent e) {
				
				// A blank field gets the prompt back, greyed again unless high contrast is on.
				if (txtSearch.getText().trim().length() == 0) {
					if (!SwtUtils.usingHighContrast()) {
						txtSearch.setForeground(clrTxtForeground);
					}
					txtSearch.setText(Messages.search_whattodo);
				}
			}
		});
		
		
		
		txtSearch.getAccessible().addAccessibleListener(new AccessibleAdapter(){
			public void getName(AccessibleEvent e) {
				// The name is the search label alone when accessibleStr is null or empty,
				// otherwise the label, a space and accessibleStr.
				if(accessibleStr!=null && accessibleStr.length() != 0){
					e.result = Messages.search_text_to_read + " " + accessibleStr;
				}
				else{
					e.result = Messages.search_text_to_read;
				}
			}
		});
		
		txtSearch.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getValue(AccessibleControlEvent e) {
				if(accessibleStr!=null && accessibleStr.length() != 0){
					e.result = Messages.search_text_to_read + " " + accessibleStr;
				}
				else{
					e.result = Messages.search_text_to_read;
				}				
			}
		});
		// cmpBar is the field's parent too, so this adds a second value listener to the same
		// composite the check box used.
		txtSearch.getParent().getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getValue(AccessibleControlEvent e) {
				if(accessibleStr!=null && accessibleStr.length() != 0){
					e.result = Messages.search_text_to_read + " " + accessibleStr;
				}
				else{
					e.result = Messages.search_text_to_read;
				}				
			}
		});
		
		btnSearch.addMouseTrackListener(new MouseTrackListener() {

			// Enter and hover set the flag and exit clears it; each redraws so the paint listener
			// switches between hover and enabled fill.
			public void mouseEnter(MouseEvent e) {
				hoverOnBtn = true;
				btnSearch.redraw();
			}

			public void mouseExit(MouseEvent e) {
				hoverOnBtn = false;
				btnSearch.redraw();
			}

			public void mouseHover(MouseEvent e) {
				hoverOnBtn = true;
				btnSearch.redraw();
			}
			
		});
		if (!SwtUtils.usingHighContrast()) {
			// Backgrounds match the gradient end color so areas not repainted by the listeners
			// below blend in.
			cmpBar.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"));
			btnSelectedOnly.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"));
			btnSelectedOnly.setForeground(ColorCache.getColor("QUICKFIND_BORDER"));
			searchLabel.setForeground(ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"));
			searchLabel.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"));
			cmpTotal.setForeground(ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"));
			cmpTotal.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"));
			
			searchLabel.addListener(SWT.Paint, new Listener() {
				public void handleEvent(Event e) {
					GC gc = e.gc;
					Color oldBgColor = gc.getBackground();
					Color oldFgColor = gc.getForeground();
					gc.setForeground(ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"));
					gc.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"));
					gc.fillGradientRectangle(e.x, e.y, e.width, e.height, true);
					// Centres the icon vertically: with a 24-pixel-tall area and a 16-pixel image
					// it is drawn at y 4.
					gc.drawImage(searchLabel.getImage(), 0, (e.height - searchLabel.getImage().getImageData().height) / 2);
					
					gc.setForeground(oldFgColor);
					gc.setBackground(oldBgColor);
				}
			});
			
			cmpTotal.addListener(SWT.Paint, new Listener() {
				public void handleEvent(Event e) {
					GC gc = e.gc;
					Color oldBgColor = gc.getBackground();
					Color oldFgColor = gc.getForeground();
					gc.setForeground(ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"));
					gc.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"));
					gc.fillGradientRectangle(e.x, e.y, e.width, e.height, true);
					
					gc.setForeground(oldFgColor);
					gc.setBackground(oldBgColor);
				}
			});
			btnSelectedOnly.addListener(SWT.Paint, new Listener()
			{ 
			public void handleEvent(Event arg0) {
			
				GC gc = arg0.gc;
				Color oldBgColor = gc.getBackground();
				Color oldFgColor = gc.getForeground();
				gc.setForeground(ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"));
				gc.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"));
				if(OSUtils.isLinux()){
					// On Linux the gradient skips the band from 4 to 16 pixels, leaving that part
					// of the check box unpainted, and no check image is drawn.
					gc.fillGradientRectangle(arg0.x + 16, arg0.y, arg0.width, arg0.height, true);
					gc.fillGradientRectangle(arg0.x, arg0.y, 4, arg0.height, true);
				}else{
					gc.fillGradientRectangle(arg0.x, arg0.y, arg0.width, arg0.height, true);
					// Each image is loaded lazily, only once the check box has first been painted
					// in that state. The Dispose listener on cmpBar clears both; the cache owns them.
					if(checkedImg == null )
					{
						if(btnSelectedOnly.getSelection())
						{
							checkedImg = ImageCache.getImage(ChatHistoryPlugin.getDefault(), "icons/checked.png");
						}
					}
					
					if(uncheckedImg == null)
					{		
						
						if(!btnSelectedOnly.getSelection())
						{
							uncheckedImg = ImageCache.getImage(ChatHistoryPlugin.getDefault(), "icons/unchecked.png");
						}
						
					}
					if(OSUtils.isWin32()){
						// On Windows both offsets scale with horizontal DPI over 96, so at 144 DPI
						// the image lands at (3, 10); platforms other than Windows, Mac and Linux
						// draw no image.
						gc.drawImage(btnSelectedOnly.getSelection() ? checkedImg: uncheckedImg, 2 * Display.getDefault().getDPI().x / 96, 7 * Display.getDefault().getDPI().x / 96);	
					} else if(OSUtils.isMac()){
						gc.drawImage(btnSelectedOnly.getSelection() ? checkedImg: uncheckedImg, 2, 7);
					}
				}
				Point txtSize = gc.textExtent(btnSelectedOnly.getText());
				
				gc.setForeground(ColorCache.getColor("CHATWINDOW_SASH_COLOR"));
				// Text starts 20 pixels in, after the indicator; when it is taller than the area
				// it is drawn 4 pixels above the top instead of centred.
				if (arg0.height - txtSize.y < 0) {
					gc.drawText(Messages.btn_selectedonly, arg0.x + 20, arg0.y - 4, true);
				} else {
					gc.drawText(Messages.btn_selectedonly, arg0.x + 20, arg0.y + (arg0.height - txtSize.y) / 2, true);
				}
				if(btnSelectedOnly.isFocusControl())
				{
					gc.setForeground(ColorCache.getColor("CHATWINDOW_SASH_COLOR"));
					gc.drawFocus(arg0.x, arg0.y, arg0.width, arg0.height);
				}
				
				gc.setForeground(oldFgColor);
				gc.setBackground(oldBgColor);
				
			}			
			
			});
			// The bar repaints its damaged region with the same vertical gradient as the other
			// controls.
			cmpBar.addListener(SWT.Paint, new Listener() {
				public void handleEvent(Event arg0) {
					GC gc = arg0.gc;
					Color oldBgColor = gc.getBackground();
					Color oldFgColor = gc.getForeground();
					gc.setForeground(ColorCache.getColor("QUICKFIND_GRADIENT_FROM_ONEUI"));
					gc.setBackground(ColorCache.getColor("QUICKFIND_GRADIENT_TO_ONEUI"));
					gc.fillGradientRectangle(arg0.x, arg0.y, arg0.width, arg0.height, true);
					
					gc.setForeground(oldFgColor);
					gc.setBackground(oldBgColor);
				}
			});
		}

		
		// Layout runs after every control and color is set up; packing then sizes cmpTotal to the
		// preferred size of the bar.
		layoutBar();
		// Pack and relayout everything
		cmpTotal.pack();
		cmpTotal.layout();
	}		
	/** 
	* Creates the attached layout for the bar and the controls within.
	*/
	private void layoutBar(){
		// Both composites switch to FormLayout here, and cmpBar is packed before any child
		// receives layout data.
		cmpTotal.setLayout(new FormLayout());
		cmpBar.setLayout(new FormLayout());
		cmpBar.pack();

		FormData dataFiller = new FormData();

		// Position the bar
		FormData dataCmpBar = new FormData();
		dataCmpBar.top = new FormAttachment(0,0);
		dataCmpBar.left = new FormAttachment(0,0);
		dataCmpBar.right = new FormAttachment(100,0);
		dataCmpBar.bottom = new FormAttachment(100);
		cmpBar.setLayoutData(dataCmpBar);
		FormData dataSearchImg = new FormData();
		dataSearchImg.left = new FormAttachment(0, 0);
		dataSearchImg.top = new FormAttachment(0, 0);
		dataSearchImg.bottom = new FormAttachment(100);
		searchLabel.setLayoutData(dataSearchImg);
		// Position the text box
		if (SwtUtils.usingHighContrast()) {
			dataFiller = new FormData();
			// High contrast keeps 10 pixels between the field and both the icon and the check box.
			dataFiller.left = new FormAttachment(searchLabel, 10);
			dataFiller.right = new FormAttachment(btnSelectedOnly, -10);
			dataFiller.top = new FormAttachment(searchLabel, 0, SWT.TOP);
			dataFiller.bottom = new FormAttachment(100);
			txtSearch.setLayoutData(dataFiller);
		} else {
			if (leftCornerCom != null) {
				FormData dataLeftCorner = new FormData();
				dataLeftCorner.top = new FormAttachment(txtSearch, 0, SWT.TOP);
				dataLeftCorner.left = new FormAttachment(searchLabel, 0, SWT.RIGHT);
				dataLeftCorner.bottom = new FormAttachment(txtSearch, 0, SWT.BOTTOM);
				// The left corner is 6 pixels wide and spans the text field vertically by
				// attaching to its top and bottom.
				dataLeftCorner.width = 6;
				leftCornerCom.setLayoutData(dataLeftCorner);
			}
			
			dataFiller = new FormData();
			dataFiller.top = new FormAttachment(0, 1);
			if (leftCornerCom != null) {
				// Offsets of -1 and +1 make the field overlap each corner by one pixel; moveAbove
				// then raises the corners so they paint over the field's edges.
				dataFiller.left = new FormAttachment(leftCornerCom, -1);
			} else {
				dataFiller.left = new FormAttachment(searchLabel, 0, SWT.RIGHT);
			}
			if (rightCornerCom != null) {
				dataFiller.right = new FormAttachment(rightCornerCom, 1);
			} else {
				dataFiller.right = new FormAttachment(btnSelectedOnly, -3, SWT.LEFT);
			}
			txtSearch.setLayoutData(dataFiller);
			if (leftCornerCom != null) {
				leftCornerCom.moveAbove(txtSearch);
			}
			if (rightCornerCom != null) {
				FormData dataRightCorner = new FormData();
				dataRightCorner.top = new FormAttachment(txtSearch, 0, SWT.TOP);
				dataRightCorner.right = new FormAttachment(btnSelectedOnly, -3, SWT.LEFT);
				dataRightCorner.bottom = new FormAttachment(txtSearch, 0, SWT.BOTTOM);
				dataRightCorner.width = 7;
				rightCornerCom.setLayoutData(dataRightCorner);
				rightCornerCom.moveAbove(txtSearch);
			}
		}
		// Position the selected files option
		dataFiller = new FormData();
		// The check box's right edge sits at 85 percent of the bar; its 180-pixel width scales by
		// DPI except on Mac, so 144 DPI gives 270.
		dataFiller.right = new FormAttachment(85,0);
		if(!OSUtils.isMac()){
			dataFiller.width = 180 * Display.getDefault().getDPI().x / 96;
		}else{
			dataFiller.width = 180;
		}
		dataFiller.top = new FormAttachment(searchLabel,0,SWT.TOP);
		dataFiller.bottom = new FormAttachment(100);
		btnSelectedOnly.setLayoutData(dataFiller);	

		// Position the search button
		FormData dataSearchBtn = new FormData();
		// The search control sits 10 pixels right of the check box with no right attachment, so it
		// keeps its packed width and matches the field's height.
		dataSearchBtn.left = new FormAttachment(btnSelectedOnly,10);
		dataSearchBtn.top = new FormAttachment(txtSearch, 0, SWT.TOP);
		dataSearchBtn.bottom = new FormAttachment(txtSearch,0,SWT.BOTTOM);
		btnSearch.setLayoutData(dataSearchBtn);
	}

	
	/**
	 * Shows or hides the search controls which search for text in selected archives only.
	 * @param option true to show
	 */
	public void showSelectedOnlyOption(boolean option){
		// Hiding the box also removes its effect on searches, since every search call ANDs
		// selection with visibility.
		btnSelectedOnly.setVisible(option);
	}
	
	/**
	 * Enables or disables the search UI.
	 * @param option 0 to disable, 1 to enable and focus the text box, 2 to enable the search button only if text is entered
	 */
	public void showSearchUI(int option){
	
		// Enable or disable the controls, as appropriate
		if(option == 0){
			// Option 0 disables all three controls; values other than 0, 1 and 2 change nothing
			// but still redraw.
			btnSearch.setEnabled(false);
			txtSearch.setEnabled(false);
			btnSelectedOnly.setEnabled(false);
		}
		else if(option == 1){
			btnSearch.setEnabled(true);
			txtSearch.setEnabled(true);
			btnSelectedOnly.setEnabled(true);
			txtSearch.setFocus();
		}
		else if(option == 2){
			// Option 2 touches only the search control, enabling it when the trimmed text is
			// non-empty.
			btnSearch.setEnabled(txtSearch.getText() != null && txtSearch.getText().trim().length() > 0 );
		}
		// Redraw is needed because the hand-painted control draws its enabled and disabled looks
		// itself.
		btnSearch.redraw();
	}
	
	/**
	 * @return The whole thing as a composite
	 */
	public Composite getBar(){
		return cmpTotal;
	}

	/**
	 * @return The bar with the text field and the buttons
	 */
	public Composite getTopBar(){
		return cmpBar;
	}
	
	/**
	 * 
	 * @return The text box for searching
	 */
	public StyledText getTxtSearch(){
		return txtSearch;
	}
	
	/**
	 * @param text the text read to screen reader users after the search label
	 */
	public void setAccessibleStr(String text){
		// The next modify of the text field overwrites this value.
		accessibleStr = text;
	}
	
	public Button getBtnSelectedOnly(){
		return btnSelectedOnly;
	}
	
	public CLabel getSearchLabel() {
		return searchLabel;
	}
	
	public Control getBtnSearch(){
		// The returned Control is a CLabel normally and a Button in high contrast.
		return btnSearch;
	}
		
}
