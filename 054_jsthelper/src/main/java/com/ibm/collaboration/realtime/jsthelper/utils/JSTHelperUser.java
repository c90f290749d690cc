/*
 * Holds a user's name and id, both fixed at construction; XMLHelper.toBytes writes each non-empty
 * one as a child element.
 */
package com.ibm.collaboration.realtime.jsthelper.utils;

public class JSTHelperUser {
    
    private final String m_Name;
    private final String m_Id;
    
    public JSTHelperUser(final String name, final String id)
    {
        m_Name = name;
        m_Id = id;
    }

    public String getName()
    {
        return m_Name;
    }

    public String getId()
    {
        return m_Id;
    }
}
