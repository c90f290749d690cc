/*
 * A leaf topic of the IEA catalogue, filled from topicref attributes, whose viewer path is its own
 * href plus display flags.
 */
package com.ibm.esupport.media.iea.core;

public class IEATopicRefElement extends IEANavRefElement{
		
	public IEATopicRefElement(){
		this.local = false;
		this.id = "IEA";
	}
	
	public IEATopicRefElement(IEANavRefElement parent, String name, String fileType, String path){
		super(parent, name, fileType, path);		
		this.local = false;
		this.id = "IEA";
	}
	
	/**
	 * The navtitle, href and format of a topicref set the name, path and file type, and shortdesc
	 * sets the description; names match without regard to case.
	 */
	public void setAttribute(String tagName, String name, String value){
		if (tagName.equalsIgnoreCase("topicref")){
			if (name.equalsIgnoreCase("navtitle")){
				this.setName(value);
			} else if (name.equalsIgnoreCase("href")){
				this.path=value;
			} else if (name.equalsIgnoreCase("format")){
				this.fileType = value;
				if (value.equals("html")){
					
				}
			}
		} else if (tagName.equalsIgnoreCase("shortdesc")){
			this.description = value;
		}
	}
	
	/**
	 * Uses & when the href already has a query and ? otherwise, so page.html becomes
	 * page.html?noframes=true&comesFrom=AList.
	 */
	public String getMediaViewerPath() {
		String mnPath;
		if (this.path.indexOf('?') >= 0) {
			mnPath = this.path+"&noframes=true&comesFrom=AList";
		} else {
			mnPath = this.path+"?noframes=true&comesFrom=AList";
		}		
		return mnPath;
	}
	
	@Override
	public boolean isLeaf(){
		return true;
	}

	@Override
	public String toString(){
		return "IEA Media : " + this.getName()+"\n"+
		"FileType : " + this.getFileType()+"\n" +
		this.description;
	}
	
	/**
	 * Returns false only for an html topic with no children; every other topic is selectable.
	 */
	public boolean select() {
		if (((fileType.equals("html")) && children.size() == 0)) {
			return false;
		} 
		return true;
	}
}
