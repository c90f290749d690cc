package com.ibm.rtc.meetings.shelf.ui.sidebar;

import com.ibm.rtc.meetings.util.ShelfMeeting;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders meetings for the sidebar, with the order chosen by m_sortType.
 */
public class MeetingRoomSort implements Comparator<ShelfMeeting> {
	
	/**
	 * Takes the same values as ShelfMenu's lastSort: 0 name, 1 active users, 2 last accessed.
	 */
	public int m_sortType;
		
	/*@note Sort type 0 orders by room name, 2 by most recently accessed first,
	 * any other by decreasing number of active users, then by room name
	*/
	public int compare(ShelfMeeting o1, ShelfMeeting o2) 
	{				
		Collator collator = Collator.getInstance();
		if (m_sortType == 0)
			return collator.compare(o1.getRoomName(), o2.getRoomName());
		else if (m_sortType == 2){
			// The larger date sorts first, so the most recently accessed room comes first.
			if (o1.getLastAccessedDate() > o2.getLastAccessedDate())
				return -1;
			else if (o1.getLastAccessedDate() < o2.getLastAccessedDate())
				return 1;
			else
				return 0;
		}
		
		// order by decreasing number of active users, and increasing room name
		if(o1.getActiveUserCount()>o2.getActiveUserCount())
		{
			return -1;
		}
		else if(o1.getActiveUserCount()<o2.getActiveUserCount())
		{
			return 1;
		}
		else
		{
			// Rooms with equal active user counts fall back to locale-aware name order.
			return collator.compare(o1.getRoomName(),o2.getRoomName());
		}

    }
	

}
