/*
 * Loads one locale-specific properties file over HTTP in the constructor and then answers style
 * lookups against it. Each typed getter (width, x, colors, font) calls getStyleProperty, which
 * tries an applet- and component-specific key before a component-type default, then converts the
 * string. Any loading failure is swallowed, leaving the properties empty so that every getter
 * returns null.
 */
package com.telbevo.ems.hasp;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * Looks up applet component style properties (colors, fonts, sizes) from a
 * locale-specific style sheet properties file loaded from the server.
 *
 */
public class AppletStyleSheetManager {

	/**
	 * Applet names
	 */
	public static final String APPLET_RECYCLE = "recycle";
	public static final String APPLET_BURN = "burn";
	public static final String APPLET_CHECKIN = "checkin";
	public static final String APPLET_CHECKINC2V = "checkinc2v";
	public static final String APPLET_FINGERPRINT = "fingerprint";


	/**
	 * Component types
	 */

	public static final String COMPONENT_TYPE_LABEL = "label";
	public static final String COMPONENT_TYPE_BUTTON = "button";
	public static final String COMPONENT_TYPE_TABLE = "table";
	public static final String COMPONENT_TYPE_PANE = "pane";
	public static final String COMPONENT_TYPE_TEXTAREA = "textarea";
	public static final String COMPONENT_TYPE_PANEL = "panel";
	public static final String COMPONENT_TYPE_TAB = "tab";
	public static final String COMPONENT_TYPE_APPLET = "applet";

	/**
	 * Style property names.
	 */

	public static final String PROPERTY_BACKGROUND_COLOR = "background";
	public static final String PROPERTY_SELECTION_BACKGROUND_COLOR = "selection_background";
	public static final String PROPERTY_COLUMN_HEADER_BACKGROUND_COLOR = "column_header_background";
	public static final String PROPERTY_FOREGROUND_COLOR = "foreground";
	public static final String PROPERTY_FONT_FAMILY = "font.family";
	public static final String PROPERTY_FONT_SIZE = "font.size";
	public static final String PROPERTY_FONT_DECORATION = "font.decoration";
	public static final String PROPERTY_WIDTH = "width";
	private static final String PROPERTY_X = "x";

	/**
	 * Filled only by the five-argument constructor; it stays empty when the URL is malformed, the
	 * server is unreachable or the stream fails.
	 */
	protected Properties props = new Properties();
	protected String appletName = null;

	/**
	 * Leaves props empty and appletName null, so every lookup on such an instance returns null.
	 */
	public AppletStyleSheetManager() {
	}

