/*
 * Validates and sends files dropped into a chat window. checkFileEmbedsForOnline is the gate: it
 * refuses several embeds unless multi-file transfer is allowed for both people in a one-to-one
 * chat, and it refuses embeds that share a file name. sendFiles then flattens the embeds into
 * parallel arrays of non-folder files and applies community policy checks. It then either splits
 * the remote partners of a multi-party chat into send, redirect and refuse groups, or opens a
 * single one-to-one transfer popup; each refusal shows a dialog and returns.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowPartner;
import com.ibm.collaboration.realtime.chatwindow.SendFileService;
import com.ibm.collaboration.realtime.chatwindow.addon.FileEmbeddable;
import com.ibm.collaboration.realtime.chatwindow.addon.FileInfo;
import com.ibm.collaboration.realtime.chatwindow.strings.LogMessages;
import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;

public class SendFileServiceImpl implements SendFileService {
	private static final Logger logger = Logger.getLogger(SendFileServiceImpl.class.getName());
	/**
	 * Shows a dialog and returns false on the first rule that fails, otherwise true. A single
	 * embed skips the multi-file rule, and an empty list passes both rules. With two or more
	 * embeds in a multi-party chat the n-way text is shown even when both people are entitled.
	 */
	@Override
	public boolean checkFileEmbedsForOnline(ImChatWindowHandler imChatWindowHandler,
			ArrayList<FileEmbeddable> fileEmbeds) {
		Person pTo = imChatWindowHandler.getFirstPartner().getPerson();
		Person pFrom = null;
		if(imChatWindowHandler.getLocalPartner() != null){
			pFrom = imChatWindowHandler.getLocalPartner().getPerson();
		}
		if (fileEmbeds.size() > 1 && (!isMultiFileTransferAllowed(pFrom, pTo) || imChatWindowHandler.isMultiChat())) {
			MessageDialog.openInformation(imChatWindowHandler.getShell(), 
					Messages.oneMoreFfilefnfomationTitile, 
					imChatWindowHandler.isMultiChat() ? Messages.oneMoreFileinfomationNwayContent :
						Messages.oneMoreFfilefnfomationContent);
			return false;
		}
		if(hasDuplicateFileEmb(fileEmbeds)){
			MessageDialog.openWarning(imChatWindowHandler.getShell(), 
					Messages.duplicateFilesEmbeddedTitle, 
					Messages.duplicateFilesEmbeddedContent);
			return false;
		}
		return true;
	}
	
	/**
	 * Names are compared exactly, because HashSet.add returns false on the second occurrence: two
	 * embeds both named report.txt count as duplicates, while report.txt and Report.txt do not.
	 */
	private static boolean hasDuplicateFileEmb(ArrayList<FileEmbeddable> fileEmbs){
		HashSet<String> set = new HashSet<String>();
		for (FileEmbeddable fe : fileEmbs) {
			if(!set.add(fe.getFileName())){
				return true;
			}
		}
		return false;
	}

	/**
	 * Needs two distinct, non-null people, so a missing local partner gives false. Then all six
	 * flags must be true: both communities are entitled to multi-file transfer, and both people
	 * advertise p2pFileTransfer and multiFileTransfer. The casts throw ClassCastException for any
	 * Person that is not a PersonInternal.
	 */
	private static boolean isMultiFileTransferAllowed(Person pFrom, Person pTo){
		if(pFrom!=null && pTo!=null && !pTo.equals(pFrom)){
			PersonInternal piFrom = (PersonInternal)pFrom;
			PersonInternal piTo = (PersonInternal)pTo;
			boolean fromIsEntitled = FiletransferPlugin.isMultiFileTransferEnabled(pFrom.getCommunityId());
			boolean fromSupportP2p = piFrom.isCapabilitySupported("p2pFileTransfer");
			boolean fromSupportFta = piFrom.isCapabilitySupported("multiFileTransfer");
			boolean toIsEntitled = FiletransferPlugin.isMultiFileTransferEnabled(pTo.getCommunityId());
			boolean toSupportP2p = piTo.isCapabilitySupported("p2pFileTransfer");
			boolean toSupportFta = piTo.isCapabilitySupported("multiFileTransfer");
			boolean enabled =  fromIsEntitled && toIsEntitled &&
					fromSupportP2p&& 
					toSupportP2p&&
					fromSupportFta && 
					toSupportFta;
			
			// The parameter array is built only when FINE is enabled, and its order must match the
			// placeholders of LogMessages.MultiFTEnabled.
			if (logger.isLoggable(Level.FINE)) {
				Object[] params = new Object[] 
						{enabled, 
						fromIsEntitled,
						fromSupportP2p,
						fromSupportFta, 
						pTo.getContactId(), 
						toIsEntitled,
						toSupportP2p,
						toSupportFta};
				logger.log(Level.FINE, LogMessages.MultiFTEnabled, params);
			}
			return enabled;
		}
		return false;
	}
	@Override
	public void sendFiles(ImChatWindowHandler imChatWindowHandler,
			ArrayList<FileEmbeddable> fileEmbeds) {
		//Store files info
		boolean sendFolder = false;
		boolean sendFile = false;
		ArrayList<FileInfo> tempfileinfos = new ArrayList<FileInfo>();
		String[] tempTopLevelShowNames = new String[fileEmbeds.size()];
		int topLevelCurrIndex = 0;
		// Records whether any folder and any plain file is present. It also collects every
		// FileInfo of each embed, and one show name per embed, so tempTopLevelShowNames has
		// exactly fileEmbeds.size() entries.
		for (FileEmbeddable embFile : fileEmbeds){
			if (embFile.isFolder()) {
				sendFolder = true;
			} else {
				sendFile = true;
			}
			tempfileinfos.addAll(embFile.getFileInfoList());
			tempTopLevelShowNames[topLevelCurrIndex] = embFile.getShowName();
			topLevelCurrIndex++;
		}
		
		int fileCount = 0;
		// tempfolderNames gets an entry for every FileInfo, folders included, while fileCount
		// counts only non-folders to size the arrays below. For example, three infos of which one
		// is a folder give three folder names but file arrays of length two.
		String[] tempfolderNames = new String[tempfileinfos.size()];
		for(int count = 0; count < tempfileinfos.size(); count++) {
			FileInfo fi = tempfileinfos.get(count);
			tempfolderNames[count] = fi.getFolderName(); // save it temporary
			if(!fi.IsFolder()){
					fileCount++;
			}
		}
		
		String[] tempFiles = new String[fileCount];
		String[] tempfileNames = new String[fileCount];
		long[] tempfileLengths = new long[fileCount];
		String[] tempRelativePaths = new String[fileCount];
		
		String[] tempFileExts = new String[fileCount];
		
		int count = 0;
		
		// Fills the arrays in list order, so index i of the path, name, length, relative path and
		// extension arrays describes the same file; count ends equal to fileCount.
		for (FileInfo fi : tempfileinfos) {
			if(!fi.IsFolder()){
					tempFiles[count] = fi.getFilePath();
					tempfileNames[count] = fi.getFileName();
					tempfileLengths[count] = fi.getFileSize();
					tempRelativePaths[count] = fi.getRelativePath();
					tempFileExts[count] = fi.getFileExt();
					count++;
			}
		}

		boolean isNway = imChatWindowHandler.isMultiChat();
		String communityId = imChatWindowHandler.getCommunityId();
			
		
		// The Mac, size and type checks run only when the community policy AllowFileTransfer is
		// true; when it is unset, the default false skips them.
		if (FiletransferPlugin.getBooleanPolicy(communityId,
				"AllowFileTransfer", false)) {
			// On Mac a single excluded extension among the files stops the whole send.
			if (OSUtils.isMac()) {
				for (String ext : tempFileExts) {
					if (FiletransferPlugin.isMacTypeExcluded(ext)) {
						MessageDialog
								.openWarning(
										imChatWindowHandler.getShell(),
										Messages.UnsupportedFileTitle,
										Messages.UnsupportedFile);
						return;
					}
				}
			}
			// Size and type limits apply only to one-to-one chats that will not go peer to peer,
			// that is when the partner lacks p2pFileTransfer or the community is not set for p2p
			// transfer.
			if(!isNway && !(PeopleUtil.hasCapability(imChatWindowHandler.getFirstPartner().getPerson(), "p2pFileTransfer")
					&& FiletransferPlugin.isP2pTransfer(communityId))){
				long totalSize = 0;
				for (long len : tempfileLengths) {
					totalSize += len;
				}
				// Integer division truncates: files of 600,000 and 500,100 bytes total 1,100,100
				// bytes, which becomes 1074 KB and exceeds a 1024 KB limit.
				totalSize = totalSize / 1024;//byte to KB
				float maxFileSizeLimitKB = FiletransferPlugin.getMaxSizeFTAllowed(communityId);
				boolean typeExcluded = false;
				for (String ext : tempFileExts) {
					typeExcluded |= FiletransferPlugin.isFileTypeExcluded(communityId, ext);
				}

				if (totalSize > maxFileSizeLimitKB || typeExcluded) {

					String massageStart ="";
					String errorMsg = "";
					String massageEnd = "";
					String errorTitle = "";
					// Every non-folder file is checked. A type exclusion wins over the size message.
					if (typeExcluded) {
						massageStart = Messages.UnsupportedFile;
						errorTitle = Messages.UnsupportedFileTitle;
					} else {
						errorTitle = Messages.file_to_big;
						massageStart = Messages.file_larger_than_max;
						errorMsg = NLS.bind(Messages.file_this_size,
								new Object[] { Long.valueOf(totalSize), 
								Float.valueOf(maxFileSizeLimitKB) });
					}

					MessageDialog.openWarning(imChatWindowHandler.getShell(),
							errorTitle, massageStart + errorMsg + massageEnd);
					return;
				}
			}
			

		}
	
		if(isNway){
			Person pFrom = imChatWindowHandler.getLocalPartner().getPerson();
			ImChatWindowPartner[] partners = imChatWindowHandler.getRemotePartners();

			ArrayList<Person> willNoChanceToSend = new ArrayList<Person>();
			ArrayList<Person> notSendList = new ArrayList<Person>();
			ArrayList<Person> sendList = new ArrayList<Person>();

			// Every joined remote partner other than the local person goes into one list. That is
			// sendList when n-way transfer is allowed, notSendList when only ordinary transfer is
			// possible, and willNoChanceToSend otherwise.
			for (ImChatWindowPartner pFTo : partners) {
				// join state 1: partner has joined the chat
				if(pFTo.getJoinState() == 1
					&& !pFTo.getPerson().equals(pFrom)){
					if(FiletransferPlugin.isNwayFileTransferAllowed(pFrom, pFTo.getPerson())){
						sendList.add(pFTo.getPerson());
					}else if(FiletransferPlugin.shouldEnableFileTransfer(pFrom, pFTo.getPerson())){
						notSendList.add(pFTo.getPerson());
					}else{
						willNoChanceToSend.add(pFTo.getPerson());
					}
					
				}
				
			}
			// Cancelling this dialog stops the send for everyone, while confirming carries on
			// without these people.
			if(!willNoChanceToSend.isEmpty()){
				StringBuilder sb = new StringBuilder();
				for (Person p: willNoChanceToSend) {
					sb.append(p.getDisplayName()).append("\n\n");
				}
				if(!MessageDialog.openConfirm(imChatWindowHandler.getShell(), 
						Messages.cannotReceiveFilesTitle, 
						Messages.cannotReceiveFilesReason+"\n\n"+sb.toString()+Messages.cannotReceiveFilesAction)){
					return;
				}
			}
			
			
			// On confirmation each person here gets a separate conversation carrying only the
			// first file path. These conversations start before the receiver-count check below, so
			// they go ahead even if that check then stops the n-way send.
			if(!notSendList.isEmpty()){
				StringBuilder sb = new StringBuilder();
				for (Person p: notSendList) {
					sb.append(p.getDisplayName()).append("\n\n");
				}
				if(MessageDialog.openConfirm(imChatWindowHandler.getShell(), 
						Messages.nwayFileNotSentTitile, 
						Messages.nwayFileNotSentReason+"\n\n"+sb.toString()+Messages.nwayFileNotSentAction)){
					for (Person p: notSendList) {
						FiletransferPlugin.createConversationForSendFile(p, 
								new File[]{new File(tempFiles[0])}, true);
					}
				}
			}		
			
			
			if(!sendList.isEmpty()){
				int pNum = sendList.size();
				int allowedNumber = FiletransferPlugin.getMaxAllowedFTNwayParticipantCount(
						pFrom.getCommunityId());
				// For example, four allowed receivers against a cap of three show the warning with
				// 4 and 3, and nobody in the group gets the files.
				if(allowedNumber < pNum){
					String msg = NLS.bind(Messages.nwayTooManyReceiversContent,
							new Object[] { Integer.valueOf(pNum),
									Integer.valueOf(allowedNumber) });
					MessageDialog.openWarning(imChatWindowHandler.getShell(), 
							Messages.nwayTooManyReceiversTitle,msg);
					return;
				}
				// The n-way add-on takes only the first file's path and length, together with the
				// receivers' contact ids.
				String[] pContactIDArray = new String[sendList.size()];
				for(int i=0; i<sendList.size(); i++){
					pContactIDArray[i] = sendList.get(i).getContactId();
				}
				imChatWindowHandler.createPopupMessageArea(
						new NWayFileTransferSenderAddOn(
								tempFiles[0], 
								tempfileLengths[0],
								FiletransferPlugin.getVirusScanMessage(
										communityId), pContactIDArray));
			}
		}else{

			String waitingMsg = null;
			// Folders only or files only use a plural text when more than one top-level item was
			// embedded. Any other mix uses the combined text, and so does an empty list, where
			// both flags stay false.
			if (sendFolder && !sendFile) {
				waitingMsg = NLS.bind(tempTopLevelShowNames.length>1 ? Messages.WaitingForAcceptFolders: Messages.WaitingForAcceptFolder,
						new Object[] { imChatWindowHandler.getFirstPartner()
								.getPerson().getDisplayName() });
			} else if (!sendFolder && sendFile) {
				waitingMsg = NLS.bind(tempTopLevelShowNames.length>1 ? Messages.WaitingForAcceptFiles: Messages.WaitingForAccept,
						new Object[] { imChatWindowHandler.getFirstPartner()
								.getPerson().getDisplayName() });
			} else {
				waitingMsg = NLS.bind(Messages.WaitingForAcceptFilesFolders,
						new Object[] { imChatWindowHandler.getFirstPartner()
								.getPerson().getDisplayName() });
			}
			
			imChatWindowHandler.createPopupMessageArea(
					new FileTransferAddOn(null, tempfileNames, tempfolderNames,
							tempTopLevelShowNames, tempFiles, tempRelativePaths,
							tempfileLengths, waitingMsg, true,
							FiletransferPlugin.getVirusScanMessage(communityId)));
		}
	}

}
