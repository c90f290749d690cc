/*
 * Parses a comma-separated list of feature type names and checks each name against a fixed set of
 * eight case-sensitive names. At most two names are accepted, and a pair is accepted only if it is
 * Agent together with Product or LanguagePack, in either order. The constructor sets the validity
 * flag and the parsed list once. After any failure the list is cleared, so every isXType query
 * returns false. Failures are logged at info level through a status object rather than thrown.
 */
package com.ibm.esupport.client.update.core;

import com.ibm.esupport.update.client.core.nls.Messages;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class UMType implements ISAUpdateConstants {
	/**
	 * The logger.
	 */
	private static final Logger logger = ISAUpdateManagerLogger.logger;
	
	/**
	 * Holds the accepted names in input order. It stays empty for the no-argument constructor and
	 * is emptied whenever validation fails.
	 */
	private ArrayList<String> typeList=new ArrayList<String>();
	private boolean isValid=false;
	
	private static final String TYPE_SEPARATOR = ",";
	
	public UMType(){
		isValid=false;
	}
	
	/**
	 * The argument must not be null, because StringTokenizer rejects null. An empty string gives
	 * no tokens, so the type stays invalid with an empty list. For example, "Product, Agent"
	 * yields "Product" and "Agent" after trimming, both pass, and the pair passes the combination
	 * check, so isCompositeType is true.
	 */
	public UMType(String types){
		validateType(types);
	}
	
	public boolean isSimpleType(){
		if(!isValid())return false;
		if(typeList.size()==1)return true;
		return false;
	}
	
	public boolean isCompositeType(){
		if(!isValid())return false;
		if(typeList.size()>1)return true;
		return false;
	}
	
	/**
	 * Overwrites isValid on every call. validateType relies on this and stops at the first name
	 * that fails, so one bad name invalidates the whole list.
	 */
	private void validateSingleType(String type){
		if(type==null||type.trim().equals("")){
			String messageStr = Messages.ISA_FEATURE_SIMPLE_TYPE_NULL;
			ISAUpdateManagerStatus statusObj = new ISAUpdateManagerStatus(
					5, 2, messageStr);
			logger.info( statusObj.getMessage());
			isValid=false;
			return;
		} 
		if(type.equals("Product")||type.equals("ISA")||type.equals("LanguagePack")
				||type.equals("Eclipse")||type.equals("Tool")||type.equals("Hidden")||type.equals("Agent")||type.equals("Shared")){
			isValid=true;
		}else{
		String messageStr = NLS.bind(Messages.ISA_FEATURE_SIMPLE_TYPE_INVALID, new Object[] { type,
				"Product,ISA,LanguagePack,Tool,Hidden,AgentSharedEclipse" });
		ISAUpdateManagerStatus statusObj = new ISAUpdateManagerStatus(
				5, 2, messageStr);
		logger.info( statusObj.getMessage());
		isValid=false;
		}
	}
	
	public boolean isValid(){
		return isValid;
	}
	
	/**
	 * Rejoins the names with bare commas, so the input "Product, Agent" prints as "Product,Agent".
	 * An invalid type prints as "".
	 */
	public String toString() {
		String s="";
		for (int i=0;i<typeList.size();i++){
			s+=((i>0)?",":"")+typeList.get(i);	
		}
		return s;
	}
	
	private void validateType(String types){
		StringTokenizer tokens = new StringTokenizer(types, TYPE_SEPARATOR);
		while (tokens.hasMoreTokens()) {
			// Trimming happens after tokenizing, so a token made only of spaces becomes "" and
			// fails. Consecutive commas never produce an empty token, because StringTokenizer
			// skips them.
			String token = tokens.nextToken().trim();
			validateSingleType(token);
			if(!isValid())break;
			typeList.add(token);
		}
		if(isValid()&&typeList.size()>1)
			validateCombinationOfSimpleTypes();
		// Clearing the list keeps hasType-based queries from reporting any name accepted before a
		// failure.
		if(!isValid())typeList.clear();
	}
	
	/**
	 * Called only with two or more names, and a third name alone makes the type invalid. For
	 * example, "Agent,Product,Agent" fails here even though every name is valid.
	 */
	private void validateCombinationOfSimpleTypes(){
		if(typeList.size()>2){
			String messageStr = Messages.ISA_FEATURE_COMBINATION_TYPE_NUMBER;
			ISAUpdateManagerStatus statusObj = new ISAUpdateManagerStatus(
					5, 2, messageStr);
			logger.info( statusObj.getMessage());
			isValid=false;
			return;
		}
		String typeFirst = typeList.get(0);
		String typeSecond = typeList.get(1);
		if ( ( typeFirst.equals("Product")&&typeSecond.equals("Agent")) || 
				(typeFirst.equals("Agent") && typeSecond.equals("Product")) ||
				(typeFirst.equals("LanguagePack")&&typeSecond.equals("Agent"))||
				(typeFirst.equals("Agent") && typeSecond.equals("LanguagePack")) ) { 
			isValid=true;
			return;
		}
		String msgvalues=" ( Product,Agent )  , (Agent,Product )  , (Agent,LanguagePack )  , (LanguagePack,Agent ) ";
		String typeString=" ( "+ typeFirst+" , ("+typeSecond+" ) ";
		String messageStr = NLS.bind(Messages.ISA_FEATURE_COMBINATION_TYPE_INVALID, new Object[] { typeString,msgvalues });
		ISAUpdateManagerStatus statusObj = new ISAUpdateManagerStatus(
				5, 2, messageStr);
		logger.info( statusObj.getMessage());
		isValid=false;
		return;
		
	}
	
	/**
	 * The match is exact and case-sensitive, so "agent" never matches "Agent".
	 */
	private boolean hasType(String type){
		for(int i=0;i<typeList.size();i++){
			if(typeList.get(i).equals(type))return true;
		}
		return false;
	}
	
	public boolean isProductType(){
		if(hasType("Product"))return true;
		return false;
	}
	
	public boolean isShareType(){
		if(hasType("Shared"))return true;
		return false;
	}
	
	public boolean isHiddenType(){
		if(hasType("Hidden"))return true;
		return false;
	}
	
	public boolean isISAType(){
		if(hasType("ISA"))return true;
		return false;
	}
	
	public boolean isAgentType(){
		if(hasType("Agent"))return true;
		return false;
	}
	
	public boolean isToolType(){
		if(hasType("Tool"))return true;
		return false;
	}
	
	public boolean isLangpackType(){
		if(hasType("LanguagePack"))return true;
		return false;
	}
	
	public boolean isEclipseType(){
		if(hasType("Eclipse"))return true;
		return false;
	}

}
