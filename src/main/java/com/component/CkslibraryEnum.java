/*
 * Maps the native library's integer dialer states to constants whose declaration order fixes each
 * code, so reordering the constants changes what every reported code means.
 */
package com.component;

/*
 *  Dialer states reported by the native library; a state's code is its ordinal
 */
public enum CkslibraryEnum {
    EIdle(""),
    EInvited("Calling..."),
    ECalling("Calling..."),
    ERinging("Ringing..."),
    ECallReceiving("Incoming Call"),
    ECallEstablished("Call Established"),
    ECallTerminated("Call Terminated");

    private final String statusMessage;

    CkslibraryEnum(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * @return the notification text of the state with this code, "" for none or an unknown code
     */
    public static String getStatusMessage(int state) {
        // A code outside 0 to 6, such as -1 or 7, returns the empty text instead of throwing.
        if (state < 0 || state >= values().length)
            return "";
        return values()[state].statusMessage;
    }
}
