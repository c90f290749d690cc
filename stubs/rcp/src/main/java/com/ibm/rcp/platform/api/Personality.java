// Stand-in for the platform's window personality: a window that belongs to a personality carries it
// in its window configuration under this class's name.
package com.ibm.rcp.platform.api;

public class Personality {
}
