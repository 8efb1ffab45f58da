package com.telbevo.ems.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/***
 *
 * Loads the property for all the strings loaded from text files for multi language support.
 *
 */
public class ResourceBundleUtil {
    /**
     * Created lazily on the first getInstance call; the bundle cache exists only once the
     * constructor has run.
     */
    private static ResourceBundleUtil resourceBundleUtil = null;

    private static Map<String, ResourceBundle> resourceBundleMap;

    private static Properties errorCodeBundleMap = new Properties();

    private static final Log log = LogFactory.getLog(ResourceBundleUtil.class);

    // properties file name.
    private static final String PROPERTY_FILENAME = "messages";

    //Error code properties filename
    private static final String ERRORCODE_PROPERTY_FILENAME = "errorCodes.properties";

    private ResourceBundleUtil() {
        resourceBundleMap = new ConcurrentHashMap<String, ResourceBundle>();
    }

    public static synchronized ResourceBundleUtil getInstance() {

        if (resourceBundleUtil == null)
            resourceBundleUtil = new ResourceBundleUtil();

        return resourceBundleUtil;
    }

    private static void loadProperties(String language) {
        try {
            ResourceBundle resourceBundle;
            language = (language == null) ? "" : language;
            resourceBundle = ResourceBundle.getBundle(PROPERTY_FILENAME, new Locale(language));
            resourceBundleMap.put(language, resourceBundle);

            // Open errorcode properties file
            Resource errorCodeResource = new ClassPathResource(ERRORCODE_PROPERTY_FILENAME);
            // errorCodes.properties is read again each time a new language is loaded.
            // Properties.load merges into the same table, so later loads overwrite matching keys.
            try (InputStream errorCodes = errorCodeResource.getInputStream()) {
                errorCodeBundleMap.load(errorCodes);
            } catch (IOException excep) {
                log.error("Error loading error-code property --" + excep);
            }

        } catch (MissingResourceException e) {
            log.error("Error loading property file for language-" + language, e);
        } catch (IllegalArgumentException e) {
            log.error("Error loading property file for language-" + language, e);
        }
    }

    public String getMessage(String messageKey, String language, String... args) {
        String message = "";
        try {
            language = (language == null) ? "" : language;

            if (messageKey == null)
                return message;

            // If the bundle could not be loaded, no entry is added and the get below throws
            // NullPointerException. The last catch turns that into returning the key, and the next
            // call tries the load again.
            if (resourceBundleMap.get(language) == null) {
                loadProperties(language);
                message = resourceBundleMap.get(language).getString(messageKey);
            } else {
                message = resourceBundleMap.get(language).getString(messageKey);
            }


                // A call with no trailing arguments passes an empty array, not null, so formatting
                // runs; null (EMSException, which formats the pattern itself) leaves the pattern as
                // it is. MessageFormat treats single quotes as quoting, e.g. "don''t" yields "don't".
                if (args != null) {
                    MessageFormat messageFormat = new MessageFormat("");
                    messageFormat.applyPattern(message);
                    message = messageFormat.format(args);
                }

            // converting to UTF-8 format
            message = new String(message.getBytes("ISO-8859-1"), "UTF-8");

        } catch (MissingResourceException e) {
            log.error("Error occurred as messageKey: " + messageKey + " not found in properties file");
            message = messageKey;
        } catch (ClassCastException e) {
            log.error("Error occurred as value for the messageKey: " + messageKey + " is not String");
            message = messageKey;
        } catch (Exception e) {
            log.error("Error occurred getting message for the messageKey: " + messageKey, e);
            message = messageKey;
        }

        return message;
    }

    // Return the error-code for the EMS exception message
    public Integer getErrorCode(String messageKey) {
        // Codes come from errorCodes.properties, which is loaded with the first language, here if
        // no message has been read yet. A non-numeric entry throws NumberFormatException.
        if (messageKey == null || messageKey.equals(""))
            return EMSConstants.DEFAULT_ERROR_CODE;
        if (errorCodeBundleMap.isEmpty())
            loadProperties("");
        if (errorCodeBundleMap.get(messageKey) != null)
            return Integer.parseInt(((String) errorCodeBundleMap.get(messageKey)).trim());
        else
            return 999;//setting the error code as 999 if its value is not found in the list
    }

}
