/*
 * Builds a strip that shows content tools in one of two modes fixed at construction: a toolbar
 * driven by an SToolBarManager, or a single push button that pops up a menu built by a
 * MenuManager. The constructor can paint a small separator image and then calls createContentArea,
 * which lays out a two-column grid holding the toolbar and, if that image exists, a separator
 * composite. Callers set the presenter flags and then pass a contribution list to
 * resetViewerControls. That method filters the actions, fills the toolbar or the menu, rebuilds
 * the menu and restyles through ContentToolbarStyleService. refreshElements later re-reads each
 * toolbar action's visibility, and the dispose listener frees the colors, image and font this
 * class allocates.
 */
package com.ibm.rtc.meetings.projector.ui.toolbar;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.rtc.meetings.projector.Activator;
import com.ibm.rtc.meetings.ui.PresentationContribution;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtc.meetings.util.ShellUtils;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * A composite for the content toolbars. It holds either the viewer toolbar
 * or a consolidated tools drop-down, optionally followed by a vertical separator.
 */
public class ContentToolArea extends Composite implements DisposeListener {
    /**
     * Substring of a contribution's toolbar path that, in consolidated mode, sends its action
     * through addAction instead of into the drop-down menu; for example a path "toolbar/main"
     * contains it.
     */
    private static final String BAR_IDENTIFIER = "bar"; //$NON-NLS-1$
    private static final Logger logger = Logger.getLogger( ContentToolArea.class.getName() );
    
    /**
     * Created only when entries are not consolidated; together with viewerControlsManager it stays
     * null in consolidated mode.
     */
    private SToolBar viewerToolbar = null;
    private SToolBarManager viewerControlsManager;
    /**
     * The separator color and the 2x1 image painted with it exist only when the constructor gets
     * screenedArea true; both are disposed in widgetDisposed.
     */
    private Color separatorBackgroundColor = null;
    private Image separatorBackgroundImage = null;  
    /**
     * Null unless separatorBackgroundImage was created, so setVerticalSeparatorVisible needs
     * screenedArea true at construction.
     */
    private Composite verticalSeparator = null;
    /**
     * Both flags are read only by resetViewerControls to filter restricted actions, so changing
     * them has no effect until the next reset.
     */
    private boolean isPresenter = false;
    private boolean canPresent = false;
    private boolean consolidateEntries = false;
    
    /**
     * These drop-down members are created only in consolidated mode; the menu is disposed and
     * rebuilt on every resetViewerControls call.
     */
    private Menu toolDropDownMenu = null;
    private MenuManager toolDropDownMenuManager = null;
    private Image toolDropDownImage = null;
    private SToolItem toolsDropDownItem = null;
    private String toolDropDownTooltip = null;
    /**
     * Font and color for the drop-down toolbar, created only in consolidated mode and disposed in
     * widgetDisposed.
     */
    private Font boldFont = null;
    private Color fontColor = null;

    private SToolBar toolsToolbar = null;
        
    /**
     * The constructor.
     * @param parent the parent of the toolbar.
     */
    public ContentToolArea(
    		Composite parent, 
    		boolean consolidateEntries, 
    		Image toolDropDownImage, 
    		String toolDropDownTooltip, 
    		boolean screenedArea) 
    {
        super( parent, SWT.NONE );
        this.toolDropDownImage = toolDropDownImage;
        this.toolDropDownTooltip = toolDropDownTooltip;
        this.consolidateEntries = consolidateEntries; 
        
        // A screened area gets a separator color chosen by platform, with macOS using a darker
        // shade, and a two-pixel-wide image drawn with it.
        if( screenedArea){
            if (OSUtils.isMac()) {
                this.separatorBackgroundColor = new Color( parent.getDisplay(), 
                                                           161, 175, 196 );
            } else {
                this.separatorBackgroundColor = new Color( parent.getDisplay(), 
                                                           209, 216, 227 );                
            }
        
            // Column 0 is drawn in the separator color and column 1 in white, so tiling this 2x1
            // image as a background gives a two-tone vertical line of any height.
            this.separatorBackgroundImage = new Image( parent.getDisplay(), 2, 1 );
            GC gc = new GC( this.separatorBackgroundImage );
            gc.setLineWidth( 1 );
            gc.setAlpha( 255 );
            gc.setLineStyle( SWT.LINE_SOLID );
            gc.setForeground( this.separatorBackgroundColor );
            gc.drawLine( 0, 0, 0, 1 );
            gc.setForeground( parent.getDisplay().getSystemColor( SWT.COLOR_WHITE ) );
            gc.drawLine( 1, 0, 1, 1 );
            // Only the GC is released here; the image lives until widgetDisposed.
            gc.dispose();
        }
                           
        // Must run after the image is made, because createContentArea adds the separator composite
        // only when that image is non-null.
        createContentArea();
        
        // Registers this class's own widgetDisposed, so the resources above are released together
        // with the composite.
        addDisposeListener( this );        
    }
    
