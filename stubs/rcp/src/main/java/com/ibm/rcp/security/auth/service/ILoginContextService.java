/*
 * Stand-in for the rich-client platform's login context service (com.ibm.rcp.security.auth).
 */
package com.ibm.rcp.security.auth.service;

import javax.security.auth.Subject;

public interface ILoginContextService
{
	public Subject getSubject();
}
