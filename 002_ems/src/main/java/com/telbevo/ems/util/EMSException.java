package com.telbevo.ems.util;

import java.text.MessageFormat;

/**
 * The message passed to super is a lookup key, which getMessage resolves through
 * ResourceBundleUtil and formats with arguments. statusCode stays 0 unless set.
 */
public class EMSException extends Exception {

    private String[] arguments;

    public String[] getArguments() {
        return this.arguments;
    }

    private final ResourceBundleUtil errorMessage = ResourceBundleUtil.getInstance();
    private int statusCode = 0;

    public EMSException() {
        super();
    }

    public EMSException(String message) {
        super(message);
    }

    public EMSException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public EMSException(String message, String... arguments) {
        super(message);
        this.arguments = arguments;
    }

    public EMSException(String message, int statusCode, String... arguments) {
        super(message);
        this.statusCode = statusCode;
        this.arguments = arguments;
    }

    /**
     * Returns the raw key, not the resolved text.
     */
    public String getMessageCode() {
        return super.getMessage();
    }

    @Override
    public String getMessage() {
        String result = "An error occured while performing operation.";

        if (super.getMessage() != null && !super.getMessage().equals("")) {
            // A key with no bundle text falls through to returning the key itself.
            String message = errorMessage.getMessage(super.getMessage(), "", new String[0]);
            if (message != null && !message.equals("")) {
                MessageFormat format = new MessageFormat("");
                // The resolved text is a MessageFormat pattern, so single quotes escape and a
                // malformed pattern throws IllegalArgumentException.
                format.applyPattern(message);

                String[] formatArgs = null;
                if (this.arguments != null) {
                    formatArgs = this.arguments;
                }

                // With null arguments, placeholders stay literal, e.g. "Contract {0}" formats as
                // "Contract {0}".
                result = format.format(formatArgs);
            }
            else {
                result = super.getMessage();
            }
        }

        return result;
    }

    public String getMessage(String defaultText) {
        String result = "An error occured while performing operation.";

        if (super.getMessage() != null && !super.getMessage().equals("")) {
            // Same as getMessage() except that defaultText is the lookup fallback.
            String message = errorMessage.getMessage(super.getMessage(), defaultText, new String[0]);
            if (message != null && !message.equals("")) {
                MessageFormat format = new MessageFormat("");
                format.applyPattern(message);

                String[] formatArgs = null;
                if (this.arguments != null) {
                    formatArgs = this.arguments;
                }

                result = format.format(formatArgs);
            }
            else {
                result = super.getMessage();
            }
        }

        return result;
    }

    public Integer getErrorCode() {
        if (super.getMessage() != null && !super.getMessage().equals("")) {
            return errorMessage.getErrorCode(super.getMessage());
        }
        else {
            // Returns 100 when there is no key to look up.
            return 100;
        }
    }
    
    public int getStatusCode() {
        return this.statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
