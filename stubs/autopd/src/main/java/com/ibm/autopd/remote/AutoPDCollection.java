// Stand-in for the AutoPD collector engine: written from its callers. It runs the collector's Ant
// script in a thread of its own and hands the script's input requests to the client.
package com.ibm.autopd.remote;

import com.ibm.autopd.common.AntInputObject;
import com.ibm.autopd.common.InputData;
import com.ibm.autopd.remote.message.RequestMessage;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.input.InputHandler;
import org.apache.tools.ant.input.InputRequest;

/**
 * One collection session: the Ant project of the collector it runs, whether it is running, and
 * the question it waits on.
 */
public class AutoPDCollection {

	private static final Hashtable collections = new Hashtable();

	private final String sessionId;
	private Project project;
	private Thread thread;
	private volatile boolean running;
	private volatile boolean stopped;
	private boolean complete;
	private boolean refreshPage;
	private String error;
	private InputData currentInput;

	private AutoPDCollection(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * @return the session's collection; a new one when there is none and create is set, else null
	 */
	public static synchronized AutoPDCollection getAutoPDCollection(String sessionId, boolean create) {
		AutoPDCollection collection = (AutoPDCollection) collections.get(sessionId);
		if (collection == null && create) {
			collection = new AutoPDCollection(sessionId);
			collections.put(sessionId, collection);
		}
		return collection;
	}

	public String getSessionId() {
		return sessionId;
	}

	public boolean isRunning() {
		return running;
	}

	public synchronized Project getProject() {
		if (project == null) {
			project = new Project();
			project.init();
		}
		return project;
	}

	public synchronized void setProject(Project project) {
		this.project = project;
	}

	public synchronized void setRefreshPage(boolean refreshPage) {
		this.refreshPage = refreshPage;
	}

	/**
	 * Loads the collector's build file, sets the properties and runs its default target in the
	 * background.
	 */
	public void invokeAntProject(String buildFile, Properties props) {
		File file = new File(buildFile);
		final Project p = new Project();
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			p.setUserProperty(name, props.getProperty(name));
		}
		p.init();
		p.setUserProperty("ant.file", file.getAbsolutePath()); //$NON-NLS-1$
		DefaultLogger log = new DefaultLogger();
		log.setMessageOutputLevel(Project.MSG_WARN);
		log.setOutputPrintStream(System.out);
		log.setErrorPrintStream(System.err);
		p.addBuildListener(log);
		p.addBuildListener(new StopListener());
		p.setInputHandler(new Handler());
		ProjectHelper.configureProject(p, file);
		synchronized (this) {
			project = p;
			stopped = false;
			complete = false;
			error = null;
			running = true;
		}
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					p.executeTarget(p.getDefaultTarget() != null ? p.getDefaultTarget() : ""); //$NON-NLS-1$
				} catch (BuildException e) {
					synchronized (AutoPDCollection.this) {
						error = e.getMessage();
					}
				} finally {
					synchronized (AutoPDCollection.this) {
						running = false;
						complete = true;
						currentInput = null;
						AutoPDCollection.this.notifyAll();
					}
				}
			}
		}, "AutoPD collection " + sessionId); //$NON-NLS-1$
		thread.start();
	}

	/** Stops the collector at its next task or question. */
	public synchronized void stopAntProcess() {
		stopped = true;
		notifyAll();
		if (thread != null) {
			thread.interrupt();
		}
	}

	public synchronized RequestMessage getRequest() {
		Properties status = new Properties();
		status.setProperty("isComplete", String.valueOf(complete)); //$NON-NLS-1$
		status.setProperty("isRunning", String.valueOf(running)); //$NON-NLS-1$
		status.setProperty("refreshPage", String.valueOf(refreshPage)); //$NON-NLS-1$
		if (error != null) {
			status.setProperty("error", error); //$NON-NLS-1$
		}
		return new RequestMessage(status, currentInput);
	}

	public synchronized InputData getCurrentInput() {
		return currentInput;
	}

	/** The client has answered the current question: the collector goes on. */
	public synchronized void inputProcessed(InputData data) {
		if (data == currentInput) {
			currentInput = null;
			notifyAll();
		}
	}

	private synchronized void ask(InputData data) {
		currentInput = data;
		refreshPage = true;
		while (currentInput == data && !stopped) {
			try {
				wait();
			} catch (InterruptedException e) {
				stopped = true;
			}
		}
		if (stopped) {
			throw new BuildException("Collection stopped"); //$NON-NLS-1$
		}
	}

	private class Handler implements InputHandler {
		public void handleInput(InputRequest request) throws BuildException {
			AntInputObject data = new AntInputObject(request.getPrompt(), request.getDefaultValue());
			ask(data);
			request.setInput(data.getRetValue() != null ? data.getRetValue() : request.getDefaultValue());
		}
	}

	private class StopListener implements org.apache.tools.ant.BuildListener {
		public void taskStarted(BuildEvent event) {
			if (stopped) {
				throw new BuildException("Collection stopped"); //$NON-NLS-1$
			}
		}
		public void buildStarted(BuildEvent event) {
		}
		public void buildFinished(BuildEvent event) {
		}
		public void targetStarted(BuildEvent event) {
		}
		public void targetFinished(BuildEvent event) {
		}
		public void taskFinished(BuildEvent event) {
		}
		public void messageLogged(BuildEvent event) {
		}
	}
}
