/*
 * Marks language packs as their own type while inheriting all fields and behavior from
 * BaseFeatureModel unchanged.
 */
package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.client.update.core.ISAUpdateConstants;

public class LanguagePackModel extends BaseFeatureModel implements
		ISAUpdateConstants {

}
