package edu.mit.ll.wfsri.wsn.getmessages;

/**
 * This exception is thrown when EOG (end-of-group)
 * marker is identified in the queue.
 * 
 */
public class EndOfGroupException extends Exception {
}
