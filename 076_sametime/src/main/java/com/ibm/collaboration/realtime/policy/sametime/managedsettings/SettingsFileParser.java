package com.ibm.collaboration.realtime.policy.sametime.managedsettings;

import com.ibm.rcp.managedsettings.provider.SettingGroup;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This parser handles the file format defined for Managed Settings XML files and returns the
 * contents in an easily consumable format.
 */
public class SettingsFileParser extends DefaultHandler {

    /**
     * Only names the logger; each record names this class through CLAZZ_NAME instead.
     */
    private static final String PLUGIN_ID = "com.ibm.rcp.managedsettings.provider.file";
    private static final String MANAGED_SETTINGS = "ManagedSettings";
    private static final String SETTING_GROUP = "settingGroup";
    private static final String SETTING = "setting";
    private static final String NAME = "name";
    private static final String VALUE = "value";
    private static final String IS_LOCKED = "isLocked";
    private static final String OVERWRITE_UNLOCKED = "overwriteUnlocked";
    private static final String RESTART_REQUIRED = "restartRequired";
    private static final String LAST_MOD_DATE = "lastModDate";
    /**
     * Quoted 'T' is a literal separator. Shorter values are parsed with a prefix of this pattern;
     * see startSettingGroupElem.
     */
    private static final String DATE_FORMAT = "yyyyMMdd'T'HHmmssZ";
   
    private Set<String> _settingGroups = null;
    private XMLReader _xmlReader = null;
    private String _url = null;
    /**
     * Reset by startDocument for every parse, so one instance can read several files in turn.
     */
    private boolean _firstElement = true; 
    
    private static final int PARSE_GROUPNAMES = 0;
    private static final int PARSE_ALL = 1;
    /**
     * Set by getUpdates or getSettingGroups before each parse, and decides what the handler
     * collects.
     */
    private int _parseType = -1;
    
    /** Map containing all the update dates. Key is name, value is date (Date) */
    private Map<String, Date> _updateMap = null;
    
    /** The object representing the setting group being parsed. */
    private SettingGroup _currentSettingGroup = null;
    
    /** List of setting groups to update */
    private ArrayList<SettingGroup> _settingGroupUpdates = null;
    
    /** Indicates whether a the restartRequired field has been found on any updated setting */
    private boolean _restartRequiredHit = false;
    
