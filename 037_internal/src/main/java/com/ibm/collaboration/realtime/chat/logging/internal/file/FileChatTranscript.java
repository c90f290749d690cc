/*
 * Keeps one chat transcript as an HTML file whose body sits between a start-content and an
 * end-content marker line, holding the text before the first marker as header, the lines between
 * as contents and the text after the second as footer. Loading is lazy: loadTranscriptParts splits
 * the file once, and getters such as getDate, getChatTopic or getCommunityID parse head meta tags
 * or body timestamps the first time they are needed. Messages arrive through append into a pending
 * buffer guarded by muxNewContent, and save hands that buffer to saveToFile, which pads the header
 * to a 1000-character boundary, rewrites it only when needed and otherwise splices the pending
 * text just before the footer. Image sources are switched between absolute file URLs in memory and
 * "./name" paths on disk, and images from other folders are copied beside the transcript after a
 * save. A static cache shared by all instances maps provider, host and username to a community id.
 */
package com.ibm.collaboration.realtime.chat.logging.internal.file;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory;
import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingPlugin;
import com.ibm.collaboration.realtime.chat.logging.strings.LogMessages;
import com.ibm.collaboration.realtime.chat.logging.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.MailComposer;
import com.ibm.collaboration.realtime.ui.util.HTMLUtils;
import com.ibm.collaboration.realtime.ui.util.HTMLUtilsAdapter;
import com.ibm.collaboration.realtime.util.EncoderDecoder;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.collaboration.realtime.util.StringUtils;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.xml.sax.InputSource;

/**
 * The file an instance writes can change during its life: checkForTimeToChangeFile and
 * applyNewTopicToNWayChatHistoryFile replace m_file, and delete clears it, so paths are read from
 * the field at each use instead of being kept in locals across calls.
 */
public class FileChatTranscript implements IChatTranscript
{

    /**
     * Meta tag names that createMetaInfo writes into the head; updateChatTopic and
     * updateLastActivityDate later find their tags in the header text by searching for the opening
     * of a meta tag with these names.
     */
    public static final String META_HOSTNAME = "sametime:hostname";

    public static final String META_PROVIDER_ID = "sametime:providerId";

    public static final String META_USERNAME = "sametime:username";

    public static final String META_INITIATOR = "sametime:initiator";

    public static final String META_CHAT_TOPIC = "sametime:chatTopic";

    public static final String META_CREATE_TIME = "sametime:creationTime";

    public static final String META_LAST_ACTIVITY_TIME = "sametime:lastActivityTime";

    public static final String CLASS_TIMESTAMP = "showTimestamp tsDisplay"; //$NON-NLS-1$ 

    /**
     * Lookup key for the community-id cache. Equality and hashing use all three strings, so every
     * field must be non-null before the key meets the map; the XOR in hashCode gives the same hash
     * when the same three strings sit in other fields, which only adds collisions.
     */
    private static class CommunityMetaInfoKey {
        String providerId;
        String host;
        String username;
        public CommunityMetaInfoKey(String providerId, String host, String username) {
            this.providerId = providerId;
            this.host = host;
            this.username = username;
        }
        public boolean equals(Object o) {
            if ( o instanceof CommunityMetaInfoKey ) {
                CommunityMetaInfoKey that = (CommunityMetaInfoKey) o;
                if ( that.providerId.equals(this.providerId) &&
                        that.host.equals(this.host) &&
                        that.username.equals(this.username) ) {
                    return true;
                }   
                return false;
            }
            return false;
        }
        public int hashCode() {
            return this.providerId.hashCode() ^ this.host.hashCode() ^ this.username.hashCode();
        }
    }
    /**
     * Shared by every transcript and guarded by synchronizing on the map itself; entries are only
     * added, never removed, so a resolved community id stays cached while the class is loaded.
     */
    private static final HashMap<CommunityMetaInfoKey, String> map = new HashMap<CommunityMetaInfoKey, String>();
    /**
     * One reusable probe key: findEntry overwrites its fields only while it holds the map lock, so
     * a lookup allocates nothing. It is never put into the map, because a stored key would change
     * under later lookups.
     */
    private static final CommunityMetaInfoKey findKey = new CommunityMetaInfoKey("","","");

    /**
     * Returns the cached community id for the triple, or null when none has been added;
     * parseMetaInfo calls this before asking the community service.
     */
    public static String findEntry(String providerId, String host, String username) {
        synchronized(map) {
            findKey.providerId = providerId;
            findKey.host = host;
            findKey.username = username;
            return map.get(findKey);
        }
    }
    
    /**
     * First writer wins: when an id is already cached for the same triple, the new one is dropped.
     * A fresh key object is built here because the map keeps a reference to whatever key is put.
     */
    public static void addEntry(String providerId, String host, String username, String comId) {
        final CommunityMetaInfoKey findKey = new CommunityMetaInfoKey(providerId, host, username);
        synchronized(map) {
            if ( map.get(findKey) == null ) {
                map.put(findKey, comId);
            }
        }
    }

    private static final Logger logger = Logger.getLogger(ChatLoggingPlugin.class.getPackage().getName());

    /**
     * Produces an eight-digit day, a dash, a six-digit time and the zone offset in parentheses;
     * both the creation-time and last-activity meta tags use it.
     */
    private static final String LONG_DATE_FORMAT = "yyyyMMdd-HHmmss (Z)";

    private static final String TAG_IMG = "img";

    private static final String TAG_IMG_PARM = "src";
    
    private static final String TAG_IMG_PARM_DATA = "src_data";

    private static final String TAG_LINK = "a";

    private static final String TAG_LINK_PARM = "href";

    /**
     * Shared by all instances for formatting the creation and last-activity meta values.
     */
    static DateFormat s_longDateFormat = new SimpleDateFormat(LONG_DATE_FORMAT);

    private File m_file;

    private CommunityServiceInternal m_communityMgr;

    private String m_headerText = null; // include the first begin body tag, but don't include content tag

    private String m_footerText = null; // contains end body and end html tag

    private StringBuffer m_contents = null; // contents between the start and end tags

    private boolean m_HasContents = false; // flag incase empty string after html tags

    /**
     * Set once from the constructor date and used as the reference day by parseTimestamps.
     */
    private Calendar m_calendarStart;

    /**
     * Scratch calendar: checkForTimeToChangeFile loads the last activity into it, and
     * parseTimestamps builds the derived last-activity time in it.
     */
    private Calendar m_calendarLast;

    private int m_startDayOfYear; // 1 to 365 or 366

    private Date m_date;

    private Date m_lastActivity;

    /**
     * A null partner id is what isChatNWay reads as a multi-party chat.
     */
    private String m_chatPartnerID = null;

    private boolean m_chatPartnerExt = false;

    private boolean m_chatPartnerAnon = false;

    private String m_chatPartnerName = null;

    /**
     * Built lazily by getMetaInfo; stays null while no community id or community is available, so
     * the build is retried on the next call.
     */
    private String[] m_metaInfo;

    private String m_initiator;

    private String m_chatTopic;

    private String m_conversationID;

    private String m_communityID;

    /**
     * Set as soon as meta parsing starts, so a failed parse is not repeated.
     */
    private boolean m_parsedMetaInfo;

    /**
     * Set before parsing, so a failed or empty timestamp scan is not repeated either.
     */
    private boolean m_parsedTimestamps;

    /**
     * True only after loadTranscriptParts found the file on disk; the lazy meta and timestamp
     * parsers skip work when false, since a new file has nothing to read yet.
     */
    private boolean m_existingFile = false;

    /**
     * When set, the first successful properties write in save records the partner and community
     * beside the transcript; the second flag stops repeats.
     */
    private boolean m_SavePersonProperties = false;;

    private boolean m_HaveSavedPersonProperties = false;;

    private boolean m_HasContentsChanged = false; // indicates contents have change since last save

    private boolean m_HasLoadedEntireTranscript = false; // flag used to reduce use memory
    
    /**
     * Filled by append with file URLs of images outside the transcript folder; localizeURLs
     * consults it and save copies the listed files, then empties it.
     */
    private ArrayList<String> m_CopyURLs = new ArrayList<String>(); // list of URLS that must be copied to html folder

    private IChatPersonHistory m_chatPersonHistory = null; //fill in based on user id with chatHistory.

    /**
     * Forces the next saveToFile to rewrite the whole padded header instead of only seeking to the
     * footer.
     */
    private boolean m_headerChanged = false; // specifies that another save is neccessary

    /**
     * Text appended since the last save; append and save both touch it under muxNewContent.
     */
    private StringBuffer m_newContent = null; // contains new contents

    private Object muxNewContent = new Object();

    /**
     * Created on the first save from the name of the transcript's grandparent folder.
     */
    private FolderResourceMgr resourceMgr = null;

