/*
 * Keeps a per-person cache file, resources.xml, in that person's log folder, listing the resources
 * found in daily transcripts. getResourceList loads the file and prunes entries whose day folder
 * is gone; when asked, and no file exists, it builds the list by scanning every transcript, and
 * that scan writes the file. addDayResources merges one day's finds into an existing file. Each
 * person's reads and rewrites go through a lock object from getLock, kept in three parallel static
 * lists. A preference turns the cache off, in which case a leftover file is deleted on read and
 * saves write nothing.
 */
package com.ibm.collaboration.realtime.chat.logging.internal.file;

import com.ibm.collaboration.realtime.chat.logging.ChatLoggingApiPlugin;
import com.ibm.collaboration.realtime.chat.logging.IChatFolderResource;
import com.ibm.collaboration.realtime.chat.logging.internal.AbstractResourceMgr;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingPlugin;
import com.ibm.collaboration.realtime.chat.logging.strings.LogMessages;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The file based implementation of the folder resource manager.
 * This stores all found resources in an XML file "resources.xml" within the person folder.
 * 
 */
public class FolderResourceMgr extends AbstractResourceMgr {
    
    private final static Logger logger = Logger.getLogger(FolderResourceMgr.class.getName());
    
    public final static String RESOURCESXML_FILENAME = "resources.xml";

    /* XML file constants */
    
    private final static String FR_ELEM_GROUP = "resources";
    /**
     * Root attribute recording whether the stored list came from a full archive scan.
     * searchTranscripts writes it as true, and the other saves carry the loaded value over
     * unchanged.
     */
    private final static String FR_GROUP_SEARCHEDARCHIVE = "searchedArchive";
    
    /**
     * Never actually cache the files links, always search the archive. Set with extreme care.
     */
    private static final String PREF_NOFILELINKSCACHE = "noFileLinksCache";
    
    /**
     * Guards the three lists below. They are parallel: index i of each holds one person's lock
     * object, its last use time and the person name.
     */
    private static Object muxAccess = new Object();
    private static ArrayList<Object> muxObjList = new ArrayList<Object>();
    private static ArrayList<Date> muxDateList = new ArrayList<Date>();
    private static ArrayList<String> muxPersonList = new ArrayList<String>();
    
    /**
     * Names both the subfolder of the log folder that holds this person's transcripts and the key
     * under which getLock shares a lock object.
     */
    private final String resourcePerson;

    /**
     * @param person name of the person folder
     */
    public FolderResourceMgr(String person) {
        resourcePerson = person;
    }
    
    /**
     * Returns one lock object shared by every manager built for the same person, so synchronizing
     * on it serializes their reads and rewrites of resources.xml. The entry's time is refreshed
     * before the sweep, so the lock being returned is never among those dropped.
     */
    private Object getLock() {
        Object lock = null;
        
        // locks unused for 0.5 hours are dropped
        synchronized (muxAccess) {
            boolean found = false;
            for (int i=0; i<muxPersonList.size(); i++) {
                if (muxPersonList.get(i).equals(resourcePerson)) {
                    muxDateList.set(i, new Date());
                    lock = muxObjList.get(i);
                    found = true;
                    break;
                }
            }
            
            if (!found) {
                lock = new Object();
                muxPersonList.add(resourcePerson);
                muxDateList.add(new Date());
                muxObjList.add(lock);
            }
            
            // 1000 ms x 60 s x 30 = 1,800,000 ms before now.
            Date timeLimit = new Date(System.currentTimeMillis() - (1000 * 60 * 30)); // 0.5 hours
            // Walks backwards so that removing index i does not shift the entries still to be
            // checked.
            for (int i=muxDateList.size()-1; i>=0; i--) {
                if (timeLimit.after(muxDateList.get(i))) {
                    muxDateList.remove(i);
                    muxPersonList.remove(i);
                    muxObjList.remove(i);
                }
            }
        }
        
        return lock;
    }

    /**
     * Only checks that caching is on and that the file exists. The file is not parsed, so a
     * corrupt file counts as loaded until a read deletes it.
     */
    public boolean hasResourcesLoaded() {
        boolean loaded = false;
        
        if (canUseCache() && getResourceFile().exists()) 
            loaded = true;

        return loaded;
    }


    /**
     * Returns null in three cases: no file with includeInNotLoaded false, a file that failed to
     * parse, or an empty list. Loading here also prunes entries whose day folder is gone.
     */
    public FolderResource[] getResourceList(boolean includeInNotLoaded) {
        synchronized (getLock()) {
            FolderResource[] fr = null;
            ResourceList rList = getResourcesList(true, includeInNotLoaded);
            if (rList != null && rList.items != null) {
                fr = rList.items.toArray(new FolderResource[rList.items.size()]);
            }
            return fr;
        }
    }

