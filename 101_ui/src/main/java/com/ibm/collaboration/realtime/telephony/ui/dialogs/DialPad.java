/*
 * Builds and runs a small borderless dial pad window with a number field and twelve image buttons
 * for 0-9, '*' and '#'. It works in one of two modes. When a call place is given and the call
 * manager lacks the "dtmfDigits" capability, each pressed or typed key is sent at once as a single
 * DTMF event. Otherwise the field is editable, and a call button or Enter sends the whole text,
 * either as DTMF digits to the existing call or as a new call. The constructor loads the button
 * images, layout() builds the hidden shell, toggle() places and shows it, and handleEvent() keeps
 * it at a fixed offset from its parent while the parent moves. dispose() frees the shell, images
 * and colors and detaches from the parent.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.VoipCallHandler;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Registered in layout() as the parent shell's Move listener, which is why it implements Listener.
 */
public class DialPad implements Listener {
	Shell shell;
	/**
	 * Names the call that digits go to through CallHandler.getCall; null makes the pad place a new
	 * call with the typed number instead.
	 */
	String placeId;
	/**
	 * Set only by main; makes getImage read each file from a local folder rather than from the
	 * plugin image cache.
	 */
	private static boolean local = false;
	/**
	 * The three image arrays and buttons share one index: 0-9 are the digits, 10 is '*' and 11 is
	 * '#'.
	 */
	Image[] image = new Image[12];
	Image[] imageDown = new Image[12];
	Image[] imageHover = new Image[12];
	Canvas[] buttons = new Canvas[12];
	private Image backgroundImage;
	private final Region shellRegion = null;
	private final Shell parent;

	
	private static final int PAD = 6;
	private static final int CLOSE_RECT_EDGE = 16;
	
	/**
	 * Recomputed by drawCloseButton on every paint; until the first paint it is empty, so no click
	 * or tooltip can hit it.
	 */
	Rectangle closeRect = new Rectangle(0, 0, 0, 0);
	
	/**
	 * Offset of the pad from the parent's location, written by toggle and read by handleEvent on
	 * each parent Move.
	 */
	private volatile int xLoc;
	private volatile int yLoc;
	static final int DEFAULT_HEIGHT = 270;
	static final int DEFAULT_WIDTH = 181;
	static final int HEIGHT_HCMODE = 610;
	static final int WIDTH_HCMODE = 381;
	int height = 198;
	int offset = DEFAULT_HEIGHT - height;
	/**
	 * The three colors belong to this object and are freed in dispose().
	 */
	Color borderColor = new Color(null, 144, 160, 184);
	Color bgTop = new Color(null, 255, 255, 255);
	Color bgBottom = new Color(null, 232, 232, 240);
	Rectangle sliderRect = new Rectangle(0, 0, 0, 0);
	int style = 512;
	/**
	 * Holds the digits collected so far; it is disabled in single-event mode and is what
	 * handleDail sends.
	 */
	Text phone;
	/**
	 * Created only in whole-number mode; layout checks it for null to pick the tab order.
	 */
	Button img;
	
	/**
	 * Its capability answers ("dtmfDigits", "dtmfEvent") decide the mode in layout and whether
	 * events are sent.
	 */
	CallManager manager = VoipCallHandler.getCallManager();
	
	/**
	 * The logger
	 */
	private static final Logger logger = Logger.getLogger(DialPad.class
			.getName());
	
	/**
	 * Reports true before layout() has created the shell, as well as after dispose().
	 */
	public boolean isDisposed() {
		if(shell == null) return true;
		return shell.isDisposed();
	}
	
	/*
	 *(non-Javadoc)
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	public void handleEvent(Event e) {
		// keeps the dial pad at the same position relative to the moved parent
		if( shell == null || shell.isDisposed()){
			// Move events can arrive before layout or after the shell is gone, until dispose
			// removes this listener.
			return;
		}
		// Adds the stored offset to the parent's new position; a parent moved to (120,60) with
		// offset (300,250) puts the pad at (420,310).
		shell.setLocation(parent.getLocation().x + xLoc, parent.getLocation().y + yLoc);
	}

	/**
	 * Only images are loaded here; layout() must run before the pad can be shown.
	 */
	public DialPad(Shell parent, String placeID) {
		loadImages();
		placeId = placeID;
		this.parent = parent;

	}
	
	/**
	 * With no place id, the pad always works in whole-number mode and dials new numbers.
	 */
	public DialPad(Shell parent) {
		loadImages();
		this.parent = parent;
	}
	
