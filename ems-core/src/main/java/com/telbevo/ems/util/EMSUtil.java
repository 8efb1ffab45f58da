package com.telbevo.ems.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Properties;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * XML conversions, date helpers and the EMS properties shared by the license generators.
 */
public class EMSUtil {

    private static final Log log = LogFactory.getLog(EMSUtil.class);

    /**
     * ems.properties from the class path, loaded on first use. A missing file leaves it empty.
     */
    private static Properties emsProperties = null;

    /**
     * JAXB_FRAGMENT omits the XML declaration so the result can be embedded. Any failure,
     * including a null object, becomes error.licenseGeneratorInputException.
     */
    public static String convertObjectData2xml(Object objData) throws EMSException {
        try {
            StringWriter msgWriter = new StringWriter();
            Marshaller m = JAXBContext.newInstance(objData.getClass()).createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            m.setProperty(Marshaller.JAXB_FRAGMENT, true);
            m.marshal(objData, msgWriter);
            return msgWriter.getBuffer().toString();
        } catch (Exception e) {
            log.error("Error in converting object to xml:", e);
            throw new EMSException("error.licenseGeneratorInputException");
        }
    }

    /**
     * Binds the XML to the given class, without DTDs or external entities. Any failure, including
     * null text, becomes error.licenseGeneratorInputException.
     */
    public static Object convertXml2Object(String xml, Class<?> objClass) throws EMSException {
        try {
            Unmarshaller unmarshaller = JAXBContext.newInstance(objClass).createUnmarshaller();
            XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            return unmarshaller.unmarshal(xmlInputFactory.createXMLStreamReader(new StringReader(xml)));
        } catch (Exception e) {
            log.error("Error in converting xml to object:", e);
            throw new EMSException("error.licenseGeneratorInputException");
        }
    }

    /**
     * The last millisecond of the day of the given time, in the default time zone.
     */
    public static long convertToDayEnd(long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * A property of EMSConstants.EMS_PROP_FILE, or null when it is not set.
     */
    public static synchronized String getEMSProperty(String key) {
        if (emsProperties == null) {
            emsProperties = new Properties();
            try (InputStream in = EMSUtil.class.getClassLoader().getResourceAsStream(EMSConstants.EMS_PROP_FILE)) {
                if (in != null)
                    emsProperties.load(in);
            } catch (IOException e) {
                log.error("Error loading " + EMSConstants.EMS_PROP_FILE, e);
            }
        }
        return emsProperties.getProperty(key);
    }

    /**
     * Hook applied to every license definition before it goes to the license generation library.
     * The definition is passed on as it is; null stays null.
     */
    public static String patchLicense(String licenseDefinition) {
        return licenseDefinition;
    }

    /**
     * A namespace-unaware factory that refuses DTDs, like the XML parsing above.
     */
    public static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory;
    }
}
