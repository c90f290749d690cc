/*
 * Holds descriptive data for one file: a category, a display name, a description and a list of
 * tags. Values come in through the four-argument constructor or the setters, and the getters
 * return them unchanged. Every field starts as null.
 */
package com.ibm.esupport.collection.viewer.core.beans;

import java.util.List;

public class FileInfo {
	private String category = null;
	private String displayName = null;
	private String fileDescription = null;
	/**
	 * Raw list kept by reference, not copied, so later changes to the caller's list show through
	 * the getter. Nothing here limits its element type.
	 */
	private List fileTags = null;
	
	/**
	 * Leaves all four fields null until the setters fill them.
	 */
	public FileInfo(){	
	}
	
	public FileInfo(String category, String displayName, String fileDescription, List fileTags) {
		super();
		this.category = category;
		this.displayName = displayName;
		this.fileDescription = fileDescription;
		this.fileTags = fileTags;
	}
	
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	
	public List getFileTags() {
		return fileTags;
	}
	public void setFileTags(List fileTags) {
		this.fileTags = fileTags;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getFileDescription() {
		return fileDescription;
	}
	public void setFileDescription(String fileDescription) {
		this.fileDescription = fileDescription;
	}
}
