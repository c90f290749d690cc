/*
 * Builds and parses the XML meta tags that tie a stored chat transcript to its community,
 * initiator, topic, creation time and last activity time. One constructor takes these values
 * directly; the other parses a meta string with a SAX handler and then resolves the parsed host,
 * provider ID and user name to a community ID, first through a static cache and then through the
 * community service, caching any match it finds. getAsStringArray renders the tags lazily and
 * keeps them. setLastActivity rewrites only the final element, which createMetaInfo always fills
 * with the last-activity tag. Times are written with the pattern that has seconds, and parsing
 * also accepts the pattern without them; the shared static formatters are used only inside a lock
 * on them because SimpleDateFormat is not thread-safe.
 */
package com.ibm.collaboration.realtime.exchange.chat.logging;

import com.ibm.collaboration.realtime.chat.logging.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.util.EncoderDecoder;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * The chat meta information consists of:
 * - The host name for the community
 * - The provider ID for the community
 * - The user name used to logon to the community
 * - The person that initiated this chat.  (The chat creator)
 */
public class ChatMetaInfo 
{
	/* Logging */
	private final static Logger logger = Logger.getLogger(ExchangeChatTranscript.class.getPackage().getName());
    
    /* Client host name */
    public static final String META_HOSTNAME = "sametime:hostname"; //$NON-NLS-1$
    /* Client provider ID */
    public static final String META_PROVIDER_ID = "sametime:providerId"; //$NON-NLS-1$
    /* Client user name */
    public static final String META_USERNAME = "sametime:username"; //$NON-NLS-1$
    /* Chat creator */
    public static final String META_INITIATOR = "sametime:initiator"; //$NON-NLS-1$
    /* Chat topic */
    public static final String META_CHAT_TOPIC = "sametime:chatTopic"; //$NON-NLS-1$
    /* Chat create time */
    public static final String META_CREATE_TIME = "sametime:creationTime"; //$NON-NLS-1$
    /* Chat last activity time */
    public static final String META_LAST_ACTIVITY_TIME = "sametime:lastActivityTime"; //$NON-NLS-1$
    
    /* Date pattern for meta times, with seconds */
    private static final String LONG_DATE_FORMAT = "yyyyMMdd-HHmmss (Z)"; //$NON-NLS-1$
    /* Date formatter for meta times, with seconds */
    private static final DateFormat s_longDateFormat = new SimpleDateFormat(LONG_DATE_FORMAT);
    /* Date pattern for meta times, without seconds */
    private static final String LONG_DATE_FORMAT_NOSECS = "yyyyMMdd-HHmm (Z)"; //$NON-NLS-1$
    /* Date formatter for meta times, without seconds */
    private static DateFormat s_longDateFormatNoSecs = new SimpleDateFormat(LONG_DATE_FORMAT_NOSECS);
    
    /* A map to go from the client's description of the community to our community ID */
    private static CommunityMetaInfoToCommunityMap s_metaInfoToCommunityIdMap = new CommunityMetaInfoToCommunityMap();

    /**
     * Cache key for the community lookup: equality and hash both use all three fields, so two keys
     * match only when provider ID, host and user name are all equal.
     */
    private static class CommunityMetaInfoKey
    {
        /**
         * The fields are not final, so the cache can reuse a single lookup key by overwriting them
         * in place.
         */
        String providerId;
        String host;
        String username;
        
        public CommunityMetaInfoKey(String _providerId, String _host, String _username)
        {
            providerId = _providerId;
            host = _host;
            username = _username;
        }
        
        public boolean equals(Object obj)
        {
           boolean equals = false;
           
           if (obj instanceof CommunityMetaInfoKey) {
               CommunityMetaInfoKey other = (CommunityMetaInfoKey) obj;
               
               equals = other.providerId.equals(providerId) && 
                        other.host.equals(host) && 
                        other.username.equals(username);
           }
           
           return equals;
        }

        public int hashCode()
        {
            // Hashes the same three fields that equals compares, which keeps equal keys in the
            // same bucket; Objects.hash accepts null fields.
            return Objects.hash(providerId, host, username);
        }
    }
    
    /**
     * Process-wide cache from (provider ID, host, user name) to community ID, shared by all
     * instances through a static field; both operations lock on the cache instance.
     */
    private static class CommunityMetaInfoToCommunityMap
    {
        private final HashMap<CommunityMetaInfoKey, String> map = new HashMap<CommunityMetaInfoKey, String>();
        /**
         * A single key reused for every lookup to avoid an allocation per call; it is never put
         * into the map, so overwriting its fields cannot disturb stored entries.
         */
        private final CommunityMetaInfoKey findKey = new CommunityMetaInfoKey("", "", "");
        
