/*
 * Adds a buddy-list action that lets the user pick one or more files and send them to the single
 * selected person. The policy, capability, partner status, login and selection hooks all lead to
 * checkActionSate, which enables the action only when the plugin allows a transfer with that one
 * person. run opens a file dialog, on Windows on its own thread with a private Display and
 * elsewhere asynchronously on the current display. checkDialog leaves full paths in fileString,
 * which run turns into File objects and passes to
 * FiletransferPlugin.createConversationForSendFile.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class SendFileBuddyListAction extends BuddyListAction
{
	/**
	 * fileDisplay and fileShell are created and disposed by the Windows dialog thread; run starts
	 * a new dialog only when fileDisplay is null or already disposed.
	 */
	private Display fileDisplay;

	private Shell fileShell;

	private FileDialog fileDialog;

	/**
	 * Full paths of the chosen files, written by checkDialog and read right after it returns true.
	 */
	private String[] fileString;

	/**
	 * Set in run before any dialog is built, because isMultiFtCapable reads it to choose the
	 * dialog style.
	 */
	private Person iperson;

	/**
	 * Stays true while the Windows dialog thread runs; it is volatile because that thread clears
	 * it while run reads it on the UI thread.
	 */
	private volatile boolean fileDialogRunning;

	@Override
	protected void handlePolicyChanged(MessageEvent event)
	{
		String policyKey = (String) event.getProperty("policyKey");
		// Only these two transfer policy keys trigger a re-check; other policy changes leave the
		// action state alone.
		if (("AllowFileTransfer".equals(policyKey)) || ("AllowP2pFileTransfer".equals(policyKey)))
		{
			checkActionSate();
		}
	}

	@Override
	protected void handleCapabilityChanged(MessageEvent event)
	{
		String capabilityName = (String) event.getProperty("capabilityName");
		if (("fileTransfer".equals(capabilityName)) || ("p2pFileTransfer".equals(capabilityName)))
		{
			checkActionSate();
		}
	}

	@Override
	protected void handlePartnerStatusChange()
	{
		checkActionSate();
	}

	@Override
	protected void handleCommunityLoginEvent(CommunityLoginEvent event)
	{
		// Only login events of type 2 trigger a re-check.
		if (2 == event.getType())
		{
			checkActionSate();
		}
	}

	// if user cancel the dialog, checkDialog returns false
	public boolean checkDialog(FileDialog fileDialog)
	{
		String firstFile = fileDialog.open();

		// if user cancels the dialog, firstFile == null
		if (firstFile == null)
		{
			return false;
		}

		File file = new File(firstFile);
		// A missing first file shows a warning and reopens the same dialog recursively, so this
		// returns only after the user picks an existing file or cancels.
		if (!file.exists())
		{
			MessageDialog.openWarning(fileShell, Messages.fileNotFoundTitle,
					Messages.fileNotFoundContent);
			return checkDialog(fileDialog);
		}

		// getFileNames gives bare names, so each one gets the filter path prefixed: with path
		// /home/u and name a.txt the result is /home/u/a.txt where the separator is /.
		fileString = fileDialog.getFileNames();

		String path = fileDialog.getFilterPath();
		for (int i = 0, n = fileString.length; i < n; i++)
		{
			fileString[i] = path + File.separator + fileString[i];
		}

		return true;
	}

	@Override
	public void run()
	{
		if (selection != null)
		{
			StructuredSelection structuredSelection = (StructuredSelection) selection;
			if (structuredSelection.getFirstElement() instanceof Person)
			{
				if (PeopleUtil.canAcceptChat((Person) structuredSelection.getFirstElement()))
				{
					// A request is ignored while a dialog is still open, so a second click cannot
					// start a second dialog thread.
					if (!fileDialogRunning && (fileDisplay == null || fileDisplay.isDisposed()))
					{
						iperson = (Person) structuredSelection.getFirstElement();
						if (OSUtils.isWin32())
						{
							// Set before the thread starts so a quick repeat call sees it; the
							// finally block clears it even if the dialog throws.
							fileDialogRunning = true;
							Thread fileDialogThread = new Thread("Open File Dialog")
							{
								@Override
								public void run()
								{
									try
									{
									fileDisplay = new Display();
									fileShell = new Shell(fileDisplay, SWT.ON_TOP | SWT.SHELL_TRIM
											| Window.getDefaultOrientation());
									fileShell.setSize(100, 100);
									SwtUtils.centerShell(fileShell);

									if (!isMultiFtCapable())
									{
										fileDialog = new FileDialog(fileShell);
										fileDialog.setText(Messages.sendonefile);
									}
									else
									{
										fileDialog = new FileDialog(fileShell, SWT.MULTI);
										fileDialog.setText(Messages.sendmultifile);
									}

									boolean isDialogOk = checkDialog(fileDialog);
									// After disposal, fileDisplay.isDisposed() is true, so the
									// next run call can open a new dialog.
									fileShell.dispose();
									fileDisplay.dispose();

									if (isDialogOk)
									{
										// Any entry whose path is null stays null in the array
										// passed to the plugin.
										File[] sendFiles = new File[fileString.length];
										for (int i = 0, n = fileString.length; i < n; i++)
										{
											if (fileString[i] != null)
											{
												sendFiles[i] = new File(fileString[i]);
											}
										}
										FiletransferPlugin.createConversationForSendFile(iperson,
												sendFiles, false);
									}
									}
									finally
									{
										fileDialogRunning = false;
									}
								}
							};
							fileDialogThread.start();
						}
						else
						{
							// run must be called on an SWT UI thread here, because
							// Display.getCurrent() returns null on other threads; the dialog uses
							// the hub shell as its parent.
							Display.getCurrent().asyncExec(new Runnable()
							{
								public void run()
								{
									FileDialog fileDialog = null;
									if (!isMultiFtCapable())
									{
										fileDialog = new FileDialog(ImHubUtil.getShell());
										fileDialog.setText(Messages.sendonefile);
									}
									else
									{
										fileDialog = new FileDialog(ImHubUtil.getShell(), SWT.MULTI);
										fileDialog.setText(Messages.sendmultifile);
									}

									if (checkDialog(fileDialog))
									{
										File[] sendFiles = new File[fileString.length];
										for (int i = 0, n = fileString.length; i < n; i++)
										{
											if (fileString[i] != null)
											{
												sendFiles[i] = new File(fileString[i]);
											}
										}
										FiletransferPlugin.createConversationForSendFile(iperson,
												sendFiles, false);
									}
								}
							});
						}
					}
				}
			}
		}
	}

	protected void checkActionSate()
	{
		boolean checkFlag = false;
		StructuredSelection selecionItems = (StructuredSelection) getCurrentSelection();
		// The action is enabled only for exactly one selected Person for whom
		// shouldEnableFileTransfer returns true; an empty or multi-item selection disables it.
		if (selecionItems != null && selecionItems.size() > 0)
		{
			// sending file to multiple people is not supported yet.
			if (selecionItems.size() <= 1)
			{
				for (Iterator i = selecionItems.iterator(); i.hasNext();)
				{
					Object item = i.next();
					if (item instanceof Person)
					{
						// This cast assumes every selected Person is also a PersonInternal.
						PersonInternal peopleImpl = (PersonInternal) item;
						checkFlag = FiletransferPlugin.shouldEnableFileTransfer(PeopleUtil
								.getLocalPerson(CommunityUtil.getCommunity(peopleImpl
										.getCommunityId())), peopleImpl);
					}
				}
			}
			else
			{
				setEnabled(false);
			}
			setEnabled(checkFlag);
		}
		else
		{
			setEnabled(false);
		}
		// Fired with null old and new values so listeners re-read the enabled state.
		firePropertyChange("enabled", null, null);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent selectionChangedEvent)
	{
		super.selectionChanged(selectionChangedEvent);
		checkActionSate();
	}

	public boolean isMultiFtCapable()
	{
		// Checks the local person of iperson's community against iperson to decide between a
		// single-select and a multi-select dialog.
		return FiletransferPlugin.isMultiFileTransferAllowed(PeopleUtil
				.getLocalPerson(CommunityUtil.getCommunity(iperson.getCommunityId())), iperson);
	}
}
