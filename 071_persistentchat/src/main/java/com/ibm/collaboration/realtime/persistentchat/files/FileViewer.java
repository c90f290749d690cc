package com.ibm.collaboration.realtime.persistentchat.files;

import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.bcs.util.CustomMessageDialog;
import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.addon.ChatWindowExtension;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.persistentchat.ExtPersistentChatPlugin;
import com.ibm.collaboration.realtime.persistentchat.FileUploadListener;
import com.ibm.collaboration.realtime.persistentchat.PCItemChat;
import com.ibm.collaboration.realtime.persistentchat.PersistentChatUtil;
import com.ibm.collaboration.realtime.persistentchat.RtcRoomAdapter;
import com.ibm.collaboration.realtime.persistentchat.RtcRoomWindow;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.icu.text.Collator;
import com.ibm.icu.text.DateFormat;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.rcp.swt.swidgets.SViewForm;
import com.ibm.rcp.swt.swidgets.SViewStack;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtccore.connection.ResponseHandler;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows a chat room's file list with an upload toolbar and status pane. It tracks file add and
 * remove events for the room's conversation code.
 */
public class FileViewer extends ViewPart implements MessageEventListenerInf, ChatWindowExtension, FileUploadListener {
	static private final Logger logger = Logger.getLogger(FileViewer.class.getName());

	/**
	 * Prefix of the per-conversation event code; the conversation id is appended in
	 * setChatWindowHandler.
	 */
	public static final String FILE_LIST = "/app/pchat/file/list";

	public static final String SORT_BY_FILENAME = "sort_by_filename";
	public static final String SORT_BY_POSTTIME = "sort_by_postedtime";
	
	private String code = null;
	private String chatId = null;
	private SToolBar toolBar = null;
	private SToolItem item = null; 
	private TableColumn filename;
	private TableColumn posted;
	private FileUploadStatus statusComposite = null;
	private ArrayList<FileItem> fileList = null;
	final Collator collator = Collator.getInstance();
	/**
	 * 0 means sorted by name and 1 by posted time.
	 */
	private int currSortColumn = 0;
	
	private AddFileAction addFileAction = null;
	private FileSortAction fileSortAction = null;
	private boolean showFilePanel = true;
	
	private ScrolledComposite scrollComp = null;
	private LibraryListViewer listViewer;
	private Composite fileComposite;
	private Menu popup;
	ChatWindowHandler handler;
	public String me;
	
	@Override
	public void dispose() {
		// code is set only once a handler has been assigned, so there is nothing to deregister
		// before that.
		if(code != null) {
			MessageProcessor.getInstance().deRegisterEventListener(new MessageEventCode(code), this);
		}
		super.dispose();
	}
	
