/*
 * Caches file-transfer policy values per connection and answers policy questions for the transfer
 * UI. A single instance exists, and the static maps are filled only by handlePolicyChanged. The
 * inner MessageEventMgr calls it for PolicyChanged events once registerEventListener has run.
 * Queries read either these maps or the shared PolicyCache directly; most treat a connection with
 * no cached value as not allowed, not scanned, or having a limit of zero. Two policy keys also
 * update capability registrations for their connection.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.filetransfer.strings.LogMessages;
import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Keeps the state of the File Transfer capability and its settings.
 * Listens to policy changes.
 *
 */
public class FileTransferPolicyUtil {

    /**
     * Logs under the plugin class name, so the FINE policy traces below follow that logger's
     * level.
     */
    private static final Logger logger = Logger.getLogger( FiletransferPlugin.class.getName() );
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static FileTransferPolicyUtil _ftPolicyUtil = new FileTransferPolicyUtil();
    /**
     * Each map is keyed by connection id and holds the raw policyValue from the event. Values are
     * cast to Boolean, String (excluded types) or Float (max size) on read, so they must arrive in
     * those types.
     */
    private static Map _ftAllowed = new HashMap();
    private static Map _vsEnabled = new HashMap();
    private static Map _fileTypesExcluded = new HashMap();
    private static Map _maxFileSize = new HashMap();
    private static Map _nwayFtAllowed = new HashMap();
    private static Map _multiFtAllowed = new HashMap();
    private static Map _useFileTypeExclusion = new HashMap();
    /**
     * Non-null while the listener is registered, which makes register and deregister repeatable
     * without duplicates.
     */
    private static MessageEventMgr _msgEventMgr;

    private FileTransferPolicyUtil() {}

    public static FileTransferPolicyUtil getInstance() {
        return(_ftPolicyUtil);
    }
    
    /**
     * P2P is always preferred except under the following 2 conditions
     * - Virus Scanning is enabled
     * - "AllowP2pFileTransfer" policy is false or not set
     */
    public boolean isP2pTransfer(String connectionUID)
    {
        // Virus scanning forces the server route, whatever the P2P policy says.
        if(isVirusScanningEnabled(connectionUID))
        {
            return false;
        }
        Policy allowP2pPolicy = PolicyCache.getInstance().getPolicy(connectionUID, "AllowP2pFileTransfer");
        // A missing policy and a null attribute both count as not allowed.
        Boolean allowP2p = allowP2pPolicy == null ? null : (Boolean)allowP2pPolicy.getAttrValue();
        if( allowP2p == null || !allowP2p.booleanValue() )
        {
            return false;
        }
        return true;    
    }
    
    /**
     * Unlike isP2pTransfer, this ignores virus scanning and reads only the policy; the multi-file
     * and n-way checks use it as their gate.
     */
    public static boolean isP2pFileTransferEnabled(String connectionUID)
    {
        Policy p2pFTPolicy = PolicyCache.getInstance().getPolicy(connectionUID,"AllowP2pFileTransfer");
        boolean isP2pEnabled = false;
        if(p2pFTPolicy!=null)
            isP2pEnabled = Boolean.TRUE.equals((Boolean)p2pFTPolicy.getAttrValue());
        if( logger.isLoggable( Level.FINE ) )
            logger.log( Level.FINE, LogMessages.FileTransferPolicyInfo, new Object[]{"AllowP2pFileTransfer", isP2pEnabled} );
        return isP2pEnabled;
    }
    
    
    /**
     * Until a VirusScanningAvailable value arrives for the connection, scanning counts as off.
     */
    public boolean isVirusScanningEnabled(String connectionUID){
        //Check if Virus Scanning is enabled or not.
        Boolean vsEnabled = (Boolean)_vsEnabled.get(connectionUID);
        if(vsEnabled!=null){
            return vsEnabled.booleanValue();
        }
        return false;
    }
    