	/**
	 * Draws the gradient background and rounded border only outside high contrast; the header text
	 * is drawn in every case.
	 */
	void onPaint(GC gc) {
		Rectangle rect = shell.getClientArea();
		if (!SwtUtils.usingHighContrast()){
		gc.setForeground(bgTop);
		gc.setBackground(bgBottom);
		gc.fillGradientRectangle(rect.x, rect.y, rect.width, rect.height, true);

		gc.setForeground(borderColor);
		gc.drawRoundRectangle(rect.x, rect.y, rect.width - 1, rect.height - 1, 16, 16);
		
		gc.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		gc.setBackground(bgTop);
		}
		if(TelephonyUtil.isEnglish()){
			gc.drawText(Messages.dialpad_header, rect.x + 10, rect.y + 20);
		}
		else{
			// A long translated header is re-wrapped by breaking its second line at the first
			// space past that line's middle. For "AB\nhello big world", tmp1 is "AB\n", the space
			// is found at index 9 of tmp2, and the result is "AB\nhello big\n world". With no
			// newline, tmp1 is empty and the whole text counts as the second line; with no such
			// space, tmp3 is empty.
			if(Messages.dialpad_header.length() > 70){
				String msg = Messages.dialpad_header;
				String tmp1 = msg.substring(0, msg.indexOf('\n')+1);
				String tmp2 = msg.substring(msg.indexOf('\n') + 1);
				int i = tmp2.indexOf(" ", tmp2.length()/2);
				if (i < 0) i = tmp2.length();
				tmp2 = msg.substring(msg.indexOf('\n') + 1, i + tmp1.length());
				String tmp3 = msg.substring(i + tmp1.length());
				String s = tmp1 + tmp2 + '\n' + tmp3;
				gc.drawText( s , rect.x + 10, rect.y + 20);
			}else{
				gc.drawText(Messages.dialpad_header, rect.x + 3, rect.y + 20);				
			}
		}
	}
	
