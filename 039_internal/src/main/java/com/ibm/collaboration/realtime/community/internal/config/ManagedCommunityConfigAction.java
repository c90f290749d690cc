package com.ibm.collaboration.realtime.community.internal.config;

import org.xml.sax.Attributes;

/**
 * Drives actions on the CommunityManager as a result of updating/creating/managing
 * community info. from a Managed Community Config file. 
 *
 */
public class ManagedCommunityConfigAction { 

    /** Name of the managed community action element */
    public static final String MGD_COMM_ACTION           = "managed-community-action";
    /** ID of the managed community the action will operate on */
    public static final String MGD_COMM_ID               = "managed-community-id";
    /** Action type. Values: add, update, delete, reset */
    public static final String TYPE                      = "type";
    /** Whether to restart after the config is processed */
    public static final String RESTART                   = "restart";
    /** Whether to restart without prompting the user */
    public static final String RESTART_NOW_NO_PROMPT     = "restartNowNoPrompt";
    /** Allow overwriting community info. with the same name created on the managed account */
    public static final String OVERWRITE_MGD_ACCT_COMMS  = "overwriteManagedAccountCommunities";
    /** Apply this managed community as the default community username's community. */
    public static final String APPLY_DEF_COMMUNITY_USERNAME  = "applyDefaultCommunityUsername";
    /** Use the contents of config file to create a new config. */
    public static final String CREATE_NEW_CONFIG  = "createNewConfig";
    
    /** Add the community to the config */
    public static final String ADD    = "add";
    /** Update the community in the config */
    public static final String UPDATE = "update";
    /** Delete the community from the config */
    public static final String DELETE = "delete";
    /** Reset the entire config. */
    public static final String RESET = "reset";
    
    // the following integers are internal representations of the types
    
    public static final int TYPE_UNKNOWN    = 0;
    public static final int TYPE_ADD        = 1;
    public static final int TYPE_UPDATE     = 2;
    public static final int TYPE_DELETE     = 3;
    public static final int TYPE_RESET      = 4;
    
    /**
     * Stays TYPE_UNKNOWN until a recognised type value is applied. isValid() rejects that value.
     */
    private int type = TYPE_UNKNOWN;
    /** used to reference the managed community ID */
    private String managedConfigId;
    /** used to restart after the config is processed */
    private String restart;
    /** used to restart w/o prompting the user */
    private String restartNowNoPrompt;
    /** used to overwrite community info. with the same name created on the managed account */
    private String overwriteMgdAccountComms;
    /** used to apply the managed community as the community for the default community username */
    private String applyDefaultCommunityUsername;
    /** used to use the contents of the configuration file to create a new configuration */
    private String createNewConfig;
       
    /**
     * Consume the attributes of the action element
     * @param atts
     */
    public void applyAttributes(Attributes atts) {       
        // Each attribute is taken only when it is non-blank, so an absent or whitespace-only
        // attribute keeps the earlier value. Calling this again merges attributes rather than
        // resetting them. Values are stored untrimmed.
        String type = atts.getValue(TYPE);
        if (type != null && type.trim().length() > 0) {
            setType(type);
        }
        String id = atts.getValue(MGD_COMM_ID);
        if (id != null && id.trim().length() > 0) {
            this.managedConfigId = id;
        }
        String restart = atts.getValue(RESTART);
        if (restart != null && restart.trim().length() > 0) {
            this.restart = restart;
        }
        String restartNowNoPrompt = atts.getValue(RESTART_NOW_NO_PROMPT);
        if (restartNowNoPrompt != null && restartNowNoPrompt.trim().length() > 0) {
            this.restartNowNoPrompt = restartNowNoPrompt;
        }
        String overwriteMgdAccountComms = atts.getValue(OVERWRITE_MGD_ACCT_COMMS);
        if (overwriteMgdAccountComms != null && overwriteMgdAccountComms.trim().length() > 0) {
            this.overwriteMgdAccountComms = overwriteMgdAccountComms;
        }
        String applyDefaultCommunityUsername = atts.getValue(APPLY_DEF_COMMUNITY_USERNAME);
        if (applyDefaultCommunityUsername != null && applyDefaultCommunityUsername.trim().length() > 0) {
            this.applyDefaultCommunityUsername = applyDefaultCommunityUsername;
        }
        String createNewConfig = atts.getValue(CREATE_NEW_CONFIG);
        if (createNewConfig != null && createNewConfig.trim().length() > 0) {
            this.createNewConfig = createNewConfig;
        }
    }
    
    /**
     * Compared ignoring case. An unrecognised value leaves type unchanged. Because the text
     * arrives untrimmed, " add" does not match and the type stays as it was.
     */
    private void setType(String type){
        if (ADD.equals(type.toLowerCase()))
            this.type = TYPE_ADD;
        else if (UPDATE.equals(type.toLowerCase()))
            this.type = TYPE_UPDATE;
        else if (DELETE.equals(type.toLowerCase()))
            this.type = TYPE_DELETE;
        else if (RESET.equals(type.toLowerCase()))
            this.type = TYPE_RESET;
    }

