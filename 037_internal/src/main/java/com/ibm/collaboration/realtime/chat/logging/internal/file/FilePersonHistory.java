/*
 * Models one contact's chat history folder on disk and the transcripts inside it. isValid accepts
 * the folder if it holds a readable properties file, and can load that file through
 * processProperties, which overwrites the constructor's identity fields and resolves the community
 * from a stored server ID. Otherwise the folder must contain a child folder whose name
 * getTranscriptDate can parse. Transcripts are loaded lazily: getDateDirs picks and sorts the date
 * folders, the static loadTranscripts makes one FileChatTranscript per .html file, and the
 * instance loadTranscripts caches them and links each back to this history. freeTranscriptList
 * drops that cache, and revokePerson drops the cached Person.
 */
package com.ibm.collaboration.realtime.chat.logging.internal.file;

import com.ibm.collaboration.realtime.chat.logging.IChatFolderResource;
import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory2;
import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingPlugin;
import com.ibm.collaboration.realtime.chat.logging.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.util.EncoderDecoder;
import com.ibm.icu.util.Calendar;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameActionFilter;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IActionFilter;

public class FilePersonHistory implements IChatPersonHistory2, PersonSelection {

  /**
   * Sorts files in reverse of File.compareTo path order. Date folder names start with yyyyMMdd
   * digits, so the newest folder comes first.
   */
  private static final class FileComparator implements Comparator<File>, Serializable {
    private static final long serialVersionUID = 1L;

    
    
    
    public int compare(File o1, File o2) {
      return o2.compareTo(o1);
    }
  }

  
  
  
  private static final Logger logger = Logger.getLogger(ChatLoggingPlugin.class.getPackage()
      .getName());

  
  
  
  /**
   * Marker in the path of multi-way chat folders; isNWayFolder only needs it somewhere after the
   * first character of the path.
   */
  public static final String NWAY_FOLDER_NAME         = "[multi-way]"; 
  
  /**
   * Name layouts of date folders: eight date digits for one-on-one chats, and date, separator and
   * six time digits for multi-way chats, as parsed by getTranscriptDate.
   */
  public static final String ONE_ON_ONE_TRANSCRIPT_FOLDER_NAME  = "yyyyMMdd"; 
  public static final String NWAY_TRANSCRIPT_FOLDER_NAME     = "yyyyMMdd-HHmmss"; 

  
  
  
  
  
  /**
   * One comparator shared by all instances; it holds no state.
   */
  private static Comparator<File> fileComparator = new FileComparator();
  /**
   * Fetched lazily by getCommunityMgr; stays null if the service lookup fails, and the lookup is
   * tried again on the next call.
   */
  private CommunityServiceInternal communityMgr;


  
  
  
  /**
   * Set by the constructor and possibly replaced by processProperties when the properties file is
   * loaded.
   */
  private String      contactID;
  private String      communityID;
  private boolean     externalID = false;
  private boolean     isAnon = false;
  
  private String      gwCommID = null;
  
  private String      displayNameID = null;
  
  private final File    personDir;

  
  /**
   * Cache of the sorted date folders; loadedDateDirs stops a rescan even when the scan found none
   * (null).
   */
  private File[]      dateDirs = null;
  private ArrayList<FileChatTranscript> transcripts = null;
  private boolean     loadedDateDirs = false;

  /**
   * One Calendar shared by every instance and every getTranscriptDate call; each parse overwrites
   * its fields.
   */
  private static Calendar calInst = Calendar.getInstance();

  
  /**
   * Filled only by reallyGetPerson; getPerson returns it as is, so it is null until a lookup
   * succeeds.
   */
  private Person      person = null;


  /**
   * Only stores the values; no disk or service access happens here.
   */
  public FilePersonHistory(String contactID, boolean externalID, String gwCommID, String communityID, String displayNameID, File personDir, boolean isAnon) {
    
    this.contactID = contactID;
    this.externalID = externalID;
    this.gwCommID = gwCommID;
    
    this.communityID = communityID;
    this.displayNameID = displayNameID;
    
    this.personDir = personDir;
    
    this.isAnon = isAnon;

    
  }

