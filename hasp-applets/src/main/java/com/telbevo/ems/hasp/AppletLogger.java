package com.telbevo.ems.hasp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A debug/error logger for client-side applet messages.
 *
 * Logging is switched on by placing a file named "ems_debug.log" or "ems_error.log" in the
 * log directory passed to the constructor. If "ems_debug.log" is present, debug and error
 * messages are appended to it; if only "ems_error.log" is present, only error messages are
 * appended to that file. Without either file nothing is logged.
 */
public class AppletLogger {

	public final static int DEBUG_LEVEL_NONE = 0;  // NO logging enabled
	public final static int DEBUG_LEVEL_ERROR = 1; //only errors logged
	public final static int DEBUG_LEVEL_DEBUG = 2; // debug + errors logged

	public final static String errLogFileName = "ems_error.log";
	public final static String debugLogFileName = "ems_debug.log";

	protected int debugLevel = DEBUG_LEVEL_NONE;
	protected String appletName = null;
	protected String logDirPath = null;

	protected File errLog = null;
	protected File debugLog = null;
	protected File workingFile = null;

	/**
	 * The log level is decided once, here; creating or deleting an indicator file later does not
	 * change what this instance writes.
	 */
	public AppletLogger(Class appletClass, String logDirPath) {
		this.appletName = appletClass.getName();
		this.logDirPath = logDirPath;
		setDebugLevelByFileIndicator();
		setLogFileByDebugLevel();

	}

	public int getDebugLevel() {
		return debugLevel;
	}

	private void setLogFileByDebugLevel() {

		if (debugLevel == DEBUG_LEVEL_ERROR) {
			errLog = new File(this.logDirPath + "/" + errLogFileName);
			workingFile = errLog;
		} else if (debugLevel == DEBUG_LEVEL_DEBUG) {

			debugLog = new File(this.logDirPath + "/" + debugLogFileName);
			workingFile = debugLog;
		}

	}

	private void setDebugLevelByFileIndicator() {

		File dir = this.logDirPath == null ? null : new File(this.logDirPath);
		boolean isErrLogFound = false;
		boolean isDebugLogFound = false;

		// A missing path, a path that is not a directory, or a failed listing leaves the level at
		// NONE, so nothing is ever written.
		if (dir == null || dir.exists() == false || dir.isDirectory() == false) {
			return;
		}

		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {

			// Names must match exactly, including case; a file in a subdirectory does not count.
			if (files[i].getName() != null
					&& files[i].getName().equals(errLogFileName)) {
				isErrLogFound = true;
			}

			if (files[i].getName() != null
					&& files[i].getName().equals(debugLogFileName)) {
				isDebugLogFound = true;
			}

		}

		// When both indicator files exist, the debug file wins: errors then go to ems_debug.log,
		// and ems_error.log stays untouched.
		if (isDebugLogFound && isErrLogFound) {
			this.debugLevel = DEBUG_LEVEL_DEBUG;
		} else if (isDebugLogFound) {
			this.debugLevel = DEBUG_LEVEL_DEBUG;
		} else if (isErrLogFound) {
			this.debugLevel = DEBUG_LEVEL_ERROR;
		}

	}

	/**
	 * Appends a message to the working log file as UTF-8. I/O and runtime
	 * errors are silently ignored.
	 *
	 * @param what The message to write
	 */
	private synchronized void writeToFile(final String what) {
		FileOutputStream out = null;
		try {
				// The file is opened and closed on every call. Append mode keeps earlier lines,
				// and the file is created again if it was removed while running.
				out = new FileOutputStream(this.workingFile, true); // append
				out.write(what.getBytes("UTF-8"));
				out.flush();
		} catch (FileNotFoundException fnf) {
			// expected when we don't have write permission to the file
		} catch (IOException io) {
		}
		catch (RuntimeException re) {
		}
		finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {

			}

		}

	}

	public void debug(String msg) {

		if (this.debugLevel != DEBUG_LEVEL_DEBUG) {
			return;
		}

		// workingFile is set only for levels ERROR and DEBUG, so this matches the level check
		// above.
		if (this.workingFile == null) {
			return;
		}

		writeToFile(formatMessage(msg));
		writeToFile("\r\n");

	}


	public void error(Throwable e) {

		if (this.debugLevel == DEBUG_LEVEL_NONE) {
			return;
		}

		if (this.workingFile == null) {
			return;
		}

		writeToFile(formatMessage(stacktrace2String(e)));
		writeToFile("\r\n");

	}

	public void error(String msg, Throwable e) {

		if (this.debugLevel == DEBUG_LEVEL_NONE) {
			return;
		}

		if (this.workingFile == null) {
			return;
		}



		String formattedMsg = formatMessage(msg);
		formattedMsg += " " + stacktrace2String(e);

		writeToFile(formattedMsg);
		writeToFile("\r\n");


	}




	/**
	 * Line layout: timestamp, " :: ", applet class name, " :: ", message.
	 */
	private String formatMessage(String msg) {
		StringBuffer sb = new StringBuffer();
		sb.append(createDateTimeString());
		sb.append(" :: ");
		sb.append(this.appletName);
		sb.append(" :: ");
		sb.append(msg);
		return sb.toString();
	}

	private String createDateTimeString() {
		Date date = new Date();
		// A new formatter is built per call because SimpleDateFormat is not thread-safe. An empty
		// stamp is returned only if formatting throws.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return sdf.format(date);
		} catch (Exception e) {

		}
		return "";
	}

	private String stacktrace2String(Throwable e) {
		StackTraceElement[] stacksElements = e.getStackTrace();
		StringBuffer sb = new StringBuffer();
		sb.append(e.getMessage());
		sb.append("\r\n");
		if (stacksElements == null || stacksElements.length <= 0) {
			return sb.toString();
		}

		for (int i = 0; i < stacksElements.length; i++) {

			sb.append("\t ");
			sb.append(stacksElements[i].getClassName());
			sb.append(".");
			sb.append(stacksElements[i].getMethodName());
			sb.append(" :: Line number ");
			// getLineNumber is negative when the line is unknown or the frame is native.
			sb.append(stacksElements[i].getLineNumber());
			sb.append("\r\n");
		}

		return sb.toString();
	}

}
