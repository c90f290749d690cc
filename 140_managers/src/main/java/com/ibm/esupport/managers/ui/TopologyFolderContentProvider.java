/*
 * Feeds a tree viewer that goes from agent nodes to their agents, then into remote directory
 * listings and local File directories. getChildren runs each expansion under a busy cursor. For a
 * remote agent it first calls checkAuth, which loops on credential and directory prompts and loads
 * a directory level so that failures show up before the tree is filled. hasChildren decides which
 * nodes can expand and fetches remote listings for directories, and showFiles controls whether
 * files appear beside subdirectories. A failed or cancelled check collapses the agent again
 * through refreshAndReset on the display thread.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.filexfer.AuthenticatonException;
import com.ibm.esupport.filexfer.AuthorizationException;
import com.ibm.esupport.filexfer.FileNotFoundException;
import com.ibm.esupport.managers.artifact.topology.INode;
import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;
import com.ibm.esupport.managers.topology.IAgent;
import com.ibm.esupport.managers.topology.IAgentNode;
import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.IRemoteDirectory;
import com.ibm.esupport.managers.topology.TopologyManagerService;
import com.ibm.esupport.managers.ui.internal.nls.Messages;
import com.ibm.esupport.sec.Credentials;
import com.ibm.esupport.sec.accounts.AccountsProxy;
import com.ibm.esupport.sec.accounts.CredentialsUnavailableException;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

public class TopologyFolderContentProvider implements ITreeContentProvider, ILazyContentProvider {

	private final static String className = TopologyFolderContentProvider.class.getName();
	private final static Logger logger = Logger.getLogger(className);

    /**
     * Starts false, so only subdirectories are listed until enableShowFiles is called; getChildren
     * and hasChildren both read it, so expand arrows match the listed contents.
     */
    private boolean showFiles = Boolean.FALSE;

    /**
     * getChildren and refreshAndReset dereference this without a check, so they need an instance
     * built with the viewer constructor; the no-argument constructor leaves it null.
     */
    private TreeViewer treeViewer;

    public TopologyFolderContentProvider() {
	}

    public TopologyFolderContentProvider(TreeViewer viewer) {
		this.treeViewer = viewer;
	}

	/**
	 * Only a List input yields roots and any other input returns null; entries that are not
	 * IAgentNode are dropped and order is kept, so [agentNode, plainNode, "x"] gives [agentNode].
	 */
	public Object[] getElements(Object inputElement) {

		if (inputElement instanceof List<?>) {
			List<INode> nodeList = new ArrayList<INode>();
			List<Object> objectList = (List<Object>) inputElement;
			for (Object object : objectList) {
				if (object instanceof INode) {
					INode node = (INode) object;
					if (node instanceof IAgentNode) {
						nodeList.add(node);
					}

				}
			}
			return nodeList.toArray();
		}

		return null;
	}

	/*
	 * Prompts for credentials of a remote node until the agents' directories can be read,
	 * or the user cancels.
	 */
	private boolean checkAuth(IAgentNode ian, IAgent agent) {
		final String METHODNAME = "checkAuth";

		if (logger.isLoggable(Level.FINER)) {
			Object[] params = {ian.getName(), ian.getIPAddress(), agent};
			logger.entering(className, METHODNAME, params);
		}

		// The local node needs no credentials, so it passes at once without touching any agent.
		if (TopologyManagerService.getTopologyManagerService().getLocalNode().equals(ian)) {
			logger.exiting(className, METHODNAME, "local_node");
			return true;
		}

		// Declared outside the loop so that a directory typed after a failure, and the last
		// credentials and directory read, carry into the next attempt and into the error handling.
		String dirName = null;
		Credentials cred = null;
		String userName = null;
		IRemoteDirectory rd = null;

		while (true) {
			try {

				// Runs on every pass, so each retry starts with a new credential lookup for the
				// node's IP address.
				cred = AccountsProxy
						.getCredentials("Operating System", ian.getIPAddress(), null, 1);
				userName = cred.getUserName();
				char[] password = cred.getPassword();

				// Every agent on the node gets the same user and password, not only the one being
				// expanded, and each one must load its directory for the check to pass.
				for (IAgent ia : (List<IAgent>) ian.getAgents()) {
					ia.setUsername(userName);
					ia.setPassword(password);

					// fault in the directory tree here to ensure contents are ok

					rd = (dirName == null ? ia.getRootDirectory() : ia.getDirectory(dirName));

					List<IRemoteDirectory> subdirs = rd.getSubDirectories();

					if (subdirs.size() > 0) {
						subdirs.get(0).getFiles();
					}
				}

				return true;

			} catch (CredentialsUnavailableException anotherE) {
				// Cancelling the credential prompt ends the check with false and collapses the
				// agent.
				logger.logp(Level.FINEST, className, METHODNAME, "User clicked cancel on auth dialog", anotherE);
				refreshAndReset(agent);
				logger.exiting(className, METHODNAME, "user_canceled_auth_check");
				return false;
			} catch (Throwable anotherE) {

				boolean retry = true;
				String msg = Messages.TopologyManagerFolderView_FAILED_AUTHENTICATE_REMOTE_HOST;

				logger.logp(Level.WARNING, className, METHODNAME, msg, anotherE);
				// Only the cause decides the branch, so an exception without a cause goes to the
				// generic error dialog.
				Throwable t = anotherE.getCause();

				if (t != null && t instanceof AuthenticatonException) {
					// An authentication failure shows the failure notice and keeps retry true, so
					// the loop fetches credentials again.
					AccountsProxy.displayAuthFailure(true, MenuHelper.FAILED_TO_AUTHENTICATE, cred);
				} else if (t != null && (t instanceof AuthorizationException || t instanceof FileNotFoundException)) {

					// Picks a suggested root for the prompt from the last directory read: a
					// display name of Windows gives C:\ and anything else, including no directory
					// read yet, gives /.
					String defaultDirName = ((rd != null && "Windows".equals(rd.getDisplayName())))
														? "C:\\"
														: "/";

					String prompt = (t instanceof AuthorizationException)
															? MessageFormat.format(Messages.DriectoryPromptTitle, userName, defaultDirName)
															: MessageFormat.format(Messages.DirectoryDoesNotExist, userName, defaultDirName);

					InputDialog id = new InputDialog(null,
							Messages.DirectoryAccessDenied, prompt, "",
							null);

					id.create();
					id.open();

					// OK keeps retry true, so the loop tries again with the typed directory;
					// cancel stops the loop and removes the stored credentials.
					if (id.getReturnCode() == Window.OK) {
						dirName = id.getValue().trim();

						// We'll want to make sure that the dirname (if this is Windows) looks ok

						if (dirName.indexOf(":") == 1) {
							if (dirName.length() > 2 && (dirName.charAt(2) == '\\' || dirName.charAt(2) == '/')) {

							} else {
								// Just a check to make sure that we don't append 2 backslashes or forward slashes
								// as a common use-case as people will differentiate drive letter and directory
								// by just a colon (ie. C:Users\)
								dirName = dirName.substring(0, 2) + "\\" + dirName.substring(2);
							}

						} else {
							// A path without a drive is made absolute in the separator style it
							// already uses: tmp/logs becomes /tmp/logs, logs\x becomes \logs\x,
							// and an empty entry becomes /.
							if (dirName.startsWith("/") || dirName.startsWith("\\")) {
								//Do nothing

							} else {

								dirName = dirName.contains("\\") ? "\\" + dirName : "/" + dirName;
							}
						}
					} else {

						retry = false;

						AccountsProxy.removeCredentials(cred.getServiceName(), cred.getHostName(), cred.getInstance());

					}


				} else {
					// Any other failure shows a dialog with the message, the exception text and
					// its cause, removes the credentials and leaves retry true, so the loop runs
					// again.
					StringBuffer sb = new StringBuffer();
					sb.append(msg).append(MenuHelper.LS);
					sb.append("").append(anotherE.getLocalizedMessage());


					if (t != null) {
						sb.append(MenuHelper.LS);
						sb.append("").append(t.getLocalizedMessage());
					}
					MenuHelper.errorDialog(sb.toString());

					AccountsProxy.removeCredentials(cred.getServiceName(), cred.getHostName(), cred.getInstance());

				}

				// Only a cancelled directory prompt reaches this point with retry false.
				if (!retry) {


					refreshAndReset(agent);
					logger.exiting(className, METHODNAME, anotherE);
					return false;
				}

			}
		}

	}

	private void refreshAndReset(final Object agent) {
		// Posted with asyncExec, so the collapse runs later on the display thread and not inside
		// the getChildren call that is still running.
		treeViewer.getTree().getDisplay().asyncExec(new Runnable() {
		    public void run() {
		    	treeViewer.setExpandedState(agent, false);
	    }});
	}

	public Object[] getChildren(final Object object) {

		Display display = treeViewer.getTree().getDisplay();
		// Filled inside the runnable, which BusyIndicator.showWhile runs synchronously, so the
		// list is complete when it is returned.
		final List<Object> children = new ArrayList<Object>();


		BusyIndicator.showWhile(display, new Runnable() {

			public void run() {
				if (object instanceof IAgentNode) {
					IAgentNode ian = (IAgentNode) object;
					children.addAll(ian.getAgents());
				} else if (object instanceof IAgent) {
					IAgent agent = (IAgent) object;
					// An agent that is not running, or that lacks file browsing, yields no
					// children and gets no credential check.
					if ((agent.getState() != IAgent.STATE_RUNNING) || (agent.supportsFileBrowsing() == false)) {
						children.clear();

					} else {
						IAgentNode agentNode = agent.getNode();

						if (agentNode != null) {
							// A failed or cancelled check leaves the list empty, and checkAuth has
							// already queued the collapse of the agent.
							if (checkAuth(agentNode, agent)) {
								try {

									//check supportFileBrowsing again in case connection state has changed.
									if(agent.supportsFileBrowsing()) {

										IRemoteDirectory rootDir = agent.getRootDirectory();

										if (rootDir != null) {
											children.add(rootDir);
										}
									}

								} catch (ServiceInvocationException e) {
									MenuHelper
											.errorDialog(Messages.TopologyFolderContentProvider_ERROR_GETTING_REMOTE_FS);
									logger.logp(Level.WARNING, className, "getChildren",
											Messages.TopologyFolderContentProvider_ERROR_GETTING_REMOTE_FS, e);
								}
							}
						}
					}
				} else if (object instanceof IRemoteDirectory) {
					IRemoteDirectory rd = (IRemoteDirectory) object;
					try {
						// Files are added before subdirectories, so they list first; if fetching
						// subdirectories fails, the files already added are still returned after
						// the error dialog.
						if (showFiles) {

							children.addAll(rd.getFiles());
						}

						children.addAll(rd.getSubDirectories());
					}

					catch (ServiceInvocationException e) {
						String message = MessageFormat.format(Messages.TopologyFolderContentProvider_FAILED_TO_GET_CHILDREN, rd);
						MenuHelper.errorDialog(message);
						logger.logp(Level.WARNING, className, "getChildren", (message), e);
					}
				} else if (object instanceof File) {
					File directory = (File) object;
					children.addAll(Arrays.asList(directory.listFiles()));
				}
			}
		});
		return children.toArray();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang .Object)
	 */
	public boolean hasChildren(Object element) {
		boolean result = false;
		if (element instanceof IAgentNode) {
			// An agent node can expand when it has at least one agent.
			result = ((IAgentNode) element).getAgents().isEmpty() == false;
		} else if (element instanceof IAgent) {
			// An agent can expand when it is running and supports file browsing; credentials are
			// checked only later, in getChildren.
			result = ((IAgent) element).getState() == IAgent.STATE_RUNNING
								&& ((IAgent) element).supportsFileBrowsing();
		} else if (element instanceof IRemoteDirectory) {
			IRemoteDirectory rd = (IRemoteDirectory) element;

			try {
				// Remote directories make remote listing calls here, so deciding whether a node
				// can expand queries the host.
				if (showFiles) {
					result = rd.getFiles().size() > 0 || rd.getSubDirectories().size() > 0;
				} else {
					result = rd.getSubDirectories().size() > 0;
				}
			} catch (ServiceInvocationException e) {
				// Authentication and authorization causes show a notice and log at FINE, and other
				// failures log a warning; in every case the directory is shown as unable to
				// expand.
				Throwable cause = e.getCause();
				if (cause != null && cause instanceof AuthenticatonException) {
								AccountsProxy.displayAuthFailure(true, MenuHelper.FAILED_TO_AUTHENTICATE);
							logger.logp(Level.FINE, className, "getChildren", MenuHelper.FAILED_TO_AUTHENTICATE);
						} else if (cause != null && cause instanceof AuthorizationException) {
								AccountsProxy.displayAuthFailure(true, MenuHelper.UNAUTHORIZED);
							logger.logp(Level.FINE, className, "getChildren", MenuHelper.UNAUTHORIZED);
						} else {
							logger.logp(Level.WARNING, className, "getChildren",
									Messages.TopologyFolderContentProvider_ERROR_CHECKING_REMOTE_FILE_SYSTEM, e);
						}
				return false;
			}
		} else if (element instanceof File) {
			// listFiles returns null for a non-directory or an I/O error, so a plain file is a
			// leaf while an empty directory still shows as able to expand.
			result = ((File) element).listFiles() != null;
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang .Object)
	 */
	public Object getParent(Object element) {
		// The checks run in this order, so an element that matches several types takes the first
		// matching branch; agent nodes and other elements return null and act as roots.
		if(element instanceof IAgent) {
			return ((IAgent)element).getNode();
		}
		if(element instanceof File) {
			return ((File)element).getParentFile();
		}
		if(element instanceof IRemoteArtifact) {
			return ((IRemoteArtifact)element).getParent();
		}
		if(element instanceof IRemoteDirectory) {
			return ((IRemoteDirectory)element).getParent();
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse .jface.viewers.Viewer, java.lang.Object,
	 * java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}

	public void enableShowFiles() {
		// Affects only later getChildren and hasChildren calls; children the viewer has already
		// loaded are not recomputed here.
		showFiles = true;
	}

	public void disableShowFiles() {
		showFiles = false;
	}

	public void updateElement(int index) {

	}

}
