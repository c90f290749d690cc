/*
 * Shows a chat-window panel for sending one file to several receivers at once and follows each
 * receiver's transfer until it ends. createControl builds one ReceiverInfo per receiver, keyed by
 * contact id, and builds the FileTransferSenderDetailView. It then registers this add-on as a
 * TransferListener on a peer-to-peer service and starts the multi-way send. The service's
 * callbacks update the per-receiver flags at once. Widget changes are posted to the UI thread with
 * asyncExec, where the view adds, moves or removes that receiver's progress row. The flags are
 * isWaiting, stopProcess, isFinished and selfCancelled. Whenever a transfer ends, a close-warning
 * event is posted with enabled set to false, and hideCloseSection closes the panel once no
 * receiver is still waiting.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.filetransfer.p2p.FileTransferServiceP2p;
import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ProgressBar;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.swt.swidgets.StyleService;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class NWayFileTransferSenderAddOn extends FileTransferAddOn implements TransferListener{

    /**
     * Service looked up by the inherited transferID. It is released in the dispose listener, on a
     * failed start, and when the local user goes offline.
     */
    private final FileTransferServiceP2p _transferService;
    private Button closeBtn;
    /**
     * Separator above the bottom bar that holds the close button. Its top attachment is moved to
     * sit under the last receiver's label or progress bar.
     */
    private SeparatorBar separaterForCloseBtn;    
    
    /**
     * Per-receiver row state: the widgets of that receiver's row plus the flags that decide
     * whether the row still counts as pending. dispose releases only the widgets, never the flags.
     */
    private static class ReceiverInfo{
    	
    	
    	
    	/**
    	 * Label, progress bar and percent label exist only while a transfer runs. trackProgress
    	 * creates them, and removeProgress and transferComplete dispose them and set them back to
    	 * null.
    	 */
    	private Label transferring = null;
    	private Label seperator;
    	private Label StatusLabel;
    	private Button cancelBtn;
        private ProgressBar progressBar = null;
        private Label progressLabel = null;
    	
    	
    	/**
    	 * Contact id of the receiver, also used as the key into the receivers map.
    	 */
    	private String receiverId;
    	private String receiverShowname;
    	/**
    	 * Last text placed in the status label, kept so the view's accessible name can list every
    	 * receiver's status.
    	 */
    	private String statusMsg;
    	
    	
    	public String getReceiverShowname() {
			return receiverShowname;
		}
		public void setReceiverShowname(String receiverShowname) {
			this.receiverShowname = receiverShowname;
		}
		public String getReceiverId() {
			return receiverId;
		}
		public void setReceiverId(String receiverId) {
			this.receiverId = receiverId;
		}
		public String getStatusMsg() {
			return statusMsg;
		}
		public void setStatusMsg(String statusMsg) {
			this.statusMsg = statusMsg;
		}
		public boolean isStopProcess() {
			return stopProcess;
		}
		public void setStopProcess(boolean stopProcess) {
			this.stopProcess = stopProcess;
		}
		public boolean isFinished() {
			return isFinished;
		}
		public void setFinished(boolean isFinished) {
			this.isFinished = isFinished;
		}
		public boolean is_isWaiting() {
			return _isWaiting;
		}
		public void set_isWaiting(boolean waiting) {
			_isWaiting = waiting;
		}
		public Label getTransferring() {
			return transferring;
		}
		public void setTransferring(Label transferring) {
			this.transferring = transferring;
		}
		public Label getStatusLabel() {
			return StatusLabel;
		}
		public void setStatusLabel(Label label) {
			StatusLabel = label;
		}
		public Button getCancelBtn() {
			return cancelBtn;
		}
		public void setCancelBtn(Button cancelBtn) {
			this.cancelBtn = cancelBtn;
		}
		public ProgressBar getProgressBar() {
			return progressBar;
		}
		public void setProgressBar(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}
		public Label getProgressLabel() {
			return progressLabel;
		}
		public void setProgressLabel(Label progressLabel) {
			this.progressLabel = progressLabel;
		}
		
		
		public Label getSeperator() {
			return seperator;
		}
		public void setSeperator(Label seperator) {
			this.seperator = seperator;
		}
		public void setSelfCancelled(boolean selfCancelled){
			this.selfCancelled = selfCancelled;
		}

    
        /**
         * Set once a transfer has ended by stop, cancel, virus or no route. Most stop handlers
         * return early when it is already set, so a second stop report for the same receiver is
         * ignored.
         */
        private boolean stopProcess = false;
        private boolean isFinished = false;
        /**
         * Starts true, so a freshly built row counts as pending. Cleared by every completion,
         * decline and stop path. hideCloseSection and the completion warning logic treat the panel
         * as done only when no row has it set.
         */
        private boolean _isWaiting = true;
        /**
         * Marks a stop the local side caused. transferStopped then picks the SenderHaveCancelled
         * wording instead of the partner-cancelled wording.
         */
        private boolean selfCancelled = false;
    	
        /**
         * Each widget is checked for null first, because rows that never started or already
         * finished have some widgets cleared.
         */
        public void dispose(){
        	if(progressBar != null)
        		progressBar.dispose();
        	if(seperator != null)
        		seperator.dispose();
        	if(progressLabel != null)
        		progressLabel.dispose();
        	if(cancelBtn != null)
        		cancelBtn.dispose();
        	if(transferring != null)
        		transferring.dispose();
        	if(StatusLabel != null)
        		StatusLabel.dispose();
        }
    }
    
    /**
     * Keyed by contact id, filled in createControl in receiverIds order. Set to null when the
     * panel is disposed, after which the outer updateProgress ignores calls.
     */
    private Map<String, ReceiverInfo> receivers = new HashMap<String, ReceiverInfo>();

    
    
    /**
     * Listens for partner status updates. Each path that ends a transfer calls deregister on it.
     */
    private PartnerStatusUpdateMessageAdapter adapter;
    
    /**
     * Body of the ScrolledPage. The view is built inside it, and reflow is asked of its parent
     * after layout changes.
     */
    private Composite _control = null;
    private final String _scanMsg;
    private final String _fileName;
    private final String[] receiverIds;
    /**
     * File size in whole KiB, rounded down. It is the progress bar maximum and the size shown in
     * the header.
     */
    private final long _size;

    private Label name = null;
    /**
     * Header text. The paint listener reads this field at each paint, so the scan message appended
     * later also appears in the painted text.
     */
    private String nameText = "";
    private FileTransferSenderDetailView detailView = null;
    private Composite statusBar = null;
    private StyleService styleservice;

     /**
     * Creates a new instance of the sender addon.  The sender addon displays
     * information about the file that is about to be transferred as well as
     * the current status of the file transfer process.
     * @param fileName - full path and name of the file to send to the remote users.
     * @param size - number of bytes of the file
     * @param scanMsg - virus scan message shown next to the file name
     * @param receiverIds - ids of the remote partners the file will be sent to
     */
    public NWayFileTransferSenderAddOn(String fileName,long size, String scanMsg, String[] receiverIds) {
        super();        
        // transferID is inherited and already set by super(), so the service is looked up before
        // any other field is assigned.
        _transferService = FileTransferServiceFactory.getP2PService(transferID);
        this.receiverIds = receiverIds;
        _scanMsg = scanMsg;        
        _fileName = fileName;

        // Integer division drops the remainder. For example, 1,500 bytes gives 1, and 500 bytes
        // gives 0, which the header later shows as 1.
        _size = size / 1024;
    }

    /**
     * Builds the panel, starts the send and returns the scrolled page in every case. An
     * IOException on start closes the popup again; any other failure leaves every row stopped.
     * Only a successful start turns the close warning on and enables the chat action.
     */
    @Override
    public Composite createControl(ChatWindowHandler chatWindow, Composite parent) {
    	// The style service is read from display data and is used later to style the status bar
    	// when high contrast is off.
    	styleservice = (StyleService) Display.getDefault().getData(StyleService.class.getName());
    	// Reads the plugin setting that lets the panel close itself once every receiver has ended.
    	hideCloseSection = FiletransferPlugin.getHideCloseSection();
        window = (ImChatWindowHandler)chatWindow;
        adapter = new PartnerStatusUpdateMessageAdapter(this);

        // create a scrolled page
        ScrolledPage sp = new ScrolledPage(parent);
        sp.setMinHeight(200);
        sp.setMinWidth(50);
        _control = sp.getBody();

        // Runs when the panel goes away by any path. It cancels receivers still waiting, releases
        // row widgets, drops the map and releases the service, so no late callback drives widgets
        // that no longer exist.
        _control.addDisposeListener(new DisposeListener() {
            @Override
			public void widgetDisposed(DisposeEvent event){
        		Collection<ReceiverInfo> finishedTransfers = receivers.values();
        		for(ReceiverInfo info : finishedTransfers){
        			if (info.is_isWaiting()) {
        				_transferService.cancelFileTransfer(window.getLocalPartner().getContactId(), info.getReceiverId());
        			}
        			info.dispose();
        	    }
        	    receivers.clear();
        	    // Cleared so the outer updateProgress can tell the panel is gone and skip progress
        	    // events that arrive afterwards.
        	    receivers = null;
                _transferService.removeTransferListener(NWayFileTransferSenderAddOn.this);
                _transferService.dispose();
                FileTransferServiceFactory.removeService(transferID);

                // Turns the chat window close warning off, since nothing is left in flight once
                // the panel is disposed.
                MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning); 
                msgEvent.setProperty("conversationID", window.getConversationId());
                msgEvent.setProperty("pluginID", "filetransfer");
                msgEvent.setProperty("enabled", Boolean.FALSE); 
                msgEvent.setProperty("text", Messages.closing_window_warning);
                MessageProcessor.getInstance().postMessageEvent(msgEvent);    
                updateChatAction(false);
            }
        });
        _control.setLayout(new FillLayout());


        Person localPerson = window.getLocalPartner().getPerson();
        List<String> waitingMsgs = new ArrayList<String>();
        List<String> receiverIdsList = new ArrayList<String>();
        // Kept parallel to receiverIds so the service receives Person objects in the same order as
        // the rows.
        Person[] receiverPersons = new Person[receiverIds.length];
        for(int i = 0; i< receiverIds.length; i++){
        	// Each id is resolved in the local user's community. The map key is the person's
        	// contact id, and later lookups by receiverIds[i] expect it to be that same string.
        	Person tempPerson = PeopleUtil.getPerson(receiverIds[i], localPerson.getCommunityId());
        	receiverPersons[i] = tempPerson;
        	ReceiverInfo info = new ReceiverInfo();
        	info.setReceiverId(tempPerson.getContactId());
        	// The initial status, "waiting for accept", is stored on the row before the view
        	// exists. The view constructor copies it into the status label.
        	info.setStatusMsg(NLS.bind(Messages.WaitingForAccept, tempPerson.getDisplayName()));
        	info.setReceiverShowname(tempPerson.getDisplayName());
        	receivers.put(tempPerson.getContactId(), info);
            receiverIdsList.add(tempPerson.getContactId());
            waitingMsgs.add(NLS.bind(Messages.WaitingForAccept,tempPerson.getDisplayName()));
        }
        
        // Must come after the map is filled, because the view constructor builds one row per entry
        // in receiverIds.
        detailView = new FileTransferSenderDetailView(_control);
        _control.layout();
        // Clears objects embedded in the send area and redraws it, so the panel replaces them.
        window.clearEmbeddedObjects(false);
        window.getSendArea().redraw();
                
        // The listener is registered before the start call so events fired during
        // startNWayFileTransfer are not missed.
        _transferService.addTransferListener(this);
        _transferService.setIsSender(true);
        try
        {
            // An IOException here means the file could not be read. Any other exception is handled
            // by the generic branch below.
            _transferService.startNWayFileTransfer(_fileName, receiverPersons, window.getConversationId(), window.getLocalPartner().getPerson());
        }
        catch(IOException e)
        {
            // Read failure: the user is warned, the service is released, and every waiting
            // receiver is cancelled. Then the popup is closed before any transfer began.
            MessageDialog.openWarning(window.getShell(), Messages.FileCannotBeReadTitle, Messages.FileCannotBeReadContent);        		        		
            _transferService.removeTransferListener(this);
            _transferService.dispose();
            FileTransferServiceFactory.removeService(transferID);
            MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning); 
            msgEvent.setProperty("conversationID", window.getConversationId());
            msgEvent.setProperty("pluginID", "filetransfer");
            msgEvent.setProperty("enabled", Boolean.FALSE); 
            msgEvent.setProperty("text", Messages.closing_window_warning);
            MessageProcessor.getInstance().postMessageEvent(msgEvent);    
            updateChatAction(false);
            if (adapter != null) 
            	adapter.deregister();
            
            Collection<ReceiverInfo> finishedTransfers = receivers.values();
    		for(ReceiverInfo info : finishedTransfers){
    			if (info.is_isWaiting()) {
    				_transferService.cancelFileTransfer(window.getLocalPartner().getContactId(), info.getReceiverId());
    			}
    			// Marked self-cancelled so transferStopped shows the sender-cancelled text rather
    			// than the partner-cancelled text.
    			info.setSelfCancelled(true);
                String receiverId = info.getReceiverId();
                if (detailView != null) detailView.transferStopped(receiverId, ACTION_CANCEL);
    	    }
            
            window.closePopup(NWayFileTransferSenderAddOn.class.getName());        
            return sp;
        }
        catch(Exception e)
        {
        	// Other failures are printed, the service is released and every row is shown as
        	// stopped. The close warning is not enabled.
        	e.printStackTrace();
        	_transferService.removeTransferListener(this);
        	_transferService.dispose();
        	FileTransferServiceFactory.removeService(transferID);
        	if (adapter != null)
        		adapter.deregister();
        	for(ReceiverInfo info : receivers.values()){
        		info.set_isWaiting(false);
        		info.setStopProcess(true);
        		info.setSelfCancelled(true);
        		detailView.transferStopped(info.getReceiverId(), ACTION_CANCEL);
        	}
        	return sp;
        }

        // Reached only on a successful start. It turns the close warning on so closing the chat
        // window while files are in flight prompts the user.
        MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning); 
        msgEvent.setProperty("conversationID", window.getConversationId());
        msgEvent.setProperty("pluginID", "filetransfer");
        msgEvent.setProperty("enabled", Boolean.TRUE); 
        msgEvent.setProperty("text", Messages.closing_window_warning);
        MessageProcessor.getInstance().postMessageEvent(msgEvent);    
        updateChatAction(true);
        return sp;
    }

    /**
     * Height in pixels: 20 plus a platform amount. Windows gives 75, or 150 in high contrast.
     * Linux and Mac give 95, or 190 in high contrast.
     */
    @Override
    public int getInitialSize() {
    	int step = 20;
    	boolean highContrast = Display.getDefault().getHighContrast();
    	return (!OSUtils.isLinux() && !OSUtils.isMac()) ? (!highContrast?(step + 55):(step + 130)) : (!highContrast?(step + 75):(step + 170));
        
    }
        
    @Override
    protected void declineTransferUpdate()
    {
        // declines are handled per receiver by declineTransferUpdate(String)
    }
    
    /**
     * Handles a decline by one receiver on the UI thread. It rewrites that row's status, removes
     * its progress widgets and may close the panel if nobody is still waiting.
     */
    protected void declineTransferUpdate(final String receiverId)
    {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
			public void run() {
        		ReceiverInfo info = receivers.get(receiverId);
        		// Both branches set the same declined text. The self-cancelled branch also appends
        		// a declined-file system message to the chat window.
        		if(info.selfCancelled){
        			final String _statusMsg = NLS.bind(Messages.PartnerDeclinedThisFile, info.getReceiverShowname());
        			info.getStatusLabel().setText(_statusMsg);
        			info.getStatusLabel().getAccessible().addAccessibleListener(new AccessibleAdapter() {
        				public void getName(AccessibleEvent e) {
        					e.result = _statusMsg;
        				}
        			});
        			info.setStatusMsg(_statusMsg);
	                // Focus is moved back to the view so assistive technology reads the new
	                // status.
	                detailView.getAccessible().setFocus(ACC.CHILDID_SELF);
	                if (window != null) window.appendSystemMessage(NLS.bind(Messages.Trans_FileDeclined,_fileName));
        		}else{
        			final String declinedText = NLS.bind(Messages.PartnerDeclinedThisFile, info.getReceiverShowname());
	                info.getStatusLabel().setText(declinedText);
        			info.getStatusLabel().getAccessible().addAccessibleListener(new AccessibleAdapter() {
        				public void getName(AccessibleEvent e) {
        					e.result = declinedText;
        				}
        			});
	                info.setStatusMsg(declinedText);
	                detailView.getAccessible().setFocus(ACC.CHILDID_SELF);
        		}
	            // Also disposes the cancel button and moves the close bar under the last row when
	            // this receiver is the last one.
	            detailView.removeProgress(receiverId);
	            detailView.layout();
	            hideCloseSection();
            }
        });
    }

    /**
     * Checks whether any receiver still has its waiting flag. Only when none does, and the
     * inherited hideCloseSection flag is set, it posts doClose to the UI thread.
     */
    private void hideCloseSection(){
    	boolean shouldHide = true;
        Collection<ReceiverInfo> finishedTransfers = receivers.values();
	    for(ReceiverInfo info : finishedTransfers){
	    	if(info.is_isWaiting()){
	    		shouldHide = false;
	    		break;
	    	}
	    }
	    if(shouldHide){
	    	window.getShell().getDisplay().asyncExec(new Runnable(){
	    		public void run(){
	    			if(detailView != null){
	    				if(hideCloseSection)
	    					detailView.doClose();
	    			}
	    		}
	    	});
	    }
    }
    
    /**
     * Composite that lays out the header, one status row per receiver and the bottom close bar
     * with FormLayout. Rows attach to the row above, so changing one row means re-pointing the
     * attachments of the next row or of the close bar.
     */
    private class FileTransferSenderDetailView extends Composite 
    {   
        /**
         * Read once at construction. It decides whether backgrounds are forced to white.
         */
        boolean isHighContrast = getDisplay().getHighContrast();
        
   
        /**
         * Closes the panel. If any row is neither finished nor stopped, it asks once and returns
         * whatever the answer; a yes closes the popup without disposing rows first. When all rows
         * are done, their widgets are disposed before the popup closes.
         */
        private void doClose()
        {
            Shell shell = getShell();
            for (Iterator iterator = receivers.values().iterator(); iterator.hasNext();){
            	ReceiverInfo info = (ReceiverInfo)iterator.next();
            	if(!info.isFinished()&&!info.isStopProcess()){
            		if (MessageDialog.openQuestion(shell, Messages.CancelTransfer, Messages.CancelTransferDetail)) 
            			window.closePopup(NWayFileTransferSenderAddOn.class.getName());
            		return;
            	}
            }
            
            for(Iterator iterator = receivers.values().iterator();iterator.hasNext();){
    			ReceiverInfo info1 = (ReceiverInfo)iterator.next();
    			info1.dispose();
    		}
            window.closePopup(NWayFileTransferSenderAddOn.class.getName());            
        }
        
        /**
         * Handles the Cancel or Stop button of one row. The button's data holds the action:
         * ACTION_CANCEL before the transfer starts, and ACTION_STOP after trackProgress swaps it.
         * With a null id the action is ACTION_CLOSE, which neither branch handles.
         */
        private void doCancel(String receiverId)
        {
        	ReceiverInfo info = null;
        	String action = null;
        	if(receiverId == null){
        		action = ACTION_CLOSE;
        	}else{
        		info = receivers.get(receiverId);
        		// The action is taken from the button data instead of a flag, so the same button
        		// changes behaviour once trackProgress relabels it.
        		action = (String) info.getCancelBtn().getData();
        	}
            Shell shell = getShell();
            if (action.equals(ACTION_CANCEL)) 
            {
                // Cancelling before acceptance uses a confirm dialog. Stopping a running transfer
                // below uses a question dialog.
                if (MessageDialog.openConfirm(shell, Messages.CancelTransfer, NLS.bind(Messages.SenderCancelTransferDetail, new String[]{info.getReceiverShowname()}))) 
                {
                	
                	MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning); 
    	            msgEvent.setProperty("conversationID", window.getConversationId());
    	            msgEvent.setProperty("pluginID", "filetransfer");
    	            msgEvent.setProperty("enabled", Boolean.FALSE); 
    	            msgEvent.setProperty("text", Messages.closing_window_warning);
    	            MessageProcessor.getInstance().postMessageEvent(msgEvent);
                    updateChatAction(false);
                    
                    String name1 =info.getReceiverShowname(); 
                    final String _statusMsg = NLS.bind(Messages.SenderHaveCancelled, new Object[]{name1});
                    info.getStatusLabel().setText(_statusMsg);
        			info.getStatusLabel().getAccessible().addAccessibleListener(new AccessibleAdapter() {
        				public void getName(AccessibleEvent e) {
        					e.result = _statusMsg;
        				}
        			});
        			// The chat log gets the message only when the panel may close itself, so the
        			// text stays visible after the panel goes away.
        			if(hideCloseSection&&window != null)
        				window.appendSystemMessage(_statusMsg);
        			((FormData)info.getStatusLabel().getLayoutData()).right =  new FormAttachment(100, -3);
                    info.setStatusMsg(_statusMsg);
                    getAccessible().setFocus(ACC.CHILDID_SELF);  
                    
                    // Flags are set before cancelFileTransfer so a stop callback caused by this
                    // cancel finds stopProcess set and returns early.
                    info.setSelfCancelled(true);
                    info.setStopProcess(true);
                    info.set_isWaiting(false);
                    
                    // Removes the row's cancel button. The status label's right edge was
                    // reattached to the panel edge just above so it uses the freed space.
                    removeProgress(receiverId);
                    detailView.pack();
                    refresh();
                    _transferService.cancelFileTransfer(window.getLocalPartner().getContactId(), info.getReceiverId());
                    
                    // If this was the last pending receiver, the panel may close itself now.
                    hideCloseSection();

                }
            } 
            else if (action.equals(ACTION_STOP))
            {
                if (MessageDialog.openQuestion(shell, Messages.CancelTransfer, NLS.bind(Messages.SenderCancelTransferDetail, new String[]{info.getReceiverShowname()}))) 
                {
                	// A transfer that completed between the click and the answer is left alone.
                	if(!info.isFinished){
	                    String name1 =info.getReceiverShowname(); 
	                    final String _statusMsg = NLS.bind(Messages.SenderHaveCancelled, new Object[]{name1});
	                    info.getStatusLabel().setText(_statusMsg);
	                    if(hideCloseSection&&window != null)
	                    	window.appendSystemMessage(_statusMsg);
	                    getAccessible().setFocus(ACC.CHILDID_SELF);
	                    
	                    info.setSelfCancelled(true);
	                    info.set_isWaiting(false);
	                    info.setStopProcess(true);
	                    
	                    info.setStatusMsg(_statusMsg);
	                    
	                    ((FormData)info.getStatusLabel().getLayoutData()).right =  new FormAttachment(100, -3);
	                    removeProgress(receiverId);
	    
	                    // Unlike the cancel path, a stop needs the next row pulled up under this
	                    // status label, because this row had progress widgets below it.
	                    updateControl(info);
	                    detailView.pack();
	                    refresh();
	                    _transferService.cancelFileTransfer(window.getLocalPartner().getContactId(), info.getReceiverId());
	                    
	                    hideCloseSection();
                	}
                }
            }
        }   
        
        
        
        /**
         * Creates a new instance of the FileTransferSenderDetailView with
         * a specified parent composite. 
         * @param parent - parent of this view
         */
        public FileTransferSenderDetailView(Composite parent)
        {
            // Outside high contrast, both this view and its parent are forced to white so the rows
            // match.
            super(parent, SWT.NONE);
			if(!isHighContrast) 
				  {
					  setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
					  parent.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
				  }
            setLayout(new FormLayout());           
            
            Label title = new Label(this, SWT.NONE);
            title.setBackground(getBackground());
            title.setText(Messages.File_Start);
            title.getAccessible().addAccessibleListener(new AccessibleAdapter() {
    			public void getName(AccessibleEvent e){
    				e.result = Messages.File_Start;
    			}
    		});
            // One bold FontData backs both the title and the Status label. Each gets its own Font,
            // and the dispose listeners release each font with its label.
            FontData fd = getFont().getFontData()[0];
            fd.setStyle(SWT.BOLD);
            title.setFont(new Font(null, fd));
            title.addDisposeListener(new DisposeListener() {
                @Override
    			public void widgetDisposed(DisposeEvent event){
                    ((Label)event.getSource()).getFont().dispose();
                }
            });            
                        
            name = new Label(this, SWT.NONE);
            name.setBackground(getBackground());
            // Arguments are the bare file name and the KiB size. A size of 0 is shown as 1, so a
            // non-empty file under 1 KiB never reads as zero.
            String endText = NLS.bind(Messages.fileToSend, new Object[]{getFilename(_fileName), _size == 0 ? 1 : _size});
            
            // In a bidirectional UI, the header text is cut into parts, each part is passed
            // through TextProcessor, and the parts are put back together. The substring offsets
            // depend on the localized fileToSend pattern.
            if(SwtUtils.isRunningBidiUI()) {
            	String fileToSend = endText;
            	String begin = TextProcessor.process(fileToSend.substring(getFilename(_fileName).length() + 1));
            	String size = Long.toString(_size == 0 ? 1 : _size);
            	String size1 = begin.substring(size.length() + 2, begin.length() - 2);
            	size1 = TextProcessor.process(size1);
            	String start = Long.toString(_size == 0 ? 1 :_size);
            	String start1 = TextProcessor.process(start);
            	String end =  "(" + size1 + " " + start1 + ")";
            	end = TextProcessor.process(end);
            	String end1 = getFilename(_fileName);
            	end1 = TextProcessor.process(end1);
            	endText = TextProcessor.process(end + end1 + " ");
            }
            nameText  = endText;
            final String aFile = endText;
            // The accessible name adds the scan message, when there is one, to the header text.
            name.getAccessible().addAccessibleListener(new AccessibleAdapter(){
            	public void getName(AccessibleEvent ea)
            	{
            		ea.result = aFile;
	                if(_scanMsg != null && !_scanMsg.equals("")) {
	                	ea.result += (" , " + _scanMsg);
	                }
            	}
            });  
            // Draws the header from the origin. When the text is wider than the label, it cuts the
            // text in proportion to the width and adds "...". For example, a 100 px label, 250 px
            // of text and 50 characters give ceil(0.4 × 50) = 20, so the first 17 characters are
            // kept.
            name.addPaintListener(new PaintListener() {
                @Override
				public void paintControl(PaintEvent e) {
                    e.y = 0;
                    e.x = 0;
                    int width = e.gc.textExtent(nameText).x;
                    int boundWidth = name.getBounds().width;
                    if(boundWidth < width) {
                        // The proportion assumes characters of roughly equal width, so the cut is
                        // approximate.
                        int approxLength = (int)Math.ceil(((1.0*boundWidth)/width) * nameText.length());
                        String finalName;
                        if(approxLength > 3) {
                            approxLength = approxLength - 3;
                            finalName = nameText.substring(0, approxLength) + "..." + blankSpace;
                            String blankspc = UiPlugin.getBlankSpace(nameText.length());
                            // The string from UiPlugin.getBlankSpace is drawn first at the same
                            // origin, then the shortened text is drawn over it.
                            e.gc.drawText(blankspc, e.x ,e.y);
                        } else {
                            finalName = "...";
                        }
                        e.gc.drawText(finalName, e.x, e.y);
                    } else {
                        e.gc.drawText(nameText, e.x, e.y);                      
                    }                    
                }
            });                        
            // Applied after the paint listener is installed, but the listener reads nameText at
            // paint time, so the tooltip and the painted header both carry the scan message.
            if(_scanMsg != null && !_scanMsg.equals("")) {
            	nameText = nameText + " | " + _scanMsg; 
            }
            name.setToolTipText(nameText);
            
            Label status = new Label(this, SWT.NONE);
            status.setBackground(getBackground());
            status.setText(Messages.Status);
            
            // Reuses the bold FontData set up for the title, so both headings share the same
            // style.
            status.setFont(new Font(null, fd));           
            status.addDisposeListener(new DisposeListener() {
                @Override
				public void widgetDisposed(DisposeEvent event)
                {
                    ((Label)event.getSource()).getFont().dispose();
                }
            });
            status.getAccessible().addAccessibleListener(new AccessibleAdapter() {
    			public void getName(AccessibleEvent e){
    				e.result = Messages.Status;
    			}
    		});
            
            // One status label and one Cancel button per receiver, in receiverIds order. The
            // layout pass below walks the same order to stack them.
            for(String receiverId : receiverIds){
            	final ReceiverInfo info = receivers.get(receiverId);
	            Label statusField = new Label(this, SWT.NONE);
	            statusField.setBackground(getBackground());
	            statusField.setText(info.getStatusMsg());
	            info.setStatusLabel(statusField);
	            // Same proportional truncation as the header, applied to the status label. The
	            // tooltip shows the full text only when the text is cut, and is cleared otherwise.
	            statusField.addPaintListener(new PaintListener() {
	                @Override
					public void paintControl(PaintEvent e){
	                	Label field = (Label)e.widget;
	                    int width = e.gc.textExtent(field.getText()).x;
	                    int boundWidth = field.getBounds().width;
	                    if(boundWidth < width){
	                        int approxLength = (int)Math.ceil(((1.0*boundWidth)/width) * field.getText().length());
	                        String finalStatus;
	                        if(approxLength > 3) {
	                            approxLength = approxLength - 3;
	                            finalStatus = field.getText().substring(0, approxLength) + "..." + blankSpace;
	                            String blankspc = UiPlugin.getBlankSpace(field.getText().length());
	                            e.gc.drawText(blankspc, e.x ,e.y);
	                        }else{
	                           finalStatus = "...";
	                        }
	                        e.gc.drawText(finalStatus, e.x,e.y);
	                        field.setToolTipText(field.getText());
	                    } else {
	                    	field.setToolTipText("");
	                    }
	                }
	            });
	            // Captures the initial status text. The accessible name and value set here stay on
	            // that first message; later status changes add their own name listeners.
	            final String _statusMsg = info.getStatusMsg();
	            
	            statusField.getAccessible().addAccessibleListener(new AccessibleAdapter(){
	            	public void getName(AccessibleEvent ea)
	            	{
	                    ea.result = _statusMsg;
	            	}
	            	});  
	            statusField.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter(){
	            	public void getValue(AccessibleControlEvent e)
	            	{
	                    // Return the status as the accessible Value of this status field
	                    e.result = _statusMsg;
	            	}
	            	});
				
				Button cancelButton = new Button(this, SWT.NONE);
				cancelButton.setText(Messages.Cancel_Transfer);
				// The button data starts as ACTION_CANCEL. trackProgress changes it to ACTION_STOP
				// once the receiver accepts.
				cancelButton.setData(ACTION_CANCEL);
				info.setCancelBtn(cancelButton);
				
				final String receiverid = info.getReceiverId();
				cancelButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e){
						// The receiver id is captured in a final local so each button cancels its
						// own row.
						doCancel(receiverid);
					}
				});
				
				final String receivername = info.getReceiverShowname();
	            cancelButton.getAccessible().addAccessibleListener(new AccessibleAdapter(){
	            	public void getName(AccessibleEvent ea)
	            	{
	            		// The accessible name includes the receiver's name, so screen readers can
	            		// tell the per-row buttons apart.
	            		ea.result = MessageFormat.format(Messages.CancelTransferForUser,new Object[]{receivername} );
	            	}
	            	});
	            
            }
            


            // Bottom bar holding the close button. It is attached to the panel's bottom edge below
            // the close separator.
            statusBar = new Composite(this, SWT.NONE);
            statusBar.setLayout(new FormLayout());
            closeBtn = new Button(statusBar , SWT.NONE);            
            closeBtn.setText(Messages.CloseSection);
            closeBtn.setData(ACTION_CLOSE);
            
            closeBtn.addSelectionListener(new SelectionAdapter() {
                
                @Override
				public void widgetSelected(SelectionEvent e){
                	doClose();
                }
            });
            
            // The CSS-like class is applied only outside high contrast. The close button is styled
            // only on Windows.
            if(!Display.getDefault().getHighContrast()){
            	statusBar.setData("class", "fileTransferStatusBkgColor");
            	styleservice.style(statusBar);
            	if(OSUtils.isWin32()){
            		closeBtn.setData("class", "fileTransferStatusBkgColor");
            		styleservice.style(closeBtn);
            	}
            }
            
            
            FormData layoutData = null;
            
            layoutData = new FormData();
            layoutData.top = new FormAttachment(0, 8);
            layoutData.left = new FormAttachment(0, 10);
            title.setLayoutData(layoutData);
            
            layoutData = new FormData();
            layoutData.top = new FormAttachment(0, 8);
            layoutData.left = new FormAttachment(title, 10);
            layoutData.right = new FormAttachment(100, -3);
            name.setLayoutData(layoutData);
            
            layoutData = new FormData();
            layoutData.top = new FormAttachment(name, 2);
            layoutData.left = new FormAttachment(0, 10);
            status.setLayoutData(layoutData); 
            
            // Each row attaches to the previous row's status label, starting from the Status
            // heading.
            Label lastLabel = status;
            for(int counter=0;counter<receiverIds.length;counter++){
            	String receiverId = receiverIds[counter];
            	ReceiverInfo info = receivers.get(receiverId);
            	// The first row is placed under the Status heading. Later rows are placed under
            	// the previous status label.
            	if(counter == 0){  
 	                lastLabel = info.getStatusLabel();
 	                layoutData = new FormData();
 	                // When the row has a status message, this placement is replaced a few lines
 	                // below by an attachment at offset 10 bounded by the Cancel button.
 	                layoutData.top = new FormAttachment(status, 27);
 	                layoutData.left = new FormAttachment(0, 10);
 	                info.getStatusLabel().setLayoutData(layoutData);
                 
 		
 					//set seperator   
 					Label sperator = info.getSeperator();
				    // The separator is created only once per row, so rebuilding layout data does
				    // not create duplicates.
				    if(info.getSeperator() == null)
				    {
				    	sperator = new Label( this, SWT.HORIZONTAL |SWT.SEPARATOR);
				    	info.setSeperator(sperator);
				    }
	 	            layoutData = new FormData();            
	
	 	            // The separator sits 5 px above the top of the status label, drawing a rule
	 	            // across the full width between rows.
	 	            layoutData.top = new FormAttachment(info.getStatusLabel(), -5, SWT.TOP);
	 	            layoutData.right = new FormAttachment(100, 0);
	 	            layoutData.left = new FormAttachment(0, 0);
	 	            sperator.setLayoutData(layoutData);
 	            
 	            
 		            //set cancelbutton's layoutData
 	            
 	            
 	           	layoutData = new FormData();
 	           	layoutData.top = new FormAttachment(sperator, 5, SWT.TOP);
 	           	layoutData.right = new FormAttachment(100, -3);
 	           	info.getCancelBtn().setLayoutData(layoutData);
                 
                 // Status messages are always set in createControl. The label is given a right
                 // edge at the Cancel button so long text is cut there.
                 if (info.getStatusMsg() != null) {
                    layoutData = new FormData();
                    layoutData.right = new FormAttachment(info.getCancelBtn(), -3);
                    layoutData.top = new FormAttachment(status, 10);
                    layoutData.left = new FormAttachment(0, 10);
                    info.getStatusLabel().setLayoutData(layoutData);                        
                 }  	
               }else{
            	layoutData = new FormData();
            	// Later rows start 30 px under the previous status label, then are moved to 20 px
            	// when a status message is set.
            	layoutData.top = new FormAttachment(lastLabel, 30);
            	layoutData.left = new FormAttachment(0, 10);
            	info.getStatusLabel().setLayoutData(layoutData);	
            	
            			 
         		
         		//set seperator        		
       			  Label sperator = info.getSeperator();
   				    if(info.getSeperator() == null)
   				    {
   				    	sperator = new Label( this, SWT.HORIZONTAL |SWT.SEPARATOR);
   				    	info.setSeperator(sperator);
   				    }
                 layoutData = new FormData();   
                 layoutData.top = new FormAttachment(info.getStatusLabel(), -5, SWT.TOP);
                 layoutData.right = new FormAttachment(100, 0);
                 layoutData.left = new FormAttachment(0, 0);
                 sperator.setLayoutData(layoutData);
   		            //set cancelbutton's layoutData
              
              
              	layoutData = new FormData();
              	layoutData.top = new FormAttachment(sperator, 3);
              	layoutData.right = new FormAttachment(100, -3);
              	info.getCancelBtn().setLayoutData(layoutData);
                 
            	 if (info.getStatusMsg() != null) {
                     layoutData = new FormData();
                     layoutData.right = new FormAttachment(info.getCancelBtn(), -3);
                     layoutData.top = new FormAttachment(lastLabel, 20);
                     layoutData.left = new FormAttachment(0, 10);
                     info.getStatusLabel().setLayoutData(layoutData);                        
                  }
              
            	lastLabel = info.getStatusLabel();
            	
            	
            }
            	
            	//set close control bar
                if(counter == receiverIds.length -1 ){
                	if(separaterForCloseBtn == null){
                    	separaterForCloseBtn = new SeparatorBar(this, SWT.NONE);
                	}
	                layoutData = new FormData();          
	                layoutData.top = new FormAttachment(lastLabel, 20);
	                layoutData.right = new FormAttachment(100, 0);
	                layoutData.left = new FormAttachment(0, 0);
	                separaterForCloseBtn.setLayoutData(layoutData); 
	                
	                layoutData = new FormData();  
	                layoutData.top = new FormAttachment(separaterForCloseBtn, 0);
	                // Right and bottom share one attachment, so the bar stretches to the right
	                // edge and is pinned to the bottom of the panel.
	                layoutData.right = layoutData.bottom = new FormAttachment(100, 0);
	                layoutData.left = new FormAttachment(0, 0);
	                layoutData.height = 34;
	                statusBar.setLayoutData(layoutData);

	                layoutData = new FormData();
	                layoutData.top = new FormAttachment(0, 8);
	                layoutData.right = new FormAttachment(100, -15);
	                closeBtn.setLayoutData(layoutData);
             }  	
            }
            
            // Support keyboard navigation
            addListener(SWT.Traverse, new Listener()
            {
                @Override
				public void handleEvent(Event event)
                {
                    // Lets the listed keys move focus out of the view. Other traverse details keep
                    // their default doit.
                    switch (event.detail)
                    {
                        case SWT.TRAVERSE_TAB_NEXT:
                        case SWT.TRAVERSE_TAB_PREVIOUS:
                        case SWT.TRAVERSE_RETURN:
                        case SWT.TRAVERSE_ESCAPE:
                        case SWT.TRAVERSE_PAGE_NEXT:
                        case SWT.TRAVERSE_PAGE_PREVIOUS:
                            event.doit = true;
                            break;
                        default:
                            break;
                    }
                }
            });
            addListener(SWT.FocusIn, new Listener() {
                @Override
				public void handleEvent(Event event)
                {
                    // A focus rectangle is drawn directly on gaining focus and erased by the
                    // redraw on losing it.
                    GC gc = new GC(FileTransferSenderDetailView.this);
                    gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
                    gc.drawFocus(0,0,getBounds().width,getBounds().height);
                    gc.dispose();
                }
            });
            
            addListener(SWT.FocusOut, new Listener() {
                @Override
				public void handleEvent(Event event)
                {
                    redraw();
                }
            });
            
            
            // Add support for accessibility
            getAccessible().addAccessibleListener(new AccessibleAdapter(){
                // The accessible name is built from the header, the scan message and the current
                // status of every receiver, in map order.
                public void getName(AccessibleEvent ea){
                	String statusText = "";
                	Collection<ReceiverInfo> finishedTransfers = receivers.values();
            		for(ReceiverInfo info : finishedTransfers){
            			statusText += " " + info.getStatusMsg();
            		}
                	StringBuilder builder = new StringBuilder();
                    builder.append(Messages.File_Start)
                      .append(aFile)
                      .append("\n");
                    builder.append(_scanMsg)
                      .append("\n");
                    builder.append(Messages.Status)
                      .append(statusText);
                    ea.result = builder.toString();
                }
            });
            getAccessible().addAccessibleControlListener(new AccessibleControlAdapter(){
                public void getValue(AccessibleControlEvent e)
                {
                }
                public void getRole(final AccessibleControlEvent e){
                	// Reports the text role only while the chat send area holds focus. Otherwise
                	// the role is left at its default.
                	if(window.getSendArea().isFocusControl())
                		e.detail = ACC.ROLE_TEXT;
                }
            });

            // Focus is given to the view itself so a screen reader announces the new panel.
            getAccessible().setFocus(ACC.CHILDID_SELF);
            
            
        }    
 
        /**
         * Called when a receiver accepts. It adds a "transferring" label, a progress bar and a
         * percent label under that row's status. It relabels the row button to Stop and re-points
         * the next row, or the close bar, below the new progress bar.
         */
        public void trackProgress(String receiverId)
        {
        	getFont().getFontData()[0].setStyle(SWT.BOLD);
        	ReceiverInfo info = receivers.get(receiverId);
            Label transferring = new Label(this, SWT.NONE);
            transferring.setBackground(getBackground());
            // The initial text shows 0 transferred out of the total KiB.
            transferring.setText(NLS.bind(Messages.TransferringOneFile , new Object[]{info.getReceiverShowname(), "0", _size}));
            info.setTransferring(transferring);
            
            
            ProgressBar progress = new ProgressBar(this, SWT.SMOOTH);
            progress.setToolTipText(MessageFormat.format(Messages.Tooltip, _fileName));
            // The maximum is in KiB, matching the selection set in updateProgress. For example, a
            // 2,048,000-byte file gives 2000.
            progress.setMaximum((int)_size);
            info.setProgressBar(progress);
            
            Label progressLabel = new Label(this, SWT.NONE);
            progressLabel.setBackground(getBackground());
            progressLabel.setText(NLS.bind(Messages.percentComplete, "0"));
            info.setProgressLabel(progressLabel);

            FormData layoutData;
            
            layoutData = new FormData();
            layoutData.top = new FormAttachment(info.getStatusLabel(), 10);
            layoutData.left = new FormAttachment(0, 10);
            transferring.setLayoutData(layoutData);
             
            layoutData = new FormData();
            layoutData.top = new FormAttachment(transferring, 5);
            layoutData.left = new FormAttachment(0, 10);
            layoutData.right = new FormAttachment(progressLabel, -10); 
            progress.setLayoutData(layoutData);
             
            //set cancelbutton's layoutData
            info.getCancelBtn().setText(Messages.StopTransfer);
            // From now on a click on this button takes the ACTION_STOP path in doCancel.
            info.getCancelBtn().setData(ACTION_STOP);
            
            layoutData = new FormData();
            // The Stop button and the percent label are centred vertically on the progress bar.
            layoutData.top = new FormAttachment(progress, 0, SWT.CENTER);
            layoutData.right = new FormAttachment(100, -3);
            info.getCancelBtn().setLayoutData(layoutData);	
            
            
            layoutData = new FormData();
            layoutData.top = new FormAttachment(progress, 0, SWT.CENTER);
            layoutData.right = new FormAttachment(info.getCancelBtn(), -20);
            progressLabel.setLayoutData(layoutData);
            
            
            
            // Finds the row's position in receiverIds. If the id is absent, i ends equal to the
            // length and neither branch below runs.
            int i=0;
            for(String id : receiverIds){
            	if(id.equals(receiverId)){
            		break;
            	}
            	i++;
            }

        	
        	// The next row is moved below this row's progress bar so the new widgets do not
        	// overlap it.
        	if(i < receiverIds.length-1){
	            String nextRcvrId = receiverIds[i + 1];
	            ReceiverInfo nextReceiver = receivers.get(nextRcvrId);
	            
	            FormData nextStatusData = (FormData)nextReceiver.getStatusLabel().getLayoutData();
	            nextStatusData.top = new FormAttachment(progress, 20);
	            
	            FormData nextSeperatorData = (FormData)nextReceiver.getSeperator().getLayoutData();
	            nextSeperatorData.top = new FormAttachment(nextReceiver.getStatusLabel() ,-10, SWT.TOP);

	            // The next row's Cancel button follows only when that row is not running itself,
	            // since a running row's button is aligned to its own bar.
	            if(nextReceiver.getProgressBar() == null && nextReceiver.getCancelBtn() != null){
		  	           FormData nextCancelData = (FormData)nextReceiver.getCancelBtn().getLayoutData();
		  	           nextCancelData.top = new FormAttachment(progress, 15); 	            
		  	        }
        	}

        	// For the last row, the close separator is pushed 75 px below this row's separator to
        	// leave room for the progress widgets.
        	if(i == receiverIds.length-1){
        		String nextRcvrId = receiverIds[i];
                ReceiverInfo currentRcver = receivers.get(nextRcvrId);
                
                FormData separaterLayoutData = (FormData)separaterForCloseBtn.getLayoutData();
                separaterLayoutData.top = new FormAttachment(currentRcver.getSeperator() ,75);
                
                layoutData = new FormData();        
                layoutData.top = new FormAttachment(0, 5);
                layoutData.right = new FormAttachment(100, -15);
                closeBtn.setLayoutData(layoutData);	
        	}
        	
            ((ScrolledPage)_control.getParent()).reflow(true);
        	// pack and refresh run after reflow, so the page size and the widget positions reflect
        	// the added widgets.
        	pack();
            refresh();
        }
        
        /**
         * Clears every progress widget and the button of a finished row, shows the received text
         * and moves the next row or the close bar back up under the status label.
         */
        void transferComplete(String receiverId)
        {
        	ReceiverInfo info = receivers.get(receiverId);
        	
        	if(info.getProgressBar() != null){
	            info.getProgressBar().dispose();
	            info.setProgressBar(null);
        	}
        	if(info.getProgressLabel() != null){
	            info.getProgressLabel().dispose();
	            info.setProgressLabel(null);
        	}
        	if(info.getCancelBtn() != null){
        		info.getCancelBtn().dispose();
        		info.setCancelBtn(null);
        	}
        	if(info.getTransferring() != null){
	            info.getTransferring().dispose();
	            info.setTransferring(null);
        	}

           	// Final status for a completed receiver. It is also stored as the status message used
           	// in the view's accessible name.
           	final String _statusMsg2 = NLS.bind(Messages.fileReceived, info.getReceiverShowname());
           	info.getStatusLabel().setText(_statusMsg2);
           	info.getStatusLabel().getAccessible().addAccessibleListener(new AccessibleAdapter() {
        		public void getName(AccessibleEvent e) {
        			e.result = _statusMsg2;
        		}
        	});
           	info.setStatusMsg(_statusMsg2);
           	((FormData)info.getStatusLabel().getLayoutData()).right =  new FormAttachment(100, -3);

           	// Must run after the progress widgets are disposed, because it attaches the next row
           	// to this status label instead of the removed bar.
           	updateControl(info);
        	getAccessible().setFocus(ACC.CHILDID_SELF);
        	((ScrolledPage)_control.getParent()).reflow(true);
           	refresh();
        }
        
        /**
         * Re-points layout after a row loses its progress widgets. The next row goes 20 px under
         * this status label, or for the last row the close separator goes 15 px under it.
         */
        private void updateControl(ReceiverInfo info){
        	String receiverId = info.getReceiverId();
        	int i=0;
        	for(String id : receiverIds){
        		if(receiverId.equals(id)){
        			break;
        		}
        		i++;
        	}
        	// The next row's separator is re-attached to sit 10 px above that row's status label.
        	if(i < receiverIds.length-1){
	            String nxtRcvrId = receiverIds[i + 1];
	            ReceiverInfo nextReceiver = receivers.get(nxtRcvrId);
	            
	            FormData nextStatusData = (FormData)nextReceiver.getStatusLabel().getLayoutData();
	            nextStatusData.top = new FormAttachment(info.getStatusLabel(), 20);
	            
	            FormData nextSeperatorData = (FormData)nextReceiver.getSeperator().getLayoutData();
	            nextSeperatorData.top = new FormAttachment(nextReceiver.getStatusLabel() ,-10, SWT.TOP);

	           	if(nextReceiver.getProgressBar() == null && nextReceiver.getCancelBtn() != null){
	 	  	           FormData nextCancelData = (FormData)nextReceiver.getCancelBtn().getLayoutData();
	 	  	           // A next row that is not running keeps its button aligned with the top of
	 	  	           // its own status label.
	 	  	           nextCancelData.top = new FormAttachment(nextReceiver.getStatusLabel(), 0, SWT.TOP); 	            
	 	  	    }
        	}

        	if(i == receiverIds.length-1){
        		String nxtRcvrId = receiverIds[i];
                ReceiverInfo nextReceiver = receivers.get(nxtRcvrId);
                FormData separaterLayoutData = (FormData)separaterForCloseBtn.getLayoutData();
               	separaterLayoutData.top = new FormAttachment(nextReceiver.getStatusLabel() ,15);
        	}
        }
        
        /**
         * Updates one running row from raw byte counts. It sets the "transferring" text in KiB,
         * the percent label and the bar selection. It returns early when the row has no live
         * "transferring" label, meaning the transfer is not running or has ended.
         */
        private void updateProgress(String receiverId, final long bytes, final long maxBytes)
        {
        	final ReceiverInfo tmp = receivers.get(receiverId);
        	if (tmp.getTransferring() == null||tmp.getTransferring().isDisposed()) {
                return;
            }
            // Percent is computed in double and then truncated. For example, 512,000 of 2,048,000
            // bytes gives 25, and 2,047,999 of 2,048,000 gives 99.
            final int percent = (int)(((double)bytes / maxBytes) * 100);
            tmp.getTransferring().setText(NLS.bind(Messages.TransferringOneFile , new Object[]{tmp.getReceiverShowname(), bytes / 1024, maxBytes / 1024}));
            tmp.getProgressLabel().setText(NLS.bind(Messages.percentComplete , percent));
            // The division is done before the cast, so the selection is (int)(bytes / 1024). For
            // example, 2,048,000 bytes gives 2000, which matches the KiB maximum set in
            // trackProgress.
            tmp.getProgressBar().setSelection((int) (bytes / 1024));
            
            refresh();
            
            // The accessible name carries the same text and percent as this update, captured in
            // final locals.
            tmp.getProgressLabel().getAccessible().addAccessibleListener(new AccessibleAdapter(){
            	public void getName(AccessibleEvent ea)
            	{
            		ea.result = NLS.bind(Messages.TransferringOneFile , new Object[]{tmp.getReceiverShowname(), bytes / 1024, maxBytes / 1024}) + " "
            			+ NLS.bind(Messages.percentComplete , percent);
            	}
            }); 
            
            // Focus goes to the percent label so its new value is announced.
            tmp.getProgressLabel().getAccessible().setFocus(ACC.CHILDID_SELF);
            
        }
        
        /**
         * Redraws the header and every status label, then lays out this view and its parent.
         * Status labels must exist for every receiver id when this is called.
         */
        public void refresh(){
        	name.redraw();
        	separaterForCloseBtn.layout();
        	statusBar.layout();
        	for(String id : receiverIds){
        		ReceiverInfo info = receivers.get(id);
        		info.getStatusLabel().redraw();
        	}
        	// layout(true) flushes cached sizes so the changed attachments take effect.
        	layout(true);
        	getParent().layout();
        }
        
        
        
        /**
         * Puts a stopped row into its final state on the UI thread. The status text is picked from
         * the action and the selfCancelled flag, then possibly replaced by the action-specific
         * cases below. The progress widgets are removed, the rows below are re-pointed and the
         * panel may close.
         */
        void transferStopped(final String receiverId, String action)
        {
        	ReceiverInfo info = receivers.get(receiverId);
        	
            String _statusMsg = "";
        	// update the status column in the receiver's row
        	if(!info.selfCancelled){
        		
        		// Not self-cancelled: the partner side is named. A virus gives VirusWasFound with
        		// the receiver's name; any other action gives PartnerCancelled.
        		if(action.equals(ACTION_VIRUS_DETECTED))
        			_statusMsg = NLS.bind(Messages.VirusWasFound, info.getReceiverShowname());
        		else
        			_statusMsg = NLS.bind(Messages.PartnerCancelled, info.getReceiverShowname());
        		
        		final String _statusMsg2 = _statusMsg;
        		info.getStatusLabel().setText(_statusMsg2);
	            info.getStatusLabel().getAccessible().addAccessibleListener(new AccessibleAdapter(){
	            	public void getName(AccessibleEvent ea)
	            	{
	                    ea.result = _statusMsg2;
	            	}
	            });   
        	}else{
        		// Self-cancelled: a virus gives VirusWasFound without binding a name, and any
        		// other action gives SenderHaveCancelled.
        		if(action.equals(ACTION_VIRUS_DETECTED))
        			_statusMsg = Messages.VirusWasFound;
        		else
                    _statusMsg = NLS.bind(Messages.SenderHaveCancelled, info.getReceiverShowname());
        		
        		final String _statusMsg2 = _statusMsg;
                info.getStatusLabel().setText(_statusMsg2);          
	            info.getStatusLabel().getAccessible().addAccessibleListener(new AccessibleAdapter(){
	            	public void getName(AccessibleEvent ea)
	            	{
	                    ea.result = _statusMsg2;
	            	}
	            });  
        	}
            
            // The later checks run after the branch above and replace its text for scan errors,
            // local or partner offline, and no route.
            if (action.equals(ACTION_SCAN_ERROR)) {           	
            	_statusMsg = NLS.bind(Messages.Trans_VirusScanCouldNotRun, info.getReceiverShowname());
            	final String _statusMsg2 = _statusMsg;
            	info.getStatusLabel().setText(_statusMsg2);
                info.getStatusLabel().getAccessible().addAccessibleListener(new AccessibleAdapter(){
                public void getName(AccessibleEvent ea)
                {
                    ea.result = _statusMsg2;
                }
           });   
            }
            
            // The local user's own name is used here, because going offline stops every row from
            // this side.
            if(action.equals(ACTION_LOCALUSER_STATUS_OFFLINE)){
            	String name = window.getLocalPartner().getName();
            	_statusMsg = NLS.bind(com.ibm.collaboration.realtime.people.strings.Messages.soAndSoIsOffline, name);
            	final String _statusMsg2 = _statusMsg;
            	info.getStatusLabel().setText(_statusMsg2);
                info.getStatusLabel().getAccessible().addAccessibleListener(new AccessibleAdapter(){
                public void getName(AccessibleEvent ea)
                {
                    ea.result = _statusMsg2;
                }
           });   
            }
            if(action.equals(ACTION_PARTNER_STATUS_OFFLINE)){
            	String end = NLS.bind(Messages.FileTransferCanceled, info.getReceiverShowname());
            	String start = NLS.bind(com.ibm.collaboration.realtime.people.strings.Messages.soAndSoIsOffline, info.getReceiverShowname());
            	// Offline and cancelled messages are joined with one space.
            	_statusMsg = start + " " + end;
            	final String _statusMsg2 = _statusMsg;
            	info.getStatusLabel().setText(_statusMsg2);
                info.getStatusLabel().getAccessible().addAccessibleListener(new AccessibleAdapter(){
                public void getName(AccessibleEvent ea)
                {
                    ea.result = _statusMsg2;
                }
           });   
            }
            if(action.equals(ACTION_NO_ROUTE_TO_DESTINATION)){
            	_statusMsg = Messages.Trans_NoRouteToDestination;
            	final String _statusMsg2 = _statusMsg;
            	info.getStatusLabel().setText(_statusMsg2);
                info.getStatusLabel().getAccessible().addAccessibleListener(new AccessibleAdapter(){
                public void getName(AccessibleEvent ea)
                {
                    ea.result = _statusMsg2;
                }
           });   
            }
            ((FormData)info.getStatusLabel().getLayoutData()).right =  new FormAttachment(100, -3);
            // The text actually shown is stored on the row, so the view's accessible name includes
            // it.
            info.setStatusMsg(_statusMsg);
            final String _statusMsg1 = _statusMsg;            

	        // Only when the panel may close itself is the text also kept in the chat log.
	        if(hideCloseSection&&window != null)
	        	window.appendSystemMessage(_statusMsg1);
	        
	        getAccessible().setFocus(ACC.CHILDID_SELF);
	        // removeProgress runs before updateControl so the next row is re-attached to the
	        // status label and not to a disposed bar.
	        removeProgress(receiverId);
	        updateControl(info);
	        ((ScrolledPage)_control.getParent()).reflow(true);
	        pack();
           	refresh();
           	
           	// Closes the panel if this was the last receiver still waiting and self-closing is
           	// enabled.
           	hideCloseSection();
        }
        
        
        /**
         * Disposes the row's progress widgets and button and clears them in ReceiverInfo. For the
         * last row, it also moves the close separator and close button under whatever that row
         * still shows.
         */
        private void removeProgress(String receiverId){
        	ReceiverInfo info = receivers.get(receiverId);
        	
        	if(info.getProgressBar() != null){
	            info.getProgressBar().dispose();
	            info.setProgressBar(null);
        	}
        	if(info.getProgressLabel() != null){
	            info.getProgressLabel().dispose();
	            info.setProgressLabel(null);
        	}
        	if(info.getTransferring() != null){
	            info.getTransferring().dispose();
	            info.setTransferring(null);
        	}

        	int i=0;
        	for(String id : receiverIds){
        		if(receiverId.equals(id)){
        			break;
        		}
        		i++;
        	}

        	// Only the last row decides where the close bar sits; earlier rows are handled by
        	// updateControl.
        	if(i == receiverIds.length-1){
        		String nxtRcvrId = receiverIds[i];
                ReceiverInfo nextReceiver = receivers.get(nxtRcvrId);
               	// The progress bar was just disposed and cleared above, so for the row being
               	// removed the status-label branch is taken.
               	if(nextReceiver.getProgressBar() == null){
					 FormData separaterLayoutData = (FormData)separaterForCloseBtn.getLayoutData();
					 separaterLayoutData.top = new FormAttachment(nextReceiver.getStatusLabel() ,15);	 
					 ((FormData)closeBtn.getLayoutData()).top = new FormAttachment(nextReceiver.getStatusLabel() ,25);
               	}else{
					 FormData separaterLayoutData = (FormData)separaterForCloseBtn.getLayoutData();
					 separaterLayoutData.top = new FormAttachment(nextReceiver.getProgressBar() ,15);	 
					 ((FormData)closeBtn.getLayoutData()).top = new FormAttachment(nextReceiver.getProgressBar() ,25);
               		
               	}
        	}

        	// The button is disposed last, after the layout changes above, so no attachment is
        	// left pointing at it while they run.
        	if (info.getCancelBtn() != null)
            {
        		info.getCancelBtn().dispose();
        		info.setCancelBtn(null); 
            }
        
        }
    }

    /**
     * Only the last path element is shown. For example, a path ending in "docs/report.pdf" gives
     * "report.pdf".
     */
    private String getFilename(String fileName)
    {
    	java.io.File f = new java.io.File(fileName);
        return f.getName();
    }

    /**
     * True when some receiver other than the given id still has its waiting flag. Used to keep the
     * service listener while others are pending.
     */
    private boolean isOtherReceiverWaiting(String receiverId)
    {
    	for(ReceiverInfo info : receivers.values()){
    		if(!info.getReceiverId().equals(receiverId) && info.is_isWaiting())
    			return true;
    	}
    	return false;
    }
  
    /**
     * Entry point for progress on the UI thread. It ignores events after the panel is disposed,
     * for unknown receivers, before the view exists and for rows already stopped.
     */
    public void updateProgress(String receiverId, long bytes, long maxBytes)
    {
    	if(receivers != null){
    		ReceiverInfo info = receivers.get(receiverId);
    		if(info != null&&detailView!=null&&!info.stopProcess){
    			detailView.updateProgress(receiverId, bytes, maxBytes);
    		}
    	}
    }
    
    /**
     * Values are copied out of the event on the calling thread, and only the copies are passed to
     * the UI thread.
     */
    public void bytesTransferredUpdate(TransferEvent e)
    {
        final long bytes = e.getBytesTransferred();
        final long maxBytes =  e.getFileSize();
        final String receiverId = e.getReceiverId();
        
        window.getShell().getDisplay().asyncExec(new Runnable() 
        {
            @Override
			public void run()
            {
            	updateProgress(receiverId , bytes, maxBytes);
            }
        });
    }

    /**
     * On acceptance, the row's status changes to accepted. trackProgress adds the progress
     * widgets, and the first progress values from the event are applied at once.
     */
    public void fileTransferStarted(final TransferEvent transferEvent)
    {
        window.getShell().getDisplay().asyncExec(new Runnable()
        {
            @Override
			public void run()
            {
            	// Each posted runnable reads the current map when it runs on the UI thread, not
            	// when the event arrived.
            	ReceiverInfo info = receivers.get(transferEvent.getReceiverId());
            	final String _statusMsg = NLS.bind(Messages.Sender_FileTransferHasBeenAccepted, new Object[]{info.getReceiverShowname()});
            	info.getStatusLabel().setText(_statusMsg);
            	info.getStatusLabel().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            		public void getName(AccessibleEvent e) {
            			e.result = _statusMsg;
            		}
            	});
            	info.setStatusMsg(_statusMsg);
                
                detailView.getAccessible().setFocus(ACC.CHILDID_SELF);
                
                if (detailView != null) detailView.trackProgress(transferEvent.getReceiverId());
                // Goes through the outer updateProgress, so the stopProcess and null checks apply
                // to this first update too.
                updateProgress(transferEvent.getReceiverId() , transferEvent.getBytesTransferred(), transferEvent.getFileSize());
            }
        });
    }

    /**
     * Marks the receiver finished at once and posts the row update to the UI thread. When no
     * receiver is still waiting, it turns the close warning off and may close the panel. A
     * completion system message is always posted.
     */
    public void fileTransferCompleted(TransferEvent event)
    {
        final String receiverId = event.getReceiverId();
    	// Flags are changed on the calling thread before the check below, so this receiver no
    	// longer counts as waiting.
    	ReceiverInfo info = receivers.get(event.getReceiverId());
        info.setFinished(true);
        info.set_isWaiting(false);
        window.getShell().getDisplay().asyncExec(new Runnable()
        {
            @Override
			public void run()
            {
                if (detailView != null) detailView.transferComplete(receiverId);
            }
        });

        if (adapter != null) 
        	adapter.deregister();
        // True only when no receiver, this one included, is still waiting.
        boolean shouldPopWarning = true;
        Collection<ReceiverInfo> finishedTransfers = receivers.values();
	    for(ReceiverInfo info1 : finishedTransfers){
	    	if(info1.is_isWaiting()){
	    		shouldPopWarning = false;
	    		break;
	    	}
	    }
	    if(shouldPopWarning){
	    	window.getShell().getDisplay().asyncExec(new Runnable(){
	    		public void run(){
	    			if(detailView != null){
	    				if(hideCloseSection)
	    					detailView.doClose();
	    			}
	    		}
	    	});
    		
            MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning); 
            msgEvent.setProperty("conversationID", window.getConversationId());
            msgEvent.setProperty("pluginID", "filetransfer");
            msgEvent.setProperty("enabled", Boolean.FALSE); 
            msgEvent.setProperty("text", Messages.closing_window_warning);
            MessageProcessor.getInstance().postMessageEvent(msgEvent);    
            updateChatAction(false);
	    }

	    // The system message names both the file and the receiver who got it.
	    MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ImTextReceived);
        msgEvent.setProperty("conversationID", window.getConversationId());
        msgEvent.setProperty("text", NLS.bind(Messages.Sender_TransferCompleted,_fileName, info.getReceiverShowname()));
        msgEvent.setProperty("systemMessage", "true");
        MessageProcessor.getInstance().postMessageEvent(msgEvent);
    }

    /**
     * A decline clears this receiver's waiting flag, updates its row on the UI thread and turns
     * the close warning off. It also posts a declined-file system message.
     */
    public void fileTransferDeclined(String receiverId) 
    {
    	receivers.get(receiverId).set_isWaiting(false);
        if (adapter != null) 
        	adapter.deregister();
        // The row update is posted through asyncExec inside declineTransferUpdate, so it runs
        // after this method returns.
        declineTransferUpdate(receiverId);
        MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning); 
        msgEvent.setProperty("conversationID", window.getConversationId());
        msgEvent.setProperty("pluginID", "filetransfer");
        msgEvent.setProperty("enabled", Boolean.FALSE); 
        msgEvent.setProperty("text", Messages.closing_window_warning);
        MessageProcessor.getInstance().postMessageEvent(msgEvent);    
        updateChatAction(false);
        msgEvent = new MessageEvent(MessageEventConstants.ImTextReceived);
        msgEvent.setProperty("conversationID", window.getConversationId());
        msgEvent.setProperty("text", NLS.bind(Messages.Trans_FileDeclined,_fileName));
        msgEvent.setProperty("systemMessage", "true");
        MessageProcessor.getInstance().postMessageEvent(msgEvent);
        
    }

    /**
     * Handles a stop reported by the service. It runs once per receiver: stopProcess set by any
     * earlier path makes it return at once.
     */
    public void fileTransferStopped(TransferEvent event)
    {
    	final ReceiverInfo info = receivers.get(event.getReceiverId());
    	final String receiverId = event.getReceiverId();
        if(info.isStopProcess())
            return;
    	info.set_isWaiting(false);
    	info.setStopProcess(true);
        if (adapter != null) 
        	adapter.deregister();        

        // Despite its name, this ends true when another receiver is still waiting, since this
        // receiver's flag was cleared just above. The warning is turned off only when it stays
        // false.
        Boolean shouldPopWarning = false;
        Collection<ReceiverInfo> finishedTransfers = receivers.values();
	    for(ReceiverInfo i : finishedTransfers){
	    	if(i.is_isWaiting()){
	    		shouldPopWarning = true;
	    		break;
	    	}
	    }
	    if(!shouldPopWarning){
            MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning); 
            msgEvent.setProperty("conversationID", window.getConversationId());
            msgEvent.setProperty("pluginID", "filetransfer");
            msgEvent.setProperty("enabled", Boolean.FALSE); 
            msgEvent.setProperty("text", Messages.closing_window_warning);
            MessageProcessor.getInstance().postMessageEvent(msgEvent);     	
	    }
	    // The chat action is disabled on every stop, whether or not other receivers are still
	    // pending.
	    updateChatAction(false);

	    // Copied into a final local so the UI-thread runnable can use the value.
	    final boolean tmpShouldPopWarning = shouldPopWarning;
        window.getShell().getDisplay().asyncExec(new Runnable() 
        {
            @Override
			public void run()
            {
            	if (detailView != null){
                    detailView.transferStopped(receiverId,ACTION_STOP);
                    // The panel closes itself only when no receiver is waiting and self-closing is
                    // enabled.
                    if(!tmpShouldPopWarning&&hideCloseSection)
                    	detailView.doClose();
            	}
            }
        });
    }
    
    /**
     * This unregisters the add-on from the service when no other receiver is waiting, then marks
     * the row self-cancelled and stopped.
     * The view shows it with the ACTION_NO_SPACE_SAVE text.
     */
    public void fileTransferNoSpaceSave(final String receiverId)
    {
    	window.getShell().getDisplay().asyncExec(new Runnable()
        {
            @Override
			public void run()
            {
                MessageDialog.openWarning(window.getShell(), Messages.NoDiskSpaceTitle, Messages.NoDiskSpaceContent);
            }
        });
        // The listener is kept while any other receiver is waiting, so their events still arrive.
        if(!isOtherReceiverWaiting(receiverId))
        	_transferService.removeTransferListener(this);
        
        ReceiverInfo info = receivers.get(receiverId);
        info.set_isWaiting(false);
        info.setStopProcess(true);		
        
        // Marked self-cancelled, so transferStopped picks the SenderHaveCancelled wording for this
        // row, since it has no separate case for this action.
        info.setSelfCancelled(true);
        
        if (adapter != null) 
        	adapter.deregister();
        
        MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning); 
        msgEvent.setProperty("conversationID", window.getConversationId());
        msgEvent.setProperty("pluginID", "filetransfer");
        msgEvent.setProperty("enabled", Boolean.FALSE); 
        msgEvent.setProperty("text", Messages.closing_window_warning);
        MessageProcessor.getInstance().postMessageEvent(msgEvent);     
        updateChatAction(false);
        
        window.getShell().getDisplay().asyncExec(new Runnable() 
        {
            @Override
			public void run()
            {
            	if (detailView != null) detailView.transferStopped(receiverId,ACTION_NO_SPACE_SAVE);
            }
        });
    }
    
    
    
    /**
     * No route to the receiver. It runs once per receiver, guarded by stopProcess, and shows the
     * no-route text for that row.
     */
    public void fileTransfer4NoRouteToDestination(final String receiverId, boolean isSender){
    	final ReceiverInfo info = receivers.get(receiverId);
        if(info.isStopProcess())
            return;
    	info.set_isWaiting(false);
    	info.setStopProcess(true);
        if (adapter != null) 
        	adapter.deregister();
        
        MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning); 
        msgEvent.setProperty("conversationID", window.getConversationId());
        msgEvent.setProperty("pluginID", "filetransfer");
        msgEvent.setProperty("enabled", Boolean.FALSE); 
        msgEvent.setProperty("text", Messages.closing_window_warning);
        MessageProcessor.getInstance().postMessageEvent(msgEvent);     
        updateChatAction(false);
        
        window.getShell().getDisplay().asyncExec(new Runnable() 
        {
            @Override
			public void run()
            {
            	if (detailView != null) detailView.transferStopped(receiverId,ACTION_NO_ROUTE_TO_DESTINATION);
            }
        });
    	
     }

    @Override
    public String getName() {
        return Messages.fileTransfers;
    }

    /**
     * The local user went offline: the listener is removed and the service is disposed. On the UI
     * thread every row, not only the event's receiver, is marked with the local-offline text.
     */
    public void fileTransferStopped4LocalUserOffline(TransferEvent event) {
        // Removed first, so no further events from this service reach the add-on while it shuts
        // down.
        _transferService.removeTransferListener(this);
        if(event != null){
        	receivers.get(event.getReceiverId()).set_isWaiting(false);
        }
	    MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning); 
	    msgEvent.setProperty("conversationID", window.getConversationId());
	    msgEvent.setProperty("pluginID", "filetransfer");
	    msgEvent.setProperty("enabled", Boolean.FALSE); 
	    msgEvent.setProperty("text", Messages.closing_window_warning);
	    MessageProcessor.getInstance().postMessageEvent(msgEvent);     
        updateChatAction(false);
        _transferService.dispose();
        window.getShell().getDisplay().asyncExec(new Runnable() 
        {
            @Override
			public void run()
            {
            	if (detailView != null){
            		// Each row in the map is updated, including rows that had already finished or
            		// been stopped.
            		for(Iterator it = receivers.keySet().iterator();it.hasNext();){
            			String receiverId = (String) it.next();
            			detailView.transferStopped(receiverId,ACTION_LOCALUSER_STATUS_OFFLINE);
            		}
            	}
            }
        });
    }

    /**
     * A partner went offline. With an event, that receiver runs once, guarded by stopProcess, and
     * its row is updated. The close warning is turned off either way.
     */
    public void fileTransferStopped4PartnerOffline(TransferEvent event) {
        if(event != null){
        	ReceiverInfo info = receivers.get(event.getReceiverId());
        	if(info.isStopProcess())
        		return;
        	info.set_isWaiting(false);
        	info.setStopProcess(true);
        }
	    MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning); 
	    msgEvent.setProperty("conversationID", window.getConversationId());
	    msgEvent.setProperty("pluginID", "filetransfer");
	    msgEvent.setProperty("enabled", Boolean.FALSE); 
	    msgEvent.setProperty("text", Messages.closing_window_warning);
	    MessageProcessor.getInstance().postMessageEvent(msgEvent);
        updateChatAction(false);
        
        // The event may be null. In that case flags are not touched, and no row is updated.
        final String receiverId = event == null ? null : event.getReceiverId();

        window.getShell().getDisplay().asyncExec(new Runnable() 
        {
            @Override
			public void run()
            {
            	if (detailView != null && receiverId != null) detailView.transferStopped(receiverId,ACTION_PARTNER_STATUS_OFFLINE);
            }
        });
    }
    
    /**
     * Virus found: it runs once per receiver, guarded by stopProcess, and the row shows the virus
     * text. The where-detected argument is not used here.
     */
    public void fileTransferStoppedByVirus(final String receiverId, String whereVirusDetected){
    	ReceiverInfo info = receivers.get(receiverId);
        if(info.isStopProcess())
            return;
    	info.set_isWaiting(false);
    	info.setStopProcess(true);
        if (adapter != null) 
        	adapter.deregister();
        MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning); 
	    msgEvent.setProperty("conversationID", window.getConversationId());
	    msgEvent.setProperty("pluginID", "filetransfer");
	    msgEvent.setProperty("enabled", Boolean.FALSE); 
	    msgEvent.setProperty("text", Messages.closing_window_warning);
	    MessageProcessor.getInstance().postMessageEvent(msgEvent);
        updateChatAction(false);
        
        window.getShell().getDisplay().asyncExec(new Runnable() 
        {
            @Override
			public void run()
            {
            	if (detailView != null) detailView.transferStopped(receiverId,ACTION_VIRUS_DETECTED);
            }
        });
    }
    
    /**
     * This unregisters from the service when no other receiver is waiting, and clears the waiting
     * flag for this receiver only.
     * stopProcess is left unchanged.
     */
    public void fileTransferVirusScanError(final String receiverId, String error){
        // As in the no-space case, the listener stays registered while other receivers are still
        // waiting.
        if(!isOtherReceiverWaiting(receiverId))
        	_transferService.removeTransferListener(this);
        receivers.get(receiverId).set_isWaiting(false);
        if (adapter != null) 
        	adapter.deregister();
        MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning); 
	    msgEvent.setProperty("conversationID", window.getConversationId());
	    msgEvent.setProperty("pluginID", "filetransfer");
	    msgEvent.setProperty("enabled", Boolean.FALSE); 
	    msgEvent.setProperty("text", Messages.closing_window_warning);
	    MessageProcessor.getInstance().postMessageEvent(msgEvent);
        updateChatAction(false);
        
        window.getShell().getDisplay().asyncExec(new Runnable() 
        {
            @Override
			public void run()
            {
            	if (detailView != null) detailView.transferStopped(receiverId, ACTION_SCAN_ERROR);
            }
        });
    }

	/**
	 * Returns the chat window's first partner's person, or null when the window has no first
	 * partner.
	 */
	@Override
	public Person getOtherPerson() {
		if(window.getFirstPartner() != null)
			return window.getFirstPartner().getPerson();
		return null;
	}    
    
}
