/*
 * Holds one problem type as a plain mutable value: a code, its description, a local-only flag and
 * three level strings. Every field starts null or false, and each setter stores its argument
 * unchecked, so callers read back exactly what they set.
 */
package com.ibm.esupport.autopd.beans;

public class ProblemType {
	private String problemTypeDesc = null;
	private String problemType = null;
	private boolean localOnly = false;
	/**
	 * The three levels are independent of problemType and of each other, and nothing here fills
	 * one from another.
	 */
	private String topLevel, secondLevel, thirdLevel;

	public String getProblemType(){
		return problemType;
	}
	
	public String getProblemTypeDesc(){
		return problemTypeDesc;
	}
	
	public boolean isLocalOnly(){
		return localOnly;
	}
	
	public void setProblemType(String problemType){
		this.problemType = problemType;
	}
	
	public void setProblemTypeDesc(String problemTypeDesc){
		this.problemTypeDesc = problemTypeDesc;
	}
	
	public void setLocalOnly(boolean localOnly){
		this.localOnly = localOnly;
	}

	public String getSecondLevel() {
		return secondLevel;
	}

	public void setSecondLevel(String secondLevel) {
		this.secondLevel = secondLevel;
	}

	public String getThirdLevel() {
		return thirdLevel;
	}

	public void setThirdLevel(String thirdLevel) {
		this.thirdLevel = thirdLevel;
	}

	public String getTopLevel() {
		return topLevel;
	}

	public void setTopLevel(String topLevel) {
		this.topLevel = topLevel;
	}
	
}
