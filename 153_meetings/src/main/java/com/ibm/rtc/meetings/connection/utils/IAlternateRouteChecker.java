package com.ibm.rtc.meetings.connection.utils;

/**
 * Interface for fetching alternate routes for a given
 * base URL.
 */
public interface IAlternateRouteChecker {
    /**
     * Returns one entry per route. The shown implementation returns null when the routes cannot be
     * read.
     */
    public AlternateServerRouteInfo[] fetchAlternateRoutes(final String baseServerUrl);
}
