/*
 * Renders a contact list as an HTML page inside an embedded browser, and turns browser events back
 * into selections, context menus and hover business cards. getHtml builds the page in this order:
 * a CSS block from loadCss, a script tag, then either a flat filtered person list or the root
 * groups, with each expanded group walked recursively by expandGroup. Each person or group comes
 * from a template file whose %%NAME%% tokens are filled by replaceToken. The static handlers
 * onClick, onHover, onMouseOut and onDblClick find the current HtmlView through the plugin's multi
 * view and resolve element ids to persons or groups. init must run before loadCss, because the CSS
 * tokens are filled from the font and color fields that init sets.
 */
package com.ibm.collaboration.realtime.htmlview;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.filter.MultiListFilter;
import com.ibm.collaboration.realtime.filteredbuddies.BuddyListView;
import com.ibm.collaboration.realtime.filteredbuddies.FilteredBuddiesComparator;
import com.ibm.collaboration.realtime.filteredbuddies.FilteredBuddiesPlugin;
import com.ibm.collaboration.realtime.filteredbuddies.MultiView;
import com.ibm.collaboration.realtime.filteredbuddies.ViewerConfig;
import com.ibm.collaboration.realtime.filteredbuddies.strings.LogMessages;
import com.ibm.collaboration.realtime.filteredbuddies.strings.Messages;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.livenames.GroupActionFilter;
import com.ibm.collaboration.realtime.livenames.GroupSelection;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceImpl;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.RGBSerializer;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameActionFilter;
import com.ibm.rcp.realtime.livenames.LiveNameService;
import com.ibm.rcp.realtime.livenames.ui.BusinessCardService;
import com.ibm.rcp.realtime.livenames.ui.HoverBusinessCard;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionFilter;
import org.osgi.framework.Bundle;

/**
 * Acts as its own ISelectionProvider: setSelection stores the selection and notifies registered
 * listeners. A separate static provider is what gets handed to the live-name context menu.
 */
public class HtmlView extends BuddyListView implements ISelectionProvider {
	/**
	 * Preference keys read in init from the imhub preference node. The font value is parsed by
	 * getFontData as name:size:style, and each color value is converted by RGBSerializer.
	 */
	public static final String PROP_FONT_DEFAULT = "fontDefault";
	public static final String PROP_COLOR_ONLINE = "colorOnline";
	public static final String PROP_COLOR_OFFLINE = "colorOffline";
	public static final String PROP_COLOR_AWAY = "colorAway";
	public static final String PROP_COLOR_NOT_USING = "colorNotUsing";
	public static final String PROP_COLOR_GROUP = "colorGroup";
	public static final String PROP_COLOR_DND = "colorDND";
	public static final String PROP_COLOR_INVALID = "colorInvalid";
	public static final String PROP_COLOR_BKGRD = "colorBackground";
	
	private static final String DEFAULT_TEMPLATE = "default";
	private static final String CSS_FILE = "view.css";
	private static final String GROUP_TEMPLATE = "group.tpl";
	private static final String PERSON_TEMPLATE = "person.tpl";
	
	/**
	 * Token names placed in the CSS between %% markers and replaced in loadCss; for example
	 * %%ACTIVE_COLOR%% becomes the hex string of the online color.
	 */
	private static final String ACTIVE_COLOR = "ACTIVE_COLOR";
	private static final String AWAY_COLOR = "AWAY_COLOR";
	private static final String OFFLINE_COLOR = "OFFLINE_COLOR";		
	private static final String IDLE_COLOR = "IDLE_COLOR";
	private static final String IN_MEETING_COLOR = "IN_MEETING_COLOR";
	private static final String BODY_FONT = "BODY_FONT";
	private static final String BODY_FONT_SIZE = "BODY_FONT_SIZE";
	private static final String SUBGROUP_PADDING = "SUBGROUP_PADDING";
	private static final String GROUP_COLOR = "GROUP_COLOR";
	
	/**
	 * Tokens filled by loadGroupTemplate from the group.tpl template.
	 */
	private static final String GROUP_ICON = "GROUP_ICON";
	private static final String GROUP_NAME = "GROUP_NAME";
	private static final String GROUP_ONLINE_MEMBERS = "GROUP_ONLINE_MEMBERS";
	private static final String GROUP_MEMBER_COUNT = "GROUP_MEMBER_COUNT";
	private static final String GROUP_ID = "GROUP_ID";
	
	/**
	 * Tokens filled by loadPersonTemplate from the person.tpl template.
	 */
	private static final String PERSON_BUDDY_ICON = "BUDDY_ICON";
	private static final String PERSON_STATUS_ICON = "STATUS_ICON";
	private static final String PERSON_STATUS_TEXT = "STATUS_TEXT";
	private static final String PERSON_NAME = "NAME";
	
	private static final String TWISTIE = "TWISTIE";
	
	/**
	 * Marker that wraps every token name. replaceToken builds %%NAME%% and uses it as a regular
	 * expression, which works because % and the letters and underscores in these names are not
	 * regex metacharacters.
	 */
	private static final String TOKEN = "%%";
	
	/**
	 * Compared case-insensitively in onClick: a click on an IMG element of a group toggles
	 * expansion, while any other tag only selects.
	 */
	private static final String HTML_IMG_TAG = "IMG";
	
	/**
	 * Font and color values derived once in init. The colors hold hex strings from SwtUtils.hexify
	 * and are substituted into the CSS by loadCss.
	 */
	protected String defaultFont;
	protected String defaultFontSize;
	protected String colorOnline;
	protected String colorOffline;
	protected String colorAway;
	protected String colorNotUsing;
	protected String colorGroup;
	protected String colorDND;
	
	
	protected ViewerConfig viewerConfig;
	/**
	 * Keyed by template plus separator plus file name. loadFile returns an entry from here when
	 * one is present, and otherwise reads the file from disk.
	 */
	protected Hashtable<String,String> files = new Hashtable<String,String>();
	protected Browser browser;
	private HoverBusinessCard card = null;
	
	/**
	 * Assigned at the start of the unfiltered branch of getHtml and read by expandGroup to find
	 * subgroups, so expandGroup depends on that assignment having happened first.
	 */
	private Group[] allGroups;
	
