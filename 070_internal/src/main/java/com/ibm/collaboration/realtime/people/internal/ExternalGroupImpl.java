package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.IExternalGroup;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.SubscribableGroup;
import com.ibm.collaboration.realtime.ui.ImageMgr;

import org.eclipse.swt.graphics.Image;

/**
 * Group that is provided by an external source, but displayed in People Explorer
 * and processed in other APIs, like any other group.
 */
public class ExternalGroupImpl extends BaseNestableGroup implements IExternalGroup 
                                                               ,SubscribableGroup
{
	protected static final String				IMHUB_QUALIFIER = "com.ibm.collaboration.realtime.imhub";
	protected static final String				PROP_LIMIT_PUBLIC_GROUP_SUBSCRIPTIONS = "limitPublicGroupSubscriptions";

	private String								communityId;
	private final String						externalGroupId;
	private String 								displayName;

	/**
	 * -1 means the size is not known yet; the lookup thread sets the size only while it is still
	 * -1.
	 */
	protected int 								size = -1;
	/**
	 * Starts at 1. getImage shows the plain public group image for 1 and for any value other than
	 * 2, 3 or 4.
	 */
	protected int 								subscriptionStatus = STATUS_SUBSCRIBED;
	protected String							statusMsg;
	protected String							enablementPrefName;

	/**
  	 * Constructor
  	 */
	protected ExternalGroupImpl(String name, String communityId, String externalGroupId)
	{
		super(name);
		this.communityId = communityId;
		this.externalGroupId = externalGroupId;
	}

	/**
	 * Return community id of the community that owns this group.
	 * @return String containing a community id.
	 */
	public String getCommunityId() 
	{
		return communityId;
	}
	
	/**
	 * Sets the community id that owns this group.
	 * @param communityId String containing a community id.
	 */
	public void setCommunityId(String communityId)
	{
		this.communityId = communityId;
	}
	
	/**
	 * Returns the display name of this group.
	 * @return String containing the display name. 
	 */
	public String getDisplayName() 
	{
		return displayName;
	}

	/**
	 * Assigns a value to the display name for this group.
	 * @param displayName String containing the display name. 
	 */
	public void setDisplayName(String displayName) 
	{
		String oldDisplayName = this.displayName;
		// Fires when both names are non-null and differ, or whenever the old name is null (even if
		// the new one is null too). Going from a name to null fires nothing, but the field is
		// still cleared.
		if (displayName != null && oldDisplayName != null && displayName.compareTo(oldDisplayName) != 0) 
		{
			propChangeSupport.firePropertyChange("displayName", oldDisplayName, displayName); //$NON-NLS-1$
		} 
		else if (oldDisplayName == null) 
		{
		    propChangeSupport.firePropertyChange("displayName", null, displayName); //$NON-NLS-1$
		}
	    this.displayName = displayName;
	}

	public Image getImage()
	{
		Image image = null;
		
		// Statuses 2 and 4 share the offline image and 3 shows the pending image.
		if (STATUS_NOT_SUBSCRIBED == subscriptionStatus)
			image = ImageMgr.getInstance().getPublicGroupOfflineImage();
		else if (STATUS_CANCEL_SUBSCRIPTION_PENDING == subscriptionStatus)
			image = ImageMgr.getInstance().getPublicGroupOfflineImage();
		else if (STATUS_SUBSCRIPTION_PENDING == subscriptionStatus)
			image = ImageMgr.getInstance().getPublicGroupSubscriptionPendingImage();
		else
			image = ImageMgr.getInstance().getPublicGroupImage();
		
		return image;
	}

	public String getType()
	{
		return "external"; //$NON-NLS-1$
	}

	/**
	 * Returns the ID for the external group, assigned by the external source
	 */
	public String getExternalGroupId()
	{
		return externalGroupId;
	}

	public synchronized int getSubscriptionStatus()
	{
		return subscriptionStatus;
	}

	public synchronized void setSubscriptionStatus(int status)
	{
		if (subscriptionStatus != status)
			doSetSubscriptionStatus(status);
	}
	
	/**
	 * The field is updated before the event fires, so listeners reading getSubscriptionStatus see
	 * the new value. Persons are cleared only after listeners have been told of the move to 2.
	 */
	private synchronized void doSetSubscriptionStatus(int subscriptionStatus)
	{
		//Take no action if the status isn't changing
		if (this.subscriptionStatus != subscriptionStatus)
		{
			int oldSubscriptionStatus = this.subscriptionStatus;
			this.subscriptionStatus = subscriptionStatus;

			//Signal the change, UI is updated by listeners
			propChangeSupport.firePropertyChange("pubGroupSubscriptionStatus", oldSubscriptionStatus, subscriptionStatus);
			
			//If the group enters status 2 and has persons, then
			//clear the persons.
			if (STATUS_NOT_SUBSCRIBED == subscriptionStatus &&
				persons.size() > 0)
				clearPersons();
		}
	}
	
	public String getSubscriptionStatusMessage()
	{
		return statusMsg;
	}
	
	/**
	 * Sets the status message explaining the current subscription status
	 */
	public void setSubscriptionStatusMessage(String statusMsg)
	{
		this.statusMsg = statusMsg;
	}

	public void setSize(int size) 
	{
		int oldSize = this.size;
		this.size = size;

		//Signal the change to display the updated value in the UI
		propChangeSupport.firePropertyChange("pubGroupSize", oldSize, size);
	}

	public int getSize() 
	{
		return size;
	}

	/**
	 * The name is built once and cached, for example name "g1" on host "h" gives "g1.h.isEnabled".
	 * Later changes to the name or community id do not change it.
	 */
	protected String getSubscriptionEnablementPrefName()
	{
		if (enablementPrefName == null)
		{
		    String communityHost = CommunityUtil.getCommunityHost(getCommunityId());
		    enablementPrefName =  new StringBuilder(String.valueOf(getName())).append(".").append(communityHost).append(".isEnabled").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }

		return enablementPrefName;
	}
	
	public boolean isSubscriptionEnabled()
	{
		boolean enabled = true;
		
		String prefValue = PeopleApiPlugin.getDefault().getPref(getSubscriptionEnablementPrefName());
		// A missing or empty preference means enabled. Any other value is enabled only if it reads
		// "true", ignoring case, as Boolean.valueOf does.
		if (prefValue == null || prefValue.length() == 0)
			enabled = true; //Default if pref not found
		else
			enabled = Boolean.valueOf(prefValue).booleanValue();
		
		return enabled;
	}
	
	public void setSubscriptionEnabled(boolean enabled)
	{
		// Nothing is saved, fired or cleared unless the value actually changes, so the old value
		// sent to listeners is always !enabled.
		if (enabled != isSubscriptionEnabled())
		{
			PeopleApiPlugin.getDefault().setProperty(getSubscriptionEnablementPrefName(), String.valueOf(enabled));
			PeopleApiPlugin.getDefault().savePluginPreferences();
			
			//Signal the change, UI is updated by listeners
			propChangeSupport.firePropertyChange("pubGroupSubscriptionEnablement", !enabled, enabled);
			
			//Clear the persons of the previous snapshot.
			clearPersons();
		}
	}

	/**** implements SubscribableGroup *****/
	
	/**
	 * Return ID for this subscribable group. ID must uniquely identify group within
 	 * community
	 * @return
	 */
	public String getSubscribableGroupId()
	{
		return getExternalGroupId();
	}

	/***** Methods supporting use of this object as hash table key *****/
	
	public int hashCode()
	{
		// Built from the same two ids that equals compares, with a null id adding 0, so equal
		// groups always hash alike.
		int hash = 0;
		if (communityId != null)
			hash += communityId.hashCode();
		if (externalGroupId != null)
			hash += externalGroupId.hashCode();
		return hash;
	}

	public boolean equals(Object o)
	{
		boolean result = false;
		// Both ids must be non-null to compare equal. Name, display name, size and status are
		// ignored.
		if (o instanceof ExternalGroupImpl)
		{
			ExternalGroupImpl impl = (ExternalGroupImpl)o;
			result = (impl.communityId != null && impl.communityId.equals(communityId)) &&
					 (impl.externalGroupId != null && impl.externalGroupId.equals(externalGroupId));
		}
		return result;
	}

}
