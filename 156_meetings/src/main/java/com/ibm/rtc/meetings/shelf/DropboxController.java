/*
 * Polls a fixed Dropbox folder under the user's home directory for content requests. start creates
 * a timer whose task checks the folder one second later. The task reschedules itself after each
 * check, so polling repeats about one second apart until stop cancels the timer. Each check parses
 * matching request files as XML and collects the text of their File elements as paths. It renames
 * each parsed request so it is not read again, then hands the collected paths to
 * selectMeetingAndAddContent.
 */
package com.ibm.rtc.meetings.shelf;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DropboxController
{
	private Timer timer = null;
	private static Logger logger = Logger.getLogger(DropboxController.class.getName());
	
	
	public void start()
	{
		setTimer(new Timer("DropboxControllerPollDirectoryTimer")); //$NON-NLS-1$
		getTimer().schedule(new PollDirectoryTask(), 1000);
	}
	
	public void stop()
	{
		if(getTimer() != null)
		{
			getTimer().cancel();
		}
		setTimer(null);
	}

	protected void handleDropboxCheck() throws ParserConfigurationException, IOException, SAXException
	{
		// With a user.home of /home/u and a slash separator, this is /home/u/Sametime
		// Spaces/Dropbox.
		String dropboxPath = System.getProperty("user.home") + File.separator + "Sametime Spaces" + File.separator + "Dropbox"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		File dropbox = new File(dropboxPath);
		if(!dropbox.exists())
		{
			// mkdir creates only the last level, so it fails when Sametime Spaces is absent. The
			// failure is only logged, listFiles then returns null, and numFiles stays zero.
			boolean success = dropbox.mkdir();
			if(!success)
			{
				if(logger.isLoggable(Level.FINE)) logger.fine("Failure to create directory"); //$NON-NLS-1$
			}
		}
	
		File[] dropboxFiles = dropbox.listFiles();
		int numFiles = 0;
		if(dropboxFiles != null) numFiles = dropboxFiles.length;
		List<File> addFiles = new ArrayList<File>();
		for(int i=0;i<numFiles;i++)
		{
			File next = dropboxFiles[i];
			// AddContent1.request matches. After renaming, AddContent1.request.response does not,
			// because it no longer ends with .request.
			if((next.getName().startsWith("AddContent")) && (next.getName().endsWith(".request"))) //$NON-NLS-1$ //$NON-NLS-2$
			{
		        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		        factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		        factory.setExpandEntityReferences(false);
		        Document doc;
		        try {
		        	doc = factory.newDocumentBuilder().parse(next);
		        } catch(SAXException e) {
		        	if(logger.isLoggable(Level.FINE)) logger.fine("Failure to parse file " + next.getAbsolutePath()); //$NON-NLS-1$
		        	continue;
		        } catch(IOException e) {
		        	if(logger.isLoggable(Level.FINE)) logger.fine("Failure to read file " + next.getAbsolutePath()); //$NON-NLS-1$
		        	continue;
		        }
		        NodeList nl = doc.getElementsByTagName("File"); //$NON-NLS-1$
		        if((nl != null) && (nl.getLength() > 0))
		        {
			        for(int j=0;j<nl.getLength();j++)
			        {
			        	Node file = nl.item(j);
			        	// A File element with no child node adds nothing. Otherwise its first
			        	// child's value, normally its text, becomes the path.
			        	if(file.getFirstChild() == null) continue;
			        	String filename = file.getFirstChild().getNodeValue();
			        	addFiles.add(new File(filename));
			        }
		        }
		        
		        // Now rename to request.response.  Otherwise we will add content twice.
		        boolean success = next.renameTo(new File(next.getAbsolutePath() + ".response")); //$NON-NLS-1$
		        if(success == false)
		        {
		        	if(logger.isLoggable(Level.FINE)) {
		        		logger.fine("Failure to rename file " + next.getAbsolutePath()); //$NON-NLS-1$
		        	}
		        }
			}
		}
		// Paths from every request in this pass go out in one call, and a pass with no paths makes
		// no call.
		if(addFiles.size() > 0)
		{
			File[] paths = addFiles.toArray(new File[0]);
			selectMeetingAndAddContent(paths);
		}
	}
	
	private class PollDirectoryTask extends TimerTask
	{
		public void run()
		{
			try{
				// Errors are swallowed. A request that fails to parse is skipped and never
				// renamed, so it is retried every second.
				handleDropboxCheck();
			}catch(Exception e){
			}
			// The new task goes on whatever timer is current, and each run queues exactly one
			// follow-up.
			getTimer().schedule(new PollDirectoryTask(), 1000);
		}
	}

	protected void selectMeetingAndAddContent(File[] _addFiles)
	{
		Display.getDefault().syncExec(
				new Runnable()
				{
					public void run()
					{
					}
				}
		);
	}

	protected void setTimer(Timer timer)
	{
		this.timer = timer;
	}

	protected Timer getTimer()
	{
		return timer;
	}
	
}
