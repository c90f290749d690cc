/*
 * Shows the signed-in user's card: photo, name, a location line, a status icon that opens an
 * availability menu, an editable status message, and a community status toolbar that can be shown
 * or hidden. A StackLayout shows either a welcome page, on a fresh launch, or the card. setPerson
 * binds a PersonInternal and registers a PropertyChangeListener that keeps the status icon,
 * message, name and photo current. Photos are loaded or dropped in background Jobs that swap the
 * shared image under imageLock and then queue a redraw on the display thread. The last user, host,
 * login name, location, image path and toolbar state are kept in ImHub preferences so the next
 * launch can show them before login.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.CommunityException;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.actions.PrivacyListActionDelegate;
import com.ibm.collaboration.realtime.imhub.actions.StatusChangeAction;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.imhub.workbench.ImHubGearMenu;
import com.ibm.collaboration.realtime.login.action.LoginAction;
import com.ibm.collaboration.realtime.login.action.LogoutAction;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.livenames.UserDataProviderServiceImpl;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.people.ui.UserDataListener;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExt;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.ImageMgr;
import com.ibm.collaboration.realtime.ui.StatusImageKey;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.EditMenu;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SComposite;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

public class StatusCard extends Composite implements IJobChangeListener {
	
	/**
	 * Progress of the photo lookup through the user data provider. LOADING means getPhotoUrl
	 * returned null and a PhotoUserDataListener callback may still arrive. NOT_LOAD allows a fresh
	 * lookup on the next directoryInfo change. setPerson resets it to NOT_LOAD.
	 */
	private static enum PhotoLoadState {
		NOT_LOAD, LOADING, LOADED
	}

	private static final Logger logger= Logger.getLogger(StatusCard.class.getName());
	
	private Composite imgHolder;
	private PersonInternal person;
	/**
	 * Shared placeholder photo. Every dispose path in this class checks for it and skips it, so it
	 * stays usable after any number of person changes.
	 */
	private Image noImage= ImageMgr.getInstance().getImage("images/Image_Placeholder.png"); //$NON-NLS-1$
	private Image dropdown = null;
	/**
	 * Current photo. The imgHolder paint listener reads it on the display thread, and background
	 * Jobs replace it, so every replacement happens inside imageLock.
	 */
	private Image image= noImage;
	private final Object imageLock = new Object();
	/**
	 * Ids of persons with a DownloadImageJob still running. It is created on first use, holds at
	 * most five ids, and done() removes an id when its job ends.
	 */
	private ArrayList < String > toDownload;
	private Label nameLabel;
	private String name= ""; //$NON-NLS-1$
	private Composite status;
	private Image statusImg = null;
	private StyledText statusMessage;
	private String statusMessageText = ""; //$NON-NLS-1$
	/**
	 * The three focus flags tell the paint listeners of status, location and arrow when to draw a
	 * focus rectangle. FocusIn and FocusOut set them and then trigger a redraw.
	 */
	private boolean isFocused = false;
	private boolean isLocFocused = false;
	private boolean isArrowFocused = false;
	/**
	 * Stays false until the first non-null setPerson finishes its one-time setup of the status
	 * icon. Keyboard and mouse handlers check it so the menu cannot open before then.
	 */
	private boolean init = false;
	private MenuManager avaiMenu;
	private Menu menu;
	private LoginAction loginAction;
	private LogoutAction singleCommLogoutAction;
	private LogoutAction logOutAction;
	private PrivacyListActionDelegate privateList;
	private PrivateListAction privateListAction;
	private static final String LOGIN = "login";
	private static final String PRIVATE_LIST = "private_list";
	/**
	 * True only between setStatusMessageEditable and updateStatusMessage or an ESC cancel. The
	 * paint, focus and key listeners use it to choose between view mode and edit mode.
	 */
	private boolean editStatueMsg = false;
	/**
	 * Ten blanks appended after the ellipsis when a truncated status message is drawn.
	 */
	private static final String blankSpace = UiPlugin.getBlankSpace(10);
	private EditMenu editMenu;
	/**
	 * Read once at construction. Display.getCurrent() returns null away from the UI thread, so the
	 * card must be built on the display thread.
	 */
	private final boolean hc = Display.getCurrent().getHighContrast();
	private static final String LAST_USER = "lastUser";
	private static final String LAST_IMAGE_PATH = "lastImagePath";  //$NON-NLS-1$
	private static final String LAST_LOCATION = "lastLocation";  //$NON-NLS-1$
	private static final String UPDATE_LOCATION_ACTION = "com.ibm.collaboration.realtime.locationawareness.UpdateLocationInImHub";
	private boolean addedLoginItemListeners = false;
	/**
	 * A single listener instance, so the removePropertyChangeListener call in setPerson(null)
	 * removes the same object that was added.
	 */
	private PersonAdapter adp = new PersonAdapter();
	private static final String SHOW_STATUS_TOOL_BAR = "showStatusToolBarInTopMatter";  //$NON-NLS-1$
	
	//Lotus Live
	private static final String LAST_HOST = "lastHost"; //$NON-NLS-1$
	/**
	 * Host and login name from the last default-community login. updateStatus and createStatusCard
	 * compare against them to notice that another account signed in.
	 */
	private static final String LAST_LOGIN_NAME = "lastLoginName"; //$NON-NLS-1$
	
	
	private CLabel location;
	private Action locAction= null;
	
	/**
	 * Whether the community toolbar row is expanded. It is read from SHOW_STATUS_TOOL_BAR at
	 * creation, flipped by clickArrow, and written back when the arrow is disposed.
	 */
	private boolean showStatusToolBar = false;
	private Composite _statusToolComposite = null;
	private SComposite _statusSeparator = null;
	private CLabel arrow = null;
	private Image dropDown = null;
	private Image dropUp = null;
	private SToolBarManager _statusToolbarManager = null;
	
	private SetActiveAction	setActiveAction = null;
	private SetAwayAction setAwayAction = null;
	private SetInMtgAction setInMtgAction = null;
	private SetDndAction setDndAction = null;
	private EditStatusAction editStatusAction = null;
	
	private Composite statusCard;
	private SComposite welPage;
	private StackLayout stackLayout;
	private Color to;
	private Color from;
	private Color fontColor;
	private Font font;
	
	/**
	 * True while the welcome page is the top control. showStatusCard, updateStatus and login clear
	 * it.
	 */
	private boolean freshLaunch = false;
	
	/**
	 * Side in pixels of the square photo. imgHolder is 12 + 46 = 58 pixels wide to leave room for
	 * the offset and the border.
	 */
	private static int PICTURE_SIZE = 46;
	
	private int fontHeight = 0;

	/**
	 * Last value given to setAllowLocationBroadcast. PersonAdapter applies it again after
	 * directory info changes, because the title or company shown may have changed.
	 */
	private boolean allowLocationBroadcast = true;
	
	private UserDataProviderExt dataProvider;
	
	/**
	 * Starts at NOT_LOAD, so the first directoryInfo event after a bind performs a provider
	 * lookup.
	 */
	private PhotoLoadState photoLoadState = PhotoLoadState.NOT_LOAD;

	
	/**
	 * Builds both pages, chooses which one is on top from the LAST_USER preference, and subscribes
	 * to partner status update events.
	 */
	StatusCard(Composite parent, int style) {
		super(parent, style);

        stackLayout = new StackLayout();
        stackLayout.marginWidth = 0;
        stackLayout.marginHeight = 0;
        setLayout(stackLayout);
        
        // Both pages exist for the card's whole life. Only stackLayout.topControl decides which
        // one is visible.
        createWelcomePage(this);
        createStatusCard(this);
		
		
        //Get the last user to determine if first launch or not
        String lastUser = ImHub.getDefault().getPref(LAST_USER);
        // A missing or blank preference counts as a first launch. For example "  " trims to empty,
        // so the welcome page is shown.
        if (lastUser == null || lastUser.trim().isEmpty()) {
        	freshLaunch = true;
        } else {
        	freshLaunch = false;
        }
		
        // The provider may be null. Every later use checks for that and falls back to the
        // directory ImagePath.
        dataProvider = new UserDataProviderServiceImpl().getUserDataProvider();
        
		// The welcome page is used only when isNotes() is false. It needs at least 360 pixels of
		// width to fit the image and the text side by side.
		if (freshLaunch && !PlatformUtil.isNotes()) {
			getShell().setMinimumSize(360, 0);
			// The shell is given that width at once: on GTK the minimum alone leaves a narrower
			// shell unlaid-out (the contact list unpainted) until it is resized.
			if (getShell().getSize().x < 360)
				getShell().setSize(360, getShell().getSize().y);
        	// Lays out the welcome page now so it paints correctly the first time it is shown.
        	stackLayout.topControl = welPage;
        	welPage.layout();
        	
			//Do this just in case the default community is already logged in
			CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
			// When the default community is already logged in during construction, the welcome
			// page is skipped and the local person is bound at once.
			if (defaultCommunity != null && defaultCommunity.isLoggedIn()) {
				showStatusCard();
				PersonInternal localPerson = PeopleUtil.getLocalPerson(defaultCommunity);
				setPerson(localPerson);
			}
    	} else {
    		// A returning user sees the card right away, filled in from the saved name, location
    		// and photo.
    		stackLayout.topControl = statusCard;
    		statusCard.layout();
    	}
		
		this.layout();
		
		// From now on, partner status updates reach handleStatusUpdate through a UIJob.
		MessageEventMgr manager = new MessageEventMgr();
	      MessageProcessor.getInstance().registerEventListener(
	              MessageEventConstants.PartnerStatusUpdate, manager);
	}
	
	/**
	 * Clears freshLaunch so that later updateStatus and login calls take the returning-user
	 * branches.
	 */
	private void showStatusCard() {
		stackLayout.topControl = statusCard;
		statusCard.layout();
		this.layout();
		freshLaunch = false;
	}
	
	
	/**
	 * Called with the details of a completed login. The work runs later on the display thread, so
	 * the parameters are final and can be captured.
	 */
	public void updateStatus(final String commId, final String host, final String loginName) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (freshLaunch) {  //First launch
					freshLaunch = false;
					
					//Update the name
					name = loginName != null ? loginName : ""; //$NON-NLS-1$
					// On a first launch there is no person yet, so the card shows the login name
					// with the offline message until setPerson fills it in.
					nameLabel.setText(name);
					
					//Default the status message
					statusMessageText = Messages.offlineStatusMessage;
					statusMessage.setText(statusMessageText);
					
					showStatusCard();
				} else {  //Not first launch
					//Fetch the last login information
					if (person == null) {
						
						// These preferences still hold the previous login, because the saves at
						// the end of this runnable happen after this comparison. For example, a
						// saved host "a" and a new host "b" clear the location and the photo.
						String lastHost = ImHub.getDefault().getPref(LAST_HOST);
				        String lastLoginName = ImHub.getDefault().getPref(LAST_LOGIN_NAME);
						
						if(!host.equals(lastHost) || loginName == null || !loginName.equals(lastLoginName)) {
				        	name = loginName != null ? loginName : ""; //$NON-NLS-1$
				        	nameLabel.setText(name);
				        	location.setText("");
				        	resetImage();
				        	imgHolder.redraw();
				        }
					} else if (CommunityUtil.isDefaultCommunity(commId)) {
						// With a person already bound, only a login to the default community
						// replaces the name and drops the photo. Logins to other communities leave
						// the card unchanged.
						name = loginName != null ? loginName : ""; //$NON-NLS-1$
						nameLabel.setText(name);
						resetImage();
						imgHolder.redraw();
					}
				}
				
				
				// Only default-community details are saved. They fill in the card on the next
				// launch and are the basis for the account-change check above.
				if (CommunityUtil.isDefaultCommunity(commId)) {
					
					//Save the host for auto-fill
					if (host != null) {
						ImHub.getDefault().getPreferenceStore().setValue(LAST_HOST, host);
					}
					
					//Save the name for auto-fill
					if (loginName != null) {
						ImHub.getDefault().getPreferenceStore().setValue(LAST_LOGIN_NAME, loginName);
						ImHub.getDefault().getPreferenceStore().setValue(LAST_USER, loginName);
					}
				} 
			}
		});
	}
	
	/**
	 * Disposes the current photo unless it is the placeholder, then shows the placeholder. Callers
	 * must redraw imgHolder themselves.
	 */
	private void resetImage() {
		synchronized (imageLock) {
			if (image != null && !image.isDisposed() && image != noImage) {
				image.dispose();
			}
			image = noImage;
		}
	}
	
	//This is very custom to the welcome page
	private void createWelcomePage(final Composite parent) {
		// The welcome page is painted by hand, not built from child widgets, so everything is done
		// in the Paint listener below.
		welPage = new SComposite(parent, SWT.NONE);
		welPage.setLayout(new FormLayout());
		
		// The colours from ColorCache are not disposed here. fontColor and font are created here
		// and disposed by the Dispose listener below.
		to = ColorCache.getColor("WELCOME_PAGE_TO");
		from = ColorCache.getColor("WELCOME_PAGE_FROM");
		fontColor = new Color(null, 227, 227, 227);
		FontData fd = Display.getCurrent().getSystemFont().getFontData()[0];
		fd.setHeight(10);
		fd.setStyle(SWT.BOLD);
		font = new Font(null, fd);
		
		final String text = ImHub.getDefault().getResourceString("welcomeMessage");
		final Image welImg = ImageCache.getImage(ImHub.getDefault(), "images/ST_welcome_page.png");
		
		
		//Add the listener
		welPage.addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Rectangle bounds = welImg.getBounds();
				
				// In high-contrast mode the gc keeps the system colours, so the gradient and text
				// follow the theme.
				if (!hc) {
					//Fill in with some nice background colors
					event.gc.setBackground(from);		
					event.gc.setForeground(to);			
				}
				
				//Draw the image
				int imgY = (parent.getBounds().height - bounds.height) / 2;
				// The image is placed 50 pixels from the left and centred vertically. For example,
				// a parent 100 pixels high and an image 40 pixels high give imgY = 30.
				int imgX = 50;
				// Fills only the damaged area, with a vertical gradient from the gc background to
				// the gc foreground, before drawing the image.
				event.gc.fillGradientRectangle(event.x, event.y, event.width, event.height, true);
				event.gc.drawImage(welImg, imgX, imgY);
				
				//Draw the text
				int x = imgX +  bounds.width + 10; 
				// The text starts 10 pixels to the right of the image and is centred vertically,
				// using the height of one line of the bold 10-point font.
				if (!hc) {
					event.gc.setForeground(fontColor);
				}
				event.gc.setFont(font);
				int y = (parent.getBounds().height - event.gc.getFontMetrics().getHeight()) / 2;
				SwtUtils.drawBIDIText(event.gc, welPage, text, x, y);
				
			}});
		
		
		// Frees the font and colour made by this method. welImg comes from ImageCache and is left
		// alone.
		welPage.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				font.dispose();
				fontColor.dispose();
			}});
		
	}
	
	/**
	 * Builds the card in a FormLayout: the photo on the left; the name, location and status row to
	 * its right; then a 1-pixel separator and the community toolbar under the arrow. Each widget
	 * is attached to its neighbours.
	 */
	private void createStatusCard(final Composite parent) {
		statusCard = new Composite(parent, SWT.NONE);
		statusCard.setLayout(new FormLayout());
		
		if (!hc) {
			statusCard.setBackground(ColorCache.getColor("QUICKFIND_TEXT_BACKGROUND"));
	    }
		
		// Fills in the name, offline message and photo from the last session, so the card shows
		// something before any login.
		name= ImHub.getDefault().getPref(LAST_USER) != null ? ImHub.getDefault().getPref(LAST_USER).trim() : ""; //$NON-NLS-1$
		statusMessageText = Messages.offlineStatusMessage;
		
		//Load the last image
	    String lastImgPath = ImHub.getDefault().getPref(LAST_IMAGE_PATH);
		// The saved photo is loaded as a grayscale copy to show the offline state. If loading
		// fails, the failure is logged at FINE and the placeholder stays.
		if (lastImgPath != null && !lastImgPath.isEmpty()) {
			try {
				final ImageDescriptor descriptor= ImageDescriptor.createFromURL(new URL("file:///"+lastImgPath)); //$NON-NLS-1$
				if (descriptor != null) {
					Image img = descriptor.createImage(false);
					if (img != null) {
						// Only the grayscale copy is kept. The coloured original is disposed at
						// once.
						image= new Image (Display.getDefault(), img, SWT.IMAGE_GRAY);
						img.dispose();
					}
				}
			} catch(Throwable tt) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.SwtBusinessCardImpl_21+lastImgPath, tt);
			}
		}
		
		//Update the location
		String lastLocation = ImHub.getDefault().getPref(LAST_LOCATION);
		
		
		//Lotus Live
		if (PlatformUtil.isNotes() && ImHub.getDefault().getLoginName() != null) {
	        // With isNotes() and a pending login name, a different host or name from the saved
	        // ones drops the saved name, location and photo. The new pair is then saved, and the
	        // login name is cleared so this runs only once per login.
	        String lastHost = ImHub.getDefault().getPref(LAST_HOST);
	        String lastLoginName = ImHub.getDefault().getPref(LAST_LOGIN_NAME);
	        if(!ImHub.getDefault().getLoginHost().equals(lastHost) ||
	        		!ImHub.getDefault().getLoginName().equals(lastLoginName)) {
	        	name= ImHub.getDefault().getLoginName();
	        	lastLocation = "";
	        	resetImage();
	        }
	        ImHub.getDefault().getPreferenceStore().setValue(LAST_HOST, ImHub.getDefault().getLoginHost());
			ImHub.getDefault().getPreferenceStore().setValue(LAST_LOGIN_NAME, ImHub.getDefault().getLoginName());
		
			ImHub.getDefault().setLoginName(null);
		}
		
		
		//Create the image holder
		imgHolder= new Composite(statusCard, SWT.NONE);
		// The holder always uses the card background, even in high contrast, so the rounded border
		// drawn in that colour blends in.
		imgHolder.setBackground(ColorCache.getColor("QUICKFIND_TEXT_BACKGROUND"));
		
		// Draws the photo scaled to 46x46 at (7,8). A 48x48 rounded rectangle in the background
		// colour is then drawn around it to round the corners. If scaling returns null, the
		// unscaled image is stretched into the same box.
		imgHolder.addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Image img = PeopleUtil.scaleImage(image, PICTURE_SIZE, PICTURE_SIZE);
				if (img != null) {
					Rectangle bounds = img.getBounds();
					int top = 8;
					event.gc.drawImage(img, 0, 0,
					          bounds.width, bounds.height,
					          7, top, PICTURE_SIZE, PICTURE_SIZE);
					event.gc.setForeground(ColorCache.getColor("QUICKFIND_TEXT_BACKGROUND"));
					// The scaled copy is created on every paint, so it is disposed right after it
					// is drawn.
					event.gc.drawRoundRectangle(6, top - 1, PICTURE_SIZE + 1, PICTURE_SIZE + 1, 6, 6);
					img.dispose();
				} else {
					// The fallback path draws the field directly and must not dispose it.
					Rectangle bounds = image.getBounds();
					int top = 8;
					event.gc.drawImage(image, 0, 0,
					          bounds.width, bounds.height,
					          7, top, PICTURE_SIZE, PICTURE_SIZE);
					event.gc.setForeground(ColorCache.getColor("QUICKFIND_TEXT_BACKGROUND"));
					event.gc.drawRoundRectangle(6, top - 1, PICTURE_SIZE + 1, PICTURE_SIZE + 1, 6, 6);
				}
				
			}});

		
		
		nameLabel=new Label(statusCard,SWT.NONE);
		// The name uses the default font one point smaller and bold. The font is disposed in the
		// statusCard Dispose listener.
		FontData fd = ImHub.getDefault().getDefaultFontData();
		fd.setHeight(fd.getHeight()-1);
		fd.setStyle(SWT.BOLD);

		final Font nameFont = new Font(null, fd);
		nameLabel.setFont(nameFont);
		
		
		// The name row is sized to the text height of "I", but never less than 16 pixels.
		final FormData nauto = new FormData();
		nauto.top= new FormAttachment(0,7);
		// The gap from the photo is 1 pixel on Mac and 3 pixels elsewhere.
		nauto.left= new FormAttachment(imgHolder, OSUtils.isMac() ? 1 : 3);
		nauto.right= new FormAttachment(100,0);
		GC gc = new GC(nameLabel);
		nauto.height = gc.textExtent("I").y;
		gc.dispose();
		if (nauto.height < 16) {
			nauto.height = 16;
		}
		
		nameLabel.setText(name);
		nameLabel.setLayoutData(nauto);
		if (!hc) {
			nameLabel.setBackground(ColorCache.getColor("QUICKFIND_TEXT_BACKGROUND"));
	    }
		
		// Saving the name at dispose time makes LAST_USER non-empty, so the next launch is not
		// treated as a first launch.
		nameLabel.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
		    	  //Save the name
				ImHub.getDefault().getPreferenceStore().setValue(LAST_USER, name);
		      }
		    }); 
		
		//Create the free text label
		location= new CLabel(statusCard,SWT.NONE);
		// Both the location line and the status message are built from lfd, the default font one
		// point smaller. Each gets its own Font, and both are disposed with the card.
		if (!hc) {
			location.setBackground(ColorCache.getColor("QUICKFIND_TEXT_BACKGROUND"));
	    }
		
		
		FontData lfd = ImHub.getDefault().getDefaultFontData();
		lfd.setHeight(lfd.getHeight()-1);
		final Font locFont = new Font(null, lfd);
		location.setFont(locFont);
		
		
		final FormData lauto= new FormData();
		lauto.top= new FormAttachment(nameLabel,0);
		lauto.left= new FormAttachment(imgHolder,0);
		lauto.right= new FormAttachment(100,-10);
		GC locAutoGC = new GC(location);
		// fontHeight is reused for the arrow, status message and separator offsets, and for the
		// focus rectangle around the status icon.
		fontHeight = locAutoGC.textExtent("I").y;
		// The minimum is 16 pixels. For example, a text height of 13 gives a 16-pixel row.
		lauto.height= fontHeight < 16 ? 16 : fontHeight;
		locAutoGC.dispose();
		location.setLayoutData(lauto);
		// The location starts disabled and becomes enabled only through
		// setAllowLocationBroadcast(true).
		location.setEnabled(false);
		
		//Create the action
		if (locAction == null) {
			// If no matching action is contributed, the location gets no input listeners and stays
			// plain text.
			locAction = loadLocationAction();
		}
		// The location acts as a link to locAction: a left double-click, the space key (keyCode
		// 32) or Return runs it.
		if (locAction != null) {	
			location.addListener(SWT.MouseDoubleClick, new Listener() {
				public void handleEvent(Event event) {
					if( event.button == 1 ) { // Left mouse button
						locAction.run();
					}
				}
			});
			
			location.addListener(SWT.KeyDown, new Listener() {
				public void handleEvent(Event event) {
					if (event.keyCode == 32) {
						locAction.run();
					}
				}
			});
			

			// The focus rectangle covers the text width plus 2 pixels, or 4 pixels when the label
			// has no text.
			location.addListener(SWT.Paint, new Listener() {
				public void handleEvent(Event event) {
					if( isLocFocused ) {
						int x = 4;
						int height = event.gc.getFontMetrics().getHeight();
						String text = ((CLabel)event.widget).getText();
						if( text != null ) {
							Point pt = event.gc.textExtent(text);
							x = pt.x;
						}
						event.gc.drawFocus(0,1, x+2, height+2);
					}
				}
			});
		
			location.addListener(SWT.FocusIn, new Listener() {
				public void handleEvent(Event event) {
					isLocFocused = true;
					((Control)event.widget).redraw();
				}
			});
			location.addListener(SWT.FocusOut, new Listener() {
				public void handleEvent(Event event) {
					isLocFocused = false;
					((Control)event.widget).redraw();
				}
			});
			
			// Return runs the action. Tab traversals are explicitly allowed so focus can leave the
			// label.
			location.addListener(SWT.Traverse, new Listener() {
				public void handleEvent(Event event) {
					if (event.detail == SWT.TRAVERSE_RETURN) {
						if( locAction != null ) {
							locAction.run();
						}
					} else if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
						event.doit = true;
					} else if (event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
						event.doit = true;
					}
				}
			});
			
			// Screen readers get the trimmed location text as the name and value, with a link
			// role.
			location.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					if (location.getText() != null) {
						e.result = location.getText().trim();
					}
				}
				public void getHelp(AccessibleEvent e) {
					e.result = ""; //$NON-NLS-1$
				}
			});
			
			location.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
				public void getValue(AccessibleControlEvent e) {
					if (location.getText() != null) {
						e.result = location.getText().trim();
					}
				}
				
				public void getRole(AccessibleControlEvent e) {
					e.detail = ACC.ROLE_LINK;
				}
			});
		}
		

		// The current location text is saved at dispose and restored at the next startup.
		location.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
		    	  //Save the location
				ImHub.getDefault().getPreferenceStore().setValue(LAST_LOCATION, ((CLabel)event.widget).getText());
		      }
		    });
		
		
		//Set the last location
		if (lastLocation != null) {
			// A missing preference leaves the label empty. An empty saved value clears it.
			location.setText(lastLocation);
		}
		
		if (CommunityUtil.getDefaultCommunity() != null) {
			StatusImageKey key = new StatusImageKey(CommunityUtil.getDefaultCommunity().getIcon().getImage(), "CommunityStatusAction:" + CommunityUtil.getDefaultCommunity().getIcon().getPath()); //$NON-NLS-1$
			key.setShowOfflineOverlay(true);
			key.setBaseImgTransparencyPercent(60);
		}
		
		
		//Create the status
		status = new Composite(statusCard, SWT.NONE);
		// The status icon area starts 0 pixels wide. The first setPerson replaces this layout data
		// with a 28x18 one.
		final FormData statusFormData = new FormData();
		statusFormData.top = new FormAttachment(location, 0);
		statusFormData.left = new FormAttachment(imgHolder, 3);
		statusFormData.width = 0;
		statusFormData.height = 18;
		status.setLayoutData(statusFormData);
		
		final FormData imgHolderData= new FormData();
		imgHolderData.top= new FormAttachment(0, 0);
		imgHolderData.left= new FormAttachment(0, 1);
		// 12 + PICTURE_SIZE gives 58 pixels for the photo, its 7-pixel offset and the border.
		imgHolderData.width = 12 + PICTURE_SIZE;
		// The photo column ends level with the bottom of the status row, so the card height
		// follows the text rows.
		imgHolderData.bottom= new FormAttachment(status, 0, SWT.BOTTOM);

		imgHolder.setLayoutData(imgHolderData);
		
		// The availability menu is a context menu of the status composite. It is opened by hand
		// from the status MouseDown and Traverse handlers.
		avaiMenu = new MenuManager("Availability Menu");
		menu = avaiMenu.getMenu();
		if (menu == null || menu.isDisposed())
			menu = avaiMenu.createContextMenu(status); 
		// menu must exist before initMenu fills the manager, so the contributions appear in it.
		initMenu();

		statusMessage = new StyledText(statusCard, SWT.SINGLE);
		final Font msgFont = new Font(null, lfd);
		statusMessage.setFont(msgFont);
		
		// A 2-pixel top margin is added for small fonts to line the message text up with the icon.
		if (fontHeight < 16) {
			statusMessage.setTopMargin(2);
		} 

		//Do this before rendering the arrow
		showStatusToolBar = ImHub.getDefault().getPrefAsBoolean(SHOW_STATUS_TOOL_BAR);
		
		//Create the arrow
		dropDown = ImageCache.getImage(ImHub.getDefault(), "images/ST_open.png");
		// The arrow shows ST_close when the toolbar is expanded and ST_open when it is collapsed.
		// Its tooltip tells what a click will do.
		dropUp = ImageCache.getImage(ImHub.getDefault(), "images/ST_close.png");
		
		// In high contrast the arrow gets a border instead of the card background.
		if (hc ) {
			arrow = new CLabel(statusCard, SWT.BORDER);
		} else {
			arrow = new CLabel(statusCard, SWT.NONE);
			arrow.setBackground(ColorCache.getColor("QUICKFIND_TEXT_BACKGROUND"));
		}
		if (showStatusToolBar) {
			arrow.setImage(dropUp);
			arrow.setToolTipText(Messages.hide_communities_tooltip);
		} else {		
			arrow.setImage(dropDown);
			arrow.setToolTipText(Messages.show_communities_tooltip);
		}
		final FormData arrowFormData = new FormData();
		arrowFormData.width = 18;
		arrowFormData.top = new FormAttachment(location, 0);
		arrowFormData.right = new FormAttachment(100, -9);
		arrowFormData.height = fontHeight;
		
		// With fewer than two communities there is nothing to switch between. The arrow is given
		// zero width and the toolbar is forced closed.
		List l = CommunityUtil.getAllCommunities();
		if (l.size() < 2) {
			arrowFormData.width = 0;
			showStatusToolBar = false;
		}
		
		arrow.setLayoutData(arrowFormData);
		
		
		// Saves the expanded or collapsed state. clickArrow and refreshStatusCard may have changed
		// it since it was read.
		arrow.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				ImHub.getDefault().getPreferenceStore().setValue(SHOW_STATUS_TOOL_BAR, showStatusToolBar);
		      }
		    }); 
		
		//Click on arrow
		arrow.addListener(SWT.MouseDown, new Listener() {
			// A mouse press anywhere on the arrow toggles the toolbar.
			public void handleEvent(Event event) {
				clickArrow();
			}
		});
		
		arrow.addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event event) {
				if (isArrowFocused) {
					Rectangle bds = ((Control) event.widget).getBounds();
					event.gc.drawFocus(0,0, bds.width, bds.height);
				}
			}
		});
		
		arrow.addListener(SWT.FocusIn, new Listener() {
			public void handleEvent(Event event) {
				isArrowFocused = true;
				((Control)event.widget).redraw();
			}
		});
		
		arrow.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				isArrowFocused = false;
				((Control)event.widget).redraw();
			}
		});
		
		// The accessible name and value describe the action a press would perform, matching the
		// tooltip.
		arrow.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (showStatusToolBar) {
					e.result = Messages.hide_communities_tooltip;
				} else {
					e.result = Messages.show_communities_tooltip;
				}
			}
			public void getHelp(AccessibleEvent e) {
				e.result = ""; //$NON-NLS-1$
			}
		});
		
		arrow.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getValue(AccessibleControlEvent e) {
				if (showStatusToolBar) {
					e.result = Messages.hide_communities_tooltip;
				} else {
					e.result = Messages.show_communities_tooltip;
				}
			}
			
			public void getRole(AccessibleControlEvent e) { 
				e.detail = ACC.ROLE_PUSHBUTTON;
			}
		});
		
		// Return toggles the toolbar. A space key press is turned into the same Return traversal
		// by the KeyDown listener below.
		arrow.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.TRAVERSE_RETURN) {
					clickArrow();
				} else if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
					event.doit = true;
				} else if (event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					event.doit = true;
				}
			}
		});
		
		arrow.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event event) {
				if (event.keyCode == 32) {
					((Control)event.widget).traverse(SWT.TRAVERSE_RETURN, event);
				}
			}
		});
		
		final FormData statusMessageFormData= new FormData();
		statusMessageFormData.top = new FormAttachment(location, 0);
		statusMessageFormData.left= new FormAttachment(status, 0);
		statusMessageFormData.height = fontHeight;
		
		// The message ends 25 pixels to the left of the arrow, so long text is cut off before it
		// reaches the arrow.
		statusMessageFormData.right = new FormAttachment(arrow, -25);
		statusMessage.setLayoutData(statusMessageFormData);
		statusMessage.setText(statusMessageText);
		if (!hc) {
			statusMessage.setBackground(ColorCache.getColor("QUICKFIND_TEXT_BACKGROUND"));
	    }
		// The message is disabled and read-only until a person is bound. setPerson enables it.
		statusMessage.setEnabled(false);
		statusMessage.setEditable(false);
		
		// Editing starts only on a left double-click while the field is enabled, that is, while
		// someone is signed in.
		statusMessage.addListener(SWT.MouseDoubleClick, new Listener() {
			public void handleEvent(Event event) {
				StyledText msg = (StyledText)event.widget;
				if( event.button == 1 && msg.isEnabled()) { // Left mouse button
					msg.setBackground(ColorCache.getColor("STATUSMESSAGE_EDITABLE_BACKGROUND"));
					if (hc) {
						msg.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
					}
                    msg.forceFocus();
                    setStatusMessageEditable();
                    msg.setMenu(editMenu.getMenu());
				}
			}
		});
		
		// Leaving the field while editing commits the text, as Enter does.
		statusMessage.addListener(SWT.FocusOut, new Listener() {
			public void handleEvent(Event event) {
				if (editStatueMsg) {
					updateStatusMessage();
					((Control)event.widget).setMenu(null);
				}
			}
		});
		
		
		// In view mode a click moves focus to the active shell, so the read-only field does not
		// keep a caret.
		statusMessage.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				if (!editStatueMsg) {
					Shell s = Display.getDefault().getActiveShell();
					s.setFocus();
				}
			}
		});

		// In view mode any selection is collapsed to the start, so the text cannot be highlighted.
		statusMessage.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				StyledText msg = (StyledText)event.widget;
				if (!msg.getEditable()) {
					msg.setSelection(0, 0);
				}
			}
		});
		
		// An arrow cursor is shown over read-only text, and the default text cursor while editing.
		statusMessage.addListener(SWT.MouseHover, new Listener() {
			public void handleEvent(Event event) {
				StyledText msg = (StyledText)event.widget;
				if (!msg.getEditable()) {
					msg.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
				} else {
					msg.setCursor(null);
				}
			}
		});
		
		statusMessage.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.TRAVERSE_RETURN) {
					// Return on a bound card in view mode makes the field editable, with the
					// stored message and the edit background.
					if (init && !editStatueMsg) {
						StyledText msg = (StyledText)event.widget;
						msg.setEditable(true);
						msg.setText(statusMessageText);
						msg.setBackground(ColorCache.getColor("STATUSMESSAGE_EDITABLE_BACKGROUND"));
						if (hc) {
							msg.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
						}
						
						msg.setSelection(0,0);
					}
				} else if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
					event.doit = true;
				} else if (event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					event.doit = true;
				}
			}
		});
		
		statusMessage.addListener(SWT.KeyDown, new Listener() {
			public void handleEvent(Event event) {
				// ESC abandons the edit: the stored text comes back, the view colours return, and
				// focus goes to the shell.
				if (event.keyCode == SWT.ESC) {
					if (editStatueMsg) {
						StyledText msg = (StyledText)event.widget;
						msg.setText(statusMessageText);
						msg.setEditable(false);
						if (hc) {
							msg.setBackground(nameLabel.getBackground());
							msg.setForeground(nameLabel.getForeground());
						} else {
							msg.setBackground(ColorCache.getColor("QUICKFIND_TEXT_BACKGROUND"));
						}
						editStatueMsg = false;
						msg.setSelection(0,0);
						Shell s = Display.getDefault().getActiveShell();
						s.setFocus();
					}
				} else if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
					// Enter commits an edit in progress, or starts editing when in view mode.
					if (editStatueMsg) {
						updateStatusMessage();
						Shell s = Display.getDefault().getActiveShell();
						s.setFocus();
					} else {
						setStatusMessageEditable();
					}
				}
			}
		});

		// Paints over the native text. In high contrast it keeps the colours in step with
		// nameLabel. In view mode it sets the tooltip and cuts off text wider than the box.
		statusMessage.addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event event) {
				StyledText statusMessage = (StyledText)event.widget;
				if (hc && !editStatueMsg) {
					Color b = nameLabel.getBackground();
					if (!statusMessage.getBackground().equals(b)) {
						statusMessage.setBackground(b);
					}
					b = nameLabel.getForeground();
					if (!statusMessage.getForeground().equals(b)) {
						statusMessage.setForeground(b);
					}
				}
				if (!editStatueMsg) {
					// The tooltip always holds the full message plus the edit hint, because the
					// visible text may be cut off.
					statusMessage.setToolTipText(statusMessageText + "\n" + Messages.editMessage);
					Point statusMessagePt = event.gc.textExtent(statusMessageText);
					Rectangle bds = statusMessage.getBounds();
					int boxWidth = bds.width;
					//Truncate the text with an ellipsis when it does not fit
					if (boxWidth < statusMessagePt.x) {
						// The visible character count is estimated by proportion. For example, a
						// 100-pixel box and text 250 pixels wide with 50 characters give
						// ceil(100/250*50) = 20, minus 3 for the ellipsis leaves 17 characters.
						int totalChars = (int)Math.ceil((((double)boxWidth)/((double)statusMessagePt.x)) * statusMessageText.length());
						
						String ssub;
						int offset = 3;
						if (statusMessagePt.x > 3) {
							totalChars = totalChars - offset;
							if (totalChars < 0) {
								totalChars = 0;
							}
							// Clamping at zero keeps substring in range when the box is very
							// narrow.
							ssub = statusMessageText.substring(0, totalChars);
							ssub += "..."; //$NON-NLS-1$
							ssub += blankSpace;
							
							String space = UiPlugin.getBlankSpace(statusMessageText.length());
							// A blank string as long as the message is drawn first to cover the
							// native text, then the shortened text with the ellipsis is drawn over
							// it.
							event.gc.drawText(space, event.x, event.y);
							
						} else {
						    ssub = "..."; //$NON-NLS-1$
						}
						event.gc.drawText(ssub, event.x, event.y);
					}
				} else {
					 statusMessage.setToolTipText(statusMessage.getText());
				}
			}
		});
		
		// Screen readers get the trimmed message as the name and value, with a text role.
		statusMessage.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (statusMessage.getText() != null) {
					e.result = statusMessage.getText().trim();
				}
			}
			public void getHelp(AccessibleEvent e) {
				e.result = ""; //$NON-NLS-1$
			}
		});
		
		statusMessage.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getValue(AccessibleControlEvent e) {
				if (statusMessage.getText() != null) {
					e.result = statusMessage.getText().trim();
				}
			}
			
			public void getRole(AccessibleControlEvent e) { 
				e.detail = ACC.ROLE_TEXT;
			}
		});
		
		
		//Initialize the tool bar and separator
		
		//Line 1
		_statusToolbarManager = ImHub.getDefault().createStatusToolbarManager();
		ImHub.getDefault().appendCommunityStatusContributions(_statusToolbarManager);
		
		//Line 2
		_statusSeparator = new SComposite(statusCard,SWT.NONE);
		// The separator sits 9 pixels below the arrow for small fonts and 7 pixels otherwise. The
		// same values are used in clickArrow and refreshStatusCard.
		final FormData sData = new FormData();
		sData.top = new FormAttachment(arrow, fontHeight < 16 ? 9 : 7);
		sData.left = new FormAttachment(0,0);
		sData.right = new FormAttachment(100, 0);
		sData.height = 1;
		_statusSeparator.setLayoutData(sData);
		// Moving the separator to the top of the sibling z-order keeps the 1-pixel line from being
		// hidden by overlapping siblings.
		_statusSeparator.moveAbove(null);
		if (!hc) {
			// The "class" data picks the separator style. In high contrast no class is set.
			if (PlatformUtil.isNotes()) {
				_statusSeparator.setData("class", "statusCardSeparator_notes");
			} else {
				_statusSeparator.setData("class", "statusCardSeparator");
			}
		}
		
		
		//Line 3
		_statusToolComposite = ImHub.getDefault().createStatusToolBar(statusCard);
		//Line 3 data
		final FormData sTData = new FormData();
		sTData.top = new FormAttachment(_statusSeparator, 0);
		sTData.left = new FormAttachment(0,0);
		sTData.right = new FormAttachment(100,0);
		// When the toolbar is collapsed it is given zero height. When expanded, no height is set,
		// so FormLayout uses its natural height.
		if (!showStatusToolBar) {
			sTData.height = 0;
		}
		_statusToolComposite.setLayoutData(sTData);
		
		
		//Add the dispose
		statusCard.addListener(SWT.Dispose, new Listener() {
			// Frees what the card owns: the current photo unless it is the placeholder, the status
			// icon, the edit menu and the three fonts. Images from ImageCache are left alone.
			public void handleEvent(Event event) {
				//Dispose the images
				synchronized(imageLock) {
					if (image != null && !image.isDisposed()) {
						if (image != noImage) {
							image.dispose();
							image = null;
						}
					}
					
					if (statusImg != null && !statusImg.isDisposed()) {
						statusImg.dispose();
						statusImg = null;
					}
				}
				
				if (editMenu != null) {
					editMenu.dispose();
				}
				nameFont.dispose();
				locFont.dispose();
				msgFont.dispose();
		      }
		    }); 
		
		//Login for lotus live
		if (PlatformUtil.isNotes()) {
			// With isNotes(), a default community that is already logged in is bound at once.
			// Otherwise, when there are several communities, the first logged-in one is bound.
			CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
			if (defaultCommunity.isLoggedIn()) {
				ImHubGearMenu.getInstance().login();
				PersonInternal lp = PeopleUtil.getLocalPerson(defaultCommunity.getId());
				setPerson(lp);
			} else {
				List allCommunities = CommunityUtil.getAllCommunities();
				if (allCommunities.size() > 1) {
					Iterator ite = allCommunities.iterator();
					while (ite.hasNext()) {
						CommunityInternal c = (CommunityInternal) ite.next();
						if (c.isLoggedIn()) {
							ImHubGearMenu.getInstance().login();
							PersonInternal lp = PeopleUtil.getLocalPerson(c.getId());
							setPerson(lp);
							break;
						}
					}
				}
			}
		}
		
		//Login lotus live
		if (PlatformUtil.isNotes() && ImHub.getDefault().getLoginCommId() != null) {
			// A pending login community id is handled once, then cleared.
			login(ImHub.getDefault().getLoginCommId());
			ImHubGearMenu.getInstance().login();
			ImHub.getDefault().setLoginCommId(null);
		}
		
	}
	

	/**
	 * Toggles the toolbar row. The arrow image is chosen from the old state, so an expanded
	 * toolbar switches to the "show" image as it collapses.
	 */
	private void clickArrow() {
		_statusToolbarManager.update(true);
		if (showStatusToolBar) {
			arrow.setImage(dropDown);
			arrow.setToolTipText(Messages.show_communities_tooltip);
		} else {
			arrow.setImage(dropUp);
			arrow.setToolTipText(Messages.hide_communities_tooltip);
		}
		
		// The flag is flipped only after the image is chosen. The layout data built below reads
		// the new value.
		showStatusToolBar = !showStatusToolBar;
		
		// New FormData objects are set so FormLayout recomputes the separator and toolbar heights.
		final FormData sData = new FormData();
		sData.top = new FormAttachment(arrow, fontHeight < 16 ? 9 : 7);
		sData.left = new FormAttachment(0,0);
		sData.right = new FormAttachment(100,0);
		sData.height = 1;
		_statusSeparator.setLayoutData(sData);
		
		final FormData sTData = new FormData();
		sTData.top = new FormAttachment(_statusSeparator, 0);
		sTData.left = new FormAttachment(0,0);
		sTData.right = new FormAttachment(100,0);
		if (!showStatusToolBar) {
			sTData.height = 0;
		}
		_statusToolComposite.setLayoutData(sTData);
		  
		
		// The grandparent and great-grandparent are laid out so the space the toolbar gains or
		// gives up is passed on to the containers around the card.
		arrow.getParent().getParent().layout();
		arrow.getParent().getParent().getParent().layout();
	}
	
	
	/**
	 * Fetches the location from the card 
	 * @return
	 */
	public String getLocationInfo() {
		// Returns whatever the location line shows now: saved text, a title or company, or the
		// location action's text.
		return location.getText();
	}

	/**
	 * Runs later on the display thread. It refreshes the toolbar items and hides the arrow,
	 * forcing the toolbar closed, when fewer than two items remain.
	 */
	public void refreshStatusCard() {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				//Line 1
				_statusToolbarManager.update(true);
				
				FormData formData = (FormData) arrow.getLayoutData();
				if (_statusToolbarManager.getItemCount() < 2) {
					formData.width = 0;
					showStatusToolBar = false;
				} else {
					formData.width = 18;
				}
				
				// With isNotes(), the separator is shown only while the toolbar is expanded
				// (height 1 or 0).
				if (PlatformUtil.isNotes()) {
					//Line 2
					final FormData sData = new FormData();
					sData.top = new FormAttachment(arrow, fontHeight < 16 ? 9 : 7);
					sData.left = new FormAttachment(0,0);
					sData.right = new FormAttachment(100, 0);
					sData.height = showStatusToolBar ? 1 : 0;
					_statusSeparator.setLayoutData(sData);
					
				}
				
				
				// The arrow image and tooltip are set from the current state, because it may have
				// been forced to collapsed above.
				if (showStatusToolBar) {
					arrow.setImage(dropUp);
					arrow.setToolTipText(Messages.hide_communities_tooltip);	
				} else {	
					arrow.setImage(dropDown);
					arrow.setToolTipText(Messages.show_communities_tooltip);
				}
				
				//Line 3
				final FormData sTData = new FormData();
				sTData.top = new FormAttachment(_statusSeparator, 0);
				sTData.left = new FormAttachment(0,0);
				sTData.right = new FormAttachment(100,0);
				if (!showStatusToolBar) {
					sTData.height = 0;
				}
				_statusToolComposite.setLayoutData(sTData);
				
				
				// Lays out from the arrow up to its great-grandparent so size changes reach the
				// outer containers.
				arrow.layout();
				arrow.getParent().layout();
				arrow.getParent().getParent().layout();
				arrow.getParent().getParent().getParent().layout();
			}
		});



	}
	
	public void setAllowLocationBroadcast(final boolean allow) {
		// The flag is stored at once, on the calling thread. The widget changes are queued on the
		// display thread.
		this.allowLocationBroadcast = allow;
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				// When broadcasting is off, the location becomes plain text. It shows the
				// directory Title, or the Company if there is no Title, or nothing. The text
				// changes only when a person with directory info is bound.
				if (!allow) {
					location.setEnabled(false);
					location.setToolTipText(null);
					location.setCursor(null);
					
					//Reset back to title or company since no location update
					if (person != null && person.getDirectoryInfo() != null) {
						String title = (String)person.getDirectoryInfo().get("Title");
						if (title != null) {
							location.setText(title);
						} else {
							String company = (String)person.getDirectoryInfo().get("Company");
							location.setText(company != null ? company : "");
						}
					}
					
				} else {
					// When broadcasting is on, the label looks like a link, with a hand cursor and
					// a tooltip.
					location.setEnabled(true);

					location.setToolTipText(Messages.location_tooltip);
					location.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));
				}
			}});
	}
	
	/**
	 * Can be called from any thread. On the display thread it updates at once; otherwise the
	 * update is queued.
	 */
	public void updateLocation() {
		if (isCurrentThreadDisplayThread()) {
			updateLocationMessage();
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					updateLocationMessage();
				}
			});
		}
    }
	
	/**
	 * Copies the location action's text into the label. Nothing changes when the label is gone, no
	 * action was found, or the action has no text.
	 */
	public void updateLocationMessage() {
        if (location == null || location.isDisposed()) {
        	return;
        }
        
        if (locAction != null) {
        	if (locAction.getText() != null) {
        		location.setText(locAction.getText());
        	}
        }
	}
	
	/**
	 * Compares with the thread of the DisplayLoop display, not Display.getCurrent().
	 */
	protected boolean isCurrentThreadDisplayThread() {
        if (Thread.currentThread() == DisplayLoop.getDisplay().getThread()) {
            return true;
        }
        return false;
    }
	
	/**
	 * Loads the contributed action with the UpdateLocationInImHub id.
	 * @return
	 */
	private Action loadLocationAction() {
        // Scans org.eclipse.ui.viewActions contributions aimed at ImHub's id for an "action" child
        // whose id is UPDATE_LOCATION_ACTION. It returns the first one that builds a
        // StatusChangeAction, or null.
        IExtensionRegistry extensionRegister = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = extensionRegister.getExtensionPoint("org.eclipse.ui.viewActions");
        if (extensionPoint == null) {
                return null;
        }
        IExtension[] extensions = extensionPoint.getExtensions();
        if (extensions == null) {
                return null;
        }
        for (IExtension extension : extensions) {
                IConfigurationElement[] elements = extension.getConfigurationElements();
                for (IConfigurationElement element : elements) {
                        String targetID = element.getAttribute("targetID");
                        if (targetID == null || 
                        		!targetID.equals(ImHub.getDefault().getId())) {
                                continue;
                        }
                        IConfigurationElement[] children = element.getChildren();
                        for (IConfigurationElement child : children) {
                                String namespaceIdentifier = element.getNamespaceIdentifier();
                                try {
                                        if(!"action".equals(child.getName())) {
                                                continue;
                                        }
                                        if(!UPDATE_LOCATION_ACTION.equals(child.getAttribute("id"))) {
                                                continue;
                                        }
                                        // The action is built through BuddyListActionDescriptor
                                        // with the contributing bundle's namespace. Anything that
                                        // is not a StatusChangeAction is skipped.
                                        BuddyListActionDescriptor bean = new BuddyListActionDescriptor(child, namespaceIdentifier);
                                        Action action = bean.getToolBarAction();
                                        if(!(action instanceof StatusChangeAction)) {
                                                continue;
                                        }
                                        
                                        return action;
                                } catch (Exception e) {
                                        // A contribution that fails to load is logged at INFO, and
                                        // the scan goes on to the next element.
                                        logger.log(Level.INFO, LogMessages.StatusCard_0+namespaceIdentifier, e);
                                }
                        }
                }
        }
        return null;
	}
	
	/**
	* Returns the status message box.
	* @return
	*/
	public StyledText getStatusMessageBox() {
		return statusMessage;
	}
	
	/**
	 * Editing is refused while the field shows the offline message. If editing has already
	 * started, the call only selects all the text again.
	 */
	private void setStatusMessageEditable() {
		if (Messages.offlineStatusMessage.equals(statusMessage.getText())) {
			statusMessage.setEditable(false);
		} else {
			if (editStatueMsg) {
				statusMessage.selectAll();
			} else {
				// Starts editing: shows the stored text, applies the edit colours, selects
				// everything so typing replaces it, and attaches the edit menu.
				statusMessage.setEditable(true);
				statusMessage.setText(statusMessageText);
				statusMessage.setBackground(ColorCache.getColor("STATUSMESSAGE_EDITABLE_BACKGROUND"));
				if (hc) {
					statusMessage.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
				}
				editStatueMsg = true;
				statusMessage.selectAll();
				statusMessage.setMenu(editMenu.getMenu());
			}
		}
	}
	
	/**
	 * Ends an edit. A blank or unchanged entry just restores the stored text. Otherwise the new
	 * text is set on the bound person's community for the current status and saved.
	 */
	private void updateStatusMessage() {
		statusMessage.setEditable(false);
		statusMessage.setSelection(0,0);
		if (hc) {
			statusMessage.setBackground(nameLabel.getBackground());
			statusMessage.setForeground(nameLabel.getForeground());
		} else {
			statusMessage.setBackground(ColorCache.getColor("QUICKFIND_TEXT_BACKGROUND"));
		}
		editStatueMsg = false;
		// Trimmed comparison: "  Busy  " counts as unchanged when the stored text is "Busy".
		if (statusMessage.getText() == null || statusMessage.getText().trim().isEmpty() ||
				statusMessage.getText().trim().equals(statusMessageText)) {
			statusMessage.setText(statusMessageText);
		} else {
			// person is non-null here because the field is enabled only while someone is bound.
			CommunityInternal ci = CommunityUtil.getCommunity(person.getCommunityId());
			String statusId = ""; //$NON-NLS-1$
			// Status codes map as 1 active, 2 away, 3 busy, 5 inMeeting. For any other code
			// statusId stays empty, so nothing is sent or saved.
			switch (person.getStatus()) {
			case 1:
				statusId = "active";
				break;
			case 2:
				statusId = "away";
				break;
			case 3:
				statusId = "busy";
				break;
			case 5:
				statusId = "inMeeting";
				break;
			}
			
			if (!statusId.isEmpty()) {
				statusMessageText = statusMessage.getText().trim();
				ci.setStatus(statusId, statusMessageText);		
				try {
					// Saves the community config and the buddy list after the change. A
					// CommunityException is logged at WARNING and the new text stays on screen.
					CommunityUtil.getCommunityMgr().updateCommunity(ci.getConfig());
					BuddyListServiceUtil.getBuddyListService().saveBuddyList(true);
				} catch (CommunityException e) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
		statusMessage.setMenu(null);
	}
	
	
	/**
	 * Login the person
	 * @param commId
	 */
	public void login(String commId) {

		// A login during a first launch (when isNotes() is false) replaces the welcome page with
		// the card.
		if (freshLaunch && !PlatformUtil.isNotes()) {
			showStatusCard();
		}

		//Attempt to get the new updated person
		if (person == null || CommunityUtil.isDefaultCommunity(commId)) {
			// A person is bound only if none is bound yet, or if this is the default community. A
			// later non-default login does not replace a default-community person.
			PersonInternal lp = PeopleUtil.getLocalPerson(commId);
			setPerson(lp);
		}
		
		freshLaunch = false;
	}

	/**
	 * Logout the person
	 * @param commId
	 */
	public void logout(String commId) {
		
		//Check if it's not the default community and just return
		if (person != null && !person.getCommunityId().equals(commId)) {
			// A logout from a community other than the bound person's leaves the card unchanged.
			return;
		}
		
		//Logout default community.  Fetch the next default community
		PersonInternal lp = null;
		// The card moves to the first other community that is still logged in. If there is none,
		// setPerson(null) shows the offline state with a gray photo.
		List l = CommunityUtil.getAllCommunities();
		if (l.size() < 1) {
			setPerson(lp);
		} else {
			Iterator ite = l.iterator();
			while (ite.hasNext()) {
				CommunityInternal c = (CommunityInternal) ite.next();
				if (c.isLoggedIn() && !c.getId().equals(commId)) {
					lp = PeopleUtil.getLocalPerson(c);
					setPerson(lp);
					return;
				}
			}
			setPerson(lp);
		}
	}
	
	/**
	 * Creates the actions and lays out the menu groups: login, separator, status, and the
	 * privacy-list separator. Menu listeners let each action refresh its enabled state before the
	 * menu shows.
	 */
	private void initMenu(){
		makeActions(); 
		avaiMenu.add(new GroupMarker(LOGIN));
		avaiMenu.add(new Separator("first"));
		avaiMenu.add(new GroupMarker("status"));
		avaiMenu.add(new Separator(PRIVATE_LIST));
		avaiMenu.appendToGroup(LOGIN, loginAction);
		
		fillLoginMenu();
		
		avaiMenu.appendToGroup("status", setActiveAction);
		avaiMenu.appendToGroup("status", setAwayAction);
		avaiMenu.appendToGroup("status", setInMtgAction);
		avaiMenu.appendToGroup("status", setDndAction);
		avaiMenu.appendToGroup("status", editStatusAction);
		
		avaiMenu.appendToGroup(PRIVATE_LIST, privateListAction);
		
		avaiMenu.addMenuListener(privateListAction);
		
		// The guard keeps the listeners from being added twice if initMenu runs again.
		if (!addedLoginItemListeners) {
		    avaiMenu.addMenuListener(loginAction);
		    avaiMenu.addMenuListener(logOutAction);
		    avaiMenu.addMenuListener(singleCommLogoutAction);
			
		    avaiMenu.addMenuListener(setActiveAction);
		    avaiMenu.addMenuListener(setAwayAction);
		    avaiMenu.addMenuListener(setInMtgAction);
		    avaiMenu.addMenuListener(setDndAction);
		    avaiMenu.addMenuListener(editStatusAction);
		    
		    addedLoginItemListeners = true;
		}
	}
	
	/**
	 * Rebuilds the login group each time the status menu opens. Removing by id first avoids
	 * duplicates. The logout action used depends on whether there is more than one community.
	 */
	private void fillLoginMenu() {
		avaiMenu.remove(logOutAction.getId());
		avaiMenu.remove(loginAction.getId());
		avaiMenu.remove(singleCommLogoutAction.getId());

		avaiMenu.appendToGroup(LOGIN, loginAction);
		List l = CommunityUtil.getAllCommunities();
		
		if (l.size() > 1) {
			avaiMenu.appendToGroup(LOGIN, logOutAction);
		} else {
			avaiMenu.appendToGroup(LOGIN, singleCommLogoutAction);
		}
	}
	
	private void makeActions() {
		
		loginAction = new LoginAction();
		logOutAction = new LogoutAction();
		singleCommLogoutAction = new LogoutAction(1);
		
		setActiveAction = new SetActiveAction();
		setAwayAction = new SetAwayAction();
		setInMtgAction = new SetInMtgAction();
		setDndAction = new SetDndAction();

		editStatusAction = new EditStatusAction();
		
		// The privacy-list delegate is first given a null selection for its proxy action.
		privateList = new PrivacyListActionDelegate();
		privateListAction = new PrivateListAction(Messages.privacyLists);
		privateList.selectionChanged(privateListAction, null);
	}
	
	/**
	 * Enabled exactly while some community is logged in. isEnabled is computed on every call
	 * instead of being stored.
	 */
	class StatusAction extends Action implements IMenuListener {
    	
    	public StatusAction(String labelText) {
    		super(labelText);
    	}
    	
		public boolean isEnabled() {
			if (CommunityUtil.isAnyCommunityLoggedIn()) {
				return true;
			} else {
				return false;
			}
		}
    	
    	/**
    	 * Fires an "enabled" change with null values just before the menu shows, so contribution
    	 * items call isEnabled again.
    	 */
    	public void menuAboutToShow(IMenuManager manager) {
    		firePropertyChange("enabled", null, null); //$NON-NLS-1$
    	}
    }
	
	class SetActiveAction extends StatusAction {

		public SetActiveAction() {
			super(com.ibm.collaboration.realtime.login.strings.Messages.iAmAvailableMenuItem);
			
		}
		/**
		 * The chosen status applies to every logged-in community. The edit dialog opens only if
		 * the user's preference for that status asks for it. The other three status actions work
		 * the same way.
		 */
		public void run() {
			changeStatus("active");
			openEditStatusDialogWithCheck("active");
		}
	}
	
	class SetAwayAction extends StatusAction {

		public SetAwayAction() {
			super(com.ibm.collaboration.realtime.login.strings.Messages.iAmAwayMenuItem);
			
		}
		public void run() {
			changeStatus("away");
			openEditStatusDialogWithCheck("away");
		}
	}
	
	class SetInMtgAction extends StatusAction {

		public SetInMtgAction() {
			super(com.ibm.collaboration.realtime.login.strings.Messages.inMtgMenuItem);
		}
		public void run() {
			changeStatus("inMeeting");
			openEditStatusDialogWithCheck("inMeeting");
		}
	}
			
	class SetDndAction extends StatusAction {			
		public SetDndAction() {
			super(com.ibm.collaboration.realtime.login.strings.Messages.dndMenuItem);
		}
		public void run() {
			changeStatus("busy");
			openEditStatusDialogWithCheck("busy");
		}
	}
	
	/**
	 * Has no run method. It contributes a submenu through StatusMenuCreator, whose items always
	 * open the edit dialog.
	 */
	class EditStatusAction extends StatusAction {
		public EditStatusAction() {
			super(Messages.editStatusMsgNoEllipse);
			setMenuCreator(new StatusMenuCreator());
		}		
	}
	
	/**
	 * Builds the edit-status submenu. Each getMenu call disposes the previous menu and builds a
	 * new one, so item enablement follows the current login state.
	 */
	class StatusMenuCreator implements IMenuCreator {
		private Menu menu;

		public void dispose() {
			if (menu != null) {
				if (!menu.isDisposed()) {
					menu.dispose();
				}
			}
		}

		public Menu getMenu(Control parent) {
			if (menu != null)
				menu.dispose();

			menu = new Menu(parent.getShell());
			createMenu(menu);
			
			return menu;
		}

		/**
		 * Both callers pass the field menu, so returning menu is the same as returning m.
		 */
		private Menu createMenu(Menu m) {
			createMenuItem(m, Messages.iAmAvailableEllipsis, "active");
			createMenuItem(m, Messages.iAmAwayEllipsis, "away");
			createMenuItem(m, Messages.inMtgEllipsis, "inMeeting");
			createMenuItem(m, Messages.dndEllipsis, "busy");
			return menu;
		}
	
		public Menu getMenu(Menu parent) {
			if (menu != null)
				menu.dispose();

			menu = new Menu(parent);
			createMenu(menu);
			return menu;
		}

		private void createMenuItem(Menu parent, final String label, final String status) {
			MenuItem item = new MenuItem(parent, SWT.NONE);
			item.setText(label);
			// Enablement is fixed when the item is created. The next getMenu call recreates the
			// items.
			item.setEnabled(CommunityUtil.isAnyCommunityLoggedIn());
			
            item.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                   openEditStatusDialog(status);
                }
             });
		}
	}

	
	/**
	 * Applies the status to each community that is logged in. Communities that are logged out are
	 * skipped.
	 */
	private void changeStatus(String status){
		Iterator iter = CommunityUtil.getAllCommunities().iterator();
		while(iter.hasNext()){
			CommunityInternal ci = (CommunityInternal)iter.next();
			if(ci.isLoggedIn()){
				ci.setStatus(status);
			}
		}
	}
	
	private void openEditStatusDialog(String status) {
		GlobalEditStatusTextDialog dialog = new GlobalEditStatusTextDialog(getShell());
		dialog.setTargetStatus(status);
		dialog.open();
	}
	
	/**
	 * Opens the dialog only when StatusUtil reports that the "always edit message" preference is
	 * set for that status.
	 */
	private void openEditStatusDialogWithCheck(String status) {
		if (StatusUtil.getAlwaysEditStatusMsgPref(status)) {
			openEditStatusDialog(status);
		}
	}

	/**
	 * Replaces the status icon inside imageLock, then repositions the status area on the display
	 * thread. syncExec blocks the caller until that is done.
	 */
	public void updateStatusImage() {
		synchronized(imageLock) {
			if (statusImg != null && !statusImg.isDisposed()) {
				statusImg.dispose();
				statusImg = null;
			}
			
			if (person != null) {
				statusImg = ImageMgr.getInstance().getStatusImageNoExtention(person.getStatusImgKey());
			}
		}
		
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
					FormData data = (FormData) status.getLayoutData();
					
					// The icon sits 2 pixels right of the photo column when the icon background is
					// shown, otherwise 3 pixels into it. setPerson's first layout uses the same
					// rule.
					if (ImHub.getDefault().getPrefAsBoolean("showCommunityIconBackground")) {
						data.left = new FormAttachment(imgHolder, 2);
					} else {
						data.left = new FormAttachment(imgHolder, -3);
					}
					
					status.layout();

					status.getParent().layout();

					status.redraw();
			}});
	}
	
	/**
	 * Proxy action for PrivacyListActionDelegate. Running it, checking enablement and changing the
	 * selection all go to the delegate.
	 */
	class PrivateListAction extends Action implements IMenuListener {
    	
    	public PrivateListAction(String labelText) {
    		super(labelText);
    	}
    	
		public void run() {
			privateList.run(this);
		}
		
    	public void menuAboutToShow(IMenuManager manager) {
    		firePropertyChange("enabled", null, null); //$NON-NLS-1$
    	}
    	
    	public boolean isEnabled() {
    		return privateList.isEnabled();
    	}
    	
		/**
		 * The person is passed to the delegate as its selection through a cast.
		 */
		public void selectionChanged(Person p) {
			privateList.selectionChanged(this, (ISelection)p);
		}
    }
	
	/**
	 * Only the default community's photo path is saved. A null path is stored as "" so the next
	 * startup skips loading.
	 */
	private void saveLastImagepath(String communityId, String path) {
		if (CommunityUtil.isDefaultCommunity(communityId)) {
			if (path != null) {
				ImHub.getDefault().getPreferenceStore().setValue(LAST_IMAGE_PATH , path);
			} else {
				ImHub.getDefault().getPreferenceStore().setValue(LAST_IMAGE_PATH , "");
			}
		}
	}
	
    /**
     * Binds the card to a person, or shows the offline state for null. Either way, a redraw of the
     * status and photo areas is queued at the end.
     */
    public void setPerson(final Person person){
        //reset control
    	photoLoadState = PhotoLoadState.NOT_LOAD;
    	
        // Unbinding detaches the listener and keeps the photo but in gray. The message goes back
        // to the offline text and is disabled, and the status icon is dropped.
        if(person == null){       	
            if (this.person != null) {
            	this.person.removePropertyChangeListener(adp);
                this.person = null;
            }
            
            synchronized(imageLock) {
            	// A grayscale copy replaces a real photo, and the coloured one is disposed. The
            	// placeholder is kept as it is.
            	if (image != null && !image.isDisposed() && (image != noImage)) {
            		Image img = new Image (Display.getDefault(), image, SWT.IMAGE_GRAY);
            		image.dispose();
            		image = img;
            	} else {
            		image= noImage;
            	}
            }
            
      
            privateListAction.setEnabled(false);
            statusMessageText = Messages.offlineStatusMessage;
            statusMessage.setText(statusMessageText);
            statusMessage.setEnabled(false);
            synchronized(imageLock) {
            	if (statusImg != null && !statusImg.isDisposed()){
            		statusImg.dispose();
            	}
                statusImg = null;
	        }
        } else  {
        	// The parameter is Person, but the field needs PersonInternal, so callers must pass
        	// that type.
        	this.person = (PersonInternal)person;
        	
        	DirectoryInfo di = person.getDirectoryInfo();
            if(di != null){	            
	            String imagePath = null;
	            if (dataProvider != null) {
	            	try {
	            		// The provider may return a local path at once, or null and report later
	            		// through PhotoUserDataListener. An exception is treated as null, so the
	            		// directory ImagePath is used.
	            		imagePath = dataProvider.getPhotoUrl(person, new PhotoUserDataListener());
	            	} catch (Exception e) {
	            		imagePath = null;
	            	}
	            }
	            if (imagePath == null) {
	            	imagePath = (String)di.get("ImagePath"); //$NON-NLS-1$
	            }
	            
	            
	            // An http path only queues a download request. A file path is loaded in a
	            // background job. A null path shows the placeholder.
	            setImage(imagePath);	             
	            
	            //Save the last image path
				saveLastImagepath(person.getCommunityId(), imagePath);
				
				//Save the last user name
				name = (String)di.get("Name"); //$NON-NLS-1$
			}

            // Attached after the photo lookup. Later statusText, status and directoryInfo changes
            // update the card.
            this.person.addPropertyChangeListener(adp);	            
	          
            // A directory info without a Name leaves the label showing the previous name.
            if(name != null) {
            	nameLabel.setText(name);
            }
            
            // The status icon is replaced inside imageLock because PersonAdapter can swap it from
            // another thread.
            synchronized(imageLock) {
            	if( statusImg != null && !statusImg.isDisposed() ) {
            		statusImg.dispose();
            	}
            	
            	statusImg = ImageMgr.getInstance().
            							getStatusImageNoExtention(
            									((PersonInternal)person).getStatusImgKey());
            }                    
   
            
   
            
        	// The small drop-down marker drawn beside the status icon is loaded once from
        	// ImageCache.
        	if( dropdown == null ) {
			    dropdown = ImageCache.getImage(ImHub.getDefault(), "images/ST_dropdown_top.png");
        	}
            
            privateListAction.setEnabled(true);
            
            //Get the status message
            CommunityInternal ci = CommunityUtil.getCommunity(this.person.getCommunityId());
            // The message is the community's current text for the person's status code. It stays
            // unchanged if the community cannot be found.
            if (ci != null) {
            	statusMessageText = getStatusMessage(ci);
                statusMessage.setText(statusMessageText);
            } 
            
            // One-time setup on the first bind: paint, mouse, keyboard and accessibility listeners
            // on the status area, then its final layout.
            if(!init){
            	if (!hc) {
                    status.setBackground(ColorCache.getColor("QUICKFIND_TEXT_BACKGROUND"));
                }
    			
    			// Draws the status icon at (0,0), or (6,3) on Mac, the drop-down marker at (17,6),
    			// and a 28 x fontHeight focus rectangle while the area has focus.
    			status.addListener(SWT.Paint, new Listener() {
    				public void handleEvent(Event event) {
    					if( statusImg != null && !statusImg.isDisposed() ) {
    						if(OSUtils.isMac()){
    							event.gc.drawImage( statusImg, 6, 3);
    						}else{
    							event.gc.drawImage( statusImg, 0,0);
    						}
    					}
    					
    					if( dropdown != null && !dropdown.isDisposed() ) {
    					   event.gc.drawImage( dropdown, 17,6);
    					}

    					if( init && isFocused ) {
    						event.gc.drawFocus(0,0,28,fontHeight);
    					}
    				}
    			});
    			
    			status.addListener(SWT.MouseDown, new Listener() {
    				public void handleEvent(Event event) {
    					// Opens the menu so its corner lands on point (14,18) of the status area.
    					// For example, a click at (5,5) gives dx 9 and dy 13 from the cursor. The
    					// login group is rebuilt first.
    					if( init && !menu.isVisible() && event.button == 1 ) { // Left mouse button
    						int dx = 14 - event.x;
    						int dy = 18 - event.y;
    						Point p = DisplayLoop.getDisplay().getCursorLocation();
    						menu.setLocation(p.x + dx, p.y+dy);
    						fillLoginMenu();
    						menu.setVisible(true);
    					}
    				}
    			});

    			// Screen readers hear "display name, status text", followed by ": message" when
    			// the person has a status message.
    			status.getAccessible().addAccessibleListener(new AccessibleAdapter() {
    				public void getName(AccessibleEvent e) {
    					if ((person != null) && (person.getContactId() != null)) {
    						String name;
    						if (person.getStatusMessage() == null) {
    							name = person.getDisplayName() + ", " //$NON-NLS-1$
    										+ PeopleUtil.getStatusText(
    												person.getStatus());
    						} else {
    							name = person.getDisplayName() + ", " //$NON-NLS-1$
								+ PeopleUtil.getStatusText(
										person.getStatus()) + ": " + person.getStatusMessage(); //$NON-NLS-1$
    						}
    						e.result = name;	
    					}		
    				}
    			});

    			status.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
    				public void getValue(AccessibleControlEvent e) {
    					if ((person != null) && (person.getContactId() != null)) {
    						String name;
    						if (person.getStatusMessage() == null) {
    							name = person.getDisplayName() + ", " //$NON-NLS-1$
    										+ PeopleUtil.getStatusText(
    												person.getStatus());
    						} else {
    							name = person.getDisplayName() + ", " //$NON-NLS-1$
								+ PeopleUtil.getStatusText(
										person.getStatus()) + ": " + person.getStatusMessage(); //$NON-NLS-1$
    						}
    						e.result = name;	
    					}		
    				}
    				
    				public void getRole(AccessibleControlEvent e) {
    					e.detail = ACC.ROLE_PUSHBUTTON;
    				}
    			});
    			
    			// Keyboard access to the menu: space becomes a Return traversal, and Return opens
    			// the menu 20 pixels below the top of the status area. Tab traversals are allowed.
    			Listener keyListener = new Listener() {
    				public void handleEvent(Event event) {
    					switch(event.type){
    					case SWT.KeyDown:				
    						onKeyDown(event);				
    						break;
    					case SWT.FocusIn:				
    						onFocus(event, true);				
    						break;
    					case SWT.FocusOut:				
    						onFocus(event, false);				
    						break;
    					case SWT.Traverse:
    							onTraverse(event);
    						break;
    					}
    				}
    				protected void onTraverse(Event event){
    					if( init && event.detail == SWT.TRAVERSE_RETURN ) {
    						if( !menu.isVisible() && !menu.isDisposed() && isFocused ) {
    							Point p = status.getParent().toDisplay(status.getLocation());
    							int y=p.y;
    							menu.setLocation(p.x,y + 20);
    							menu.setVisible(true);
    						}
    					} else if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
    						event.doit = true;
    					} else if (event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
    						event.doit = true;
    					}				
    				}
    				
    				protected void onFocus(Event event, boolean focus){				
    					isFocused = focus;
    					status.redraw();
    				}
    				
    				protected void onKeyDown(Event event){
    					if (event.keyCode == 32) {
    						status.traverse(SWT.TRAVERSE_RETURN, event);
    					}
    				}
    			};			
    			int[] events = { SWT.Traverse , SWT.FocusIn, SWT.FocusOut, SWT.KeyDown };			
    			for (int i = 0; i < events.length; i++) {
    				status.addListener(events[i], keyListener);
    			}
    			
    			// Deferred until pending events have run. It gives the status area its final 28x18
    			// size, refreshes the toolbar row, and moves the message 3 pixels right of the
    			// icon.
    			Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						FormData data = new FormData();
		            	data.top = new FormAttachment(location,0);
		            	if (ImHub.getDefault().getPrefAsBoolean("showCommunityIconBackground")) {
		            		data.left = new FormAttachment(imgHolder, 2);
		            	} else {
		            		data.left = new FormAttachment(imgHolder, -3);
		                }
		            	data.width = 28;
		            	data.height = 18;
		      
						status.setLayoutData(data);
						refreshStatusCard();
						status.getParent().layout();
						status.redraw();
						((FormData)statusMessage.getLayoutData()).left = new FormAttachment(status, 3);
						statusMessage.redraw();
					}});
            	
    		}
            
            // From here on, the status area's mouse and keyboard handlers may open the menu.
            init = true;
            
            // A bound person can edit the status message.
            statusMessage.setEnabled(true);
            
            if (editMenu != null) {
            	if (!editMenu.isDisposed()) {
					editMenu.dispose();
				}
			}
            
            // Each bind gets a new edit menu on the message field, and the previous one is
            // disposed first.
            editMenu = new EditMenu(statusMessage);
        }

        // Queued so the status and photo areas repaint after the changes above, including when
        // called from a non-UI thread.
        Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				status.redraw();
				imgHolder.redraw();
			}});
    }
    
    /**
     * Reads the community's current text for the bound person's status: 1 active, 2 away, 3 busy,
     * 5 inMeeting. Any other code gives "".
     */
    private String getStatusMessage(CommunityInternal ci) {
            String message = ""; //$NON-NLS-1$
            switch (person.getStatus()) {
                case 1:
                    message = ci.getCurrentStatusText("active"); //$NON-NLS-1$
                    break;
                case 2:
                    message = ci.getCurrentStatusText("away"); //$NON-NLS-1$
                    break;
                case 3:
                    message = ci.getCurrentStatusText("busy"); //$NON-NLS-1$
                    break;
                case 5:
                    message = ci.getCurrentStatusText("inMeeting"); //$NON-NLS-1$
                    break;
            }
            return message;
    }
    
    public void setImage(String imagePath){
        
        // A null path drops the photo back to the placeholder in a background job.
        if (imagePath != null) {
            getImageFromURL(imagePath);
        } else {
            removeImage();
        }
    }
    
    private void removeImage () {
    	// A system job at INTERACTIVE priority swaps in the placeholder under imageLock, then
    	// queues a repaint on the display thread.
    	Job j = new Job("RemoveTopMatterImage Job") {
    		@Override
			protected IStatus run(IProgressMonitor monitor) {
               	synchronized (imageLock) {
                	if (image != null && !image.isDisposed() && (image != noImage)) {
                		image.dispose();
                	}
                	image = noImage;
                }
                
               	Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						imgHolder.redraw();
					}});

				return Status.OK_STATUS;
    		};
    	};
    	
    	j.setSystem(true);
    	j.setPriority(Job.INTERACTIVE);
    	j.schedule();
    }
    
    private void getImageFromURL(final String url){
        // indexOf == 0 means the path starts with "http". Such a path is not loaded here; a
        // download is requested instead.
        if (url.indexOf("http") == 0) {
            requestImageDownload();
        } else {
	        Job j = new Job("GetImageFromFile Job") {
	    		@Override
				protected IStatus run(IProgressMonitor monitor) {
	                try {
	                    final ImageDescriptor descriptor= ImageDescriptor.createFromURL(new URL("file:///"+url)); //$NON-NLS-1$
	                    if (descriptor != null) {
	                    	Image img = null;
	                    	
	                    	try{
	                    		img = descriptor.createImage(false);
	                    	}catch (Exception e) {
	                    		img = null;
	                    		if (logger.isLoggable(Level.INFO))
	                            logger.log(Level.INFO, LogMessages.SwtBusinessCardImpl_21+url, e);
	                    	}
	                    	
	                    	// An image that cannot be decoded is replaced by the placeholder. The
	                    	// swap check below then keeps the placeholder from being disposed
	                    	// later.
	                    	if (img == null) {
	                    		img = noImage;
	                    	}
	                    	
	                    	synchronized (imageLock) {
		                    	if(image != null && !image.isDisposed() && (image != noImage)) {
		                    		image.dispose();
		                    	}
		                    	image= img;
	                    	}
	                    }
	                } catch(Throwable tt) {
	                    if (logger.isLoggable(Level.FINE))
	                        logger.log(Level.FINE, LogMessages.SwtBusinessCardImpl_21+url, tt);
	                }
	                
	                // Queued even after a failure, so the holder repaints whatever image is
	                // current.
	                Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							imgHolder.redraw();
						}});
	                
					return Status.OK_STATUS;
	    		};
	    	};
	    	
	    	j.setSystem(true);
	    	j.setPriority(Job.INTERACTIVE);
	    	j.schedule();
    	}
    }
    
    /**
     * Checks if the image needs to be downloaded. If it does, schedules a background job
     * to download the image
     */
    private void requestImageDownload() {
        // At most 5 downloads may be outstanding, and the same person id is never queued twice.
        // done() removes the id again when the job finishes.
        synchronized (imageLock) {
        // The queue is created on first use. At most five ids may be waiting, and an id already
        // queued is not queued again.
        if (toDownload == null) {
            toDownload= new ArrayList<String>(5);
        }

        // cap downloads at 5
        if (toDownload.size() == 5) {
            return;
        }

        if (toDownload.contains(person.getId())) {
            return;
        }

        // The job uses the bound person at the time of the call. The id is added inside imageLock,
        // and done() also takes that lock, so the removal cannot run before the add.
        DownloadImageJob job= new DownloadImageJob(person);
        job.addJobChangeListener(this);          
        job.schedule();
         
        toDownload.add(person.getId());
        }
    }
    
    /**
     * Requests a download of the person's image from the server
     * when the directory info holds an http image path.
     */
    private static class DownloadImageJob extends Job {
        
        /**
         * Fixed at construction, so the job and done() refer to the same person even if the card
         * is rebound meanwhile.
         */
        private final Person m_person;

        public DownloadImageJob(Person person) {
            super("DownloadImageJob");
            m_person= person;
        }

        /**
         * @return the person
         */
        public Person getPerson() {
            return m_person;
        }

        /**
         * Reads ImagePath again when it runs, and asks the people service to download only http
         * paths. Service errors are ignored and the status stays OK. A cancelled monitor gives
         * CANCEL_STATUS.
         */
        protected IStatus run(IProgressMonitor monitor) {
            IStatus status= Status.OK_STATUS;
            if (monitor.isCanceled()) {
                status= Status.CANCEL_STATUS;
            } else {
                DirectoryInfo di= m_person.getDirectoryInfo();
                if (di != null) {
                    String imageURLStr= (String)di.get("ImagePath"); //$NON-NLS-1$

                        if (imageURLStr != null && imageURLStr.indexOf("http") == 0) { //$NON-NLS-1$
                            
                            PeopleServiceInternal peopleSvc= PeopleUtil.getPeopleService();
                            if (peopleSvc != null) {
                                try {
                                    peopleSvc.requestImageDownload(m_person);
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                        }
                }
            }
            return status;
        }
    }
    
    /**
    * Validate that the path given in the directory info is non empty and
    * points to a valid image. 
    *
    * @param dirInfoImagePath - file path to image from directory info
    * @param person           - The Other person
    * @return                 - string - possibly with information to use true path
    */    
    private String validateImagePath(String dirInfoImagePath, Person person) {
        // Non-empty local paths are checked on disk. A missing file or an empty file falls back to
        // the person's directory ImagePath. Null, empty and http values are returned as they are.
        String correctPathForImage = dirInfoImagePath;       
        
        if (dirInfoImagePath != null && dirInfoImagePath.length() > 0 && 
        !dirInfoImagePath.startsWith("http")) {
            File f = new File(dirInfoImagePath);
            
            // Example: "/tmp/p.png" does not exist, so the directory ImagePath is returned and the
            // fallback is logged at FINE.
            if ( !f.exists() ) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, LogMessages.StatusCard_2);
                }  
                correctPathForImage = (String)person.getDirectoryInfo().get("ImagePath"); //$NON-NLS-1$                
            } else {
                if ( f.exists() && f.length() == 0 ) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, LogMessages.StatusCard_9);
                    } 
                    correctPathForImage = (String)person.getDirectoryInfo().get("ImagePath"); //$NON-NLS-1$                    
                }
            }
        }
               
        return correctPathForImage;
    }
	  
    /**
     * Runs on whichever thread fires the property change. Widget updates go through asyncExec, or
     * syncExec for the status redraw. It stops early once the status area is disposed.
     */
    private class PersonAdapter implements PropertyChangeListener {
    	 
		public void propertyChange(PropertyChangeEvent evt) {
				
			if(statusCard == null || status.isDisposed()){
				return;
			}
			
		     String prop = evt.getPropertyName();	     
		    
		     // A statusText change of the bound person recomputes the message from its community
		     // and shows it later on the display thread.
		     if("statusText".compareTo(prop) == 0){
		    	 if(evt.getSource() instanceof Person){
			     	PersonInternal p = (PersonInternal)evt.getSource();
		    		if(p != null && p.equals(person)){
		    			CommunityInternal ci = CommunityUtil.getCommunity(p.getCommunityId()); 
		    			statusMessageText = getStatusMessage(ci);
		    			Display.getDefault().asyncExec(new Runnable() {
		    				public void run() {
		    					if (statusMessage != null && !statusMessage.isDisposed()) {
		    						statusMessage.setText(statusMessageText);
		    					}
		    				}
		    			});
		    			
		    		}
		    	 }
		     
		     }
		     
		      if( "status".compareTo(prop) == 0 ) {
		    	 // The source is cast without a type check, so only PersonInternal sources may
		    	 // fire "status".
		    	 PersonInternal p = (PersonInternal)evt.getSource();
		    	 
		    	 // If both the source and the bound person are null, the icon is dropped. If the
		    	 // source is the bound person, a fresh icon is fetched. A redraw follows in both
		    	 // cases and blocks until it has run.
		    	 if(( p == null ) && (person == null)){
		    		 synchronized(imageLock) {
		    			if (statusImg != null && !statusImg.isDisposed()){
		    				statusImg.dispose();
		    			}
		                statusImg = null;    	
		    		 }
		    	 } else if( (p != null) && (p.equals(person)) ){
		    		synchronized(imageLock) {
		    			if (statusImg != null && !statusImg.isDisposed()){
		    				statusImg.dispose();
		    				statusImg = null; 
		    			}
		        
		    			statusImg = ImageMgr.getInstance().
                                         getStatusImageNoExtention(
                                         person.getStatusImgKey());
		    		}
		    	 }
		         
		    	 Display.getDefault().syncExec(new Runnable() {
		    			public void run() {
		    				status.redraw();
		    			}
		    		});
		      }
		      
		      if( "directoryInfo".compareTo(prop) == 0 && evt.getSource() instanceof Person ) {
		    	  PersonInternal p = (PersonInternal)evt.getSource();
		    	  // Directory changes of the bound person refresh the name, then the photo, then
		    	  // the location line.
		    	  if( p != null && p.equals(person) && (p.getDirectoryInfo() != null) ) {		    	      
		    	      
		    		  //First verify name 
		    		  String newName = (String)p.getDirectoryInfo().get("Name");
		    		  // The name is updated only when it changes and is not null.
		    		  if (newName != null && !newName.equals(name)) {
			    		  name = newName;
			    		  Display.getDefault().asyncExec(new Runnable() {
			    				public void run() {
			    					nameLabel.setText(name);
			    				}
			    			});
		    		  }	
		    		  
		    		  //Now verify image 
		    		  String imagePath = null;
		    		  
		    		  // Once a lookup has happened (LOADING or LOADED), the provider is asked
		    		  // again, with ImagePath as the fallback. The path is checked and the state
		    		  // becomes LOADED. At most one of this block and the NOT_LOAD block runs per
		    		  // event.
		    		  if(PhotoLoadState.LOADED == photoLoadState || PhotoLoadState.LOADING == photoLoadState) {
		    			  if (dataProvider != null) {
		    				  imagePath = dataProvider.getPhotoUrl(person, new PhotoUserDataListener());
		    				  if (imagePath == null) {
				    			imagePath = (String)p.getDirectoryInfo().get("ImagePath"); //$NON-NLS-1$
			    			  }
			    			  if (logger.isLoggable(Level.FINE)) {
			    				  logger.log(Level.FINE, LogMessages.StatusCard_1 + imagePath);
			    			  }
		    				  imagePath = validateImagePath(imagePath, p);
		    				  if (logger.isLoggable(Level.FINE)) {
			    				  logger.log(Level.FINE, LogMessages.StatusCard_3 + imagePath);
		    				  }
		    				  photoLoadState = PhotoLoadState.LOADED;
		    			  } else {
		    				  // Without a provider the state is left as it was, and the raw
		    				  // directory ImagePath is used.
		    				  imagePath = (String)p.getDirectoryInfo().get("ImagePath"); //$NON-NLS-1$
		                	  if (logger.isLoggable(Level.FINE)) {
		    					  logger.log(Level.FINE, LogMessages.StatusCard_4 + imagePath);
		                	  }
		    			  }

				    		  
				    	  // A path is saved for the default community and then shown. A null path
				    	  // clears the saved path and the photo, but only for the default
				    	  // community.
				    	  if(imagePath != null) {
				    			  
				    		  //Set the last image path
				    		  if (CommunityUtil.isDefaultCommunity(p.getCommunityId())) {
				    			  ImHub.getDefault().getPreferenceStore().setValue(LAST_IMAGE_PATH , imagePath);
				    		  }
				    			  
				    		  setImage(imagePath);
				    	   } else if (CommunityUtil.isDefaultCommunity(p.getCommunityId())) {
				    		   //Save the last image path
				    		   ImHub.getDefault().getPreferenceStore().setValue(LAST_IMAGE_PATH , "");	
				    		   //Set the image to null
				    		   setImage(null);
				    	   }
		    		  }
		    		  
		    		  //Try to resolve the photo right before storing it in the cache
		    		  if(PhotoLoadState.NOT_LOAD == photoLoadState) {
		    			  
		    			  // The first lookup. A null result means LOADING, since photoLoaded may
		    			  // still report the file later.
		    			  if (dataProvider != null) {
		    				  imagePath = dataProvider.getPhotoUrl(person, new PhotoUserDataListener());
		    				  // For example, a provider returning "/cache/p.jpg" sets LOADED. A
		    				  // null result sets LOADING and goes on with the directory fallback.
		    				  photoLoadState = (imagePath != null) ? PhotoLoadState.LOADED : PhotoLoadState.LOADING;
							  if (logger.isLoggable(Level.FINE)) {
								  logger.log(Level.FINE, LogMessages.StatusCard_1 + imagePath);
							  }
		    				  imagePath = validateImagePath(imagePath, p);
		    				  if (logger.isLoggable(Level.FINE)) {
			    				  logger.log(Level.FINE, LogMessages.StatusCard_3 + imagePath);
		    				  }
						  } else {
	    				      imagePath = (String)p.getDirectoryInfo().get(
	    				      "ImagePath");   //$NON-NLS-1$
	    				      if (logger.isLoggable(Level.FINE)) {
	    				          logger.log(Level.FINE, LogMessages.StatusCard_4 + imagePath);
	                          }
						  }
		    			  
		    			  //Write the image to cache if the path is present
		    			  if (imagePath != null) {
			    			  //Set the last image path 
			    			  if (CommunityUtil.isDefaultCommunity(p.getCommunityId())) {
			    				  ImHub.getDefault().getPreferenceStore().setValue(LAST_IMAGE_PATH , imagePath);
			    			  }
		    			  
			    			  setImage(imagePath);
			    	   } else {
			    		       //Save the last image path
				    		   if (CommunityUtil.isDefaultCommunity(p.getCommunityId())) {
				    			   ImHub.getDefault().getPreferenceStore().setValue(LAST_IMAGE_PATH , "");	
				    		   }
			    		   }
		    			  
		    		  }
		    		  
		    		  // The title or company may have changed, so the location line is reapplied
		    		  // with the stored setting.
		    		  setAllowLocationBroadcast(allowLocationBroadcast);
		    	  }		    	  
		      }
		}
    }
    
    
    /**
     * Only done() does any work. The other IJobChangeListener callbacks are empty.
     */
    @Override
	public void aboutToRun(IJobChangeEvent event) {
	}

	@Override
	public void awake(IJobChangeEvent event) {
	}

	/**
	 * The listener and the queued id of the finished job's person are removed.
	 */
	@Override
	public void done(IJobChangeEvent event) {
		// Other jobs are ignored. For a DownloadImageJob, this listener is removed and its
		// person's id leaves the queue, which frees a slot for a new request.
		if( event.getJob() instanceof DownloadImageJob ) {
            DownloadImageJob j= (DownloadImageJob)event.getJob();
            j.removeJobChangeListener(this);
            synchronized (imageLock) {
                if( toDownload != null ) {
                    toDownload.remove( j.getPerson().getId() );
                }
            }
        }
	}

	@Override
	public void running(IJobChangeEvent event) {
	}

	@Override
	public void scheduled(IJobChangeEvent event) {
	}

	@Override
	public void sleeping(IJobChangeEvent event) {
	}
	
    /**
     * Asks the people service to store a local photo file as the person's image. The result is
     * WARNING, with the path, if there is no service or the call returns false.
     */
    private class CopyImageFileJob extends Job {
        
        private String m_filePath;
        
        private Person m_person;

        public CopyImageFileJob(final String filePath, Person person) {
            super("Copy Image File to peopleCache!");
            m_filePath = filePath;
            m_person = person;
        }

        /**
         * Runs at SHORT priority, as scheduled by photoLoaded.
         */
        protected IStatus run(IProgressMonitor monitor) {
            PeopleServiceInternal peopleSvc= PeopleUtil.getPeopleService();
            if (peopleSvc != null) {
                if(peopleSvc.setPersonImage(m_filePath, m_person)){
                    return Status.OK_STATUS;
                }
            }
            return new Status(IStatus.WARNING, StatusCard.class.getName(), m_filePath);
        }
    }
	
	/**
	 * Receives the provider's delayed photo result, possibly away from the display thread. Image
	 * changes are queued with asyncExec.
	 */
	private class PhotoUserDataListener implements UserDataListener {

		/**
		 * photoFile is either an existing local file, which is shown and, if the directory lacks
		 * ImagePath, copied into the people cache, or a string containing "http", which becomes
		 * the directory ImagePath and triggers a download.
		 */
		@Override
		public void photoLoaded(Person person, String photoFile) {
			
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.StatusCard_5 + photoFile);
			}
			//No photo: reset the state so the photo can be loaded again
			if (photoFile == null || photoFile.isEmpty()) {
				logger.warning(LogMessages.StatusCard_6);
				photoLoadState = PhotoLoadState.NOT_LOAD;
				return;
			}
			
			// A non-empty result counts as LOADED before the file is checked, so a later
			// directoryInfo event re-queries instead of doing a first lookup.
			photoLoadState = PhotoLoadState.LOADED;
			
			File f = new File(photoFile);
			if (f.exists()) {
				final String localImagePath = photoFile;

				//Set the last image path
	    		if (CommunityUtil.isDefaultCommunity(person.getCommunityId())) {
	    			// The default community's local photo path is saved for the next startup.
	    			ImHub.getDefault().getPreferenceStore().setValue(LAST_IMAGE_PATH , localImagePath);
	    		}
	    		
	    		Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						setImage(localImagePath);
					}
				});
				
				
				DirectoryInfo di = person.getDirectoryInfo();
				String realPath = (String)di.get("ImagePath");
				// The file is copied into the people cache only when the directory info has no
				// ImagePath of its own.
				if (realPath == null || realPath.isEmpty()) {
					CopyImageFileJob j = new CopyImageFileJob(photoFile, person);
					j.setPriority(Job.SHORT);
		            j.schedule();
				}
				
			} else if (photoFile.contains("http")) {
				// The URL is stored as the ImagePath so the people service's download request, and
				// later lookups, can find it.
				person.getDirectoryInfo().put("ImagePath", photoFile);
				// Without a people service or after a failed request, the state goes back to
				// NOT_LOAD so the next directoryInfo event starts a fresh lookup.
				PeopleServiceInternal peopleSvc= PeopleUtil.getPeopleService();
	            if (peopleSvc == null) {
	            	logger.warning(LogMessages.StatusCard_8);
					photoLoadState = PhotoLoadState.NOT_LOAD;
					return;
	            }
				try {
		            peopleSvc.requestImageDownload(person);
				} catch (Exception e) {
					logger.log(Level.WARNING, LogMessages.StatusCard_7, e);
					photoLoadState = PhotoLoadState.NOT_LOAD;
					return;
				}
				
				// ImagePath is read back after the request, and the value is saved and shown. An
				// http value goes to requestImageDownload through setImage.
				final String localImagePath = (String)person.getDirectoryInfo().get("ImagePath");

				//Set the last image path
	    		if (CommunityUtil.isDefaultCommunity(person.getCommunityId())) {
	    			ImHub.getDefault().getPreferenceStore().setValue(LAST_IMAGE_PATH , localImagePath);
	    		}
	    		
	    		Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						setImage(localImagePath);
					}
				});
	    		
			}
		}
	}

	

