package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.alert.storage.AlertStorageMgr;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.IContactListSelection;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubTreeMgr;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameActionFilter;

import java.beans.PropertyChangeEvent;
import java.util.Vector;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionFilter;

/**
 * Translates a person into a node within a partner list.
 */
public class PartnerNode extends Node implements PersonSelection, IContactListSelection
{

	public static final String KEY_ID = "PartnerNodeId"; //$NON-NLS-1$

	private PersonInternal person;

	// Determines whether the person node should show up based on the group's
	// visibility filters.
	private boolean ignoreVibilityFilters = false;

	/**
	 * Creates a new partner node based on the person attached.
	 *
	 * @param person Person object from which the node will get translated
	 */
	public PartnerNode(Person person)
	{
		this(person, true);
	}

	/**
	 * Creates a new partner node based on the person attached.
	 *
	 * @param person Person object from which the node will get translated
	 */
	public PartnerNode(Person person, boolean addListener)
	{
		super();
		// The id is generated for each node rather than taken from the person, and it is what
		// PartnerNodeCache uses as its key.
		id = "PRTNR_ND" + MessageProcessor.generateUniqueID(); //$NON-NLS-1$
		// The person must be a PersonInternal; any other Person implementation fails this cast.
		this.person = (PersonInternal) person;
		// The text is set before the listener is added. With addListener false, the node never
		// follows later changes to the person.
		init(person);
		if (addListener)
			person.addPropertyChangeListener(this);
	}

	/*
	 * @param person
	 */
	private void init(Person person)
	{
		// Falls back to the contact id when the person has no display name.
		if (person.getDisplayName() != null)
			setText(person.getDisplayName());
		else
			setText(person.getContactId());
	}

	public String getCommunityId()
	{
		return person.getCommunityId();
	}

	public GroupNode getParentGroupNode()
	{
		// The parent must be a GroupNode or null, otherwise this cast fails.
		return (GroupNode) getParent();
	}

	/**
	 * Returns the parent group of this partner.
	 *
	 * @return
	 */
	public Group getParentGroup()
	{
		Group group = null;
		GroupNode gn = getParentGroupNode();
		if (gn != null)
			group = gn.getGroup();
		return group;
	}