  public boolean isValid() {
    return isValid(true);
  }

  /**
   * Returns false when personDir is null. A readable properties file makes the folder valid even
   * with no transcripts; without one, a single valid date folder is enough.
   */
  public boolean isValid(boolean loadProps) {
    boolean isValid = false;

    if (personDir != null) {
      File propertiesFile = new File(personDir.getAbsolutePath(), FilePersonProperties.PERSONPROPERTIES_FILENAME);
      
      if (propertiesFile.exists() && propertiesFile.canRead()) {
        isValid = true;

        
        if (loadProps) {
          processProperties();
        }
      } else {
        // quickReturn stops the scan at the first valid date folder, since only existence matters
        // here.
        File[] dateDirs = getDateDirs(personDir, true);
        if (dateDirs != null) {
          isValid = true;
        }
      }
      
    }

    return isValid;
  }

  public String getContactID() {
    return contactID;
  }

  public String getCommunityID() {
    return communityID;
  }
  
  
  
  
  
  public boolean isExternalID() {
  	
    return externalID;
  }
  
  
  
  
  
  public String getGWCommID() {
    return gwCommID;
  }
  

  /**
   * Anonymous users get their stored name inserted into a localized template instead of the bare
   * name.
   */
  public String getDisplayName() {
    
    
    if (isAnon) {
      return NLS.bind(Messages.displayNamePlusAnonUser, displayNameID);
    }
    
    return displayNameID;
  }

  public File getFolder() {
    return personDir;
  }

  /*
   * (non-Javadoc)
   * 
   * @see IAdaptable#getAdapter(Class)
   */
  public Object getAdapter(Class adapter) {
    // Only IActionFilter is supported; any other adapter class, or a failed LiveNameService lookup
    // (logged at FINE), yields null.
    Object rc = null;

    if (adapter.equals(IActionFilter.class)) {
      
      try {
        
        LiveNameService serv = (LiveNameService) (ServiceHub.getService(LiveNameService.SERVICE_TYPE));
        rc = serv.getLiveNameActionFilter("ChatHistory");
      } catch (ServiceException e) {
        if (logger.isLoggable(Level.FINE)) {
          logger.log(Level.FINE, LogMessages.FilePersonHistory_3, e);
        }
      }
    }

    return rc;
  }

  
  public Person getPerson() {
    return person;
  }

  
  public LiveName getLiveName() {
    return getPerson();
  }

  
  /**
   * Anonymous histories get a dummy person marked anonymous. Others are looked up with the gateway
   * community, then by contact and community alone. A failed lookup is not cached, so the next
   * call tries again.
   */
  public Person reallyGetPerson() {
    
    if (person == null) {
      PersonInternal pi = null;
      if (isAnon) {
        pi = PeopleUtil.getDummyPerson(getContactID(), getCommunityID(), isExternalID());
        pi.setIsAnonymous(true);

      } else {
        pi = PeopleUtil.getPerson(getContactID(), getCommunityID(), getGWCommID(), isExternalID());
      }
      if (pi == null) {
        
        pi = PeopleUtil.findPerson(getContactID(), getCommunityID());
      }
      if (pi != null) {
        String beautifiedContactID = PeopleUtil.beautifyContactId(pi.getContactId());
        // If the person's display name is just the formatted contact ID, the stored display name
        // is used instead, including the anonymous template.
        if (pi.getDisplayName().equalsIgnoreCase(beautifiedContactID)) {
          
          pi.setDisplayName(getDisplayName());
        }
        person = pi;
      }
    }

    return person;
  }

  
  /**
   * Removes the person from the people service and clears the cache, so the next reallyGetPerson
   * makes a fresh lookup.
   */
  public void revokePerson() {
    if (person != null) {
      PeopleUtil.getPeopleService().remove(person, false);

      person = null;
    }
  }

  

