package com.ibm.collaboration.realtime.contacts.search;

/**
 * Internal implementation of the contact info API.
 * <p>
 */
public class ContactInfoImpl implements ContactInfo2
{
    // for STUser objects this is the display name
    private String m_displayName;
    private final String m_name;
    private final String m_userid;
    private final String m_description;
    private final DirectoryInfo m_dirInfo;
    private String m_communityId;

    /**
     * Creates a contact info with a description.
     * 
     * @param name
     *            the name.
     * @param privateCommunityId
     *            the community id (not stored).
     * @param displayName
     *            the displayName.
     * @param userId
     *            the userId.
     * @param description
     *            a description of the user.
     * @param dirInfo
     *            a directoryInfo with more details or null
     */
    public ContactInfoImpl(
            String name,
            String privateCommunityId,
            String displayName,
            String userId,
            String description,
            DirectoryInfo dirInfo)
    {
        m_name = name;
        m_userid = userId;
        // The display name is the only name field that can change after construction.
        // setDisplayName replaces it, while the name, id and description keep their constructor
        // values.
        m_displayName = displayName;
        m_description = description;
        m_dirInfo = dirInfo;
    }

    /**
     * Internal constructor.
     * 
     * @param name
     *            the name.
     * @param privateCommunityId
     *            the community id (not stored).
     * @param displayName
     *            the displayName.
     * @param userId
     *            the userId.
     * @param dirInfo
     *            the DirectoryInfo or null
     */
    public ContactInfoImpl(
            String name,
            String privateCommunityId,
            String displayName,
            String userId,
            DirectoryInfo dirInfo)
    {
        // This passes a null description, so getDescription returns null for contacts built
        // through this constructor.
        this(name, privateCommunityId, displayName, userId, null, dirInfo);
    }

    /**
     * Returns the user id given to the constructor, not the name or the display name.
     */
    public String getId()
    {
        return m_userid;
    }

    public String getCommunityId()
    {
        return m_communityId;
    }

    public void setDisplayName(String displayName)
    {
        m_displayName = displayName;
    }

    public String getDescription()
    {
        return m_description;
    }

    public String getDisplayName()
    {
        return m_displayName;
    }

    public String getName()
    {
        return m_name;
    }

	public DirectoryInfo getDirectoryInfo()
    {
    	return m_dirInfo;
    }
}