	/**
	 * Creates a new AppletStyleSheetManager.
	 *
	 * @param baseUrl
	 *            The base URL of the server, including the
	 *            ending slash. Example http://localhost:8080/ems/
	 * @param appletName
	 *            The name of the applet.
	 * @param localeCode
	 *            The locale code used in the style sheet file name.
	 *
	 */
	public AppletStyleSheetManager(String baseUrl, String appletName,
			String localeCode) {
		this.appletName = appletName;
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			// e.g. http://localhost:8080/ems/applet/local/appletStyleSheet_en_US.properties
			URL url = new URL(baseUrl + "applet/local/appletStyleSheet_"
					+ localeCode + ".properties");
			conn = (HttpURLConnection) url.openConnection();
			in = conn.getInputStream();
			// Properties.load parses the stream as ISO 8859-1 key/value text; a partial read that
			// throws keeps whatever entries were already loaded.
			this.props.load(in);
		} catch (MalformedURLException e) {
		} catch (IOException e1) {
		} catch (RuntimeException e) {
		} finally {
			// The stream is closed before the connection is disconnected, and a failure in either
			// is ignored so the constructor never throws.
			try {
				if (in != null) {
					in.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Returns the component-specific property if defined, otherwise the
	 * component-type default.
	 */
	public String getStyleProperty(String componentType,
			String componentVariableName, String property) {

		// With appletName "burn", getStyleProperty("button", "okButton", "foreground") first looks
		// up "applet.button.burn.okButton.foreground".
		StringBuffer sb = new StringBuffer();
		sb.append("applet.");
		sb.append(componentType);
		sb.append(".");
		sb.append(this.appletName);
		sb.append(".");
		sb.append(componentVariableName);
		sb.append(".");
		sb.append(property);
		String s = sb.toString();
		String propVal = this.props.getProperty(s);
		if (propVal != null) {
			return propVal;
		}
		// Fallback key for the same call is "applet.button.foreground"; null is returned when
		// neither key exists.
		StringBuffer sbFallback = new StringBuffer();
		sbFallback.append("applet.");
		sbFallback.append(componentType);
		sbFallback.append(".");
		sbFallback.append(property);
		s = sbFallback.toString();
		propVal = this.props.getProperty(s);

		return propVal;
	}

	public Integer getWidth(String componentType, String componentVariableName) {
		String width = getStyleProperty(componentType, componentVariableName,
				PROPERTY_WIDTH);
		if (width != null) {
			try {
				// Surrounding whitespace is trimmed first; a non-numeric value such as "wide"
				// returns null instead of throwing.
				return new Integer(width.trim());
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	public java.awt.Color getForegroundColor(String componentType,
			String componentVariableName) {
		String colorVal = getStyleProperty(componentType,
				componentVariableName, PROPERTY_FOREGROUND_COLOR);
		if (colorVal != null) {
			colorVal = colorVal.trim();
			// Color.decode accepts forms like "#336699" or "0x336699"; an unparseable value throws
			// NumberFormatException to the caller, unlike the width and x getters, which return
			// null.
			return Color.decode(colorVal);
		}
		return null;
	}

	public java.awt.Color getBackgroundColor(String componentType,
			String componentVariableName) {

		String colorVal = getStyleProperty(componentType,
				componentVariableName, PROPERTY_BACKGROUND_COLOR);
		if (colorVal != null) {
			colorVal = colorVal.trim();
			return Color.decode(colorVal);
		}
		return null;
	}


	public java.awt.Color getSelectionBackgroundColor(String componentType,
												 String componentVariableName) {

		String colorVal = getStyleProperty(componentType,
				componentVariableName, PROPERTY_SELECTION_BACKGROUND_COLOR);
		if (colorVal != null) {
			colorVal = colorVal.trim();
			return Color.decode(colorVal);
		}
		return null;
	}

	public java.awt.Color getTableColumnHeaderBackgroundColor(String componentType,
												 String componentVariableName) {

		String colorVal = getStyleProperty(componentType,
				componentVariableName, PROPERTY_COLUMN_HEADER_BACKGROUND_COLOR);
		if (colorVal != null) {
			colorVal = colorVal.trim();
			return Color.decode(colorVal);
		}
		return null;
	}



	public Font getFont(String componentType, String componentVariableName) {

		String fontFamily = getStyleProperty(componentType,
				componentVariableName, PROPERTY_FONT_FAMILY);
		String fontSize = getStyleProperty(componentType,
				componentVariableName, PROPERTY_FONT_SIZE);
		String fontDecoration = getStyleProperty(componentType,
				componentVariableName, PROPERTY_FONT_DECORATION);

		// A font is built only when family, size and decoration are all defined; an unrecognised
		// decoration such as "underline" falls back to Font.PLAIN.
		if (fontSize != null && fontFamily != null && fontDecoration != null) {
			int style = Font.PLAIN;
			if (fontDecoration.trim().equalsIgnoreCase("plain")) {
				style = Font.PLAIN;
			} else if (fontDecoration.trim().equalsIgnoreCase("bold")) {
				style = Font.BOLD;
			} else if (fontDecoration.trim().equalsIgnoreCase("italic")) {
				style = Font.ITALIC;
			}

			// A non-integer size makes parseInt throw, and the catch turns that into null.
			try {
				return new Font(fontFamily, style, Integer.parseInt(fontSize.trim()));
			} catch (Exception e) {
				return null;
			}

		}

		return null;
	}

	/**
	 * Reads the private "x" property with the same trim-and-parse rule as getWidth, returning null
	 * when it is absent or non-numeric.
	 */
	public Integer getX(String componentType, String componentVariableName) {
		String x = getStyleProperty(componentType, componentVariableName,
				PROPERTY_X);
		if (x != null) {
			try {
				return new Integer(x.trim());
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

}
