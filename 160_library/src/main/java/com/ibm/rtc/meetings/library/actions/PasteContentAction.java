package com.ibm.rtc.meetings.library.actions;

import com.ibm.collaboration.realtime.util.NotesLink;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.ui.actions.AbstractContentAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;

public class PasteContentAction extends AbstractContentAction
{
	public PasteContentAction()
	{
		super();
		setText(Messages.actions_paste_label);
	}

	/**
	 * Enabled when the clipboard holds at least one file path or usable URL. A new Clipboard is
	 * opened and disposed on each call because it holds a native resource.
	 */
	public void checkClipboardState()
	{
		Clipboard clipboard = new Clipboard(Display.getDefault());
		
		// check to see if the clipboard contains files 
		List linkList = getValidFiles(clipboard);

		List urlList = getValidUrls(clipboard);
	
		if (linkList.size() > 0 || urlList.size() > 0)
			setEnabled(true);
		else
			setEnabled(false);
		
		clipboard.dispose();	
	}

	@Override
	public void run()
	{
		Clipboard clipboard = new Clipboard(Display.getDefault());
		
		//check for files
		List fileList = getValidFiles(clipboard);
	
		//check for urls
		List urlList = getValidUrls(clipboard);
		
		// URLs are created before files. Each URL becomes "Url" content and each file becomes
		// "Slides" content.
		Iterator it = urlList.iterator();
		while (it.hasNext())
		{
			String url = (String) it.next();
			
			getSession().getContentCreatorFactory().getContentCreator("Url").createContent(url);
		}
		
		it = fileList.iterator();
		while (it.hasNext())
		{
			File file = (File) it.next();
			
			getSession().getContentCreatorFactory().getContentCreator("Slides").createContent(file);
		}
		
		clipboard.dispose();
	}
	
	private List getValidFiles(Clipboard clipboard)
	{
		List validFiles = new ArrayList();
		Object contents = clipboard.getContents(FileTransfer.getInstance());
	
		if (contents != null){
			// FileTransfer yields an array of path strings; each is wrapped as a File as given.
			String[] files = (String[]) contents;
			for (int i = 0; i < files.length; i++){ 
				validFiles.add(new File(files[i]));
			}
			return validFiles;
		}
		return validFiles;
	}

	private List getValidUrls(Clipboard clipboard)
	{
		List validUrls = new ArrayList();
		// get the contents of the clipboard as text
		Object contents = clipboard.getContents(TextTransfer.getInstance());
		
		if(contents == null)
			return validUrls;
		
		// check to see if we have a valid url in the clipboard
		
		String url = (String) contents;
		
		// A text that parses as a Notes link adds only its parsed value, so one paste creates
		// one item.
		NotesLink link = NotesLink.parseNotesLink(url);
		
		// a valid notes link: add the parsed value to our valid urls
		if ((link != null) && (link.getLink() != null)) {
			validUrls.add(link.getLink());
		}
		
		// check to see that it starts with http: or https:
		else if (url.startsWith("http:") || url.startsWith("https:")){
			validUrls.add(url);
		}
		
		return validUrls;
	}
	
	public void refresh()
	{
		checkClipboardState();
	}
	
}
