/*
 * Shows hover tips for SWT controls, either as a small on-top shell with an image and a text label
 * or as a business card for a person. activateHoverHelp attaches mouse, mouse-track and help
 * listeners to a control. On hover, the item under the pointer is resolved through the registered
 * IToolTipHandlerListener or, without one, from the TIP_TEXT, TIP_IMAGE and TIP_PERSON data of the
 * tool item, table item, tree item or widget itself. When the showHoverBizCard preference is on
 * and a person is found, the card is placed beside the item; otherwise the tip shell appears under
 * the pointer. The fields tipObject, tipPosition and card are shared by these listeners and by
 * showBusinessCard and hideBusinessCard.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.PeopleCacheMgr;
import com.ibm.collaboration.realtime.people.internal.ui.HoverBusinessCard;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * This class is used to create the common tool tip shell
 */
public class ToolTipHandler implements IPropertyChangeListener {

	/**
	 * Keys for Widget.setData that attach tip text, image and Person to a widget or item;
	 * mouseHover reads them only when no listener is set.
	 */
	public static final String TIPTEXT_ID = "TIP_TEXT"; //$NON-NLS-1$
	public static final String TIPIMAGE_ID = "TIP_IMAGE"; //$NON-NLS-1$
	public static final String TIPPERSON_ID = "TIP_PERSON"; //$NON-NLS-1$
		