////////////////////////////////////////
//MessageEvent stuff
////////////////////////////////////////
private class MessageEventMgr extends MessageEventAdapter {

	 /**
    * Handles partner status update messages by updating the status message in the UI thread.
    */
   public boolean handleMessageEvent(final MessageEvent event) {

       // Claims only PartnerStatusUpdate events. handleStatusUpdate runs later inside a UIJob, so
       // it touches widgets on the display thread.
       boolean handled = false;  // indicate if we handled the event

       if (event.matches(MessageEventConstants.PartnerStatusUpdate)) {
           (new UIJob("Status Update Job") { //$NON-NLS-1$
               
              public IStatus runInUIThread(final IProgressMonitor monitor) {
            	  
            	  	  handleStatusUpdate(event);

                      return Status.OK_STATUS;
               }
           }).schedule();

           // Returning true reports the event as handled. Every other event type returns false.
           handled = true;  // we handled this MessageEvent
       }

       return handled;
   }
}


/**
 * Shows a status text from a partner update when the partner id matches the bound person's contact
 * id, ignoring case. Nothing changes if any needed value is null.
 */
public void handleStatusUpdate(MessageEvent event) {
    final String statusText = (String)event.getProperty("statusText"); //$NON-NLS-1$
    String partnerId = (String)event.getProperty("partnerID"); //$NON-NLS-1$
    if(statusText == null || statusMessage == null || partnerId == null || person == null){
    	return;
    }
    
    // Updates only when the text differs from the trimmed text on screen, which avoids resetting
    // the field for a repeated update.
    if(!statusMessage.getText().trim().equals(statusText)){               
    	if(partnerId.equalsIgnoreCase(person.getContactId())){
    		statusMessageText = statusText;
    		statusMessage.setText(statusMessageText);		
    	}
    }
}

}