        public CommunityMetaInfoToCommunityMap()
        {
        }
        
        public String findEntry(String providerId, String hostname, String username)
        {
            String _communityId = null;
            
            // Setting the three fields and calling get must happen under one lock; otherwise a
            // concurrent lookup could overwrite findKey between the assignments and the get.
            synchronized (this) {
                findKey.providerId = providerId;
                findKey.host = hostname;
                findKey.username = username;
                
                // Null when no community has been cached for this triple.
                _communityId = map.get(findKey);
            }
            
            return _communityId;
        }
        
        public void addEntry(String providerId, String hostname, String username, String communityId)
        {
            CommunityMetaInfoKey key = 
                new CommunityMetaInfoKey(providerId, hostname, username);
            
            synchronized (this) {
                // The first mapping wins: a later add for the same triple leaves the stored ID
                // unchanged.
                if (null == map.get(key))
                    map.put(key, communityId);
            }
        }
    }
	
	/**
	 * Null when parsing could not resolve a community; createMetaInfo then produces no tags at
	 * all.
	 */
	private String m_communityId;
	private String m_initiatorId;
	private String m_chatTopic;
	/**
	 * Defaults to the construction time and is replaced only by a creation-time tag that parses
	 * successfully.
	 */
	private Date m_date = new Date();
	/**
	 * Stays null after parsing when no last-activity tag parsed; createLastActivityMetaInfo then
	 * falls back to m_date.
	 */
	private Date m_lastActivity;
	/**
	 * Rendered tags, built lazily; the last element always holds the last-activity tag, which
	 * setLastActivity relies on.
	 */
	private String m_metaInfo[];
	
	/**
	 * Fetched lazily from ServiceHub by getCommunityMgr and kept once found.
	 */
	private CommunityServiceInternal m_communityMgr;
	
	/**
	 * The creation and last-activity times are two separate Date objects, both taken at
	 * construction.
	 */
	public ChatMetaInfo(String communityId, String chatCreator, String chatTopic)
	{
	    m_communityId = communityId;
		m_initiatorId = chatCreator;
		m_chatTopic = chatTopic;
		m_lastActivity = new Date();
	}
	
	/**
	 * Any value missing from the string keeps its default: the creation time is the construction
	 * time, and the other fields are null.
	 */
	public ChatMetaInfo(String metaInfo)
	{
	    parse(metaInfo);
	}
	
	public String getChatInitiator()
	{
	    return m_initiatorId;
	}
	
	public String getChatTopic()
	{
	    return m_chatTopic;
	}
	
    public Date getDate()
    {
        return m_date;
    }
    
	/**
	 * Built on the first call and kept. If there is no community ID, or the community cannot be
	 * found, m_metaInfo stays null; this returns null, and the build is attempted again on the
	 * next call.
	 */
	public String[] getAsStringArray()
	{
	    if (m_metaInfo == null)
	        createMetaInfo();
	    
	    return m_metaInfo;
	}
	