    public void widgetDisposed( DisposeEvent event ) {
        // Each resource is disposed only if it was created, then nulled so a repeated dispose
        // event finds nothing to release.
        if( this.separatorBackgroundColor != null ) {
            this.separatorBackgroundColor.dispose();
            this.separatorBackgroundColor = null;
        }
        if( this.separatorBackgroundImage != null ) {
            this.separatorBackgroundImage.dispose();
            this.separatorBackgroundImage = null;
        }
        if( this.boldFont != null ) {
        	this.boldFont.dispose();
        	this.boldFont = null;
        }
        if( this.fontColor != null ) {
        	this.fontColor.dispose();
        	this.fontColor = null;
        }
    }
    
	/**
	 * set whether you are presenting, so actions restricted to presenters
	 * can be shown or hidden
	 * @param isPresenting
	 */
	public void setIsPresenting( boolean isPresenting ) {
		// Only stored; the toolbar or menu reflects the new value after the next
		// resetViewerControls call.
		this.isPresenter = isPresenting;
	}
	/**
	 * set whether you are allowed to present, so actions restricted to
	 * allowed presenters can be shown or hidden
	 * @param canPresent
	 */
	public void setCanPresent( boolean canPresent ) {
		this.canPresent = canPresent;
	}
	
    /**
     * Updates the visibility of the viewer toolbar items from their actions.
     */
    public void refreshElements() {
	 	if( logger.isLoggable( Level.FINER )) {
			logger.entering( ContentToolArea.class.getName(), "refreshElements" ); //$NON-NLS-1$
		}

		// The manager is null in consolidated mode, so this method only affects the viewer
		// toolbar.
		if (this.viewerControlsManager != null) {
			final IContributionItem[] items = this.viewerControlsManager.getItems();
			for (int i = 0, n = items.length; i < n; i++) {
				IContributionItem item = items[i];
				// Every action item is assumed to hold an AbstractMeetingAction, whose current
				// isVisible result becomes the item's visibility.
				if (item instanceof ActionContributionItem) {
					((ActionContributionItem) item).setVisible(((AbstractMeetingAction) ((ActionContributionItem) item)
							.getAction()).isVisible());
				}
			}	
			// update(true) forces the manager to rebuild its tool items, so hidden items disappear
			// and shown ones return.
			this.viewerControlsManager.update(true);
			// The parent is laid out again so a changed number of visible items resizes this area.
			if(!getParent().isDisposed()) {
				getParent().layout();
			}
		}
		if(logger.isLoggable(Level.FINER)){
			logger.exiting(ContentToolArea.class.getName(),"refreshElements"); //$NON-NLS-1$
		}
    }
    
