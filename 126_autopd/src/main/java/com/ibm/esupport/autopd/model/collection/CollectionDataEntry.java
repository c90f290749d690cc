package com.ibm.esupport.autopd.model.collection;

/**
 * What one data-collection extension registers for a product: its collector configuration and
 * its translations.
 */
public class CollectionDataEntry {

	private CollectionConfiguration collectorConfig;
	private NLSInfo[] nlsInfo;
	private ExtendsNLS extendsNLS;

	public CollectionDataEntry(CollectionConfiguration collectorConfig, NLSInfo[] nlsInfo, ExtendsNLS extendsNLS) {
		this.collectorConfig = collectorConfig;
		this.nlsInfo = nlsInfo;
		this.extendsNLS = extendsNLS;
	}

	public CollectionConfiguration getCollectorConfig() {
		return collectorConfig;
	}

	public NLSInfo[] getNLSInfo() {
		return nlsInfo;
	}

	public ExtendsNLS getExtendsNLS() {
		return extendsNLS;
	}
}