    private static final String CLAZZ_NAME = SettingsFileParser.class.getName();
    private static final Logger _logger = 
        Logger.getLogger(PLUGIN_ID); 
        
        
    /**
     * Constructs a SettingsFileParser object
     */
    public SettingsFileParser() 
    {
        super();
        
        try {
            // A failure here is only logged, not rethrown, so construction still completes.
            this._xmlReader = XMLReaderFactory.createXMLReader();
            _xmlReader.setContentHandler(this);
            // Do not resolve external entities or DTDs referenced by the settings file
            try {
                _xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                _xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                // All three calls share one try, so if an earlier feature is rejected, the later
                // ones are not attempted.
                _xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
            } catch (SAXException featureException) {
                // Feature not supported by this parser
            }
        } catch (SAXException e) {
            _logger.logp(Level.SEVERE, CLAZZ_NAME, "SettingsFileParser", "", e); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
    }
    
    /**
     * Sets the URL for this parser. The URL is typically set before one of the getSettingGroups()
     * or getUpdates() is called. This is necessary in order to provide a helpful error message if 
     * the xml file being parsed is malformed.
     * 
     * @param url The URL associated with the input stream that is sent to getSettingGroups() or
     *        getUpdates() 
     */
    public void setUrl(String url)
    {
        this._url = url;
    }
    
    /**
     * Processing before document parsing begins. 
     */
    public void startDocument() throws SAXException
    {
        this._firstElement = true;
        this._currentSettingGroup = null;
    }
    
    /**
     * Processing at the beginning of a settingGroup element
     * 
     * @param qName The element name
     * @param attributes The attributes associated with the element
     */
    private void startSettingGroupElem(String qName, Attributes attributes)
    {
        String methodName = "startSettingGroupElem"; //$NON-NLS-1$
        
        String name = attributes.getValue(NAME);
        // An empty name is accepted here, unlike for setting elements.
        if (null == name)
        {
            // The setting group has no name
            _logger.logp(Level.SEVERE, CLAZZ_NAME, methodName, NLS.bind(Messages.error_processing_file, new Object[]{_url, NAME, SETTING_GROUP}) );
            // The group is skipped in both modes. No group is current, so its settings are dropped
            // too.
            return;
        }
        
        // When only collecting group names, nothing else is of interest here
        if (_parseType == PARSE_GROUPNAMES)
        {    
            _settingGroups.add(name);
            return;
        }
        
        // Groups the service did not list are never returned, whatever their date.
        if (false == _updateMap.containsKey(name))
        {
            return;
        }
        
        // Ignore the setting group if its date in the file is not later than the date
        // in the update map.
        Date mapDate = _updateMap.get(name);
        boolean needsUpdate = true;
        Date lastModDate = null;
        String lastModDateText = attributes.getValue(LAST_MOD_DATE);
        if (lastModDateText != null)
        {
            // The pattern is cut to the text's length, but never beyond its own, so an 8-character
            // value is parsed with "yyyyMMdd" alone.
            try {
                SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT.substring(0, Math.min(lastModDateText.length(), DATE_FORMAT.length())));
                // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
                // over. A failure leaves lastModDate null.
                format.setLenient(false);
                lastModDate = format.parse(lastModDateText);
            } catch (ParseException | IllegalArgumentException e) {
                if (_logger.isLoggable(Level.WARNING)) {
                    _logger.logp(Level.WARNING, CLAZZ_NAME, methodName, NLS.bind(Messages.warning_problem_parsing_date, lastModDateText), e );
                }
            }
        }
        // If either date is missing, the group is treated as newer and updated.
        if ((null != mapDate) && (null != lastModDate))
        {
            // Equal dates count as up to date, so only a strictly later file date triggers an
            // update.
            if ( (lastModDate.equals(mapDate)) || (lastModDate.before(mapDate)) )
            {
                needsUpdate = false;
            }
        }    
        if (true == needsUpdate)
        {
            this._currentSettingGroup = new SettingGroup(name, lastModDate);
        }
    }
    
    /**
     * Processing at the beginning of a setting element
     * 
     * @param attributes The attributes associated with the element
     */
    private void startSettingElem(Attributes attributes)
    {
        String methodName = "startSettingElem"; //$NON-NLS-1$
        
        String name = attributes.getValue(NAME);
        // A bad setting is skipped, but the rest of its group is still applied.
        if ( (null == name) || (0 == name.length()) )
        {
            _logger.logp(Level.SEVERE, CLAZZ_NAME, methodName, NLS.bind(Messages.error_processing_file, new Object[]{_url, NAME, SETTING}) );
            return;
        }
        String value = attributes.getValue(VALUE);
        if ( (null == value) || (0 == value.length()) )
        {
            _logger.logp(Level.SEVERE, CLAZZ_NAME, methodName, NLS.bind(Messages.error_processing_file, new Object[]{_url, VALUE, SETTING}) );
            return;
        }
        
        // Settings are locked unless the file says otherwise. Boolean.valueOf yields false for any
        // text but "true", in any case.
        boolean isLocked = true;
        String isLockedText = attributes.getValue(IS_LOCKED);
        if (null != isLockedText)
        {
            isLocked = Boolean.valueOf(isLockedText).booleanValue();
        }
        
        boolean overwriteUnlocked = false;
        String overwriteUnlockedText = attributes.getValue(OVERWRITE_UNLOCKED);
        if (null != overwriteUnlockedText)
        {
            overwriteUnlocked = Boolean.valueOf(overwriteUnlockedText).booleanValue();
        }
        
        // Only look up the current preference value once a restartRequired setting is found
        // and no restart has been flagged yet
        if (false == this._restartRequiredHit) 
        {
            boolean restartRequired = false;
            String restartRequiredText = attributes.getValue(RESTART_REQUIRED);
            if (null != restartRequiredText)
            {
                restartRequired = Boolean.valueOf(restartRequiredText).booleanValue();
            }
            
            if (restartRequired == true)
            {
                // The group name is the preference qualifier and the setting name is the key. A
                // missing preference reads as "", which never matches the non-empty value.
                String oldValue = Platform.getPreferencesService().getString(_currentSettingGroup.getName(), name, "", null); //$NON-NLS-1$
                // The comparison ignores case, so a change only in letter case does not flag a
                // restart.
                if (false == oldValue.equalsIgnoreCase(value))
                {
                    this._restartRequiredHit = true;
                }
            }
        }
        

        this._currentSettingGroup.add(name, value, isLocked, overwriteUnlocked);
    }
        