    /**
     * Only TYPE_UNKNOWN and unlisted codes fall to default, which keeps "unknown".
     */
    private String getTypeAsString() {
        String typeStr = "unknown";
        switch (this.type) {
        case TYPE_ADD:
            typeStr = ADD;
            break;
        case TYPE_DELETE:
            typeStr = DELETE;
            break;
        case TYPE_RESET:
            typeStr = RESET;
            break;
        case TYPE_UPDATE:
            typeStr = UPDATE;
            break;
        case TYPE_UNKNOWN:
        default:
            // lots of places use the action's toString() to log 
            // so just return unknown in this case
        }
        return typeStr;
    }
    
    @Override
    public String toString () {
        // Example: type update with id "x" gives "update::x". An unknown type with no id gives
        // "unknown::null".
        StringBuilder s = new StringBuilder(getTypeAsString());
        s.append("::");
        s.append(this.managedConfigId);
        return s.toString();
    }
    
    /**
     * Valid only with a recognised type and a non-empty managed community id.
     */
    public boolean isValid() {
        return (type != TYPE_UNKNOWN && managedConfigId != null && managedConfigId.length() > 0);
    }
    
    public String getManagedConfigId() {
        return managedConfigId;
    }   
    
    public int getType() {
        return this.type;
    }
    
    /**
     * Raw attribute text. It is never parsed here, and null means the attribute was absent or
     * blank.
     */
    public String getRestart() {
        return this.restart;
    }
    
    public String getRestartNowNoPrompt() {
        return this.restartNowNoPrompt;
    }

    public String getOverwriteMgdAccountComms() {
        return overwriteMgdAccountComms; 
    }
    
    public void setOverwriteMgdAccountComms(String overwrite) {
        this.overwriteMgdAccountComms = overwrite; 
    }
    
    /**
     * True only when the stored text parses as "true" in any case. Null, blank or other text gives
     * false. Since values are stored untrimmed, "true " gives false.
     */
    public boolean overwriteMgdAccountComms() {
        boolean overwrite = false;
        if (overwriteMgdAccountComms != null && overwriteMgdAccountComms.trim().length() > 0)
            overwrite = Boolean.parseBoolean(overwriteMgdAccountComms);
        return overwrite; 
    }

    public String getApplyDefaultCommunityUsername() {
        return applyDefaultCommunityUsername; 
    }
    
    public void setApplyDefaultCommunityUsername(String apply) {
        this.applyDefaultCommunityUsername = apply; 
    }
    
    /**
     * Same parsing as overwriteMgdAccountComms(). For example, "TRUE" gives true and "yes" gives
     * false.
     */
    public boolean applyDefaultCommunityUsername() {
        boolean apply = false;
        if (applyDefaultCommunityUsername != null && applyDefaultCommunityUsername.trim().length() > 0)
            apply = Boolean.parseBoolean(applyDefaultCommunityUsername);
        return apply; 
    }
    
    public String getCreateNewConfig() {
        return createNewConfig; 
    }
    
    public void setCreateNewConfig(String createNewConfig) {
        this.createNewConfig = createNewConfig;  
    }
    
    /**
     * Same parsing as overwriteMgdAccountComms(). Null or blank gives false.
     */
    public boolean createNewConfig() {
        boolean createNewConfig = false;
        if (this.createNewConfig != null && this.createNewConfig.trim().length() > 0)
            createNewConfig = Boolean.parseBoolean(this.createNewConfig);
        return createNewConfig; 
    }

    /**
     * Covers the same fields as equals(). restartNowNoPrompt is in neither, so actions that differ
     * only there are equal and hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((applyDefaultCommunityUsername == null) ? 0 : applyDefaultCommunityUsername.hashCode());
        result = prime * result + ((createNewConfig == null) ? 0 : createNewConfig.hashCode());
        result = prime * result + ((managedConfigId == null) ? 0 : managedConfigId.hashCode());
        result = prime * result + ((overwriteMgdAccountComms == null) ? 0 : overwriteMgdAccountComms.hashCode());
        result = prime * result + ((restart == null) ? 0 : restart.hashCode());
        result = prime * result + type;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Fields are compared as raw strings, so "true" and "TRUE" make unequal actions even
        // though both flags parse to true.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ManagedCommunityConfigAction other = (ManagedCommunityConfigAction) obj;
        if (applyDefaultCommunityUsername == null) {
            if (other.applyDefaultCommunityUsername != null)
                return false;
        }
        else if (!applyDefaultCommunityUsername.equals(other.applyDefaultCommunityUsername))
            return false;
        if (createNewConfig == null) {
            if (other.createNewConfig != null)
                return false;
        }
        else if (!createNewConfig.equals(other.createNewConfig))
            return false;
        if (managedConfigId == null) {
            if (other.managedConfigId != null)
                return false;
        }
        else if (!managedConfigId.equals(other.managedConfigId))
            return false;
        if (overwriteMgdAccountComms == null) {
            if (other.overwriteMgdAccountComms != null)
                return false;
        }
        else if (!overwriteMgdAccountComms.equals(other.overwriteMgdAccountComms))
            return false;
        if (restart == null) {
            if (other.restart != null)
                return false;
        }
        else if (!restart.equals(other.restart))
            return false;
        if (type != other.type)
            return false;
        return true;
    }
    
}
