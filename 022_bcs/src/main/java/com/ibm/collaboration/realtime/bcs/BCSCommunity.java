/*
 * Represents a broadcast community in the settings and list UI. It sorts communities by name and
 * builds an SWT settings panel that lists the community's applications and its alert options.
 * Button presses become MessageEvents posted through the plug-in's event handler.
 * buildSettingsComposite must run before any handler fires, since it creates the widgets and the
 * application list those handlers read. The last known online count is kept separately, so
 * getDisplayName can show it while getSuperDisplayName, sorting and outgoing events use the bare
 * name.
 */
package com.ibm.collaboration.realtime.bcs;

import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.util.BCSApplication;
import com.ibm.collaboration.realtime.bcs.util.SettingsListable;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

import java.text.Collator;
import java.util.Iterator;
import java.util.Locale;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class BCSCommunity extends Community implements SettingsListable, Cloneable {
	Composite settingsComposite; // for configuring community including applications
	/**
	 * Created once by createActiveApplicationsGroup and refilled in place by
	 * updateActiveApplicationsGroup.
	 */
	Group activeApplicationsGroup;
	/**
	 * Created in createAlertGroup; its current text picks the application whose alerts the dotted
	 * button configures.
	 */
	Combo appListCombo;
	BCSListModel list;
	/**
	 * Every fifth item starts a new ToolBar row, so 12 applications give rows of 5, 5 and 2.
	 */
	final int APPS_PER_ROW = 5;		// Number of applications per row in the settings area
	
	/**
	 * Community type values that getIcon matches to pick the icon.
	 */
	public static final String TYPE_OPEN = "open";
	public static final String TYPE_MODERATED_PUBLISH = "moderatedpublish";
	public static final String TYPE_MODERATED_SUBSCRIBE = "moderatedsubscribe";
	public static final String TYPE_PRIVATE = "private";
	
	/**
	 * Filled lazily with a clone of the plug-in's application list on the first update, so changes
	 * here do not touch the plug-in's list; clone leaves it null in the copy.
	 */
	public BCSListModel applicationList;
	
	/**
	 * -1 means the online count is unknown, and getDisplayName then adds no suffix.
	 */
	private int lastNumberOnline = -1;
	
	/**
	 * One Collator for the default locale, shared by every instance and created on the first
	 * compareTo.
	 */
	private static Collator collator = null;
	
	public BCSCommunity(String displayName, String communityType, String description, String communityLeader, Image icon) {
		// The icon argument is not stored and the community starts inactive; getIcon derives the
		// icon from the community type.
		super(displayName, communityType, description, communityLeader, null, false);
	}
	/**
	 * Sorts by name ignoring case, using the bare name of a BCSCommunity so the online-count
	 * suffix never affects order. Negating compare(other, this) gives the same sign as
	 * compare(this, other), so lists come out ascending: "alpha" against "Beta" is negative.
	 */
	public int compareTo(Object o) {
		if (collator == null) {
			collator = Collator.getInstance();
		}
		SettingsListable other = (SettingsListable)o;
		String currentVal;
		String otherVal;
		if (other instanceof BCSCommunity) {
			currentVal = ((BCSCommunity)other).getSuperDisplayName().toLowerCase(Locale.getDefault());
			otherVal = super.getDisplayName().toLowerCase(Locale.getDefault());
		}
		else {
			currentVal = ((SettingsListable) o).getDisplayName().toLowerCase(Locale.getDefault());
			otherVal = (super.getDisplayName()).toLowerCase(Locale.getDefault());
		}
		return -collator.compare(currentVal, otherVal);
	}
	public Composite getSettingsComposite() {
		return settingsComposite;
	}

	public void buildSettingsComposite(Composite parent) {
		// Builds the header, then the applications group, then the alert group; the order matters
		// because createActiveApplicationsGroup fills applicationList, which createAlertGroup
		// iterates to fill its combo.
		settingsComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		settingsComposite.setLayout(layout);
		// The header shows the type icon and the bare name followed by the settings suffix.
		final CLabel label = new CLabel(settingsComposite, 1);
		label.setImage(getIcon());
		label.setText(super.getDisplayName() + Messages.settings);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		super.getDisplayName();
		Image icon = getIcon();
		
		// list applications available in community
		createActiveApplicationsGroup(settingsComposite);
			 				
		String alertText = NLS.bind(Messages.settingAlertOptions, super.getDisplayName()); 
		createAlertGroup(settingsComposite, Messages.alertingOptions, icon, alertText, Messages.alertingOptionsDot);
	}
	
	 /**
	  * Lays out the group with FormLayout: the icon at top left, the push button at bottom right,
	  * the wrapping text between the icon and the right edge above the button, and the combo along
	  * the bottom between icon and button. The combo starts on the All entry, followed by each
	  * application's display name.
	  */
	 private Group createAlertGroup(Composite parent, String title, Image icon, String text, String buttonText) { 
			Group alertGroup = new Group(parent, SWT.NULL);
			alertGroup.setText(title);
			FormLayout innerLayout = new FormLayout();
			innerLayout.marginHeight = 5;
			innerLayout.marginWidth = 5;
			alertGroup.setLayout(innerLayout);
			GridData alertGroupLD = new GridData(GridData.FILL_BOTH);
			alertGroup.setLayoutData(alertGroupLD);
		    Label iconLabel = new Label(alertGroup, SWT.NULL);
		    iconLabel.setImage(icon);
		    FormData iconLayout = new FormData();
		    iconLayout.top = new FormAttachment(0,0);
		    iconLayout.left = new FormAttachment(0,0);
		    iconLabel.setLayoutData(iconLayout);
			final Button dotLeft = new Button(alertGroup, SWT.PUSH | SWT.FLAT);
			dotLeft.setText(Messages.alertingOptionsDot);
			dotLeft.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent se) {
					MessageEvent event = new MessageEvent(MessageEventConstants.ConfigureAlerts);
					// The key joins the selected combo text in lower case with this community's
					// getIctQueue value, e.g. an application named News and queue q give
					// com.ibm.bcs/news/q.
					event.setProperty("alert_settings_key", "com.ibm.bcs/" + (appListCombo.getText().toLowerCase()) + "/" + getIctQueue());
					// The scope text uses the bare community name, without the online count.
					event.setProperty("scopetext", NLS.bind(Messages.theseSettingsAffect, getSuperDisplayName(), appListCombo.getText()));
					BroadcastSuitePlugIn.getDefault().getEventHandler().postMessageEvent(event);			}
			});
			FormData dot1LeftLayout = new FormData();
			dot1LeftLayout.bottom = new FormAttachment(100,0); 
			dot1LeftLayout.right = new FormAttachment(100,0);
			dotLeft.setLayoutData(dot1LeftLayout);
			Label label1 = new Label(alertGroup,  SWT.NONE | SWT.WRAP);
			label1.setText(text);
			FormData label1Layout = new FormData();
			label1Layout.top = new FormAttachment(0,0); 
			label1Layout.left = new FormAttachment(iconLabel,5);
			label1Layout.right = new FormAttachment(100,0); 
			label1Layout.bottom = new FormAttachment(dotLeft, -5); 
			label1.setLayoutData(label1Layout);
			appListCombo = new Combo(alertGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
			appListCombo.add(Messages.all);
			appListCombo.setText(Messages.all);
			for (BCSApplication app : (Iterable<BCSApplication>) applicationList) {
				appListCombo.add(app.getDisplayName());
			}
			FormData combo1Layout = new FormData();
			combo1Layout.left = new FormAttachment(iconLabel,5);
			combo1Layout.bottom = new FormAttachment(100,0); 
			combo1Layout.right = new FormAttachment(dotLeft, -5);
			appListCombo.setLayoutData(combo1Layout);
		 return alertGroup;
	}
	 
	private void createActiveApplicationsGroup(Composite parent) {
		activeApplicationsGroup = new Group(parent, SWT.NULL);
		activeApplicationsGroup.setText(Messages.appsBroadcasts);
		GridLayout activeApplicationsLayout = new GridLayout(1, true);
		activeApplicationsGroup.setLayout(activeApplicationsLayout);
		GridData activeApplicationsLayoutLD = new GridData(GridData.FILL_HORIZONTAL);
		activeApplicationsGroup.setLayoutData(activeApplicationsLayoutLD);
		updateActiveApplicationsGroup();
	}
	
	/**
	 * Clears and refills the group; disposing the old children first keeps repeated calls from
	 * stacking duplicate toolbars.
	 */
	void updateActiveApplicationsGroup() {
		
		Control[] children = activeApplicationsGroup.getChildren();
		for ( int i = 0 ; i < children.length ; i++ )
			children[i].dispose();
		
		// The first row also grabs vertical space; later rows created in the loop only center.
		ToolBar toolBar = new ToolBar(activeApplicationsGroup, SWT.FLAT | SWT.WRAP);
		GridData toolBarLD = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_VERTICAL);
		toolBar.setLayoutData(toolBarLD);
		
		if(applicationList == null)
			applicationList = (BCSListModel) BroadcastSuitePlugIn.getDefault().getApplicationList().clone();
		
		Iterator i = applicationList.iterator();
		int count=0;
		while (i.hasNext()) {
			// Starts a fresh ToolBar after every APPS_PER_ROW items, but not before the first.
			if (count %APPS_PER_ROW  == 0 && count != 0) {
				toolBar = new ToolBar(activeApplicationsGroup, SWT.FLAT | SWT.WRAP);
				toolBarLD = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
				toolBar.setLayoutData(toolBarLD);
			}
			BCSApplication application = (BCSApplication) i.next();
			ToolItem item = new ToolItem(toolBar, SWT.PUSH | SWT.FLAT);
			// The application rides on the item so the shared click handler can find it.
			item.setData(application);
			final Image icon = application.getIcon();
			item.setImage(icon);
			// Items whose queue applicationEnabled rejects stay visible but cannot be clicked.
			if ( !applicationEnabled(application.getIctQueue()) )
				item.setEnabled(false);
			final String label = application.getDisplayName();
			item.setText(label);
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent se) {
					handleApplicationSelected((ToolItem) se.getSource());
				}
			});
			count++;
		}
		
		final String ref = super.getDisplayName();
		
		Label alertInfoEtchedDown = new Label (activeApplicationsGroup, SWT.WRAP);
		alertInfoEtchedDown.setText(ref);
		GridData alertInfoEtchedDownLD = new GridData(GridData.FILL_BOTH);
		// The label is sized to three lines of its font; the GC is needed only to read font
		// metrics and is disposed at once because it holds a native resource.
		GC gc = new GC(alertInfoEtchedDown);
		alertInfoEtchedDownLD.heightHint = 3 * gc.getFontMetrics().getHeight();
		gc.dispose();
		alertInfoEtchedDown.setLayoutData(alertInfoEtchedDownLD);
		
	}
	
	/**
	 * Requests a broadcast for the clicked application by posting an event whose code names its
	 * queue, e.g. queue q gives /app/com.ibm.bcs/q/broadcast/request. The community is sent as a
	 * new plain Community built from the bare name and current fields, not as this UI object.
	 */
	private void handleApplicationSelected(ToolItem item) {
		BCSApplication application = (BCSApplication) item.getData();
		MessageEventCode code = new MessageEventCode("/app/com.ibm.bcs/" + application.getIctQueue() + "/" + "broadcast/request");
		MessageEvent event = new MessageEvent(code);
		event.setProperty("application", new Application(application));
		event.setProperty("community", new Community(getSuperDisplayName(), getCommunityType(), getDescription(), getCommunityLeader(), getIcon(), isActive()));
		BroadcastSuitePlugIn.getDefault().getEventHandler().postMessageEvent(event);
	}
	
	void subscribe() {
		BroadcastSuitePlugIn.getDefault().getPubsubUtil().subscribe(this);
	}
	
	public String toString() {
		return super.getDisplayName();
	}
	/**
	 * Copies only the base fields, the active and subscribed flags, the permissions and the online
	 * count; widgets, applicationList and list are left null in the copy. Subscribed is taken from
	 * isActive, matching setActive, which keeps the two flags equal.
	 */
	public Object clone() {
		BCSCommunity clone = new BCSCommunity(super.getDisplayName(), getCommunityType(), getDescription(), getCommunityLeader(), getIcon());
		clone.setActive(isActive());
		clone.setSubscribed(isActive());
		clone.setCanPublish(canPublish());
		clone.setCanSubscribe(canSubscribe());
		clone.setLastNumberOnline(getLastNumberOnline());
		return clone;
	}
	public void setList(BCSListModel list) {
		this.list = list;
	}
	public void setActive(boolean active) {
		super.setActive(active);
		super.setSubscribed(active);
	}
	public void setLastNumberOnline(int lastNumOnline) {
		this.lastNumberOnline = lastNumOnline;
	}
	public int getLastNumberOnline() {
		return lastNumberOnline;
	}
	/**
	 * Reads the count on a new thread and, when it is known, appends " (n)" to the label through
	 * asyncExec, because SWT widgets may only be changed on the display thread. Nothing is
	 * appended while the count is -1.
	 */
	public void appendNumOnline(final CLabel label) {
		Thread appender = new Thread() {
			public void run() {
				final int num = getLastNumberOnline();
				if (num > -1) {
					label.getDisplay().asyncExec(new Runnable() {
					
						public void run() {
							label.setText(label.getText() + " (" + num + ")");
						}});
				}
			}};
		appender.start();
	}
	/**
	 * Adds the online count when it is known, e.g. a count of 7 gives "Name (7)"; a count of 0
	 * still shows " (0)".
	 */
	public String getDisplayName() {
		return super.getDisplayName() + ((lastNumberOnline < 0) ? "" : " (" + lastNumberOnline + ")");
	}
	/**
	 * The name without the online count, used for sorting and outgoing events.
	 */
	public String getSuperDisplayName() {
		return super.getDisplayName();
	}
	/**
	 * Maps each known type string to its bundled 16x16 image, passing both a local path and a
	 * bundle-qualified path; any other type falls back to the inherited icon.
	 */
	public Image getIcon() {
		if (TYPE_OPEN.compareTo(getCommunityType()) == 0) {
			return BroadcastSuitePlugIn.getImage("images/Open_Community_16x16.png", "com.ibm.collaboration.realtime.bcs_images/Open_Community_16x16.png");
		}
		else if (TYPE_MODERATED_PUBLISH.compareTo(getCommunityType())==0) {
			return BroadcastSuitePlugIn.getImage("images/Mod_Sub_Community_Broad_16x16.png", "com.ibm.collaboration.realtime.bcs_images/Mod_Sub_Community_Broad_16x16.png");
		}
		else if (TYPE_PRIVATE.compareTo(getCommunityType())==0) {
			return BroadcastSuitePlugIn.getImage("images/Private_Interest_Group_16x16.png", "com.ibm.collaboration.realtime.bcs_images/Private_Interest_Group_16x16.png");
		}
		else if (TYPE_MODERATED_SUBSCRIBE.compareTo(getCommunityType())==0) {
			return BroadcastSuitePlugIn.getImage("images/Mod_Community_Broad_16x16.png", "com.ibm.collaboration.realtime.bcs_images/Mod_Community_Broad_16x16.png");
		}
		else return super.getIcon();
	}
	/**
	 * Appends a line with the online recipient count only when getSubscribeCount is positive;
	 * otherwise returns the plain description.
	 */
	public String getExtendedDescription() {
		if (getSubscribeCount() > 0) {
			return getDescription() + "\n" + Messages.onlineRecipients + " " + getSubscribeCount();
		}
		return getDescription();
	}
}
