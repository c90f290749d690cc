package com.ibm.collaboration.realtime.update.provisioning;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * One entry of a manifest-updates file. It records which manifest to update, where the update
 * comes from, and a bit-set status of the steps still to do.
 */
public class ManifestUpdate {

	/**
	 * Status set when a ManifestUpdate is created
	 */
	public static final int  STATUS_NEW = -1;
	/**
	 * STATUS_COMPLETE indicates that all of the steps
	 * involved in updating the install manifest have been completed.
	 */
	public static final int STATUS_COMPLETE = 0;
	/**
	 * This bit indicates that the update needs to merged into 
	 * the install manifest
	 */
	public static final int STATUS_MERGE_NEEDED = 0x0002;	
	/**
	 * This bit indicates that the update.zip needs to be downloaded.
	 */
	public static final int STATUS_SITE_PKG_DOWLOAD_NEEDED = 0x0004;
	/**
	 * This bit indicates that the update.zip needs to be expanding after downloading.
	 */
	public static final int STATUS_SITE_PKG_EXPAND_NEEDED = 0x0008;	
	/**
	 * This bit indicates that the update site needs to be deleted after
	 * the update to the prov manifest has been merged.
	 */
	public static final int STATUS_SITE_DELETION_NEEDED = 0x0010;
	
	private String id;
	private String name;
	private String manifest;
	private String updateSiteURL;
	private String coreBundleVersion;
	private String matchRule;
	/**
	 * STATUS_NEW is -1, which has every bit set. On a new update addStatus changes nothing, and
	 * removeStatus clears only the named bit: removing STATUS_MERGE_NEEDED from -1 gives -3.
	 */
	private int status = STATUS_NEW;
	private int siteDownloadfailureCount;
	
	private String provisioningManifestVersion;
	private URL manifestUpdatesUrl;
	private URL manifestUrl;
	private UpdateSitePkg updateSitePkg;
	private String os;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getManifest() {
		return manifest;
	}
	
	public void setManifest(String manifest) {
		this.manifest = manifest;
	}
	
	public String getUpdateSiteURL() {
		return updateSiteURL;
	}
	
	public void setUpdateSiteURL(String updateSitePath) {
		this.updateSiteURL = updateSitePath;
	}
	
	public String getProvisioningManifestVersion() {
		return provisioningManifestVersion;
	}
	
	public void setProvisioningManifestVersion(String provisioningManifestVersion) {
		this.provisioningManifestVersion = provisioningManifestVersion;
	}

	public URL getManifestUpdatesUrl() {
		return manifestUpdatesUrl;
	}

	public String getCoreBundleVersion() {
		return coreBundleVersion;
	}

	public void setCoreBundleVersion(String coreBundleVersion) {
		this.coreBundleVersion = coreBundleVersion;
	}

	public String getMatchRule() {
		return matchRule;
	}

	public void setMatchRule(String matchRule) {
		this.matchRule = matchRule;
	}

	public void setManifestUpdatesUrl(URL manifestUpdatesUrl) {
		this.manifestUpdatesUrl = manifestUpdatesUrl;
	}

	public URL getManifestUrl() {
		return manifestUrl;
	}

	public void setManifestUrl(URL manifestUrl) {
		this.manifestUrl = manifestUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Sets the given bits and keeps the others. For example, STATUS_MERGE_NEEDED (0x2) combined
	 * with STATUS_SITE_PKG_DOWLOAD_NEEDED (0x4) gives 0x6.
	 */
	public void addStatus(int status) {
		this.status = this.status | status;
	}
	
	/**
	 * Clears only the given bits. For example, 0x6 with STATUS_MERGE_NEEDED removed gives 0x4, and
	 * when the last bit is cleared the status equals STATUS_COMPLETE.
	 */
	public void removeStatus(int status) {
		//Set the bit to zero
		this.status = this.status & ~status;
	}

	public int getUpdateSiteDownloadFailureCount() {
		return siteDownloadfailureCount;
	}

	public void setUpdateSiteDownloadFailureCount(int failureCount) {
		this.siteDownloadfailureCount = failureCount;
	}

	public UpdateSitePkg getUpdateSitePkg() {
		return updateSitePkg ;
	}

	public void setUpdateSitePkg(UpdateSitePkg updateSitePkg) {
		this.updateSitePkg = updateSitePkg;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}
	
	/**
	 * Splits the comma-separated os value. A null os gives an empty list, and empty tokens are
	 * skipped, so "win32,,linux" gives [win32, linux].
	 */
	public List getTargetOpSystems(boolean toLowerCase) {
		ArrayList targetOpSystems = new ArrayList();
		if (os != null) {
			StringTokenizer tokenizer = new StringTokenizer(os, ","); //$NON-NLS-1$
			while (tokenizer.hasMoreTokens()) {
				// Tokens are not trimmed, so "win32, linux" yields " linux" with a leading space.
				String os = tokenizer.nextToken();
				if (toLowerCase)
					targetOpSystems.add(os.toLowerCase());
				else
					targetOpSystems.add(os);
			}
			return targetOpSystems;
		}
		return targetOpSystems;
	}

	public String getStatusDescription()
	{
		String sep = ""; //$NON-NLS-1$
		StringBuffer sb = new StringBuffer();
		
		if (status == STATUS_COMPLETE)
		{
			sb.append("STATUS_COMPLETE"); //$NON-NLS-1$
		}
		
		if (status == STATUS_NEW)
		{
			sb.append("STATUS_NEW"); //$NON-NLS-1$
			sep = "|"; //$NON-NLS-1$
		}
		
		if ((status & STATUS_MERGE_NEEDED) != 0)
		{
			sb.append(sep + "STATUS_MERGE_NEEDED"); //$NON-NLS-1$
			sep = "|"; //$NON-NLS-1$
		}
		
		if ((status & STATUS_SITE_PKG_EXPAND_NEEDED) != 0)		
		{
			sb.append(sep + "STATUS_SITE_PKG_EXPAND_NEEDED"); //$NON-NLS-1$
			sep = "|"; //$NON-NLS-1$
		}		

		
		if ((status & STATUS_SITE_PKG_DOWLOAD_NEEDED) != 0)		
		{
			sb.append(sep + "STATUS_SITE_PKG_DOWLOAD_NEEDED"); //$NON-NLS-1$
			sep = "|"; //$NON-NLS-1$
		}		
		
		if ((status & STATUS_SITE_DELETION_NEEDED) != 0)
		{
			sb.append(sep + "STATUS_SITE_DELETION_NEEDED"); //$NON-NLS-1$
		}
		
		return sb.toString();
	}
	    
    public String toString()
    {
        // Only id, name, manifest and the package are shown; status and URLs are left out.
        String val = "[ID=" + id + ", " +  //$NON-NLS-1$  //$NON-NLS-2$
        	"name=" + name + ", " +  //$NON-NLS-1$  //$NON-NLS-2$
        	"manifest=" + manifest + ", " +  //$NON-NLS-1$  //$NON-NLS-2$
        	"updateSitePkg=" + updateSitePkg + "]"; //$NON-NLS-1$
        
        return val;
    }
	
}
