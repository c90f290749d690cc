/*
 * Shows a person's business card as an HTML page inside an embedded browser that fills this
 * composite. setPerson builds the page URL from a preference pattern plus the person's email or
 * contact id, or shows a bundled loading page while no email is known, and listens to the person
 * so property changes re-enter setPerson on the UI thread. When a page finishes loading, the
 * progress listener pushes status icon and text in through script, measures the rendered content
 * into the shared size, resizes the parent or packs the shell, reveals it and hooks the page's
 * close and resize elements. Navigation to anything other than the card URL is cancelled and
 * opened in the external browser.
 */
package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.LocationEvent;
import com.ibm.collaboration.realtime.browser.LocationListener;
import com.ibm.collaboration.realtime.browser.ProgressEvent;
import com.ibm.collaboration.realtime.browser.ProgressListener;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;
import com.ibm.collaboration.realtime.ui.ResizeCallback;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.ui.BusinessCard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLDocument;

/**
 * 
 * Simple business card that displays information about the person.
 *
 */
public class HTMLBusinessCard extends Composite implements BusinessCard {

	/**
	 * Preference key whose value setPerson uses as an NLS.bind pattern; its first placeholder
	 * receives the identifier followed by the type and idType query arguments.
	 */
	public static final String PREF_BIZCARD_URL = "bizcardUrl";
	
	private static final Logger logger = Logger.getLogger(HTMLBusinessCard.class.getPackage().getName());
	Browser browser;
	Person person = null;
	boolean closable = false;
	boolean isHover = false;
	private final BizCardLiveNameAdapter liveNameAdapter; 
	/**
	 * Together with DEFAULT_HEIGHT, this is the minimum size setPerson enforces before a load and
	 * the fallback computeSize uses when the content can't be measured.
	 */
	private static int DEFAULT_WIDTH = 450;
	private static int DEFAULT_HEIGHT = 250;
	/**
	 * Mutated in place by setPerson and computeSize, and returned as this same object by
	 * getTotalSize, so callers see later changes.
	 */
	private final Point size = new Point(DEFAULT_WIDTH, DEFAULT_HEIGHT);
	/**
	 * Set only when the parent implements ResizeCallback; otherwise resizing falls back to laying
	 * out and packing the shell.
	 */
	private final ResizeCallback resizeCallback;
	/**
	 * URL last handed to the browser; isBizcardUrl checks navigations against it to decide what
	 * stays inside the card.
	 */
	private String bizcardUrl = "";
	/**
	 * True only while personListener's runnable is inside setPerson, which stops the status-only
	 * branch from re-showing the shell.
	 */
	private boolean propertyChange = false;
	/**
	 * Set by personListener when the directoryInfo property changed, forcing setPerson to reload
	 * the page even for the same person.
	 */
	private boolean dirInfoChanged = false;
	/**
	 * File URL of the bundled loading page; stays null if it couldn't be resolved, and then
	 * setPerson never shows a loading page.
	 */
	private String loadingUrl = null;
	/**
	 * True while the loading page is displayed; isBizcardUrl then accepts every navigation.
	 */
	private boolean isLoading = false;	

	private final LocationListener locationListener = new LocationListener(){
		public void changed(LocationEvent event) {
		}
		
		public void changing(LocationEvent event) {
			if (event.location != null && event.location.trim().length() > 0) {
				if (!event.location.equals("file:///") && !event.location.equals("about:blank") && !event.location.startsWith("javascript:")) {
					if (!isBizcardUrl(event.location)) {
						if (event.location.indexOf("applewebdata://") != 0) {
							if (logger.isLoggable(Level.FINE)) {
								logger.log(Level.FINE, "HTMLBusinessCard invoking external browser with: ", event.location);							
							}
							ExplorerWindow.launchBrowser(event.location, event.location);
							// Cancelling the event keeps the embedded browser on the card page.
							event.doit = false;
						}
					}
				} 
				else 
				if (!event.location.equals("file:///") && !event.location.equals("about:blank"))
				{
					event.location.indexOf("applewebdata://");
				}
			}			
		}
	};

