/*
 * Declares a public controller class with no fields or methods.
 */
package com.ibm.esupport.managers.ui;

public class TopologyManagerController {

}
