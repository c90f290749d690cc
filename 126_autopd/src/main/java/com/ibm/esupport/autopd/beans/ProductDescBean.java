/*
 * Groups one product's id, description, language, country, problem types and input fields for
 * passing between layers. Each setter stores the given value as is and each getter returns it, so
 * both arrays are shared by reference: changing an element after setting it changes what the bean
 * returns.
 */
package com.ibm.esupport.autopd.beans;

import com.ibm.esupport.autopd.model.collection.AutoPDInputField;

public class ProductDescBean {
	private String productDesc = null;
	private String productId = null;
	/**
	 * Stays null until setProblemTypes is called, so getProblemTypes can return null as well as an
	 * empty array.
	 */
	private ProblemType[] problemTypes = null;
	private AutoPDInputField[] inputFields = null;
	private String lang = null;
	private String country = null;
	
	public String getLang(){
		return lang;
	}
	
	public String getCountry(){
		return country;
	}
	
	public String getProductDesc(){
		return productDesc;
	}
	
	public String getProductId(){
		return productId;
	}
	
	public ProblemType[] getProblemTypes(){
		return problemTypes;
	}
	
	public AutoPDInputField[] getInputFields(){
		return inputFields;
	}
	
	public void setProductDesc(String desc){
		productDesc = desc;
	}
	
	public void setProductId(String productId){
		this.productId = productId;
	}
	
	public void setProblemTypes(ProblemType[] probs){
		problemTypes = probs;
	}
	
	public void setInputFields(AutoPDInputField[] fields){
		inputFields = fields;
	}
	
	public void setLang(String language){
		lang = language;
	}
	public void setCountry(String country){
		this.country = country;
	}
	

	
}
