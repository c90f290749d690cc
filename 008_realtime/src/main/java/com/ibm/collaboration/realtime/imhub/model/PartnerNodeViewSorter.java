/*
 * Orders partner nodes in a JFace viewer by one of three keys fixed at construction: display name,
 * last chat time or parent group name. compare casts both elements to PartnerNode and dispatches
 * on the type, and each helper applies the reverse flag itself by swapping its operands or signs.
 */
package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class PartnerNodeViewSorter extends ViewerSorter {

	public static final int TYPE_DISPLAY_NAME = 1;
	public static final int TYPE_LAST_CHAT = 2;
	public static final int TYPE_GROUP_NAME = 3;
	
	private final int type;
	private boolean reverse = false;

	public PartnerNodeViewSorter(int type) {
		super();
		this.type = type;
	}
	
	public int getType(){
	  return type;
	}

	/*
	 * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public int compare(Viewer viewer, Object e1, Object e2)
	{
		int rc = 0;
		PartnerNode pn1 = (PartnerNode) e1;
		PartnerNode pn2 = (PartnerNode) e2;
		switch(type){
		case TYPE_DISPLAY_NAME:
			rc = compareDisplayName(pn1, pn2);
			break;
		case TYPE_LAST_CHAT:
			rc = compareLastChat(pn1,pn2);
			break;
		case TYPE_GROUP_NAME:
		  rc = compareGroupName(pn1,pn2);
		  break;
		// A type other than the three constants leaves rc at 0, so every pair compares equal.
		default:
		}
		return rc;
	}

	public void setReverse(boolean r){
		reverse = r;
	}
	
	public boolean getReverse(){
		return reverse;
	}
	
	public int compareDisplayName(PartnerNode pn1, PartnerNode pn2)
	{
		// Names are lowercased before the locale collator compares them; reverse swaps the
		// arguments instead of negating the result.
		String name1 = pn1.getPerson().getDisplayName().toLowerCase();
		String name2 = pn2.getPerson().getDisplayName().toLowerCase();
		int rc;
		
		if(reverse)
			rc =  OSUtils.getCollator().compare(name2, name1);
		else
			rc =  OSUtils.getCollator().compare(name1, name2);

		return rc;
	}
	
	public int compareLastChat(PartnerNode pn1, PartnerNode pn2){
		long time1 = pn1.getPerson().getLastChatTime();
		long time2 = pn2.getPerson().getLastChatTime();
		int rc = 0;
		// Later chats sort last: with time1=5 and time2=3 the result is 1, or -1 when reverse is
		// set.
		if(time1 == time2)
			rc = 0;
		else if(time1 > time2){
			if(reverse)
				rc = -1;
			else
				rc = 1;
		}else{
			if(reverse)
				rc = 1;
			else
				rc = -1;
		}
			
		return rc;
	}
	
	public int compareGroupName(PartnerNode pn1, PartnerNode pn2){
	
		// Sorts by the name of each node's parent group, using the same lowercasing and collator
		// as display names.
		String name1 = pn1.getParentGroup().getName().toLowerCase();
		String name2 = pn2.getParentGroup().getName().toLowerCase();
		int rc;
		
		if(reverse)
			rc =  OSUtils.getCollator().compare(name2, name1);
		else
			rc =  OSUtils.getCollator().compare(name1, name2);
	
		return rc;		
	}

	
}
