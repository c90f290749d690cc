/*
 * Parses a policy-attribute XML string on an Eclipse background job and merges each attribute into
 * a policy map shared with the caller for one community. `run` creates the nested SAX handler. Its
 * `startElement` turns each attribute's current and default values into typed objects.
 * `addPolicyToFinalMap` then compares the result with the entry already in the map. Only new or
 * differing entries are stored; each one posts a PolicyChanged message event and registers the
 * whole map again with PolicyCache under the community id.
 */
package com.ibm.collaboration.realtime.policy.sametime;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.policy.sametime.strings.LogMessages;
import com.ibm.collaboration.realtime.util.StringUtils;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class AddOnServerAttributeJob extends Job {

	private static final Logger s_logger = Logger.getLogger(AddOnServerAttributeJob.class.getPackage().getName());
	/**
	 * Goes into each posted event as its connection UID and is the key under which the map is
	 * given to PolicyCache.
	 */
	private final String communityId;
	/**
	 * Held by reference and updated in place on the job thread, so the caller sees every stored
	 * policy.
	 */
	private final Map<String, Policy> policyMap;
	private final String xmlPolicies;

	public AddOnServerAttributeJob(String xml_policies, Map<String, Policy> policies, String community_id) {
		super("addonServerAttributeJob");
		this.policyMap = policies;
		this.xmlPolicies = xml_policies;
		this.communityId = community_id;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Parse the Policies
		AddOnSSCPolicyParser parser = new AddOnSSCPolicyParser();
		// Parsing runs synchronously inside the job. The status is OK even when parsing fails,
		// because `parse` logs and swallows its errors.
		parser.parse(xmlPolicies);
		return Status.OK_STATUS;
	}

	/**
	 * Inner class, so it reads the enclosing job's community id and policy map directly.
	 */
	private class AddOnSSCPolicyParser extends DefaultHandler {

		// Extraction variables
		private static final String POLICY_ATTR = "p:policy-attribute";
		/**
		 * Names of XML attributes read from each matching element.
		 */
		private static final String POLICY_ATTR_ID = "id";
		private static final String POLICY_ATTR_VALUE = "current-value";
		private static final String POLICY_DEFAULT_ATTR_VALUE = "default-value";
		private static final String POLICY_ATTR_TYPE = "type";
		/**
		 * Declared type names. Both `integer` and `choice` become Integer values.
		 */
		private static final String TYPE_LONG = "long";
		private static final String TYPE_INTEGER = "integer";
		private static final String TYPE_CHOICE = "choice";
		private static final String TYPE_BOOLEAN = "boolean";

		/**
		 * Parse the Server Attributes for the Add-On.
		 * 
		 * @param xml
		 *            is the XML document to be parsed.
		 */
		public void parse(final String xml) {
			// The full XML is passed to the entry trace as well as the pretty-printed copy logged
			// below at FINEST.
			s_logger.entering("AddOnServerAttributeJob", "parse", communityId + " - " + xml);

			// Parse the policies
			if (s_logger.isLoggable(Level.FINEST)) {
				StringBuilder sb = new StringBuilder();
				sb.append("Addon server attribute (9043) XML received:");
				sb.append(StringUtils.LINE_SEPARATOR);
				sb.append(StringUtils.getPrettyXml(xml));
				s_logger.finest(sb.toString());
			}
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// Do not resolve external entities
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser saxParser = spf.newSAXParser();
				StringReader sr = new StringReader(xml);
				// The parser calls back into this handler's `startElement` for every element.
				saxParser.parse(new InputSource(sr), this);
			} catch (Exception ex) {
				// An exception thrown inside `startElement` also ends up here, for example a
				// NumberFormatException from `new Long` on a non-numeric value. That stops the
				// rest of the document. Attributes handled before the failure stay in the map and
				// their events are already posted.
				if (s_logger.isLoggable(Level.WARNING)) {
					s_logger.log(Level.WARNING, LogMessages.warn_serverattributes_parse_error, ex);
				}
			}

			s_logger.exiting("AddOnServerAttributeJob", "parse");
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			Object newval_p = null;
			Object def_val_p = null;

			// A default SAXParserFactory is not namespace-aware, so the match is on the literal
			// prefixed name. An element bound with a different prefix is ignored.
			if (qName.equals(POLICY_ATTR)) {

				// /////////////////////////////////////////////
				// Policy attribute handling
				// /////////////////////////////////////////////
				String newval = attributes.getValue(POLICY_ATTR_VALUE);
				String type = attributes.getValue(POLICY_ATTR_TYPE);
				String def_val = attributes.getValue(POLICY_DEFAULT_ATTR_VALUE);
				byte byte_type;

				// Type codes: 1 string, 2 boolean, 3 integer, 4 long
				if (type.equals(TYPE_LONG)) {
					// For example, `type="long" current-value="30"` gives code 4 and `Long` 30.
					// The default value is converted the same way, so it must parse as well.
					byte_type = 4;
					newval_p = new Long(newval);
					def_val_p = new Long(def_val);
				} else if (type.equals(TYPE_INTEGER) || type.equals(TYPE_CHOICE)) {
					byte_type = 3;
					newval_p = new Integer(newval);
					def_val_p = new Integer(def_val);
				} else if (type.equals(TYPE_BOOLEAN)) {
					byte_type = 2;
					// The strings `0` and `1` map to false and true. Any other text goes through
					// Boolean.valueOf, which yields true only for `true` in any case, so `yes`
					// becomes false.
					if (newval.equals("0"))
						newval_p = false;
					else if (newval.equals("1"))
						newval_p = true;
					else
						newval_p = Boolean.valueOf(newval);

					if (def_val.equals("0"))
						def_val_p = false;
					else if (def_val.equals("1"))
						def_val_p = true;
					else
						def_val_p = Boolean.valueOf(def_val);
				} else {
					// Any other type name keeps both values as the raw strings, which may be null
					// if the XML attribute is absent.
					byte_type = 1;
					newval_p = newval;
					def_val_p = def_val;
				}

				// The `id` XML attribute becomes the map key.
				addPolicyToFinalMap(attributes.getValue(POLICY_ATTR_ID), newval_p, def_val_p, byte_type, true);
			}
		}

		/**
		 * Add the value to the final policy map.
		 * 
		 * @param key
		 *            is the unique Id for the policy
		 * @param attrValue
		 *            is the value for the policy
		 * @param defaultAttrValue
		 *            is the default value for the policy
		 * @param attrType
		 *            is the type for the policy
		 * @param update
		 *            is whether the policy is an update
		 */
		private void addPolicyToFinalMap(String key, Object attrValue, Object defaultAttrValue, byte attrType, boolean update) {

			boolean changed = false;
			Policy policy = new Policy(key, attrValue, defaultAttrValue, attrType);

			// check if the value is changed or not
			Policy policyLookup = policyMap.get(policy.getAttrId());

			// Whether a repeated id counts as unchanged depends on Policy.equals comparing the
			// newly built policy with the stored one.
			if (policyLookup == null || !policyLookup.equals(policy)) {
				changed = true;
			} else {
				if (s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, NLS.bind(LogMessages.SametimePolicyCache_104, "addon server attribute xml", policy));
				}
			}

			if (changed) {
				if (s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, NLS.bind(LogMessages.SametimePolicyCache_105, "addon server attribute xml", policy));
				}

				policyMap.put(policy.getAttrId(), policy);
			}

			if (changed) {
				// Fire events for the Policy change
				MessageEvent me = new MessageEvent(MessageEventConstants.PolicyChanged);
				me.setProperty("policyKey", policy.getAttrId());
				me.setProperty("policyValue", policy.getAttrValue());
				me.setProperty("policyDefaultValue", policy.getDefaultAttrValue());
				// The type byte is boxed because event properties are objects.
				me.setProperty("policyType", new Byte(policy.getAttrType()));
				me.setProperty("connectionUID", communityId);

				MessageProcessor.getInstance().postMessageEvent(me);
				// The map is registered again after every single change, so PolicyCache is given
				// it once per changed attribute.
				PolicyCache.getInstance().addPolicyMap(communityId, (Hashtable<String, Policy>) policyMap);
			}
		}

	}

}
