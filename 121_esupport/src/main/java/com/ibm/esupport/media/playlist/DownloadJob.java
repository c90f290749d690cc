/*
 * Background job that downloads a set of playlist elements. run groups the elements by provider
 * id, asks ExtensionLoader once per provider for an IMediaSourceDownload, and adds each element to
 * its provider's downloader. It then calls download on every downloader found, passing the shared
 * change adapter and the job's monitor. Providers with no downloader are skipped, and the job
 * reports OK status.
 */
package com.ibm.esupport.media.playlist;

import com.ibm.esupport.internal.media.ui.ExtensionLoader;
import com.ibm.esupport.media.source.DownloadJobChangeAdapter;
import com.ibm.esupport.media.source.IMediaSourceDownload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DownloadJob extends Job
{
    /**
     * Passed to every downloader; replaced by addDownloadChangeListener.
     */
    private DownloadJobChangeAdapter downloadJobChangeAdapter = new DownloadJobChangeAdapter();
    public static final String DOWNLOAD_JOB = "Media Player Download";
    List elementList = new ArrayList();
    /**
     * Maps provider id to its downloader, or to null when the provider has none; filled during
     * run.
     */
    HashMap downloadMap = new HashMap();

    public DownloadJob(PlaylistMediaSource element)
    {
        super(DOWNLOAD_JOB);
        if (element != null)
        {
            elementList.add(element);
        }
    }
    public DownloadJob(List elementList)
    {
        super(DOWNLOAD_JOB);
        if (elementList != null && elementList.size() > 0)
        {
            this.elementList.addAll(elementList);
        }
    }
    @SuppressWarnings("unchecked")
	protected IStatus run(IProgressMonitor monitor)
    {
        PlaylistMediaSource element;
        Iterator elementListIt = elementList.iterator();
        
        /* Do some initial setup */
        while (elementListIt.hasNext())
        {
            element = (PlaylistMediaSource) elementListIt.next();
            
            String providerID = element.getId();
            // Example: ids A, A, B give one loader call for A, whose downloader receives both A
            // elements, and one call for B.
            IMediaSourceDownload downloadObject =  (IMediaSourceDownload) downloadMap.get(providerID);
            if (downloadObject != null)
            {
            	downloadObject.addElement(element);
            }
            else if (!downloadMap.containsKey(providerID))
            {
        		/* 
        		 * Download objects are keyed by provider id.  Providers
        		 * without a download object are explicitly mapped to null,
        		 * so the load attempt is made only once per provider.
        		 */
            	downloadObject = ExtensionLoader.getDownloadObject(providerID);
            	if (downloadObject != null)
            	{
            		downloadObject.addElement(element);
            		downloadMap.put(providerID, downloadObject);
            	}
            	else
            	{
            		downloadMap.put(providerID, null);
            	}
            }
        }
        // Downloads start only after all elements are grouped, and they run one after another on
        // this job's thread in HashMap order, which is not fixed.
        for (IMediaSourceDownload downloader : (Collection<IMediaSourceDownload>) downloadMap.values())
        {
            if (downloader != null)
            {
                downloader.download(downloadJobChangeAdapter, monitor);
            }
        }
        return Status.OK_STATUS;
    }

    public void addDownloadChangeListener(DownloadJobChangeAdapter listener)
    {
        if (listener != null)
        {
            // The listener becomes the adapter handed to downloaders and also hears this job's own
            // state changes; a null listener leaves the default in place.
            this.downloadJobChangeAdapter = listener;
            this.addJobChangeListener(listener);
        }
    }
    /**
     * Lets job manager calls by family, such as cancel or join with DOWNLOAD_JOB, find every
     * download job.
     */
    public boolean belongsTo(Object family)
    {
        return DOWNLOAD_JOB.equals(family);
    }
    public String getJobType()
    {
        return DOWNLOAD_JOB;
    }
}
