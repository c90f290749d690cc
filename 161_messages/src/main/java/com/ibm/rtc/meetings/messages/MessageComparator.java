package com.ibm.rtc.meetings.messages;

import java.util.Comparator;

/**
 * Comparator of message that sort them by their time stamp
 *
 */
public class MessageComparator implements Comparator<Message>{

	/**
	 * Sorts oldest first. Callers should rely only on the sign, not the value 20.
	 */
	@Override
	public int compare(Message message1, Message message2){			
		if(message1.getTime() < message2.getTime()){
			return -20;
		}else if (message1.getTime() > message2.getTime()){
			return 20;
		}else{
			return 0;
		}
	}
}