	private final Shell parentShell;
	private final Shell tipShell;
	private final Label tipLabelImage;
	private final Label tipLabelText;
	/**
	 * Identity of the item whose tip is showing; a repeat hover on the same object returns early,
	 * and mouse exit or an empty hover clears it so the tip can show again.
	 */
	private Object tipObject;
	/**
	 * Display coordinates of the last hover point, reused by the help shell and as the placement
	 * fallback in showBusinessCard.
	 */
	private Point tipPosition;
	/**
	 * When set, the listener supplies every hover value and widget data is not consulted.
	 */
	private IToolTipHandlerListener listener = null;
	private HoverBusinessCard card = null;
	private boolean showCard = true;
	private ShellAdapter shellAdapter;
	private DisposeListener disposeListener;
	private Widget hoveredWidget;

	
	/** 
	 * Constructor
	 * @param parentShell
	 */
	public ToolTipHandler( final Shell parentShell ) {
		
		final Display display = parentShell.getDisplay();
		
		this.parentShell = parentShell;
		this.tipShell = new Shell( parentShell, SWT.ON_TOP );
		this.disposeListener = new DisposeListener() {
			public void widgetDisposed( final DisposeEvent event ) {
				dispose();
			}
		};
		// Disposing the parent shell runs dispose(), which releases the tip shell, the card and
		// these parent listeners.
		parentShell.addDisposeListener( disposeListener );
		this.shellAdapter = new ShellAdapter() {
			
			public void shellDeactivated( final ShellEvent e ) {
				
				// Deferred so that getActiveShell reports the shell that took activation; if that
				// shell is the card's shell or has it as an ancestor the card gets a normal hide,
				// otherwise a forced one.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if ( card != null && card.isVisible() ) {
							
							if ( isPartOf(card.getShell(), Display.getDefault().getActiveShell()) ) {
								card.hideNow();
							} else {
								card.hideNowForce();
							}
							
						}
					}
				});
				
				// The plain tip is hidden at once, without waiting for the deferred card check.
				if ( tipShell != null ) {
					tipShell.setVisible( false );
				}
			}
			
		};
		parentShell.addShellListener( this.shellAdapter );
		
		
	       // Two columns: image label on the left, text label on the right.
	       final GridLayout layout = new GridLayout();
	        layout.numColumns = 2;
	        layout.marginWidth = 2;
	        layout.marginHeight = 2;
	        this.tipShell.setLayout( layout );
	        this.tipShell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));

	        this.tipLabelImage = new Label( this.tipShell, SWT.NONE );
	        this.tipLabelImage.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
	        this.tipLabelImage.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	        this.tipLabelImage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
	
	        this.tipLabelText = new Label( this.tipShell, SWT.NONE );
	        this.tipLabelText.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
	        this.tipLabelText.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	        this.tipLabelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
	        
	        // Registered here and removed in dispose; propertyChange keeps showCard and the card
	        // delay current.
	        this.showCard = ImHub.getDefault().getPrefAsBoolean("showHoverBizCard"); //$NON-NLS-1$
	        ImHub.getDefault().getPreferenceStore().addPropertyChangeListener(this);
	}	
	
	/**
	 * Returns true when parent is shell itself or shell appears in parent's chain of ancestors;
	 * false if either argument is null.
	 */
	private boolean isPartOf(Shell shell, Shell parent) {
	
		boolean result = false;
		
		if((shell!=null)&&(parent!=null)){
			if(shell==parent){
				result = true;
			}
			else{
				Composite p = parent.getParent();
				while(p!=null){
					if(p instanceof Shell){
						if(shell==(Shell)p){
							result = true;
							break;
						}
					}
					p = p.getParent();
				}
			}
		}

		return result;
	}
	
	/**
	 * Activate hover help for the given control
	 * @param control
	 */
	public void activateHoverHelp( final Control control ) {
		
		// Clicking hides both the tip and the card; a double-click only hides the card.
		control.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				if ( tipShell.isVisible() ) {
					tipShell.setVisible( false );
				}
				if ( card != null && card.isVisible() ) {
					card.hideNow();
				}
			}
			public void mouseDoubleClick(MouseEvent event) {
				if ( card != null && card.isVisible() ) {
					card.hideNow();
				}

			}
		});
		
		control.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseExit(MouseEvent event) {
				if ( tipShell.isVisible() ) {
					tipShell.setVisible( false );
				}
				if ( card != null && card.isVisible() ) {
					card.hideNow();
				}
				tipObject = null;
			}
			public void mouseHover(MouseEvent event) {

				final Point pt = new Point(event.x, event.y);
				Object object = null;
				Rectangle bounds = null;
				String tipText = null;
				Image tipImage = null;
				Person person = null;
				Control hoveredControl = null;
				

				if ( listener != null ) {
					// All values come from the listener for the point in control coordinates; when
					// it returns no item but some text, that text serves as the identity object
					// compared against tipObject.
					object = listener.getTTHItem( pt.x, pt.y ); 
					bounds = listener.getTTHItemBounds( pt.x, pt.y );
					tipText = listener.getTTHItemText( pt.x, pt.y );
					tipImage = listener.getTTHItemImage( pt.x, pt.y );
					person   = listener.getTTHItemPerson(pt.x, pt.y);
					if ( object == null && tipText != null ) {
						object = tipText;
					}
				} else {
					object = event.widget;
					if ( object instanceof ToolBar ) {
						ToolBar toolBar = ((ToolBar) object );
						// Tool item bounds are moved into display coordinates, the space
						// setHoverCardLocation works in.
						object = toolBar.getItem( pt );
						if ( object != null ) {
							bounds = ((ToolItem) object).getBounds();
							Point bptr = toolBar.toDisplay( bounds.x, bounds.y );
							bounds.x = bptr.x;
							bounds.y = bptr.y;
						}
					}
					if ( object instanceof Table ) {
						Table table = ((Table) object);
						// Table items keep null bounds, so the card is placed at the pointer
						// through setHoverLocation.
						object = table.getItem( pt );
					}
					if ( object instanceof Tree ) {
						Tree tree = ((Tree) object);
						object = tree.getItem( pt );
						if ( object != null ) {
							TreeItem ti = (TreeItem) object;
							// Row bounds are in tree coordinates; with an image the left edge
							// moves to the image and the width grows by its width, e.g. row
							// x=40,width=100 with image x=20,width=16 gives x=20,width=116. A
							// pointer outside that area means no item.
							bounds = ti.getBounds();
							// bounds is of whole row. get the image bounds
							if(ti.getImage() != null)
							{
								Rectangle imageBounds = ti.getImageBounds(0);
								bounds.x = imageBounds.x;
								bounds.width = bounds.width + imageBounds.width;
							}
							if ( !bounds.contains( pt.x, pt.y ) ) {
								object = null;
							}
							else{
								hoveredControl = tree;
							}
						}
					}
					// A widget that is not a ToolBar, Table or Tree is its own data source; the
					// casts require the stored values to have these types.
					if ( object != null ) {
						tipText = (String) ((Widget) object).getData( TIPTEXT_ID );
						tipImage = (Image) ((Widget) object).getData( TIPIMAGE_ID );	
						person = (Person) ((Widget) object).getData( TIPPERSON_ID );	
					}
				}

				// Nothing under the pointer: hide both tips and forget the item.
				if ( object == null ) {
					if ( card != null ) {
						card.hideNow();
					}
					tipShell.setVisible(false);
					tipObject = null;
					return;
				}
				
				if ( object == tipObject ) {
					return;
				}
				
				tipObject = object;
				tipPosition = control.toDisplay( pt );

				
				if ( showCard ) {
					
					if ( person != null ) {
						
						// Person data is requested from the people service when the cache says a
						// lookup is needed, before the card shows.
						if ( PeopleCacheMgr.getInstance().lookupNeeded( person ) ) {
							PeopleUtil.getPeopleService().loadPersonData( new Person[] { person } );
						}
						
						// One card is reused; it is rebuilt only when absent or disposed, with no
						// display delay, and the opened event is posted only for a new card or a
						// new person.
						if ( card == null || card.isDisposed() ) {
							card = new HoverBusinessCard( parentShell, person, tipText );
							card.setTimeBeforeDisplayed(0);
							sendHoverBizCardOpenedEvent( person );
						} else if ( !person.equals( card.getPerson() ) ) {
							card.hideNow();
							card.setAltText( tipText );
							card.setPerson( person );
							sendHoverBizCardOpenedEvent( person );
						}
						
						// For tree items the card gets a copy of the bounds in tree coordinates
						// plus the tree; bounds itself is then rewritten through toDisplay for
						// placement.
						if (hoveredControl != null){
							Rectangle r = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
							card.setWidgetBounds(r);
							card.setHoveredControl(hoveredControl);
							bounds.x = hoveredControl.toDisplay(bounds.x, bounds.y).x;
							bounds.y = hoveredControl.toDisplay(bounds.x, bounds.y).y;
						}
						else
							card.setWidgetBounds(bounds);
						setHoverCardLocation( card.getShell(), bounds, tipPosition );
						
						if ( tipShell.isVisible() ) {
							tipShell.setVisible( false );
						}

						card.show();
						
						// Keeps the card stacked above the parent shell.
						card.getShell().moveAbove(parentShell);

						// Returning here keeps the plain tip hidden while the card is up.
						return;
						
					} else {
						if ( card != null && card.isVisible() ) {
							card.hideNow();
						}
					}
					
				} else {
					
					if ( card != null && card.isVisible() ) {
						card.hideNow();
					}
					
				}
				
				if ( tipShell != null ) {
					// The plain tip shows only with text or an image; missing text becomes an
					// empty label.
					if ( tipText != null || tipImage != null ) {
						tipLabelText.setText( tipText != null ? tipText : "" ); //$NON-NLS-1$
						tipLabelImage.setImage( tipImage != null ? tipImage : null );
						tipShell.pack();
						setHoverLocation( tipShell, tipPosition );
						tipShell.setVisible(true);

						if ( card != null ) {
							card.hideNow();
						}
						
					} else {
						tipShell.setVisible(false);
					}
				}
			}
		});
		// F1 help works only for a Widget tipObject carrying a ToolTipHelpTextHandler under
		// "TIP_HELPTEXTHANDLER", and only while the tip is visible; a trimmed shell with the help
		// text replaces the tip.
		control.addHelpListener(new HelpListener() {
			public void helpRequested( final HelpEvent event ) {
				if ( tipObject == null ) {
					return;
				}
				if ( tipObject instanceof Widget ) {
					final Widget widget = (Widget) tipObject;
					final ToolTipHelpTextHandler helpTextHandler = (ToolTipHelpTextHandler) widget.getData( "TIP_HELPTEXTHANDLER" ); //$NON-NLS-1$
					if ( helpTextHandler == null ) {
						return;
					}
					final String text = helpTextHandler.getHelpText( widget );
					if ( text == null ) {
						return;
					}
					if ( tipShell.isVisible() ) {
						tipShell.setVisible(false);
						Shell shell = new Shell( parentShell, SWT.SHELL_TRIM );
						FillLayout layout = new FillLayout();
						shell.setLayout( layout );
						Label label = new Label( shell, SWT.NONE );
						label.setText( text );
						shell.pack();
						setHoverLocation(shell, tipPosition);
						shell.open();
					}
				}
			}
		});
	}

	/**
	 * Clamps the shell onto the display, e.g. display width 1280, shell width 200 and pointer x
	 * 1200 give x = min(1200, 1080) = 1080; y sits 16 pixels below the pointer.
	 */
	private void setHoverLocation(final Shell shell, final Point position) {
		
		final Rectangle display = shell.getDisplay().getBounds();
		final Rectangle bounds = shell.getBounds();
		bounds.x = Math.max( Math.min( position.x, display.width - bounds.width ), 0 );
		bounds.y = Math.max( Math.min( position.y + 16, display.height - bounds.height ), 0 ); //move down a bit so it doesn't obscure the pointer
		shell.setBounds( bounds );
	}

	/**
	 * Aligns the card's top with the item and puts it after the item's trailing edge (its left
	 * edge in a bidi UI) if it fits within the primary monitor width, but no further right than
	 * the parent's right edge; e.g. item x=100,width=50, card 300, monitor 1280, parent 0..400
	 * gives x=150. Otherwise it goes left of the item, and null bounds fall back to pointer
	 * placement.
	 */
	private void setHoverCardLocation(final Shell shell, final Rectangle bounds, final Point position) {
		
		if(bounds != null){
			Rectangle display = shell.getDisplay().getPrimaryMonitor().getBounds();
			final Rectangle cardBounds = shell.getBounds();
			cardBounds.y = bounds.y;	
			int bptr = SwtUtils.isRunningBidiUI() ? (bounds.x) : (bounds.x + bounds.width);
			if ((bptr + cardBounds.width) <= display.width){
				if (bptr > parentShell.getBounds().x + parentShell.getBounds().width)
					cardBounds.x = parentShell.getBounds().x + parentShell.getBounds().width;
				else
					cardBounds.x = bptr;
			}
			else {
				if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT){
					if ((bounds.x - bounds.width) < parentShell.getBounds().x)
						cardBounds.x = parentShell.getBounds().x - cardBounds.width;
					else
						cardBounds.x = bounds.x - cardBounds.width - bounds.width;
				}else
					cardBounds.x = bounds.x - cardBounds.width;			
			}
			shell.setBounds( cardBounds );
		}else 
			setHoverLocation(shell, position);
	}
	
	/**
	 * Send Hover biz card opened event for the provided person
	 */
	public void sendHoverBizCardOpenedEvent( final Person person) {
		// Posts a HoverBizCardOpened event carrying the person's id, contact id and community id.
		final MessageEvent evt = new MessageEvent( MessageEventConstants.HoverBizCardOpened );
		evt.setProperty( "partnerUID", person.getId() ); //$NON-NLS-1$ 
		evt.setProperty( "partnerID", person.getContactId() ); //$NON-NLS-1$ 
		evt.setProperty( "connectionUID", person.getCommunityId() ); //$NON-NLS-1$ 
		MessageProcessor.getInstance().postMessageEvent( evt );
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		
		final String changed = event.getProperty();
		
		if ( "showHoverBizCard".equals(changed) ) { //$NON-NLS-1$
			Object obj = event.getNewValue();
			if (obj instanceof Boolean) {
				this.showCard = ((Boolean) obj).booleanValue();
			}
		} else if ( "hoverAfterSec".equals(changed) ) { //$NON-NLS-1$
			Object obj = event.getNewValue();
			if ((obj instanceof String) && (this.card!=null)) {
				// The preference holds seconds as a string, e.g. "2" becomes 2000 ms; it only
				// affects a card that already exists.
				this.card.setTimeBeforeDisplayed( 1000 * Integer.parseInt((String)obj) );
			}
		}
		
	}
	
	/**
	 * Get the business card text for the given person
	 * @param person the person whose text to return
	 * @return the accessible text
	 */
	protected String getAccessibleText(Person person) {
		// A visible card's text is reused; otherwise any hidden card is disposed and a temporary
		// card is built, read, disposed and cleared, so the next hover creates a fresh one.
		String text = "";
		if(card!=null && card.isVisible()){
			text = card.getBusinessCard().getAllText();
		} else {
			if ( card != null ) {
				card.dispose();
			}
			card = new HoverBusinessCard( parentShell, person, null );
			text = card.getBusinessCard().getAllText();
			card.dispose();
			card = null;
		}
		
		return text;
	}
	
	/**
	 * @return Returns the listener.
	 */
	public IToolTipHandlerListener getListener() {
		return listener;
	}

	/**
	 * @param listener The listener to set.
	 */
	public void setListener(IToolTipHandlerListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Removes the preference listener, disposes the card and tip shell, and detaches and nulls the
	 * parent listeners so a later call skips those removals.
	 */
	public void dispose() {
		ImHub.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		if ( this.card != null ) {
			this.card.dispose();
		}
		if ( this.tipShell != null ) {
			this.tipShell.dispose();
		}
		if ( this.shellAdapter != null ) {
			this.parentShell.removeShellListener( this.shellAdapter );
			this.shellAdapter = null;
		}
		if ( this.disposeListener != null ) {
			this.parentShell.removeDisposeListener( this.disposeListener );
			this.disposeListener = null;
		}
	}

	
	/**
	 * Programmatic version of the hover card path; a null person hides a visible card, the same
	 * person on the same widget returns without repositioning, and bounds must be non-null when
	 * hoveredControl is given.
	 */
	public void showBusinessCard(final Person person, final Widget widget, final Rectangle bounds, final Control hoveredControl) {
		
		if (person != null) {
			if ( card == null || card.isDisposed() ) {
				card = new HoverBusinessCard( parentShell, person, null );
				card.setTimeBeforeDisplayed(0);
				sendHoverBizCardOpenedEvent( person );
			} else if ( !person.equals( card.getPerson() ) ) {
				card.hideNow();
				card.setAltText( null );
				card.setPerson( person );
				sendHoverBizCardOpenedEvent( person );
			} else {
				//same person: only reposition when hovering a different widget
			    if(hoveredWidget != null && hoveredWidget.equals(widget)) {
			    	return;
			    }
			}

			// Only this method and hideBusinessCard update hoveredWidget; the mouseHover path does not.
			hoveredWidget = widget;
			if (hoveredControl != null) {
				Rectangle r = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
				card.setWidgetBounds(r);
				card.setHoveredControl(hoveredControl);
				bounds.x = hoveredControl.toDisplay(bounds.x, bounds.y).x;
				bounds.y = hoveredControl.toDisplay(bounds.x, bounds.y).y;
			} else {
				card.setWidgetBounds(bounds);
			}
			// Null bounds place the card at the last hover position, or at the pointer before any hover.
			setHoverCardLocation(card.getShell(), bounds, tipPosition != null ? tipPosition : parentShell.getDisplay().getCursorLocation());
			if (tipShell.isVisible()) {
				tipShell.setVisible(false);
			}
			card.show();
			card.getShell().moveAbove(parentShell);

			return;

		} else {

			if (card != null && card.isVisible()) {
				card.hideNow();
			}

		}

	}

	public void hideBusinessCard() {
		hideBusinessCard(false);
	}
	
	public void hideBusinessCard(boolean force) {
		// Clearing hoveredWidget lets the next showBusinessCard for the same widget reposition and
		// show the card again.
		hoveredWidget = null;
		if (card != null && card.isVisible()) {
			if (force) {
				card.hideNowForce();
			} else {
				card.hideNow();
			}
		}
	}
	
}
