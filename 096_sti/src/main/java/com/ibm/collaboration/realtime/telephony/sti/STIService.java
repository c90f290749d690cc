package com.ibm.collaboration.realtime.telephony.sti;

/**
 * The telephony (STI) service; STIServiceBase holds its client side and logs under this name.
 */
public interface STIService {
}
