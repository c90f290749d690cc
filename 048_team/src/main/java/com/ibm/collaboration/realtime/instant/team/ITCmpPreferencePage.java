package com.ibm.collaboration.realtime.instant.team;

/** Receives the proxy settings entered in the proxy dialog and keeps them in the part's settings. */
public class ITCmpPreferencePage
{
	public void setProxyHost(String v) { Activator.getDefault().getITCSettings().setProxyHost(v); }
	public void setProxyPort(String v) { Activator.getDefault().getITCSettings().setProxyPort(v); }
	public void setProxyUserName(String v) { Activator.getDefault().getITCSettings().setProxyUserName(v); }
	public void setProxyPassword(String v) { Activator.getDefault().getITCSettings().setProxyPassword(v); }
	public void setProxyType(String v) { Activator.getDefault().getITCSettings().setProxyType(v); }
	public void setProxyTimeout(String v) { Activator.getDefault().getITCSettings().setProxyTimeout(v); }
}
