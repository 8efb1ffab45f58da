/*
 * Static helpers that check whether the Hasp Java bridge DLL, vendor DLLs and the local
 * license-manager runtime on a Windows client are missing or older than versions a server reports,
 * and that download and swap in DLL files. Server values come from GET requests to a controller
 * URL with query flags (ver, rtv, rtj), mostly carrying the caller's JSESSIONID as a cookie;
 * bodies are read as UTF-8 with line breaks dropped. Local versions come either from a temporary
 * VBScript run through cscript that reads a file's version, or from the Hasp API and its XML info
 * queries, parsed with DOM. Every is-older check ends in isOlderVersion, which compares dotted
 * versions part by part. renameNewVersionDlls replaces each DLL in the JRE bin directory that has
 * a sibling .dll_tmp file.
 */
package com.telbevo.ems.hasp;

import Aladdin.Hasp;
import Aladdin.HaspApiVersion;
import Aladdin.HaspStatus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HaspDllInstallTool {
	
	/**
	 * 
	 * @return
	 * path to java bin/jre directory, if bin/jre not foud retrun null 
	 */
	public static String getJRELibPath() {
		String libPath = System.getProperty( "java.library.path" );
		
		// Splits on ';', the Windows path-list separator, so on other platforms the whole property
		// is one token.
		StringTokenizer st = new StringTokenizer( libPath , ";" );
		
		if( st != null ) {
			while( st.hasMoreTokens() ) {
				String s = st.nextToken();
				
				// The returned path is lowercased, e.g. "C:\Program Files\Java\jre7\bin" comes
				// back as "c:\program files\java\jre7\bin", and callers append DLL names to it as
				// is.
				s = s.toLowerCase();
				
				// The first entry holding both a separator-prefixed "jre" and "bin" wins; later
				// matching entries are never looked at.
				if( s.contains( File.separator + "jre" ) && s.contains( File.separator  + "bin" ) ) {
					return s;
				}
					
					
			}
		}
		
		
		return null;
	}

	/**
	 * 
	 * @param versionFromServer
	 * @param logger
	 * @return
	 * true if installed dll version is older that the server version, false otherwis 
	 */
	public static boolean isOlderJavaDllInstalled(String versionFromServer , AppletLogger logger ) throws Exception {
		
		if( logger != null )
			logger.debug(  "HaspDllInstallTool.isOlderJavaDllInstalled() -> starting version check..." );
		
		// getDllVersion runs a script to read the file version of HASPJava.dll in the JRE bin
		// directory, and gives null when no version line comes back.
		String localHaspJavaDllPath = getJRELibPath() + File.separator + "HASPJava.dll";
		
		String localDllVersion  = getDllVersion( localHaspJavaDllPath );

		if( logger != null )
			logger.debug( "HaspDllInstallTool.isOlderJavaDllInstalled() -> HaspJavaServerVersion ="+versionFromServer +
						"HaspJavaClientVersion="+localDllVersion );
			
		
		// No version found counts as older
		if( localDllVersion == null || isOlderVersion( localDllVersion , versionFromServer ) ) {
			return true;
		}
		
		
		// Equal or newer local versions need no update; e.g. local 7.1 against server 7.1.0
		// compares equal, since a missing part counts as 0.
		return false;
		
		
	}
	
	/**
	 * 
	 * @param libPath
	 * @return
	 * true if libPath directory contains HaspJavaDLL
	 * @throws Exception 
	 * if libPath is not valid throw exception
	 */
	public static boolean isDllExistInPath( String libPath ) throws Exception {
		
		 File dllDir = new File( libPath );
		
		
		
		// A path that is not an existing directory gives an exception, not false, so a bad library
		// path is told apart from a missing DLL.
		if( !dllDir.isDirectory() ) {
			throw new Exception( "Error finding runtime library path" );
		}
		
		File[] files = dllDir.listFiles();
		// listFiles gives null when the directory cannot be read; that and an empty directory both
		// yield false.
		if( files != null && files.length > 0 ) {
			for( int i = 0 ; i < files.length ; i++ )  {
				// The name must match exactly, including case.
				if( files[i].getName() != null
					&& files[i].getName().equals( "HASPJava.dll" ) ) {
					return true;
				}
				
				
			}
		}
		else {
			return false;
		}
		
		
		
		return false;
		
	}
	
	/**
	 * Same as the one-argument overload, but looks for dllName, matched exactly and
	 * case-sensitively.
	 */
	public static boolean isDllExistInPath( String libPath , String dllName ) throws Exception {
		
		 File dllDir = new File( libPath );
		
		
		
		if( !dllDir.isDirectory() ) {
			throw new Exception( "Error finding runtime library path" );
		}
		
		File[] files = dllDir.listFiles();
		if( files != null && files.length > 0 ) {
			for( int i = 0 ; i < files.length ; i++ )  {
				if( files[i].getName() != null
					&& files[i].getName().equals( dllName ) ) {
					return true;
				}
				
				
			}
		}
		else {
			return false;
		}
		
		
		
		return false;
		
	}
	
	/**
	 * Downloads pathOnServer with the session cookie and writes the whole body to pathOnClient,
	 * which is created or overwritten.
	 */
	public static void saveFileGottenFromServer(String pathOnServer , String pathOnClient, String jSessionId) throws Exception {
		
		
		URL url = new URL( pathOnServer );
		
		HttpURLConnection uc = null;
		InputStream in = null;
		FileOutputStream out = null;
		
		try {
			uc = (HttpURLConnection)url.openConnection();
			uc.setRequestProperty("Cookie", "JSESSIONID=" + jSessionId);
			// The whole body is buffered in one array sized from the Content-Length header, so the
			// response must carry that header.
			int contentLength = uc.getContentLength();
            in = new BufferedInputStream(uc.getInputStream());
           
            byte[] data = new byte[contentLength];
            int bytesRead = 0;
            int offset = 0;
            // read may return fewer bytes than asked, so the loop keeps filling from offset until
            // the buffer is full or the stream ends.
            while (offset < contentLength) {
              bytesRead = in.read(data, offset, data.length - offset);
              if (bytesRead == -1)
                break;
              offset += bytesRead;
            }
            in.close(); 

            // A short body, e.g. 800 of 1000 bytes, throws here before any output file is opened,
            // so no partial file is written.
            if (offset != contentLength) {
              throw new IOException("Only read "+offset+" bytes; Expected "+ contentLength +" bytes");
            }
            
            out = new FileOutputStream( pathOnClient );
            out.write( data );
            out.flush();
		}
		finally {
			// in was already closed above; closing a closed BufferedInputStream again does
			// nothing, and this covers the exception paths.
			if( in != null ) {
				in.close();
			}
			if( out != null ) {
				out.close();
			}
			if( uc != null ) {
				uc.disconnect();
			}
		}
		
		
	}
	
	/**
	 * Same download as the overload above, but sends no session cookie.
	 */
	public static void saveFileGottenFromServer(String pathOnServer , String pathOnClient) throws Exception {
		
		
		URL url = new URL( pathOnServer );
		
		HttpURLConnection uc = null;
		InputStream in = null;
		FileOutputStream out = null;
		
		try {
			uc = (HttpURLConnection)url.openConnection();
			
			int contentLength = uc.getContentLength();
            in = new BufferedInputStream(uc.getInputStream());
           
            byte[] data = new byte[contentLength];
            int bytesRead = 0;
            int offset = 0;
            while (offset < contentLength) {
              bytesRead = in.read(data, offset, data.length - offset);
              if (bytesRead == -1)
                break;
              offset += bytesRead;
            }
            in.close(); 

            if (offset != contentLength) {
              throw new IOException("Only read "+offset+" bytes; Expected "+ contentLength +" bytes");
            }
            
            out = new FileOutputStream( pathOnClient );
            out.write( data );
            out.flush();
		}
		finally {
			if( in != null ) {
				in.close();
			}
			if( out != null ) {
				out.close();
			}
			if( uc != null ) {
				uc.disconnect();
			}
		}
		
		
	}
	
	/**
	 * Reads the file version of a dll by running a temporary VBScript that writes it to a temporary file.
	 * @return
	 * the version found, or null if none
	 */
	public static String getDllVersion( String dllPath ) throws Exception {
		File script = null;
		File result = null;
		String version = null;
		BufferedReader rd = null;
		
		Random rand = new Random();
		// The random number only prefixes the temp names; createTempFile itself makes each name
		// unique.
		int ii = rand.nextInt(7000);
		
		// Both files are created before the script runs, so the result file exists, empty, even
		// when the script writes nothing.
		script = File.createTempFile("x_"+ii, ".vbs");
		result = File.createTempFile("z_"+ii, ".txt");
		
		try {
			OutputStreamWriter osw = null;
			try {
				osw = new OutputStreamWriter( new FileOutputStream( script ), "UTF-8" );
				StringBuilder cmd = new StringBuilder();
				cmd.append("Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\r\n");
				cmd.append("dim x \r\n" );
				// dllPath goes inside a VBScript string literal, so it must not contain a double
				// quote.
				cmd.append("x = objFSO.GetFileVersion(\"") .append( dllPath ).append("\")\r\n");
				cmd.append("dim objSFO,objTextFile \r\n");
				cmd.append("Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\r\n");
				// The script creates the result file anew and opens it for writing, then writes
				// the version as one line.
				cmd.append("objFSO.CreateTextFile(\"").append( result.getAbsolutePath() ).append("\")\r\n");
				cmd.append("Set objTextFile = objFSO.OpenTextFile(\"").append( result.getAbsolutePath() ).append("\",2,0)\r\n");
				cmd.append("objTextFile.WriteLine(x)\r\n");
				cmd.append("objTextFile.close()\r\n");
				cmd.append("set objTextFile= nothing\r\n");
				cmd.append("set objFSO  = nothing");
				osw.append(cmd);
			}
			finally  {
				if( osw != null )
					osw.close();
				
			}
			
			
			
			
			// cmd.exe runs cscript on the script file; the script's result goes only to the result
			// file, not to the process output.
			Process process = Runtime.getRuntime().exec("cmd.exe /c" + 
									"cscript \"" + 
									script.getAbsolutePath() + "\"");
									
			
			//Wait until the script has written the result file
			process.waitFor();
			
			 // Read only after waitFor returns, when the script has finished writing.
			 rd = new BufferedReader( new InputStreamReader( new FileInputStream( result ) , "UTF-8" ));
			
			String s = null;
			
			while ((s = rd.readLine()) != null) {
				if( s.matches("^[\\d\\.]+$" ) ) {
					// Returning here still runs the finally block, so both temp files are deleted.
					return s;
				}
					
				
			}
			
			
		}
		finally {
			// A close failure is ignored so that deleting the temp files still happens.
			try {
				if( rd != null )
					rd.close();
			}
			catch( IOException ioe ) {
			}
			
			if( script != null )
				script.delete();
			
			if( result != null )
				result.delete();
		}

		// Still null here: no line looked like a version.
		return version;
	}

	/**
	 * Removes every dot and reads the digits as one number, e.g. "1.2.3" gives 123 and "1.10"
	 * gives 110; a non-digit part throws NumberFormatException.
	 */
	public static long version2Number( String version ) {
		version = version.trim();
		version = version.replaceAll( "\\." , "" );
		
		return  Long.parseLong( version );
	}

	/**
	 * Compares two dotted versions part by part as numbers, a missing part counting as 0: 2.0.0 is
	 * newer than 1.10.0.
	 * @return true if version is older than other
	 */
	private static boolean isOlderVersion( String version , String other ) {
		// Splits on literal dots after trimming, e.g. "6.50.1" gives [6, 50, 1].
		String[] parts = version.trim().split( "\\." );
		String[] otherParts = other.trim().split( "\\." );
		// Runs over the longer of the two arrays; the shorter one is padded with 0.
		for( int i = 0 ; i < parts.length || i < otherParts.length ; i++ ) {
			// A part that is not a whole number, e.g. "1.0a", throws NumberFormatException.
			long part = i < parts.length ? Long.parseLong( parts[i] ) : 0;
			long otherPart = i < otherParts.length ? Long.parseLong( otherParts[i] ) : 0;
			if( part != otherPart ) {
				// The first differing part decides: 6.50 against 6.50.1 compares 0 with 1 in the
				// third part, so it is older.
				return part < otherPart;
			}
		}
		// All parts equal, so not older.
		return false;
	}
	
	
	
	public static boolean isRuntimeExeExists(AppletLogger logger) throws Exception {
		// CommonProgramFiles is read from the environment; unlike most methods here, logger must
		// be non-null.
		String commonFiles =  System.getenv( "CommonProgramFiles" );
		 
		
		 logger.debug( "HaspDllInstallTool.isRuntimeExeExists() -> Checking if runtime is installed on the machine..." );
		 logger.debug( "HaspDllInstallTool.isRuntimeExeExists() -> commonFiles = " + commonFiles );
		 // First checks the newer runtime directory; existence of the directory alone counts as
		 // installed.
		 commonFiles = commonFiles + File.separator +  "SafeNet Sentinel/Sentinel LDK";
		 logger.debug( "HaspDllInstallTool.isRuntimeExeExists() -> ldk dir = " + commonFiles );
		 
		  
		 File ldkDir = new File( commonFiles );
		 
		 if( ldkDir.exists() ) {
			 logger.debug( "HaspDllInstallTool.isRuntimeExeExists() -> ldk dir found, which means that runtime exists on the machine" );
			 return true;
		 }
		 
		 logger.debug( "HaspDllInstallTool.isRuntimeExeExists() -> ldk dir not exists, which means that runtime DOES NOT exists on the machine, I will now check the older location at Aladdin Shared/HASP" );
		 
		  // Then the older runtime directory under the same common-files root.
		  if( isRuntimeExeExistsAtOlderLocation(logger) ) {
			  return true;
		  }
		  
		  // Last, the older directory under the 32-bit program files tree.
		  return isRuntimeExeExistsOn64Bit(logger);
		  
		
		
		 
	}
	
	private static boolean isRuntimeExeExistsAtOlderLocation(AppletLogger logger) throws Exception {
		String commonFiles =  System.getenv( "CommonProgramFiles" );
		 
		
		 logger.debug( "HaspDllInstallTool.isRuntimeExeExistsAtOlderLocation() -> Checking if runtime is installed on the machine..." );
		 logger.debug( "HaspDllInstallTool.isRuntimeExeExistsAtOlderLocation() -> commonFiles = " + commonFiles );
		 commonFiles = commonFiles + File.separator +  "Aladdin Shared/HASP";
		 logger.debug( "HaspDllInstallTool.isRuntimeExeExists() -> ldk dir = " + commonFiles );
		 
		  
		 File ldkDir = new File( commonFiles );
		 
		 if( ldkDir.exists() ) {
			 logger.debug( "HaspDllInstallTool.isRuntimeExeExistsAtOlderLocation() -> ldk old dir found, which means that runtime exists on the machine will now continue to version check" );
			 return true;
		 }
		 
		 logger.debug( "HaspDllInstallTool.isRuntimeExeExistsAtOlderLocation() -> ldk old dir not exists, which means that runtime DOES NOT exists on the machine" );
		 return false;
		
	}
	
	private static boolean isRuntimeExeExistsOn64Bit(AppletLogger logger) throws Exception {
		String commonFiles =  System.getenv( "CommonProgramFiles" );
		 
		
		 logger.debug( "HaspDllInstallTool.isRuntimeExeExistsAtOlderLocation() -> Checking if runtime is at 64 bit location" );
		 // Turns e.g. "C:\Program Files\Common Files" into "C:\Program Files (x86)\Common Files"
		 // before appending the older directory.
		 commonFiles = commonFiles.replaceAll( "Program Files" , "Program Files (x86)" );
		 commonFiles = commonFiles + File.separator +  "Aladdin Shared/HASP";
		 logger.debug( "HaspDllInstallTool.isRuntimeExeExistsAtOlderLocation() -> path to look for = " + commonFiles );
		 
		  
		 File ldkDir = new File( commonFiles );
		 
		 if( ldkDir.exists() ) {
			 logger.debug( "HaspDllInstallTool.isRuntimeExeExistsOn64Bit() -> ldk dir found, which means that runtime exists on the machine will now continue to version check" );
			 return true;
		 }
		 
		 logger.debug( "HaspDllInstallTool.isRuntimeExeExistsOn64Bit() -> ldk  dir not exists, which means that runtime DOES NOT exists on the machine" );
		 return false;
		
	}

	/**
	 * Returns true when a file in files, after trimming its name, has exactly filename; a null
	 * array gives false and logger must be non-null.
	 */
	protected static boolean isFileExists( String filename, File[] files ,AppletLogger logger) {
		if( files == null ) {
			logger.debug( "HaspDllInstallTool.isFileExists() -> files are null!" );
			
			return false;
		}
		
		logger.debug( "HaspDllInstallTool.isFileExists() -> file name to check = " + filename );
		logger.debug( "HaspDllInstallTool.isFileExists() -> number of files in path to search = " + files.length );
		
		for( int i = 0 ; i < files.length ; i++ ) {
			if( files[i].getName() != null ) {
				// Every name checked is logged, even after the match is found further on.
				logger.debug( files[i].getName() );
			}
			
			if( files[i].getName() != null && files[i].getName().trim().equals( filename ) ) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Asks the controller for the DLL versions of the given vendors, sending the session cookie,
	 * and parses the reply into a vendor-to-version map.
	 */
	public static Map<String, String> getDllVersionsFromServer( String vendorsString , String controllerPath, String jSessionId, AppletLogger logger) throws Exception {
		
		// vendorsString is appended unencoded, so it must already be URL-safe.
		URL url = new URL( controllerPath + "?ver=true&v=" + vendorsString );
		
		if( logger != null ) {
			logger.debug( "getDllVersionsFromServer() -> url = " + controllerPath + "?ver=true&v=" + vendorsString  );
		}
		
		
		HttpURLConnection uc = null;
		 BufferedReader in = null;
			FileOutputStream out = null;
			
			try {
				StringBuffer sb = new StringBuffer();
				uc = (HttpURLConnection)url.openConnection();
				uc.setRequestProperty("Cookie", "JSESSIONID=" + jSessionId);
				in =new BufferedReader  (new InputStreamReader (uc.getInputStream(), "UTF-8"));
				
				String line = null;
				// Lines are joined with no separator, so line breaks in the reply vanish before
				// parsing.
				while((line= in.readLine()) != null) {
					sb.append(line);
				}
				
				String data = sb.toString();
				
				if( logger != null ) {
					logger.debug( "HaspDllInstallTool.getDllVersionsFromServer() -> data = " + data  );
				}
				
					if( data != null  ) {
					
						// toString never yields null, so the parsed map, possibly empty, is what
						// comes back.
						return dllVersionDataStr2Map(data);						
					}
				
				
			}
			finally {
				
				if( in != null ) {
					in.close();
				}
				if( out != null ) {
					out.close();
				}
				if( uc != null ) {
					uc.disconnect();
				}
			}
				
		
		
		
		
		return null;
		
	}
	
	
	/**
	 * Calls controllerPath as given, with the session cookie, and reports whether the reply is the
	 * word "true".
	 */
	public static boolean isUpgradeToLatestRTE(String controllerPath, String jSessionId, AppletLogger logger) throws Exception {
		
		URL url = new URL( controllerPath );
		
		if( logger != null ) {
			logger.debug( "getUpgradeToLatestRTE() -> url = " + controllerPath );
		}
		
		
		HttpURLConnection uc = null;
		 BufferedReader in = null;
			FileOutputStream out = null;
			
			try {
				StringBuffer sb = new StringBuffer();
				uc = (HttpURLConnection)url.openConnection();
				uc.setRequestProperty("Cookie", "JSESSIONID=" + jSessionId);
				in =new BufferedReader  (new InputStreamReader (uc.getInputStream(), "UTF-8"));
				
				String line = null;
				while((line= in.readLine()) != null) {
					sb.append(line);
				}
				
				String data = sb.toString();
				
				if( logger != null ) {
					logger.debug( "HaspDllInstallTool.getUpgradeToLatestRTE() -> data = " + data  );
				}
				
					// Matches "true" in any case, with surrounding whitespace ignored; any other
					// reply, including an empty one, gives false.
					if( data != null  && data.trim().equalsIgnoreCase("true"))  {
					
						return true;						
					}
					
				
				
			}
			catch( Throwable e ) {
				if( logger != null ) {
					logger.debug( "Exception In isUpgradeToLatestRTE() -> :::: = " + e  );
				}
				
				return false;
			}
			finally {
				
				if( in != null ) {
					in.close();
				}
				if( out != null ) {
					out.close();
				}
				if( uc != null ) {
					uc.disconnect();
				}
			}
			
			return false;
			
		
		
		
	}
	
	/**
	 * Same request and parsing as the overload above, but sends no session cookie.
	 */
	public static Map<String, String> getDllVersionsFromServer( String vendorsString , String controllerPath) throws Exception {
		
		URL url = new URL( controllerPath + "?ver=true&v=" + vendorsString );
		
		HttpURLConnection uc = null;
		 BufferedReader in = null;
			FileOutputStream out = null;
			
			try {
				StringBuffer sb = new StringBuffer();
				uc = (HttpURLConnection)url.openConnection();
				in =new BufferedReader  (new InputStreamReader (uc.getInputStream(), "UTF-8"));
				
				String line = null;
				while((line= in.readLine()) != null) {
					sb.append(line);
				}
				
				String data = sb.toString();
				
				if( data != null ) {
					return dllVersionDataStr2Map(data);
				}
				
				
			}
			finally {
				
				if( in != null ) {
					in.close();
				}
				if( out != null ) {
					out.close();
				}
				if( uc != null ) {
					uc.disconnect();
				}
			}
				
		
		
		
		
		return null;
		
	}
	
	protected static Map<String, String> dllVersionDataStr2Map( String str ) {
		Map<String, String> map = new HashMap<String, String>();
		// StringTokenizer treats each character of ";;;" as a delimiter, so any single ';' splits
		// entries and runs of them give no empty tokens.
		StringTokenizer st = new StringTokenizer( str , ";;;" );
		
		while( st.hasMoreTokens() ) {
			String versionData = st.nextToken();
			
			if( versionData != null ) {
				// Likewise any '@' splits key from value, so neither may contain '@'; a third
				// piece is ignored.
				StringTokenizer st2 = new StringTokenizer( versionData , "@@@" );
				
				String key = null;
				String val = null;
				
				if( st2.hasMoreElements() ) {
					key = st2.nextToken();
				}
				if( st2.hasMoreElements() ) {
					val = st2.nextToken();
				}
				
				// An entry with no value is dropped; a repeated key keeps the later value.
				if( key != null && val != null ) {
					map.put( key , val );
				}
			}
		}
		
		return map;
	}
	
	
	public static boolean isOlderDllVersionInstalled(String versionFromServer , Hasp hasp , String vendorCode, AppletLogger logger, String vendorId) throws Exception {
		
		if( logger != null )
			logger.debug(  "HaspDllInstallTool.isOlderDllVersionInstalled() -> starting version check..." );
		
		String dllVersion = "" ;
		
		// For this vendor id the version is the file version of a DLL in the JRE bin directory,
		// read by script; other vendors ask the Hasp API.
		if( vendorId.equalsIgnoreCase("37515")) {
			String localDllPath = getJRELibPath() + File.separator + "hasp_windows_demo.dll";
			dllVersion  = getDllVersion( localDllPath );
			
		}
		else {
			// The Hasp API is asked for its version under vendorCode; hasp and vendorCode must be
			// non-null here.
			HaspApiVersion hv = hasp.getVersion(vendorCode);
			
			
			      int major = hv.majorVersion();
			      
			      // Each accessor is followed by getLastError, and any status other than OK throws
			      // an exception whose message is the status number.
			      int status = hasp.getLastError();

			      if(status != HaspStatus.HASP_STATUS_OK)
			        throw new Exception("" + status);
			      
			      
			      
			      int minor = hv.minorVersion();

			      status = hasp.getLastError();

			      if(status != HaspStatus.HASP_STATUS_OK)
			         throw new Exception("" + status);
			      
			       
			       
			       int build = hv.buildNumber();

			       status = hasp.getLastError();

			       if(status != HaspStatus.HASP_STATUS_OK) {
			        throw new Exception("" + status);
			       }
			       
			       if( logger != null )
			    	   logger.debug(  "isOlderDllVersionInstalled() -> hasp.getVersion() for vendor code starting with = " + vendorCode.substring( 0 , 3 ) + "= major:" + major + " minor:" + minor + " build: " + build );
		       	
			       // The third part is always 1, e.g. major 7, minor 10, build 1234 gives
			       // "7.10.1.1234", to compare with the server's four-part versions.
			       dllVersion = major + "." + minor + "." + "1" + "." + build;
		}
		
		
		if( logger != null )
				logger.debug(   "HaspDllInstallTool.isOlderDllVersionInstalled() -> dll version on client = " + dllVersion + ":: dll version from server = " + versionFromServer );
		
		// No version found (a missing dll) counts as older, as for HASPJava.dll
		if( dllVersion == null || isOlderVersion( dllVersion , versionFromServer ) ) {
			return true;
		}
		
		return false;
	}
	
	public static String getRuntimeVersion( Hasp hasp , String vendorCode ) {
		
		  // The scope limits the query to the license manager on localhost.
		  String scope=
				           "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
				           "<haspscope>\n" +
				              "<license_manager hostname=\"localhost\" />\n" +
				           "</haspscope>\n";
		
		// The query returns the license manager's version under a hasp_info root.
		String query="<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
		           "<haspformat  root=\"hasp_info\">\n" +
		              "<license_manager>\n" +
		              	 "<element name=\"version\" />\n" +
		              "</license_manager> \n" +
		           "</haspformat>\n"; 
		  // Returns the raw XML; failure shows only through hasp.getLastError, which the caller
		  // must check.
		  return hasp.getInfo( scope, query, vendorCode );
		  
		   
	}
	
	public static boolean  validateRuntimeServerVersion( String runTimeServerVersion , AppletLogger logger) {
		
		if( logger != null )
			logger.debug( "validateRuntimeServerVersion() -> runTimeServerVersion = " + runTimeServerVersion );
		
		// A server reply beginning with "ERR:" is rejected; a null reply throws
		// NullPointerException.
		if( runTimeServerVersion.startsWith( "ERR:" ) ) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Gets the runtime version the server expects (rtv flag), with line breaks removed.
	 */
	public static String getRuntimeVersionFromServer( String controllerPath, String jSessionId ) throws Exception {
		URL url = new URL( controllerPath + "?rtv=true" );
		
		HttpURLConnection uc = null;
		 BufferedReader in = null;
			FileOutputStream out = null;
			
			try {
				StringBuffer sb = new StringBuffer();
				uc = (HttpURLConnection)url.openConnection();
				uc.setRequestProperty("Cookie", "JSESSIONID=" + jSessionId);
				in =new BufferedReader  (new InputStreamReader (uc.getInputStream(), "UTF-8"));
				
				String line = null;
				while((line= in.readLine()) != null) {
					sb.append(line);
				}
				
				return sb.toString();
				
			}
			finally {
				
				if( in != null ) {
					in.close();
				}
				if( out != null ) {
					out.close();
				}
				if( uc != null ) {
					uc.disconnect();
				}
			}
			
	}
	/**
	 * Gets the server's HASPJava.dll version (rtj flag), with line breaks removed.
	 */
	public static String getHaspJavaDllVersionFromServer( String controllerPath, String jSessionId ) throws Exception {

		URL url = new URL( controllerPath + "?rtj=true" );
		
		HttpURLConnection uc = null;
		 BufferedReader in = null;
			FileOutputStream out = null;
			
			try {
				StringBuffer sb = new StringBuffer();
				uc = (HttpURLConnection)url.openConnection();
				uc.setRequestProperty("Cookie", "JSESSIONID=" + jSessionId);
				in =new BufferedReader  (new InputStreamReader (uc.getInputStream(), "UTF-8"));
				
				String line = null;
				while((line= in.readLine()) != null) {
					sb.append(line);
				}
				
				return sb.toString();
				
			}
			finally {
				
				if( in != null ) {
					in.close();
				}
				if( out != null ) {
					out.close();
				}
				if( uc != null ) {
					uc.disconnect();
				}
			}
			
	
		
	}
	/**
	 * Same as the session overload, but without the cookie.
	 */
	public static String getRuntimeVersionFromServer( String controllerPath) throws Exception {
		URL url = new URL( controllerPath + "?rtv=true" );
		
		HttpURLConnection uc = null;
		 BufferedReader in = null;
			FileOutputStream out = null;
			
			try {
				StringBuffer sb = new StringBuffer();
				uc = (HttpURLConnection)url.openConnection();
				in =new BufferedReader  (new InputStreamReader (uc.getInputStream(), "UTF-8"));
				
				String line = null;
				while((line= in.readLine()) != null) {
					sb.append(line);
				}
				
				return sb.toString();
				
			}
			finally {
				
				if( in != null ) {
					in.close();
				}
				if( out != null ) {
					out.close();
				}
				if( uc != null ) {
					uc.disconnect();
				}
			}
			
		
		
		
	}
	
	/**
	 * Asks the local license manager for its version and host fingerprints, under a location root;
	 * the caller must check getLastError.
	 */
	public static String getFingerPrintXML( Hasp hasp , String vendorCode) {
		
		 String scope=
		           "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
		           "<haspscope>\n" +
		              "<license_manager hostname=\"localhost\" />\n" +
		           "</haspscope>\n";
		
		String query="<haspformat  root=\"location\">\n" +
		           "<license_manager>\n" +
		              	 "<element name=\"version\" />\n" +
		              	 "<element name=\"host_fingerprint\" />\n" +
		              "</license_manager> \n" +
		           "</haspformat>\n"; 
		
		 return hasp.getInfo( scope, query, vendorCode );

	}
	
	/**
	 * True only when the local license manager reports a host fingerprint of type SL-AdminMode; a
	 * Hasp error status is thrown as an exception.
	 */
	public static boolean isLMSUpAndRunning(  Hasp hasp , String vendorCode, AppletLogger logger ) throws Exception  {
			if( logger != null )
				logger.debug(  "HaspDllInstallTool.isLMSExistAndRunning() -> checking runtime version..." );
			
			
			  String infos = getFingerPrintXML(hasp,vendorCode); 
			  int status = hasp.getLastError();

		        if(status != HaspStatus.HASP_STATUS_OK) {
		        	throw new Exception( status + "");
		        }
			  

			  InputStream is = new ByteArrayInputStream( infos.getBytes("UTF-8") );
		        
		        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		        // Any DOCTYPE in the reply makes parse throw, so DTDs and external entities are
		        // never processed.
		        factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl" , true );
		        DocumentBuilder builder = factory.newDocumentBuilder();
		        
		        Document doc = builder.parse(is);
		        
		        // Look for a host fingerprint of type "SL-AdminMode"
		           NodeList fpLst = doc.getElementsByTagName( "host_fingerprint");
		          
		           boolean bSLAMFingerprint=false;
		           if( fpLst != null && fpLst.getLength() > 0 ) {
		           		
		               for (int i = 0; i < fpLst.getLength(); i++) {
		                   Node fpnode = fpLst.item(i);
		                   if( fpnode.getNodeType() == Node.ELEMENT_NODE ) {
		                   		Element fpelement = (Element) fpnode;
		                   		
		                   		// getAttribute gives "" when type is missing, which never matches.
		                   		String fingerprintType = fpelement.getAttribute("type");
		                   		
		                   		// The loop does not stop at a match; the flag only goes from false
		                   		// to true.
		                   		if( fingerprintType.equalsIgnoreCase( "SL-AdminMode" ) ) {
		                   			bSLAMFingerprint=true;
		                   		}
		                   
		                   }
		               }
		           }
		           return bSLAMFingerprint;
	           


		}
	
		public static boolean isOlderRuntimeVersionInstalled(String versionFromServer , Hasp hasp , String vendorCode, AppletLogger logger) throws Exception {
		
		if( logger != null )
			logger.debug(  "HaspDllInstallTool.isOlderRuntimeVersionInstalled() -> checking runtime version..." );
		
		  // Same fingerprint query as isLMSUpAndRunning, checked the same way.
		  String infos = getFingerPrintXML(hasp,vendorCode); 
		  int status = hasp.getLastError();

	        if(status != HaspStatus.HASP_STATUS_OK) {
	        	throw new Exception( status + "");
	        }
	        
		  // Null when no license manager reports an SL-AdminMode fingerprint with a version
		  // element.
		  String runtimeVersion = extractLMSRuntimeVersion(infos, logger);
		  
		  if( logger != null )
		  logger.debug(  "HaspDllInstallTool.isOlderRuntimeVersionInstalled() -> runtime version from server = " + versionFromServer + " :: client runtime version = " + runtimeVersion );
		
		
		  
		  // A missing runtime version is thrown as an exception with message "-999" rather than
		  // treated as older.
		  if( runtimeVersion == null ) {
			  throw new Exception( "-999" );
		  }
		  
		runtimeVersion = runtimeVersion.trim();
		versionFromServer = versionFromServer.trim();
		
		//The major versions (the part before the first dot), for the log
		
		int majorVerServer=Integer.parseInt(versionFromServer.substring(0, versionFromServer.indexOf('.')));
		int majorVerClient=Integer.parseInt(runtimeVersion.substring(0, runtimeVersion.indexOf('.')));
		
		if( logger != null )
		logger.debug("Major Server Version == "+majorVerServer+"Major client Version =="+majorVerClient);
		
		
		// The full versions decide, e.g. client 7.100 against server 7.103 is older.
		if( isOlderVersion( runtimeVersion , versionFromServer ) ) {
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Returns the version text of the first license_manager element whose first host_fingerprint
	 * has type SL-AdminMode, or null.
	 */
	public static String extractLMSRuntimeVersion( String xml, AppletLogger logger ) throws Exception {
		 
		 if( logger != null )
			 logger.debug( "extractLMSRuntimeVersion------>" + xml);
		
		 InputStream is = new ByteArrayInputStream( xml.getBytes("UTF-8") );
	        
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl" , true );
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        
	        Document doc = builder.parse(is);
	        
	        NodeList lmLst = doc.getElementsByTagName( "license_manager" );
	        
	        if( lmLst != null && lmLst.getLength() > 0 ) {
	        	String runtimeLMVersion=null;
	                
	        	for( int i = 0 ; i < lmLst.getLength() ; i++ ) {
	                Node lmNode = lmLst.item( i );
	                	
	                if( lmNode.getNodeType() == Node.ELEMENT_NODE ) {
	                	Element lmElement = (Element) lmNode;
	                	// Only the first host_fingerprint inside this license_manager, at any
	                	// depth, is checked; later ones are ignored.
	                	NodeList fpLst = lmElement.getElementsByTagName( "host_fingerprint");
	                	if( fpLst != null && fpLst.getLength() > 0 ) {
	                		Node fpnode = fpLst.item(0);
	                		if( fpnode.getNodeType() == Node.ELEMENT_NODE ) {
	                			Element fpelement = (Element) fpnode;
	                			String fingerprintType = fpelement.getAttribute("type");
	                			
	                			if( fingerprintType.equalsIgnoreCase( "SL-AdminMode" ) ) {
	                			
	                			// The version is taken from the same license_manager, so it pairs
	                			// with the admin-mode fingerprint found.
	                			NodeList versionLst = lmElement.getElementsByTagName( "version" );
	                			if( versionLst.getLength() !=0 ){
		                    				
		                    		runtimeLMVersion = versionLst.item(0).getTextContent();
	                        	
	                			// Returns only when a version element exists; otherwise the search
	                			// moves on to the next license_manager.
	                			return runtimeLMVersion;
	                			}
	    	                	}}
	                
	                	}
	            	}
	        	}
	        	
	        }
	       return null; 
	}
	
	
	
	/**
	 * Returns the text of the first version element anywhere in versionXml, or null when there is
	 * none; parsing rejects any DOCTYPE.
	 */
	public static String extractDllVersionFromXml( String versionXml ) throws Exception {
		 InputStream is = new ByteArrayInputStream( versionXml.getBytes("UTF-8") );
	        
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl" , true );
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        
	        Document doc = builder.parse(is);
	        
	        NodeList nl = doc.getElementsByTagName( "version" );
	        
	        if( nl != null && nl.getLength() > 0 ) {
	            for( int i = 0 ; i < nl.getLength() ; i++ ) {
	                if( nl.item(i).getNodeType() == Node.ELEMENT_NODE ) {
	                    Element elm = (Element) nl.item( i );

	                    // getTextContent joins all nested text, and an empty element yields an
	                    // empty string, which is still returned.
	                    String s = elm.getTextContent();

	                    if( s != null ) {

	                       return s;
	                    }

	                }
	            }
	            
	        }
	       
	       return null; 
	}

	public static void renameNewVersionDlls( AppletLogger logger  ) throws Exception {

		// The JRE bin directory from getJRELibPath, lowercased, is where pending DLLs are looked
		// for.
		String jrePath  = getJRELibPath();

		File jreDir = new File( jrePath );

		// Returns only when the path does not exist at all.
		if( !jreDir.isDirectory() && !jreDir.exists()) {
			return;
		}

		File[] files = jreDir.listFiles();

		if( files != null && files.length > 0 ) {

			for( int i = 0 ; i < files.length ; i++ ) {
				File f = files[i];

				// A pending DLL ends in .dll_tmp in any case, e.g. "HASP.DLL_TMP".
				if( f.getName().toLowerCase().endsWith( ".dll_tmp" ) ) {
					if( logger != null )
						logger.debug( "HaspDllInstallTool.renameNewVersionDlls() -> found the following new dll " + f.getName() );

					// The swap applies to the whole absolute path, e.g.
					// "c:\java\jre\bin\hasp.dll_tmp" becomes "c:\java\jre\bin\hasp.dll".
					File olderDll = new File( f.getAbsolutePath().replaceAll( "dll_tmp" , "dll" ) );

					// With no existing DLL of that name nothing happens and the .dll_tmp file
					// stays.
					if( olderDll.exists() ) {

						
							// The old DLL is deleted first and the rename is tried only if that
							// works, since File.renameTo onto an existing file is
							// platform-dependent.
							boolean b = olderDll.delete();
						
							
							
							if( b ) {
								File f2 = new File( f.getAbsolutePath().replaceAll( "dll_tmp" , "dll" ) );
								boolean b2 = f.renameTo(f2);
								
								// A failed rename leaves neither file under the .dll name, and is
								// only logged.
								if( !b2 ) {
									if( logger != null ) {
										logger.debug( "HaspDllInstallTool.renameNewVersionDlls() -> Error: could not rename " + f.getAbsolutePath() );
										
									}
								}
								
							}
							else {
								if( logger != null )
									logger.debug( "HaspDllInstallTool.renameNewVersionDlls() -> Error: cant delete " + f.getName() );
							}
						
						
						
						
					}
				}
			}


		}
	}


}
