/*
 * Base for file entries; tokenize turns spaces into semicolons for writing.
 */
package com.ibm.collaboration.realtime.buddylist.sametime;

abstract class DatItem	{
	
	protected String tokenize(String token)	{
		return token.replace(' ',';');
	}
	
	protected abstract String getFileEntry();
	
}
