/*
 * Holds one collector menu entry. The constructor fixes title, link, bundle and the local flag;
 * the three level strings are set afterwards through their setters and stay null until then. No
 * value is checked or changed.
 */
package com.ibm.esupport.autopd.model.collection;

/**
 * One collector menu entry: its title and the Ant script it runs.
 */
public class AutoPDMenuItem {

	private String title;
	private String link;
	private String bundle;
	private boolean local;
	private String topLevel;
	private String secondLevel;
	private String thirdLevel;

	/**
	 * Only the four fixed values are taken here; the level fields start as null.
	 */
	public AutoPDMenuItem(String title, String link, String bundle, boolean local) {
		this.title = title;
		this.link = link;
		this.bundle = bundle;
		this.local = local;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getBundle() {
		return bundle;
	}

	public boolean isLocal() {
		return local;
	}

	/**
	 * The three level setters are independent; none of them clears or checks the others.
	 */
	public void setTopLevel(String topLevel) {
		this.topLevel = topLevel;
	}

	public void setSecondLevel(String secondLevel) {
		this.secondLevel = secondLevel;
	}

	public void setThirdLevel(String thirdLevel) {
		this.thirdLevel = thirdLevel;
	}

	public String getTopLevel() {
		return topLevel;
	}

	public String getSecondLevel() {
		return secondLevel;
	}

	public String getThirdLevel() {
		return thirdLevel;
	}
}
