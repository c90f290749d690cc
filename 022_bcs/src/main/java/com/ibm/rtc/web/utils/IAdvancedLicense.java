package com.ibm.rtc.web.utils;

/**
 * A plug-in that runs only with a licence of the advanced server. Told when the licence check
 * has ended: complete (see AdvancedLicense.isLicensed) or failed with an error.
 */
public interface IAdvancedLicense {

	public void licenseCheckComplete();

	public void licenseCheckError();
}
