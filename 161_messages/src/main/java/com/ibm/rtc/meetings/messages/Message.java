package com.ibm.rtc.meetings.messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * A message model is a message that is used to interact.
 *
 */
public class Message {
	public static final String CHAT_TAG = "chat";
	public static final String CONSOLE_TAG = "console";
	public static final String SCRIBE_TAG = "scribe";
	public static final String PEOPLE_TAG = "people";
	public static final String QUESTIONS_TAG = "question";
	public static final String MINUTES_TAG = "minute";
	public static final String ANSWER_TAG = "answer";
	public static final String ACTION_ITEM_TAG = "actionitem";
	
	public static final String SYSTEM_SENDER = "System";
	
	private String id = null;
	private String sender = null;
	private String styledText = null;
	private String plainText = null;
	private String imagePath = null;
	
	private long time = 0;
	private boolean local = false;
	
	private List<String> tagList = new ArrayList<String>();
	
	/**
	 * When this message is first created, does it belong in a specific category by default (ie. intended to transfer to a particular pane).
	 */
	private boolean visibleByDefault = true;
	
	public Message(String id, String sender, String styledText, String plainText, boolean local) {
		this(id, sender, styledText, plainText, System.currentTimeMillis(), local);
	}
	
	public Message(String id, String sender, String styledText, String plainText, long time, boolean local) {
		this.id = id;
		this.sender = sender;
		this.styledText = styledText;
		this.plainText = plainText;
		this.time = time;
		this.local = local;
		
		//clean up emoticons file path
		if(hasEmoticons(styledText, 0)){
			setStyledText(modifyEmoticonsPath(styledText));
		}
	}

	//use this setter if the styledText needs to be modified
	public void setStyledText(String styledText){
		this.styledText = styledText;
	}
	
	private boolean hasEmoticons(String styledText, int index){
		if(styledText.indexOf("<img", index) >= 0){
			return true;
		}else{
			return false;
		}
	
	}
	private String modifyEmoticonsPath(String styledText){
		int index = 0;
		
		while(hasEmoticons(styledText, index)){
		//get location of src -- 5 is length of src="
			int location = styledText.indexOf("src", styledText.indexOf("<img", index));
			// The offset 5 assumes the opening quote comes right after src=.
			String preSrc = styledText.substring(0, location + 5);
			int endQuote = styledText.indexOf("\"", location + 5);
			String postSrc = styledText.substring(endQuote, styledText.length());
			String path = styledText.substring(location + 5, endQuote);
			//get file path
			IPath emoticonPath = Activator.getDefault().getStateLocation();
			// Cuts off the last path segment, leaving the parent folder of the state location.
			int firstSlashIndex = emoticonPath.toString().lastIndexOf("/");
			String stateLocation = emoticonPath.toString().substring(0, firstSlashIndex);
			stateLocation += "/com.ibm.collaboration.realtime.palettes" + path;
			stateLocation = "file://" + stateLocation;
			
			styledText = preSrc + stateLocation + postSrc;
			// The search resumes after this tag's closing quote, so a tag that has already been
			// rewritten is not matched again.
			index = endQuote;
		}
		return styledText;
	}
	
	//ADD/REMOVE TAGS
	public void addTag(String tag) {
		//context can only have one tag
		//get rid of whatever existing tag and override
		tagList.clear();
		tagList.add(tag.toLowerCase());
	}

	/**
	 * These compare exactly, so pass tags in lower case to match what addTag stored.
	 */
	public void removeTag(String tag) {
		tagList.remove(tag);
	}

	public boolean isTagged(String tag) {
		return tagList.contains(tag);
	}

	/**
	 * Returns a copy, so changing the list does not change the message's tags.
	 */
	public List<String> getTagList() {
		return new ArrayList<String>(tagList);
	}
	
	public boolean isLocal() {
		return local;
	}
	public String getStyledText() {
		return styledText;
	}
	public String getPlainText() {
		return plainText;
	}
	public String getSender() {
		return sender;
	}
	public long getTime() {
		return time;
	}
	public String getId() {
		return id;
	}

	public boolean isVisibleByDefault() {
		return visibleByDefault;
	}

	public void setVisibleByDefault(boolean visibleByDefault) {
		this.visibleByDefault = visibleByDefault;
	}
	
	public void setImagePath(String imagePath){
		this.imagePath = imagePath;
	}
	
	public String getImagePath(){
		return this.imagePath;
	}
}