    private void createContentArea() {
        if( logger.isLoggable( Level.FINER )) {
            logger.entering( ContentToolArea.class.getName(), "createContentArea" ); //$NON-NLS-1$
        }

        // Two grid columns hold the toolbar of either mode and, when present, the vertical
        // separator; zero margins and spacing let the pieces touch.
        int numColumns = 2;
        

        if (consolidateEntries) {
        	numColumns = 2;
        }
        
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.numColumns = numColumns;
        setLayout( layout );
        
        if (consolidateEntries) {
            if( logger.isLoggable( Level.FINER )) {
                logger.finer( "Consolidating entries into single toolbar" ); //$NON-NLS-1$                	
            }
        	
            // Starts from the first FontData of the system font and sets height 10 with normal
            // style, keeping the system face.
            FontData fontData = getDisplay().getSystemFont().getFontData()[0];
            fontData.setHeight(10);
            fontData.setStyle(SWT.NORMAL);
            boldFont = new Font(getDisplay(), fontData);
            fontColor = new Color(getDisplay(), 57, 87, 122);

            if( logger.isLoggable( Level.FINER )) {
                logger.finer( "Verifying color & font state" ); //$NON-NLS-1$
                if( boldFont == null ) {
                    logger.finer( "Bold Font was not created successfully" ); //$NON-NLS-1$
                }
                if( fontColor == null ) {
                    logger.finer( "Color was not created succcessfully"); //$NON-NLS-1$
                }
            }
            
            toolsToolbar = new SToolBar(this, SWT.NONE);
            toolsToolbar.setFont(boldFont);            
            toolsToolbar.setForeground(fontColor);        
            // INHERIT_NONE keeps the toolbar from taking this composite's background.
            toolsToolbar.setBackgroundMode(SWT.INHERIT_NONE);

            toolsDropDownItem = new SToolItem(toolsToolbar, SWT.PUSH);
            // The item starts with the composite's enabled state, and the setEnabled override
            // keeps the two in step afterwards.
            toolsDropDownItem.setEnabled(isEnabled());
		
            // Without an image from the caller, a bundled drop-down image is used, with a separate
            // file chosen when SwtUtils reports a bidirectional UI.
            if (toolDropDownImage == null) {
            	if (SwtUtils.isRunningBidiUI()) {
            		toolDropDownImage = Activator.getDefault().getImage("ST9_whiteboard_tools_dd_rtl.png"); //$NON-NLS-1$
            	} else {
            		toolDropDownImage = Activator.getDefault().getImage("ST9_whiteboard_tools_dd.png"); //$NON-NLS-1$
            	}
            }
            toolsDropDownItem.setImage(toolDropDownImage);	

            if (toolDropDownTooltip != null) {
            	toolsDropDownItem.setToolTipText(toolDropDownTooltip);
            }
            
            // Selecting the push item opens the drop-down menu under it through openMenu.
            toolsDropDownItem.addSelectionListener(new SelectionAdapter() {
            	public void widgetSelected(SelectionEvent e) {
            		openMenu((SToolItem) (Object) e.widget);
            	}
            });   
            
            // Fills its cell horizontally, centers vertically, and grabs extra vertical but not
            // horizontal space.
            GridData toolsLayoutData = new GridData( SWT.FILL, SWT.CENTER, false, true);
            toolsToolbar.setLayoutData( toolsLayoutData);
            
            // Initial menu so openMenu has something to show before the first resetViewerControls
            // replaces it with one built from toolDropDownMenuManager.
            toolDropDownMenu = new Menu(getShell());
            toolDropDownMenuManager = new MenuManager();
            
            
        } else {
        	viewerToolbar = new SToolBar( this, SWT.NONE );
        	// The manager owns this toolbar's items; resetViewerControls and refreshElements
        	// change the toolbar only through it.
        	viewerControlsManager = new SToolBarManager( viewerToolbar );
        	GridData viewerLayoutData = new GridData( SWT.FILL, SWT.CENTER, false, true);
        	viewerToolbar.setLayoutData( viewerLayoutData);
        	
            // set an accessibility listener that will get button text for us...
            viewerToolbar.getAccessible().addAccessibleListener( new AccessibleAdapter() {
                public void getName( AccessibleEvent e ) {
                    if( e.childID != ACC.CHILDID_SELF ) {
                        // childID is used as the item index, and that item's tooltip becomes its
                        // accessible name; other IDs keep the default name.
                        SToolItem item = viewerToolbar.getItem( e.childID );
                        if( item != null ) {
                            String text = item.getToolTipText();
                            if( text != null ) {
                                e.result = text;
                            }
                        }
                    }
                }
            });        
        }
        
        
        // Set wallpaper pattern as background image as a slightly clevar
        // hack to draw vertical lines...
        if( this.separatorBackgroundImage != null ){
            // The separator sits in the second grid column; the 2-pixel width hint shows exactly
            // one tile of the image across, while FILL stretches it to the row height.
            this.verticalSeparator = new Composite( this, SWT.NONE );
            this.verticalSeparator.setBackgroundImage( this.separatorBackgroundImage );
        
            GridData separatorLayoutData = new GridData( SWT.BEGINNING, SWT.FILL,
                                                         false, true );
            separatorLayoutData.widthHint = 2;
            separatorLayoutData.heightHint = 1;
            this.verticalSeparator.setLayoutData( separatorLayoutData );
        }
        
        if( logger.isLoggable( Level.FINER )) {
            logger.exiting( ContentToolArea.class.getName(), "createContentArea" ); //$NON-NLS-1$
        }
    }
    
