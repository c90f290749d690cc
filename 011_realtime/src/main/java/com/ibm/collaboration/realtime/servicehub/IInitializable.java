package com.ibm.collaboration.realtime.servicehub;

/**
 * The other name under which callers implement {@link Initializable}.
 */
public interface IInitializable extends Initializable
{
}
