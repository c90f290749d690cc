/*
 * Describes one downloadable update-site package: its URL, checksum, download delay range and
 * whether it should be extracted.
 */
package com.ibm.collaboration.realtime.update.provisioning;

import java.net.MalformedURLException;
import java.net.URL;

public class UpdateSitePkg {

	private String strUrl;
	private URL url;
	private int downloadDelayRange;
	private String checkSum;
	private boolean extract;
	
	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	public int getDownloadDelayRange() {
		return downloadDelayRange;
	}

	public void setDownloadDelayRange(int downloadDelayRange) {
		this.downloadDelayRange = downloadDelayRange;
	}

	public boolean extract() {
		return extract;
	}

	public void setExtract(boolean extract) {
		this.extract = extract;
	}

	public void setUrl(String url) {
		strUrl = url;
	}

	public URL getUrl() {
		// The string is parsed on first use and cached. A malformed string yields null and is
		// parsed again on each later call.
		if ( url == null) {
			try {
				url = new URL(strUrl);
			}
			catch ( MalformedURLException e){
			}
		}
		return url;
	}

	public String getName() {
		String name = null;
		URL url = getUrl();
		if (url != null) {
			String val = url.toExternalForm();
			// Takes the text after the last slash, so a URL ending in site/update.zip gives
			// update.zip. With no slash, lastIndexOf is -1 and the whole URL is returned.
			int pos = val.lastIndexOf('/');
			name = val.substring(pos+1, val.length());
		}
		return name;
	}
		
	
	public String toString() {
		return strUrl;
	}

}
