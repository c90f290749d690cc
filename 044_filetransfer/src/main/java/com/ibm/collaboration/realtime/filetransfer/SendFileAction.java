/*
 * A chat-window action that sends files and, in one-to-one chats, folders. Its menu creator builds
 * a new Menu on each request and disposes the previous one. The menu holds a send-file item that
 * calls run and, outside multi-chats, a send-folder item enabled only when multi-file transfer is
 * both enabled for the community and allowed between the two people. run shows a single- or
 * multi-select file dialog chosen by the same test, embeds one FileEmbeddable per chosen path,
 * then embeds a MultiFilesEmbeddable whose run sends the files after an online check. Enablement
 * decisions defer to FiletransferPlugin policy for the local and remote persons.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowPartner;
import com.ibm.collaboration.realtime.chatwindow.SendFileService;
import com.ibm.collaboration.realtime.chatwindow.addon.MultiFilesEmbeddable;
import com.ibm.collaboration.realtime.chatwindow.addon.FileEmbeddable;
import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class SendFileAction extends ChatWindowAction {

	/**
	 * The package-level logger, used only at FINE for failures from the folder dialog.
	 */
	private static final Logger logger;
	static{
		logger = Logger.getLogger(SendFileAction.class.getPackage().getName());
	}
	/**
	 * Shared by both getMenu variants and by dispose. It holds the latest menu so that menu can be
	 * disposed when it is replaced.
	 */
	private Menu sendFileMenu;

	/**
	 * Constructor
	 */
	public SendFileAction() {
		super(4);
	}

	public IMenuCreator getMenuCreator(){
		return new IMenuCreator(){
			/* (non-Javadoc)
			 * @see org.eclipse.jface.action.IMenuCreator#dispose()
			 */
			public void dispose() {
				if(sendFileMenu!=null && !sendFileMenu.isDisposed())
					sendFileMenu.dispose();
			}
			
			/* (non-Javadoc)
			 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
			 */
			public Menu getMenu(Control parent) {
				// Disposing the old menu before building a new one keeps only one menu alive per
				// action.
				if(sendFileMenu!=null && !sendFileMenu.isDisposed())
					sendFileMenu.dispose();
				
				sendFileMenu = new Menu(parent); 
				// createMenu fills whatever sendFileMenu refers to, so the field must be assigned
				// first.
				createMenu();
				return sendFileMenu;
			}
			
			/* (non-Javadoc)
			 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
			 */
			public Menu getMenu(Menu parent) {
				if(sendFileMenu!=null && !sendFileMenu.isDisposed())
					sendFileMenu.dispose();

				sendFileMenu = new Menu(parent);
				createMenu();
				return sendFileMenu;
			}
		};
	}
	
	private void createMenu(){
		// Index 0 keeps send-file first; the folder item is inserted at index 1.
		final MenuItem sendfile = new MenuItem(sendFileMenu, SWT.NONE, 0);
		sendfile.setText(Messages.sendfilemenu);
		sendfile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				run();
			}
		});
		
		// Folder sending is offered only in one-to-one chats.
		if (!getChatWindowHandlerInternal().isMultiChat()) {
			final MenuItem sendfolder = new MenuItem(sendFileMenu, SWT.NONE, 1);
			sendfolder.setText(Messages.sendfoldermenu);
			sendfolder.setEnabled(((isMultiFtEnabled() && isMultiFtCapable())));
			sendfolder.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					int style = 0;
					// On Windows the dialog gets extra style bits combined with the default
					// orientation; on other systems style stays 0.
					if (OSUtils.isWin32()) {
						style = 0x44f0 |
								Window.getDefaultOrientation();
					}
					openDirectoryDialog(style);
				}

				private void openDirectoryDialog(int style) {
					ImChatWindowHandler hamHandler = getChatWindowHandlerInternal();
					DirectoryDialog fd = new DirectoryDialog(hamHandler.getShell(), style);
					// A null result means no folder is sent.
					String name = FileTransferUtils.isValidDirectory(fd);
					if (name != null) {
						try{
							List<FileEmbeddable> fileList = new ArrayList<FileEmbeddable>();
							// The whole folder is embedded as a single FileEmbeddable built from
							// its path.
							FileEmbeddable embed = createEmbeddable(hamHandler, name);
							fileList.add(embed);
							if(embed!=null){
								hamHandler.embedObject(embed);
							}
						} catch (Exception e) {
							if (logger.isLoggable(Level.FINE)) {
								logger.log(Level.FINE, e.getMessage(), e);
							}
							MessageDialog.openWarning(hamHandler.getShell(), Messages.folderLevelIsTooManyTitle, Messages.folderLevelIsTooManyContent);
						}
					}
				}
			});
		}
	}

	/* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.chatwindow.actions.ChatWindowAction#getToolTipText()
     */
    public String getToolTipText() {
    	// The tooltip mentions folders in a one-to-one chat where multi-file transfer is allowed;
    	// community enablement is not checked here.
    	if (!getChatWindowHandlerInternal().isMultiChat() && isMultiFtCapable()) {
    		return Messages.SendFilesAndFolders;
		}
    	return Messages.SendFile; 
    }
    
	/**
	 * Open a file dialog box and allow the user to select a file.
	 */
	@Override
	public void run(){
		ImChatWindowHandler hamHandler = getChatWindowHandlerInternal();
		Person remote = hamHandler.getFirstPartner().getPerson();
		// In a one-to-one chat the partner must be able to accept a chat under the allow-DND rule.
		// Multi-chats skip this check.
		if(hamHandler.isMultiChat() || PeopleUtil.canAcceptChatAllowDND(remote)){
			int style=0;
			if (OSUtils.isWin32()) {
				style = 0x144f0 | 
						Window.getDefaultOrientation();
			}

			FileDialog fd;
			// Multi-select is used under the same test as the folder item: a one-to-one chat with
			// multi-file transfer both enabled and allowed.
			if(!hamHandler.isMultiChat() && isMultiFtEnabled() && isMultiFtCapable()){
				fd = new FileDialog(hamHandler.getShell(), style | SWT.MULTI);
				fd.setText(Messages.sendmultifile);
		    }
		    else {
		    	fd = new FileDialog(hamHandler.getShell(), style);
		    	fd.setText(Messages.sendonefile);
		    }
			// A null result means nothing is sent.
			String[] names = FileTransferUtils.checkFileDialog(fd);
			if(names!=null){
				List<FileEmbeddable> fileList = new ArrayList<FileEmbeddable>();
				for( String filename : names ){
					// Each path becomes its own embedded item. A null or empty path yields null,
					// which is still added to fileList but is not embedded.
					FileEmbeddable embed = createEmbeddable(hamHandler, filename);
					fileList.add(embed);
					if(embed!=null){
						hamHandler.embedObject(embed);
					}
				}
				// After the individual items, a single MultiFilesEmbeddable covering the whole
				// list is embedded, and its run performs the actual send. The cast holds because
				// fileList was created as an ArrayList.
				hamHandler.embedObject(createMultiEmbeddable(hamHandler, (ArrayList<FileEmbeddable>) fileList));

			}
		}
		return;
	}
	
	/**
	 * The handler argument is unused. A null or empty filename returns null, so callers check the
	 * result before embedding it.
	 */
	public static FileEmbeddable createEmbeddable(ChatWindowHandler hamHandler, String filename){
		if(filename!=null && filename.length()>0){
			return new FileEmbeddable(new File(filename));
		}
		return null;
	}

	/**
	 * The set of files embedded in the send area; when the text is sent, it checks them and
	 * starts their transfer through the send-file service.
	 */
	public static MultiFilesEmbeddable createMultiEmbeddable(final ImChatWindowHandler hamHandler, ArrayList embeddables){
		return new MultiFilesEmbeddable(embeddables) {
			public void run() {
				// At send time, the handler the embeddable is attached to is preferred, falling
				// back to the one it was created with.
				ImChatWindowHandler handler = getImChatWindowHandler() == null ? hamHandler : getImChatWindowHandler();
				// The embeddables are copied so the service works on a snapshot of the list.
				ArrayList<FileEmbeddable> files = new ArrayList<FileEmbeddable>(getFileEmbeddables());
				SendFileService service = new SendFileServiceImpl();
				// Nothing is sent when the list is empty or when the online check fails.
				if (!files.isEmpty() && service.checkFileEmbedsForOnline(handler, files)) {
					service.sendFiles(handler, files);
				}
			}
		};
	}



	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.chatwindow.actions.ChatWindowAction#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		ImChatWindowHandler hamHandler = getChatWindowHandlerInternal();
		// The action is disabled when there is no handler or when the chat carries a
		// "chatroomname" meta property.
		if (hamHandler != null && hamHandler.getMetaProperty("chatroomname") == null) { //$NON-NLS-1$
			Person local = hamHandler.getLocalPartner().getPerson();
			// In a multi-chat, the action is enabled when at least one joined remote partner other
			// than the local person exists and the plugin allows n-way transfer for the local
			// person.
			if (hamHandler.isMultiChat()) {
				boolean noRemote = true;
				for (ImChatWindowPartner remote : hamHandler.getRemotePartners()) {
					// join state 1: partner has joined the chat
					if (remote.getJoinState() == 1 && 
							!remote.getPerson().equals(local)) {
						noRemote = false;
						break;
					}
				}
				if (!noRemote && FiletransferPlugin.isNwayFileTransferAllowed(local)) {
					return true;
				}
				return false;
			}
			Person remote = hamHandler.getFirstPartner().getPerson();
			// In a one-to-one chat the decision is left to shouldEnableFileTransfer for the two
			// persons.
			return FiletransferPlugin.shouldEnableFileTransfer(local, remote);
		}
		return false;
	}

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.chatwindow.actions.ChatWindowAction#isCapable(com.ibm.collaboration.realtime.people.Person)
     */
    @Override
    public boolean isCapable(Person person) {
    	ImChatWindowHandler hamHandler = getChatWindowHandlerInternal();
    	// A missing partner becomes a null person instead of causing a dereference. The person
    	// argument is not used.
    	Person local = hamHandler.getLocalPartner() == null ? null : hamHandler.getLocalPartner().getPerson();
    	Person remote = hamHandler.getFirstPartner() == null ? null : hamHandler.getFirstPartner().getPerson();
    	return FiletransferPlugin.shouldEnableFileTransfer(local, remote);
    }
    
    public boolean isMultiFtEnabled() {
    	String communityId = getChatWindowHandlerInternal().getCommunityId();
    	// Multi-file enablement is a per-community setting, looked up by the chat's community id.
    	return FiletransferPlugin.isMultiFileTransferEnabled(communityId);
    }
    
    public boolean isMultiFtCapable() {
    	ImChatWindowHandler hamHandler = getChatWindowHandlerInternal();
    	Person local = hamHandler.getLocalPartner() == null ? null : hamHandler.getLocalPartner().getPerson();
    	Person remote = hamHandler.getFirstPartner() == null ? null : hamHandler.getFirstPartner().getPerson();  
    	// Reports whether multi-file transfer is allowed between the local person and the first
    	// partner, with null handling as in isCapable.
    	return FiletransferPlugin.isMultiFileTransferAllowed(local, remote);
    }
}