	private void parse(String metaInfo)
    {
	    String hostName = null;
	    String providerId = null;
	    String username = null;
	    
        // Parse the string to construct the string array
        try {
            MetaInfoReader reader = new MetaInfoReader();
            // parseMetaInfo catches and logs its own errors, so malformed XML still leaves in the
            // reader any values set before the failure; those values are used below.
            reader.parseMetaInfo(new InputSource(new StringReader(metaInfo)));
            
            hostName = reader.hostname;
            providerId = reader.providerId;
            username = reader.username;
            
            // Only values the reader actually found overwrite the defaults.
            if (null != reader.initiator)
                m_initiatorId = reader.initiator;
            
            if (null != reader.topic)
                m_chatTopic = reader.topic;
            
            if (null != reader.creationTime)
                m_date = reader.creationTime;
            
            if (null != reader.lastActivityTime)
                m_lastActivity = reader.lastActivityTime;
        }
        catch (Throwable t) {
            // Any exception here, such as the one new StringReader throws for a null argument,
            // discards the community identifiers so that no community is resolved.
            hostName = null;
            providerId = null;
            username = null;
        }
        
        // All three values are needed to identify a community; if any one is missing,
        // m_communityId stays null.
        if (null != hostName && null != providerId && null != username)
        {
            // The cache is checked first, so transcripts from the same community do not query the
            // community service each time.
            m_communityId = s_metaInfoToCommunityIdMap.findEntry(providerId, hostName, username);
            
            try {
                // m_communityId has not been initialized.    
                if (null == m_communityId) {
                    getCommunityMgr();
                    
                    if (null != m_communityMgr)
                    {
                        // The candidates are the communities on the same host. A match needs the
                        // same provider ID and a parsed user name equal to the community's user ID
                        // or to its user name. The loop condition ends the search at the first
                        // match.
                        CommunityInternal[] communities = m_communityMgr.getCommunitiesByHost(hostName);
                        
                        for (int communityIdx = 0; null == m_communityId && communityIdx < communities.length; communityIdx++)
                        {
                            if ((communities[communityIdx].getUserId().equals(username) || username.equals(communities[communityIdx].getUsername()))
                                && communities[communityIdx].getProviderId().equals(providerId))
                            {
                                m_communityId = communities[communityIdx].getId();
                                // Caches the triple exactly as parsed, so later metadata with the
                                // same values resolves without calling the service.
                                s_metaInfoToCommunityIdMap.addEntry(providerId, hostName, username, m_communityId);
                            }
                        }
                    }
                }
            }
            catch (Throwable t) 
            {
                // Any failure during the service lookup leaves the chat without a community rather
                // than letting the error escape the constructor.
                m_communityId = null;
            }
            
        }
    }
	