	protected MultiListFilter filter;
	
	/**
	 * Static, so all instances share one provider. It is registered with the live-name context
	 * menu, and onContextMenu sets its selection just before the menu is shown. Its listener
	 * methods do nothing.
	 */
	protected static ISelectionProvider selProvider;
	
	private ListenerList selectionChangedListeners = new ListenerList();
	
	/**
	 * Container returned by getControl; it holds the browser in a one-column grid with no margins.
	 */
	protected Composite comp;
	
	/**
	 * Complete style element built by loadCss. getHtml rebuilds it when the parent's photo setting
	 * changes, because the subgroup padding depends on that setting.
	 */
	protected String css = "";	
	
	/**
	 * Mirrors the parent view's photo setting. getHtml compares it with the parent to decide
	 * whether to reload the CSS, and loadPersonTemplate uses it to fill or blank the buddy icon.
	 */
	private boolean showPhotos = true;
	
	private final String selectedId = "";
	
	/**
	 * Selection returned by getSelection; setSelection replaces it and notifies listeners.
	 */
	private ISelection curSelection;
	
	/**
	 * Last page built by getHtml.
	 */
	protected String html = "";
	
	
	/**
	 * init runs here, before createPartControl, so the font and color fields already exist when
	 * loadCss first runs.
	 */
	public HtmlView(MultiView parent) {
		super(parent);
		init();
	}
	
	/**
	 * Each color preference becomes an SWT Color only so its RGB can be read back and hexified.
	 * Only one Color is live at a time: each is disposed before the next is created, and the last
	 * one after colorDND is set. Every lookup passes an empty string as its default.
	 */
	protected void init() {
		IPreferencesService prefService = Platform.getPreferencesService();
		String defaultFontPref = prefService.getString("com.ibm.collaboration.realtime.imhub",
				                   HtmlView.PROP_FONT_DEFAULT, "", null);
		// defaultFontSize is the font height as a string; for example a height of 9 becomes "9".
		FontData fontData = getFontData(defaultFontPref);
		defaultFont = fontData.getName();
		defaultFontSize = Integer.toString(fontData.getHeight());
		
		String onlinePref = prefService.getString("com.ibm.collaboration.realtime.imhub",
				                   HtmlView.PROP_COLOR_ONLINE, "", null);
		Color rgb = new Color(Display.getDefault(), RGBSerializer.fromString(onlinePref));
		colorOnline = SwtUtils.hexify(rgb.getRGB());
		
		String offlinePref = prefService.getString("com.ibm.collaboration.realtime.imhub",
                HtmlView.PROP_COLOR_OFFLINE, "", null);
			rgb.dispose();
			rgb = new Color(Display.getDefault(), RGBSerializer.fromString(offlinePref));
			colorOffline = SwtUtils.hexify(rgb.getRGB());			
		
		String awayPref = prefService.getString("com.ibm.collaboration.realtime.imhub",
                HtmlView.PROP_COLOR_AWAY, "", null);
			rgb.dispose();
			rgb = new Color(Display.getDefault(), RGBSerializer.fromString(awayPref));
			colorAway = SwtUtils.hexify(rgb.getRGB());
			
		String notUsingPref = prefService.getString("com.ibm.collaboration.realtime.imhub",
                HtmlView.PROP_COLOR_NOT_USING, "", null);
			rgb.dispose();
			rgb = new Color(Display.getDefault(), RGBSerializer.fromString(notUsingPref));
			colorNotUsing = SwtUtils.hexify(rgb.getRGB());
			
		String groupPref = prefService.getString("com.ibm.collaboration.realtime.imhub",
                HtmlView.PROP_COLOR_GROUP, "", null);
			rgb.dispose();
			rgb = new Color(Display.getDefault(), RGBSerializer.fromString(groupPref));
			colorGroup = SwtUtils.hexify(rgb.getRGB());
			
		String dndPref = prefService.getString("com.ibm.collaboration.realtime.imhub",
                HtmlView.PROP_COLOR_DND, "", null);
			rgb.dispose();
			rgb = new Color(Display.getDefault(), RGBSerializer.fromString(dndPref));
			colorDND = SwtUtils.hexify(rgb.getRGB());
			rgb.dispose();
		
		// Captures the photo setting so getHtml can detect a later change.
		showPhotos = this.getParentView().showPhotos();
	}
	
	/**
	 * Builds the composite and loads the CSS before the browser exists. The class name and class
	 * loader handed to the browser belong to the class that declares the public on* handlers.
	 */
	public void createPartControl(Composite parent) {
		comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		comp.setLayout(gl);
		
		css = loadCss();
		
		// Uses the default window orientation as the browser's style.
		int direction = Window.getDefaultOrientation();
		browser = new Browser(comp, direction);
		// Turns off the browser's own context menu so that the live-name menu set below is used
		// instead.
		browser.setShowContextMenu(false);
		browser.addJavaScriptAllowedClass(this.getClass().getName());
		browser.setCreatorClassLoader(this.getClass().getClassLoader());
		GridData gd = new GridData(GridData.FILL_BOTH);
		browser.setLayoutData(gd);
		
		
		// If the live-name service lookup or the menu registration throws, the exception is
		// swallowed and no menu is set here.
		try {
			LiveNameService lns = (LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE);
			
			// The menu is registered against the shared static selection provider, not this view,
			// so its actions see whatever onContextMenu puts there.
			IMenuManager manager = lns.createLiveNameContextMenu().registerContextMenu(browser, getSelectionProvider());
			// Only a MenuManager can create the SWT menu; any other IMenuManager leaves the
			// browser without a menu from this step.
			if (manager instanceof MenuManager) {
				browser.setMenu(((MenuManager) manager).createContextMenu(browser));
			}
			
		} catch (Exception ignore) {}
	}

	/**
	 * Creates the static provider lazily on the first call; every later call, from any instance,
	 * returns the same object.
	 */
	public ISelectionProvider getSelectionProvider() {
		if (selProvider == null) {
			selProvider = new ISelectionProvider() {
				ISelection selection;
				public void addSelectionChangedListener(
						ISelectionChangedListener listener) {}
				public ISelection getSelection() {
					return selection;
				}
				public void removeSelectionChangedListener(
						ISelectionChangedListener listener) {}
				public void setSelection(ISelection selection) {
					this.selection = selection; 
				}
			};
		}
		return selProvider;
	}

