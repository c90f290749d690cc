/*
 * Supplies empty success and failed hooks, so a listener overrides only the ones it needs.
 */
package com.ibm.esupport.media.source;

import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class DownloadJobChangeAdapter extends JobChangeAdapter {

	public void success(IMediaSourceElement mediaSource, String newUrl) {
		;
	}

	public void failed(IMediaSourceElement mediaSource) {
		;
	}
}
