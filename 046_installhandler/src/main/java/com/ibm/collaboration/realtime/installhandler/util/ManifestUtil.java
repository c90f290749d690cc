package com.ibm.collaboration.realtime.installhandler.util;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the provisioning manifest, install.xml:
 * <pre>
 * &lt;install&gt;
 *   &lt;installfeature id="..."&gt;
 *     &lt;requirements&gt;
 *       &lt;feature id="..." version="..." match="perfect" shared="true" action="install"/&gt;
 *     &lt;/requirements&gt;
 *   &lt;/installfeature&gt;
 * &lt;/install&gt;
 * </pre>
 */
public class ManifestUtil {

	private static final String INSTALL = "install"; //$NON-NLS-1$
	private static final String INSTALL_FEATURE = "installfeature"; //$NON-NLS-1$
	private static final String REQUIREMENTS = "requirements"; //$NON-NLS-1$
	private static final String FEATURE = "feature"; //$NON-NLS-1$

	/**
	 * The manifest in the file, or a new empty manifest when the file does not exist or is empty.
	 */
	public static Document getManifest(File installXml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		if (installXml.exists() && installXml.length() > 0) {
			return builder.parse(installXml);
		}
		Document doc = builder.newDocument();
		doc.appendChild(doc.createElement(INSTALL));
		return doc;
	}

	/**
	 * The feature element with the requirement's id (and version, unless ignoreVersion), looked
	 * for under the requirement's install feature, or under every install feature when
	 * anyInstallFeature is set; null when there is none.
	 */
	public static Element getFeature(Document doc, FeatureRequirement req, boolean ignoreVersion,
			boolean anyInstallFeature) {
		NodeList features = doc.getElementsByTagName(FEATURE);
		for (int i = 0; i < features.getLength(); i++) {
			Element feature = (Element) features.item(i);
			if (!feature.getAttribute("id").equals(req.getId())) { //$NON-NLS-1$
				continue;
			}
			if (!ignoreVersion && !feature.getAttribute("version").equals(req.getVersion())) { //$NON-NLS-1$
				continue;
			}
			if (anyInstallFeature || isIn(feature, req.getInstallFeatureId())) {
				return feature;
			}
		}
		return null;
	}

	/**
	 * Adds a feature element for the requirement to its install feature, creating the install
	 * feature when the manifest has none of that id.
	 */
	public static Element addFeature(Document doc, FeatureRequirement req) {
		Element requirements = getRequirements(doc, req.getInstallFeatureId());
		Element feature = doc.createElement(FEATURE);
		feature.setAttribute("id", req.getId()); //$NON-NLS-1$
		feature.setAttribute("version", req.getVersion()); //$NON-NLS-1$
		feature.setAttribute("match", "perfect"); //$NON-NLS-1$ //$NON-NLS-2$
		feature.setAttribute("shared", req.getShared()); //$NON-NLS-1$
		feature.setAttribute("action", req.getAction()); //$NON-NLS-1$
		requirements.appendChild(feature);
		return feature;
	}

	public static void saveDocument(Document doc, File file) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
		t.transform(new DOMSource(doc), new StreamResult(file));
	}

	private static boolean isIn(Element feature, String installFeatureId) {
		Element group = (Element) feature.getParentNode().getParentNode();
		String id = INSTALL_FEATURE.equals(group.getTagName()) ? group.getAttribute("id") : ""; //$NON-NLS-1$ //$NON-NLS-2$
		return id.equals(installFeatureId == null ? "" : installFeatureId); //$NON-NLS-1$
	}

	private static Element getRequirements(Document doc, String installFeatureId) {
		String id = installFeatureId == null ? "" : installFeatureId; //$NON-NLS-1$
		NodeList groups = doc.getElementsByTagName(INSTALL_FEATURE);
		Element group = null;
		for (int i = 0; i < groups.getLength() && group == null; i++) {
			if (((Element) groups.item(i)).getAttribute("id").equals(id)) { //$NON-NLS-1$
				group = (Element) groups.item(i);
			}
		}
		if (group == null) {
			group = doc.createElement(INSTALL_FEATURE);
			group.setAttribute("id", id); //$NON-NLS-1$
			doc.getDocumentElement().appendChild(group);
		}
		NodeList reqs = group.getElementsByTagName(REQUIREMENTS);
		if (reqs.getLength() > 0) {
			return (Element) reqs.item(0);
		}
		Element requirements = doc.createElement(REQUIREMENTS);
		group.appendChild(requirements);
		return requirements;
	}
}
