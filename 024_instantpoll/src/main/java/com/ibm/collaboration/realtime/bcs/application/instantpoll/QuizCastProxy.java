/*
 * Declares an empty class with no fields or methods.
 */
package com.ibm.collaboration.realtime.bcs.application.instantpoll;

public class QuizCastProxy {
}
