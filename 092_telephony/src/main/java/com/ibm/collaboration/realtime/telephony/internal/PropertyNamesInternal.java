package com.ibm.collaboration.realtime.telephony.internal;

import com.ibm.collaboration.realtime.telephony.PropertyNames;

/**
 * The call and provider property names the telephony core knows; CallUtil copies only these from
 * a provider's conference settings into new call properties.
 */
public interface PropertyNamesInternal extends PropertyNames {
}
