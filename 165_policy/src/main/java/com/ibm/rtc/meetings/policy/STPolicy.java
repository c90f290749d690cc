/*
 * Holds a password policy and an access policy as enum values, set from numeric codes and falling
 * back to the most open choice.
 */
package com.ibm.rtc.meetings.policy;

import java.io.Serializable;

public class STPolicy implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the class changes in compatible ways.
	 */
	private static final long serialVersionUID = -8606991177347509281L;

	public enum PasswordPolicy {
		PASSWD_NOT_REQUIRED (0),
		PASSWD_REQUIRED (1);
		private long policyInt = 0;
		private PasswordPolicy(int policyInt) {
			this.policyInt = policyInt;
		}
		
		/**
		 * Linear search over the constants; any code with no match, such as 5, falls back to
		 * PASSWD_NOT_REQUIRED rather than failing.
		 */
		public static PasswordPolicy createPolicy(long policyInt) {
			for (PasswordPolicy policy : values()) {
				if (policy.policyInt == policyInt) {
					return policy;
				}
			}
			return PASSWD_NOT_REQUIRED;
		}
		
		public long getPolicyInt() {
			return policyInt;
		}
	}
	
	public enum AccessPolicy {
		EVERYONE  (0),
		AUTH_USERS (1),
		ORG_USERS (2),
		NOT_APPLY (3);
		public static final String AUTH_INDICATOR = "authentic";

		private long policyInt = 0;
		private AccessPolicy(int policyInt) {
			this.policyInt = policyInt;
		}
		
		/**
		 * Same lookup as for passwords: 3 maps to NOT_APPLY, while an unknown code such as 7
		 * yields EVERYONE.
		 */
		public static AccessPolicy createPolicy(long policyInt) {
			for (AccessPolicy policy : values()) {
				if (policy.policyInt == policyInt) {
					return policy;
				}
			}
			return EVERYONE;
		}
		
		public long getPolicyInt() {
			return policyInt;
		}
	}

	private PasswordPolicy passwdPolicy = PasswordPolicy.PASSWD_NOT_REQUIRED;
	private AccessPolicy accessPolicy = AccessPolicy.EVERYONE;
	/**
	 * Same key string as PolicyKeys.ENFORCE_PASSWORD; the access key ms.26 has no counterpart
	 * there.
	 */
	public static final String PASSWD_POLICY_STR = "ms.25";
	public static final String ACCESS_POLICY_STR = "ms.26";
	
	public PasswordPolicy getPasswdPolicy() {
		return passwdPolicy;
	}

	public void setPasswdPolicy(long policyInt) {
		passwdPolicy = PasswordPolicy.createPolicy(policyInt);
	}
	
	public AccessPolicy getAccessPolicy() {
		return accessPolicy;
	}

	public void setAccessPolicy(long policyInt) {
		accessPolicy = AccessPolicy.createPolicy(policyInt);
	}

	/**
	 * Prints enum constant names, e.g. "STPolicy [passwd_policy=PASSWD_REQUIRED,
	 * access_policy=AUTH_USERS]".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("STPolicy [");
		sb.append("passwd_policy=").append(passwdPolicy);
		sb.append(", ");
		sb.append("access_policy=").append(accessPolicy);
		sb.append("]");
		
		return sb.toString();
	}
	
}
