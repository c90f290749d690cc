/*
 * Holds the identity values of one contact's history folder and saves them to, or loads them from,
 * a Java Properties file in that folder. saveProperties writes each non-null field, plus the
 * anonymous flag in every case. loadProperties reads all keys back, replacing fields with null for
 * keys that are missing, except the anonymous flag. FilePersonHistory uses the file name to test
 * folder validity and reads the loaded values in processProperties. getServerIDFromCommunity maps
 * a community ID to the server ID that is stored under serverID.
 */
package com.ibm.collaboration.realtime.chat.logging.internal.file;

import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingPlugin;
import com.ibm.collaboration.realtime.chat.logging.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FilePersonProperties
{
    
    /**
     * Also checked directly by FilePersonHistory.isValid to decide whether a folder is a person
     * history.
     */
    public static final String PERSONPROPERTIES_FILENAME = "ChatHistory.properties";

    /**
     * Property keys; renaming any of them would make existing files load with that field missing.
     */
    private static final String PERSONPROPERTIES_SERVER_ID = "serverID";
    private static final String PERSONPROPERTIES_COMMUNITY_ID = "communityID";
    private static final String PERSONPROPERTIES_CONTACT_ID = "contactID";
    private static final String PERSONPROPERTIES_EXTERNAL_ID = "externalID";
    private static final String PERSONPROPERTIES_DISPLAY_ID = "displayID";
    
    
    private static final String PERSONPROPERTIES_GW_COMM_ID = "gwComm";
    private static final String PERSONPROPERTIES_IS_ANON = "isAnon";

    private String itsContactID = null;
    private String itsCommunityID = null;
    private String itsServerID = null;
    /**
     * Stored as the string "1" or "0" so it is written to the file as is.
     */
    private String itsExternalID = null;
    private String itsDisplayID = null;
    
    
    private String itsGWCommID = null;
    private boolean itsIsAnon = false;

    private static final Logger logger = Logger.getLogger( ChatLoggingPlugin.class.getPackage().getName() );

    public FilePersonProperties()
    {
        
    }

    public String getCommunityID()
    {
        return itsCommunityID;
    }

    public void setCommunityID(String communityID)
    {
        itsCommunityID = communityID;
    }

    public String getContactID()
    {
        return itsContactID;
    }

    public void setContactID( String contactID )
    {
        itsContactID = contactID;
    }

    public String getExternalIDStr()
    {
        return itsExternalID;
    }

    /**
     * True only for exactly "1"; null, "0" or "true" all give false.
     */
    public boolean getExternalID()
    {
        if( itsExternalID != null && itsExternalID.equals( "1" ) )
            return true;
        
        return false;
    }

    public void setExternalID( boolean externalID )
    {
        itsExternalID = (externalID ? "1" : "0");
    }

    public String getDisplayID()
    {
        return itsDisplayID;
    }

    public void setDisplayID( String displayID )
    {
        itsDisplayID = displayID;
    }

    public String getServerID()
    {
        return itsServerID;
    }

    public void setServerID(String serverID)
    {
        itsServerID = serverID;
    }
    
    public String getGWCommID()
    {
      return itsGWCommID;
    }

    
    public void setGWCommID(String gwCommID)
    {
      itsGWCommID = gwCommID;
    }

    public boolean isAnonymous()
    {
      return itsIsAnon;
    }
    
    public void setIsAnonymous(boolean _isAnon)
    {
      itsIsAnon = _isAnon;
    }

    /**
     * Returns false without writing unless the directory exists. An existing file is replaced.
     * Exceptions are logged at FINE and give false.
     */
    public boolean saveProperties( File personDirectory )
    {
        boolean rc = false;

        
        if( personDirectory != null && personDirectory.exists() && personDirectory.isDirectory() )
        {
            Properties personProperties = new Properties();

            
            if( itsServerID != null )
                personProperties.setProperty( PERSONPROPERTIES_SERVER_ID, itsServerID );

            if( itsCommunityID != null )
                personProperties.setProperty( PERSONPROPERTIES_COMMUNITY_ID, itsCommunityID );

            if( itsContactID != null )
                personProperties.setProperty( PERSONPROPERTIES_CONTACT_ID, itsContactID );

            if( itsExternalID != null )
                personProperties.setProperty( PERSONPROPERTIES_EXTERNAL_ID, itsExternalID );

            if( itsDisplayID != null )
                personProperties.setProperty( PERSONPROPERTIES_DISPLAY_ID, itsDisplayID );
            
            if( itsGWCommID != null )
              personProperties.setProperty( PERSONPROPERTIES_GW_COMM_ID, itsGWCommID );

            // Always written, as "true" or "false", so the key is present even when the flag is
            // false.
            personProperties.setProperty(PERSONPROPERTIES_IS_ANON, String.valueOf(itsIsAnon));
            

            try
            {
                
                File outputFile = new File( personDirectory.getAbsolutePath() + File.separator + PERSONPROPERTIES_FILENAME );
                FileOutputStream outStream = new FileOutputStream( outputFile );
                try
                {
                    // Properties.store writes this text as a header comment line, followed by a
                    // timestamp line.
                    personProperties.store( outStream, "Chat History Properties" );
                }
                finally
                {
                    // Closed in finally so the stream is released even if store throws; an
                    // exception from close also makes the save return false.
                    outStream.close();
                }

                // Reached only after both store and close succeed.
                rc = true;
            }
            catch( Exception e )
            {
                if( logger.isLoggable( Level.FINE ) )
                {
                    logger.log( Level.FINE, LogMessages.FilePersonProperties_11 + personDirectory.getAbsolutePath(), e );
                }
            }
        }

        return rc;
    }

    /**
     * Returns false if the directory or a readable file is missing, or if reading throws. Fields
     * are assigned only after a full load, so a failed read leaves the previous values.
     */
    public boolean loadProperties( File personDirectory )
    {
        boolean rc = false;

        if( personDirectory != null )
        {
            
            if( personDirectory.exists() && personDirectory.isDirectory() )
            {
                
                File propertiesFile = new File( personDirectory.getAbsolutePath() + File.separator + PERSONPROPERTIES_FILENAME );

                if( propertiesFile.exists() && propertiesFile.canRead() )
                {
                    Properties personProperties = new Properties();
                    try
                    {
                        
                        BufferedInputStream inStream = new BufferedInputStream( new FileInputStream( propertiesFile ) );

                        
                        try
                        {
                            personProperties.load( inStream );
                        }

                        
                        finally
                        {
                            inStream.close();
                        }

                        
                        // A key missing from the file sets its field to null and overwrites any
                        // earlier value.
                        itsServerID = personProperties.getProperty( PERSONPROPERTIES_SERVER_ID );
                        itsCommunityID = personProperties.getProperty( PERSONPROPERTIES_COMMUNITY_ID );
                        itsContactID = personProperties.getProperty( PERSONPROPERTIES_CONTACT_ID );
                        itsExternalID = personProperties.getProperty( PERSONPROPERTIES_EXTERNAL_ID );
                        itsDisplayID = personProperties.getProperty( PERSONPROPERTIES_DISPLAY_ID );
                        
                        itsGWCommID = personProperties.getProperty( PERSONPROPERTIES_GW_COMM_ID );
                        if(itsGWCommID != null) 
                        {
                          // A whitespace-only value such as "  " becomes null, the same as a
                          // missing key.
                          itsGWCommID = itsGWCommID.trim();
                          if(itsGWCommID.length()==0)
                              itsGWCommID = null;
                        }

                        
                        String isAnon = personProperties.getProperty( PERSONPROPERTIES_IS_ANON );
                        // A missing or empty isAnon key keeps the current flag instead of
                        // resetting it.
                        if(isAnon != null && isAnon.length() > 0)
                        {
                          // Boolean.valueOf is true only for "true" in any case; "1" or "yes" give
                          // false.
                          itsIsAnon = Boolean.valueOf(isAnon).booleanValue();
                        }
                      
                        rc = true;
                    }
                    catch( Exception e )
                    {
                        if( logger.isLoggable( Level.FINE ) )
                        {
                            logger.log( Level.FINE, LogMessages.FilePersonProperties_12 + propertiesFile.getAbsolutePath(), e );
                        }
                    }
                }
            }
        }

        return rc;
    }

    /**
     * Returns null if the community service is unavailable, the community is unknown, or any
     * exception is thrown.
     */
    public static String getServerIDFromCommunity(String communityID)
    {
        String rc = null;

        
        try
        {
            CommunityServiceInternal commMgr = (CommunityServiceInternal) ( ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE) );
            if( commMgr != null )
            {
                CommunityInternal community = commMgr.getCommunityInternal( communityID );
                if( community != null )
                    rc = community.getServerId();
            }
        }
        catch( Exception e )
        {
            
        }

        return rc;
    }
}