	public String getPartnerAlias()
	{
		return PeopleUtil.beautifyContactId(person.getContactId());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapterType)
	{
		// Any adapter type other than IActionFilter yields null.
		LiveNameActionFilter filter = null;
		if (adapterType.equals(IActionFilter.class))
		{
			filter = LiveNameServiceUtil.getLiveNameService().getLiveNameActionFilter("ContactList"); //$NON-NLS-1$
		}
		return filter;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.collaboration.realtime.livenames.PersonSelection#getId()
	 */
	public String getId()
	{
		// The selection id is the person's contact id, not this node's id.
		return getContactId();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.collaboration.realtime.livenames.PersonSelection#getPerson()
	 */
	public Person getPerson()
	{
		return person;
	}

	/**
	 * Returns the live name of the represented person.
	 */
	public LiveName getLiveName()
	{
		return person;
	}

	/**
	 * Returns this partner's current status.
	 *
	 * @return Partner's status.
	 */
	public int getStatus()
	{
		return person.getStatus();
	}

	/**
	 * Sets the partner's current status.
	 *
	 * @param status Partner's status.
	 */
	public void setStatus(int status)
	{
		person.setStatus(status);
	}

	/**
	 * Returns this partner's contact id.
	 *
	 * @return Partner's contact id.
	 */
	public String getContactId()
	{
		return person.getContactId();
	}

	/**
	 * @return status text of this person
	 */
	public String getStatusText()
	{
		return person.getStatusMessage();
	}

	/**
	 * Returns the date and time this partner and the active user last chatted.
	 *
	 * @return last chat date.
	 */
	public long getPartnerLastChat()
	{
		return person.getLastChatTime();
	}

	/**
	 * Sets the date and time this partner and the active used last chatted.
	 */
	public void setPartnerLastChat(long lastChatTime)
	{
		person.setLastChatTime(lastChatTime);
	}

	/**
	 * Returns the hover text of this partner.
	 *
	 * @return hover text of the represented person.
	 */

	public String getHoverText()
	{
		return person.getHoverText();
	}

	/**
	 * The partner's node will determine its visibility status based on its parent's node filters.
	 * If no filters have been specified, then it's visible.
	 *
	 * @return True if the partner's node is visible, false otherwise.
	 * @see com.ibm.collaboration.realtime.imhub.model.Node#isVisible()
	 */
	public boolean isVisible()
	{
		boolean visible = true;
		// Nodes set to ignore filters are always visible.
		if (ignoreVibilityFilters == false)
			visible = checkParentFilters();
		return visible;
	}

	public void setIgnoreVisibilityFilters(boolean b)
	{
		ignoreVibilityFilters = b;
	}

	/*
	 * @return
	 */
	private boolean checkParentFilters()
	{
		// With no parent group or no filters the node is accepted. The first filter that rejects
		// it decides.
		boolean accepted = true;
		GroupNode gn = getParentGroupNode();
		if (gn != null)
		{
			INodeFilter filters[] = gn.getFilters();
			if (filters != null)
			{
				for (int i = 0; i < filters.length; i++)
				{
					if (!filters[i].accept(this))
					{
						accepted = false;
						break;
					}
				}
			}
		}
		return accepted;
	}

	/**
	 * Handles a property change event of the represented person, on the display thread.
	 *
	 * @param event PropertyChangeEvent with the information to change
	 */
	public void propertyChange(final PropertyChangeEvent event)
	{
		// Events may arrive on any thread. Off the display thread the work is queued with
		// asyncExec, so it runs later rather than before this method returns.
		if (SwtUtils.isCurrentThreadDisplayThread())
		{
			doPropertyChange(event);
		}
		else
		{
			Display display = Display.getDefault();
			display.asyncExec(new Runnable()
			{
				public void run()
				{
					doPropertyChange(event);
				}
			});
		}
	}

	private void doPropertyChange(PropertyChangeEvent event)
	{
		{
			if (event.getPropertyName().equals("status")) //$NON-NLS-1$
			{
				// Both the old and new status values must be non-null Integers.
				int newStatus = ((Integer) event.getNewValue()).intValue();
				int oldStatus = ((Integer) event.getOldValue()).intValue();

				statusChanged(oldStatus, newStatus);
			}
			else if (event.getPropertyName().equals("statusImgKey")) //$NON-NLS-1$
			{
				refreshIcon(true);
			}
			else if (event.getPropertyName().equals("statusText")) //$NON-NLS-1$
			{
				// The status text only refreshes the node when the hover business card is turned
				// off.
				if (!ImHub.getDefault().showHoverBizCard())
				{
					if (isVisible()) updateNode(this);
				}
			}
			else if (event.getPropertyName().equals("alerts")) //$NON-NLS-1$
			{
				Vector oldAlerts = (Vector) event.getOldValue();
				Vector newAlerts = (Vector) event.getNewValue();
				// Alerts are saved only when both lists exist and their sizes differ. The icon is
				// refreshed in every case.
				if (oldAlerts != null && newAlerts != null)
				{
					int oldSize = oldAlerts.size();
					int newSize = newAlerts.size();
					if (oldSize != newSize)
						AlertStorageMgr.getInstance().saveAlerts();
				}
				refreshIcon(true);
			}
			else if (event.getPropertyName().equals("directoryInfo")) //$NON-NLS-1$
			{
				// Directory info changes need no node update.
			}
			else if (event.getPropertyName().equals("displayName")) //$NON-NLS-1$
			{
				String oldName = this.getText();
				String newName = (String) event.getNewValue();
				// The text is replaced whenever a new name differs from the current one; a null
				// name keeps the current text.
				if (newName != null && !newName.equals(oldName))
				{
					this.setText(newName);
				}
			}
			else if (event.getPropertyName().equals("contactId")) //$NON-NLS-1$
			{
				// check if we should replace the person being represented
				String newId = (String) event.getNewValue();
				if (newId != null)
				{
					// The node keeps its id and community but now represents the person found for
					// the new contact id.
					person.removePropertyChangeListener(this);
					person = PeopleUtil.getPerson(newId, person.getCommunityId());
					person.addPropertyChangeListener(this);
					init(person);
					updateNode(this);
				}
			}
			else if (event.getPropertyName().equals("communityId")) //$NON-NLS-1$
			{
				// move this node from the old community's cache to the new one
				String newId = (String) event.getNewValue();
				if (newId != null)
				{
					String oldId = (String) event.getOldValue();
					// The node is removed from the old community's cache before it is added to the
					// new one. Either cache may be null when its community is unknown.
					PartnerNodeCache cache =
						PartnerNodeCacheMgr.getInstance().getPartnerNodeCache(oldId);
					if (cache != null)
					{
						cache.removePartner(this);
					}
					PartnerNodeCache newCache =
						PartnerNodeCacheMgr.getInstance().getPartnerNodeCache(newId);
					if (newCache != null)
					{
						newCache.addPartner(this);
					}
				}
			}
			else if (event.getPropertyName().equals("external")) //$NON-NLS-1$
			{
				// Passing 0 for both values refreshes the icon and takes the offline branch below,
				// without its sound.
				statusChanged(0, 0);
			}
			else super.propertyChange(event);
		}
	}

	// Status 0 is offline, -1 is unknown.
	private void statusChanged(int oldStatus, int newStatus)
	{
		boolean refresh = false;
		// The icon is refreshed on every status event without notifying the model. The branches
		// below decide what else updates.
		refreshIcon();
		// Going from offline (0) or unknown (-1) to any nonzero status counts as coming online.
		if (((oldStatus == 0) || (oldStatus == -1))
			&& (newStatus != 0))
		{
			// Changing from 'OFFLINE' to some other status playing sound
			ImHub.getDefault().playCommunitySound("contactTurnedOnline", getCommunityId());
			refresh = true;
		}
		else if (newStatus == 0)
		{
			// Changing to 'OFFLINE', playing sound only for a contact that was online
			if (oldStatus != 0 && oldStatus != -1)
				ImHub.getDefault().playCommunitySound("contactTurnedOffline", getCommunityId());
			refresh = true;
		}
		else if ((oldStatus != 0 || oldStatus != -1)
			&& newStatus == -1)
		{
			refresh = true;
		}
		// An online-only filter changes which children the group shows, so the whole group must be
		// rebuilt. Otherwise updating this node is enough.
		boolean hasOnlineFilter = false;
		GroupNode gn = this.getParentGroupNode();
		if (refresh == true && gn != null)
		{
			if (gn != null)
			{
				INodeFilter filters[] = gn.getFilters();
				if (filters != null)
				{
					for (int i = 0; i < filters.length; i++)
					{
						if (filters[i] instanceof OnlineOnlyNodeFilter)
						{
							hasOnlineFilter = true;
							break;
						}
					}
				}
			}
			// without an online-only filter there is no need to rebuild the group
			// and restore expansion states
			if (hasOnlineFilter == false)
			{
				updateNode(this, true);
			}
			else
			{
				//update group holding this node
				refreshNode(gn, true);
				// restore the expansion state of the group, so if the
				// group was expanded, it will still be expanded after this refresh
				if (gn.isExpanded())
				{
					// Rebuilding the group can collapse it in the tree. Expansion is restored only
					// if the model says expanded, the tree control exists, the tree shows it
					// collapsed and the group has children.
					ImHubTreeMgr treeMgr = BuddyListMgr.getInstance().getImHubTreeMgr();
					if (treeMgr.getControl() != null)
					{
						boolean groupIsExpanded = treeMgr.getExpandedState(gn);
						if (!groupIsExpanded)
						{
							int childCount = gn.getChildren().length;
							if (childCount > 0)
							{
								treeMgr.initExpandedState(gn);
							}
						}
					}
				}
			}
		}
		else if (oldStatus != newStatus)
		{
			// Changed some other status. Update uid node.
			updateNode(this);
		}
	}

	/**
	 * Refeshes the icon ONLY. Becomes useful when this node's icon changes to a new status. Object
	 * model won't be notifyed about the actions.
	 */
	public void refreshIcon()
	{
		refreshIcon(false);
	}

	public void refreshIcon(boolean objectChanged)
	{
		// Without a status image nothing happens, not even the model update requested by
		// objectChanged.
		Image image = person.getStatusImage();
		if (image == null)
		{
			// No image for this status found
			return;
		}
		// The image is only replaced when it differs from the current one.
		if (!image.equals(this.getImage()))
		{
			setImage(image);
		}
		if (objectChanged)
			updateNode(this);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(id);
		sb.append(" :: ");
		sb.append(person.getContactId());
		return sb.toString();
	}

}
