/*
 * Adapts a RemoteFileInfo to IRemoteFileInfo by forwarding each call, and wraps child entries in
 * proxies as well.
 */
package com.ibm.esupport.filexfer.casimpl.rm;

import com.ibm.esupport.filexfer.casimpl.RemoteFileInfo;
import com.ibm.esupport.filexfer.provider.IRemoteFileInfo;

public class RemoteFileInfoProxy implements IRemoteFileInfo {

	private RemoteFileInfo rfi;

	public String getAbsolutePath() {
		return rfi.getAbsolutePath();
	}

	public String getName() {
		return rfi.getName();
	}

	public boolean hasRecursiveDirectoryData() {
		return rfi.hasRecursiveDirectoryData();
	}

	public boolean isDirectory() {
		return rfi.isDirectory();
	}

	public long lastModified() {
		return rfi.lastModified();
	}

	/**
	 * Directories report -1 without asking the wrapped object.
	 */
	public long size() {
		long size = -1L;

		if (!isDirectory())
			size = rfi.size();

		return size;
	}

	/**
	 * Returns null, not an empty array, when the entry carries no recursive directory data.
	 */
	public IRemoteFileInfo[] listRemoteFiles() {
		RemoteFileInfoProxy[] rfip = (RemoteFileInfoProxy[]) null;
		RemoteFileInfo[] rfi_r;
		if (rfi.hasRecursiveDirectoryData()) 
		{
			rfi_r = rfi.listRemoteFiles();
			rfip = new RemoteFileInfoProxy[rfi_r.length];
			for (int i = 0; i < rfip.length; i++) {
				rfip[i] = new RemoteFileInfoProxy(rfi_r[i]);
			}
		}
		return rfip;
	}

	protected RemoteFileInfoProxy(RemoteFileInfo rfi) 
	{
		this.rfi = rfi;
	}

}
