/*
 * Filters messages by tag. A message passes when it carries any one of the configured tags.
 * getIncludedMessages applies that test to each message of a set and returns the matches in the
 * set's iteration order. getFilterType reports the tagId given at construction, not the tags that
 * are matched.
 */
package com.ibm.rtc.meetings.messages.filters;

import com.ibm.rtc.meetings.messages.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Class to host a message Filter based on Tag and value
 *
 */
public class TagFilter implements Filter {

	protected String tagId=null;
	protected String[] filterTags=null;
	protected boolean filterOnMultiples=false;
	
	public TagFilter(String tagId, String filterTag){
		// Wraps the single tag in a one-element array, so both constructors share the any-of
		// matching in isIncluded.
		this(tagId, new String[]{filterTag});
	}
	
	public TagFilter(String tagId, String[] filterTags){
		this.tagId=tagId;
		this.filterTags=filterTags;
	}
	
	public String getFilterType() {
		return tagId;
	}

	public List<Message> getIncludedMessages(Set<Message> messageList) {
		List<Message> filteredList=new ArrayList<Message>();
		for(Message msgObj:messageList){
			if(isIncluded(msgObj)){
				filteredList.add(msgObj);
			}
		}
		return filteredList;
	}

	public boolean isIncluded(Message messageObj) {
		// Stops at the first tag the message carries; an empty array matches nothing, and a null
		// array cannot be iterated here.
		for(int i=0;i<filterTags.length;i++){
			if(messageObj.isTagged(filterTags[i])){
				return true;
			}
		}
		return false;
	}

}