    /**
     * Both markers are recognised only as whole lines equal to these strings; a marker with extra
     * spaces on its line is read as ordinary text.
     */
    private static final String START_CONTENT = "<!--START CONTENT-->"; 

    private static final String END_CONTENT = "<!--END CONTENT-->"; 

    /**
     * Two characters long; saveToFile relies on that when it seeks two bytes past the padded
     * header to reach the start marker.
     */
    private static final String NEWLINE = "\r\n"; 
    
    private static final String TEMP_SAVE_FILE_PREFIX = "sametimeSaveTrans";
    
    private static final String TEMP_SAVE_FILE_SUFFIX = ".htm";

    /**
     * <p>
     * Constructor.
     * </p>
     * 
     * @param file file name that contains chat
     */
    public FileChatTranscript(File file)
    {
        // Treats the transcript as starting now.
        this(file, new Date());
    }

    /**
     * <p>
     * Constructor.
     * </p>
     * 
     * @param file file name that contains chat
     * @param date date in which transcript is track
     */
    public FileChatTranscript(File file, Date date)
    {
        // m_lastActivity starts equal to m_date on purpose: getLastActivity reads that equality as
        // "no activity known yet" and, for an existing file, derives the real time from body
        // timestamps.
        m_file = file;
        m_date = date;
        m_lastActivity = m_date;

        m_calendarStart = new GregorianCalendar();
        m_calendarStart.setTime(date);
        // Day of year the transcript belongs to; checkForTimeToChangeFile compares it with today's
        // day to decide on a new file.
        m_startDayOfYear = m_calendarStart.get(Calendar.DAY_OF_YEAR);
        m_calendarLast = new GregorianCalendar();
        m_calendarLast.setTime(date);
    }

    /**
     * Drops the loaded text but leaves m_newContent, so unsaved appends survive; because header
     * and footer become null, the next reader or saveToFile reloads all three parts from disk.
     */
    public void freeTranscriptInMemory()
    {
        m_HasLoadedEntireTranscript = false;
        m_HasContents = false;
        m_contents = null;
        m_headerText = null;
        m_footerText = null;
    }

