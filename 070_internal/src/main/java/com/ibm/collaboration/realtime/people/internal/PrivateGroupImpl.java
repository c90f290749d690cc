package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.ui.ImageMgr;

import org.eclipse.swt.graphics.Image;

/**
 * Private groups use the shared group image and report the type "private".
 */
public class PrivateGroupImpl extends BaseNestableGroup implements PrivateGroup
{
	protected PrivateGroupImpl(String name)
	{
		super(name);
	}

	public Image getImage()
	{
		return ImageMgr.getInstance().getGroupImage();
	}

	public String getType()
	{
		return "private";
	}

	/**
	 * A person added to the contact list is watched and cached: one found in the directory may have
	 * left the people cache, and its watch, since it was found.
	 */
	public boolean addPerson(Person p, int index)
	{
		boolean added = super.addPerson(p, index);
		if (added && p instanceof PersonImpl && !((PersonImpl) p).isWatched())
		{
			if (PeopleCacheMgr.getInstance().getPerson(p.getId()) == null)
				PeopleCacheMgr.getInstance().addPerson(p.getId(), p);
			PeopleUtil.getPeopleService().refreshWatch(p);
		}
		return added;
	}
}