    /**
     * Processing at the beginning of an element
     * 
     * @param uri The namespace qualified URI or "" 
     * @param localName The local name (w/o prefix) or "" if no Namespace processing 
     * @param qName The fully qualified element name or "" 
     * @param attributes The attributes associated with the element
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // The first element must be ManagedSettings, in any case. Otherwise the whole parse aborts
        // with a SAXException.
        if (this._firstElement == true)
        {
            if (qName.equalsIgnoreCase(MANAGED_SETTINGS))
            {
                this._firstElement = false;
            }
            else
            {
                throw new SAXException(NLS.bind(Messages.error_incorrect_file_format, this._url));
            }
        }
        // Element names are matched case-insensitively on qName.
        if (qName.equalsIgnoreCase(SETTING_GROUP))
        {
            startSettingGroupElem(qName, attributes);
        }
        else if ( (qName.equalsIgnoreCase(SETTING)) &&
                  (_parseType == PARSE_ALL) && 
                  (_currentSettingGroup != null) )
        {
            // Settings outside an accepted group, or met while only collecting names, are ignored.
            startSettingElem(attributes);
        }
    }
    
    /**
     * Processing at the end of an element
     * 
     * @param uri The namespace qualified URI or "" 
     * @param localName The local name (w/o prefix) or "" if no Namespace processing 
     * @param qName The fully qualified element name or "" 
     */
    public void endElement (String uri, String localName, String qName) throws SAXException
    {
        if ( (qName.equalsIgnoreCase(SETTING_GROUP)) && 
             (null != _currentSettingGroup) )
        {
            // Groups are added when they close, so they keep file order. A group with no valid
            // settings is still returned.
            _settingGroupUpdates.add(this._currentSettingGroup);
            _currentSettingGroup = null;
        }
    }
    
    /**
     * Gets all setting groups that need to be updated from the supplied Managed Settings XML file
     *  
     * @param inputStream The InputStream belonging to a Managed Settings XML file
     * @param updateMap The list of update information (name/date) from the service to be compared aginst
     *        each settingGroup in the InputStream
     * @return The list of SettingGroup objects that represent settingGroups in the file that have newer 
     *         modification dates then defined in the updateMap. Callers should first ensure there 
     *         is something in there before attempting any updates. 
     * @throws IOException,SAXException
     */
    public ArrayList<SettingGroup> getUpdates(InputStream inputStream, Map<String, Date> updateMap) throws IOException, SAXException
    {
        // All per-call state is reset here. Calls on one instance must not overlap, since they
        // share these fields.
        this._parseType = PARSE_ALL;
        this._updateMap = updateMap;
        this._settingGroupUpdates = new ArrayList<SettingGroup>();
        this._restartRequiredHit = false;
        
        InputSource inputSource = new InputSource(inputStream);
        _xmlReader.parse(inputSource);
        // May be empty when no listed group is newer.
        return _settingGroupUpdates;
    }
    
    /**
     * Gets all settingGroup names from the supplied Managed Settings XML file
     *         
     * @param inputStream The InputStream belonging to a Managed Settings XML file
     * @return Collection containing the names of the settingGroups found in the input stream
     * @throws IOException,SAXException
     */
    public Collection<String> getSettingGroups(InputStream inputStream) throws IOException, SAXException
    {
        this._parseType = PARSE_GROUPNAMES;
        // A HashSet merges duplicate group names and keeps no file order.
        this._settingGroups = new HashSet<String>();
        
        InputSource inputSource = new InputSource(inputStream);
        _xmlReader.parse(inputSource);
        return _settingGroups;
    }
  
    /**
     * @return Indicates whether any of the setting groups returned by getUpdates() contain
     *         a setting with restartRequired="true" and that setting's value is different
     *         than the current value. 
     */
    public boolean isRestartRequired()
    {
        // Only meaningful after getUpdates, which clears it at the start of every call.
        return _restartRequiredHit;
    }
    
}
