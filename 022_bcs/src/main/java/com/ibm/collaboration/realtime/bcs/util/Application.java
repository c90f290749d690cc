/*
 * Describes a broadcast application: its id, server queue, wizard page, reply option, icons of
 * several sizes and menu text. These sit on top of the name, description, icon and active flag
 * kept by BCSObject. An instance is built either from declared values or as a copy of the one a
 * list entry wraps.
 */
package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.model.BCSObject;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizardPage;

import org.eclipse.swt.graphics.Image;

/**
 * A broadcast application as declared on the point BroadcastApplication: its id, its queue on
 * the broadcast server, its wizard page, icons and menu text.
 */
public class Application extends BCSObject {

	private String id;
	private BroadcastWizardPage configPage;
	private boolean hasReplyOption;
	private Image icon48;
	private Image icon32;
	private Image icon16;
	private Image iconDis;
	private String menuText;

	public Application(String id, String displayName, String queueName, String description, Image icon,
			BroadcastWizardPage configPage, boolean isActive, boolean hasReplyOption) {
		super(queueName, displayName, description, icon, isActive);
		this.id = id;
		this.configPage = configPage;
		this.hasReplyOption = hasReplyOption;
	}

	/**
	 * An application whose queue is named by its id.
	 */
	public Application(String id, String displayName, String description, Image icon, BroadcastWizardPage configPage,
			boolean isActive, boolean hasReplyOption) {
		// The queue name defaults to the id, so an id "poll" gives queue "poll".
		this(id, displayName, id, description, icon, configPage, isActive, hasReplyOption);
	}

	/**
	 * A copy of the application a list entry stands for.
	 */
	public Application(BCSApplication application) {
		// Copies the wrapped application rather than returning it, though the copy still refers to
		// the same wizard page and images.
		this(application.getApplication());
	}

	private Application(Application a) {
		// Icons and menu text are not constructor parameters, so they are copied field by field
		// after the chained call.
		this(a.id, a.getDisplayName(), a.getIctQueue(), a.getDescription(), a.getIcon(), a.configPage, a.isActive(), a.hasReplyOption);
		icon48 = a.icon48;
		icon32 = a.icon32;
		icon16 = a.icon16;
		iconDis = a.iconDis;
		menuText = a.menuText;
	}

	public String getId() {
		return id;
	}

	public BroadcastWizardPage getConfigPage() {
		return configPage;
	}

	public boolean hasReplyOption() {
		return hasReplyOption;
	}

	public Image getIcon48() {
		return icon48;
	}

	public void setIcon48(Image icon) {
		icon48 = icon;
	}

	public Image getIcon32() {
		return icon32;
	}

	public void setIcon32(Image icon) {
		icon32 = icon;
	}

	public Image getIcon16() {
		return icon16;
	}

	public void setIcon16(Image icon) {
		icon16 = icon;
	}

	public Image getIconDis() {
		return iconDis;
	}

	public void setIconDis(Image icon) {
		iconDis = icon;
	}

	public String getMenuText() {
		// Falls back to the display name while no menu text is set, so setMenuText(null) restores
		// the default.
		return menuText != null ? menuText : getDisplayName();
	}

	public void setMenuText(String text) {
		menuText = text;
	}
}