  protected void setCommunityID(String communityID) {
    this.communityID = communityID;
  }

  /**
   * The first call fills the cache; each call returns a new array built from the cached list.
   */
  public IChatTranscript[] getAllTranscripts() {
    loadTranscripts();
    return transcripts.toArray(new IChatTranscript[transcripts.size()]);
  }

  

  /**
   * Matches by identity, not equals, and only edits the cached list; returns false if transcripts
   * have not been loaded yet.
   */
  public boolean removeTranscript(IChatTranscript transcript) {
    boolean rc = false;

    if (transcripts != null) {
      int transcriptIndex = -1;
      for (int i = 0; transcriptIndex < 0 && i < transcripts.size(); i++) {
        if (transcripts.get(i) == transcript) {
          transcriptIndex = i;
        }
      }

      if (transcriptIndex >= 0) {
        transcripts.remove(transcriptIndex);
        rc = true;
      }
    }

    return rc;
  }

  
  
  
  
  /**
   * A marker at index 0 of the path does not count, because the check is > 0.
   */
  private static boolean isNWayFolder(File f) {
    if (f == null) {
      return false;
    } else if (f.getPath().indexOf(NWAY_FOLDER_NAME) > 0) {
      return true;
    }

    return false;
  }

  
  
  
  
  /**
   * Returns null for anything that is not a readable directory with a parsable name. One-on-one
   * names must be exactly 8 characters. Multi-way names need at least 17 characters: digits 0–7
   * are the date and characters 9–14 are hour, minute and second. Years outside 1990–2030, months
   * outside 1–12 and days outside 1–31 are rejected.
   */
  public static Date getTranscriptDate(File dateDir) {
    Date d = null;

    if (dateDir.isDirectory() && dateDir.canRead()) {
      int year, month, day, hour = 0, minute = 0, second = 0;
      String usePrefix = null;

      if (isNWayFolder(dateDir)) {
        
        if (dateDir.getName().length() >= 17) {
          
          
          
          
          
          usePrefix = dateDir.getName().substring(0, 8);
          try {
            
            hour = Integer.parseInt(dateDir.getName().substring(9, 11));
            minute = Integer.parseInt(dateDir.getName().substring(11, 13));
            second = Integer.parseInt(dateDir.getName().substring(13, 15));

            // An hour of 24, a minute of 60 or a non-numeric time drops the whole name, not just
            // the time part.
            if ((hour < 0 || hour > 23) || (minute < 0 || minute > 59)
                || (second < 0 || second > 59)) {
              usePrefix = null;
            }

          } catch (Throwable t) {
            usePrefix = null;
          }
        }
      } else {
        if (dateDir.getName().length() == 8) {
          usePrefix = dateDir.getName();
        }
      }

      if (usePrefix != null) {
        try {
          year = Integer.parseInt(usePrefix.substring(0, 4));
          month = Integer.parseInt(usePrefix.substring(4, 6));
          day = Integer.parseInt(usePrefix.substring(6, 8));

          if ((year < 1990 || year > 2030) || (month < 1 || month > 12) || (day < 1 || day > 31)) {
            
          } else {
            
            
            
            // Calendar months are zero-based, hence month - 1; one-on-one folders keep hour,
            // minute and second at 0.
            calInst.set(year, month - 1, day, hour, minute, second);
            d = calInst.getTime();
          }
        } catch (Throwable t) {
          
        }
      }
    }

    return d;
  }

  
  
  
  
  
  /**
   * Returns null, never an empty array, when personDir is null, cannot be listed or has no valid
   * child. With quickReturn the result holds at most one folder.
   */
  public static File[] getDateDirs(File personDir, boolean quickReturn) {
    File dateDirs[] = null;

    if (personDir == null) {
      return null;
    }

    
    
    
    
    
    
    
    File children[] = personDir.listFiles();
    if (children != null) {
      ArrayList<File> validDateDirs = new ArrayList<File>();

      for (int loop = 0; loop < children.length; loop++) {
        File child = children[loop];

        
        // Parses each name fully, so a folder whose name has a bad date is skipped rather than
        // failing the scan.
        if (getTranscriptDate(child) != null) {
          
          validDateDirs.add(child);
          
          if (quickReturn) {
            break;
          }
        }
      }

      if (validDateDirs.size() > 0) {
        
        dateDirs = new File[validDateDirs.size()];
        validDateDirs.toArray(dateDirs);

        
        Arrays.sort(dateDirs, fileComparator);
      }
    }

    return dateDirs;
  }

