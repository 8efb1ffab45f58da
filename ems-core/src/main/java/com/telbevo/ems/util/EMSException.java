/*
 * Carries a message key rather than finished text. getMessage looks the key up in the messages
 * bundle through ResourceBundleUtil, fills its placeholders from the stored arguments, and falls
 * back to the key itself. getErrorCode maps the same key to a number from errorCodes.properties,
 * while statusCode is a separate value.
 */
package com.telbevo.ems.util;

import java.text.MessageFormat;

/***
 *
 * Exception for the EMS whose message is resolved from the message resource bundle.
 *
 */
public class EMSException extends Exception {
    private final ResourceBundleUtil resourceBundleUtil = ResourceBundleUtil.getInstance();

    private int statusCode = 0;

    private String[] arguments;

    public String[] getArguments() {
        return this.arguments;
    }

    public EMSException() {
        super();
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public EMSException(String message, int statusCode, String... arguments) {
        super(message);
        this.statusCode = statusCode;
        this.arguments = arguments;
    }

    public EMSException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public EMSException(String message) {
        super(message);
    }

    public EMSException(String message, String... arguments) {
        super(message);
        this.arguments = arguments;
    }

    @Override
    public String getMessage() {
        String message = "An error occured while performing operation.";

        if (super.getMessage() == null || super.getMessage().equals(""))
            return message;

        // An empty language selects the base bundle. Null arguments make ResourceBundleUtil return
        // the pattern unformatted, so it is formatted only once, here. A key missing from the
        // bundle comes back as the key itself and is then used as the pattern.
        String exceptionMessage = resourceBundleUtil.getMessage(super.getMessage(), "", (String[]) null);

        if (exceptionMessage == null || exceptionMessage.equals(""))
            message = super.getMessage();
        else {
            MessageFormat messageFormat = new MessageFormat("");
            messageFormat.applyPattern(exceptionMessage);
            // With the pattern "File {0} not found" and the arguments {"a.txt"}, this gives "File
            // a.txt not found". With no arguments, the placeholder stays as {0}.
            message = messageFormat.format(arguments);
        }

        return message;
    }

    public Integer getErrorCode() {
        // An empty key gives 100 here and so never reaches the 107 that ResourceBundleUtil returns
        // for empty keys; an unknown key gives 999.
        if (super.getMessage() == null || super.getMessage().equals(""))
            return 100;
        else
            return resourceBundleUtil.getErrorCode(super.getMessage());
    }

    public String getMessageCode() {
        return super.getMessage();
    }

    public String getMessage(String language) {
        String message = "An error occured while performing operation.";

        if (super.getMessage() == null || super.getMessage().equals(""))
            return message;

        String exceptionMessage = resourceBundleUtil.getMessage(super.getMessage(), language, (String[]) null);

        if (exceptionMessage == null || exceptionMessage.equals(""))
            message = super.getMessage();
        else {
            MessageFormat messageFormat = new MessageFormat("");
            messageFormat.applyPattern(exceptionMessage);
            message = messageFormat.format(arguments);
        }

        return message;
    }

}