	/**
	 * Returns true whenever the loading page is up; otherwise does a case-insensitive prefix match
	 * of the navigated URL against bizcardUrl.
	 */
	private boolean isBizcardUrl(String url)
	{
		if (isLoading)
		{
			return true;
		}

		String bname = bizcardUrl;
		String burl = url;
		if (bname.indexOf("%20") > 0)
		{
			String urlString = url;
			String args = "";
			int qmark = urlString.indexOf('?');
			if (qmark > 0)
			{
				urlString = url.substring(0, qmark);
				args = url.substring(qmark);
			}
			int spaceidx = urlString.indexOf(' ');
			while (spaceidx >= 0)
			{
				urlString = urlString.substring(0, spaceidx) + "%20" + urlString.substring(spaceidx + 1);	
				spaceidx = urlString.indexOf(' ');		
			}
			
			burl = urlString + args;
		}					
		
		int bizcardIdx = bname.indexOf('?'); // compare without the
		int urlIdx = burl.indexOf('?');		 // query arguments
		// Only when both URLs have a query are the parts before '?' compared; otherwise the full
		// strings are compared.
		if (bizcardIdx > -1 && urlIdx > -1)
		{
			String b = bname.substring(0, bizcardIdx);
			String u = burl.substring(0, urlIdx);	
			
			// treat a file:/// prefix in the url as file:// when the bizcard url uses file://
			if (b.indexOf("file:///") == -1 && b.indexOf("file://") == 0
				&& u.indexOf("file:///") == 0)
			{
				u = u.toLowerCase().replaceFirst("file:///", "file://");
				return u.startsWith(b.toLowerCase());
			}
			else
			{
				return u.toLowerCase().startsWith(b.toLowerCase());
			}			
		}
		else
		{
			// treat a file:/// prefix in the url as file:// when the bizcard url uses file://
			if (bname.indexOf("file:///") == -1 && bname.indexOf("file://") == 0
				&& burl.indexOf("file:///") == 0)
			{
				burl = burl.toLowerCase().replaceFirst("file:///", "file://");
				return burl.startsWith(bname.toLowerCase());
			}
			else
			{			
				return burl.toLowerCase().startsWith(bname.toLowerCase());
			}
		}
	}
	
	
	
