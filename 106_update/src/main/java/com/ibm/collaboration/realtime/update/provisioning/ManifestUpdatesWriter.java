/*
 * Serializes a list of ManifestUpdate objects into the manifest-updates XML that
 * ManifestUpdatesParser reads, either into a String or onto an output stream. Both entry points
 * build an XmlGenerator over their target and share generateManifestUpdates, which writes one root
 * element, one manifest-update per list entry and an optional nested updateSitePkg. A failure
 * count or delay range of zero is left out, and the parser reads the missing attribute as 0 again.
 */
package com.ibm.collaboration.realtime.update.provisioning;

import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

class ManifestUpdatesWriter {

	/**
	 * The writer holds no state, so the one shared instance can serve every caller.
	 */
	private static ManifestUpdatesWriter writer = new ManifestUpdatesWriter();

	static ManifestUpdatesWriter getInstance() {
		return writer;
	}

	String  getAlertsAsString(List manifestUpdates, int indentAmount) {
		StringBuffer sb = new StringBuffer(5000);
		XmlGenerator xmlGen = new XmlGenerator(sb, indentAmount, true);
		generateManifestUpdates(xmlGen, manifestUpdates);
		return sb.toString();
	}
	
	void writeManifestUpdates(List manifestUpdates,  int indentAmount, OutputStream outStream) throws UnsupportedEncodingException {
		XmlGenerator xmlGen = new XmlGenerator(outStream,  indentAmount);
		generateManifestUpdates(xmlGen, manifestUpdates);
		// close is called only on the stream path; the String path just reads the buffer
		// afterwards.
		xmlGen.close();
	}
	
	private void generateManifestUpdates(XmlGenerator xmlGen, List manifestUpdates) {
		XmlAttribs attribs = new XmlAttribs();
		attribs.put("version", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
		xmlGen.addElement("manifest-updates", attribs, false); //$NON-NLS-1$
		
		if (manifestUpdates != null && manifestUpdates.size()>0) {
			Iterator it = manifestUpdates.iterator();
			while (it.hasNext()) {
				ManifestUpdate manifestUpdate = (ManifestUpdate) it.next();
				attribs = getManifestUpdateAttribs(manifestUpdate);
				UpdateSitePkg pkg = manifestUpdate.getUpdateSitePkg();
				// Without a package, the manifest-update element is closed at once. With one, it
				// stays open until its child is written and endElement closes it.
				boolean close = pkg==null;
				xmlGen.addElement("manifest-update", attribs, close);  //$NON-NLS-1$
				if (pkg != null) {
					attribs = getUpdateSitePkgAttribs(pkg);
					xmlGen.addElement("updateSitePkg", attribs, true); //$NON-NLS-1$
					xmlGen.endElement("manifest-update"); //$NON-NLS-1$
				}
			}
		}
		
		xmlGen.endElement("manifest-updates"); //$NON-NLS-1$		
	}
	
	private XmlAttribs getManifestUpdateAttribs(ManifestUpdate manifestUpdate) {
		XmlAttribs attribs = new XmlAttribs();
		attribs.put("id", manifestUpdate.getId()); //$NON-NLS-1$
		attribs.put("name", manifestUpdate.getName()); //$NON-NLS-1$
		attribs.put("manifest", manifestUpdate.getManifest()); //$NON-NLS-1$
		// status is always written, including the STATUS_NEW value -1 and bit combinations such as
		// 0x0002|0x0010 = 18. The parser reads it back as an integer.
		attribs.put("status", manifestUpdate.getStatus()); //$NON-NLS-1$
		attribs.put("os", manifestUpdate.getOs()); //$NON-NLS-1$
		
		String coreBundleVersion = manifestUpdate.getCoreBundleVersion();
		if (coreBundleVersion != null) {
			attribs.put("coreBundleVersion", coreBundleVersion); //$NON-NLS-1$
			// match is written only together with coreBundleVersion, so a match rule without a
			// version is dropped.
			String matchRule = manifestUpdate.getMatchRule();
			if (matchRule != null)
				attribs.put("match", matchRule); //$NON-NLS-1$
		}
		int failureCount = manifestUpdate.getUpdateSiteDownloadFailureCount(); 
		if (failureCount > 0) {
			attribs.put("updateSiteDownloadFailureCount", failureCount); //$NON-NLS-1$
		}
		String updateSiteUrl = manifestUpdate.getUpdateSiteURL();
		if (updateSiteUrl != null && updateSiteUrl.length() > 0) {
			attribs.put("updateSiteUrl", updateSiteUrl); //$NON-NLS-1$
		}

		return attribs;
	}
	
	private XmlAttribs getUpdateSitePkgAttribs(UpdateSitePkg pkg) {
		XmlAttribs attribs = new XmlAttribs();
		String checkSum = pkg.getCheckSum();
		if (checkSum != null && checkSum.length() > 0) {
			attribs.put("checkSum", checkSum); //$NON-NLS-1$
		}
		int delayRange = pkg.getDownloadDelayRange(); 
		if ( delayRange > 0) {
			attribs.put("downloadDelayRange", delayRange); //$NON-NLS-1$
		}
		URL url = pkg.getUrl();
		if (url != null) {
			attribs.put("url", url.toExternalForm()); //$NON-NLS-1$
		}		
		// extract is always written, as true or false. A url that fails to parse is left out.
		attribs.put("extract", pkg.extract()); //$NON-NLS-1$

		return attribs;
	}	
}