  private void getCommunityMgr() {
    if (communityMgr == null) {
      try {
        
        communityMgr = (CommunityServiceInternal) (ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE));
      } catch (Throwable t) {
        communityMgr = null;
      }

    }
  }

  /**
   * Returns null if either argument is null. Each .html file in each date folder becomes a
   * transcript carrying that folder's date. An exception in one folder is logged at FINE and the
   * loop moves on. Transcripts already added from that folder stay in the list.
   */
  public static ArrayList<FileChatTranscript> loadTranscripts(File personDir, File[] dateDirs) {
    if (personDir == null || dateDirs == null) {
      return null;
    }

    ArrayList<FileChatTranscript> myTranscripts = new ArrayList<FileChatTranscript>();
    // The person folder, not the date folder, decides whether every date folder here is read as
    // multi-way.
    boolean isNWay = isNWayFolder(personDir);

    
    for (int dirCount = 0; dirCount < dateDirs.length; dirCount++) {
      String dirName;
      Date transDate;
      String subject;
      File dateDir = dateDirs[dirCount];

      
      dirName = dateDir.getName();

      try {
        transDate = getTranscriptDate(dateDir);
        
        if (isNWay) {
          
          // Skips the 16-character timestamp prefix and drops the final character; the remainder
          // is the encoded chat subject.
          String encodedSubject = dirName.substring(16, dirName.length() - 1);
          subject = EncoderDecoder.decodeUnk(encodedSubject);
        } else {
          subject = null;
        }
        
        // If the folder cannot be listed, files is null, files.length throws, and the catch below
        // logs and skips the folder.
        File files[] = dateDir.listFiles(new FileFilter() {
          public boolean accept(File pathname) {
            return pathname.getName().endsWith(".html"); 
          }
        });

        for (int fileCount = 0; fileCount < files.length; fileCount++) {
          FileChatTranscript transcript = new FileChatTranscript(files[fileCount], transDate);

          transcript.setChatTopic(subject);

          myTranscripts.add(transcript);
        }
      } catch (Exception e) {
        
        
        
        
        
        
        
        if (logger.isLoggable(Level.FINE)) {
          logger.log(Level.FINE, NLS.bind(LogMessages.FilePersonHistory_5, personDir
              .getAbsolutePath(), dirName), e);
        }
      }
    }

    return myTranscripts;
  }

  /**
   * Runs only while the cache is null, so freeTranscriptList must be called before a rescan.
   */
  private void loadTranscripts() {
    
    if (transcripts == null) {
      
      transcripts = new ArrayList<FileChatTranscript>();

      
      if (!loadedDateDirs) {
        dateDirs = getDateDirs(personDir, false);
        loadedDateDirs = true;
      }

      
      if (dateDirs != null) {
        ArrayList<FileChatTranscript> myTranscripts = loadTranscripts(personDir, dateDirs);

        if (myTranscripts != null) {
          transcripts.addAll(myTranscripts);

          boolean isNWay = isNWayFolder(personDir);

          for (int i = 0; i < myTranscripts.size(); i++) {
            FileChatTranscript transcript = myTranscripts.get(i);
            transcript.setChatPersonHistory(this);

            
            
            
            // While no community is known, a transcript's community is adopted only if that
            // community is currently logged in; the first such transcript wins.
            if (this.communityID == null && transcript.getCommunityID() != null) {
              getCommunityMgr();
              if (communityMgr != null) {
                CommunityInternal theIntCommunity = communityMgr
                    .getCommunityInternal(transcript.getCommunityID());

                
                if (theIntCommunity != null && theIntCommunity.isLoggedIn()) {
                  setCommunityID(transcript.getCommunityID());
                }
              }
            }

            
            // Only one-on-one histories set the chat partner; multi-way transcripts keep their own
            // participants.
            if (!isNWay) {
              transcript.setChatPartner(contactID, externalID, displayNameID);
            }
          }

        }
      }
    }
  }

  /**
   * Does nothing if the file fails to load. With a server ID, an unset community becomes the first
   * logged-in community on that server; a set community is only checked and logged at FINE if
   * absent. Contact ID is replaced only when present, but the external flag, gateway ID, display
   * name and anonymous flag are always overwritten, even with null.
   */
  protected void processProperties() {
    
    FilePersonProperties personProperties = new FilePersonProperties();
    
    if (personProperties.loadProperties(personDir.getAbsoluteFile())) {
      
      
      
      
      
      
      
      
      String transcriptServerID = personProperties.getServerID();
      if (transcriptServerID != null) {
        getCommunityMgr();
        if (communityMgr != null) {
          CommunityInternal[] communities = communityMgr.getCommunitiesByServerId(transcriptServerID);

          if (communities != null && communities.length > 0) {
            if (this.communityID == null) {
              
              boolean foundLoggedInCommunity = false;
              for (int communityCount = 0; !foundLoggedInCommunity
                  && communityCount < communities.length; communityCount++) {
                CommunityInternal theCommunity = communities[communityCount];

                if (theCommunity.isLoggedIn()) {
                  this.communityID = theCommunity.getId();
                  foundLoggedInCommunity = true;
                }
              }
            } else {
              boolean foundRequestedCommunity = false;

              for (int communityCount = 0; !foundRequestedCommunity
                  && communityCount < communities.length; communityCount++) {
                CommunityInternal theCommunity = communities[communityCount];

                if (this.communityID.equals(theCommunity.getId())) {
                  

                  foundRequestedCommunity = true;
                }
              }

              
              if (!foundRequestedCommunity) {
                if (logger.isLoggable(Level.FINE)) {
                  logger.log(Level.FINE, NLS.bind(LogMessages.FilePersonHistory_7, this.communityID, transcriptServerID));
                }
              }
            }
          }
        }
      }

      
      // Falls back to the community stored in the file when no logged-in community was found.
      if (this.communityID == null) {
        this.communityID = personProperties.getCommunityID();
      }

      
      if (personProperties.getContactID() != null) {
        this.contactID = personProperties.getContactID();
      }

      
      this.externalID = personProperties.getExternalID();
      this.gwCommID = personProperties.getGWCommID();
      
      this.displayNameID = personProperties.getDisplayID();
     
      this.isAnon = personProperties.isAnonymous();
    }
  }

  
  /**
   * Keys the resource manager by the folder's name, so getFolder must not return null.
   */
  public boolean hasResourcesLoaded() {
    File folder = getFolder();
    FolderResourceMgr folderMgr = new FolderResourceMgr(folder.getName());

    return folderMgr.hasResourcesLoaded();
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory#getResources
   * ()
   */
  public IChatFolderResource[] getResources() {
    File folder = getFolder();
    FolderResourceMgr folderMgr = new FolderResourceMgr(folder.getName());

    return folderMgr.getResourceList(true);
    
  }

  

  /**
   * Keeps the old dateDirs array but resets the flag, so the next loadTranscripts rescans the
   * disk.
   */
  public void freeTranscriptList() {
    transcripts = null;
    loadedDateDirs = false;
  }
}
