/*
 * Account subtype that adds no members of its own.
 */
package com.ibm.collaboration.realtime.im.community.accountstore.internal;

import com.ibm.rcp.accounts.Account;

public class SametimeAccount extends Account
{
}
