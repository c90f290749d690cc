/*
 * List dialog for picking a saved playlist. The constructor reads the repository folder from a
 * configuration-scope preference, falling back to a constant, and lists file names ending in .pls
 * in any letter case. Rows show each name without that extension. A double-click or OK records the
 * chosen name, stripped only of a lowercase .pls, and callers read it through getSelectedFile
 * after the dialog closes.
 */
package com.ibm.esupport.media.playlist;

import com.ibm.esupport.internal.media.ui.nls.UIStrings;
import com.ibm.esupport.media.ui.MediaPlayerConstants;
import com.ibm.esupport.media.ui.MediaUIPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

public class PlaylistSelectionDialog
    extends ListDialog
{
    @SuppressWarnings("unchecked")
	public PlaylistSelectionDialog(Shell parent)
    {
        super(parent);
        // Adds resize and maximize to the inherited shell style.
        setShellStyle( getShellStyle() | SWT.RESIZE | SWT.MAX);
        List playlistNameList = new ArrayList();

    	IEclipsePreferences defaultPrefs = new ConfigurationScope().getNode("com.ibm.esupport.media.ui");
    	playListRepository = defaultPrefs.get("playlistRepositoryPath", MediaPlayerConstants.PLAYLIST_REPOSITORY_PATH);
		File repository = new File(playListRepository);
		
		// listFiles returns null when the path is not a readable directory, which leaves the list
		// empty.
		File[] playlists = repository.listFiles();
        String currentName;
		if (playlists != null && playlists.length > 0)
		{
			for (int i=0; i < playlists.length; i++)
			{
                currentName = playlists[i].getName();
                
				if (currentName.toLowerCase().endsWith(".pls"))
				{
                    playlistNameList.add(currentName);
				}
			}
		}
        // The providers and input must be set before the dialog opens and builds its table.
        setContentProvider(new ArrayContentProvider());
        setLabelProvider(new PlaylistDialogLabelProvider());
        setInput(playlistNameList);
        setTitle(UIStrings.OPEN_PLAYLIST);
        setMessage(UIStrings.SELECT_PLAYLIST);
    }
    String playListRepository;
    /**
     * Stays null when nothing is chosen or the dialog is canceled.
     */
    String selectedFile = null;
    
    protected Control createDialogArea(Composite parent)
    {
    	Control c = super.createDialogArea(parent);
    	
        // A double-click acts like pressing OK on the clicked row.
        getTableViewer().addDoubleClickListener(new IDoubleClickListener()
            {
                public void doubleClick(DoubleClickEvent dce)
                {
                    okPressed();
                }
            }
        );
        return c;
    }
    
    protected void okPressed()
    {
    	IStructuredSelection selection = (IStructuredSelection) getTableViewer().getSelection();
    	if (selection != null)
    	{
	        String selected = (String) selection.getFirstElement();
	
	        // The null check on selectedFile keeps the first recorded choice if okPressed runs
	        // again.
	        if (selected != null && selectedFile==null)
	        {
	            // This check is case-sensitive: "intro.pls" becomes "intro", while "Intro.PLS" is
	            // kept whole.
	            if (selected.endsWith(".pls"))
	            {
	                selectedFile = selected.substring(0,selected.toLowerCase().lastIndexOf(".pls"));
	            }
	            else
	            {
	                selectedFile = selected;            
	            }
	        }
    	}
        // The dialog closes even when nothing was selected.
        super.okPressed();
    }

	private class PlaylistDialogLabelProvider
        extends LabelProvider
    {
        public Image getImage(Object element)
        {
            // Every row shows the same small logo.
            return MediaUIPlugin.getDefault().getImage("LOGOSMALL");
        }
        public String getText(Object element)
        {        
            if (element==null)
            {
                return "";
            }
            else if (element.toString().toLowerCase().endsWith(".pls"))
            {
                // The lowercase copy finds the extension in any case, and the same index cuts the
                // original text, so "Intro.PLS" shows as "Intro".
                int idx = element.toString().toLowerCase().lastIndexOf(".pls");
                return element.toString().substring(0,idx);                
            }
            else
            {
                return element==null?"":element.toString();
            }
        }      
    }
	public String getSelectedFile() {return selectedFile;}

}