    public String getVirusScanMessage(String connectionUID) {
    
        String retVal = null;
        // The scan notice is given only when scanning is on and transfer is allowed; otherwise the
        // not-available text is returned.
        if (isVirusScanningEnabled(connectionUID) && isFileTransferAllowed(connectionUID)) {
            retVal = Messages.FileWillBeScanned;
        }
        else {
            retVal = Messages.VirusScanNotAvailable;
        }       
        return retVal;
    }
    
    public boolean isFileTypeExcluded(String connectionUID, String fileExtension){
        
        //If we are not supposed to use file extension exclusion, simply return false
        Boolean useExclusion = (Boolean)_useFileTypeExclusion.get(connectionUID);
        // Only an explicit false turns exclusion off; with no cached value the excluded list still
        // applies.
        if(useExclusion!=null && useExclusion.booleanValue()==false)
            return false;
        
        //Find out the excluded file extension.
        String excludedFileTypeStr = (String)_fileTypesExcluded.get(connectionUID);
        if(excludedFileTypeStr!=null){
            // The list may mix commas and semicolons: "exe; bat,com" splits into "exe", " bat" and
            // "com". Trimming then lets " bat" match "BAT", because the comparison ignores case.
            String[] excludedFileTypes = excludedFileTypeStr.split("[,;]");
            for(int i=0;i<excludedFileTypes.length;i++){
                if(excludedFileTypes[i]!=null){
                    //Trim out any white spaces
                    excludedFileTypes[i] = excludedFileTypes[i].trim();
                }
                if(fileExtension.equalsIgnoreCase(excludedFileTypes[i])){
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * True only when the cached multi-transfer value is not false, the P2P policy allows transfer,
     * and the PolicyCache entry for the multi-file key is true; a cached true alone is not enough.
     */
    public static boolean isMultiFileTransferEnabled(String connectionUID)
    {
        Boolean mutliFtEnabled = (Boolean) _multiFtAllowed.get(connectionUID);
        if( mutliFtEnabled !=null && !mutliFtEnabled.booleanValue() )
        {
            return false;
        }
        
        if( isP2pFileTransferEnabled(connectionUID) )
        {
            Policy p2pMultiFtAllowed = PolicyCache.getInstance().getPolicy(connectionUID,"im.allowTransferringMultipleFilesAndFolders");
            if(p2pMultiFtAllowed!=null)
            {
                Boolean multiTransferringEnabled = (Boolean)p2pMultiFtAllowed.getAttrValue();
                if( logger.isLoggable( Level.FINE ) )
                        logger.log( Level.FINE, LogMessages.FileTransferPolicyInfo, new Object[]{"im.allowTransferringMultipleFilesAndFolders", multiTransferringEnabled} );
                if(multiTransferringEnabled != null && multiTransferringEnabled.booleanValue())
                    return true;
            }
        }
        return false;
    }

    /**
     * Same rule as the multi-file check: a cached false vetoes, and otherwise both the P2P policy
     * and the n-way PolicyCache entry must be true.
     */
    public static boolean isNwayFileTransferEnabled(String connectionUID)
    {
    	Boolean nwayFtEnabled = (Boolean) _nwayFtAllowed.get(connectionUID);
    	if( nwayFtEnabled !=null && !nwayFtEnabled.booleanValue() )
        {
            return false;
        }
    	
    	if( isP2pFileTransferEnabled(connectionUID) )
    	{
    		Policy p2pNwayFtAllowed = PolicyCache.getInstance().getPolicy(connectionUID,"im.allowTransferringFilesToNwayParticipants");
    		if(p2pNwayFtAllowed!=null)
    		{
    			Boolean nwayTransferringEnabled = (Boolean)p2pNwayFtAllowed.getAttrValue();
    			if( logger.isLoggable( Level.FINE ) )
        			logger.log( Level.FINE, LogMessages.FileTransferPolicyInfo, new Object[]{"im.allowTransferringFilesToNwayParticipants", nwayTransferringEnabled} );
    			if(nwayTransferringEnabled != null && nwayTransferringEnabled.booleanValue())
    				return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Reads the KB limit only when multi-file transfer is enabled and returns it in bytes. The
     * product is computed in long and capped at Integer.MAX_VALUE, so 2,097,152 KB or more yields
     * 2,147,483,647.
     */
    public static int getMaxAllowedTotalFileSize(String connectionUID)
    {
        int maxFileSize = 0; 
        if( isMultiFileTransferEnabled(connectionUID) )
        {
            Policy p2pMaxSizeOfFiles = PolicyCache.getInstance().getPolicy(connectionUID,"im.maxTotalTransferSizeKilobytes");
            if(p2pMaxSizeOfFiles!=null)
            {
                Integer maxKBCount = (Integer)p2pMaxSizeOfFiles.getAttrValue();
                if(maxKBCount!=null)
                    maxFileSize = (int)Math.min((long)maxKBCount.intValue() * 1024, Integer.MAX_VALUE);
            }
        }
        if( logger.isLoggable( Level.FINE ) )
            logger.log( Level.FINE, LogMessages.FileTransferPolicyInfo, new Object[]{"im.maxTotalTransferSizeKilobytes", new Integer(maxFileSize), "bytes"} );
        return maxFileSize;
    }
    
    /**
     * Zero means multi-file transfer is off or no count policy is set.
     */
    public static int getMaxAllowedFileCount(String connectionUID)
    {
        int maxAllowed=0;
        if( isMultiFileTransferEnabled(connectionUID) )
        {
            Policy p2pMaxFileTransfer = PolicyCache.getInstance().getPolicy(connectionUID,"im.maxNumberFilesUserCanTransferAtOneTime");
            if(p2pMaxFileTransfer!=null)
            {
                Integer maxAmount = (Integer)p2pMaxFileTransfer.getAttrValue();
                if(maxAmount!=null)
                    maxAllowed = maxAmount.intValue();
            }
        }
        if( logger.isLoggable( Level.FINE ) )
            logger.log( Level.FINE, LogMessages.FileTransferPolicyInfo, new Object[]{"im.maxNumberFilesUserCanTransferAtOneTime", new Integer(maxAllowed)} );
        return maxAllowed;
    }
    
    /**
     * 
     * @param connectionUID
     * @return Maximum number of NWay Participants if NWay File Transfer is enabled
     * 		   Returns 0 otherwise.
     */
    public static int getMaxAllowedFTNwayParticipantCount(String connectionUID)
    {
        // Zero is returned both when n-way transfer is disabled and when the count policy or its
        // value is missing.
        int maxAllowed=0;
        if( isNwayFileTransferEnabled(connectionUID) )
        {
        	Policy p2pNwayUserCount = PolicyCache.getInstance().getPolicy(connectionUID,"im.maxNumberUsersToReceiveSingleFileInOneFileTransferSession");
        	if(p2pNwayUserCount!=null)
        	{
        		Integer maxNwayUserCount = (Integer)p2pNwayUserCount.getAttrValue();
        		if(maxNwayUserCount!=null)
        			maxAllowed = maxNwayUserCount.intValue();
        	}
        }
        if( logger.isLoggable( Level.FINE ) )
        	logger.log( Level.FINE, LogMessages.FileTransferPolicyInfo, new Object[]{"im.maxNumberUsersToReceiveSingleFileInOneFileTransferSession", new Integer(maxAllowed)} );
        return maxAllowed;
    }
    
    /**
     * The cached value is multiplied by 1,000,000, so 2.5 gives 2,500,000; with no cached value
     * the result is 0.
     */
    public static float getMaxSizeFTAllowed(String connectionUID)
    {
        float maxSize = 0;   
        Float maxSizeFTFileSize = (Float)_maxFileSize.get(connectionUID);
        if(maxSizeFTFileSize!=null){
            maxSize = maxSizeFTFileSize.floatValue() * 1000000;
        }     
        return maxSize;
    }
    
    /**
     * With no cached AllowFileTransfer value, transfer is refused.
     */
    public boolean isFileTransferAllowed(String connectionUID)
    {
        //Check if the user is allowed to send or not.
        Boolean fileTransferEnabled = (Boolean)_ftAllowed.get(connectionUID);
        if(fileTransferEnabled!=null){
            return fileTransferEnabled.booleanValue();
        }
        return false;
    }
    
    private class MessageEventMgr extends MessageEventAdapter {
        /**
         * Claims only PolicyChanged events and returns false for anything else.
         */
        public boolean handleMessageEvent( MessageEvent event ) {
            boolean handled = false;

            if ( event.matches( MessageEventConstants.PolicyChanged ) ) {
                handlePolicyChanged( event );
                handled = true;
            }

            return handled;
        }
    }
    

    /**
     * Stores the raw policyValue under the connection id for the matching key. Unknown keys are
     * ignored, and a later event for the same key replaces the earlier value.
     */
    private void handlePolicyChanged(MessageEvent event){

        String policyKey = (String)event.getProperty("policyKey");
        String connectionUid = (String)event.getProperty("connectionUID");
        
        if("AllowFileTransfer".equals(policyKey)){
            // AllowFileTransfer is also republished as the fileTransfer capability; policyValue
            // must be non-null here because toString is called on it.
            _ftAllowed.put(connectionUid, event.getProperty("policyValue"));
            
            //Update the capability in the capability Registry
            CapabilityUtil.registerCapability("fileTransfer", 
                                              event.getProperty("policyValue").toString(), 
                                              FiletransferPlugin.class.getName(),
                                              connectionUid);
        }
        else if("VirusScanningAvailable".equals(policyKey)){
            _vsEnabled.put(connectionUid, event.getProperty("policyValue"));
        }
        else if("ExcludedFileTypes".equals(policyKey)){
            _fileTypesExcluded.put(connectionUid, event.getProperty("policyValue"));
        }
        else if("MaxFileTransferSize".equals(policyKey)){
            _maxFileSize.put(connectionUid, event.getProperty("policyValue"));
        }
        else if("UseExcludeFileTypes".equals(policyKey)){
            _useFileTypeExclusion.put(connectionUid, event.getProperty("policyValue"));
        }
        else if("im.allowTransferringFilesToNwayParticipants".equals(policyKey)){
            _nwayFtAllowed.put(connectionUid, event.getProperty("policyValue"));
        }
        else if("im.allowTransferringMultipleFilesAndFolders".equals(policyKey)){
            _multiFtAllowed.put(connectionUid, event.getProperty("policyValue"));
        }
        else if ( "AllowP2pFileTransfer".equals(policyKey)) {
            // AllowP2pFileTransfer is not cached in a map; it only updates the p2pFileTransfer
            // capability, while P2P queries read the PolicyCache.
            CapabilityUtil.registerCapability( "p2pFileTransfer",
                                               event.getProperty("policyValue").toString(),
                                               FiletransferPlugin.class.getName(),
                                               connectionUid);
        }

    }
    
    protected void registerEventListener()
    {
        // A second call while already registered does nothing.
        if ( _msgEventMgr != null )
            return;
        _msgEventMgr = new MessageEventMgr();
        MessageProcessor.getInstance().registerEventListener( MessageEventConstants.PolicyChanged, _msgEventMgr );
    }

    
    protected void deRegisterEventListener()
    {
        if ( _msgEventMgr == null)
            return;
        MessageProcessor.getInstance().deRegisterEventListener( MessageEventConstants.PolicyChanged, _msgEventMgr );  
        // Clearing the field lets a later registerEventListener call register afresh.
        _msgEventMgr = null;
    }
}