	/**
	 * Builds every control on a new hidden shell; call it once before toggle, which relies on the
	 * shell and on buttons[0].
	 */
	public void layout() {
		
		if (parent == null) return;
		
		// NO_TRIM leaves no title bar, so the painted close glyph and the mouse listeners below
		// give closing and dragging instead.
		shell = new Shell(parent, SWT.NO_TRIM | SWT.NO_FOCUS);
		if (!SwtUtils.usingHighContrast() && TelephonyUtil.isEnglish()){
			if (OSUtils.isWin32()){
				// Grows the pad with the system font height in points: 9 or less adds 0, 10 adds
				// 11, 11 or 12 adds 35, and above 12 adds 11 again. A height of 11 gives 215 by
				// 304 pixels.
				int hight = Display.getCurrent().getSystemFont().getFontData()[0].getHeight();
				int extra = 0;
		    	if(hight > 9 ){
		    		if(hight >= 10)
		    			extra = 10 + 1;
		    	}
		    	if(hight > 10){
		    		if(hight <= 12)
		    			extra = 25 + 10;
		    	}
		    	shell.setSize(DEFAULT_WIDTH + extra - 1 , DEFAULT_HEIGHT + extra - 1);
			}
			else{
				shell.setSize(DEFAULT_WIDTH - 1, DEFAULT_HEIGHT - 1);
			}
		}
		else if (!SwtUtils.usingHighContrast() && !TelephonyUtil.isEnglish()){
			if(OSUtils.isMac() && TelephonyUtil.isPolish()){
				int extra = 25;
				shell.setSize(DEFAULT_WIDTH + extra - 1, DEFAULT_HEIGHT + extra - 1);
			}
			else
				shell.setSize(DEFAULT_WIDTH + 15, DEFAULT_HEIGHT - 1);
		}
		else
		shell.setSize(WIDTH_HCMODE - 1, HEIGHT_HCMODE - 1);

		FormLayout formLayout = new FormLayout();
		shell.setLayout(formLayout);
		// Setting doit lets Tab and other traversal keys move focus between the pad's controls.
		shell.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				e.doit = true;
			}
			
		});
		
		phone = new Text(shell, SWT.BORDER);
		phone.setText("");
		phone.setSize(100, 25);
		phone.setEnabled(false);
		phone.getAccessible().addAccessibleListener(new AccessibleAdapter(){
			@Override
			public void getName(AccessibleEvent e) {
				e.result = Messages.dialpad_header;
			}
		});
		
	
		// Attachments are percentages of the shell's client area: the field starts at 15% from the
		// left, with its top and right edge tuned per platform.
		FormData fd = new FormData();
		if(TelephonyUtil.isMac()){
			if(TelephonyUtil.isMacTiger()){
				fd.top = new FormAttachment(24,0);
				fd.right = new FormAttachment(59,0);	
			}
			else{
				fd.top = new FormAttachment(24,0);
				fd.right = new FormAttachment(66,0);	
			}
		}
		else if(TelephonyUtil.isLinux()){
			fd.top = new FormAttachment(25,0);
			fd.right = new FormAttachment(63,0);	
		}
		else{
			fd.top = new FormAttachment(25,0);
			fd.right = new FormAttachment(66,0);
		}
		fd.left  = new FormAttachment(15,0);
		phone.setLayoutData(fd);
		// Moving the field to the top of the z-order keeps it above controls created after it.
		phone.moveAbove(null);
		
		// Single-event mode needs both an existing call place and a manager without "dtmfDigits";
		// every other case goes to the whole-number branch.
		if (!(manager.isCapabilitySupported("dtmfDigits")) && placeId != null) {
			KeyListener kl = new KeyListener(){
				public void keyPressed(KeyEvent key) {
					// Escape re-runs toggle at the pad's own location, which keeps it where it is
					// and moves focus to the 0 button.
					if (key.keyCode == SWT.ESC){
						DialPad.this.toggle(shell.getLocation().x, shell.getLocation().y);
						return;
					}
					try{
						int digit = getDigit(key);
						
						if(digit == -1)
							return;
						
						// Shows the key as pressed and gives it focus; keyReleased below puts the
						// normal image back on all twelve buttons.
						buttons[digit].setBackgroundImage(imageDown[digit]);
						buttons[digit].setFocus();
						Call cc = CallHandler.getCall(placeId);
						
						if (cc != null ){
							// Events are sent only while the call still exists and the manager
							// supports "dtmfEvent" but not "dtmfDigits".
							if(manager.isCapabilitySupported("dtmfEvent") && 
									!(manager.isCapabilitySupported("dtmfDigits")))
										cc.sendDtmfEvent(digit);
						}
				    } catch (com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException e) {
						if (logger.isLoggable(Level.FINE)) 
							logger.log(Level.FINE, e.getMessage(), e);
				    }
				}
				public void keyReleased(KeyEvent key) {
					// Resets all buttons, since the released key need not be the one that was
					// shown as pressed.
					for(int i = 0; i< buttons.length ; i++)
						buttons[i].setBackgroundImage(image[i]);
				}
				
			};
			
		 Control[] children = shell.getChildren();
		 for (int i=0; i<children.length; i++) {
			 children[i].addKeyListener(kl);
		 }

		 
		}
		else{
			// Whole-number mode: the field takes typed text and gets focus at once.
			phone.setEnabled(true);
			phone.setFocus();
			KeyListener dailKeyListener = new KeyListener() {
				public void keyPressed(KeyEvent event) {
					// Enter from the field or the call button dials; other keys are left to the
					// field.
					if((img.isFocusControl() || phone.isFocusControl())){
						if(event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR)
							handleDail();
					}
				}
				public void keyReleased(KeyEvent e) { }
			};

			this.phone.addKeyListener(dailKeyListener);

			img = new Button(shell, SWT.PUSH);
			img.setImage(SwtUtils.usingHighContrast() ? 
					SwtUtils.getScaledImage(getImage("call.png")) : getImage("call.png"));
			fd = new FormData();
			// The call button's size is the call image's size plus per-platform padding; on
			// Windows without high contrast a 16 pixel wide image gives a 22 pixel wide button.
			if(TelephonyUtil.isMac()){
				if(TelephonyUtil.isMacTiger()){
					fd.left = new FormAttachment(phone, 2);
					fd.top = new FormAttachment(21, 0);
					fd.height = SwtUtils.usingHighContrast() ?
							(SwtUtils.getScaledImage(getImage("call.png")).getBounds().height + 15)+11 : getImage("call.png").getBounds().height + 26;
					fd.width = SwtUtils.usingHighContrast() ?
							(SwtUtils.getScaledImage(getImage("call.png")).getBounds().width + 15)+19 : getImage("call.png").getBounds().width + 34;
				}
				else{
					fd.left = new FormAttachment(phone, 3);
					fd.top = new FormAttachment(24, 0);
					fd.height = SwtUtils.usingHighContrast() ?
							(SwtUtils.getScaledImage(getImage("call.png")).getBounds().height + 15)+1 : getImage("call.png").getBounds().height + 16;
					fd.width = SwtUtils.usingHighContrast() ?
							(SwtUtils.getScaledImage(getImage("call.png")).getBounds().width + 15)+4 : getImage("call.png").getBounds().width + 19;									
				}
			}
			else if(TelephonyUtil.isLinux()){
				fd.left = new FormAttachment(phone, 9);
				fd.top = new FormAttachment(25, 0);
				fd.height = SwtUtils.usingHighContrast() ? (SwtUtils.getScaledImage(getImage("call.png")).getBounds().height + 12) : getImage("call.png").getBounds().height + 12;
				fd.width = SwtUtils.usingHighContrast() ? (SwtUtils.getScaledImage(getImage("call.png")).getBounds().width + 12) : getImage("call.png").getBounds().width + 12;
			}
			else{
				fd.left = new FormAttachment(phone, 10);
				fd.top = new FormAttachment(25, 0);
				fd.height = SwtUtils.usingHighContrast() ? 
						(SwtUtils.getScaledImage(getImage("call.png")).getBounds().height + 12): getImage("call.png").getBounds().height + 6;
				fd.width = SwtUtils.usingHighContrast() ? (SwtUtils.getScaledImage(getImage("call.png")).getBounds().width + 12) : getImage("call.png").getBounds().width + 6;				
			}
			img.setLayoutData(fd);
			img.setToolTipText(Messages.call_number);
			img.getAccessible().addAccessibleListener(new AccessibleAdapter(){
				@Override
				public void getName(AccessibleEvent e) {
					e.result = img.getToolTipText();
				}
			});
			img.addKeyListener(dailKeyListener);
			// focusLost redraws the shell to erase any focus ring drawn on it.
			img.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					GC gc = new GC(shell);
					if(e.getSource() instanceof Canvas){
						Rectangle rec = ((Canvas)e.getSource()).getBounds();
						gc.drawFocus(rec.x-1, rec.y-1, rec.width+2, rec.height+2);
					}
					gc.dispose();
				}

				public void focusLost(FocusEvent e) {
					shell.redraw();
				}
			});
			img.addTraverseListener(new TraverseListener(){

				public void keyTraversed(TraverseEvent e) {
					e.doit = true;
				}	
			});
			
			// While the call button has focus, every repaint draws a focus rectangle on the shell
			// one pixel outside its bounds.
			img.addPaintListener(new PaintListener(){
				public void paintControl(PaintEvent e) {
					if(img == Display.getCurrent().getFocusControl()){
					GC gc = new GC(shell);
					Rectangle rec = img.getBounds();
					gc.drawFocus(rec.x-1, rec.y-1, rec.width+2, rec.height+2);
					gc.dispose();}
				}
				
			});
			// Dialing happens on mouse down, not on release.
			img.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent arg0) {
					handleDail();
				}
			});
		}
		// Paired with removeListener in dispose(); handleEvent does the repositioning.
		parent.addListener(SWT.Move, this);

		// When the shell itself has focus, the ring marks the close glyph, since that is what
		// Enter or space would trigger.
		shell.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent arg0) {	
				GC gc = new GC(shell);
				gc.drawFocus(closeRect.x, closeRect.y, closeRect.width, closeRect.height);
				gc.dispose();
			}

			public void focusLost(FocusEvent arg0) {
					shell.redraw();
			}
		});
		// Enter, keypad Enter or space while the shell has focus close the pad through dispose(),
		// not by hiding it.
		shell.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if(shell.isFocusControl()){
					if(event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR || event.character == ' '){
						dispose();
					}
				}
			}
		});
		// The background is painted first, then the close glyph, which also refreshes closeRect
		// for the mouse listeners.
		shell.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				onPaint(event.gc);
				drawCloseButton(event.gc, shell.getClientArea());
			}
		});
	
		// Lays out a 3-by-4 grid by percentages: columns at 15, 40 and 65 and rows at 37, 51, 65
		// and 79, or columns 15, 45, 75 and rows 37, 54, 71, 88 in high contrast. The last row is
		// '*', 0, '#'.
		if(!SwtUtils.isRunningBidiUI()){
			int offset = SwtUtils.usingHighContrast() ? 5 : 0;
			int yOffset = 5;
			setupButton(1, 15, 32+yOffset);
			setupButton(2, 40+offset, 32+yOffset);
			setupButton(3, 65+(offset*2), 32+yOffset);

			int tempY = SwtUtils.usingHighContrast() ? 49 : 46;
			setupButton(4, 15, tempY+yOffset);
			setupButton(5, 40+offset, tempY+yOffset);
			setupButton(6, 65+(offset*2), tempY+yOffset);

			tempY = SwtUtils.usingHighContrast() ? 66 : 60;
			setupButton(7, 15, tempY+yOffset);
			setupButton(8, 40+offset, tempY+yOffset);
			setupButton(9, 65+(offset*2), tempY+yOffset);

			tempY = SwtUtils.usingHighContrast() ? 83 : 74;
			setupButton(10, 15, tempY+yOffset);
			setupButton(0, 40+offset, tempY+yOffset);
			setupButton(11, 65+(offset*2), tempY+yOffset);		
		}
		else{
			// A right-to-left UI gets the same grid with each row's outer buttons swapped.
			int offset = SwtUtils.usingHighContrast() ? 5 : 0;
			int yOffset = 5;
			setupButton(3, 15, 32+yOffset);
			setupButton(2, 40+offset, 32+yOffset);
			setupButton(1, 65+(offset*2), 32+yOffset);

			int tempY = SwtUtils.usingHighContrast() ? 49 : 46;
			setupButton(6, 15, tempY+yOffset);
			setupButton(5, 40+offset, tempY+yOffset);
			setupButton(4, 65+(offset*2), tempY+yOffset);

			tempY = SwtUtils.usingHighContrast() ? 66 : 60;
			setupButton(9, 15, tempY+yOffset);
			setupButton(8, 40+offset, tempY+yOffset);
			setupButton(7, 65+(offset*2), tempY+yOffset);

			tempY = SwtUtils.usingHighContrast() ? 83 : 74;
			setupButton(11, 15, tempY+yOffset);
			setupButton(0, 40+offset, tempY+yOffset);
			setupButton(10, 65+(offset*2), tempY+yOffset);
			}

		// Tab order is field, call button, 1 to 9, '*', 0, '#'; without a call button only the
		// twelve buttons take part.
		if(img != null){
        Control[] ctrltabs = {phone, img, buttons[1],buttons[2],buttons[3],buttons[4],buttons[5],buttons[6],buttons[7],buttons[8]
                              ,buttons[9],buttons[10], buttons[0], buttons[11] };
        shell.setTabList(ctrltabs);
		}
		else{
		        Control[] ctrltabs = {buttons[1],buttons[2],buttons[3],buttons[4],buttons[5],buttons[6],buttons[7],buttons[8]
		                              ,buttons[9],buttons[10], buttons[0], buttons[11] };
		        shell.setTabList(ctrltabs);
			
		}
		// A click inside the close glyph disposes the pad.
		shell.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent ev) {
				Point cursorPoint = new Point(ev.x, ev.y);
				if(closeRect.contains(cursorPoint))
					dispose();
			}
		});
		
		// Dragging keeps the grabbed point under the cursor: grabbing at (20,10) and moving to
		// display point (300,200) puts the shell at (280,190). Dragging leaves xLoc and yLoc
		// unchanged, so the next parent Move returns the pad to the offset set by toggle. The
		// tooltip is set or cleared only when the cursor crosses the glyph's edge.
		Listener l = new Listener() {
			Point origin;
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.MouseDown:
					origin = new Point(e.x, e.y);
					break;
				case SWT.MouseUp:
					origin = null;
					break;
				case SWT.MouseMove:
					if (origin != null) {
						Point p = shell.getDisplay().map(shell, null, e.x, e.y);
						shell.setLocation(p.x - origin.x, p.y - origin.y);
					}
					if (isInside(e.x, e.y, closeRect) && shell.getToolTipText() == null)
						shell.setToolTipText(SwtUtils.removeMnemonic(Messages.close));
					else if (!isInside(e.x, e.y, closeRect) && shell.getToolTipText() != null)
						shell.setToolTipText(null);
					break;
				}
			}
		};
		// Screen readers name the whole pad by the close label, with its mnemonic marker removed.
		shell.getAccessible().addAccessibleListener(new AccessibleAdapter(){
			@Override
			public void getName(AccessibleEvent e) {
				e.result = SwtUtils.removeMnemonic(Messages.close);
			}
		});
		shell.addListener(SWT.MouseDown, l);
		shell.addListener(SWT.MouseUp, l);
		shell.addListener(SWT.MouseMove, l);
		// The pad stays hidden until toggle() shows it.
		shell.setVisible(false);
	}
	
	/**
	 * In local mode each call creates a new Image from a file; otherwise the image comes through
	 * ImageCache for this plugin.
	 */
	private Image getImage(String fileName){
		if (local)
			return new Image(DisplayLoop.getDisplay(), "C:/uim/m2/workspaces/impersonality/com.ibm.collaboration.realtime.telephony.ui/images/dialpad/" + fileName);
		else
			return ImageCache.getImage(TelephonyUIPlugin.getDefault(), "images/dialpad/" + fileName);
	}
	
	/**
	 * Maps a typed character to its button index, or -1 if it is not a dial pad key.
	 */
	private int getDigit(KeyEvent key ){
		int digit = -1;
		// Matches the character produced, not the key code, so '*' typed with Shift still maps to
		// 10; any other character gives -1.
		switch (key.character){
		case '0':
			digit = 0;
			break;
		case '1':
			digit = 1;
			break;
		case '2':
			digit = 2;
			break;
		case '3':
			digit = 3;
			break;
		case '4':
			digit = 4;
			break;
		case '5':
			digit = 5;
			break;
		case '6':
			digit = 6;
			break;
		case '7':
			digit = 7;
			break;
		case '8':
			digit = 8;
			break;
		case '9':
			digit = 9;
			break;
		case '*':
			digit = 10;
			break;
		case '#':
			digit = 11;
			break;
		}
		return digit;
		
	}
	
	/**
	 * Returns the dial pad label of a button index.
	 */
	private String getNumber(int number){
		// Any number outside 0-11 yields an empty label.
		String dailNumber = "";
		switch (number) {
		case 0:
			dailNumber = "0";
			break;
		case 1:
			dailNumber = "1";
			break;
		case 2:
			dailNumber = "2";
			break;
		case 3:
			dailNumber = "3";
			break;
		case 4:
			dailNumber = "4";
			break;
		case 5:
			dailNumber = "5";
			break;
		case 6:
			dailNumber = "6";
			break;
		case 7:
			dailNumber = "7";
			break;
		case 8:
			dailNumber = "8";
			break;
		case 9:
			dailNumber = "9";
			break;
		case 10:
			dailNumber = "*";
			break;
		case 11:
			dailNumber = "#";
			break;
		}
		return dailNumber;
	}
	
	/**
	 * With a call place, the whole field text is sent as DTMF digits; if the call no longer exists
	 * nothing is sent and the pad stays open.
	 */
	private void handleDail() {
		if (placeId != null ) {
			try {
	
				com.ibm.collaboration.realtime.telephony.Call cc = CallHandler.getCall(placeId);
				if (cc != null ) {
					cc.sendDtmfDigits(phone.getText());
				}
			} catch (TelephonyServiceException e) {
				if (logger.isLoggable(Level.FINE)) 
					logger.log(Level.FINE, e.getMessage(), e);
			}
		} else {
			// Without a call place, a new call is placed; the pad closes only when the text is a
			// phone number and stays open with the text otherwise.
			TelephonyUtil.makeCallUsingNumber(phone.getText());
			if(phone.getText() != null && TelephonyUtil.isPhoneNumber(phone.getText())) 
				dispose();
		}
	}
	
	/**
	 * Every step checks for null and prior disposal, so calling it twice is harmless. Afterwards
	 * the parent no longer moves the pad, and showing it again needs a new layout().
	 */
	public void dispose() {
		
		if (shell != null && !shell.isDisposed())
			shell.dispose();
		
		if (backgroundImage != null && !backgroundImage.isDisposed())
			backgroundImage.dispose();
		
		if (shellRegion != null && !shellRegion.isDisposed())
			shellRegion.dispose();
		
		for (int i=0; i < image.length; i++) {
			if (image[i] != null && !image[i].isDisposed())
				image[i].dispose();
		}
		
		for (int i=0; i < imageDown.length; i++) {
			if (imageDown[i] != null && !imageDown[i].isDisposed())
				imageDown[i].dispose();
		}
		
		for (int i=0; i < imageHover.length; i++) {
			if (imageHover[i] != null && !imageHover[i].isDisposed())
				imageHover[i].dispose();
		}
		
		if (parent != null && !parent.isDisposed())
			parent.removeListener(SWT.Move, this);
		
		if (borderColor != null && !borderColor.isDisposed())
			borderColor.dispose();
		
		if (bgTop != null && !bgTop.isDisposed())
			bgTop.dispose();
		
		if (bgBottom != null && !bgBottom.isDisposed())
			bgBottom.dispose();
	}
	
	/**
	 * Works in the control's own coordinates with inclusive edges; for a 30 pixel wide button, a
	 * release at x=30 counts as inside and x=31 does not.
	 */
	boolean isInside(int x, int y, Control c) {
		if (x<=c.getBounds().width && y <= c.getBounds().height && x >= 0 && y >= 0)
			return true;
		return false;
	}
	
	/**
	 * Edges count as inside; for a close glyph at (157,5,16,16), points with x 157-173 and y 5-21
	 * match.
	 */
	boolean isInside(int x, int y, Rectangle rec) {
		if (x>=rec.x && x<=rec.x + rec.width && y <= rec.y + rec.height && y >= rec.y && x >= 0 && y >= 0)
			return true;
			return false;
	}
	
	/**
	 * Loads the normal, pressed and hover images of the twelve dial pad buttons.
	 */
	public void loadImages() {
			
			// File names follow Button_<index>.png with _Dwn and _Hover variants; high contrast
			// scales each image.
			if (SwtUtils.usingHighContrast()){
				for (int i = 0; i < 12; i++) {
					image[i] = SwtUtils.getScaledImage(getImage("Button_" + i + ".png"));
					imageDown[i] = SwtUtils.getScaledImage(getImage("Button_" + i + "_Dwn.png"));
					imageHover[i] = SwtUtils.getScaledImage(getImage("Button_" + i + "_Hover.png"));
				}
			}else{
			for (int i = 0; i < 12; i++) {
				image[i] = getImage("Button_" + i + ".png");
				imageDown[i] = getImage("Button_" + i + "_Dwn.png");
				imageHover[i] = getImage("Button_" + i + "_Hover.png");
			}
		}
	}
	
	private void setupButton(final int buttonNumber, int x, int y) {
		buttons[buttonNumber] = new Canvas(shell, 1024);
		buttons[buttonNumber].setVisible(true);
		buttons[buttonNumber].setEnabled(true);
		
		// Images freed by an earlier dispose() are loaded again, so a rebuilt pad still has images
		// to draw.
		if (image == null || image[0].isDisposed()) {
			loadImages();
		}
		
		// The button's size comes from its normal image; only its top-left corner is placed by the
		// percentages passed in.
		int imgWidth = image[buttonNumber].getBounds().width;
		int imgHeight = image[buttonNumber].getBounds().height;
		FormData fd = new FormData();
		fd.top = new FormAttachment(y, 0);
		fd.height = imgHeight;
		fd.left = new FormAttachment(x, 0);
		fd.width = imgWidth;
		buttons[buttonNumber].setLayoutData(fd);
		buttons[buttonNumber].pack();
		buttons[buttonNumber].setBackgroundImage(image[buttonNumber]);
		// The index stored here is read back by releaseAction to find the digit.
		buttons[buttonNumber].setData(new Integer(buttonNumber));
		
		buttons[buttonNumber].addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				buttons[buttonNumber].setBackgroundImage(imageHover[buttonNumber]);
			}
			public void mouseExit(MouseEvent e) {
				buttons[buttonNumber].setBackgroundImage(image[buttonNumber]);
			}
		});
		
		buttons[buttonNumber].addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) { }
			public void mouseDown(MouseEvent e) {
				buttons[buttonNumber].setBackgroundImage(imageDown[buttonNumber]);
			}
			public void mouseUp(MouseEvent e) {
				// Releasing the mouse outside the button cancels the press; mouseExit has already
				// restored the normal image.
				if (!isInside(e.x, e.y, buttons[buttonNumber]))
					return;
				
				Canvas source = (Canvas) e.getSource();
				releaseAction(source, buttonNumber);
			}
		});
		
		// Assistive tools see each canvas as a read-only push button whose name and value are its
		// label, such as "*" for 10.
		buttons[buttonNumber].getAccessible().addAccessibleControlListener(new AccessibleControlAdapter(){
			public void getValue(AccessibleControlEvent e) {
				e.result = getNumber(buttonNumber);
		    }

			@Override
			public void getRole(AccessibleControlEvent e) {
				e.detail = ACC.ROLE_PUSHBUTTON;
			}
			
			@Override
			public void getState(AccessibleControlEvent e) {
				e.detail = ACC.STATE_READONLY;
			}
		});
		
		buttons[buttonNumber].getAccessible().addAccessibleListener(new AccessibleAdapter(){
			@Override
			public void getName(AccessibleEvent e) {
				e.result = getNumber(buttonNumber);
			}
		});		
		buttons[buttonNumber].addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) {
						// The ring is drawn on a display-wide GC, so the button's location is
						// first turned into display coordinates; in a mirrored UI the start point
						// is taken from its far edge, x + width.
						GC gc = new GC(Display.getCurrent());
						int width = buttons[buttonNumber].getBounds().width;
						int height = buttons[buttonNumber].getBounds().height;
						Point st = null;
						if(SwtUtils.isRunningBidiUI()){							
							 st = shell.toDisplay(buttons[buttonNumber].getLocation().x + width, buttons[buttonNumber].getLocation().y);
						}else
							st = shell.toDisplay(buttons[buttonNumber].getLocation().x, buttons[buttonNumber].getLocation().y);
				        gc.drawFocus(st.x, st.y, width, height);
						gc.dispose();
						buttons[buttonNumber].setBackgroundImage(imageHover[buttonNumber]);
			}

			public void focusLost(FocusEvent e) {
				Canvas source = (Canvas) e.getSource();
				source.redraw();
				buttons[buttonNumber].setBackgroundImage(image[buttonNumber]);

			}
		});
		// Repaints redraw the focus ring while this button keeps focus, since painting the canvas
		// would cover it.
		buttons[buttonNumber].addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e) {
		        Canvas source = (Canvas) e.getSource();
		        if(source == Display.getCurrent().getFocusControl()){
					GC gc = new GC(Display.getCurrent());
					int width = buttons[buttonNumber].getBounds().width;
					int height = buttons[buttonNumber].getBounds().height;
					Point st = null;
					if(SwtUtils.isRunningBidiUI()){						
						  st = shell.toDisplay(buttons[buttonNumber].getLocation().x + width, buttons[buttonNumber].getLocation().y);
					}else
						st = shell.toDisplay(buttons[buttonNumber].getLocation().x, buttons[buttonNumber].getLocation().y);						
			        gc.drawFocus(st.x, st.y, width, height);
					gc.dispose();
		        }
			}
			
		});
		buttons[buttonNumber].addTraverseListener(new TraverseListener(){

			public void keyTraversed(TraverseEvent e) {
				e.doit = true;
			}	
		});
		// Enter or space only show the pressed image here; the digit is added in keyReleased.
		// Arrow keys move focus through the grid.
		buttons[buttonNumber].addKeyListener(new KeyListener() {
					public void keyPressed(KeyEvent event) {
						if(buttons[buttonNumber].isFocusControl()){
							if(event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR || event.character == ' ')
								buttons[buttonNumber].setBackgroundImage(imageDown[buttonNumber]);
						}
						switch( event.keyCode )
						{
						   case SWT.ARROW_UP:
							   performUp(buttonNumber);
							   break;
						   case SWT.ARROW_DOWN:
							   performDown(buttonNumber);
							   break;
						   case SWT.ARROW_LEFT:
							   performLeft(buttonNumber);
							   break;
						   case SWT.ARROW_RIGHT:
							   performRight(buttonNumber);
							   break;
						}						
 					}
					public void keyReleased(KeyEvent event) {
						Canvas source = (Canvas) event.getSource();
						// A released digit key that differs from this button, such as '7' on
						// focused 5, presses and focuses button 7, appends "7" and may send an
						// event. Releasing this button's own digit, Enter or space runs
						// releaseAction for it. Any other key does nothing.
						if((!Integer.toString(buttonNumber).equalsIgnoreCase(Integer.toString(getDigit(event)))) 
								&& event.keyCode != SWT.CR && event.keyCode != SWT.KEYPAD_CR && event.character != ' '){
							if(getDigit(event) != -1){
							try{
								int digit = getDigit(event);
								buttons[digit].setBackgroundImage(imageDown[digit]);
								buttons[digit].setFocus();
								phone.append(new String(new char[]{event.character}));
								Call cc = CallHandler.getCall(placeId);
								
								if (cc != null ){
									if(manager.isCapabilitySupported("dtmfEvent") &&
											!(manager.isCapabilitySupported("dtmfDigits")))
										cc.sendDtmfEvent(digit);
								}
						    } catch (com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException e) {
								if (logger.isLoggable(Level.FINE)) 
									logger.log(Level.FINE, e.getMessage(), e);
						    }
							}
						}
						else
							releaseAction(source, buttonNumber);
					}
		});		
	}
	

	/**
	 * Moves in index order across rows: 3 goes to 4 and 9 to '*'; on the last row '*' goes to 0
	 * and 0 to '#'; '#' has no right neighbour.
	 */
	private void performRight(int buttonNumber) {
		if(buttonNumber < 10 && buttonNumber > 0)
			buttons[buttonNumber+1].setFocus();
		else if(buttonNumber == 10)
			buttons[0].setFocus();
		else if(buttonNumber == 0)
			buttons[11].setFocus();
	}

	/**
	 * Mirror of performRight: 4 goes to 3, '#' to 0, 0 to '*'; 1 has no left neighbour.
	 */
	private void performLeft(int buttonNumber) {
		if(buttonNumber > 1 && buttonNumber < 11)
			buttons[buttonNumber-1].setFocus();
		else if(buttonNumber == 11)
			buttons[0].setFocus();
		else if(buttonNumber == 0)
			buttons[10].setFocus();
	}

	/**
	 * Moves three indices back, so 7 goes to 4 and '*' to 7; '#' goes to 9 and 0 to 8; the top row
	 * stays.
	 */
	private void performUp(int buttonNumber) {
		if(buttonNumber > 3 && buttonNumber < 11)
			buttons[buttonNumber-3].setFocus();
		else if(buttonNumber == 11)
			buttons[9].setFocus();
		else if(buttonNumber == 0)
			buttons[8].setFocus();
	}

	/**
	 * Moves three indices on, so 7 goes to '*'; 8 goes to 0 and 9 to '#'; the bottom row stays.
	 */
	private void performDown(int buttonNumber) {
		if(buttonNumber < 8 && buttonNumber > 0)
			buttons[buttonNumber+3].setFocus();
		else if(buttonNumber == 8)
			buttons[0].setFocus();
		else if(buttonNumber == 9)
			buttons[11].setFocus();
	}

	/**
	 * Appends the digit of the released button to the number and, when the call manager sends
	 * single events rather than whole digits, sends it as a DTMF event.
	 * @param s released canvas
	 * @param buttonNo released button no
	 */
	 
	private void releaseAction(Canvas s, int buttonNo) {
		Canvas source = s;

		// The digit comes from the canvas's stored index, which equals buttonNo for canvases made
		// by setupButton.
		int digit = ((Integer) source.getData()).intValue();

		try {
			buttons[digit].setBackgroundImage(imageDown[digit]);
			StringBuffer sb = new StringBuffer();
			sb.append(phone.getText());
			// Indexes 10 and 11 append their symbols; a field holding "12" becomes "12*" after
			// releasing 10.
			if (digit == 10)
				sb.append('*');
			else if (digit == 11)
				sb.append('#');
			else
				sb.append(digit);

			if (logger.isLoggable(Level.FINE)) 
				logger.log(Level.FINE,sb.toString());

			phone.setText(sb.toString());
			com.ibm.collaboration.realtime.telephony.Call cc = CallHandler.getCall(placeId);
			// In whole-number mode this check fails, so digits only build up in the field until
			// handleDail sends them.
			if(cc != null && manager.isCapabilitySupported("dtmfEvent") &&
					!(manager.isCapabilitySupported("dtmfDigits")))
				cc.sendDtmfEvent(digit);
		} catch (TelephonyServiceException e) {
			if (logger.isLoggable(Level.FINE)) 
				logger.log(Level.FINE, e.getMessage(), e);
		}
		// Puts back the normal image once the digit has been handled.
		buttons[buttonNo].setBackgroundImage(image[buttonNo]);
	}
	
	/**
	 * Opens a test shell with a button that shows the dial pad.
	 */
	public static void main(String[] args) {
		// Runs the pad outside the plugin, reading images from the local folder through getImage.
		local = true;
		Shell shell = new Shell(Display.getCurrent());
		shell.setLayout(new FormLayout());
		Button b = new Button(shell, SWT.PUSH);
		b.setText("GO");
		final DialPad pad = new DialPad(shell);
		// layout() is queued to run once the event loop below starts dispatching, after the test
		// shell is open.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				pad.layout();
			}
		});
		b.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent arg0) { }
			public void widgetSelected(SelectionEvent arg0) {
				pad.toggle(Display.getDefault().getCursorLocation().x, Display.getDefault().getCursorLocation().y);
			}
		});
		shell.open();
		while (!shell.isDisposed()) {
			Display.getCurrent().readAndDispatch();
		}
		
	}
	
	private void drawCloseButton(GC gc, Rectangle clientRect) {

		// Places a 16 pixel square 23 pixels in from the right edge and 5 down; a client width of
		// 180 puts it at x 157.
		closeRect = new Rectangle(clientRect.width - PAD - CLOSE_RECT_EDGE - 1, 5, CLOSE_RECT_EDGE, CLOSE_RECT_EDGE);
	    gc.drawImage(getImage("ST_Close_x_h2.png"), closeRect.x, closeRect.y);
	}
	
	/**
	 * Stores (x,y) as an offset from the parent and places the pad at exactly (x,y); a parent at
	 * (100,50) and x=400, y=300 give an offset of (300,250). It always shows the pad, never hides
	 * it, and focuses the 0 button.
	 */
	public void toggle(int x, int y) {
		xLoc = x - parent.getLocation().x;
		yLoc = y - parent.getLocation().y;
		
		shell.setLocation(parent.getLocation().x + xLoc, parent.getLocation().y + yLoc);
		shell.setVisible(true); // Show the dialog
		
		shell.setActive();
		buttons[0].setFocus();
	}
	
	/**
	 * Get the shell.
	 * 
	 * @return the shell.
	 */
	public Shell getShell() {
		// Returns null until layout() has run.
		return this.shell;
	}
}
