/*
 * Shared integer constants: the 0 and 1 flag values and one error number.
 */
package edu.mit.ll.wfsri.core.subscription;

public class SubscriptionConstants {

    public static final int ORACLE_FALSE = 0;
    public static final int ORACLE_TRUE = 1;
    public static final int END_OF_GROUP_EXCEPTION = 25235;

}