	/**
	 * Receives person property changes, possibly off the UI thread, and redisplays the card for
	 * the changed person.
	 */
	private final PropertyChangeListener personListener = new PropertyChangeListener() {
		
		@Override
		public void propertyChange(final PropertyChangeEvent event) {
			if (event.getPropertyName() != null && event.getSource() instanceof Person) {
				final Person changedPerson = (Person) event.getSource();	
				
				if ("directoryInfo".equals(event.getPropertyName())) {
					dirInfoChanged  = true;
				} else {
					dirInfoChanged  = false;					
				}
				
				// setPerson touches widgets, which SWT allows only on the UI thread, so the call
				// is posted there.
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						propertyChange  = true;
						setPerson(changedPerson);
						propertyChange = false;
					}
				});
			}
		}
	};	

	/**
	 * The given style is not passed to the superclass; the composite is always created with
	 * SWT.NONE.
	 */
	public HTMLBusinessCard(Composite parent, int style) {
		super(parent, SWT.NONE);
		if (parent instanceof ResizeCallback) {
			resizeCallback = (ResizeCallback)parent;
		} else {
			resizeCallback = null;
		}
    	final String PREF_BIZCARD_DEFAULT = "/html/loading.html";
    	try {
    		final String f = PREF_BIZCARD_DEFAULT;
    		// Resolves the bundle-relative loading page to a file URL; an IOException leaves
    		// loadingUrl null.
    		loadingUrl = FileLocator.toFileURL(FileLocator.find(PeoplePlugin.getDefault().getBundle(), new Path(f), null)).toString();
    	} catch (IOException ioe) {
    		if (logger.isLoggable(Level.INFO)) {
    			logger.log(Level.INFO, "Cannot find loading html url");
    		}
    	}  		
		liveNameAdapter = new BizCardLiveNameAdapter(this);
		
		final FormLayout formLayout = new FormLayout();
		
		setLayout(formLayout);
		
		browser = new Browser(this, SWT.NONE);
    	browser.setCreatorClassLoader(HTMLBusinessCard.class.getClassLoader());
    	browser.addLocationListener(locationListener);
    	// This card's addListener is empty, so its disposal is heard through its browser: the
    	// person then stops notifying and holding the disposed card.
    	browser.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent event) {
				if (person != null) {
					person.removePropertyChangeListener(personListener);
				}
			}
    	});
    	// Page-load completion is where the card is finalised, sized and made visible, since the
    	// hidden shell from setPerson is shown only here.
    	browser.addProgressListener(new ProgressListener(){

			@Override
			public void changed(ProgressEvent event) {
			}

			@Override
			public void completed(ProgressEvent event) {
				// The status strings are spliced into script text; getStatusText escapes
				// backslashes and quotes so the string literal stays intact.
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						try {
							String statusImageUrl = getStatusImageUrl();
							if (statusImageUrl != null) {
								browser.execute("updateStatusIcon(\"status\", \"" + statusImageUrl +"\", \"online\");");
							}
							browser.execute("updateStatusText(\"" + getStatusText() + "\", null);");							
						} catch (Throwable e) {
							logger.log(Level.SEVERE, "browser event", e);
						}						
					}
				});
				// The parent is laid out first so the rendered content has its real dimensions
				// before computeSize reads them.
				getParent().layout();				
				computeSize();
				
				Point mySize = size;
	            try {
	            	// Copies the measured size into the browser's FormData as width and height
	            	// hints, which FormLayout uses as the browser's preferred size; the catch
	            	// covers layout data of another type.
	            	FormData ld = (FormData)browser.getLayoutData();
	            	if (ld != null && mySize != null) {
	            		ld.width = mySize.x;
	            		ld.height = mySize.y;
	            	}
	            } catch (Throwable e) {
	            	if (logger.isLoggable(Level.WARNING)) {
	            		logger.log(Level.WARNING, e.getMessage(), e);
	            	}	            	
	            }
	            
				if (resizeCallback != null) {
					resizeCallback.resize();
				} else {
					Shell shell = getShell();
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "HTML bizcard shell is " + shell);
					}
					if (shell != null) {
						shell.layout(true);
						shell.pack();
					}
				}				
				// Reveals the shell and browser that setPerson hid before starting the load.
				getShell().setVisible(true);
				browser.setVisible(true);
		    	HTMLDocument doc = (HTMLDocument) browser.getDocument();
		    	// Clicking the page element with id closeImage closes and disposes the whole
		    	// shell, but only when the card is closable.
		    	Element closeImage = doc.getElementById("closeImage");
		    	if (closeImage != null){
		    		try {
		    			((EventTarget) closeImage).addEventListener(
		    					"click", new EventListener(){

									@Override
									public void handleEvent(Event ev) {
										if (closable) {
											Shell s = getShell();
											s.close();
											s.dispose();
										}
									}}, false);
		    		} catch (Throwable e) {
		    			logger.log(Level.SEVERE, "browser event", e);
		    		}
		    	}
		    	
		    	// Register for the custom resize event to resize the bizcard when the content changes
		    	Element resizeElement = doc.getElementById("cardResizeEvent");
		    	if (resizeElement != null) {
		    		try {
						((EventTarget) resizeElement)
								.addEventListener("click",
										new EventListener() {
											@Override
											public void handleEvent(Event resizeEvent) {
												if (logger.isLoggable(Level.FINE)) {
													logger.log(Level.FINE, "HTML bizcard received resize event");
												}
												computeSize();
												
												Point mySize = size;
									            try {
									            	FormData ld = (FormData)browser.getLayoutData();
									            	if (ld != null && mySize != null) {
									            		ld.width = mySize.x;
									            		ld.height = mySize.y;
									            	}
									            } catch (Throwable e) {
									            	if (logger.isLoggable(Level.WARNING)) {
									            		logger.log(Level.WARNING, e.getMessage(), e);
									            	}	            	
									            }
									            
									            if (resizeCallback != null) {
													resizeCallback.resize();
												} else {
													Shell shell = getShell();
													if (shell != null) {
														shell.layout(true);
														shell.pack();
													}
												}								             
												
											}
										}, false);
					} catch (Throwable e) {
						logger.log(Level.SEVERE, "browser event", e);
					}
		    	}
		    	if (logger.isLoggable(Level.FINE)) {
		    		logger.log(Level.FINE, "HTML bizcard URL complete");
		    	}
			}
    	});
		// Attaching all four edges at offset zero makes the browser fill the composite.
		FormData formData = new FormData ();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment (0,0);
		formData.right = new FormAttachment (100, 0);
		formData.bottom = new FormAttachment (100, 0);
		
		browser.setLayoutData(formData);    	
	}

	public void initialize() {
	}
	
	@Override
	public boolean alwaysProvidesSize() {
		return true;
	}
	
	
	/**
	 * Reloads when there is no current person, the person differs by equals, or directory info
	 * changed; otherwise it only refreshes the status in the loaded page. The person must be
	 * non-null, since a listener is added to it.
	 */
	public void setPerson(Person person) {
		if (this.person == null || 
		    (this.person == null || !this.person.equals(person)) || dirInfoChanged == true) {
			if (this.person != null) {
				this.person.removePropertyChangeListener(personListener);
			}
			person.addPropertyChangeListener(this.personListener);
			// Hover takes precedence over closable, so the type is hover, popup or inline in that
			// order.
			String type = "inline";
			if (isHover) {
				type = "hover";
			} else if (closable) {
				type = "popup";
			}
			String email = getEmail(person);
			// The shell stays hidden during the load and is shown again by the completed handler;
			// it isn't hidden while the loading page is up.
			if (getShell().isVisible() && isLoading == false)
			{		
				getShell().setVisible(false);
				browser.setVisible(false);
			}
			// With no email yet, the loading page is shown; a later directoryInfo change on the
			// person re-enters setPerson with dirInfoChanged set and loads the real card.
			if (email == null && loadingUrl != null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Email not found for "
							+ person.getContactId()
							+ ", waiting on directory update");
				}
				isLoading = true;
				bizcardUrl = loadingUrl;
			} else {
				isLoading = false;
				if (closable) {
					bizcardUrl = NLS.bind(PeopleApiPlugin.getDefault().getPreferenceStore().getString(PREF_BIZCARD_URL), (getEmailOrElseContactId(person) + "&type=" + type+ "&idType=email&closable=true"));
				} else {
					bizcardUrl = NLS.bind(PeopleApiPlugin.getDefault().getPreferenceStore().getString(PREF_BIZCARD_URL), (getEmailOrElseContactId(person) + "&type=" + type + "&idType=email"));
				}
			}
				
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "HTML bizcard url is " + bizcardUrl);
			}

			this.person = person;
			// The size is only raised to the defaults here; computeSize sets the real value once
			// the page has loaded.
			if (size.x < DEFAULT_WIDTH) {
				size.x = DEFAULT_WIDTH;
			}
			if (size.y < DEFAULT_HEIGHT) {
				size.y = DEFAULT_HEIGHT;
			}
			
	    	browser.setUrl(bizcardUrl);
		} else {
			// No page load happens in this branch, so the status is updated by script and the card
			// is shown directly, except during a property-change pass.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					try {
						String statusImageUrl = getStatusImageUrl();
						if (statusImageUrl != null) {
							browser.execute("updateStatusIcon(\"status\", \"" + statusImageUrl +"\", \"online\");");
						}	
						browser.execute("updateStatusText(\"" + getStatusText() + "\", null);");
					
				
					} catch (Throwable e) {
						logger.log(Level.SEVERE, "browser event", e);
					}
				}
			});	
			if (propertyChange == false)
			{					
				getShell().setVisible(true);
				browser.setVisible(true);
			}
		}
	}

	/**
	 * Returns the size of the card.
	 */
	@Override
	public Point getTotalSize() {
		return size;
	}

	
	/**
	 * Measures the rendered card through reflective offsetWidth and offsetHeight calls, which are
	 * made only for the two DOM implementations whose package names are checked. Width comes from
	 * the divBody element and height from the document element. Without divBody or on any failure
	 * the defaults remain, and a zero width or height resets both to the defaults.
	 */
	private void computeSize() {
		/*
		 * Get the actual content that needs to be scrolled and use that as the size
		 */
		int h = DEFAULT_HEIGHT;
		int w = DEFAULT_WIDTH;	
		try {
			// Get the document element and body element.
			org.w3c.dom.Element docElement = browser.getDocument().getDocumentElement();		
			Element divBody = browser.getDocument().getElementById("divBody");
			if (divBody != null) {
				Class realelementClass;
				String package_name = docElement.getClass().getPackage().getName();
				if (package_name.compareTo("com.ibm.rcp.dombrowser.dom.html") == 0 || package_name.compareTo("com.ibm.swt.xulrunner.dom.html") == 0) {
					try {
						realelementClass = null;
						String browserClassName = Browser.getRealBrowserClass().getName();
						if (browserClassName.compareTo("com.ibm.rcp.dombrowser.browser.DOMBrowser") == 0) {
							realelementClass = Class.forName("com.ibm.rcp.dombrowser.dom.html.JHTMLDocument", false, browser.getRealBrowser().getClass().getClassLoader());
						} else if (browserClassName.compareTo("com.ibm.swt.xulrunner.browser.SWTXULRunnerBrowser") == 0) {
							realelementClass = Class.forName("com.ibm.swt.xulrunner.dom.html.JHTMLElement", false, browser.getRealBrowser().getClass().getClassLoader());
						}

						// Invoke the getOffsetWidth method to get the width
						Method offsetWidthMethod = realelementClass.getMethod("getOffsetWidth", null);
						if (offsetWidthMethod != null) {
							Object result = offsetWidthMethod.invoke(divBody, new Object[]{});
							if (result instanceof Integer) {
								w = ((Integer)result).intValue();
							}						
						}
						// Now the height
						Method clientHeightMethod = realelementClass.getMethod("getOffsetHeight", null);
						if (clientHeightMethod != null)	{
							Object result = clientHeightMethod.invoke(docElement, new Object[]{});
							if (result instanceof Integer) {
								h = ((Integer)result).intValue();
							}
						}
					} catch (Throwable e) {
		            	if (logger.isLoggable(Level.WARNING)) {
		            		logger.log(Level.WARNING, e.getMessage(), e);
		            	}
					}
				}
				if (!(w != 0 && h != 0)) {
					w = DEFAULT_WIDTH;
					h = DEFAULT_HEIGHT;					
				}
			}
		} catch (NullPointerException npe) {
			logger.log(Level.SEVERE, "failure getting size", npe);
		}
		// Padding is added after measuring, e.g. the defaults give 452x256 normally or 460x256
		// when closable.
		if (closable) {
			size.x = w + 10;
		} else {
			size.x = w + 2;
		}
		size.y = h + 6;
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "HTML bizcard size being returned is " + size.x + "," + size.y);
		}
	}

	public void setBackground(Image backgroundImage) {
	}

	public void setBackgroundGradient(Color fromColor, Color toColor) {
	}

	/**
	 * Whether the close button is shown on the person card.
	 * 
	 * @param alwaysShowClose True to show the close button.  False to hide the close button.
	 */
	@Override
	public void setClosable(boolean alwaysShowClose) {
		// Also controls the popup URL type, the close-image handler and the extra width padding;
		// it must be set before setPerson to affect the URL.
		closable  = alwaysShowClose;
	}
		
	/**
	 * Whether the bizcard is being shown as a hover in the roster.
	 * Must be called before setLiveName
	 */
	public void setIsHover(boolean hover) {
		this.isHover = hover;
	}
	
	public void setExpandToSpace(boolean enabled) {
	}
	
	/**
	 * Shows the given live name if it is a person.
	 */
	@Override
	public void setLiveName(LiveName liveName) {
		// Live names that are not PersonInternal are ignored, leaving the current card unchanged.
		if(liveName instanceof PersonInternal){
			setPerson((PersonInternal) liveName);
		}
	}

	@Override
	public LiveName getLiveName() {
		return person;
	}

	@Override
	public void setLookupName(String lookupName) {
		// The lookup name is kept only by the adapter; this card never reads it.
		liveNameAdapter.setLookupName(lookupName);		
	}

	@Override
	public String getLookupName() {
		return liveNameAdapter.getLookupName();
	}

	@Override
	public void setLiveNameMenuPartContext(String context) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setShowExtraInfo(boolean enabled) {
	}

	@Override
	public void addListener(int eventType, Listener listener) {
	}

	@Override
	public void removeListener(int eventType, Listener listener) {
	}


	public void addSelectionListener(SelectionListener listener) {
	}

	public void removeSelectionListener(SelectionListener listener) {
	}

	public String getAllText() {
		return null;
	}

	/**
	 * Returns the status image url
	 */
	protected String getStatusImageUrl() {
		// Any failure, including having no person, is logged and yields null, so callers skip the
		// icon update.
		String statusImageUrl = null;
		try {
			statusImageUrl = PeopleUtil.getStatusImageUrl(person.getStatus());
		} catch (Throwable e) {
        	if (logger.isLoggable(Level.WARNING)) {
        		logger.log(Level.WARNING, e.getMessage(), e);
        	}
		}
		return statusImageUrl;
	}

	/**
	 * Returns the status text
	 */
	protected String getStatusText() {
		// Backslashes are doubled before quotes are escaped so the inserted escapes aren't doubled
		// too; e.g. say "hi" becomes say \"hi\". A null message becomes the offline text, which is
		// not escaped.
		String statusText = person.getStatusMessage();
		
		if (statusText == null) {
			statusText = Messages.offline;;
		} else {
			/* This is necessary in case the status message contains characters that need to be escaped
			 * when passed as a String argument to this brower.execute() call
			 */
			statusText = statusText.replace("\\", "\\\\");
			int index = statusText.indexOf('"', 0);
			while (index >= 0) {
				statusText = statusText.substring(0, index) + '\\' + statusText.substring(index);
				// Searching from index + 2 skips past the inserted backslash and the quote it
				// escapes.
				index = statusText.indexOf('"', index + 2);
			}
		}
		
		return statusText;
	}
	
	/**
	 * Get a non-null identifier associated with the given person.
	 * @return a non-null identifier associated with the given person.
	 */
	protected String getEmailOrElseContactId(Person person) {
		// Falls back to the contact id when getEmail finds no address.
		String idString = getEmail(person);
		
		if (idString == null) {
			idString = person.getContactId();
		}
		
		return idString;
	}

	/**
	 * Get an email address associated with the given person if one exists.
	 * @return an email address associated with the given person, or null is there is no email attribute for this person.
	 */
	protected String getEmail(Person person) {
		// Returns the non-empty MailAddress directory value; when the directory info or address is
		// missing, it asks the people service to load the person's data and returns null.
		// Exceptions are logged and also yield null, and a null person yields null without any
		// load.
		String email = null;
		

		if (person != null)
		{
			DirectoryInfo dirInfo = person.getDirectoryInfo();
			if (dirInfo != null) {
				try {
					String mail = (String)dirInfo.get("MailAddress");
					if (mail != null && mail.length() > 0) {														
						email = mail;
					} else {
						PeopleUtil.getPeopleService().loadPersonData(new Person[] {person});		
					}
				} catch (Throwable t) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, "Exception thrown during getEmail", t.toString());
					}
				}
			} else {
				PeopleUtil.getPeopleService().loadPersonData(new Person[] {person});		
			}
			
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "HTMLBusinessCard computed email is: " + email);
			} 
		}
		
		return email;
	}	
}