	public void setFocus() {	
	}
	
	/**
	 * Builds the whole page on each call: meta charset, style, script, then the contact rows. When
	 * the filter is active the group tree is ignored, and every person the filter reports as
	 * visible is listed flat, sorted if the sortContacts preference is set. Otherwise each root
	 * group's header is emitted, followed by its contents when it is expanded.
	 */
	public String getHtml() {
		// Flips the cached flag and rebuilds the CSS only when the parent's setting differs, so
		// repeated refreshes reuse the existing style block.
		if (showPhotos != this.getParentView().showPhotos()) {
			showPhotos = !showPhotos;             
			css = loadCss();
		}
		
		html = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />";
		html += css;
		html += getJavascript();
		BuddyList listData = this.getListData();
		
		// The filter comes from addFilter and is used here without a null check, so addFilter has
		// to run before the first render.
		if (getFilter().isActive()) {
			Person[] pers = listData.getAllPersons(true);
			if (FilteredBuddiesPlugin.getDefault().getPrefAsBoolean("sortContacts")) {
				pers = sort(pers);
			}
			
			for (int i=0; i<pers.length; i++) {
				if (filter.isVisible(pers[i])) {
					html += addPerson(pers[i]);
				}
			} 
		} else {

			// Must be assigned before expandGroup runs, because expandGroup scans this array for
			// subgroups.
			allGroups = listData.getAllGroups();
			Group[] groups = listData.getRootGroups();
			if (FilteredBuddiesPlugin.getDefault().getPrefAsBoolean("sortGroups")) {
				// Arrays.asList is backed by the array, so sorting the list reorders groups in
				// place.
				Collections.sort(Arrays.asList(groups), new FilteredBuddiesComparator());
			}
			
			for (int i = 0; i<groups.length; i++) {
				html += addGroup(groups[i], false); 
				if (groups[i].isExpanded()) {
					html += expandGroup(groups[i]);
				}
			}
		}
		return html;
	}
	
	/**
	 * Emits a group's body: first its visible persons, then each direct subgroup header, recursing
	 * into the subgroups that are expanded. Subgroups are found by scanning allGroups for entries
	 * whose parent is this group, so each level costs one pass over all groups.
	 */
	private String expandGroup(Group parent) {
		String html = "";
		//add subgroups
		ArrayList<Group> subGroups = new ArrayList<Group>();
		for (int i=0; i<allGroups.length; i++) {
			// Reference comparison: a subgroup matches only if getParentGroup returns the very
			// same object as parent.
			if (allGroups[i].getParentGroup() == parent) {
				subGroups.add(allGroups[i]);
			}
		}
		
		Person[] pers = parent.getPersons();
		if (FilteredBuddiesPlugin.getDefault().getPrefAsBoolean("sortContacts")) {
			pers = sort(pers);
		}
		
		for (int i=0; i<pers.length; i++) {
			if (filter.isVisible(pers[i])) {
				html += addPerson(pers[i]);
			}
		}
	
		if (FilteredBuddiesPlugin.getDefault().getPrefAsBoolean("sortGroups")) {
			Collections.sort(subGroups, new FilteredBuddiesComparator());
		}
		
		// Recursion depth follows the nesting of expanded groups; a collapsed subgroup contributes
		// only its header.
		for (int i=0; i<subGroups.size(); i++) {
			html +=  addGroup(subGroups.get(i), true);
			if ((subGroups.get(i)).isExpanded()) {
				html += expandGroup(subGroups.get(i));
			}
		}
		
		
		return html;
	}
	
	/**
	 * Wraps the filled person template in a div whose id is the person id. The on* handlers below
	 * look persons up by that same id.
	 */
	private String addPerson(Person pers) {
		String html = "";
		html += "<div id=\"";
		html += pers.getId();
		html += "\" class=\"person " + ("".equals(pers.getId()) ? "selected" : "") + "\">";
		html += loadPersonTemplate(pers);
		html += "</div>\n";
		return html;
	}
	
	/**
	 * Builds the group header div. Subgroups get the extra subgroup class, which the CSS can
	 * indent with the SUBGROUP_PADDING value. Unlike addPerson, no newline follows the closing
	 * tag.
	 */
	private String addGroup(Group group, boolean isSubGroup) {
		String html = "";
		html += "<div id=\"";
		html += group.getId();
		html += "\" class=\"group " + (isSubGroup ? "subgroup" : "") +("".equals(group.getName()) ? " selected" : "") +"\">";
		html += loadGroupTemplate(group);
		html += "</div>";
		
		return html;
	}
	
	/**
	 * Each image lookup resolves a path inside a bundle to a URL the browser can load. A resource
	 * that is missing, or an IOException, falls back to get404Url.
	 */
	private String getCollapseIconUrl() {
		try {
			URL imageUrl = FileLocator.find(FilteredBuddiesPlugin.getDefault().getBundle(), new Path("images" + File.separator + "collapse.png"), null);
			if (imageUrl == null) {
				return get404Url();
			}
			// toFileURL returns a file: URL and extracts the resource if the bundle is packed, so
			// the embedded browser can load it directly.
			return FileLocator.toFileURL(imageUrl).toString();
		} catch (IOException e) {
			return get404Url();
		}
	}

	private String getExpandIconUrl() {
		try {
			URL imageUrl = FileLocator.find(FilteredBuddiesPlugin.getDefault().getBundle(), new Path("images" + File.separator + "expand.png"), null);
			if (imageUrl == null) {
				return get404Url();
			}
			return FileLocator.toFileURL(imageUrl).toString();
		} catch (IOException e) {
			return get404Url();
		}
	}
	
	private String getBlankStatusUrl() {
		try {
			URL imageUrl = FileLocator.find (UiPlugin.getDefault().getBundle(), new Path ("images" + File.separator + "status" + File.separator + "transparent9x9.gif"), null);
			if (imageUrl == null) {
				return get404Url();
			}
			return FileLocator.toFileURL(imageUrl).toString();
		} catch (IOException e) {
			return get404Url();
		}
	}