    /**
     * Shows or hides the vertical separator.
     * @param visible
     */
    public void setVerticalSeparatorVisible(boolean visible) {
    	verticalSeparator.setVisible(visible);    	
    }
    
	 private void openMenu(SToolItem item) {
         // The menu is placed at the item's bottom-left corner: for bounds x=4, y=2, height=24 the
         // point (4, 26) is mapped from this composite's coordinates to the display.
         Rectangle bounds = item.getBounds();
         Point pos = this.toDisplay(new Point(bounds.x, bounds.y + bounds.height));
         toolDropDownMenu.setLocation(pos.x, pos.y);
         toolDropDownMenu.setVisible(true);
	 }
	    
	 @Override
	 public void setEnabled(boolean enabled) {
	     super.setEnabled(enabled);
	     // the drop-down item only exists when entries are consolidated
	     if (toolsDropDownItem != null) {
	         toolsDropDownItem.setEnabled(enabled);
	     }
	 }
	
   /**
     * Adds the actions in contributions to the viewer toolbar
     * or to the tools drop-down menu.
     * 
     * @param contributions
     */
    public void resetViewerControls( List<PresentationContribution> contributions ) {
        if( logger.isLoggable( Level.FINER )) {
            logger.entering( ContentToolArea.class.getName(), "resetViewerControls" ); //$NON-NLS-1$
        }
        
        // Returns early once the composite is disposed, since the widgets and managers it would
        // touch are gone.
        if( isDisposed() ) {
            return;
        }
        
        // Nuke the old ones:
        if (consolidateEntries) {
        	// Only the manager of the current mode is cleared, so old entries do not mix with the
        	// new list.
        	toolDropDownMenuManager.removeAll();
        } else {
        	this.viewerControlsManager.removeAll();
        }
        
        // The topmost shell is used both to initialize actions and as the parent of the rebuilt
        // drop-down menu.
        Shell topmostParentShell = ShellUtils.getTopmostParentShell( this );
        
        boolean hasMenuEntries = false;
        
        if ( contributions != null ) {
        	for ( PresentationContribution c : contributions ) {
        		// Type 1 entries carry an action and type 2 entries add a menu separator; any
        		// other type is ignored.
        		if ( c.getType() == 1 ) {
        			AbstractMeetingAction action = c.getAction();
        			String toolbarPath = c.getToolbarPath();

        			// An action is initialized with the shell only while getSession returns null.
        			if( action != null && action.getSession() == null ) {
        				action.init( topmostParentShell );
        			}

        			// Null actions are skipped; presenter-only actions need isPresenter and
        			// allowed-presenter-only actions need canPresent. For example, with
        			// isPresenter false a presenter-only action is left out even if visible.
        			if( action != null
        					&& (this.isPresenter || ! action.isForPresenterOnly())
        					&& (this.canPresent || ! action.isForAllowedPresentersOnly()))
        			{
        				// Invisible actions are left out entirely rather than added hidden.
        				if (action.isVisible()) {
        					if (consolidateEntries) {
        						// In consolidated mode the toolbar path must be non-null, since
        						// contains is called on it.
        						if (toolbarPath.contains(BAR_IDENTIFIER)) {
        							// this goes on the toolbar
        							addAction(action);
        						} else {
           							hasMenuEntries = true;
        							// this goes to the dropdown menu
        							addMenuAction(action);
        						}
        					} else {
        						addAction(action);
        					}
        				}
        			}
        		} else if (c.getType() == 2) {
        			Separator separator = new Separator();
        			// Separators go to the menu manager in both modes.
        			toolDropDownMenuManager.add(separator);
        		}
        	}
        }
        
        if (consolidateEntries) {
        	// Cleanup the old context menu
        	if (toolDropDownMenu != null) {
        		// The previous menu is disposed before a new one is built from the manager, so
        		// menus do not pile up across resets.
        		toolDropDownMenu.dispose(); // (will be overridden)
        	}
        	toolDropDownMenu = toolDropDownMenuManager.createContextMenu(topmostParentShell);
        } else {
        	// Refresh the viewer toolbar
        	this.viewerControlsManager.update( true );        	
        }
        
    	// hasMenuEntries can only become true in consolidated mode; in viewer mode toolsToolbar is
    	// null and this branch does nothing.
    	if (hasMenuEntries == false) {
            if( logger.isLoggable( Level.FINEST )) {
                logger.finest( "Hiding Tools Toolbar" ); //$NON-NLS-1$
            }
        	// No menu, so hide the dropdown
        	if (toolsToolbar != null) {
        		toolsToolbar.setVisible(false);
        		// A widthHint of 0 keeps the hidden drop-down from reserving width in the grid.
        		GridData gridData = new GridData();
        		gridData.widthHint = 0;
        		toolsToolbar.setLayoutData(gridData);
        	}
        } else {
            if( logger.isLoggable( Level.FINEST )) {
                logger.finest( "Showing Tools Toolbar" ); //$NON-NLS-1$
            }
            // Reached only in consolidated mode, where createContentArea created toolsToolbar.
            toolsToolbar.setVisible(true);
            GridData gridData = new GridData( SWT.FILL, SWT.CENTER,false, true);
            toolsToolbar.setLayoutData(gridData);

        }
        
        if (consolidateEntries) {
            // Only the toolbar of the current mode exists, so only that one is styled.
            ContentToolbarStyleService.styleToolbar( toolsToolbar );        	
        } else {
            ContentToolbarStyleService.styleToolbar( this.viewerToolbar );
            // In viewer mode the whole area hides when no items were added, for example with a
            // null or empty contributions list or when every action fails the filters.
            if ( (this.viewerControlsManager != null
            		&& this.viewerControlsManager.getItems().length != 0)
            		|| hasMenuEntries) {
            	setVisible( true );
            } else {
            	setVisible( false );
            }   
            // Tells accessibility clients the toolbar's content changed.
            this.viewerToolbar.getAccessible().selectionChanged();
        }
        		
        
        if( logger.isLoggable( Level.FINER )) {
            logger.exiting( ContentToolArea.class.getName(), "resetViewerControls" ); //$NON-NLS-1$
        }        
    }

	private void addAction(AbstractMeetingAction action) {
        if( logger.isLoggable( Level.FINEST ) && action != null) {
            logger.finest( "adding action: " + action.getText() + "," + action.getDescription() ); //$NON-NLS-1$ //$NON-NLS-2$
        }       	
		// The item's visibility is copied from the action now, and refreshElements re-syncs it
		// later.
		ActionContributionItem item = new ActionContributionItem( action );
		item.setVisible(action.isVisible());
		this.viewerControlsManager.add( item );				
	}

	private void addMenuAction(AbstractMeetingAction action) {
        if( logger.isLoggable( Level.FINEST ) && action != null) {
            logger.finest( "adding Menu Action: " + action.getText() + ", " + action.getDescription() ); //$NON-NLS-1$ //$NON-NLS-2$
        }       	
		ActionContributionItem item = new ActionContributionItem( action );
		// Menu items get no explicit visibility, because resetViewerControls passes only visible
		// actions here.
		toolDropDownMenuManager.add(item);		
	}
	
}
