package com.ibm.collaboration.realtime.instant.team.translation;

/** A source and a target language a service translates between. */
public interface LangPair
{
	String getSourceLang();

	String getTargetLang();
}