    /**
     * Resources are extracted from the transcript outside the lock, and only the read-modify-write
     * of the file is locked. Nothing is stored when no file exists yet, because
     * getResourcesList(false, false) then returns null.
     */
    public void addDayResources(Date date, String dayTranscript) {
        /* Check for resources, and if there are any then check stored resources and load/save */
        ArrayList<IChatFolderResource> frList = findResources(dayTranscript, date);
        if (frList != null && frList.size()>0) {
            synchronized (getLock()) {
                ResourceList rList = getResourcesList(false, false);
                if (rList != null) {
                    if (logger.isLoggable(Level.FINE)) 
                        logger.log(Level.FINE,LogMessages.addingResources+resourcePerson+" "+date); //$NON-NLS-1$   
                    boolean added = false;
                    if (rList.items != null) {
                        GregorianCalendar toAddDate = new GregorianCalendar();
                        GregorianCalendar dateInList = new GregorianCalendar();
                        toAddDate.setTime(date);
                        // Julian day numbers compare calendar days and ignore the time of day.
                        int toAddDay = toAddDate.get(Calendar.JULIAN_DAY);
                        
                        // New entries go before the first entry of a different day. With stored
                        // days [A, A, B], new day-A entries land at index 2, after the existing A
                        // entries. With [B, C], they go to index 0, so a day not yet listed is put
                        // in front.
                        for (int i=0;i<rList.items.size();i++) {
                            dateInList.setTime(rList.items.get(i).getDate());
                            if (toAddDay != dateInList.get(Calendar.JULIAN_DAY)) {
                                // insert before the first entry of a different day
                                rList.items.addAll(i, frList);
                                added = true;
                                break;
                            }
                        }
                        
                    } else {
                        // getResourcesList turns an empty stored list into null items, so the list
                        // is recreated here and filled by the addAll below.
                        rList.items = new ArrayList<IChatFolderResource>();
                    }
                    if (!added) {
                        // not inserted, add at end
                        rList.items.addAll(frList);
                    }
                    // The archive flag is written back unchanged, since adding one day does not
                    // change whether the archive was fully scanned.
                    saveResourcesList(rList.items, rList.hasSearchedArchive);
                } 
            }
        }
    }
    
    /**
     * Is cache allowed
     */
    private boolean canUseCache() {
        // Caching is on unless the noFileLinksCache preference is true.
        boolean useCache = true;
        
        if (ChatLoggingApiPlugin.getDefault().getPreferenceStore().getBoolean(PREF_NOFILELINKSCACHE)) {
            useCache = false;
        }

        
        return useCache;
    }
    
    /**
     * Person folder
     */
    private File getResourceFileFolder() {
        String logPath = ChatLoggingPlugin.getDefault().getLogFolderPath();
        return new File(logPath, resourcePerson);
    }
    
    /**
     * The File that stores the map of found resources
     */
    private File getResourceFile() {
        return new File(getResourceFileFolder().getPath(), RESOURCESXML_FILENAME);
    }
    
    /**
     * Loads this person's list from resources.xml. possiblyRemoveEntries prunes, and then
     * rewrites, entries whose day folder no longer exists. includeInNotLoaded builds the list by
     * scanning every transcript when no file exists. An empty result comes back with items set to
     * null, never as an empty list.
     */
    private ResourceList getResourcesList(boolean possiblyRemoveEntries, boolean includeInNotLoaded) {
        ResourceList rList = null;

        File rFile = getResourceFile();
        
        // the files only exist if the cache can be used
        if (!canUseCache() && rFile.exists()) {
            if (!rFile.delete()) {
                if (logger.isLoggable(Level.FINE)) 
                    logger.log(Level.FINE,LogMessages.cannotDeleteFile+rFile.getPath());
            }
        }
        
        if (rFile.exists()) {
            try {
                if (logger.isLoggable(Level.FINE)) 
                    logger.log(Level.FINE,NLS.bind(LogMessages.loadingResources, resourcePerson, rFile.getPath()));
                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                // External general and parameter entities are turned off for this parser.
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                SAXParser saxParser = spf.newSAXParser();
                
                ResourcesListXMLLoader rLoader = new ResourcesListXMLLoader();
                saxParser.parse(rFile, rLoader);
                // The loader returns null when the file has no resources root element, which
                // leaves rList null.
                rList = rLoader.getResourcesList();
                
                if (logger.isLoggable(Level.FINE)) 
                    logger.log(Level.FINE,LogMessages.loadingResourcesFinished);
                } catch (Exception ex) {
                // Any load failure deletes the file and returns null, so a corrupt cache is
                // dropped rather than read again, and a later scan can rebuild it.
                logger.log(Level.INFO,ex.getMessage(),ex);
                if (!rFile.delete()) {
                    if (logger.isLoggable(Level.FINE)) 
                        logger.log(Level.FINE,LogMessages.cannotDeleteFile+rFile.getPath());
                } 
                return null;
            } 
            
            if (possiblyRemoveEntries) {
                /* see if any of them may have to be removed because the archive 
                 * day folder doesn't exist anymore */
                if (rList != null && removeMissingResources(rList.items)) {
                    saveResourcesList(rList.items, rList.hasSearchedArchive);
                }
            }
        } else if (includeInNotLoaded) {
            // The flag is true because the scan below covers every day folder; searchTranscripts
            // also saves the result.
            rList = new ResourceList();
            rList.items = new ArrayList<IChatFolderResource>();
            rList.hasSearchedArchive = true;
            
            searchTranscripts(rList.items);
        }
        if (rList != null && rList.items != null) {
            if (rList.items.size() == 0)
                rList.items = null;
        }
        return rList;
    }
    
