package com.ibm.collaboration.realtime.telephony.event;

import java.util.Properties;

/**
 * Carries the properties of a call as the provider reports them.
 */
public interface CallPropertiesEvent
        extends CallEvent
{
    public Properties getProperties();

    public void setProperties( Properties properties );
}
