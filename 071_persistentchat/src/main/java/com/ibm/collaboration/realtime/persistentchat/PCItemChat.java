/*
 * Holds the state of one persistent chat room: unread-line and active-user counts, owners, flags
 * for moderation, editing, invitation, enabled and archived state, transcript display settings, a
 * material size limit and attached files. Instances come from SAX element attributes through
 * createFromElement or from a JSON listing object through createFromJSON. Both factories run the
 * seven-argument constructor and then apply optional fields through setters. The copy constructor
 * copies most fields but shares the owner map with its source. getFilesList turns the attached
 * FileItem list into a JSON array, and isActive combines the enabled and archived flags.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.persistentchat.files.FileItem;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;
import org.xml.sax.Attributes;

public class PCItemChat extends PCItem
{
	private final static String PCELEM_UNREAD_COUNT = "unreadLines"; 
	private final static String PCELEM_ACTIVE_COUNT = "active_count";
	private final static String PCELEM_IS_EDITABLE = "hasWriteAccess";
	private final static String PCELEM_OWNER = "owner";
	private final static String PCELEM_TYPE = "type";
	private final static String PCELEM_TYPE_PERSISTENT = "0";
	private final static String PCELEM_TYPE_MODERATED = "1";
	private final static String PCELEM_ARCHIVED = "archived";
	private final static String PCELEM_ENABLED = "enabled";
	private final static String PCELEM_ALLOWINVITE = "allowInvite";
	private final static String PCELEM_SHOWFILEPANEL = "showFilePanel";
	private final static String PCELEM_ACCESSLEVEL = "accessLevel";
	private final static String PCELEM_MATERIALFILESIZE = "materialSize";
	
	private int mUnreadCount = 0;
	private int mActiveCount = 0;
	/**
	 * Keyed by owner name. The constructor stores the name as its own value, while addOwner stores
	 * a lowercased name mapped to an entries map, so values are of mixed types.
	 */
	private HashMap<String, Object> mOwners = new HashMap<String, Object>(2);
	private Date mDate = null;
	/**
	 * True means moderated; the XML factory sets it from type "1", and the JSON factory always
	 * clears it.
	 */
	private boolean mType = false; //flag for moderated chat
	private boolean mEditable = false; //flag for being editable
	private boolean mEnabled = true; // flag for being enable
	private boolean mAllowInvite = false; //flag for allow user invite
	private boolean mManager = false;
	private boolean mShowFilesPanel = true;
	private ArrayList<FileItem> filesList = new ArrayList<FileItem>();
	/**
	 * The default of 50 * 1024 * 1024 = 52,428,800 stays unless the source supplies materialSize.
	 */
	private long mMaterialFileSize = 50*1024*1024L;//50M 
	
	
	private boolean isArchived = false;
	private long mLinesOrDaysToShow = 0;
	private int mTranscriptDisplayMode = 0;
	private long mTotalTranscriptLines = 0;
	private int mUnreadCountAdj = 0;
	private int mActiveCountAdj = 0;	
	
	private long mAccessLevel = 0;
	
	/**
	 * The owner is put as both key and value; a null owner becomes a null key, which HashMap
	 * accepts and isOwner skips.
	 */
	public PCItemChat(String itemId,
					  String displayName,
					  String parentFolderId,
					  String description, 
					  int mUnreadCount, 
					  int active,
                                          String owner
                        )
	{
		super(itemId, displayName, parentFolderId, description);
		this.mUnreadCount = mUnreadCount;
		this.mActiveCount = active;
                mOwners.put(owner, owner);
	}

	public PCItemChat(PCItemChat chat)
	{
		super(chat.getId(), chat.getTitle(), chat.getParentFolderId(), chat.getDescription());
		this.mUnreadCount = chat.getUnread();
		this.mActiveCount = chat.getActive();
		
		// The same map object is shared, not copied, so an addOwner call on either chat changes
		// both.
		this.mOwners = chat.getOwnerMap();
		
		this.mDate = chat.getDate();
		this.mType = chat.isModeratedChat();
		this.mEditable = chat.isEditable();
		this.mEnabled = chat.isEnabled();
		this.mAllowInvite = chat.isAllowInvite();
		
		this.mLinesOrDaysToShow = chat.getNumLinesOrDays();
		this.mTranscriptDisplayMode = chat.getTranscriptDisplayMode();
		this.mTotalTranscriptLines = chat.getTotalTranscriptLines(); 
		
		this.mUnreadCountAdj = chat.getUnreadAdj();
		this.mActiveCountAdj = chat.getActiveAdj();
		
		this.mAccessLevel = chat.getAccessLevel();
	}

	public PCItemChat()
	{
		// Every field keeps its declared default and the base item gets null id, title, parent and
		// description.
		super(null, null, null, null);

	}
	
	
	public boolean isModeratedChat()
	{
		return mType;
	}
	
	public void setModeratedChat(boolean type)
	{
		this.mType = type;
	}
	
	public boolean isEditable()
	{
		return mEditable;
	}
	
	public void setEditable(boolean flag)
	{
		this.mEditable = flag;
	}
	
	public long getMaterialFileSize()
	{
		return mMaterialFileSize;
	}
	
	public void setMaterialFileSize(long fileSize)
	{
		this.mMaterialFileSize = fileSize;
	}
	
	public boolean isAllowInvite()
	{
		return mAllowInvite;
	}
	
	public void setAllowInvite(boolean flag)
	{
		this.mAllowInvite = flag;
	}
	
	public boolean isEnabled()
	{
		return this.mEnabled;
	}
	
	public void setEnabled(boolean isEnabled) 
	{
		this.mEnabled = isEnabled;
	}
	
	public int getUnread()
	{
		return mUnreadCount;
	}
	
	public void setUnreadCount(int unread)
	{
		this.mUnreadCount = unread;	
	}	
	
	public int getUnreadAdj()
	{
		return mUnreadCountAdj;
	}
	
	public void setUnreadCountAdj(int unread)
	{
		this.mUnreadCountAdj = unread;	
	}
	
	public int getActive()
	{
		return mActiveCount;
	}
	
	public void setActiveCount(int uppdatedActiveCount)
	{
		this.mActiveCount = uppdatedActiveCount;
	}
		
	public int getActiveAdj()
	{
		return mActiveCountAdj;
	}
	
	public void setActiveCountAdj(int uppdatedActiveCount)
	{
		this.mActiveCountAdj = uppdatedActiveCount;
	}
	
	public Date getDate()
	{
		return mDate;
	}
	
	public void setDate(Date date)
	{
		this.mDate = date;
	}
	
	public HashMap<String, Object> getOwnerMap()
	{
		return mOwners;
	}
	
	public String[] getOwners()
	{
		// Returns a fresh snapshot of the keys; HashMap gives no order, so callers must not rely
		// on the first element being a particular owner.
		return mOwners.keySet().toArray(new String[mOwners.size()]);
	}
	
	/**
	 * Lowercases the name before both the lookup and the put, so a second add of "User1" after
	 * "user1" is ignored and the first entries map wins. Keys stored by the constructor are not
	 * lowercased, so they can coexist with a lowercase twin. A null name or null entries does
	 * nothing.
	 */
	public void addOwner(String ownerName, HashMap entries) {
	    if (ownerName != null && entries != null) {
	        if (mOwners.get(ownerName.toLowerCase()) == null) {
	            mOwners.put(ownerName.toLowerCase(), entries);
	        }
	    }
	}

	/**
	 * whether or not the chat has the alert flag set
	 */
	public boolean hasAlert()
	{
		// Asks the plugin's alert manager on every call, keyed by this chat's id; nothing is
		// cached here.
		if (ExtPersistentChatPlugin.getDefault().getAlertMgr().findAlert(this.getId()) != null)
		{
			return true;
		}
		return false;
	}
	
	public static PCItemChat createFromElement(Attributes attributes)
	{
		if(attributes != null)
		{
			int unread = 0;
			int numActive = 0;
			
			try
			{
				// parseInt throws NumberFormatException on a missing (null) or non-numeric value;
				// the empty catch leaves the count at 0.
				unread = Integer.parseInt(attributes.getValue(PCELEM_UNREAD_COUNT));
			}
			catch(Exception e)
			{}
			
			try
			{
				numActive = Integer.parseInt(attributes.getValue(PCELEM_ACTIVE_COUNT));
			}
			catch(Exception e)
			{}
			PCItemChat entry =  new PCItemChat(attributes.getValue("id"),
											   attributes.getValue("displayName"),
											   attributes.getValue("parentFolderId"),
											   attributes.getValue("description"),
											   unread,
										       numActive,
											   attributes.getValue(PCELEM_OWNER) 
										      );
			
			String hasWriteAccess = attributes.getValue(PCELEM_IS_EDITABLE);
			// Only the exact string "true" grants write access; "TRUE" or "1" leave it false.
			if(hasWriteAccess != null && hasWriteAccess.equals("true"))
			{
			    entry.setEditable(true);
			}
			
			String materialsize = attributes.getValue(PCELEM_MATERIALFILESIZE);
			// Unlike the counts above, this parse is not caught, so a non-numeric materialSize
			// throws NumberFormatException out of the factory.
			if(materialsize != null ) {
			    entry.setMaterialFileSize(Long.parseLong(materialsize));
			}
			
			String allowInvite = attributes.getValue(PCELEM_ALLOWINVITE);
			if(allowInvite != null && allowInvite.equals("true"))
			{
				entry.setAllowInvite(true);
			}
			
			if (attributes.getValue(PCELEM_ACCESSLEVEL)  != null) 
			{
			    entry.setAccessLevel(Long.parseLong(attributes.getValue(PCELEM_ACCESSLEVEL)));
			}		
			
			String archived = attributes.getValue(PCELEM_ARCHIVED);
			// An archived value of "1" both disables and marks archived, and the enabled attribute
			// is then never read. Otherwise only enabled="0" disables.
			if (archived != null && archived.equals("1"))
			{
			    entry.setEnabled(false);
                entry.setArchived(true);
			}
			else 
			{
				String enabled = attributes.getValue(PCELEM_ENABLED);
				if (enabled != null && enabled.equals("0"))
				{
					entry.setEnabled(false);
				}
			}
				
			if (attributes.getValue(PCELEM_TYPE) != null)
			{
				// "0" gives a persistent chat and "1" a moderated one; any other value keeps the
				// default of false.
				if (attributes.getValue(PCELEM_TYPE).equals( PCELEM_TYPE_PERSISTENT)) {
					entry.setModeratedChat(false);
				} else if (attributes.getValue(PCELEM_TYPE).equals(PCELEM_TYPE_MODERATED)) {
					entry.setModeratedChat(true);
				}
			}
			String showFilePanel = attributes.getValue(PCELEM_SHOWFILEPANEL);
	        if(showFilePanel != null){
                // Integer.valueOf throws on non-numeric text. Only 1 shows the panel, so "2" or
                // "0" both hide it.
                entry.setMShowFilesPanel((Integer.valueOf(showFilePanel).intValue() == 1) ? true : false );			
	        }
			
			return entry;
		}
		
		return null;
	}
	
	/**
	 * create the chat listing JSON object
	 * {
		  count: 2,
		  results: [
		    {
		      active: 2,
		      _entityId: "example_33b62774-688b-4635-9999-cf361920f1da",
		      owner: [
		        {
		          firstName: "fakeFName",
		          lastName: "fakeLName",
		          id: "user1@chat.example",
		          email: "user1@chat.example"
		        }
		      ],
		      name: "mychat",
		      id: "example_33b62774-688b-4635-9999-cf361920f1da",
		      displayName: "mychat",
		      description: "mydesc",
		      images: [ ],
		      unreadLines: 0,
		      enabled: true
		    },
		    {
		      active: 2,
		      _entityId: "example_ebe04c02-bee1-4df8-872f-448b6f5da2c9",
		      owner: [
		        {
		          firstName: "fakeFName",
		          lastName: "fakeLName",
		          id: "user1@chat.example",
		          email: "user1@chat.example"
		        }
		      ],
		      name: "sttest",
		      id: "example_ebe04c02-bee1-4df8-872f-448b6f5da2c9",
		      displayName: "sttest",
		      description: null,
		      images: [ ],
		      unreadLines: 0,
		      enabled: true
		    }
		  ]
		}
	 */
	public static PCItemChat createFromJSON(JSONObject json)
	{
		if(json != null)
		{
			String owner = null;
			// Only the email of the first owner object is used; any further owners in the array
			// are ignored.
			JSONArray owners = (JSONArray) json.get(PCELEM_OWNER);
			if (owners != null)
				owner = (String) ((JSONObject) owners.get(0)).get("email");
			
			// The counts are unboxed from Long, so a missing unreadLines or active key throws
			// NullPointerException; both keys are required here, unlike the XML path.
			PCItemChat entry =  new PCItemChat((String) json.get("id"),
					(String) json.get("displayName"),
					(String) json.get("parentFolderId"),
					(String) json.get("description"),
					((Long) json.get(PCELEM_UNREAD_COUNT)).intValue(),
					((Long) json.get("active")).intValue(),
					owner
					);
			
			Boolean hasWriteAccess = (Boolean) json.get(PCELEM_IS_EDITABLE);
			if(hasWriteAccess != null && hasWriteAccess)
			{
			    entry.setEditable(true);
			}
	
			
			Long archived = (Long) json.get(PCELEM_ARCHIVED);
			// Here archived=1 only disables the chat; the archived flag keeps its default of
			// false.
			if (archived != null && archived.intValue() == 1 )
			{
			    entry.setEnabled(false);
			}
			else
			{
				Object enabled = json.get(PCELEM_ENABLED);
				// Accepts enabled either as Boolean false or as the number 0; an absent key leaves
				// the chat enabled.
				if (Boolean.FALSE.equals(enabled) || (enabled instanceof Long && ((Long) enabled).intValue() == 0))
				{
					entry.setEnabled(false);
				}
			}					
			
			Boolean allowInvite = (Boolean) json.get(PCELEM_ALLOWINVITE);
			if(allowInvite != null && allowInvite)
			{
				entry.setAllowInvite(true);
			}
			
			
			Long materialsize = (Long) json.get(PCELEM_MATERIALFILESIZE);
			if(materialsize != null ) {
			    entry.setMaterialFileSize(materialsize.longValue());
			} 
			Long accessLevel = (Long) json.get(PCELEM_ACCESSLEVEL);
			if(accessLevel != null ) {
			    entry.setAccessLevel(accessLevel.longValue());
			}		
			// The JSON type field is not read, so every chat built from JSON is non-moderated.
			entry.setModeratedChat(false);
			
			// The JSON key is "isShowFilesPanel", not the showFilePanel name the XML path reads,
			// and it is expected as a Boolean.
			Boolean isShowFilesPanel = (Boolean) json.get("isShowFilesPanel");
            if(isShowFilesPanel != null ) {
                entry.setMShowFilesPanel(isShowFilesPanel);
            }
			  
			return entry;
		}
		
		return null;
	}
	
	/**
	 * set the number of lines/days to show
	 * @param numLinesOrDays
	 */
	public void setNumLinesOrDays(long numLinesOrDays)
	{
		this.mLinesOrDaysToShow = numLinesOrDays;
	}
	
	/**
	 * set the display mode that is used
	 * @param displayMode
	 */
	public void setTranscriptDisplayMode(int displayMode)
	{
		this.mTranscriptDisplayMode = displayMode;
	}
	
	/**
	 * get the number of lines or days to show
	 * 
	 * @return the number of lines or days
	 */
	public long getNumLinesOrDays()
	{
		return mLinesOrDaysToShow;
	}
	
	/**
	 * get the display mode that is used.
	 * @return the display mode used
	 */
	public int getTranscriptDisplayMode()
	{
		return mTranscriptDisplayMode;
	}
	
	/**
	 * set the total number of transcript lines for this chat
	 * @param totalLines
	 */
	public void setTotalTranscriptLines(long totalLines)
	{
		this.mTotalTranscriptLines = totalLines;
	}
	
	/**
	 * get the total number of transcript lines for this chats
	 * @return total transcription lines
	 */
	public long getTotalTranscriptLines()
	{
		return mTotalTranscriptLines;
	}
	
	
	/**
	 * check to see if the user is one of the chat owners
	 * @param user the user to check for membership
	 * @return true if the user is an owner
	 */
	public boolean isOwner(String user)
	{
		// Compares case-insensitively against each key, so "User1" matches a key stored as
		// "user1". A null user matches nothing, because equalsIgnoreCase(null) is false.
		if (mOwners != null)
		{
			String[] owners = mOwners.keySet().toArray(new String[mOwners.size()]);
			int len = owners.length;
			for (int i = 0; i < len; i++)
			{
				if (owners[i] != null && owners[i].equalsIgnoreCase(user))
				{
					return true;
				}
			}
		}
		return false; 
	}
	
	/*
	 * the user may have managing access
	 *  without being an owner
	 */
	public boolean hasManagerAccess()
	{
		return mManager;
	}
	
	/*
	 * the user may have managing access
	 * without being an owner
	 */
	public void setHasManagerAccess(boolean hasAccess)
	{
		mManager = hasAccess;
	}
	
	public void setMShowFilesPanel(boolean mShowFilesPanel) {
		this.mShowFilesPanel = mShowFilesPanel;
	}
	
	public boolean isMShowFilesPanel() {
		return mShowFilesPanel;
	}
	
	public void addFile(FileItem fileItem) {
	    // The list is recreated if null, and an item equal (by FileItem.equals) to one already
	    // present is not added twice.
	    if (filesList == null) {
	        filesList = new ArrayList<FileItem>();
	    }
	    if (!filesList.contains(fileItem)) {
	    	filesList.add(fileItem);
	    }

	}

    public void removeFile(FileItem fileItem) {
        if (filesList != null) {
            filesList.remove(fileItem);
        }

    }
    
    public long getAccessLevel() {
        return mAccessLevel;
    }
    
    public void setAccessLevel(long accessLevel) {
        mAccessLevel = accessLevel;
    }
	
	
	public JSONArray getFilesList() {
	      // With no files the result is null rather than an empty array, so callers must check for
	      // null.
	      JSONArray entries = null;
	        if (filesList != null && filesList.size() > 0) {
	          entries = new JSONArray();
	          for (int i = 0; i < filesList.size(); i++) {
	            FileItem item = filesList.get(i);
	            JSONObject entry = new JSONObject();
	            // Each file is written under two key pairs; only "file" is HTML-escaped, while
	            // "name" carries the raw original name.
	            entry.put("file", StringEscapeUtils.escapeHtml(item.originalname));
	            entry.put("name", item.originalname);
	            entry.put("memberDisplayName", item.owner);
	            entry.put("owner", item.owner);
	            entry.put("textEnteredTime", item.timestampms);
	            entry.put("time", item.timestampms);
	            entry.put("fileId", item.id);
	            entry.put("id", item.id);
	            entries.add(entry);
	          }
	          return entries;
	        }
	        return entries;

	      }

    public boolean isActive() {
        // True only when enabled and not archived. An archived chat from the XML path is already
        // disabled, so the second check matters for chats set archived through setArchived.
        if (!this.isEnabled())
            return false;
        if (this.isArchived())
            return false;
        
        return true;
    }

    public boolean isArchived() {
        return isArchived;
    }

    public void setArchived(boolean isArchived) {
        this.isArchived = isArchived;
    }
}