	/**
	 * Emits tags in a fixed order: host, provider ID, user name, creation time, then the initiator
	 * and topic when they are set, and finally last activity. Host, provider ID and user name come
	 * from the current community record, not from parsed text.
	 */
	private void createMetaInfo()
	{
	    if (m_communityId != null) 
	    {
	        try {
                if (null != getCommunityMgr()) 
                {
                    CommunityInternal communityInfo = getCommunityMgr().getCommunityInternal(m_communityId);
                    if (null != communityInfo)
                    {
                        List stringContent = new ArrayList();
                        
                        StringBuffer meta = new StringBuffer();
                        meta.append("<meta name=\""); //$NON-NLS-1$
                        meta.append(META_HOSTNAME);
                        meta.append("\" content=\""); //$NON-NLS-1$
                        meta.append(communityInfo.getHost());
                        meta.append("\"/>"); //$NON-NLS-1$
                        stringContent.add(meta.toString());
                        
                        StringBuffer providerId = new StringBuffer();
                        providerId.append("<meta name=\""); //$NON-NLS-1$
                        providerId.append(META_PROVIDER_ID);
                        providerId.append("\" content=\""); //$NON-NLS-1$
                        providerId.append(communityInfo.getProviderId());
                        providerId.append("\"/>"); //$NON-NLS-1$
                        stringContent.add(providerId.toString());
                        
                        StringBuffer username = new StringBuffer();
                        username.append("<meta name=\""); //$NON-NLS-1$
                        username.append(META_USERNAME);
                        username.append("\" content=\""); //$NON-NLS-1$
                        username.append(communityInfo.getUsername());
                        username.append("\"/>"); //$NON-NLS-1$
                        stringContent.add(username.toString());
                        
                        StringBuffer chatCreationDate = new StringBuffer();
                        chatCreationDate.append("<meta name=\""); //$NON-NLS-1$
                        chatCreationDate.append(META_CREATE_TIME);
                        chatCreationDate.append("\" content=\""); //$NON-NLS-1$
                        // The format is applied under a lock on the shared formatter. The pattern
                        // gives eight date digits, a dash, six time digits, a space and the zone
                        // offset in parentheses.
                        synchronized (s_longDateFormat) { chatCreationDate.append(s_longDateFormat.format(m_date)); }
                        chatCreationDate.append("\"/>"); //$NON-NLS-1$
                        stringContent.add(chatCreationDate.toString());
                        
                        if (null != m_initiatorId)
                        {
                            StringBuffer creatorInfo = new StringBuffer();
                            creatorInfo.append("<meta name=\""); //$NON-NLS-1$
                            creatorInfo.append(META_INITIATOR);
                            creatorInfo.append("\" content=\""); //$NON-NLS-1$
                            // The initiator and topic are written through encodeOld, and
                            // MetaInfoReader reverses this with decodeOld; host, provider ID and
                            // user name are written without encoding.
                            creatorInfo.append(EncoderDecoder.encodeOld(m_initiatorId));
                            creatorInfo.append("\"/>"); //$NON-NLS-1$
                            stringContent.add(creatorInfo.toString());
                        }
                        
                        if (null != m_chatTopic)
                        {
                            StringBuffer topic = new StringBuffer();
                            topic.append("<meta name=\""); //$NON-NLS-1$
                            topic.append(META_CHAT_TOPIC);
                            topic.append("\" content=\""); //$NON-NLS-1$
                            topic.append(EncoderDecoder.encodeOld(m_chatTopic));
                            topic.append("\"/>"); //$NON-NLS-1$
                            stringContent.add(topic.toString());
                        }
                        
                        // always generate the last activity time
                        stringContent.add(createLastActivityMetaInfo());
                        
                        // The array is sized to the tags collected, six to eight depending on
                        // whether the initiator and topic are present, and toArray fills it in
                        // place.
                        m_metaInfo = new String[stringContent.size()];
                        stringContent.toArray(m_metaInfo);
                    }
                }
            }
            catch (Throwable t) {
                // Errors are logged only at FINE level; m_metaInfo stays null, so the next
                // getAsStringArray call tries again.
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, LogMessages.err_unable_to_access_community_mgr, t);
            }
	    }
	}
	
	/*
	 * Create the meta tag string line for the last activity time on the chat
	 */
	private String createLastActivityMetaInfo()
	{
	    StringBuffer topic = new StringBuffer();
	    
	    topic.append("<meta name=\""); //$NON-NLS-1$
	    topic.append(META_LAST_ACTIVITY_TIME);
	    topic.append("\" content=\""); //$NON-NLS-1$
	    // Falls back to the creation time when no last activity is set, so this tag always has a
	    // value.
	    synchronized (s_longDateFormat) { topic.append(s_longDateFormat.format(null != getLastActivity() ? getLastActivity() : m_date)); }
	    topic.append("\"/>"); //$NON-NLS-1$
	    
	    return topic.toString();
	}
	
	private Date getLastActivity()
	{
	    return m_lastActivity;
	}
	
	public void setLastActivity(Date lastActivity)
	{
	    // The cached array is patched only if it has already been built; otherwise the new time is
	    // used when the tags are first built. Patching the last slot depends on createMetaInfo
	    // always adding this tag last.
	    m_lastActivity = lastActivity;
	    if (null != m_metaInfo)
	        m_metaInfo[m_metaInfo.length - 1] = createLastActivityMetaInfo();
	}
	
	private CommunityServiceInternal getCommunityMgr()
	{
	    if (null == m_communityMgr)
	    {
	        try {
                // A failed lookup leaves the field null, so the next call retries instead of
                // caching the failure.
                m_communityMgr = (CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
            }
	        catch (Throwable t)
	        {
	            m_communityMgr = null;
	        }
	    }
	    
	    return m_communityMgr;
	}
	
    /**
     * SAX handler that stores recognised meta tag values in public fields, which parse reads after
     * parsing finishes.
     */
    private class MetaInfoReader extends DefaultHandler
    {
        public String hostname = null;
        public String providerId = null;
        public String username = null;
        
        public String initiator = null;
        public String topic = null;
        public Date creationTime = null;
        public Date lastActivityTime = null;
        
        public void parseMetaInfo(InputSource input)
        {
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                // Do not resolve external entities or DTDs
                setFeatureQuietly(factory, "http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                setFeatureQuietly(factory, "http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                setFeatureQuietly(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
                // Any feature the parser implementation rejects is logged and skipped by
                // setFeatureQuietly, so parser creation still goes ahead.
                SAXParser parser = factory.newSAXParser();
                
                // Parse errors are logged at FINE level and swallowed; fields set before the error
                // keep their values.
                parser.parse(input, this);
            }
            catch (Throwable t)
            {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, t.getMessage(), t);
            }
            
            return;
        }

        /*
         * Set a parser feature, ignoring parsers that do not support it.
         */
        private void setFeatureQuietly(SAXParserFactory factory, String feature, boolean value)
        {
            try {
                factory.setFeature(feature, value);
            }
            catch (Throwable t) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, t.getMessage(), t);
            }
        }
        
        /*
         * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
         */
        public void startElement(String namespaceURI, String localName, String name, Attributes attributes) throws SAXException
        {
            // Matches on the qualified name, so only elements named exactly meta are read. The
            // name attribute selects the field. Host, provider ID and user name accept a content
            // or a contents attribute; the other tags read only content.
            if (name.equals("meta")) { //$NON-NLS-1$
                int nameIdx = attributes.getIndex("name");  //$NON-NLS-1$
                
                if (nameIdx >= 0) {
                    String metaName = attributes.getValue(nameIdx);
                    
                    // This test is not joined to the chain below by else, but the meta names are
                    // distinct constants, so at most one branch applies to a tag.
                    if (metaName.equals(META_HOSTNAME)) {
                        int contentIdx = attributes.getIndex("content"); //$NON-NLS-1$
                        if (contentIdx < 0)
                            contentIdx = attributes.getIndex("contents"); //$NON-NLS-1$
                        
                        if (contentIdx >= 0)
                            hostname = attributes.getValue(contentIdx);
                    }
                    
                    if (metaName.equals(META_PROVIDER_ID)) {
                        int contentIdx = attributes.getIndex("content"); //$NON-NLS-1$
                        if (contentIdx < 0)
                            contentIdx = attributes.getIndex("contents"); //$NON-NLS-1$
                        
                        if (contentIdx >= 0)
                            providerId = attributes.getValue(contentIdx);
                    }
                    else if (metaName.equals(META_USERNAME)) {
                        int contentIdx = attributes.getIndex("content"); //$NON-NLS-1$
                        if (contentIdx < 0)
                            contentIdx = attributes.getIndex("contents"); //$NON-NLS-1$
                        
                        if (contentIdx >= 0)
                            username = attributes.getValue(contentIdx);
                    }
                    else if (metaName.equals(META_INITIATOR)) {
                        int contentIdx = attributes.getIndex("content"); //$NON-NLS-1$
                        if (contentIdx >= 0)
                            initiator = EncoderDecoder.decodeOld(attributes.getValue(contentIdx));
                    }
                    else if (metaName.equals(META_CHAT_TOPIC)) {
                        int contentIdx = attributes.getIndex("content"); //$NON-NLS-1$
                        if (contentIdx >= 0)
                            topic = EncoderDecoder.decodeOld(attributes.getValue(contentIdx));
                    }
                    else if (metaName.equals(META_CREATE_TIME)) {
                        int contentIdx = attributes.getIndex("content"); //$NON-NLS-1$
                        if (contentIdx >= 0) 
                        {
                            String dateString = attributes.getValue(contentIdx);
                            
                            try {
                                
                                DateFormat format;
                                
                                // Picks the pattern by the shape of the time part. A later
                                // duplicate tag overwrites an earlier value.
                                if (timeHasSeconds(dateString))
                                    format = s_longDateFormat;
                                else
                                    format = s_longDateFormatNoSecs;
                                
                                synchronized (format) { creationTime = format.parse(dateString); }
                            }
                            catch (ParseException pe) {
                                // A parse failure resets the value to null, which also erases a
                                // value set by an earlier duplicate tag.
                                creationTime = null;
                            }
                        }
                    }
                    else if (metaName.equals(META_LAST_ACTIVITY_TIME)) 
                    {
                        int contentIdx = attributes.getIndex("content"); //$NON-NLS-1$
                        if (contentIdx >= 0) 
                        {
                            String dateString = attributes.getValue(contentIdx);
                            
                            try {
                                DateFormat format;
                                
                                if (timeHasSeconds(dateString))
                                    format = s_longDateFormat;
                                else
                                    format = s_longDateFormatNoSecs;
                                
                                synchronized (format) { lastActivityTime = format.parse(dateString); }
                            }
                            catch (ParseException pe) {
                                lastActivityTime = null;
                            }
                            
                        }
                    }
                }
            }
        }
    }
    
    /*
     * Determine if the datetime given as a format string contains seconds 
     * as part of it or not.
     */
    private static boolean timeHasSeconds(String dateString)
    {
        // Defaults to true, so a string without a dash, or without a space after it, is parsed
        // with the seconds pattern.
        boolean hasSeconds = true;
        
        /*
         * Here's what we're looking for:
         * <-><H><H><M><M><space>
         * YYYYMMDD-HHMM (ZZZ)
         */
        int spaceIdx = dateString.indexOf('-');
        // The dash must come after at least one character; the pattern shape puts it at index 8.
        if (spaceIdx > 0) {
            
            int endIdx = dateString.indexOf(' ', spaceIdx);
            // A gap of exactly five means four time digits and no seconds: with "yyyyMMdd-HHmm
            // (Z)" the dash is at 8 and the space at 13, giving 5. With seconds the space is at
            // 15, giving 7, and the result stays true.
            if (endIdx > 0 && endIdx - spaceIdx == 5)
                hasSeconds = false;
        }
        
        return hasSeconds;
    }
}
