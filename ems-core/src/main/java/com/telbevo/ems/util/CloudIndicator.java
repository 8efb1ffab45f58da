package com.telbevo.ems.util;

/**
 * Whether the cloud service answered the last call, and the message to show when it did not.
 * Also declared as the Spring bean cloudIdicator.
 */
public class CloudIndicator {

    private static boolean connectedWithCloud = true;

    private static String logMessage;

    public static void setConnectedWithCloud(boolean connected) {
        connectedWithCloud = connected;
    }

    public static void setLogMessage(String message) {
        logMessage = message;
    }

    public static String getLogMessage() {
        return logMessage;
    }
}