	/**
	 * Picks one of four icons. Groups whose type equals the literal private string get the
	 * personal icons and every other type gets the public ones; the expanded state then chooses
	 * between the two icons of each pair.
	 */
	private String getGroupIconUrl(Group group) {
		try {
			URL imageUrl = null;
			if ("private".equals(group.getType())) {//$NON-NLS-1$
				if (group.isExpanded())
					imageUrl = FileLocator.find (UiPlugin.getDefault().getBundle(), new Path ("images" + File.separator + "ST_Personal_GroupClps.png"), null);//$NON-NLS-1$ //$NON-NLS-2$
				else
					imageUrl = FileLocator.find (UiPlugin.getDefault().getBundle(), new Path ("images" + File.separator + "ST_Personal_GroupExpd.png"), null);//$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				if (group.isExpanded())
					imageUrl = FileLocator.find (UiPlugin.getDefault().getBundle(), new Path ("images" + File.separator + "ST_Public_GroupClps.png"), null);//$NON-NLS-1$ //$NON-NLS-2$
				else
					imageUrl = FileLocator.find (UiPlugin.getDefault().getBundle(), new Path ("images" + File.separator + "ST_Public_GroupExpd.png"), null);//$NON-NLS-1$ //$NON-NLS-2$
			}

			if (imageUrl == null) {
				return get404Url();
			}
			return FileLocator.toFileURL(imageUrl).toString();
		} catch (IOException e) {
			return get404Url();
		}
	}
	
	private String getPlaceHolderUrl() {
		try {
			URL imageUrl = FileLocator.find (UiPlugin.getDefault().getBundle(), new Path ("images" + File.separator + "Image_Placeholder.png"), null);
			if (imageUrl == null) {
				return get404Url();
			}
			return FileLocator.toFileURL(imageUrl).toString();
		}
		catch (IOException e) {
			return get404Url();
		}
	}
	
	/**
	 * Last fallback image. If it cannot be resolved, a warning is logged and an empty string is
	 * returned, which makes the image source empty.
	 */
	private String get404Url() {
		try {
			URL imageUrl = FileLocator.find(FilteredBuddiesPlugin.getDefault().getBundle(), new Path("images" + File.separator + "404.png"), null);
			return FileLocator.toFileURL(imageUrl).toString();
		} catch (IOException e) {
			if (FilteredBuddiesPlugin.getLogger().isLoggable(Level.WARNING)) {
				FilteredBuddiesPlugin.getLogger().log(Level.WARNING, LogMessages.missingImage);
			}
			return "";
		}		
	}
	
	/**
	 * Pixel padding for the SUBGROUP_PADDING CSS token. With photos on it is the placeholder image
	 * width plus 4, so a 32-pixel placeholder gives "36"; with photos off it is the group icon
	 * width. If the image descriptor is unavailable the value is "4".
	 */
	private String getSubGroupPadding() { 
		if (showPhotos) { 
			ImageDescriptor imageReg = ImageCache.getImageDescriptor(UiPlugin.getDefault(), "images" + File.separator + "Image_Placeholder.png");
			if (imageReg != null) 
				return Integer.toString(imageReg.getImageData().width + 4);
			else 
				return "4";
		}
		else { 
			ImageDescriptor imageReg = ImageCache.getImageDescriptor(UiPlugin.getDefault(), "images" + File.separator + "ST_Personal_group.png"); 
			if (imageReg != null) 
				return Integer.toString(imageReg.getImageData().width);
			else 
				return "4";
		}

	}
	
	/**
	 * Offline gets only its own class name. Any other status s gets both classes, "awareness s".
	 */
	protected String getStatusClass(String status) {
		if ("offline".equals(status)) {
			return status;
		} else {
			return "awareness " + status;
		}
	}