    /**
     * Splits the file into header, contents and footer once per load. It returns silently when
     * already loaded, when there is no file, or when the file is missing; in the missing case
     * header and footer stay null, which saveToFile treats as nothing valid to write.
     */
    public synchronized void loadTranscriptParts() throws IOException
    {
        if (m_HasLoadedEntireTranscript)
        {
            return;
        }
        if (m_file == null)
        {
            return;
        }
        if (!m_file.exists())
        {
            return;
        }
        // Both flags are set before reading; on an I/O failure the loaded flag is reset so a later
        // call retries, while m_existingFile stays true.
        m_existingFile = true;
        m_HasLoadedEntireTranscript = true;

        BufferedReader br = null;
        try
        {
            FileInputStream fio = new FileInputStream(m_file);
            InputStreamReader isr = new InputStreamReader(fio, "UTF-8");
            br = new BufferedReader(isr);
            String line;

            boolean inContent = false;
            boolean inFooter = false;

            StringBuilder header = new StringBuilder();
            StringBuilder footer = new StringBuilder();

            // Contents are created only when a start marker line appears, so a file without one
            // leaves m_contents null and m_HasContents false.
            m_HasContents = false;
            m_contents = null;
            while ((line = br.readLine()) != null)
            {
                if (line.compareTo(START_CONTENT) == 0)
                {
                    inContent = true;
                    m_HasContents = true;
                    m_contents = new StringBuffer();
                    continue;
                }
                if (line.compareTo(END_CONTENT) == 0)
                {
                    inContent = false;
                    inFooter = true;
                    continue;
                }
                if ( !inContent && !inFooter)
                {
                    // Header and footer lines are rejoined with NEWLINE, but content lines are
                    // joined with no separator at all, so the loaded body is one line however many
                    // it had on disk.
                    header.append(line + NEWLINE);
                    continue;
                }
                else if (inContent)
                {
                    if (m_contents != null)
                        m_contents.append(line);
                }
                else if (inFooter)
                {
                    footer.append(line + NEWLINE);
                }
            }
            br.close();

            // Filled only when still null, so a header or footer set through setHeader or
            // setFooter before loading wins over the one in the file.
            if (m_headerText == null)
            {
                m_headerText = header.toString();
                m_headerText = m_headerText.trim();
            }
            if (m_footerText == null)
            {
                m_footerText = footer.toString();
                m_footerText = m_footerText.trim();
            }
            if (m_contents != null)
            {
                // Turns stored "./name" image paths back into absolute local URLs so the in-memory
                // text displays outside the transcript folder.
                String strContents = unlocalizeURLs(m_contents);
                // Anchor hrefs are run through the default adapter only on Windows when the SWT
                // browser is the real browser class.
                if ( OSUtils.isWin32() && Browser.getRealBrowserClass().getName().equals( "org.eclipse.swt.browser.Browser" )) {
                    HTMLUtils html = new HTMLUtils();
                    html.setAdapter(new HTMLUtilsAdapter());
                    strContents = html.parseTagParm(strContents, TAG_LINK,TAG_LINK_PARM);
                }
                m_contents = null;
                m_contents = new StringBuffer();

                // Hack for use cases where browser is flip but user always sees the same arrow
                // This does not change the transcript log
                String c;
                // Maps every arrow entity to one of the two forms depending on window orientation,
                // so all arrows point the same way on screen; only the in-memory copy changes,
                // never the file.
                if( Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT ) {
                    c = strContents.replaceAll("&#9668;", "&#9658;");
                }
                else {
                    c = strContents.replaceAll("&#9658;", "&#9668;");
                }
                m_contents.append(c.trim());
            }
        }
        catch (IOException ioe)
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException ce)
                {
                }
            }
            m_HasLoadedEntireTranscript = false;
            m_contents = null;
            m_headerText = null;
            m_footerText = null;
            throw ioe;
        }
    }

    /**
     * Wraps loadTranscriptParts and swallows any Throwable after logging it at INFO; callers find
     * out about a failed load only by seeing null header, footer or contents.
     */
    public void loadTranscript()
    {
        try
        {
            loadTranscriptParts();
        }
        catch (Throwable e)
        {
            if (logger.isLoggable(Level.INFO))
            {
                logger.log(Level.INFO, LogMessages.trace_ioClose_exception + m_file, e);
            }
        }
    }

    /**
     * m_date comes from the constructor, so meta parsing runs here only when it was cleared and
     * the file already existed.
     */
    public Date getDate()
    {
        if (m_date == null && !m_parsedMetaInfo && m_existingFile)
        {
            // Get date from start time meta info.
            parseMetaInfo();
        }
        return m_date;
    }

    /**
     * Parses body timestamps when no activity is known or it still equals the start date, which is
     * the constructor's initial state; the parse is attempted at most once per instance.
     */
    public Date getLastActivity()
    {
        if ((m_lastActivity == null || m_date.equals(m_lastActivity)) && !m_parsedTimestamps
                && m_existingFile)
        {
            parseTimestamps();
        }
        return m_lastActivity;
    }

    /**
     * Falls back to the initiator stored in the head meta tags of an existing file.
     */
    public String getChatInitiator()
    {
        if (m_initiator == null && !m_parsedMetaInfo && m_existingFile)
        {
            parseMetaInfo();
        }
        return m_initiator;
    }

    public void setChatInitiator(String initiator)
    {
        m_initiator = initiator;
    }

    public void setChatPartner(String id, boolean external, String name)
    {
        m_chatPartnerID = id;
        m_chatPartnerExt = external;
        m_chatPartnerName = name;
    }

    public void setIsChatPartnerAnonymous(boolean anon)
    {
        m_chatPartnerAnon = anon;
    }

    /**
     * Always a one-element array; the element is null for a multi-party chat.
     */
    public String[] getChatRecipients()
    {
        return new String[]
        { m_chatPartnerID };
    }

    public IChatPersonHistory getChatPersonHistory()
    {
        return m_chatPersonHistory;
    }

    public void setChatPersonHistory(IChatPersonHistory chatPersonHistory)
    {
        m_chatPersonHistory = chatPersonHistory;
    }

    protected String getChatPartnerID()
    {
        return m_chatPartnerID;
    }

    protected boolean getChatPartnerExt()
    {
        return m_chatPartnerExt;
    }

    protected String getChatPartnerName()
    {
        return m_chatPartnerName;
    }

    protected String getConversationID()
    {
        return m_conversationID;
    }

    protected void setConversationID(String id)
    {
        m_conversationID = id;
    }

    public String getChatTopic()
    {
        if (m_chatTopic == null && !m_parsedMetaInfo && m_existingFile)
        {
            parseMetaInfo();
        }
        return m_chatTopic;
    }

    public void setChatTopic(String topic)
    {
        m_chatTopic = topic;
    }

    /**
     * A chat counts as multi-party exactly when no partner id has been set.
     */
    public boolean isChatNWay()
    {
        if (m_chatPartnerID == null)
            return true;
        return false;
    }

    /**
     * Parses existing meta first so createMetaInfo can use the stored community id, initiator,
     * topic and times, then builds the tag list.
     */
    public String[] getMetaInfo()
    {
        if (m_metaInfo == null)
        {
            if (!m_parsedMetaInfo && m_existingFile)
            {
                parseMetaInfo();
            }
            createMetaInfo();
        }
        return m_metaInfo;
    }

    /**
     * Reassembles the full page as header, loaded contents, unsaved new content and footer,
     * loading first. When neither contents nor new content exists, the null buffer is still
     * appended, which StringBuilder writes as the text null.
     */
    public String getContents()
    {
        loadTranscript();
        StringBuilder s = new StringBuilder();

        s.append(m_headerText);

        if (m_contents == null && m_newContent == null)
            s.append(m_contents);
        else
        {
            if (m_contents != null)
                s.append(m_contents);
            if (m_newContent != null)
                s.append(m_newContent);
        }
        s.append(m_footerText);
        return s.toString();
    }

    /**
     * For an existing file the id is resolved from the hostname, provider and username meta tags,
     * through the static cache or the community service.
     */
    public String getCommunityID()
    {
        if (m_communityID == null && !m_parsedMetaInfo && m_existingFile)
        {
            parseMetaInfo();
        }
        return m_communityID;
    }

    public boolean getHasContents()
    {
        return m_HasContents;
    }

    /**
     * Returns only what was loaded from disk, without unsaved appends; an empty body yields null
     * rather than an empty string.
     */
    public String getContentsWithoutHeaderAndFooter()
    {
        loadTranscript();
        return (m_contents != null && m_contents.length() > 0) ? m_contents.toString() : null;
    }

    /**
     * Returns null when there is no file or the URL cannot be built; the failure is logged at
     * SEVERE.
     */
    public URL getContentsURL()
    {
        URL url = null;
        if (m_file != null)
        {
            try
            {
                url = m_file.toURL();
            }
            catch (Throwable t)
            {
                if (logger.isLoggable(Level.SEVERE))
                {
                    logger.log(Level.SEVERE, NLS.bind(LogMessages.err_unable_to_create_file_url,
                            m_file.getAbsolutePath()), t);
                }
            }
        }
        return url;
    }

    public File getContentsFile()
    {
        return m_file;
    }

    /**
     * Inverse of localizeURLs. A src starting with "./" or ".\" becomes the local URL of the same
     * name in the transcript's folder: "./pic.png" for a transcript in folder D becomes the local
     * URL of D plus separator plus "pic.png". With lazy image loading on, src_data is rewritten
     * too; null input gives null.
     */
    private String unlocalizeURLs(StringBuffer contents)
    {
        String strContents = null;
        if (m_file != null && contents != null)
        {
            HTMLUtils html = new HTMLUtils();
            html.setAdapter(new HTMLUtilsAdapter()
                {
                    public String processParm(String parmValue)
                    {
                        if (parmValue.startsWith(".\\") || parmValue.startsWith("./"))
                        {
                            parmValue = FileUtils.getLocalUrl(m_file.getParent() + File.separator
                                    + parmValue.substring(2));
                        }
                        return parmValue;
                    }
                });

            strContents = html.parseTagParm(contents.toString(), TAG_IMG, TAG_IMG_PARM);
            if( PlatformUtil.isImagesLazyLoadingEnabled() ) {
                strContents = html.parseTagParm(strContents, TAG_IMG, TAG_IMG_PARM_DATA);
            }
        }
        else if (contents != null)
        {
            strContents = contents.toString();
        }
        return strContents;
    }

    /**
     * Rewrites file-URL image sources that point into the transcript's folder, or that append
     * recorded in m_CopyURLs, to "./" plus the file name, matching where save copies them; other
     * URLs pass unchanged.
     */
    private String localizeURLs(final String contents)
    {
        final String strNewContent;
        HTMLUtils html = new HTMLUtils();
        html.setAdapter(new HTMLUtilsAdapter()
            {
                public String processParm(String parmValue)
                {
                    if (parmValue.startsWith("file://"))
                    {
                        String file = FileUtils.getLocalFile(parmValue);
                        File testFile = new File(file);
                        boolean ok = false;
                        if (!testFile.getParent().equals(m_file.getParent()))
                        {
                            for (int i = 0; i < m_CopyURLs.size(); i++)
                            {
                                if (parmValue.equals(m_CopyURLs.get(i)))
                                {
                                    ok = true;
                                    break;
                                }
                            }
                        }
                        else
                            ok = true;
                        if (ok)
                        {
                            // Uses the platform separator, so Windows gets ".\name";
                            // unlocalizeURLs accepts both separators when reading back.
                            parmValue = "." + File.separator + testFile.getName();
                        }
                    }
                    return parmValue;
                }
            });

        strNewContent = html.parseTagParm(contents, TAG_IMG, TAG_IMG_PARM);
        if( PlatformUtil.isImagesLazyLoadingEnabled() ) {
            return html.parseTagParm(strNewContent, TAG_IMG, TAG_IMG_PARM_DATA);
        }
        return strNewContent;
    }

    /**
     * <p>
     * Saves the chat transcript to a file.
     * 
     * @return true if the file was saved successfull; false if the file was not (wither because none specified, or
     *         specified file could not be opened for writing.)
     */
    public boolean save()
    {
        // Writes only when content changed since the last save and the logging service is present
        // and logging. Pending text is localized, appended by saveToFile in save mode, then listed
        // images are copied, person properties and the folder index updated.
        boolean rc = false;
        if (m_HasContentsChanged)
        {
            if (FileLoggingService.getInstance() != null
                    && FileLoggingService.getInstance().isLogging())
            {
                /*
                 * This code forces the contents to be saved even if chat is not active and user simply clicked save on
                 * already opened chat editor m_contents is not the combined header and new contents. This is used only
                 * to save to disk.
                 */
                m_HasContentsChanged = false;
                synchronized(muxNewContent) {
                    if (resourceMgr == null)
                    {
                        // The grandparent folder is the one deleteTranscript treats as the person
                        // folder; its name keys the resource manager.
                        resourceMgr = new FolderResourceMgr(m_file.getParentFile().getParentFile()
                            .getName());
                    }
                    if (m_newContent != null)
                    {
                        // Day resources see the pending text with absolute URLs, before
                        // localizeURLs rewrites it.
                        resourceMgr.addDayResources(m_lastActivity, m_newContent.toString());
                    }
                    if (m_newContent != null)
                    {
                        String s = localizeURLs(m_newContent.toString());
                        m_newContent = new StringBuffer();
                        m_newContent.append(s);
                    }
                    // Type 1 with save mode on: the header is rewritten only when needed and the
                    // pending text is appended as already localized, without saveImagesToo.
                    rc = saveToFile(m_file, 1, false, true);
                    if (!rc)
                    {
                        m_HasContentsChanged = true;
                    }
                    // After a completed write saveToFile has already nulled m_newContent, so this
                    // restores absolute URLs only when the write stopped before that point.
                    if (m_newContent != null)
                    {
                        String s = unlocalizeURLs(m_newContent);
                        m_newContent = new StringBuffer();
                        m_newContent.append(s);
                    }
                }
                // Images are copied only after a successful write. A source already inside the
                // folder is skipped; a same-named file in the folder is deleted and replaced. The
                // list is emptied afterwards even when single copies failed.
                if ( rc && m_CopyURLs.size() > 0 )
                {
                    // Copy all images
                    for (int i = 0; i < m_CopyURLs.size(); i++)
                    {
                        try
                        {
                            File f = new File(FileUtils.getLocalFile(m_CopyURLs.get(i)));
                            if (f.exists())
                            {
                                File f1 = new File(m_file.getParent(), f.getName());
                                if (!f.equals(f1))
                                {
                                    if (f1.exists())
                                        f1.delete();
                                    FileUtils.copy(f, f1);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            if (logger.isLoggable(Level.SEVERE))
                            {
                                logger.log(Level.SEVERE, NLS.bind(LogMessages.FileChatTranscript_9,
                                        m_CopyURLs.get(i)), e);
                            }
                        }
                    }
                    m_CopyURLs = null;
                    m_CopyURLs = new ArrayList<String>();
                }
                // Retried on each later save until saveProperties reports success, then never
                // written again by this instance.
                if (m_SavePersonProperties && !m_HaveSavedPersonProperties)
                {
                    // Save the community id associated with this chat room.
                    FilePersonProperties fp = new FilePersonProperties();
                    fp.setServerID(
                            FilePersonProperties.getServerIDFromCommunity(m_communityID));
                    fp.setCommunityID(m_communityID);
                    fp.setContactID(getChatPartnerID());
                    fp.setExternalID(getChatPartnerExt());
                    fp.setDisplayID(getChatPartnerName());
                    fp.setIsAnonymous(m_chatPartnerAnon);
                    if (fp.saveProperties(m_file.getParentFile().getParentFile()))
                        m_HaveSavedPersonProperties = true;
                }
                // Now add this to the index
                FolderLogPerson entry = new FolderLogPerson();
                entry.setFolderName(m_file.getParentFile().getParentFile().getName());
                // The multi-party folder uses its own name as contact id and a localized title,
                // with no community or partner details.
                if (entry.getFolderName().equals("[multi-way]")) {
                    entry.setDisplayName(Messages.multi_chat_title);
                    entry.setContactId(entry.getFolderName());
                }
                else {
                    entry.setContactId(getChatPartnerID());
                    entry.setDisplayName(getChatPartnerName());
                    entry.setCommunityId(m_communityID);
                    entry.setIsExternal(getChatPartnerExt());
                    entry.setIsAnonymous(m_chatPartnerAnon);
                }
                FolderLogPersonMgr mgr = new FolderLogPersonMgr();
                mgr.addPersonFolder(entry);
            }
        }

        return rc;
    }

    /**
     * <p>
     * Save contents to file specified by File utilizing the specifed type.
     * </p>
     * <p>
     * Note if calling this method then one should assure that the header and footer contain date and time stamps.
     * </p>
     * 
     * @param file save contents to file
     * @param type file type i.e. txt, html, xml etc.
     */
    public boolean saveToFile(File file, int type)
    {
        // Type 1 writes HTML and copies images beside the target, type 2 writes plain text through
        // an XSL transform, and any other value writes HTML without copying images.
        return saveToFile(file, type, false);
    }

    /**
     * <p>
     * Save contents to file specified by File utilizing the specifed type.
     * </p>
     * <p>
     * Note if calling this method then one should assure that the header and footer contain date and time stamps.
     * </p>
     * 
     * @param file save contents to file
     * @param type file type i.e. txt, html, xml etc.
     * @param overwriteContent
     */
    public boolean saveToFile(File file, int type, boolean overwriteContent)
    {
        // With overwriteContent true an existing target is truncated first and fully rewritten
        // from the loaded contents.
        return saveToFile(file, type, overwriteContent, false);
    }
    
    /**
     * <p>
     * 
     * @param overwriteContent - indicates if should overwrite file with orignal content, remove newer adds
     * @param fromSave - is called from save
     */
    private synchronized boolean saveToFile(File file, int type, boolean overwriteContent, boolean fromSave)
    {
        // Header and footer must be in memory; when missing they are loaded, and if still missing
        // nothing is written, so a broken load cannot overwrite a good file.
        boolean ok = false;
        if (file == null)
            return ok;

        if (m_headerText == null || m_footerText == null)
        {
            loadTranscript();
            // Bail out if nothing loaded, otherwise we could end up overwriting
            // good file with invalid content.
            if( m_headerText == null || m_footerText == null ) {
                return ok;
            }
        }

        // Anchor fixing is applied to pending text on every call, which leaves the buffer
        // unchanged off Windows or with another browser.
        m_newContent = fixAnchorHRefs(m_newContent);
        
        // Exports and overwrites need the full old contents in memory to write them; a plain save
        // only appends and does not load them.
        if (!fromSave || overwriteContent) {
            loadTranscript();
            m_contents = fixAnchorHRefs(m_contents);
        }
        File srcFile = null;
        RandomAccessFile destRAF = null;
        
        try
        {
            boolean fileChanged = false;
            // A freshly created target sets fileChanged, which forces a full header-and-contents
            // write below.
            if (!file.exists())
            {
                File parent = file.getParentFile();
                if (!parent.exists())
                {
                    parent.mkdirs();
                }
                fileChanged = file.createNewFile();
            }
            else if ( overwriteContent )
            {
                // Truncate the existing file.
                try { 
                    // Opening a FileWriter without append mode cuts the file to zero length.
                    BufferedWriter out = new BufferedWriter(new FileWriter(file));
                    out.write("");
                    out.close();
                }
                catch (IOException e)
                {
                    // Ignore error at this time.
                }
            }

            // The exact tail written after the contents. Seeking back by its length reaches the
            // footer start only when every footer character takes one byte in UTF-8, since the
            // length counts characters and the file offset counts bytes.
            String ends = NEWLINE + END_CONTENT + NEWLINE + m_footerText;

            // Type 2 writes the HTML into a temporary file, which saveAsPlainText later transforms
            // into the real target.
            if (type == 2)
            {
                // write to a temporary file first, then transform it to plain text
                srcFile = File.createTempFile(TEMP_SAVE_FILE_PREFIX, TEMP_SAVE_FILE_SUFFIX);
                destRAF = new RandomAccessFile(srcFile, "rw");  //$NON-NLS-1$
                fileChanged = true;
            }
            else
            {
                destRAF = new RandomAccessFile(file, "rw"); //$NON-NLS-1$
            }

            if (m_headerChanged || fileChanged || overwriteContent)
            {
                // Header info has changed, should overwrite entire header
                m_headerChanged = false;
                boolean contentOK = false;
                // Pads with spaces to the next multiple of 1000 characters, always adding at least
                // one. A 2350-character header gets 650 spaces to reach 3000; one of exactly 2000
                // gets 1000 spaces, also reaching 3000; an empty header becomes 1000 spaces.
                StringBuilder header = new StringBuilder(16384); 
                header.append(m_headerText);
                int pageSize = 1000;
                int size = header.length();
                int totalPageBlocks = size / pageSize; // find total blocks in chars 
                int addedSpaces = (totalPageBlocks+1)*pageSize  - header.length();
                // Pad the header to a page boundary so the start content marker
                // always sits at the same alignment.
                
                for (int i = 0 ; i < addedSpaces; i++) {
                    header.append(' ');
                }
                // If the header on disk has the same padded byte length, the start marker line
                // begins right after it plus the two-byte NEWLINE, and only the header bytes need
                // overwriting. A header that grew past a boundary moves the marker, so contents
                // are rewritten from memory.
                if (!fileChanged && !overwriteContent)
                {
                    // Check whether the start content marker follows the header.
                    // Seek beyond the padded header and its line break.
                    destRAF.seek(header.toString().getBytes("utf8").length + 2);
                    // RandomAccessFile.readLine reads each byte as one character, which is enough
                    // because the marker is plain ASCII.
                    String line = destRAF.readLine();
                    if (line != null && line.contains(START_CONTENT))
                    {
                        // good to append
                        contentOK = true;
                    }
                    // A plain save unloads the contents afterwards, so they are reloaded here
                    // before the rewrite; the new header is kept because loading fills header and
                    // footer only when null.
                    if (!contentOK && m_contents == null)
                    {
                        // content disappearred
                        destRAF.close();
                        loadTranscript();
                        m_contents = fixAnchorHRefs(m_contents);
                        destRAF = new RandomAccessFile(file, "rw");
                    }
                }
                // Full rewrite: marker, then the old contents, with images copied beside the
                // target and their sources rewritten for type 1.
                if (!contentOK)
                {
                    // Replace the header.
                    header.append(NEWLINE + START_CONTENT + NEWLINE);
                    if (m_contents != null)
                    {
                        if (type == 1)
                        {
                            saveImagesToo(file.getParentFile(), header, m_contents.toString());
                        }
                        else
                        {
                            header.append(m_contents);
                            header.append(NEWLINE);
                        }
                    }
                }
                // When the marker was found, the padded header has the same byte length, so this
                // overwrite stops exactly before the marker line and leaves the body untouched.
                destRAF.seek(0);
                destRAF.write(header.toString().getBytes("UTF-8"));
                if ( contentOK ) {
                    // Seek to start of footer.
                    destRAF.seek(destRAF.length()-ends.length());
                }
            }
            else
            {
                // Header contents are the same, seek start of footer
                // so we can insert any new content prior to footer.
                destRAF.seek(destRAF.length() - ends.length());
            }
            // Append any new content
            if (m_newContent != null)
            {
                destRAF.write(NEWLINE.getBytes("UTF-8"));
                if ( fromSave ) {
                    destRAF.write(new String(m_newContent.toString()).getBytes("UTF-8"));
                }
                else {
                    if (type == 1)
                    {
                        StringBuilder sb = new StringBuilder();
                        saveImagesToo(file.getParentFile(), sb, m_newContent.toString());
                        destRAF.write(sb.toString().getBytes("UTF-8"));
                    }
                    else
                    {
                        destRAF.write(new String(m_newContent.toString()).getBytes("UTF-8"));
                    }
                }
                // only the transcript's own file holds them now; after a Save As they stay unsaved
                if ( fromSave ) {
                    m_newContent = null;
                }
            }
            
            // Delete old ending adjust file pointer
            destRAF.write(ends.getBytes("UTF-8"));
            destRAF.setLength(destRAF.getFilePointer());
            destRAF.close();
            // After a normal save the body is dropped from memory and the loaded flag cleared, so
            // only header and footer stay resident until the next reload.
            if ( fromSave ) {
                m_contents = null;
                m_HasLoadedEntireTranscript = false;
            }
            
            // For plain text the result depends on the transform; the temporary HTML file is
            // deleted either way.
            if ( type == 2 ) {
                if (srcFile != null  )
                {
                    ok = saveAsPlainText(srcFile,file);
                    srcFile.delete();
                }
            }
            else {
                ok = true;
            }
        }
        catch (Throwable t)
        {
            // Any failure leaves ok false, closes the file if open and removes the temporary file;
            // the error is logged at SEVERE, not rethrown.
            if (logger.isLoggable(Level.SEVERE))
            {
                logger.log(Level.SEVERE, NLS.bind(
                        LogMessages.err_failed_to_save_chat_transcript, file.getAbsolutePath()), t);
            }
            if (destRAF != null)
            {
                try
                {
                    destRAF.close();
                }
                catch (IOException e)
                {
                }
            }
            if (srcFile != null)
            {
                srcFile.delete();
            }
        }
        return ok;
    }
    
    /**
     * Returns a new buffer with anchor hrefs passed through the default adapter on Windows with
     * the SWT browser; otherwise, and for null, returns the argument itself.
     */
    private StringBuffer fixAnchorHRefs( StringBuffer content ) {
        // Rewrite anchor hrefs when the SWT browser is used on Windows
        if (null != content) {
            if ( OSUtils.isWin32() && Browser.getRealBrowserClass().getName().equals( "org.eclipse.swt.browser.Browser" )) {
                HTMLUtils html = new HTMLUtils();
                html.setAdapter(new HTMLUtilsAdapter());
                String s = html.parseTagParm(content.toString(), TAG_LINK,TAG_LINK_PARM);
                content = new StringBuffer();
                content.append(s);
            }
        }
        return content;
    }

    /**
     * <p>
     * Save any images associated w/ content to the given directory.
     * </p>
     * 
     * @param dir save images to this directory
     * @param buff the output of contents with refitted image paths
     * @param contents to be parsed for img tags
     */
    private void saveImagesToo(File dir, StringBuilder buff, String contents)
    {

        Pattern pattern = Pattern.compile("<img(?:[^<>]*)/>");
        contents = changeImgURLToFile(contents);
        Matcher matcher = pattern.matcher(contents);
        try
        {
            int startIndex = 0;
            while (matcher.find())
            {
                String group = matcher.group();
                buff.append(contents.substring(startIndex, matcher.start()));
                int srcIndex = group.indexOf("src=\"");
                File imgFile = null;
                if (srcIndex > -1)
                {
                    String path = "";
                    srcIndex += "src=\"".length();
                    try
                    {
                        // A src with no closing quote makes indexOf return -1 and substring throw;
                        // the catch leaves path empty and the tag is copied unchanged.
                        int endIndex = srcIndex + 1;
                        endIndex = group.indexOf("\"", endIndex);
                        path = group.substring(srcIndex, endIndex);
                    }
                    catch (StringIndexOutOfBoundsException e)
                    {
                        // not images anchor, path = ""
                    }

                    if (path.indexOf("file://") == 0)
                    {
                        path = path.substring("file://".length());
                    }
                    else
                    {
                        path = "";
                    }

                    if (path.length() > 0)
                    {
                        imgFile = new File(path);
                        if (imgFile.exists())
                        {
                            buff.append(group.substring(0, srcIndex));
                            // The copy happens only when the chosen name equals the image's own
                            // name, that is when no file of that name was in dir yet; otherwise
                            // the existing file stays and the tag still refers to ./name.
                            File file = getNewFile(dir, imgFile.getName(), 1);
                            buff.append("." + File.separator);
                            buff.append(imgFile.getName());
                            srcIndex = group.indexOf("\"", srcIndex + 1);
                            buff.append(group.substring(srcIndex));
                            if (file.getName().equalsIgnoreCase(imgFile.getName()))
                            {
                                FileUtils.copy(imgFile, file);
                            }
                        }
                        else
                        {
                            buff.append(group);
                        }
                    }
                    else
                    {
                        buff.append(group);
                    }
                }
                else
                {
                    buff.append(group);
                }
                startIndex = matcher.end();
            }
            // Appends the text after the last match. An exception part way leaves buff holding
            // only what was written before it, and is logged at FINE.
            buff.append(contents.substring(startIndex));
        }
        catch (Exception e)
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.log(Level.FINE, LogMessages.trace_imageFile_clone_exception, e);
            }
        }
    }

    /**
     * Returns parent/name when that name is free; otherwise retries with a random UUID plus the
     * original extension until a free name turns up, so "a.png" may become a UUID followed by
     * ".png". A name whose only dot is at position 0 gets no extension.
     */
    private File getNewFile(File parent, String name, int instance)
    {
        File f = new File(parent, name);
        if (f.exists())
        {
            UUID uuid = UUID.randomUUID();
            StringBuilder sb = new StringBuilder(uuid.toString());
            int extIndex = name.lastIndexOf(".");
            if (extIndex > 0)
            {
                sb.append(name.substring(extIndex));
            }
            f = getNewFile(parent, sb.toString(), instance++);
        }
        return f;
    }

    /**
     * <p>
     * Uses an XSL style sheet transform to create a plain text transcript from and instance of a <code>chatTranscript</code>.
     * </p>
     * 
     * @param src
     * @param dest
     */
     private boolean saveAsPlainText(File src, File dest)
     {
        // Transform failures are logged in the inner block and return false, as does failing to
        // open or close dest.
        boolean ok = false;
        // The stylesheet is read from the plugin's xslt folder. The target is opened before the
        // transform, so an existing target is already emptied when the transform fails.
        if (src != null && dest != null)
        {

            String xslFileStr = OSUtils.getFilePath(ChatLoggingPlugin.getDefault(),
                    "xslt/ChatXhtmlToTextTransform.xsl"); //$NON-NLS-1$

            try
            {
                FileOutputStream fos = new FileOutputStream(dest);
                boolean transformed = false;
                try
                {
                    TransformerFactory factory = TransformerFactory.newInstance();
                    Transformer transformer = factory
                            .newTransformer(new javax.xml.transform.stream.StreamSource(new File(
                                    xslFileStr)));

                    transformer.transform(new StreamSource(src.getAbsolutePath()), new StreamResult(
                            fos));
                    transformed = true;
                }
                catch (Throwable t)
                {
                    if (logger.isLoggable(Level.WARNING))
                    {
                        logger.log(
                                Level.WARNING,
                                NLS.bind(LogMessages.warn_failure_transforming_to_text,
                                        src), t);
                    }
                    logger.log(Level.WARNING,t.getMessage(),t);
                }

                fos.close();
                ok = transformed;
            }
            catch (Exception exc)
            {
                logger.log(Level.WARNING,exc.getMessage(),exc);
            }
        }
        return ok;
     }

    /**
     * Pending text is grown under muxNewContent; the image scan below only records file URLs from
     * outside the transcript folder and discards the parser's return value. The file-change check
     * runs before the activity update so it measures the gap since the previous message.
     */
    public void append(String msg)
    {
        synchronized(muxNewContent) {
            if (m_newContent == null)
            {
                m_newContent = new StringBuffer();
            }
            m_newContent.append(msg);
        }
        m_HasContentsChanged = true;
        m_HasContents = true;
        if (m_file != null)
        {
            HTMLUtils html = new HTMLUtils();
            html.setAdapter(new HTMLUtilsAdapter()
                {
                    public String processParm(String parmValue)
                    {
                        if (parmValue.startsWith("file://"))
                        {
                            String file = FileUtils.getLocalFile(parmValue);
                            // The folder test is a plain string prefix check against the
                            // transcript's parent path.
                            if (!file.startsWith(m_file.getParent()))
                            {
                                // Remember images outside the transcript folder so they get copied on save
                                boolean ok = false;
                                for (int i = 0; i < m_CopyURLs.size(); i++)
                                {
                                    if (m_CopyURLs.get(i).equals(parmValue))
                                    {
                                        ok = true;
                                    }
                                }
                                // Each URL is recorded once, however many messages contain it.
                                if (!ok)
                                    m_CopyURLs.add(parmValue);
                                return parmValue;
                            }
                        }
                        return parmValue;
                    }
                });
            html.parseTagParm(msg, TAG_IMG, TAG_IMG_PARM);
        }

        checkForTimeToChangeFile();
        updateLastActivityDate();
    }

    /**
     * Holds no resources of its own; always returns false.
     */
    public boolean close()
    {
        boolean deleted = false;

        return deleted;
    }

    /**
     * File and existing-file flag are cleared only when deleteTranscript reports success, so a
     * failed delete leaves the transcript usable.
     */
    public boolean delete()
    {
        boolean deleted = false;
        if ((m_file != null) && m_file.exists())
        {
            deleted = deleteTranscript(m_file);
            if (deleted)
            {
                m_file = null;
                m_existingFile = false;

            }
        }
        return deleted;
    }

    /**
     * Accepts a transcript file or its folder. For a file the result is that file's deletion and
     * the folder is also emptied and removed; for a folder the result is the folder's removal.
     * Then the parent person folder loses its properties and resources files, and, once empty, it
     * is removed and dropped from the index when it lies under the log folder.
     */
    protected static boolean deleteTranscript(File file)
    {
        boolean deleted = false;
        if (file != null)
        {
            try
            {
                File dir;
                boolean deleteDir = false;
                if (file.isDirectory())
                {
                    dir = file;
                    deleteDir = true;
                }
                else
                {
                    // html file normally deleted the dir must be deleted and not check if delete succeeded
                    deleted = file.delete();
                    dir = file.getParentFile();
                }
                if (logger.isLoggable(Level.WARNING))
                {
                    logger.log(Level.WARNING,
                            NLS.bind(LogMessages.info_deleted_transcript, dir.getPath()));
                }
                // This code makes sure we delete any chat, for example with xml extensions etc.
                File[] files = dir.listFiles();
                // If the folder cannot be listed, the null array raises an exception that the
                // catch below logs at FINE.
                for (int i = 0; i < files.length; i++)
                {
                    files[i].delete();
                }
                // If all files removed then remove folder
                files = dir.listFiles();
                if (files != null && files.length == 0)
                {
                    if (deleteDir)
                        deleted = dir.delete();
                    else
                    {
                        dir.delete(); // we don't care if we deleted it or not
                    }
                    File personDir = dir.getParentFile();
                    files = personDir.listFiles();
                    boolean checkPersons = false;
                    if (files != null)
                    {
                        for (int i = 0; i < files.length; i++)
                        {
                            if ("ChatHistory.properties".equals(files[i]
                                    .getName()))
                            {
                                files[i].delete();
                            }
                            else if ("resources.xml".equals(files[i]
                                    .getName()))
                            {
                                files[i].delete();
                            }
                        }
                        // check if empty now
                        files = personDir.listFiles();
                        if (files == null || files.length == 0)
                        {
                            personDir.delete();
                            checkPersons = true;
                        }
                    }
                    // Only a person folder that was found empty after cleanup is removed from the
                    // folder index.
                    if (checkPersons)
                    {
                        // we don't care if we deleted it or not
                        // check in log folder
                        String logFolder = ChatLoggingPlugin.getDefault().getLogFolderPath();
                        if (personDir.getPath().startsWith(logFolder))
                        {
                            FolderLogPersonMgr mgr = new FolderLogPersonMgr();
                            mgr.deletePersonFolder(personDir.getName());
                        }
                    }
                }
            }
            catch (Exception ioe)
            {
                if (logger.isLoggable(Level.FINE))
                {
                    logger.log(Level.FINE, LogMessages.trace_ioClose_exception, ioe);
                }
            }
        }
        return deleted;
    }

    public void setFooter(String footer)
    {
        // Loads first so the file's body and flags are read before the footer is replaced; no
        // header flag is needed because every save rewrites the tail.
        if (m_footerText == null)
        {
            loadTranscript();
        }
        m_footerText = footer;
    }

    public void setHeader(String header)
    {
        // Marks the header changed, so the next save rewrites it, and the whole body too when its
        // padded length moved.
        if (m_headerText == null)
        {
            loadTranscript();
        }
        m_headerText = header;
        m_headerChanged = true;
    }

    protected void setCommunityID(String communityID)
    {
        m_communityID = communityID;
    }

    /**
     * <p>
     * Checks if the chat should have the dates rolled over i.e. a new file.
     * </p>
     * <p>
     * Method checks if day has rolled over and asks chat service to set the chat messaging manager with the new file
     * and date.
     * </p>
     */
    private void checkForTimeToChangeFile()
    {
        // Switches files only when the day of year differs from the start day and the last
        // activity is older than the service's inactivity threshold. Start day 100, today 101,
        // last message 40 minutes ago, threshold 30 minutes: the service is asked for a new file.
        // A null answer keeps the current file.
        long nowTime;
        m_calendarLast.setTime(m_lastActivity);
        int currentDay = GregorianCalendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (currentDay != m_startDayOfYear)
        {

            nowTime = System.currentTimeMillis();
            long lastTime = m_calendarLast.getTimeInMillis();

            if (nowTime > lastTime
                    && ((nowTime - lastTime) > FileLoggingService.getInstance()
                            .getInactivityThresholdInMillis()))
            {
                // Now check if chat not active...
                if (logger.isLoggable(Level.INFO))
                {
                    logger.log(Level.INFO, LogMessages.info_changing_chat_log_file);
                }
                File file = FileLoggingService.getInstance().changeFileFor(this);

                if (file != null)
                {
                    m_startDayOfYear = currentDay;
                    m_file = file;
                    m_HasContents = false;
                    m_contents = null;
                    m_existingFile = false;
                    // Marking the new file as loaded stops loadTranscript from reading it, so the
                    // current header and footer carry over; since the file does not exist yet, the
                    // next save writes them in full.
                    m_HasLoadedEntireTranscript = true;
                }
            }
        }
    }

    /**
     * Builds tags only when a community id is set and the service knows that community. Order:
     * hostname, provider, username, creation time, optional initiator, topic, last activity. The
     * topic entry is an empty string when no topic is set.
     */
    private void createMetaInfo()
    {
        if (m_communityID != null)
        {
            try
            {
                getCommunityMgr();
                if (m_communityMgr != null)
                {
                    CommunityInternal comm = m_communityMgr.getCommunityInternal(m_communityID);
                    if (comm != null)
                    {
                        // Create an meta entry which uniquely identifies the contained conversation.
                        ArrayList<String> metaArray = new ArrayList<String>();
                        StringBuilder s = new StringBuilder();
                        s.append("<meta name=\"").append(META_HOSTNAME).append("\" content=\"").append( //$NON-NLS-1$ //$NON-NLS-2$
                        comm.getHost()).append("\"/>"); //$NON-NLS-1$
                        metaArray.add(s.toString());
                        s = new StringBuilder();
                        s.append("<meta name=\"").append(META_PROVIDER_ID).append("\" content=\"").append( //$NON-NLS-1$ //$NON-NLS-2$
                        comm.getProviderId()).append("\"/>"); //$NON-NLS-1$
                        metaArray.add(s.toString());
                        s = new StringBuilder();
                        s.append("<meta name=\"").append(META_USERNAME).append("\" content=\"").append( //$NON-NLS-1$ //$NON-NLS-2$
                        comm.getUsername()).append("\"/>"); //$NON-NLS-1$
                        metaArray.add(s.toString());

                        // Create an meta entry which identifies the time at which this transcript was created.
                        s = new StringBuilder();
                        s.append("<meta name=\"").append(META_CREATE_TIME).append("\" content=\"") //$NON-NLS-1$ //$NON-NLS-2$
                                .append(s_longDateFormat.format(m_date)).append("\"/>"); //$NON-NLS-1$
                        metaArray.add(s.toString());

                        if (m_initiator != null)
                        {
                            // Create an meta entry which identifies the initiator of this transcript.
                            s = new StringBuilder();
                            s.append("<meta name=\"").append(META_INITIATOR).append("\" content=\""); //$NON-NLS-1$ //$NON-NLS-2$
                            // The initiator is HTML-escaped and always given a trailing space.
                            String initiator = HTMLUtils.convertPlainTextToHTML(m_initiator);
                            s.append(initiator);
                            if (!m_initiator.endsWith(" ")) //$NON-NLS-1$
                            {
                                s.append(" "); // Make sure the input always end with " " //$NON-NLS-1$
                            }
                            s.append("\"/>"); //$NON-NLS-1$
                            metaArray.add(s.toString());
                        }
                        // Create an meta entry which identifies the chat topic
                        metaArray.add(createChatTopic());
                        metaArray.add(createLastActivityMetaInfo());

                        m_metaInfo = new String[metaArray.size()];
                        metaArray.toArray(m_metaInfo);
                    }
                }
            }
            catch (Throwable t)
            {
                if (logger.isLoggable(Level.SEVERE))
                {
                    logger.log(Level.SEVERE, LogMessages.err_unable_to_access_community_mgr, t);
                }
            }
        }
    }

    /**
     * Reads the head meta tags once, then resolves the community id from the hostname, provider
     * and username, first from the static cache and then from the service.
     */
    private void parseMetaInfo()
    {
        if (m_headerText == null)
        {
            loadTranscript();
        }
        // Checked after loading because loading is what sets m_existingFile.
        if (m_parsedMetaInfo || !m_existingFile)
        {
            // If we have already parsed meta info, or the file is new (i.e. there is no such meta info yet),
            // simply return.
            return;
        }

        if (m_headerText != null)
        {
            m_parsedMetaInfo = true;

            String metaText = null;
            String host = null;
            String providerId = null;
            String username = null;

            int headStartIndex = m_headerText.indexOf("<head"); //$NON-NLS-1$
            if (headStartIndex >= 0)
            {
                int headEndIndex = m_headerText.indexOf("</head>", headStartIndex); //$NON-NLS-1$
                if (headEndIndex > headStartIndex)
                {
                    // Adds seven for the length of "</head>" so the closing tag is part of the
                    // parsed text.
                    metaText = m_headerText.substring(headStartIndex, headEndIndex + 7);
                    try
                    {
                        MetaInfoReader mir = new MetaInfoReader();
                        InputSource inputSource = new InputSource(new StringReader(metaText));
                        mir.parseMetaInfo(inputSource);
                        host = mir.hostname;
                        providerId = mir.providerId;
                        username = mir.username;
                        if (mir.initiator != null)
                        {
                            m_initiator = mir.initiator;
                        }
                        if (mir.topic != null)
                        {
                            m_chatTopic = mir.topic;
                        }
                        if (mir.creationTime != null)
                        {
                            m_date = mir.creationTime;
                        }
                        if (mir.lastActivityTime != null)
                        {
                            m_lastActivity = mir.lastActivityTime;
                        }
                    }
                    catch (Throwable t)
                    {
                        // Any parse error drops the community triple, so no id lookup is tried;
                        // values already copied before the error are kept.
                        host = null;
                        providerId = null;
                        username = null;
                    }

                    // Get the community ID
                    if (host != null && providerId != null && username != null)
                    {
                        // first check cache!
                        m_communityID = FileChatTranscript.findEntry(providerId, host, username);
                        if (m_communityID == null) {

                           try
                           {
                               getCommunityMgr();
                               if (m_communityMgr != null)
                               {
                                   CommunityInternal[] community = m_communityMgr
                                           .getCommunitiesByHost(host);
                                   // The first community on the host with matching username and
                                   // provider wins and is cached for other transcripts.
                                   for (int i = 0; m_communityID == null && i < community.length; i++)
                                   {
                                       if (community[i].getUsername().equals(username)
                                               && community[i].getProviderId().equals(providerId))
                                       {
                                           m_communityID = community[i].getId();
                                           // Cache the result
                                           FileChatTranscript.addEntry(providerId,host,username,m_communityID);
                                       }
                                   }
                               }
                           }
                           catch (Throwable t)
                           {
                               // A service failure leaves the id null, and since meta parsing is
                               // marked done it is not retried.
                               m_communityID = null;
                           }
                        }
                    }
                }
            }
        }
    }

    private void parseTimestamps()
    {
        // Parses from the body start in the header through the loaded contents up to the end of
        // the body in the footer, and keeps the parser's last activity time.
        loadTranscript();
        if (m_parsedTimestamps || m_headerText == null)
        {
            // If we have already parsed timestamps, simply return.
            return;
        }

        String metaText = null;
        m_parsedTimestamps = true;
        int startIndex = m_headerText.indexOf("<body"); //$NON-NLS-1$
        if (startIndex >= 0)
        {
            StringBuilder b = new StringBuilder();
            b.append(m_headerText.substring(startIndex));
            b.append(m_contents);

            // Found the beginning of the body. Now find the end of the body in the footer.
            int endIndex = m_footerText.indexOf("</body>"); //$NON-NLS-1$
            if (endIndex >= 0)
            {
                // get first part of footer and all of html header
                b.append(m_footerText.substring(0, endIndex + 7));
                metaText = b.toString();
                try
                {
                    TimestampParser parser = new TimestampParser();
                    InputSource inputSource = new InputSource(new StringReader(metaText));
                    parser.parse(inputSource);
                    Date d = parser.getLastActivityTime();
                    if (d != null)
                    {
                        // Only the time of day is taken from the parsed value; the date comes from
                        // the start. Start 23:50, last timestamp 00:10: same-date 00:10 is before
                        // the start, so one day is added and the result is 00:10 on the next day.
                        m_calendarLast.setTime(d);
                        // Make sure we add the correct date into the timestamp
                        m_calendarLast.set(m_calendarStart.get(Calendar.YEAR), m_calendarStart
                                .get(Calendar.MONTH), m_calendarStart.get(Calendar.DATE));
                        // If the last timestamp we found was earlier that the start time,
                        // we must have had rollover, add one day.
                        if (m_calendarLast.before(m_calendarStart))
                        {
                            m_calendarLast.add(Calendar.DATE, 1);
                        }
                        m_lastActivity = m_calendarLast.getTime();
                    }
                }
                catch (Throwable t)
                {
                    // Can't get timestamp
                }
            }
        }
    }

    /**
     * Looks up the community service lazily; a failure leaves the field null and the lookup is
     * tried again on the next call.
     */
    private void getCommunityMgr()
    {
        if (m_communityMgr == null)
        {
            try
            {
                m_communityMgr = (CommunityServiceInternal) ServiceHub
                        .getService(CommunityServiceInternal.SERVICE_TYPE);
            }
            catch (Throwable t)
            {
                m_communityMgr = null;
            }
        }
    }

    /**
     * Sets the activity time to now and replaces the existing last-activity tag in the header,
     * from its opening up to the next '>'. Because this runs on every append, each save after new
     * messages rewrites the header.
     */
    private void updateLastActivityDate()
    {
        m_lastActivity = new Date();
        String tsMeta = createLastActivityMetaInfo();
        if (m_headerText != null)
        {
            StringBuilder buf = new StringBuilder();
            buf.append("<meta name=\"").append(META_LAST_ACTIVITY_TIME); //$NON-NLS-1$
            int index = m_headerText.indexOf(buf.toString());
            if (index != -1)
            {
                int endIndex = m_headerText.indexOf('>', index);
                if (endIndex != -1)
                {
                    String header = m_headerText.substring(0, index);
                    header = header + tsMeta;
                    m_headerText = header + m_headerText.substring(endIndex + 1);
                    // set flag so that when we save we overwrite the header
                    m_headerChanged = true;
                }
            }
        }
        if (m_metaInfo != null)
        {
            // Searches backwards for the entry holding the tag name; on a match the continue exits
            // the loop with index still pointing at it, and with no match index ends at -1 and
            // nothing is replaced.
            int index = m_metaInfo.length - 1;
            boolean found = false;
            while (!found && index >= 0)
            {
                // Greater than zero suffices because every entry starts with the opening of a meta
                // tag, so the name can never be at position 0.
                if (m_metaInfo[index].indexOf(META_LAST_ACTIVITY_TIME) > 0)
                {
                    found = true;
                    continue;
                }
                index--;
            }
            if (index >= 0)
            {
                m_metaInfo[index] = tsMeta;
            }
        }
    }

    /**
     * The value is m_lastActivity formatted with the shared long date format.
     */
    private String createLastActivityMetaInfo()
    {
        StringBuilder s = new StringBuilder();
        s.append("<meta name=\"").append(META_LAST_ACTIVITY_TIME).append("\" content=\"") //$NON-NLS-1$ //$NON-NLS-2$
                .append(s_longDateFormat.format(m_lastActivity)).append("\"/>"); //$NON-NLS-1$
        return s.toString();
    }

    public void updateChatTopic()
    {

        // With no topic set createChatTopic returns an empty string, so the header's topic tag is
        // replaced by nothing and removed.
        String metaText = createChatTopic();
        if (m_headerText != null)
        {
            StringBuilder s = new StringBuilder();
            s.append("<meta name=\"").append(META_CHAT_TOPIC); //$NON-NLS-1$
            int index = m_headerText.indexOf(s.toString());
            if (index != -1)
            {
                // We found the meta text indicating the chat topic. Replace it with the new one.
                int endIndex = m_headerText.indexOf('>', index);
                if (endIndex != -1)
                {
                    String header = m_headerText.substring(0, index);
                    header = header + metaText;
                    m_headerText = header + m_headerText.substring(endIndex + 1);
                    // set flag so that when we save we overwrite the header
                    m_headerChanged = true;
                }
            }
        }
        if (m_metaInfo != null)
        {
            // Replace any old topic meta entry.
            int index = m_metaInfo.length - 1;
            boolean found = false;
            while (!found && index >= 0)
            {
                if (m_metaInfo[index].indexOf(META_CHAT_TOPIC) > 0)
                {
                    found = true;
                    continue;
                }
                index--;
            }
            if (index >= 0)
            {
                m_metaInfo[index] = metaText;
            }
        }
    }

    /**
     * The topic is encoded with EncoderDecoder.encodeOld before it goes into the attribute; a null
     * topic yields an empty string and a FINE log entry.
     */
    private String createChatTopic()
    {
        // Create an meta entry which identifies the chat topic.
        StringBuilder s = new StringBuilder();
        if (m_chatTopic != null)
        {
            s.append("<meta name=\"").append(META_CHAT_TOPIC).append("\" content=\"") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(EncoderDecoder.encodeOld(m_chatTopic)).append("\"/>"); //$NON-NLS-1$
        }
        else
        {
            logger.log(Level.FINE, "chat topic is null"); //$NON-NLS-1$
        }
        return s.toString();
    }

    /**
     * This method is called in response to the user applying a new topic to an existing N-way chat. It ensures that the
     * folder associated with the n-way chat is updated to reflect the new topic name in its filepath.
     * 
     * @param topic
     */
    public void applyNewTopicToNWayChatHistoryFile(String topic)
    {
        // Keeps the first 16 characters of the folder name, then appends the encoded topic and a
        // closing brace; names of 16 characters or fewer are left alone. A folder not yet on disk
        // just moves m_file to the new path; a failed rename keeps the old path.
        if (m_file != null)
        {
            File dir = m_file.getParentFile();
            String dirName = dir.getName();
            if (dirName != null)
            {
                if (dirName.length() > 16)
                {
                    String newDirName = dirName.substring(0, 16)
                            + EncoderDecoder.encodeNew(topic) + "}"; //$NON-NLS-1$ 
                    if (!newDirName.equals(dirName))
                    {
                        String folderPath = m_file.getParentFile().getParentFile()
                                .getAbsolutePath()
                                + System.getProperty("file.separator") + newDirName; //$NON-NLS-1$
                        File folder = new File(folderPath);
                        if (!dir.exists() || dir.renameTo(folder))
                        {
                            String filePath = folderPath
                                    + System.getProperty("file.separator") + "[multi-way]log.html"; //$NON-NLS-1$
                            // The file name inside the renamed folder is fixed, whatever the old
                            // one was.
                            m_file = new File(filePath);
                        }
                    }
                }
            }
        }
    }

    /**
     * @return the m_SavePersonProperties
     */
    public boolean isSavePersonProperties()
    {
        // Read by callers to decide whether save should write person properties.
        return m_SavePersonProperties;
    }

    /**
     * @param savePersonProperties the m_SavePersonProperties to set
     */
    public void setSavePersonProperties(boolean savePersonProperties)
    {
        // Takes effect on the next save that writes; properties already saved are not written
        // again.
        m_SavePersonProperties = savePersonProperties;
    }

    private String changeImgURLToFile(String contents)
    {
        // Undoes four percent escapes in file-URL image sources. "%25" goes last so it is decoded
        // only once: "%2540" contains no "%40", so it survives the earlier steps and ends as
        // "%40", not "@".
        HTMLUtils html = new HTMLUtils();
        html.setAdapter(new HTMLUtilsAdapter()
            {
                public String processParm(String parmValue)
                {
                    if (parmValue.startsWith("file://"))
                    {
                        parmValue = parmValue.replaceAll("%40", "@");
                        parmValue = parmValue.replaceAll("%20", " ");
                        parmValue = parmValue.replaceAll("%3D", "=");
                        parmValue = parmValue.replaceAll("%25", "%");
                    }
                    return parmValue;
                }
            });
        return html.parseTagParm(contents, TAG_IMG, TAG_IMG_PARM);
    }

    public void sendAsEmail(String recipientEds, String subject, String forwardHeader)
    {
        File emailFile = null;
        MailComposer emailer = new MailComposer(Messages.email_title);
        // Extracts the body only to test for emptiness, builds the mail text from the forward
        // header and a forwarding banner, transforms the whole transcript to tables and attaches
        // it as a temporary file, then opens the mail composer.
        String transcript = getContents();
        if (transcript == null)
        {
            return;
        }
        boolean startTableFound = false;
        String mailBody = ""; //$NON-NLS-1$
        int index = transcript.indexOf("<body");
        // Verify that we don't have an empty transcript.
        if (index != -1)
        {
            index = transcript.indexOf('>', index);
            if (index != -1)
            {
                int indexEnd = transcript.indexOf("</body", index);
                if (indexEnd > index)
                {
                    mailBody = transcript.substring(index + 1, indexEnd).trim();
                    // The flag becomes true when the body is blank or holds only the empty divBody
                    // and divTranscript markup; later a true value means no banner, and the
                    // transformed body is replaced rather than prefixed.
                    if (mailBody == null || mailBody.length() == 0
                            || mailBody.equals("<div id=\"divBody\"></div><div id=\"divTranscript\">null</div>"))
                    {
                        // We have no content.
                        startTableFound = true;
                    }
                }
                // The extracted body is dropped; it served only the emptiness test above.
                mailBody = ""; //$NON-NLS-1$

                if ((null != forwardHeader)
                        && !forwardHeader.equals("<span style=\"myself\">&#160;</span>"))
                {
                    mailBody = "<br /><br />" + forwardHeader;
                }
                else
                {
                    mailBody = ""; //$NON-NLS-1$
                }
                if (!startTableFound)
                {
                    mailBody += "<br /><br /><b>" + Messages.email_forwarding + "</b><br /><br />";
                }
                // mailBody can be empty only when there was no content and no usable forward
                // header; then no file is attached, yet the composer still opens with subject and
                // recipients.
                if (mailBody.length() == 0)
                {
                    // If we have not created a non-empty mail body we shouldn't be trying to resend
                    // the transcript - it will be html body only and have no content.
                    transcript = ""; //$NON-NLS-1$
                }
            }
        }
        if (transcript.length() > 0)
        {
            // Now lets load a file containing the contents of the transcript.
            String html = transcript;
            // Replace "&" with ";cas42amp;" before the transform; it is restored to "&" afterwards.
            html = html.replaceAll("&", ";cas42amp;"); //$NON-NLS-1$ //$NON-NLS-2$
            html = html.trim();
            String fileStr = OSUtils.getFilePath(ChatLoggingPlugin.getDefault(),
                    "xslt/DivToTableTransform.xsl"); //$NON-NLS-1$
            fileStr += "?fullHTML=true"; //$NON-NLS-1$
            html = StringUtils.xslTransform(html, fileStr);
            if (html != null && html.length() > 0)
            {
                // Restore the "&" from ";cas42amp;".
                html = html.replaceAll(";cas42amp;", "&"); //$NON-NLS-1$ //$NON-NLS-2$
                if (mailBody.length() > 0)
                {
                    int bodyIndex = html.indexOf("<body");
                    if (bodyIndex != -1)
                    {
                        int bodyEnd = html.indexOf('>', bodyIndex);
                        if (bodyEnd != -1)
                        {
                            if (startTableFound)
                            {
                                int indexStart = html.indexOf("</body", bodyEnd);
                                // Without content everything between the opening body tag and the
                                // closing body tag is replaced by the mail text.
                                html = html.substring(0, bodyEnd + 1) + mailBody
                                        + html.substring(indexStart, html.length());
                            }
                            else
                            {
                                html = html.substring(0, bodyEnd + 1) + mailBody
                                        + html.substring(bodyEnd + 1, html.length());
                            }
                        }
                    }
                }
                // Tab character references become three non-breaking spaces in the mail copy.
                html = html.replaceAll("&#x0009;", "&nbsp;&nbsp;&nbsp;"); //$NON-NLS-1$ //$NON-NLS-2$
                html = changeImgURLToFile(html);
            }
            try
            {
                if (html != null && html.length() > 0)
                {
                    // Always the same name in the system temp folder; an older copy is deleted
                    // before writing, so only one such attachment exists at a time.
                    emailFile = new File(System.getProperty("java.io.tmpdir"), "transform.html");
                    if (emailFile.exists())
                        emailFile.delete();
                    FileOutputStream fos = new FileOutputStream(emailFile);
                    try
                    {
                        OutputStreamWriter bw = new OutputStreamWriter(fos, "UTF-8"); //$NON-NLS-1$
                        bw.write(html.toString());
                        bw.close();
                    }
                    finally
                    {
                        fos.close();
                    }
                }
                else
                {
                    if (logger.isLoggable(Level.FINE))
                    {
                        logger.log(Level.FINE, LogMessages.FileChatTranscript_88 + emailFile);
                    }
                }
            }
            catch (Exception e)
            {
                if (logger.isLoggable(Level.FINE))
                {
                    logger.log(Level.FINE, LogMessages.trace_ioClose_exception, e);
                }
            }
            emailer.setFile(emailFile);
        }
        if (subject != null)
            emailer.setSubject(subject);
        if (recipientEds != null)
            emailer.setTo(recipientEds);
        try
        {
            // Failures opening the composer are only logged at FINE.
            emailer.invoke();
        }
        catch (Throwable e)
        {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, LogMessages.FileChatTranscript_89, e);
        }
    }

}
