package com.ibm.rtc.meetings.library.documents;

import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.core.AbstractRtc4webController;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.core.content.ContentController;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.RequestHandler;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Controller for the files of a room's library ("Slides" content). A file is uploaded to the
 * meeting server, which converts it to slides; the controller then names it in the room's
 * documents map (one entry per file, its details as JSON), from which every participant's client
 * makes the content.
 */
public class DocumentController extends AbstractRtc4webController {

	public static final String CONTROLLER_ID = "com.lotus.sametime.meetings.documents"; //$NON-NLS-1$

	private static final String DOCUMENT_MAP = "meetings.map.documents"; //$NON-NLS-1$

	/** The meeting server's library of a room: {@value}{room}, and {room}/{id}/slides/{n}. */
	static final String LIBRARY_PATH = "/stmeetings/library/"; //$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(DocumentController.class.getName());

	/** Ids of uploaded files to share as soon as their content is made. */
	private final List<String> pendingActivatedDocuments = new ArrayList<String>();

	private final RequestHandler requestHandler = new RequestHandler() {
		public void success() {
		}

		public void error(int statusCode, String message) {
			logger.warning("Library request failed: " + statusCode + " " + message); //$NON-NLS-1$ //$NON-NLS-2$
		}
	};

	public DocumentController() {
		super(CONTROLLER_ID);
	}

	public void init(Session session) {
		super.init(session);
		NotificationAdapter handler = new NotificationAdapter() {
			public void notification(Notification notification) {
				removeMap(DOCUMENT_MAP);
			}
		};
		session.getNotificationCenter().addNotificationListener("cleanRoom", handler); //$NON-NLS-1$
		session.getNotificationCenter().addNotificationListener("cleanLibrary", handler); //$NON-NLS-1$
	}

	/** The address of a room library's path on the meeting server. */
	String getLibraryUrl(String path) {
		return getSession().getHostURL() + LIBRARY_PATH + HttpClientManager.utf8Encode(getSession().getSpaceId()) + path;
	}

	/**
	 * Uploads the file in the background and, once the server has taken it, adds it to the room's
	 * documents map; with activate set, it is shared when its content arrives.
	 */
	public void addDocument(final File file, final boolean activate) {
		Job upload = new Job(file.getName()) {
			protected IStatus run(IProgressMonitor monitor) {
				JSONObject info = upload(file);
				if (info != null) {
					String id = (String) info.remove("id"); //$NON-NLS-1$
					info.put("owner", getSession().getUserName()); //$NON-NLS-1$
					if (activate) {
						synchronized (pendingActivatedDocuments) {
							pendingActivatedDocuments.add(id);
						}
					}
					updateMapEntry(DOCUMENT_MAP, id, info.toString(), requestHandler);
				}
				return Status.OK_STATUS;
			}
		};
		upload.schedule();
	}

	/** Posts the file to the library; the server's answer names its id, name, size and slides. */
	JSONObject upload(File file) {
		PostMethod post = new PostMethod(getLibraryUrl("?name=" + HttpClientManager.utf8Encode(file.getName()))); //$NON-NLS-1$
		post.setRequestEntity(new FileRequestEntity(file, "application/octet-stream")); //$NON-NLS-1$
		int status = getSession().getHttpClientManager().execMethod(post);
		try {
			if (status == 200) {
				return JSONObject.parse(getSession().getHttpClientManager().getResponseAsString(post));
			}
			logger.warning("Upload of " + file + " failed: " + status); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			logger.log(Level.WARNING, "Upload of " + file + " answered no library item", e); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			post.releaseConnection();
		}
		return null;
	}

	/** Saves a library file, as it was uploaded, from the meeting server to the given file. */
	boolean download(DocumentContent content, File file) {
		GetMethod get = new GetMethod(getLibraryUrl("/" + content.getId())); //$NON-NLS-1$
		int status = getSession().getHttpClientManager().execMethod(get);
		try {
			if (status == 200) {
				Files.write(file.toPath(), get.getResponseBody());
				return true;
			}
			logger.warning("Download of " + content.getName() + " failed: " + status); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			logger.log(Level.WARNING, "Download of " + content.getName() + " to " + file + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} finally {
			get.releaseConnection();
		}
		return false;
	}

	void removeDocument(DocumentContent content) {
		removeMapEntry(DOCUMENT_MAP, content.getId(), requestHandler);
	}

	void requestNameChange(String name, DocumentContent content) {
		updateMapEntry(DOCUMENT_MAP, content.getId(), content.toJson(name).toString(), requestHandler);
	}

	protected void processUpdate(Update update) {
		// an update that arrives after the room was left (or the controller stopped) has no library to change
		ContentController contents = getSession() == null ? null : getSession().getContentController();
		if (contents == null) {
			return;
		}
		Iterator it = update.getOperationsForContainer(DOCUMENT_MAP).iterator();
		while (it.hasNext()) {
			OperationMemento operation = (OperationMemento) it.next();
			if (operation.isMapRemoval()) {
				// the whole library is cleared: every file of it goes
				Iterator all = contents.getContentListWithType(Content.SLIDES_TYPE).iterator();
				while (all.hasNext()) {
					contents.removeContent(((Content) all.next()).getId());
				}
			} else if (operation.isRemove()) {
				contents.removeContent(operation.getKey());
			} else if (operation.isChange() && operation.getValueAsJson() != null) {
				JSONObject info = operation.getValueAsJson();
				DocumentContent content = (DocumentContent) contents.getContentWithId(operation.getKey());
				if (content == null) {
					content = new DocumentContent(operation.getKey(), info, this);
					content.setUploadDateTime(operation.getTimeStamp());
					// files already in the room when we join are not new
					content.setNewContent(!update.isRefresh());
					contents.addContent(content);
				} else {
					content.setName((String) info.get("name")); //$NON-NLS-1$
					contents.updateContent(content);
				}
				boolean activate;
				synchronized (pendingActivatedDocuments) {
					activate = pendingActivatedDocuments.remove(operation.getKey());
				}
				if (activate) {
					content.activateRequest();
				}
			}
		}
	}
}