    /**
     * Check if any in list must be removed, true for any removed
     * @param frList
     * @return true if any entry was removed
     */
    private boolean removeMissingResources(ArrayList<IChatFolderResource> frList) {
        // Keeps an entry only if some folder from getDateDirs has the same Julian day as the
        // entry's date. If getDateDirs returns null, every entry is removed. Entries are walked
        // from the end so removals do not shift unvisited ones.
        boolean removed = false;
        
        if (frList != null) {
            File[] dirs = FilePersonHistory.getDateDirs(getResourceFileFolder(), false);
            
            for (int i=frList.size()-1;i>=0;i--) {
                boolean found = false;
                
                if (dirs != null) {
                    GregorianCalendar toAddDate = new GregorianCalendar();
                    Date date = frList.get(i).getDate();
                    toAddDate.setTime(date);
                    int toAddDay = toAddDate.get(Calendar.JULIAN_DAY);
                    for (int j=0; j<dirs.length; j++) {
                        Date dirDate = FilePersonHistory.getTranscriptDate(dirs[j]);
                        GregorianCalendar cdirDate = new GregorianCalendar();
                        cdirDate.setTime(dirDate);
                        if (toAddDay == cdirDate.get(Calendar.JULIAN_DAY)) {
                            found = true;
                            break;
                        }
                    }
                }
                
                if (!found) {
                    frList.remove(i);
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * Adds the resources of every day folder to frList and saves the list with the archive flag
     * set. When frList already has entries, days already present are skipped; getResourcesList
     * passes an empty list, so there every day is loaded. The file is saved even when no folders
     * are found, which stores an empty list.
     */
    private void searchTranscripts(ArrayList<IChatFolderResource> frList) {
        /* scan through all transcripts and store and save in the resource list */
                
        boolean listReused = false;
        if (frList.size() > 0) {
            listReused = true;
        }
        
        File[] dirs = FilePersonHistory.getDateDirs(getResourceFileFolder(), false);
        
        if (dirs != null) {
            for (int i=0; i<dirs.length; i++) {
                File originalDir = dirs[i];
                Date date = FilePersonHistory.getTranscriptDate(originalDir);
                                    
                /* Ignore when already loaded in list */
                boolean found = false;
                if (listReused) {
                    GregorianCalendar toAddDate = new GregorianCalendar();
                    toAddDate.setTime(date);
                    int toAddDay = toAddDate.get(Calendar.JULIAN_DAY);
                    for (IChatFolderResource frToCheck : frList) {
                        GregorianCalendar cnextDate = new GregorianCalendar();
                        cnextDate.setTime(frToCheck.getDate());
                        if (toAddDay == cnextDate.get(Calendar.JULIAN_DAY)) {
                            found = true;
                            break;
                        }
                    }
                } // else all creates the whole list
                
                if (!found) {                    
                    /* Load transcript */
                    ArrayList<?> dayTranscripts = FilePersonHistory.loadTranscripts(getResourceFileFolder(), new File[] { originalDir });
                    // Each call loads a single folder, so a result of any size other than one is
                    // skipped.
                    if (dayTranscripts!=null && dayTranscripts.size()==1) {
                        FileChatTranscript fct = (FileChatTranscript)dayTranscripts.get(0);
                        /* Check for resources and store */
                        ArrayList<IChatFolderResource> dayList = findResources(fct.getContents(), date);
                        if (dayList != null && dayList.size()>0) {
                            frList.addAll(dayList);
                        }
                    }
                }
            }
        }
        
        saveResourcesList(frList, true);
    }
    
    /**
     * The fid is stored as the resource's location.
     */
    @Override
    protected IChatFolderResource createResource(Date date, String fid, String fileName, IChatFolderResource.Type type) {
        FolderResource fr = new FolderResource();
        fr.setDate(date);
        fr.setLocation(fid); /* FID location for files */
        fr.setName(fileName);
        fr.setType(type);
        return fr;
    }
    
    /**
     * Saves the found resources to the file, called on when files found on opening a new log 
     * and eventually when rewriting the file during getResourcesList   
     * @param fcList
     * @param searchedArchive
     */
    private  void saveResourcesList(ArrayList<IChatFolderResource> fcList, boolean searchedArchive) {
        // Deletes the old file first, builds the whole document in a byte buffer, and only then
        // writes the bytes to resources.xml. The output is a resources root carrying the
        // searchedArchive flag, with one resource child per entry.
        if (!canUseCache())
            return;
        
        if (logger.isLoggable(Level.FINE)) 
            logger.log(Level.FINE,LogMessages.savingResourcesFor+resourcePerson);
        
        File rFile = getResourceFile();
        if (rFile.exists()) {
            if (!rFile.delete()) {
                if (logger.isLoggable(Level.FINE)) 
                    logger.log(Level.FINE,LogMessages.cannotDeleteFile+rFile.getPath());
            }
        }
        
        /* create entire file XML contents in memory, then store it */
        try {
            ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
            // Set to null after a successful close, so the finally block closes it only when an
            // exception cut the try short.
            OutputStream xmlStream = null; // just to make the "finally" happy

            try {
                DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                xmlStream = new BufferedOutputStream(baoStream); 
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
                transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
                // Apache transformer output property that sets four-space indentation.
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$
                
                Document newDoc = docBuilder.newDocument();
                
                Element frListElem = newDoc.createElement(FolderResourceMgr.FR_ELEM_GROUP);
                Attr attr = newDoc.createAttribute(FolderResourceMgr.FR_GROUP_SEARCHEDARCHIVE);
                frListElem.setAttributeNode(attr);
                attr.setValue(Boolean.toString(searchedArchive));

                newDoc.appendChild(frListElem);

                if (fcList != null) {
                    for (int i=0; i<fcList.size(); i++) {
                        Element frElem = FolderResource.createElement(newDoc, fcList.get(i));
                        if (frElem != null) {
                            frListElem.appendChild(frElem);
                        }
                    }
                }
                
                DOMSource source = new DOMSource(newDoc);
                StreamResult result = new StreamResult(xmlStream);
                transformer.transform(source, result);
                xmlStream.flush();
                xmlStream.close();
                xmlStream = null;
            } catch (Exception ex) {
                logger.log(Level.INFO, ex.getMessage(), ex);
            } finally {
                if (xmlStream != null) {
                    try {
                        xmlStream.flush();
                        xmlStream.close();
                    } catch (IOException ex) {
                        logger.log(Level.INFO, ex.getMessage(), ex);
                    }
                }
            }
            
            // IOExceptions from writing the file are caught and logged below, not thrown, so
            // callers see no failure.
            FileOutputStream fos = new FileOutputStream(rFile.getPath());
            try {
                fos.write(baoStream.toByteArray());
            } finally {
                fos.close();
            }

        } catch (IOException ex) {
            logger.log(Level.INFO,ex.getMessage(),ex);
        }
    }
    
    /**
     * Holds the parsed or scanned contents of resources.xml; after getResourcesList, items is null
     * instead of empty.
     */
    static class ResourceList {
        public ArrayList<IChatFolderResource> items;
        public boolean hasSearchedArchive;
    }

    /**
     * SAX based xml loader for cache
     */
    static class ResourcesListXMLLoader extends DefaultHandler {
        /**
         * Builds the list as SAX reports elements, matching on qualified names. The resources root
         * creates the list and reads the flag; a missing flag gives false through Boolean.valueOf.
         * Each resource element adds one FolderResource. A resource element seen before the root
         * meets a null list, and the exception ends the parse, which getResourcesList handles by
         * deleting the file.
         */
        private ResourceList resources = null;

        public void startElement(String namespaceUri, String sName, String qName,
                Attributes attributes) throws SAXException {
            if (qName.equals(FolderResourceMgr.FR_ELEM_GROUP)) {
                resources = new ResourceList();
                resources.items = new ArrayList<IChatFolderResource>();
                resources.hasSearchedArchive = Boolean.valueOf(attributes.getValue(FolderResourceMgr.FR_GROUP_SEARCHEDARCHIVE)).booleanValue();
            } else if (qName.equals(FolderResource.FR_ELEM_NAME)) {
                resources.items.add(FolderResource.createFromElement(attributes));
            }
            super.startElement(namespaceUri, sName, qName, attributes);
        }
        
        public ResourceList getResourcesList() {
            return resources;
        }
    }


}