	@Override
	public void createPartControl(Composite parent) {
		// handler must already be set through setChatWindowHandler, because pcItem is read from it
		// here.
		PCItemChat pcItem;
		pcItem = RtcRoomWindow.getPCItemChatFromHandler(handler);
		me = CommunityAdapter.getAdvancedServerUserName();
		// When the room hides the files panel, the enclosing view form is found two parents up.
		// The gear and view-menu actions are added only if that form is found and hidden.
		if (!pcItem.isMShowFilesPanel()){
			Composite viewComposite = findViewComposite(parent.getParent().getParent());
			if (viewComposite != null){
				showFilePanel = false;
				viewComposite.setVisible(false);
			}
		}
		Composite composite = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		if (showFilePanel){
			addFileAction = new AddFileAction(this);
			((ImChatWindowHandler)getChatWindowHandler()).getGearMenuComposite().appendToGroup("chw_addfile", addFileAction); 
			
			final IMenuManager manager = ((ImChatWindowHandler)getChatWindowHandler()).getMenuManager().findMenuUsingPath("view");
			fileSortAction = new FileSortAction(this);
			manager.appendToGroup("viewStart", fileSortAction);
			// Sorting starts disabled.
			fileSortAction.setEnabled(false);
		}
		scrollComp = new ScrolledComposite(composite, SWT.H_SCROLL|SWT.V_SCROLL);
		scrollComp.setExpandHorizontal(true);
		scrollComp.setExpandVertical(true);		
		statusComposite = new FileUploadStatus(this, scrollComp, SWT.NONE);
		statusComposite.setChatId(chatId);
		scrollComp.setContent(statusComposite);
		// The minimum size follows the status composite, so the scroll bars appear when the pane
		// is smaller than its content.
		scrollComp.setMinSize(statusComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrollComp.setVisible(false);
		fileComposite = new Composite(composite, SWT.NONE);
		fileComposite.setLayout(new FillLayout());
		listViewer = new LibraryListViewer(fileComposite, SWT.H_SCROLL|SWT.V_SCROLL);
		listViewer.setContentProvider(new IStructuredContentProvider() {

			@Override
			public void dispose() {
			}

			@Override
			public Object[] getElements(Object input) {
				// Any input that is not an ArrayList yields null.
				if(input instanceof ArrayList<?>) {
					synchronized (input) {
						return ((ArrayList<?>)input).toArray(new FileItem[0]);
					}
				}
				return null;
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				
			}

		});
		listViewer.setLabelProvider(new FileLabelProvider());
		fileList = new ArrayList<FileItem>();
		
		Composite toolBarComposite = new Composite(composite, SWT.NONE);
		toolBar = new SToolBar(toolBarComposite, SWT.FLAT);
		toolBarComposite.setLayout(new FormLayout());
		item = new SToolItem(toolBar, SWT.NONE);
		item.setToolTipText(Messages.AddFileTip);
		item.setText(Messages.UploadNewFile);
		item.setImage(ImageCache.getImage(ExtPersistentChatPlugin.getDefault(), "images/ST9_mtg_addfile.png")); //$NON-NLS-1$
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {				
					uploadFile();
			}
		});		
		toolBar.setData("class", "libraryToolBar"); //$NON-NLS-1$ //$NON-NLS-2$
		
		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		// Height 0 keeps the upload status collapsed until an upload starts.
		data.height = 0;
		scrollComp.setLayoutData(data);
		scrollComp.setVisible(false);
		
		
		data = new FormData();	
		data.left = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		data.right = new FormAttachment(100);
		toolBarComposite.setLayoutData(data);
		data = new FormData();
		data.bottom = new FormAttachment(100);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		toolBar.setLayoutData(data);
		data = new FormData();
		// The list fills everything above the toolbar.
		data.bottom = new FormAttachment(toolBarComposite);
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		fileComposite.setLayoutData(data);
		listViewer.setInput(fileList);
		final LibraryList list = listViewer.getFileList();
		
		popup = new Menu(list);
		MenuItem downloadItem = new MenuItem(popup, SWT.PUSH);
		downloadItem.setText(Messages.FileDownload);
		MenuItem viewItem = new MenuItem(popup, SWT.PUSH);
		viewItem.setText(Messages.FileView);
		MenuItem deleteItem = new MenuItem(popup, SWT.PUSH);
		deleteItem.setText(Messages.FileDelete); //$NON-NLS-1$
		list.setMenu(popup);

		deleteItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileItem file = (FileItem) list.getCurrentItem().getData();
				CustomMessageDialog cmd = new CustomMessageDialog(parent.getShell(), Messages.RemoveTitle, NLS.bind(Messages.RemoveMessage, file.name), IDialogConstants.OK_LABEL, true);
				cmd.open();
				if(cmd.getReturnCode() == 0) {
					RtcRoomAdapter room = RtcRoomWindow.getRtcRoom(chatId);
					if(room != null) {
						room.deleteFile(file.id);
						boolean removed = true;
						if(removed) {
							list.removeItem(list.getCurrentItem());
							listViewer.refresh(true);
						}
					}
				}
			}
		});
		//Keyboard support: Delete removes the selected file, Shift+F10 opens the context menu
		list.addKeyListener(new KeyListener(){
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.keyCode == SWT.DEL){
					FileItem file = null;
					LibraryItem[] items = (LibraryItem[]) list.getSelection();
					if (items != null && items.length > 0) {
						file = (FileItem) items[0].getData();
					} else if (list.getItems() != null && list.getItems().length > 0) {
						// With no selection, the first item in the list, if any, is used.
						file = (FileItem) list.getItem(0).getData();
					}
					
					if (file != null){
						// The delete prompt is shown only when deletion is allowed; otherwise a
						// notice that deletion is not allowed is shown.
						if (file.isDeleteAllowed()){
							
							CustomMessageDialog cmd = new CustomMessageDialog(parent.getShell(), Messages.RemoveTitle, NLS.bind(Messages.RemoveMessage, file.name), IDialogConstants.OK_LABEL, true);
							cmd.open();
							if(cmd.getReturnCode() == 0) {
								RtcRoomAdapter room = RtcRoomWindow.getRtcRoom(chatId);
								if(room != null) {
									room.deleteFile(file.id);
								}
							}
						} else {
							CustomMessageDialog cmd = new CustomMessageDialog(parent.getShell(), Messages.RemoveTitle, NLS.bind(Messages.deleteNotAllowed, file.name), IDialogConstants.OK_LABEL, false);
							cmd.open();
						}
					}
				}else if((e.stateMask & SWT.SHIFT) != 0 && e.keyCode == SWT.F10) {
					FileItem file = (FileItem) list.getCurrentItem().getData();
					if (file != null){
						if (!file.isDeleteAllowed()){
							// Index 2 is the delete entry because the popup items are created in
							// the order download, view, delete. Reordering them changes which
							// entry this enables.
							list.getMenu().getItem(2).setEnabled(false);
						} else {
							list.getMenu().getItem(2).setEnabled(true);
						}
						list.getMenu().setVisible(true);
					}
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				
			}
			
		});
		list.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(final TraverseEvent e) {
				// Return opens the first selected file using the preference-driven download mode.
				if(e.detail == SWT.TRAVERSE_RETURN) {
					if(list.getSelection() != null && list.getSelection().length > 0) {
						LibraryItem li = (LibraryItem) list.getSelection()[0];
						if(li != null) {
							FileItem fi = (FileItem) li.getData();
							if (fi != null && fi.url != null) {
								downloadFile(chatId, fi.name, fi.url);
							}
						}
					}
				}
			}
		});
		
		viewItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileItem file = (FileItem) list.getCurrentItem().getData();
				if (file != null){
					String fileUrl = file.url;
					if(fileUrl != null) {
						downloadFile(chatId, file.name, fileUrl, false);
					} 
				}
			}
		});
		
		downloadItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileItem file = (FileItem) list.getCurrentItem().getData();
				if (file != null){
					String fileUrl = file.url;
					if(fileUrl != null) {
						downloadFile(chatId, file.name, fileUrl, true);
					} 
				}
			}
		});
	}
	
	protected void setFileUploaderVisible(boolean visible) {
		if (visible) {
			FormData data = ((FormData)scrollComp.getLayoutData());
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			// -1 (SWT.DEFAULT) lets FormLayout use the computed height of the status pane again.
			data.height = -1;
			scrollComp.setVisible(true);
			
			data = ((FormData)fileComposite.getLayoutData());
			// Attaching the list's top to the status pane pushes the list below it. The hidden
			// branch reattaches the top to 0.
			data.top = new FormAttachment(scrollComp);
			
			// layout() is needed for the changed FormData to take effect.
			scrollComp.getParent().layout();
		} else {
			FormData data = ((FormData)scrollComp.getLayoutData());
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			data.height = 0;
			scrollComp.setVisible(false);
			
			data = ((FormData)fileComposite.getLayoutData());
			data.top = new FormAttachment(0);
			
			scrollComp.getParent().layout();
		}
	}

	@Override
	public void setFocus() {
	}

	public void processEvent(final MessageEvent event) {
		if(handler != null) {
			// Only events for this conversation's code are handled, and nothing is handled before
			// a handler is set.
			if(event.getMessageEventCodeString().equals(code)) {
				String action = (String) event.getProperty("action"); //$NON-NLS-1$
				if("add".equals(action)) { //$NON-NLS-1$
					// The item is built and widgets are touched inside asyncExec, so this runs
					// later on the display thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							FileItem fi = new FileItem();
							String filename = (String) event.getProperty("name"); //$NON-NLS-1$
							fi.originalname = new String(filename);
							String uid = (String) event.getProperty("uid"); //$NON-NLS-1$
							String url = null;
							try {
								// The raw name is URL-encoded for the download URL, with a space
								// as %20, since the URL is taken as escaped. The displayed name
								// below is HTML-unescaped and passed through TextProcessor instead.
								url = HTTPUtils.getAdvancedServerBaseUrl()+event.getProperty("url")+"/"+chatId+"/"+ uid + "/" + URLEncoder.encode(filename, "UTF-8").replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							fi.name  = TextProcessor.process(StringEscapeUtils.unescapeHtml(filename));
							fi.id  = uid;
							fi.url  = url;
							fi.uid = uid;
							fi.owner = (String) event.getProperty("owner"); //$NON-NLS-1$
							Object size = event.getProperty("size"); //$NON-NLS-1$
							// Size and time are taken only when they arrive as Long; any other
							// type leaves the FileItem defaults.
							if(size instanceof Long)
								fi.size = ((Long)size).toString();
							Object time = event.getProperty("time"); //$NON-NLS-1$
							if(time instanceof Long)
								fi.timestampms = (Long) time; 
							// A short date is derived only when no timestamp is set and the
							// millisecond time is positive.
							if(fi.timestamp == null && fi.timestampms > 0) {
								Date date = new Date();
								date.setTime(fi.timestampms);
								fi.timestamp = DateFormat.getDateInstance(DateFormat.SHORT).format(date);
							}
							// Duplicates are skipped as decided by FileItem.equals. The pcItem
							// copy and the delete permission are updated only for new entries.
							boolean added;
							synchronized (fileList) {
								added = !fileList.contains(fi) && fileList.add(fi);
							}
							if(added) {
								listViewer.refresh(true);
								fileComposite.layout(true);
								//Get current list of files from pcItem and add the file
								PCItemChat item;
								item = RtcRoomWindow.getPCItemChatFromHandler(getChatWindowHandler());
								if (item != null){
									item.addFile(fi);
								}
								//If user has manager access, or is the owner of the collab room or is the owner of the file, allow deletion
								if (me != null && item != null && (item.hasManagerAccess() || item.isOwner(me) ||  me.equalsIgnoreCase(fi.owner))){				
									fi.setDeleteAllowed(true);
								}			
							}
						}
					});
				} else if("remove".equals(action)) { //$NON-NLS-1$
					// Without a uid or a list, nothing is removed.
					final String uid = (String) event.getProperty("uid"); //$NON-NLS-1$
					if(fileList == null || uid == null)
						return;
					FileItem tmp = null;
					synchronized (fileList) {
						for(int i = 0; i < fileList.size(); i++) {
							FileItem fi = fileList.get(i);
							if(uid.equals(fi.uid)) {
								tmp = fi;
								break;
							}
						}
						fileList.remove(tmp);
					}


					// The visible row is matched by uid on the display thread, separately from
					// fileList.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							LibraryItem[] itemList = listViewer.getFileList().getItems();
							if(itemList != null && uid != null) {
								for(int i = 0; i < itemList.length; i++) {
									LibraryItem item = itemList[i];
									if(uid.equals(((FileItem) item.getData()).uid)) {
										listViewer.getFileList().removeItem(item);
										listViewer.refresh();
										break;
									}
								}
							}
							fileComposite.layout(true);
						}
					});
					//Get curent list of files from pcItem and remove the file
					PCItemChat item;
					item = RtcRoomWindow.getPCItemChatFromHandler(getChatWindowHandler());
					if (item != null){
						item.removeFile(tmp);
					}
				}
			}
		}
	}

	@Override
	public boolean canBeConsumed() {
		return false;
	}

	@Override
	public ChatWindowHandler getChatWindowHandler() {
		return handler;
	}

	@Override
	public void setChatWindowHandler(ChatWindowHandler handler) {
		// The listener is registered only for the first handler. Later handlers replace the
		// handler but keep chatId and code, so dispose deregisters the same code that was
		// registered.
		if (this.handler == null){
			this.chatId = handler.getConversationId();
			// For example, conversation "abc" gives the event code "/app/pchat/file/list/abc".
			this.code = FILE_LIST + "/" + handler.getConversationId(); //$NON-NLS-1$
			MessageProcessor.getInstance().registerEventListener(new MessageEventCode(code), this);
		}
		this.handler = handler;
	}
	
	
	/**
	 * This method parses the file extension from the given file name.
	 * 
	 * @param fileName File name to parse
	 * @return A string containing the file name extension with a * as a wild card.
	 */
	protected static String parseFileExtension(final String fileName) {
		String extension = "*"; //$NON-NLS-1$
		// The last dot is used: "report.final.pdf" gives "*.pdf", "README" gives "*", and
		// ".bashrc" gives "*.bashrc". fileName must not be null.
		final int lastIndexOf = fileName.lastIndexOf("."); //$NON-NLS-1$
		if( lastIndexOf != -1) {
			final String value = fileName.substring(lastIndexOf, fileName.length());
			extension += value;
		}
		return extension;
	}
	
	/**
	 * This method prompts the user to save or display the downloaded file.  This method will use the preference setting
	 * to determine if the dialog is displayed (save/view).
	 * 
	 * @param chatId Current room winodws id
	 * @param fileName Name of the file being downloaded
	 * @param fileUrl URL to download from
	 */
	public static void downloadFile(String chatId, String fileName, String fileUrl) {
		String viewFileAction = ExtPersistentChatPlugin.getDefault().getPluginPreferences().getString("defaultFileAction");
		// View mode, meaning a temp file that is then launched, is used only when the preference
		// equals "view" ignoring case and the platform is Win32. Every other case opens the save
		// dialog.
		downloadFile(chatId, fileName, fileUrl, !(viewFileAction != null && viewFileAction.equalsIgnoreCase("view") && OSUtils.isWin32()));
	}
	
	/**
	 * This method will download the file specified through the fileUrl into the file path specified.
	 * 
	 * @param chatid Current room windows id.
	 * @param fileName Name for this file.
	 * @param fileUrl URL to the file to download.
	 * @param saveFile True ask for a file location to save. False, save in the java.io.tmpdir
	 */
	public static void downloadFile(String chatid, String fileName, String fileUrl, final boolean saveFile) {
		String filePath = null;
		final ImChatWindowHandler handler = ImChatPlugin.getChatWindow(chatid);
		
		//If we are wanting to save this file, bring up the file dialog.
		if (saveFile){
			FileDialog dialog = new FileDialog(
					handler.getShell(), SWT.SAVE);
			
			//Determine the extension type of this file and setup a filter for the extension.
			String filterExtension = parseFileExtension(fileName);
			
			//Set the file extension filtering.
			dialog.setFilterExtensions(new String[] { filterExtension });
			
			//Set the default file name.
			dialog.setFileName(fileName);

			//Open the dialog.
			filePath = dialog.open();
		} else  {
			filePath = tempFilePath(fileName);
		}
		
		// A null path, from a cancelled dialog or a rejected temp name, skips the download.
		if (filePath != null) {
			try {
				final String fileNameCopy = filePath;
				// With escaped=true, the string is taken as already escaped (the file name is
				// encoded by the callers), and the escaped octets are read as UTF-8.
				URI uri = new URI(fileUrl, true, "UTF-8"); //$NON-NLS-1$
				GetMethod method = new GetMethod();
				method.setURI(uri);
				
				PersistentChatUtil.getHttpClient().post(method,
						new ResponseHandler() {

							@Override
							public void processResponse(int code,
									HttpMethod method) {
								// Only 200 counts as success. Any other status is logged and shown
								// to the user with its code.
								if (code == HttpStatus.SC_OK) {
									readInputStream(method, fileNameCopy,
											saveFile, chatid);
									
									// In view mode the written temp file is opened with the
									// platform's associated program.
									if(!saveFile && new File(fileNameCopy).exists())
										Program.launch(fileNameCopy);
								} else {
									if(logger.isLoggable(Level.WARNING)) {
										logger.log(Level.WARNING, Messages.FileDownloadErrorMessage + " " + code + " " + fileUrl);
									}
									RtcRoomWindow.showErrorDialog(handler.getConversationId(), Messages.MsgTitleError, Messages.FileDownloadErrorMessage + " " + Messages.HttpStatusErrorCode + code);
								}
							}
						});

			} catch (URIException e) {
				if(logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "Method: downloadFile - Unable to create the URI for the file download. URL: {0}", fileUrl); 
				}
			}
		}
	}
	
	/**
	 * Builds the path of a file with the given name directly inside java.io.tmpdir.
	 * 
	 * @param fileName Name of the file
	 * @return The file path, or <code>null</code> if the name does not denote a file inside java.io.tmpdir
	 */
	private static String tempFilePath(String fileName) {
		File dir = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		// Only the last path component of fileName is kept, so "a/b/report.pdf" becomes
		// tmpdir/report.pdf.
		File target = new File(dir, new File(fileName).getName());
		try {
			// Rejects any name that does not resolve to a direct child of java.io.tmpdir. A name
			// of ".." keeps ".." as its last component, so its canonical parent is above tmpdir
			// and null is returned.
			if (!dir.getCanonicalFile().equals(target.getCanonicalFile().getParentFile())) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return target.getPath();
	}
	
	/**
	 * This method will read the HttpMethod input stream 
	 * 
	 * @param method The http method instances that contains the returning content
	 * @param filePath File path to save file
	 * @param saveFile True: show a completion message after the file is written
	 */
	protected static void readInputStream(HttpMethod method,
			String filePath, boolean saveFile, String chatId) {
		
		File file = new File(filePath);
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			
			fos = new FileOutputStream(file);
			is = method.getResponseBodyAsStream();
			byte buf[] = new byte[8192];
			int len;
			int flushAt = 0;
			
			while((len = is.read(buf)) > -1) {
				fos.write(buf, 0, len);
				flushAt += len;
				// flush buffer more than 1M
				if (flushAt > 1024*1024){
					flushAt = 0;
					fos.flush();
				}
				
			}

			//flush the stream to disk
			if (fos != null) {
				fos.flush();
			}
			
			//Close the output stream
			fos.close();
			
			//Close the input stream
			is.close();
			
			//display the message.
			if (saveFile){
				displaySuccessfulDownloadMessage(filePath, chatId);
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			RtcRoomWindow.showErrorDialog(chatId, Messages.MsgTitleError, Messages.FileDownloadErrorMessage);
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(fos);
			file.delete();
			RtcRoomWindow.showErrorDialog(chatId, Messages.MsgTitleError, Messages.FileDownloadErrorMessage);
		} finally {
			closeQuietly(fos);
			closeQuietly(is);
		}
		
		
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}

	/**
	 * This method displays a message dialog telling the user the file download has completed.
	 * 
	 * @param filePath Path of where the file was downloaded
	 */
	protected static void displaySuccessfulDownloadMessage(final String filePath, final String chatid) {

		//Display the results
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openInformation(ImChatPlugin.getChatWindow(
						chatid).getShell(), Messages.FileDownloadCompletedTitle,
						NLS.bind(Messages.FileDownloadCompletedMessage, filePath));
			}
		});
	}

	@Override
	public Image getTitleImage() {
		return ImageCache.getImage("images/trans.gif"); //$NON-NLS-1$
	}

	@Override
	public void bytesUploaded(final int length) {
		// Progress is forwarded only while an upload is active, and widget updates are posted to
		// the display thread.
		if(statusComposite.isUploading()) {
			statusComposite.getDisplay().asyncExec(new Runnable() {
				public void run() {
					statusComposite.setBytesUploaded(length);
				}
			});
		}
	}

	@Override
	public void uploadComplete() {
		if(statusComposite.isUploading()) {
			statusComposite.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// Re-enables the upload button and the gear action that were disabled in
					// uploadFile.
					item.setEnabled(true);
					if (showFilePanel){
						addFileAction.setEnabled(showFilePanel);
					}
					statusComposite.uploadComplete();
				}
			});
		}
	}

	@Override
	public void uploadError(String error) {
		// Any error, "cancelled" included, ends the upload: the button and action come back and
		// the status shows the upload stopped.
		if(error != null) {
			if(statusComposite.isUploading()) {
				statusComposite.getDisplay().asyncExec(new Runnable() {
					public void run() {
						item.setEnabled(true);
						if (showFilePanel){
							addFileAction.setEnabled(showFilePanel);
						}
						statusComposite.uploadCancelled();
					}
				});
			}
		}
	}
	
	/**
	 * This method will determine if the selected file is valid by the set material maximum file size.
	 * 
	 * @param aFile File object containing the reference to the system file to upload.
	 * @return True, file is valid. False file is not valid.
	 */
	private boolean isValidFileSize(File aFile){
		if(logger.isLoggable(Level.FINEST)){
			logger.log(Level.FINEST, "Trace entering method: isValidFileSize()");
		}
		boolean result = true;
		final long BYTES_PER_MEG = 1024 * 1024;
		
		PCItemChat pcI = RtcRoomWindow.getPCItemChatFromHandler(getChatWindowHandler());
		long fileSize = aFile.length();
		long maximumFileSize = pcI.getMaterialFileSize();
		
		//See if a maximum size was set.
		if(maximumFileSize > 0L){
			//Validate the file size.
			result = (fileSize <= maximumFileSize);
			
			if(!result){
				MessageDialog.openInformation(
						handler.getShell(), 
						Messages.FileUploadSizeError,
						NLS.bind(Messages.FileUploadSizeError, Long.valueOf(maximumFileSize/BYTES_PER_MEG)));
			}
		}
		
		if(logger.isLoggable(Level.FINEST)){
			logger.log(Level.FINEST, "isValidFileSize(): fileSize[{0}], maximumFileSize[{1}]", new Object[]{Long.valueOf(fileSize), Long.valueOf(maximumFileSize)});
			logger.log(Level.FINEST, "Trace exiting method: isValidFileSize({0})", Boolean.valueOf(result));
		}
		
		return result;
	}
	
	/**
	 * This method called to initiate the upload process.
	 */
	protected void uploadFile() {
		if(logger.isLoggable(Level.FINEST)){
			logger.log(Level.FINEST, "Trace entering method: uploadFile()");
		}
		FileDialog dialog = new FileDialog(toolBar.getShell(), SWT.OPEN);
		String path = dialog.open();
		if(path != null) {
			File f = new File(path);
			//Validate file size prior to allowing calling uploadFile
			if (isValidFileSize(f) ){
				RtcRoomAdapter room = RtcRoomWindow.getRtcRoom(chatId);
				if(room != null) {
					// The button and the gear action stay disabled until uploadComplete or an
					// upload error, a cancellation included, re-enables them.
					item.setEnabled(false);
					if (showFilePanel){
						addFileAction.setEnabled(false);
					}
					room.uploadFile(path, true, this);
				}
				statusComposite.setFilename(f.getName());
				statusComposite.setFilesize(f.length());
				scrollComp.setMinSize(statusComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				setFileUploaderVisible(true);
			}
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.log(Level.FINEST, "Trace exiting method: uploadFile()");
		}
	}

	
	/**
	 * Sort the table view using the given key
	 * @param key
	 */
	public void sortTableView(String key) {
		TableColumn column = null;
		if(SORT_BY_FILENAME.equals(key)) {
			column = filename;
		} else if(SORT_BY_POSTTIME.equals(key)) {
			column = posted;
		}
		final TableColumn col = column;
		Event event = new Event();
		event.widget = col;
		event.data = col;
		// An unknown key, or a missing or disposed column, fires nothing. Otherwise a synthetic
		// Selection event triggers the column's own sort listener.
		if(col != null && !col.isDisposed()) {
			col.notifyListeners(SWT.Selection, event);
		}
	}
	
	
	/**
	 * Returns the table sorting option used for the persistent chat panel
	 * @return Sort type identifier
	 */
	public String getTableSortedIdentifier() {
		// 0 maps to name and 1 to posted time; any other value returns null.
		if(currSortColumn == 0) {
			//Name
			return SORT_BY_FILENAME;
		} else if(currSortColumn == 1) {
			//Date
			return SORT_BY_POSTTIME;
		}
		return null;
	}
	
	/**
	 * Searches the children of the given composite for the View Composite of this view.  
	 * This method looks inside each SViewStack child for the SViewForm whose VIEW_CLASS data
	 * names this class.  Note: this Composite contains the title view bar for this view.
	 * 
	 * @param comp Composite whose children are searched.
	 * @return The composite which contains the view title and content composites.  <code>null</code> else wise.
	 */
	private Composite findViewComposite(Composite comp) {
		Control[] children = comp.getChildren();
		for ( int i = 0; i < children.length; i++) {
			
			//Look only inside view stacks
			if (children[i] instanceof SViewStack ) {
				
				//Get the children and see if I can find the SViewForm
				Control[] viewStackChildren = ((SViewStack)children[i]).getControls(true);
				for (int j = 0; j < viewStackChildren.length; j++) {
					if (viewStackChildren[j] instanceof SViewForm) {
							SViewForm viewComposite = (SViewForm) viewStackChildren[j];
							String theClass = (String)viewComposite.getData("VIEW_CLASS");
							// The match is on this class's fully qualified name, so moving or
							// renaming the class stops the view form from being found.
							if (theClass != null && theClass.equals("com.ibm.collaboration.realtime.persistentchat.files.FileViewer")) {
								return viewComposite;
							}
		
					}
				}
			}
		 
			
		}
		
		//not found.
		return null;
	}
	
	public static String encodeURIComponent(String str) 
	{
		String encoded;
		try {
			String re1a = "%21";
			String re1b = "!";
			String re2a = "%27";
			String re2b = "'";
			String re3a = "%28";
			String re3b = "(";
			String re4a = "%29";
			String re4b = ")";
			String re5a = "%5B";
			String re5b = "[";
			String re6a = "%5D";
			String re6b = "]";
			String re7a = "%7E";
			String re7b = "~";
			// replaceAll takes a regex, so the plus must be escaped. A literal '+' in the input
			// was already encoded as %2B and is left alone.
			String re8a = "\\+";
			String re8b = "%20";
	
			// URLEncoder does form encoding. The replacements below restore ! ' ( ) [ ] ~ and turn
			// the form-style '+' for a space into %20. For example "a b(1)!" gives "a+b%281%29%21"
			// and then "a%20b(1)!".
			encoded = URLEncoder.encode(str, "UTF-8");
			encoded = encoded.replaceAll(re1a, re1b);
			encoded = encoded.replaceAll(re2a, re2b);
			encoded = encoded.replaceAll(re3a, re3b);
			encoded = encoded.replaceAll(re4a, re4b);
			encoded = encoded.replaceAll(re5a, re5b);
			encoded = encoded.replaceAll(re6a, re6b);
			encoded = encoded.replaceAll(re7a, re7b);
			encoded = encoded.replaceAll(re8a, re8b);
		} catch (UnsupportedEncodingException e) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Unable to encode: " + str);
			}
			// If encoding fails, the input is returned unchanged.
			encoded = str;
		}
		
		return encoded;
	}
}
