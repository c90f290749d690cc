package com.ibm.esupport.model.service;

/**
 * How collected data is sent to the service provider: by ftp, by e-mail, or both; either part
 * may be null.
 */
public class TransferConfiguration
{
	private FtpConfiguration ftpConfig;
	private EMailConfiguration emailConfig;
	
	public TransferConfiguration( final FtpConfiguration ftpConfig, 
								  final EMailConfiguration emailConfig )
	{
		this.ftpConfig = ftpConfig;
		this.emailConfig = emailConfig;
	}
	
	public FtpConfiguration getFtpConfig()
	{
		return this.ftpConfig;
	}
	
	public EMailConfiguration getEmailConfig()
	{
		return this.emailConfig;
	}
}