	/**
	 * Rebuilds the page on the UI thread; asyncExec lets callers on other threads request a
	 * refresh. The HTML is generated when the runnable runs, not when it is queued.
	 */
	protected void refreshNow() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				browser.setText(getHtml());
				browser.redraw();
			}
		});
	}

	
	protected void clear() {} // do nothing.
	
	/**
	 * Sorts the passed array in place through its list view and returns the same array.
	 */
	protected Person[] sort(Person[] persons) {
		Collections.sort(Arrays.asList(persons), new FilteredBuddiesComparator());
		return persons; 
	}
	
	/**
	 * Uses the parent's custom sort first when one exists, and falls back to case-insensitive name
	 * order only when that reports a tie. Two persons compare by display name and two groups by
	 * group name; a person against a group, or any other pair, compares as 0.
	 */
	public int compare(Object a, Object b) {
		int ret = 0;
		if (getParentView().hasCustomSort()) {
			ret = getParentView().compareUsingFilter(a, b);
		}
		if (ret == 0) {
			if (a instanceof Person && b instanceof Person) {
				ret = ((Person) a).getDisplayName().toLowerCase().compareTo(((Person) b).getDisplayName().toLowerCase());
			}
			if (a instanceof Group && b instanceof Group) {
				ret = ((Group) a).getName().toLowerCase().compareTo(((Group) b).getName().toLowerCase());
			}
		}
		return ret;
	}	
	
	/**
	 * Parses name:size:style and needs exactly three colon-separated tokens. An unparsable style
	 * becomes 0 and an unparsable size becomes 8, so "Arial:x:1" gives Arial, 8, style 1. Null
	 * input or any other token count returns the first FontData of the system font.
	 */
	protected FontData getFontData(String fontString) {
		
		FontData data = null;
		if (fontString != null) {
			StringTokenizer st = new StringTokenizer(fontString, ":");
        	if (st.countTokens() == 3) {
        		String name = st.nextToken();
        		String size = st.nextToken();

        		String styleStr = st.nextToken();
        		int style = 0;
        		try {
        			style = Integer.parseInt(styleStr);
        		} catch (Exception ignore) {}
        		
        		if (name != null && size != null) {
        			int s = 8;
        			try {
        				s = Integer.parseInt(size);
        			}catch (Exception ignore) {}
        			data = new FontData(name, s, style);
        		}
        	}
		}
		
		if (data == null) {
			data = Display.getDefault().getSystemFont().getFontData()[0];
		}
        return data;
	}	
	
	/**
	 * Emits a script tag that points at template/view.js by file URL rather than inlining it. When
	 * the file is not found in the bundle, the result is an empty string.
	 */
	protected String getJavascript() {
		//load javascript funcs
		String js = "";
		String jsFile = "template" + File.separator + "view.js";
		URL imageUrl = FileLocator.find(FilteredBuddiesPlugin.getDefault().getBundle(), new Path(jsFile), null);
		if (imageUrl != null) {
			try {
				js = "<script type=\"text/javascript\" src=\"";
				js += FileLocator.toFileURL(imageUrl).toString();
				js += "\"></script>";
			} catch (IOException e) {
				if (FilteredBuddiesPlugin.getLogger().isLoggable(Level.WARNING)) {
					FilteredBuddiesPlugin.getLogger().log(Level.WARNING, NLS.bind(LogMessages.fileNotFound, new Object[] {jsFile}));
				}
			}
		}
		return js;
	}
	
	/**
	 * Handles a click in the page, given the element id and tag name. A person id selects the
	 * person. Otherwise a group id selects the group, and a click on an IMG also flips the
	 * expanded state of that group (and, for private groups, of every subgroup) before the multi
	 * view refreshes. An id that matches neither does nothing.
	 */
	public static void onClick(String id, String tag) {
		if (id == null) return;
		
		// Persons are tried before groups, so an id known to both services resolves to the person.
		PersonInternal pers = PeopleUtil.getPersonById(id);
		if (pers != null) {
			setSelection(pers);
		} else {
			Group g = GroupUtil.getGroupService().getGroupById(id);
			if (g != null) {
				setSelection(g);
				if (tag != null && tag.equalsIgnoreCase(HTML_IMG_TAG)) {
					if (g.isExpanded()) {
						blCollapseGroup(g);
					}
					else {
						blExpandGroup(g);
					}
					FilteredBuddiesPlugin.getDefault().getMultiView().refresh();
				}
			}
		}
	}
	
	/**
	 * These static helpers route to whichever HtmlView is current; if another kind of view is
	 * showing, the selection is dropped.
	 */
	private static void setSelection(Group g) {
		if (g != null) {
			HtmlView currentView = getCurrentView();
			if(currentView != null){
				currentView.setSelection(new StructuredSelection(new GroupNode(g)));
			}
		}
	}

	private static void setSelection(Person p) {
		if (p != null) {
			HtmlView currentView = getCurrentView();
			if(currentView != null){
				currentView.setSelection(new StructuredSelection(new PartnerNode(p,false)));
			}
		}
	}
	
	/**
	 * Asks the plugin's multi view for its current view and returns it only if it is an HtmlView.
	 * Any exception during the lookup yields null.
	 */
	public static HtmlView getCurrentView() {
		MultiView mv;
		BuddyListView cv = null;
		try {
			mv = FilteredBuddiesPlugin.getDefault().getMultiView();
			cv = mv.getCurrentView();
		} catch (Exception ignore) {}
		
		if (cv instanceof HtmlView) {
			return (HtmlView) cv;
		}
		return null;
	}
	
	/**
	 * Shows a business card for a person id. Group ids, a null id and a missing current view are
	 * ignored; showBusinessCard places the card at the cursor location.
	 */
	public static void onHover(int x, int y, int w, int h, String id) {
		HtmlView currentView = getCurrentView();
		if (id== null || currentView == null) return;
		
		PersonInternal pers = PeopleUtil.getPersonById(id);
		if (pers != null) {
			currentView.showBusinessCard(pers, null, new Rectangle(x, y, w, h));	
		}
	}
	
	/**
	 * Hides the current view's card immediately, if there is a current HtmlView.
	 */
	public static void onMouseOut() {
		HtmlView currentView = getCurrentView();
		if(currentView != null) {
			currentView.hideBusinessCard();
		}
		
	}
	
	/**
	 * Puts an adapter for the person or group into the shared static provider, then makes the
	 * current view's browser menu visible; the menu registered in createPartControl reads that
	 * provider. Each adapter returns an action filter from the live-name service only when asked
	 * for IActionFilter, and returns null for any other type or when the lookup fails.
	 */
	public void onContextMenu(String id) {
		if (id == null) return;
		
		final PersonInternal person = PeopleUtil.getPersonById(id);
		if (person != null) {			
			PersonSelection ps = new PersonSelection() {
				public LiveName getLiveName() { return (Person) person; }
				public Person getPerson() { return (Person) person; }
				public Object getAdapter(Class classObject) {
					LiveNameActionFilter lnActFilter = null;
					if (classObject.equals(IActionFilter.class)) {
						try {
							LiveNameService lns = (LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE);
							// Person and group filters are both requested under this same plugin
							// id.
							String pluginID = "ContactList";
							lnActFilter = lns.getLiveNameActionFilter(pluginID);
						} catch (Exception ignore) {}
					}
					return lnActFilter;
				}
			};
			getSelectionProvider().setSelection(new StructuredSelection(ps));
			if (getCurrentView() != null)
				getCurrentView().browser.getMenu().setVisible(true);
		} else {
			final GroupInternal group = GroupUtil.getGroupService().getGroupById(id);
			if (group != null) {
				
				GroupSelection gs = new GroupSelection(){
					public Group getGroup() { return (Group) group; }
					public Object getAdapter(Class classObject) {
						GroupActionFilter groupActFilter = null;
						if (classObject.equals(IActionFilter.class)) {
							try {
								LiveNameService lns = (LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE);
								String pluginID = "ContactList";
								// The group filter is reached through a cast to the implementation
								// class. With any other LiveNameService implementation the cast
								// throws, the exception is caught, and the adapter returns null.
								groupActFilter = ((LiveNameServiceImpl) lns).getGroupActionFilter(pluginID);
							} catch (Exception ignore) {}
						}
						return groupActFilter;
					}
		        };
		        getSelectionProvider().setSelection(new StructuredSelection(gs));
		        if (getCurrentView() != null)
		        	getCurrentView().browser.getMenu().setVisible(true);
			}
		}
	}

	/**
	 * A double-click on a person starts a conversation. On a group it toggles expansion the way an
	 * IMG click does in onClick, but it looks the group up in the multi view's buddy list data
	 * instead of the group service.
	 */
	public static void onDblClick(String id) {
		if (id == null) return;
		
		PersonInternal pers = PeopleUtil.getPersonById(id);
		if (pers != null) {
			PeopleUtil.getPeopleService().createConversation(pers);
		} else {
			Group group = FilteredBuddiesPlugin.getDefault().getMultiView().getBuddyListData().getGroupById(id);
			if(group!=null) { // collapse or expand the group 
				if(group.isExpanded()) blCollapseGroup(group);
				else blExpandGroup(group);
				FilteredBuddiesPlugin.getDefault().getMultiView().refresh();
			}
		}
	}
	
	/**
	 * Recursion reaches every nested subgroup of a private group; a non-private group only changes
	 * its own flag.
	 */
	public static void blCollapseGroup(Group group){
		// Turn on the collapse flag for this group
		group.setExpanded(false);
		if(GroupUtil.isPrivateGroup(group)){ // collapse its subgroups (recursively) as well
			PrivateGroup privateGroup = (PrivateGroup) group;
			Group [] subGroups = privateGroup.getSubGroups();
			for (int i = 0; i < subGroups.length; i++) {
				blCollapseGroup(subGroups[i]);
			}
		}
	}
	
	/**
	 * Mirror of blCollapseGroup: expanding a private group also expands every subgroup below it.
	 */
	public static void blExpandGroup(Group group){
		// Turn off the collapse flag for this group
		group.setExpanded(true);
		if(GroupUtil.isPrivateGroup(group)){ // expand its subgroups (recursively) as well
			PrivateGroup privateGroup = (PrivateGroup) group;
			Group [] subGroups = privateGroup.getSubGroups();
			for (int i = 0; i < subGroups.length; i++) {
				blExpandGroup(subGroups[i]);
			}
		}
	}
	
	/**
	 * Fills the person template. NAME gets a formatted fragment with the id, status class and
	 * escaped display name. STATUS_ICON gets a status image, or a transparent one for status 0.
	 * STATUS_TEXT gets the escaped status message, and BUDDY_ICON gets a photo URL, the
	 * placeholder image, or nothing when photos are off.
	 */
	private String loadPersonTemplate(Person pers) {
		String html = "";
		String tpl = "";
	
		
        //load person template
		//check if there is a custom template
		if(viewerConfig!=null&&!viewerConfig.getTemplate().equals("")) {
			tpl = loadFile(viewerConfig.getBundle(), viewerConfig.getTemplate(), PERSON_TEMPLATE);
		} else {
			//load default
			tpl = loadFile(DEFAULT_TEMPLATE, PERSON_TEMPLATE);
		}
		
		//populate person template
		//name
		html = replaceToken(tpl, PERSON_NAME, NLS.bind(com.ibm.collaboration.realtime.filteredbuddies.strings.Messages.htmlPersonName, new Object[]{Matcher.quoteReplacement(pers.getId()), getStatusClass(PeopleUtil.convertToRtcStatus(pers.getStatus())), Matcher.quoteReplacement(escapeHtml(pers.getDisplayName()))}));
		
		//status
		if (pers.getStatus() == 0) {
			// Status 0 gets a transparent image so the row keeps the same layout as rows that show
			// an icon.
			html = replaceToken(html, PERSON_STATUS_ICON, NLS.bind(com.ibm.collaboration.realtime.filteredbuddies.strings.Messages.htmlStatusIcon, new Object[]{getBlankStatusUrl()}));
		}
		else {
			html = replaceToken(html, PERSON_STATUS_ICON, NLS.bind(com.ibm.collaboration.realtime.filteredbuddies.strings.Messages.htmlStatusIcon, new Object[]{PeopleUtil.getStatusImageUrl(pers.getStatus())}));
		}
		//status message
		String statusMsg = pers.getStatusMessage();
		// A null status message becomes empty so that the token is still replaced.
		if (statusMsg == null) { 
			statusMsg = ""; 
		}
		// The message is HTML-escaped and then quoted, because replaceAll treats $ and backslash
		// in a replacement specially; a message such as "$1 off" would otherwise be read as a
		// group reference.
		html = replaceToken(html, PERSON_STATUS_TEXT, NLS.bind(com.ibm.collaboration.realtime.filteredbuddies.strings.Messages.htmlStatusText, new Object[]{Matcher.quoteReplacement(escapeHtml(statusMsg))}));
		
		//buddy icon
		if (showPhotos) {
			// The photo comes from the directory entry's ImagePath as a local file URL. A missing
			// entry, a missing path, or a path that cannot form a URL all fall back to the
			// placeholder image.
			DirectoryInfo info = pers.getDirectoryInfo();
			if (info != null) { 
				String imagePath = (String) info.get("ImagePath");//$NON-NLS-1$
				if (imagePath != null) { 
					File img = new File(imagePath);
					try { 
						html = replaceToken(html, PERSON_BUDDY_ICON, NLS.bind(com.ibm.collaboration.realtime.filteredbuddies.strings.Messages.htmlBuddyIcon, new Object[]{Matcher.quoteReplacement(img.toURI().toURL().toString())}));
					} 
					catch (MalformedURLException e) {
						if (FilteredBuddiesPlugin.getLogger().isLoggable(Level.WARNING)) {
							FilteredBuddiesPlugin.getLogger().log(Level.WARNING, NLS.bind(LogMessages.fileNotFound, new Object[]{imagePath}));
						}
						html = replaceToken(html, PERSON_BUDDY_ICON, NLS.bind(com.ibm.collaboration.realtime.filteredbuddies.strings.Messages.htmlBuddyIcon, new Object[]{getPlaceHolderUrl()}));
					}
				}
				else {
					html = replaceToken(html, PERSON_BUDDY_ICON, NLS.bind(com.ibm.collaboration.realtime.filteredbuddies.strings.Messages.htmlBuddyIcon, new Object[]{getPlaceHolderUrl()}));
				}
			}
			else { 
				html = replaceToken(html, PERSON_BUDDY_ICON, NLS.bind(com.ibm.collaboration.realtime.filteredbuddies.strings.Messages.htmlBuddyIcon, new Object[]{getPlaceHolderUrl()}));
			}

		}
		else { // if the "Show Photos" button is toggled off
			// The token is blanked rather than left in place, so no literal %%BUDDY_ICON%% appears
			// in the page.
			html = replaceToken(html, PERSON_BUDDY_ICON, "");
		}
		
		return html;
	}
	
	/**
	 * Fills the group template with the id, an icon chosen by group type and state, the member and
	 * online counts, and the escaped name. The twistie shows the collapse image when the group is
	 * expanded and the expand image when it is collapsed.
	 */
	private String loadGroupTemplate(Group group) {
		String html = "";
		String tpl = "";
		
        //load group template
		//check if there is a custom template
		if(viewerConfig!=null&&!viewerConfig.getTemplate().equals("")) {
			tpl = loadFile(viewerConfig.getBundle(), viewerConfig.getTemplate(), GROUP_TEMPLATE);
		} else {
			//load default
			tpl = loadFile(DEFAULT_TEMPLATE, GROUP_TEMPLATE);
		}
		
		//populate group template
		html = replaceToken(tpl, GROUP_ID, Matcher.quoteReplacement(group.getId()));
		html = replaceToken(html, GROUP_ICON, NLS.bind(com.ibm.collaboration.realtime.filteredbuddies.strings.Messages.htmlGroupIcon, new Object[]{getGroupIconUrl(group), Matcher.quoteReplacement(group.getId())}));
		// Counts are plain digits, so they need no quoting for replaceAll.
		html = replaceToken(html, GROUP_MEMBER_COUNT, Integer.toString(group.getPersonCount()));
		html = replaceToken(html, GROUP_NAME, NLS.bind(com.ibm.collaboration.realtime.filteredbuddies.strings.Messages.htmlGroupName, new Object[]{Matcher.quoteReplacement(group.getId()), Matcher.quoteReplacement(escapeHtml(group.getName()))}));
		html = replaceToken(html, GROUP_ONLINE_MEMBERS, Integer.toString(group.getOnlinePersonCount()));
		
		// The twistie image reflects the current state, so a refresh after a toggle swaps it.
		if (group.isExpanded())	{
			html = replaceToken(html, TWISTIE, NLS.bind(com.ibm.collaboration.realtime.filteredbuddies.strings.Messages.htmlTwistie, getCollapseIconUrl()));
		}
		else {
			html = replaceToken(html, TWISTIE, NLS.bind(com.ibm.collaboration.realtime.filteredbuddies.strings.Messages.htmlTwistie, getExpandIconUrl()));
		}

		return html;
	}
	
	/**
	 * Puts the default view.css and an optional custom one into a single style element, so custom
	 * rules, coming later, override default rules of equal specificity. Font, color and padding
	 * tokens are replaced next, then one token for each STATUS_ field of LiveName.
	 */
	protected String loadCss() {
		//load css
		String css = loadFile(DEFAULT_TEMPLATE, CSS_FILE);
		String customCss = "";
		if (viewerConfig!=null&&!viewerConfig.getTemplate().equals("")) {
			customCss = loadFile(viewerConfig.getBundle(), viewerConfig.getTemplate(), CSS_FILE);
		}

		String ret = "<style type=\"text/css\">" + css + customCss + "</style>";
		//replace font
		//replace font size
		//replace colors
		//replace images
		ret = replaceToken(ret, BODY_FONT, defaultFont);
		ret = replaceToken(ret, BODY_FONT_SIZE, defaultFontSize);
		ret = replaceToken(ret, ACTIVE_COLOR, colorOnline);
		ret = replaceToken(ret, OFFLINE_COLOR, colorOffline);
		ret = replaceToken(ret, IDLE_COLOR, colorNotUsing);
		ret = replaceToken(ret, IN_MEETING_COLOR, colorDND);
		ret = replaceToken(ret, AWAY_COLOR, colorAway);
		ret = replaceToken(ret, GROUP_COLOR, colorGroup);
		ret = replaceToken(ret, SUBGROUP_PADDING, getSubGroupPadding());
		
		
		// Reflects over the public fields of LiveName. Each field whose name starts with STATUS_
		// is read as a static int, and its name plus _IMG becomes a token replaced by that
		// status's image URL, so a field STATUS_X fills %%STATUS_X_IMG%%. A status with no image
		// URL maps to empty, and any exception while reading a field skips it.
		Field[] flfields = LiveName.class.getFields();
		
		for(int i = 0; i < flfields.length; i++) {
			String field_Name = flfields[i].getName();
			String frst7ltrs = field_Name.substring(0,7);
		
			if ( frst7ltrs.equals("STATUS_") ) { // it is one of the STATUS fields
				try {
					int val = flfields[i].getInt(null);
					String imgType = PeopleUtil.getStatusImageUrl(val);
					if(imgType==null) imgType = "";
					ret = replaceToken(ret, field_Name+"_IMG", imgType);
				} catch (Exception ignore){} 
			}
		}
		return ret;
	}
	
	/**
	 * Replaces the five characters that are special in HTML text and attributes with entities, so
	 * a<b becomes a&lt;b. A null input returns null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Replaces every occurrence of %%tkn%% in the text. The replacement is interpreted by
	 * replaceAll, so callers quote any text that may contain $ or backslash; a null replacement
	 * becomes empty.
	 */
	private String replaceToken(String allhtml, String tkn, String replacement) {
		if (replacement == null) { 
			replacement = "";
		}
		String token = TOKEN + tkn + TOKEN;
		return allhtml.replaceAll(token, replacement);
	}
	
	/**
	 * Loads from this plugin's bundle.
	 */
	private String loadFile(String template, String file) {
		return loadFile(FilteredBuddiesPlugin.getDefault().getBundle(), template, file);
	}
	
	private String loadFile(Bundle bundle, String template, String file) {
		String ret = "";
		FileInputStream is = null;
		
		// Cache key, for example default, a separator and person.tpl; it is looked up in files
		// before going to disk.
		String fileKey = template + File.separator + file;
		//either return file from cache or load from disk
		boolean contains = files.containsKey(fileKey);
		if (!contains) {			
			//load from disk
			String tpl = OSUtils.getFilePath(bundle, "template" + File.separator + fileKey);
			if (tpl != null) {
				File f = new File(tpl);
		
				//read file contents
				try {
					is = new FileInputStream(f);
					if (is != null) {
						BufferedInputStream bis = new BufferedInputStream(is);					
						byte[] buf = new byte[bis.available()];
						bis.read(buf);
						is.close();
						bis.close();
						ret = new String(buf, "UTF-8");
					}
				} catch (FileNotFoundException e) {
					if (FilteredBuddiesPlugin.getLogger().isLoggable(Level.SEVERE)) {
						FilteredBuddiesPlugin.getLogger().log(Level.SEVERE, NLS.bind(LogMessages.fileNotFound, new Object[]{tpl}));
					}
				} catch (IOException e) {
					if (FilteredBuddiesPlugin.getLogger().isLoggable(Level.SEVERE)) {
						FilteredBuddiesPlugin.getLogger().log(Level.SEVERE, e.getMessage());
					}				
				}
			} else {
				//customDir not found, return empty
				if (FilteredBuddiesPlugin.getLogger().isLoggable(Level.WARNING)) {
					FilteredBuddiesPlugin.getLogger().log(Level.WARNING, NLS.bind(LogMessages.fileNotFound, new Object[] {"template" + File.separator + template + File.separator + file}));
				}
			}
		} else {
			//fetch file from cache		
			ret = files.get(fileKey);
		}		
		
		return ret;
	}
	
	/**
	 * Hides immediately, but only when a card exists and is not disposed.
	 */
	public void hideBusinessCard() {
		if(card!=null && !card.isDisposed())
			card.hideNow();
	}
	
	/**
	 * Does nothing when the showHoverBizCard preference is off, and a null person hides a visible
	 * card. Otherwise the card is created on first use from the business card service with a 1000
	 * ms display delay, or retargeted when the hovered person differs; both paths post an opened
	 * event. The card is then shown at the current cursor location and raised above the active
	 * shell.
	 */
	public void showBusinessCard(Person pers, Widget item, Rectangle rect) {
		if (!FilteredBuddiesPlugin.getDefault().getPrefAsBoolean("showHoverBizCard")) return;
		
		final Shell parentShell = Display.getDefault().getActiveShell();
		final int millisecondsDelayed = 1000;
		Control parent = browser;
		
		if (pers != null) {
			if (card == null || card.isDisposed()) {
				try { 
					BusinessCardService bcs = (BusinessCardService) ServiceHub.getService(BusinessCardService.SERVICE_TYPE);
					if (bcs != null) {
						card = bcs.getHoverBusinessCard(parentShell);
					}
				}catch(ServiceException e) {//service not available
				}
				
				if (card == null) return; // no business card service!
				
				card.setTimeBeforeDisplayed(millisecondsDelayed);
				card.setLiveName(pers);
				sendHoverBizCardOpenedEvent(pers);
			} else if (!pers.equals(card.getLiveName())){
				card.hideNow();
				card.setLiveName(pers);
				sendHoverBizCardOpenedEvent(pers);
			}
			
			card.show(parent.getDisplay().getCursorLocation());
			card.getShell().moveAbove(parentShell);
		} else {
			if (card != null && card.isVisible()) {
				card.hideNow();
			}
		}
	}
	
	/**
	 * Posts a HoverBizCardOpened message with the person's id, contact id and community id as
	 * properties.
	 */
	public void sendHoverBizCardOpenedEvent(Person pers) {
		MessageEvent event = new MessageEvent(MessageEventConstants.HoverBizCardOpened);
		event.setProperty("partnerUID", pers.getId());
        event.setProperty("partnerID", pers.getContactId());
        event.setProperty("connectionUID", pers.getCommunityId());
        MessageProcessor.getInstance().postMessageEvent(event);
	}

	
	public Control getControl() {
		return comp;
	}

	/**
	 * A change of this setting simply triggers a full refresh.
	 */
	public void showContacts(boolean newVal) {
		refresh();
	}

	/**
	 * Sets the filter that getHtml and expandGroup consult, and that getFilter returns.
	 */
	public void addFilter(MultiListFilter filter) {
		this.filter  = filter;
	}

	public boolean hasPhotoSupport() {
		return true;
	}

	public MultiListFilter getFilter() {
		return filter;
	}
	
	/**
	 * A status change triggers a full refresh, which regenerates every row.
	 */
	public void updatePersonStatus(Person person, String serializedImage) {
		refresh();
	}
	
	public IMenuManager getContextMenu() {
		//not implemented
		return null;
	}

	/**
	 * Takes effect at the next template or CSS load. The CSS is reloaded only in createPartControl
	 * or when the photo setting changes.
	 */
	public void setViewerConfig(ViewerConfig viewerConfig) {
		this.viewerConfig = viewerConfig;
	}

	public ISelection getSelection() {
		return curSelection;
	}

	/**
	 * Stores the selection and notifies listeners synchronously on the calling thread.
	 */
	public void setSelection(ISelection selection) {
		curSelection = selection;
		//tell listeners to receive a message
		fireSelectionChanged(new SelectionChangedEvent(this, selection));
	}

	public void addSelectionChangedListener(
			ISelectionChangedListener listener) {
		selectionChangedListeners.add(listener);
	}

	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		selectionChangedListeners.remove(listener);
	}
	
	/**
	 * Takes a snapshot of the listener array first, so listeners added or removed during
	 * notification do not affect this pass. SafeRunnable handles an exception from one listener
	 * and continues with the next.
	 */
	protected void fireSelectionChanged(final SelectionChangedEvent event) {
		Object[] listeners = selectionChangedListeners.getListeners();
        for (int i = 0; i < listeners.length; ++i) {
            final ISelectionChangedListener l = (ISelectionChangedListener) listeners[i];
            SafeRunnable.run(new SafeRunnable() {
                public void run() {
                    l.selectionChanged(event);
                }
            });
        }
	}
		
}
