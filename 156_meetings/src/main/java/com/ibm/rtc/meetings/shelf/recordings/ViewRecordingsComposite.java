/*
 * Shows a meeting room's recordings in a table and lets the user download them, switch them
 * between public and private, or delete them through the recordings HTTP service. After
 * construction, callers must supply the HTTP client manager and the room id before populateTable
 * or any button action is used, because setRoomId also creates the command dispatcher.
 * populateTable sends a GET whose response handler rebuilds the table on the UI thread, and each
 * row keeps its recording's JSONObject as item data. The selection handlers read that data and
 * post commands to the dispatcher. The commands send HTTP requests and pass widget changes back to
 * the UI thread through Display.asyncExec.
 */
package com.ibm.rtc.meetings.shelf.recordings;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.PolicyController;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.ui.dialogs.MeetingMessageDialog;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.connection.HttpClientUtils;
import com.ibm.rtccore.connection.ResponseHandler;
import com.ibm.rtccore.util.AbstractCommand;
import com.ibm.rtccore.util.CommandDispatcher;
import com.ibm.rtccore.util.DefaultCommandDispatcher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Composite with a room-name field, a recordings table and a right-aligned row of action buttons.
 * It implements DisposeListener so that widgetDisposed can release the bold font it creates.
 */
public class ViewRecordingsComposite extends Composite implements
                DisposeListener {

    /**
     * Horizontal offset passed to FormAttachment when one button is chained to the left of the
     * next on platforms other than Mac.
     */
    private static final int BUTTON_WIDTH_WIN = -4;
    private static final int BUTTON_WIDTH_MAC = 0;

    /**
     * Download path; the recording's renderId is appended directly, so renderId "r1" gives
     * "/strecordings/data/renders/r1".
     */
    private static final String DOWNLOAD_URL = "/strecordings/data/renders/";
    /**
     * Listing path; populateTable appends the room id and then the start and count query
     * parameters.
     */
    private static final String RECORDING_URL = "/strecordings/metadata/sessions/";
    /**
     * The {0} placeholder is filled by NLS.bind with the renderId, so "r1" becomes
     * "/strecordings/renders/r1/delete".
     */
    private static final String DELETE_URL = "/strecordings/renders/{0}/delete";
    /**
     * The visibility edit is POSTed here, with {0} bound to the renderId in the same way as the
     * delete path.
     */
    private static final String MAKE_PUBLIC_URL = "/strecordings/renders/{0}/edit";
    private static final String PARAM_START = "start";
    private static final String PARAM_COUNT = "count";
    /**
     * Form parameter name for the new visibility; it is the same string as the JSON key read back
     * from recordings.
     */
    private static final String PARAM_VISIBLE = "visibility";
    private static final String PARAM_VISIBLE_PUBLIC = "public";
    private static final String PARAM_VISIBLE_PRIVATE = "private";

    /**
     * Key of the JSON array in the listing response that holds one object per recording.
     */
    private static final String RESULT_JSON_RESULTS_ARRAY = "results";
    
    private static final String RESULT_JSON_RECORD_NAME = "recordingName";
    private static final String RESULT_JSON_RECORD_CAPTURE_START = "captureTimeStarted";
    private static final String RESULT_JSON_RECORD_EXPIRATION = "expirationDate";
    private static final String RESULT_JSON_RECORD_RENDER_ID = "renderId";
    private static final String RESULT_JSON_RECORD_FORMAT = "renderFormat";
    private static final String RESULT_JSON_RECORD_CREATOR = "creatorId";
    private static final String RESULT_JSON_RECORD_CREATOR_NAME = "creatorName";
    /**
     * Holds "public" or "private" once known; a missing key is treated as private when toggling.
     */
    private static final String RESULT_JSON_RECORD_IS_PUBLIC = "visibility";
    
    private static final String RESULT_JSON_RECORD_STATE = "captureState";
    /**
     * Only recordings whose captureState equals this value get a table row.
     */
    private static final String STATE_FINISHED = "finished";
    
    /**
     * Sent as the count query parameter of the listing request.
     */
    private static final String COUNT = "0";
    
    /**
     * Sent as the start query parameter; nothing in this class changes it after initialisation.
     */
    private int start = 1; // table index to start from
    
    private Text meetingRoomName = null;
    private Table recordingsTable = null;
    private Composite actionsComp = null;
    private Button makePublicButton = null;
    private Button downloadButton = null;
    private Button deleteButton = null;
    
    private HttpClientManager httpClientManager = null;

    private String roomId = null;
    private Font boldFont = null;
    
    /**
     * Set once in the constructor and read by createActions to show or hide the Delete and Make
     * Public buttons, so changing it later has no effect on the layout.
     */
    private boolean isManager = false;
    
    /**
     * Null until setRoomId runs; every button handler posts to it, so setRoomId must be called
     * before the user can act.
     */
    private CommandDispatcher methodDispatcher = null;

    /**
     * Java logger
     */
    private static Logger logger = Logger.getLogger(ViewRecordingsComposite.class.getName());
    
    /**
     * isMgr is final only so that it can be copied into the field before createActions reads it.
     */
    public ViewRecordingsComposite(Composite parent, int style, final boolean isMgr) {
        super (parent, style);
        if(logger.isLoggable(Level.FINER)) {
            logger.entering(ViewRecordingsComposite.class.getName(), "Constructor");
        }
        
        isManager = isMgr;
        
        // Derives a bold variant of the first system font for the two header labels.
        FontData[] defaultFonts = Display.getDefault().getSystemFont().getFontData();
        FontData boldData = defaultFonts[0];
        boldData.setStyle(SWT.BOLD);
        // This Font is owned by the composite and is released in widgetDisposed.
        boldFont = new Font(Display.getDefault(), boldData);
        
        // Order matters: createUI builds actionsComp and recordingsTable, which createActions and
        // createTable then fill, and the labels need boldFont to exist already.
        createUI();
        createActions();
        createTable();
        
        if(logger.isLoggable(Level.FINER)) {
            logger.exiting(ViewRecordingsComposite.class.getName(), "Constructor");
        }
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        // Frees the bold font allocated in the constructor; the labels that use it are children of
        // this composite.
        boldFont.dispose();        
    }
    
    public void setHttpClientManager(HttpClientManager mgr) {
        httpClientManager = mgr;
    }

    public void setRoomId(String rid) {
        roomId = rid;
        // A dispatcher is created for each room id, named after the room, and replaces any earlier
        // one when the room changes.
        methodDispatcher = new DefaultCommandDispatcher("ViewRecordings - " + roomId);
    }
    
    public void setRoomName(String name) {
        // Requires the UI to be built already, which the constructor guarantees.
        meetingRoomName.setText(name);
    }

    /**
     * Populate the recordings table
     */
    public void populateTable() {
        if(logger.isLoggable(Level.FINER)) {
            logger.entering(ViewRecordingsComposite.class.getName(),
                    "populateTable");
        }

        // For room id "abc" the path part is
        // "/strecordings/metadata/sessions/abc?start=1&count=0", placed after the server URL.
        String fullUrl = httpClientManager.getFullyQualifiedServerUrl()
        + RECORDING_URL + roomId + "?" + PARAM_START + "=" + start + "&"
        + PARAM_COUNT + "=" + COUNT;
        GetMethod recordingReq = new GetMethod(fullUrl);
        
        // The request is sent without blocking; RecordingRequestResponseHandler receives the
        // status and fills the table later.
        httpClientManager.post(recordingReq,
                new RecordingRequestResponseHandler());
         
        if(logger.isLoggable(Level.FINER)) {
            logger.exiting(ViewRecordingsComposite.class.getName(),
                    "populateTable");
        }
    }
    
    /**
     * Stacks the room label, room name, table label and table vertically, and pins the action row
     * to the bottom so the table stretches into the space between.
     */
    private void createUI() {
        FormLayout layout = new FormLayout();
        layout.marginLeft = 0;
        layout.marginTop = 0;
        layout.spacing = 0;
        setLayout(layout);
        
        // Lets children inherit the composite's background, which keeps the read-only Text and the
        // labels visually flush.
        setBackgroundMode(SWT.INHERIT_DEFAULT);
        
        Label roomNameLabel = new Label(this, SWT.LEFT);
        roomNameLabel.setText(Messages.viewRecordingsDialog_roomLabel);
        roomNameLabel.setFont(boldFont);
        
        meetingRoomName = new Text(this, SWT.READ_ONLY | SWT.LEFT);
        // Read-only Text is given the parent background so that it reads like a label but stays
        // selectable.
        meetingRoomName.setBackground(getBackground());
        
        Label tableLabel = new Label(this, SWT.LEFT);
        tableLabel.setText(Messages.viewRecordingsDialog_recordingsLabel);
        tableLabel.setFont(boldFont);
        
        recordingsTable = new Table(this, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
        actionsComp = new Composite(this, SWT.NONE);
        
        FormData roomData = new FormData();
        roomData.left = new FormAttachment(0,0);
        roomData.top = new FormAttachment(0,0);
        roomNameLabel.setLayoutData(roomData);
        
        FormData nameFieldData = new FormData();
        nameFieldData.left = new FormAttachment(0,0);
        nameFieldData.top = new FormAttachment(roomNameLabel,4);
        meetingRoomName.setLayoutData(nameFieldData);
        
        FormData tableLabelData = new FormData();
        tableLabelData.left = new FormAttachment(0,0);
        tableLabelData.top = new FormAttachment(meetingRoomName,4);
        tableLabel.setLayoutData(tableLabelData);
        
        FormData tableData = new FormData();
        tableData.left = new FormAttachment(0,0);
        tableData.right = new FormAttachment(100,0);
        tableData.top = new FormAttachment(tableLabel,4);
        // The table's bottom edge is attached to the top of actionsComp, so the buttons always
        // stay visible below it.
        tableData.bottom = new FormAttachment(actionsComp,0);
        recordingsTable.setLayoutData(tableData);
        
        FormData actionsData = new FormData();
        actionsData.left = new FormAttachment(0,0);
        actionsData.right = new FormAttachment(100,0);
        actionsData.bottom = new FormAttachment(100,0);
        actionsComp.setLayoutData(actionsData);
    }
    
    /**
     * Lays the buttons out right to left: Delete at the right edge, Make Public to its left, then
     * Download. Visibility depends on isManager and the public-recording policy.
     */
    private void createActions() {
        int marginWidth = BUTTON_WIDTH_WIN;
        if(OSUtils.isMac()) {
            marginWidth = BUTTON_WIDTH_MAC;
        }
        
        FormLayout actionsLayout = new FormLayout();
        actionsLayout.marginWidth = 0;
        actionsLayout.marginHeight = 0;
        // A top margin of 4 separates the buttons from the table except on Mac.
        if(OSUtils.isMac()) {
            actionsLayout.marginTop = 0;
        } else {
            actionsLayout.marginTop = 4;
        }
        
        actionsComp.setLayout(actionsLayout);
        
        downloadButton = new Button(actionsComp, SWT.PUSH);
        downloadButton.setText(Messages.viewRecordingsDialog_download);
        downloadButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleDownloadSelected();
            }
        });
        
        makePublicButton = new Button(actionsComp, SWT.PUSH);
        makePublicButton.setText(Messages.viewRecordingsDialog_markPublic);
        makePublicButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleMakePublicSelected();
            }
        });
        
        deleteButton = new Button(actionsComp, SWT.PUSH);
        deleteButton.setText(Messages.viewRecordingsDialog_delete);
        deleteButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleDeleteSelected();
            }
        });
        
        FormData deleteData = new FormData();
        
        deleteData.right = new FormAttachment(100,0);
        // For non-managers the Delete button is hidden and has zero width, so the buttons chained
        // to its left slide up to the right edge.
        if(!isManager) {
            deleteData.width = 0;
        }
        
        deleteButton.setVisible(isManager);
        deleteButton.setLayoutData(deleteData);
        
        FormData makePublicData = new FormData();
        makePublicData.right = new FormAttachment(deleteButton,marginWidth);
        if(!isManager) {
            makePublicData.width = 0;
        }
        makePublicButton.setVisible(isManager && PolicyController.getDefault().isPublicRecordingEnabled());
        // Make Public gets layout data only when it is shown. Otherwise it keeps no FormData, and
        // Download attaches to Delete instead.
        if(isManager && PolicyController.getDefault().isPublicRecordingEnabled()) {
            makePublicButton.setLayoutData(makePublicData);
        }
        
        FormData downloadData = new FormData();
        // Download chains to whichever button is its visible right-hand neighbour in the policy
        // and manager case, and to Delete otherwise.
        if(isManager && PolicyController.getDefault().isPublicRecordingEnabled()) {
            downloadData.right = new FormAttachment(makePublicButton,marginWidth);
        } else {
            downloadData.right = new FormAttachment(deleteButton,marginWidth);
        }
        downloadButton.setLayoutData(downloadData);
        
        // All actions start disabled and are enabled only by handleTableSelection once a row is
        // selected.
        deleteButton.setEnabled(false);
        makePublicButton.setEnabled(false);
        downloadButton.setEnabled(false);
    }
    
    /**
     * Column order defines the indices used by addTableItem: 0 is the public icon, 1 the name, 2
     * the creation date and 3 the expiry date.
     */
    private void createTable() {
        recordingsTable.setHeaderVisible(true);
        
        TableColumn publicCol = new TableColumn(recordingsTable, SWT.NONE);
        // The narrow first column has no header text and shows only the public icon, so it is
        // fixed at 20 pixels.
        publicCol.setResizable(false);
        publicCol.setAlignment(SWT.LEFT);
        
        TableColumn nameCol = new TableColumn(recordingsTable, SWT.NONE);
        nameCol.setText(Messages.viewRecordingsDialog_nameHeader);
        nameCol.setResizable(true);
        nameCol.setAlignment(SWT.LEFT);
        
        TableColumn dateCreatedCol = new TableColumn(recordingsTable, SWT.NONE);
        dateCreatedCol.setText(Messages.viewRecordingsDialog_dateCreatedHeader);
        dateCreatedCol.setResizable(true);
        dateCreatedCol.setAlignment(SWT.LEFT);
        
        TableColumn expiresCol = new TableColumn(recordingsTable, SWT.NONE);
        expiresCol.setText(Messages.viewRecordingsDialog_expiresHeader);
        expiresCol.setResizable(true);
        expiresCol.setAlignment(SWT.LEFT);
        
        publicCol.setWidth(20);
        nameCol.setWidth(360);
        dateCreatedCol.setWidth(80);
        expiresCol.setWidth(80);
        
        recordingsTable.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleTableSelection(e);
            }
        });
    }
    

    /**
     * Enables actions by selection count. With no selection all three are off. With exactly one,
     * all three are on and the Make Public label is refreshed. With more than one, only Delete
     * stays enabled.
     */
    private void handleTableSelection(SelectionEvent e) {
        int numSelected = recordingsTable.getSelectionCount();
        if(numSelected < 1) {
            downloadButton.setEnabled(false);
            makePublicButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);

            if(numSelected == 1) {
                makePublicButton.setEnabled(true);
                evaluateMakePublicLabel();
                downloadButton.setEnabled(true);
            } else {
                makePublicButton.setEnabled(false);
                downloadButton.setEnabled(false);
            }
        }
    }

    /**
     * Must only run with at least one selected row, because it reads element 0 of the selection
     * without checking.
     */
    private void evaluateMakePublicLabel() {
        // If the selected item is public, then the button should say
        // 'Mark Private', otherwise it should say 'Mark Public'
        TableItem selected = recordingsTable.getSelection()[0];
        // Item data is the recording's JSONObject stored by addTableItem; MakePublicCommand
        // updates it in place after a successful toggle.
        JSONObject data = (JSONObject)selected.getData();
        // Check the data first because this flag might not reflect
        // the current state of the recording
        if(data.containsKey(RESULT_JSON_RECORD_IS_PUBLIC)) {
            if(((String)data.get(RESULT_JSON_RECORD_IS_PUBLIC)).equals(PARAM_VISIBLE_PUBLIC)) {
                makePublicButton.setText(Messages.myRecordingsView_markPrivate);
            } else {
                makePublicButton.setText(Messages.viewRecordingsDialog_markPublic);
            }
        } else {
            // If the flag is not available, then look at the public icon to see if the
            // meeting is public or private
            if(selected.getImage(0) != null) {
                makePublicButton.setText(Messages.myRecordingsView_markPrivate);
            } else {
                makePublicButton.setText(Messages.viewRecordingsDialog_markPublic);
            }
        }
     }
    
    /**
     * Builds a default file name of recordingName + "." + renderFormat, so "Sync" with "mp4"
     * suggests "Sync.mp4". The download is posted only if the user picks a path.
     */
    private void handleDownloadSelected() {
        TableItem[] selected = recordingsTable.getSelection();
        if(selected.length == 1) {
            JSONObject jObj = (JSONObject)selected[0].getData();
            
            FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
            dialog.setOverwrite(true);
            StringBuffer fileName = new StringBuffer();
            fileName.append(jObj.get(RESULT_JSON_RECORD_NAME));
            fileName.append(".");
            fileName.append(jObj.get(RESULT_JSON_RECORD_FORMAT));
            dialog.setFileName(fileName.toString());
            // The extension filter reuses the render format, so the dialog offers only that file
            // type.
            dialog.setFilterExtensions(new String[] {"." + (String)jObj.get(RESULT_JSON_RECORD_FORMAT)});
            // open returns null when the user cancels, and then no command is posted.
            String savePath = dialog.open();
            if(savePath != null) {
                DownloadCommand command = new DownloadCommand(jObj, savePath);
                methodDispatcher.postCommand(command);
            }
        }
    }
    
    /**
     * Reached only when exactly one row is selected, because the button is enabled only then; the
     * TableItem is passed along so the icon can be updated after the server call.
     */
    private void handleMakePublicSelected() {
        TableItem item = recordingsTable.getSelection()[0];
        JSONObject data = (JSONObject)item.getData();
        MakePublicCommand command = new MakePublicCommand(data, item);
        methodDispatcher.postCommand(command);
    }
    
    /**
     * When the 'Delete' button is pushed, the selected recordings are
     * deleted on the server and their rows are removed from the table.
     */
    private void handleDeleteSelected() {
        // The JSON list is built in the same order as the selection array, which DeleteCommand
        // relies on to pair each server result with its row by index.
        TableItem[] selection = recordingsTable.getSelection();
        List<JSONObject> deletables = new ArrayList<JSONObject>();
        
        for(TableItem item : selection) {
            deletables.add((JSONObject)item.getData());
        }
        
        DeleteCommand command = new DeleteCommand(deletables, selection);
        methodDispatcher.postCommand(command);
    }
    
    /**
     * Sets or clears the public icon in column 0 from the visibility key. A row without the key
     * keeps whatever image it already has.
     */
    private void updatePublicState(TableItem item) {
        JSONObject data = (JSONObject)item.getData();
        
        if(data.containsKey(RESULT_JSON_RECORD_IS_PUBLIC)) {
            if(((String)data.get(RESULT_JSON_RECORD_IS_PUBLIC)).equals(PARAM_VISIBLE_PUBLIC)) {
                item.setImage(0, MeetingsPlugin.getDefault().getImage("ST9_mtg_recording_public.png"));
            } else {
                item.setImage(0, null);
            }
        }
    }
    
    /**
     * Refill the table with the finished recordings from the server response
     */
    private void reloadTableData(JSONObject jObj) {
        
        // Removing all rows first makes each reload a full replacement rather than an append.
        recordingsTable.removeAll();
        
        JSONArray results = (JSONArray)jObj.get(RESULT_JSON_RESULTS_ARRAY);
        JSONObject curObj;
        
        // Rows whose captureState is anything other than "finished" are skipped, so the table can
        // hold fewer rows than the response array.
        for(int idx=0; idx<results.size(); idx++) {
            curObj = (JSONObject)results.get(idx);
            // Filter out renders that are not finished
            String state = (String)curObj.get(RESULT_JSON_RECORD_STATE);
            if(state.equals(STATE_FINISHED)) {
                addTableItem(curObj);
            }
        }
    }
    
    /**
     * Expects the capture start and expiration values as Long millisecond counts, turned into Date
     * objects and formatted in the default locale's SHORT date style.
     */
    private void addTableItem(JSONObject data) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        TableItem item = new TableItem(recordingsTable, SWT.NONE);
        
        item.setData(data);
        // Data must be attached before updatePublicState, which reads the visibility from item
        // data.
        updatePublicState(item);
        item.setText(1, (String)data.get(RESULT_JSON_RECORD_NAME));
        
        Long server = (Long)data.get(RESULT_JSON_RECORD_CAPTURE_START);
        long val = server.longValue();
        Date cStart = new Date(val);
        item.setText(2, dateFormat.format(cStart));
        
        val = ((Long)data.get(RESULT_JSON_RECORD_EXPIRATION)).longValue();
        Date expire = new Date(val);
        item.setText(3, dateFormat.format(expire));
    }
    
    /**
     * Disposing the rows is queued on the UI thread because the list is built inside a dispatcher
     * command.
     */
    private void removeItems(final List<TableItem> items) {
        Display.getDefault().asyncExec(new Runnable() {
           
            public void run() {
                for(TableItem item : items) {
                    item.dispose();
                }
            } 
        });
    }
    
    /**
     * Shows a generic error dialog with the status bound into the message; DownloadResponseHandler
     * passes -1 when an IOException occurs.
     */
    private void displayErrorMessage(final int status) {
        if(logger.isLoggable(Level.FINE)) {
            logger.fine("Entering Display Error Message - " + status);
        }
        // The dialog is opened through asyncExec so that the method can be called from the HTTP
        // and command code paths as well as the UI thread.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                new MeetingMessageDialog(getShell(), com.ibm.rtc.meetings.ui.strings.Messages.unknown_error_dialog_title, null,
                              NLS.bind(com.ibm.rtc.meetings.ui.strings.Messages.unknown_error_dialog_message_status,
                                      Integer.valueOf(status)), MessageDialog.NONE,
                                      new String[] {MeetingMessageDialog.OK}, 0, SWT.ON_TOP).open();
            }
        });
    }
    
    /**
     * Handles the listing response. A 200 with parseable JSON reloads the table on the UI thread;
     * any other status shows an error dialog.
     */
    private class RecordingRequestResponseHandler implements ResponseHandler {
        public void processResponse(int status, HttpMethod method) {
            if(logger.isLoggable(Level.FINER)) {
                logger.entering(ViewRecordingsComposite.class.getName(),
                        "RecordingRequestResponseHandler::processResponse");
            }
            
            if(status == HttpStatus.SC_OK) {
                String body = HttpClientUtils.getResponseAsString(method);
                final JSONObject recordingJson =
                    HttpClientUtils.getResponseAsJson(body);
                // A null JSON result, meaning the body could not be parsed as JSON, leaves the
                // table unchanged and shows no error.
                if(recordingJson != null) {
                    Display.getDefault().asyncExec(new Runnable () {
                        @Override
                        public void run() {
                            reloadTableData(recordingJson);
                        }
                    });
                }
            } else {
                displayErrorMessage(status);
                if(logger.isLoggable(Level.FINE)) {
                    // The error body is read only when FINE logging is on, since it is used only
                    // for the log.
                    String result = HttpClientUtils.getResponseAsString(method);
                    logger.fine("Error getting existing recordings - " + result);
                }
            }
            
            if(logger.isLoggable(Level.FINER)) {
                logger.exiting(ViewRecordingsComposite.class.getName(),
                        "RecordingRequestResponseHandler::processResponse");
            }
        }
    } 
    
    /**
     * Deletes recordings one at a time and then removes from the table only the rows whose delete
     * returned 200.
     */
    private class DeleteCommand extends AbstractCommand {
        
        private List<JSONObject> recordingsToDelete = null;
        private TableItem[] tableItems = null;
        private List<TableItem> toDelete = null;
        
        
        public DeleteCommand(List<JSONObject> deleteItems, TableItem[] items) {
            // deleteItems and items must be the same length and in the same order, because process
            // indexes items by the position of each recording.
            recordingsToDelete = deleteItems;
            tableItems = items;
            toDelete = new ArrayList<TableItem>();
        }
        
        @Override
        public void process() {
            if(logger.isLoggable(Level.FINER)) {
                logger.entering(ViewRecordingsComposite.class.getName(),
                        "DeleteCommand::process");
            }
            
            // idx tracks the position in recordingsToDelete so that the matching TableItem is
            // picked from tableItems.
            int idx = 0;
            for(JSONObject object : recordingsToDelete) {
                String url = httpClientManager.getFullyQualifiedServerUrl() +
                NLS.bind(DELETE_URL, object.get(RESULT_JSON_RECORD_RENDER_ID));
                
                DeleteMethod deleteReq = new DeleteMethod(url);
                if(logger.isLoggable(Level.FINEST)) {
                    logger.finest("Issuing request to: " + url);
                }
                // Send the request and check the status directly, without
                // a response handler
                int status = httpClientManager.execMethod(deleteReq);
                if(logger.isLoggable(Level.FINEST)) {
                    logger.finest("Result: " + status);
                }
                
                if(status == HttpStatus.SC_OK) {
                    toDelete.add(tableItems[idx]);
                } else {
                    // The first failure shows one error dialog and stops the loop. For example,
                    // with three selected and the second failing, only the first row is removed
                    // and the third is not attempted.
                    displayErrorMessage(status);
                    break;
                }
                idx++;
            }

            // Runs even after a failure, so rows already deleted on the server still leave the
            // table.
            removeItems(toDelete);
            
            if(logger.isLoggable(Level.FINER)) {
                logger.exiting(ViewRecordingsComposite.class.getName(),
                        "DeleteCommand::process");
            }
        }
    }
    
    /**
     * Switches one recording between public and private on the server and, on success, updates the
     * shared JSON data, the row icon and the button label.
     */
    private class MakePublicCommand extends AbstractCommand {
        
        private TableItem item = null;
        private JSONObject recObj = null;
        
        public MakePublicCommand(JSONObject data, TableItem source) {
            recObj = data;
            item = source;
        }
        
        @Override
        public void process() {
            /* If the current visibility is 'private' or not set, then we're going to set it
             * to public, otherwise, set it to private.
             */
            String curVisibility = null;
            if(recObj.containsKey(RESULT_JSON_RECORD_IS_PUBLIC)) {
                curVisibility = (String)recObj.get(RESULT_JSON_RECORD_IS_PUBLIC);
            }
            
            String url = httpClientManager.getFullyQualifiedServerUrl() +
                NLS.bind(MAKE_PUBLIC_URL, recObj.get(RESULT_JSON_RECORD_RENDER_ID));
            PostMethod req = new PostMethod(url);
            // The new visibility is the opposite of the current one: null or "private" becomes
            // "public", and any other value becomes "private".
            String newVisibility = (curVisibility == null || curVisibility.equals(PARAM_VISIBLE_PRIVATE)) ? PARAM_VISIBLE_PUBLIC
                                                                               : PARAM_VISIBLE_PRIVATE;
            req.addParameter(PARAM_VISIBLE, newVisibility);
            int status = httpClientManager.execMethod(req);
            
            if(status == HttpStatus.SC_OK) {
                // recObj is the same object as the row's item data, so updatePublicState and
                // evaluateMakePublicLabel see the new visibility.
                recObj.put(RESULT_JSON_RECORD_IS_PUBLIC, newVisibility);
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        updatePublicState(item);
                        // The label is recomputed from the table's current selection, not from the
                        // item passed to this command.
                        evaluateMakePublicLabel();
                    }
                });
            } else {
                // On failure the JSON data and icon are left unchanged, so the row still shows the
                // old visibility.
                displayErrorMessage(status);
            }
        }
    }
    
    /**
     * Requests one recording's render by renderId and hands the body to DownloadResponseHandler,
     * which writes it to the chosen path.
     */
    private class DownloadCommand extends AbstractCommand {
        
        private JSONObject recordingObj = null;
        private String savePath = null;
        
        public DownloadCommand(JSONObject data, String save) {
            recordingObj = data;
            savePath = save;
        }
        
        @Override
        public void process() {
            if(logger.isLoggable(Level.FINER)) {
                logger.entering(ViewRecordingsComposite.class.getName(),
                        "DownloadCommand::process");
            }
            
            String url = httpClientManager.getFullyQualifiedServerUrl()
                         + DOWNLOAD_URL + recordingObj.get(RESULT_JSON_RECORD_RENDER_ID);
            
            GetMethod downloadReq = new GetMethod(url);
            if(logger.isLoggable(Level.FINEST)) {
                logger.finest("Issuing Download Request to: " + url);
            }
            // The response is processed by the handler object passed in, which needs the save path
            // captured when this command was created.
            httpClientManager.execMethod(downloadReq, new DownloadResponseHandler(savePath));
            
            if(logger.isLoggable(Level.FINER)) {
                logger.exiting(ViewRecordingsComposite.class.getName(),
                        "DownloadCommand::process");
            }
        }
    }
    
    /**
     * Writes a successful download response to the save path. Copying happens only when the
     * response carries a Content-Length header.
     */
    private class DownloadResponseHandler implements ResponseHandler {
        
        private String fileName = null;
        
        public DownloadResponseHandler(String save) {
            fileName = save;
        }
        
        @Override
        public void processResponse(int status, HttpMethod method) {
            if(logger.isLoggable(Level.FINER)) {
                logger.entering(ViewRecordingsComposite.class.getName(),
                        "DownloadResponseHandler::processResponse");
            }
            if(status == HttpStatus.SC_OK) {
                try {
                    Header contentLen = 
                        method.getResponseHeader("Content-Length");
                    // Without a Content-Length header the body is not copied, no file is created
                    // and no error is shown.
                    if(contentLen != null) { // Header required to copy stream
                        String len = contentLen.getValue();
                        DataInputStream dis = new DataInputStream(
                                                method.getResponseBodyAsStream());
                        DataOutputStream dos = new DataOutputStream(
                                            new FileOutputStream(fileName));
                        
                        // The header value is parsed as an int and used only as the denominator of
                        // the progress ratio inside pipeStream.
                        pipeStream(dis, dos, Integer.parseInt(len));
                        dos.close();
                        dis.close();
                    }
                } catch (IOException e) {
                    // An IOException while opening or copying the streams is reported with status
                    // -1 and logged at WARNING.
                    displayErrorMessage(-1);
                    logger.log(Level.WARNING, "Exception downloading file", e);
                }
            } else {
                displayErrorMessage(status);
                if(logger.isLoggable(Level.FINE)) {
                    String result = HttpClientUtils.getResponseAsString(method);
                    logger.fine("Error downloading file, status: " + result);
                }
            }
            if(logger.isLoggable(Level.FINER)) {
                logger.exiting(ViewRecordingsComposite.class.getName(),
                        "DownloadResponseHandler::processResponse");
            }
        }
        
        /**
         * Copies the input stream to the output stream in 64000-byte chunks until read returns -1;
         * len does not limit how many bytes are copied.
         */
        private void pipeStream(DataInputStream dis, DataOutputStream dos,
                                                        int len) throws IOException{
            byte[] buffer = new byte[64000];
            int bytesRead = 0;
            int readTotal = 0;
            double oldValue = 0;
            bytesRead = dis.read(buffer);
            while(bytesRead > -1) {
                readTotal += bytesRead;
                dos.write(buffer, 0, bytesRead);
                
                // Progress is the fraction of len read so far. For len 200000, after the first
                // 64000-byte chunk val is 0.32, which is more than 0.10 above oldValue 0, so
                // oldValue becomes 0.32.
                double val = (double)readTotal/((double)len);
                // oldValue moves only when progress has risen by more than 10 percent since it
                // last moved.
                if(val - oldValue > 0.10) {
                    oldValue = val;
                }
                // Reading again at the end of each pass makes the loop stop as soon as read
                // signals end of stream with -1.
                bytesRead = dis.read(buffer);
            }
        }   
    } 
}
