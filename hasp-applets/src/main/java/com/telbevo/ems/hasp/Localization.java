/*
 * Holds the user-visible texts of a key-management client as public String fields with English
 * defaults, and can replace them with translations fetched over HTTP. The static getUserLocale
 * asks the server for the locale code of a session, and that code can be passed, together with the
 * same base URL, to the two-argument constructor. The constructor downloads the matching
 * properties file into props and then calls setLocalization. setLocalization copies each non-empty
 * property onto its field, leaves the default otherwise, and puts a space in front of values from
 * its second half. Failures that surface as exceptions during a request are caught, so the caller
 * gets the default locale or the default texts.
 */
package com.telbevo.ems.hasp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * Callers read the texts straight from the public fields. The defaults are instance field
 * initializers, which Java runs before any constructor body even though they are declared at the
 * end of the class, so they are already set when setLocalization overwrites some of them.
 */
public class Localization
{
	/**
	 * Filled only by the two-argument constructor. It stays empty with the no-argument constructor
	 * or when the download fails before load starts. setLocalization reads nothing else, so the
	 * entries here decide which defaults get replaced.
	 */
	protected Properties props = new Properties();
	/**
	 * Fallback returned by getUserLocale when the server sends an empty body or when any step of
	 * the request throws.
	 */
	public static final String DEFAULT_LOCALE_CODE = "en";
	
	
	 /**
	  * Leaves every field at its English default and props empty. setLocalization is not run here,
	  * so this instance shows only the defaults unless props is filled and setLocalization is
	  * called later.
	  */
	 public Localization()
	 {
		 
	 }
	/**
	 * Asks the server for the locale code of the session's user.
	 * 
	 * @param baseUrl
	 * @param jsessionid
	 * @return the trimmed locale code, or the default locale code if none was returned or the request failed
	 */
	public static String getUserLocale(String baseUrl,String jsessionid)
	 {
		 String locale_code=null;
		// The endpoint name is appended directly, so baseUrl must end with a path separator. For
		// example, a base ending in ems/ gives ems/getUserLocaleCode.html, while a base without
		// the slash would fuse the last segment with the file name.
		String path =baseUrl+"getUserLocaleCode.html";
	    	// The connection and reader are declared outside the try so the finally block can
	    	// release them even when an exception interrupts the request halfway.
	    	HttpURLConnection conn=null;	
			BufferedReader br=null;

			try
			{
				  // A malformed path throws MalformedURLException here, which the catch of
				  // Exception below turns into the default locale.
				  URL url = new URL(path);
				  conn = (HttpURLConnection)url.openConnection();
			      conn.setRequestMethod("GET");
			      conn.setDoInput(true);
			      // Sends the session id as the JSESSIONID cookie, the only identification this
			      // request carries, so the code returned is tied to whichever session that id
			      // names.
			      conn.setRequestProperty("Cookie", "JSESSIONID="+jsessionid);
			      
			      // getInputStream is where the request is actually sent. For an HTTP error status
			      // HttpURLConnection throws an IOException here, which also ends in the default
			      // locale. The body is decoded as UTF-8 whatever charset the server declares.
			      br = new BufferedReader(new InputStreamReader(conn.getInputStream(), Charset.forName("UTF-8")));
		    	  String line=null;
				  StringBuffer buffer=new StringBuffer();
				  // readLine strips line terminators and the loop appends lines with no separator.
				  // A body of es followed by a newline becomes es, and a body spread over several
				  // lines is joined into one string.
				  while((line=br.readLine())!=null)
				  {
					buffer.append(line);
				  }
				
		    	  locale_code=buffer.toString();
				 // buffer.toString() never returns null, so only the length test has an effect.
				 // The length is checked before trimming. A body of two spaces passes the test,
				 // and trim then returns an empty string instead of the default code.
				 if(locale_code!=null && locale_code.length()>0)
				 {
					 // trim removes surrounding spaces and control characters such as a stray
					 // carriage return, so a body of " de " yields de.
					 return locale_code.trim();
				 }
				 else
				 {
					 return DEFAULT_LOCALE_CODE;
				 }
			}
			catch (RuntimeException e)
			{
				// This catch and the next one return the same default and discard the exception.
				// So a failure while building the URL, connecting, reading or decoding leaves the
				// caller with en and no hint of the cause.
				return DEFAULT_LOCALE_CODE;
			}
			catch (Exception e)
			{
				// Catches the checked failures, mainly the IOException thrown when connecting or
				// reading and the MalformedURLException from the URL constructor.
				return DEFAULT_LOCALE_CODE;
			} 
			finally 
			{
				// The finally block runs after the return value has been chosen. Catching
				// everything here keeps an exception from close or disconnect from replacing that
				// returned locale.
				try 
				{
					if(br!=null)
					{
						// Closing the BufferedReader also closes the InputStreamReader and the
						// connection's input stream beneath it.
						br.close();
					}
					if(conn!=null)
					{
						// disconnect comes after the reader is closed, so the stream is finished
						// before the connection is released.
						conn.disconnect();
					}
				} 
				catch (Exception e) 
				{
				}
				
			}
	
	 }

    /**
     * Loads the localization properties of the given locale from the server.
     * On failure the default texts are kept.
     * 
     * @param baseUrl
     * @param locale locale code, e.g. en, es, de
     */
	public Localization(String baseUrl,String locale)
	{
		 
		// Declared before the try so the finally block can release whatever was opened, whichever
		// step fails.
		HttpURLConnection conn=null;
		InputStreamReader in=null;
		try
		{
			// The path is built inside the try, and string concatenation turns a null baseUrl or
			// locale into the text null rather than throwing. The locale is inserted as given:
			// locale de gives baseUrl followed by applet/local/localization_de.properties. As in
			// getUserLocale, baseUrl needs a trailing separator.
			String path =baseUrl+"applet/local/localization_"+locale+".properties";

			URL url= new URL(path);
		
			
			  // openConnection does not contact the server yet. The request, a GET because no
			  // method is set, is sent when getInputStream is called on the next line.
			  conn = (HttpURLConnection)url.openConnection();
			  in =new InputStreamReader(conn.getInputStream(), "UTF-8");
				// Loading through a UTF-8 Reader lets translations hold non-Latin characters
				// directly instead of unicode escapes. Standard properties rules still apply:
				// leading whitespace of a value is dropped, trailing whitespace is kept, and a
				// later duplicate key replaces an earlier one.
				props.load(in);
				// Runs only when load finished without throwing. If the download or the parse
				// fails, this call is skipped and every field keeps its default, even when some
				// entries were already read into props.
				this.setLocalization();
		}
		catch (RuntimeException e) 
		{
		}
		catch (Exception e) 
		{
		} 
		finally 
		{
			// Errors from close or disconnect are caught and ignored so they do not leave the
			// constructor after the texts are already set.
			try 
			{
				if(in!=null)
				{
					in.close();
				}
				if(conn!=null)
				{
					conn.disconnect();
				}
			} 
			catch (IOException e) 
			{}
			catch (Exception e) 
			{}
			
			
		}
	}

	/**
	 * Replaces the default texts with the non-empty values of the loaded properties.
	 */
	protected void setLocalization()
	{
		// Each block below applies one rule. It looks up a key and assigns the value only when the
		// value is neither missing nor empty, so a partial or blank translation file falls back to
		// the English default field by field. Where two blocks write the same field, the later
		// block decides the final value.
		String s = null;
 
		
		// Key names here match the field names, so a file line such as capReadWriteMemory=Memoria
		// de lectura/escritura replaces the default. A line capReadWriteMemory= with nothing after
		// it leaves Read / Write Memory in place.
		s = this.props.getProperty("capReadWriteMemory");
		if (s!= null && !s.equals(""))
			this.capReadWriteMemory = s;
		s = this.props.getProperty("capReadOnlyMemory");
		if (s!= null  && !s.equals(""))
			this.capReadOnlyMemory = s;
		s = this.props.getProperty("capRefresh");
		if (s!= null  && !s.equals(""))
			this.capRefresh = s;

		s = this.props.getProperty("capFeatureProperties");
		if (s!= null  && !s.equals(""))
			this.capFeatureProperties = s;
		s = this.props.getProperty("capLicenseType");
		if (s!= null  && !s.equals(""))
			this.capLicenseType = s;
		s = this.props.getProperty("capValue");
		if (s!= null  && !s.equals(""))
			this.capValue = s;
		s = this.props.getProperty("capNetwork");
		if (s!= null  && !s.equals(""))
			this.capNetwork = s;
		// Values in this first section are stored exactly as loaded. The default tooltipHasp
		// starts with a space, but a translated tooltipHasp does not get one, because properties
		// loading drops leading whitespace.
		s = this.props.getProperty("tooltipHasp");
		if (s!= null && !s.equals(""))
			this.tooltipHasp = s;
		s = this.props.getProperty("lblSentinelHLOnly");
		if (s!= null  && !s.equals(""))
			this.lblSentinelHLOnly = s;
		s = this.props.getProperty("tooltipDriverless");
		if (s!= null  && !s.equals(""))
			this.tooltipDriverless = s;
		s = this.props.getProperty("capConcurrencyType");
		if (s!= null  && !s.equals(""))
			this.capConcurrencyType = s;
		s = this.props.getProperty("capConcurrencyValue");
		if (s!= null  && !s.equals(""))
			this.capConcurrencyValue = s;
		s = this.props.getProperty("capAllowDetaching");
		if (s!= null  && !s.equals(""))
			this.capAllowDetaching = s;
		s = this.props.getProperty("capEnableRemoteDesktop");
		if (s!= null  && !s.equals(""))
			this.capEnableRemoteDesktop = s;
		s = this.props.getProperty("capEnableVirtualMachine");
		if (s!= null  && !s.equals(""))
			this.capEnableVirtualMachine = s;
		s = this.props.getProperty("capFeatures");
		if (s!= null && !s.equals(""))
			this.capFeatures = s;
		s = this.props.getProperty("lblDriverLess");
		if (s!= null && !s.equals(""))
			this.lblDriverLess = s;
		s = this.props.getProperty("lblHASP");
		if (s!= null && !s.equals(""))
			this.lblHASP = s;
		s = this.props.getProperty("msgNotEnabled");
		if (s!= null && !s.equals(""))
			this.msgNotEnabled = s;
		s = this.props.getProperty("msgHLDynMemory");
		if (s!= null && !s.equals(""))
			this.msgHLDynMemory = s;
		s = this.props.getProperty("capDynamicMemory");
		if (s!= null && !s.equals(""))
			this.capDynamicMemory = s;
		s = this.props.getProperty("capFileId");
		if (s!= null && !s.equals(""))
			this.capFileId = s;
		s = this.props.getProperty("capMemoryType");
		if (s!= null && !s.equals(""))
			this.capMemoryType = s;
		s = this.props.getProperty("capContent");
		if (s!= null && !s.equals(""))
			this.capContent = s;
		s = this.props.getProperty("capStaticMemory");
		if (s!= null && !s.equals(""))
			this.capStaticMemory = s;
		s = this.props.getProperty("capExpired");
		if (s!= null && !s.equals(""))
			this.capExpired = s;
		s = this.props.getProperty("capUnlimited");
		if (s!= null && !s.equals(""))
			this.capUnlimited = s;
		s = this.props.getProperty("lblNA");
		if (s!= null && !s.equals(""))
			this.lblNA = s;
		// This block stores capDay without a prefix, but another capDay block in the
		// space-prefixed section below runs later and replaces the value whenever the key is
		// present.
		s = this.props.getProperty("capDay");
		if (s!= null && !s.equals(""))
			this.capDay = s;
		s = this.props.getProperty("capDays");
		if (s!= null && !s.equals(""))
			this.capDays = s;
		s = this.props.getProperty("capProductName");
		if (s!= null && !s.equals(""))
			this.capProductName = s;

		s = this.props.getProperty("capProductID");
		if (s!= null && !s.equals(""))
			this.capProductID = s;

		s = this.props.getProperty("capPhysicalMachineCloneProtection");
		if (s!= null && !s.equals(""))
			this.capPhysicalMachineCloneProtection = s;

		s = this.props.getProperty("capVirtualMachineCloneProtection");
		if (s!= null && !s.equals(""))
			this.capVirtualMachineCloneProtection = s;

		
		s = this.props.getProperty("capFeatureName");
		if (s!= null && !s.equals(""))
			this.capFeatureName = s;
		
		s = this.props.getProperty("capFeatureID");
		if (s!= null && !s.equals(""))
			this.capFeatureID = s;

		s = this.props.getProperty("capHASPKeyID");
		if (s!= null && !s.equals(""))
			this.capHASPKeyID = s;

		s = this.props.getProperty("capModel");
		if (s!= null && !s.equals(""))
			this.capModel = s;

		s = this.props.getProperty("capBatch");
		if (s!= null && !s.equals(""))
			this.capBatch = s;

		s = this.props.getProperty("capVclockTime");
		if (s!= null && !s.equals(""))
			this.capVclockTime = s;
		s = this.props.getProperty("lblAutoProductName");
		if (s!= null && !s.equals(""))
			this.lblAutoProductName = s;

		s = this.props.getProperty("errError");
		if (s != null && !s.equals(""))
			this.errError = s;

		s = this.props.getProperty("errErrorParsing");
		if (s!= null && !s.equals(""))
			this.errErrorParsing = s;

		s = this.props.getProperty("errInvalidXMLFormat");
		if (s!= null && !s.equals(""))
			this.errInvalidXMLFormat = s;

		s = this.props.getProperty("errInvalidXMLScope");
		if (s!= null && !s.equals(""))
			this.errInvalidXMLScope = s;

		s = this.props.getProperty("errHaspGetInfoFailedWithCode");
		if (s!= null && !s.equals(""))
			this.errHaspGetInfoFailedWithCode = s;

		s = this.props.getProperty("errErrorgettingkeyinfo");
		if (s != null && !s.equals(""))
			this.errErrorgettingkeyinfo = s;

		s = this.props.getProperty("errErrorcreatingHasp");
		if (s!= null && !s.equals(""))
			this.errErrorcreatingHasp = s;
		s = this.props.getProperty("msgNoRuntimeComponenets");
		if (s!= null && !s.equals(""))
			this.msgNoRuntimeComponenets = s;

		s = this.props.getProperty("errErrorInstallingRuntimeDLLs");
		if (s!= null && !s.equals(""))
			this.errErrorInstallingRuntimeDLLs = s;

		s = this.props.getProperty("errErrorEvaluatingRuntimeDLLs");
		if (s!= null && !s.equals(""))
			this.errErrorEvaluatingRuntimeDLLs = s;
		
		s = this.props.getProperty("errGettingFeaturesPproductsForKey");
		if (s!= null && !s.equals(""))
			this.errGettingFeaturesPproductsForKey = s;

		s = this.props.getProperty("msgRuntimeInstalled");
		if (s!= null && !s.equals(""))
			this.msgRuntimeInstalled = s;


		s = this.props.getProperty("capStatus");
		if (s!= null && !s.equals(""))
			this.capStatus = s;
		s = this.props.getProperty("capRecycle");
		if (s!= null && !s.equals(""))
			this.capRecycle = s;
		s = this.props.getProperty("capBlink");
		if (s!= null && !s.equals(""))
			this.capBlink = s;

		s = this.props.getProperty("errGettingHaspId");
		if (s!= null && !s.equals(""))
			this.errGettingHaspId = s;
		s = this.props.getProperty("capHASPKeyType");
		if (s!= null && !s.equals(""))
			this.capHASPKeyType = s;
		s = this.props.getProperty("capOrderRef");
		if (s!= null && !s.equals(""))
			this.capOrderRef = s;
		s = this.props.getProperty("capOrderRef2");
		if (s!= null && !s.equals(""))
			this.capOrderRef2 = s;
		s = this.props.getProperty("capValidHASPHLKeys");
		if (s!= null && !s.equals(""))
			this.capValidHASPHLKeys = s;
		s = this.props.getProperty("capOrdered");
		if (s!= null && !s.equals(""))
			this.capOrdered = s;
		s = this.props.getProperty("capRemaining");
		if (s!= null && !s.equals(""))
			this.capRemaining = s;
		s = this.props.getProperty("capBurn");
		if (s!= null && !s.equals(""))
			this.capBurn = s;
		s = this.props.getProperty("capAnErrorOccured");
		if (s!= null && !s.equals(""))
			this.capAnErrorOccured = s;
		
		s = this.props.getProperty("msgGettingKeyData");
		if (s!= null && !s.equals(""))
			this.msgGettingKeyData = s;
		s = this.props.getProperty("forkeyId");
		if (s!= null && !s.equals(""))
			this.forkeyId = s;

		s = this.props.getProperty("msgValidDateError");
		if (s!= null && !s.equals(""))
			this.msgValidDateError = s;
		s = this.props.getProperty("msgPastDateNotAllowedError");
		if (s!= null && !s.equals(""))
			this.msgPastDateNotAllowedError = s;

		s = this.props.getProperty("capReadyToBurn");
		if (s!= null && !s.equals(""))
			this.capReadyToBurn = s;

		s = this.props.getProperty("capInitializing");
		if (s!= null && !s.equals(""))
			this.capInitializing = s;

		s = this.props.getProperty("msgOldDlls");
		if (s!= null && !s.equals(""))
			this.msgOldDlls = s;

		s = this.props.getProperty("msgOldRuntime");
		if (s!= null && !s.equals(""))
			this.msgOldRuntime = s;

		s = this.props.getProperty("msgNoFeaturesOnKey");
		if (s!= null && !s.equals(""))
			this.msgNoFeaturesOnKey = s;

		s = this.props.getProperty("msgRecycleFailed");
		if (s!= null && !s.equals(""))
			this.msgRecycleFailed = s;

		s = this.props.getProperty("msgRecycleSuccess");
		if (s!= null && !s.equals(""))
			this.msgRecycleSuccess = s;

		s = this.props.getProperty("capBatchCode");
		if (s!= null && !s.equals(""))
			this.capBatchCode = s;

		s = this.props.getProperty("capFileName");
		if (s!= null && !s.equals(""))
			this.capFileName = s;

		s = this.props.getProperty("capNotApplicable");
		if (s!= null && !s.equals(""))
			this.capNotApplicable = s;

		s = this.props.getProperty("capProvisional");
		if (s!= null && !s.equals(""))
			this.capProvisional = s;

		s = this.props.getProperty("msgClone");
		if (s!= null && !s.equals(""))
			this.msgClone = s;

		s = this.props.getProperty("msgNoKeyConnected");
		if (s!= null && !s.equals(""))
			this.msgNoKeyConnected = s;

		s = this.props.getProperty("msgMoreThanOneKey");
		if (s!= null && !s.equals(""))
			this.msgMoreThanOneKey = s;

		s = this.props.getProperty("msgBurnedSuccessfuly");
		if (s!= null && !s.equals(""))
			this.msgBurnedSuccessfuly = s;

		s = this.props.getProperty("msgNotSelected");
		if (s!= null && !s.equals(""))
			this.msgNotSelected = s;

		s = this.props.getProperty("msgSessionTimeout");
		if (s!= null && !s.equals(""))
			this.msgSessionTimeout = s;

		s = this.props.getProperty("msgBurningFailed");
		if (s!= null && !s.equals(""))
			this.msgBurningFailed= s;

		s = this.props.getProperty("msgBurning");
		if (s!= null && !s.equals(""))
			this.msgBurning= s;

		s = this.props.getProperty("errKeyNotAvailable");
		if (s!= null && !s.equals(""))
			this.errKeyNotAvailable = s;

		s = this.props.getProperty("capCheckIn");
		if (s!= null && !s.equals(""))
			this.capCheckIn = s;

		s = this.props.getProperty("capFormat");
		if (s!= null && !s.equals(""))
			this.capFormat = s;

		s = this.props.getProperty("capClearClone");
		if (s!= null && !s.equals(""))
			this.capClearClone = s;

		s = this.props.getProperty("capClearTimeTamper");
		if (s!= null && !s.equals(""))
			this.capClearTimeTamper = s;

		s = this.props.getProperty("msgFormattingKey");
		if (s!= null && !s.equals(""))
			this.msgFormattingKey= s;

		s = this.props.getProperty("msgKeyFormattedSuccessfuly");
		if (s!= null && !s.equals(""))
			this.msgKeyFormattedSuccessfuly= s;

		s = this.props.getProperty("msgErrorFormattingKey");
		if (s!= null && !s.equals(""))
			this.msgErrorFormattingKey= s;

		s = this.props.getProperty("msgKeyClearTimeTamperSuccessfuly");
		if (s!= null && !s.equals(""))
			this.msgKeyClearTimeTamperSuccessfuly = s;

		s = this.props.getProperty("msgKeyClearTimeTamperAppliedSuccessfuly");
		if (s!= null && !s.equals(""))
			this.msgKeyClearTimeTamperAppliedSuccessfuly = s;

		s = this.props.getProperty("msgKeyClearCloneSuccessfuly");
		if (s!= null && !s.equals(""))
			this.msgKeyClearCloneSuccessfuly= s;

		s = this.props.getProperty("capView");
		if (s!= null && !s.equals(""))
			this.capView = s;

		s = this.props.getProperty("capRemoveAll");
		if (s!= null && !s.equals(""))
			this.capRemoveAll = s;

		s = this.props.getProperty("capPendingMsg");
		if (s!= null && !s.equals(""))
			this.capPendingMsg = s;

		s = this.props.getProperty("msgRemoveAllPendingSuccess");
		if (s!= null && !s.equals(""))
			this.msgRemoveAllPendingSuccess = s;

		s = this.props.getProperty("errRemoveAllPending");
		if (s!= null && !s.equals(""))
			this.errRemoveAllPending= s;

		s = this.props.getProperty("capPendingUpdates");
		if (s!= null && !s.equals(""))
			this.capPendingUpdates = s;

		s = this.props.getProperty("capGenerate");
		if (s!= null && !s.equals(""))
			this.capGenerate = s;

		s = this.props.getProperty("capClose");
		if (s!= null && !s.equals(""))
			this.capClose= s;

		s = this.props.getProperty("errUpdatingpdate");
		if (s!= null && !s.equals(""))
			this.errUpdatingpdate = s;

		s = this.props.getProperty("msgSelectPending");
		if (s!= null && !s.equals(""))
			this.msgSelectPending = s;

		s = this.props.getProperty("capForceIntroduce");
		if (s!= null && !s.equals(""))
			this.capForceIntroduce = s;

		s = this.props.getProperty("capKeyInfoNotSync");
		if (s!= null && !s.equals(""))
			this.capKeyInfoNotSync = s;

		s = this.props.getProperty("msgForceAllPendingSuccess");
		if (s!= null && !s.equals(""))
			this.msgForceAllPendingSuccess = s;

		s = this.props.getProperty("errForceAllPending");
		if (s!= null && !s.equals(""))
			this.errForceAllPending= s;

		s = this.props.getProperty("capProductKey");
		if (s!= null && !s.equals(""))
			this.capProductKey = s;

		s = this.props.getProperty("capEntitlementId");
		if (s!= null && !s.equals(""))
			this.capEntitlementId = s;

		s = this.props.getProperty("capId");
		if (s!= null && !s.equals(""))
			this.capId = s;

		s = this.props.getProperty("msgNotAuthorizedForBatchCode");
		if (s!= null && !s.equals(""))
			this.msgNotAuthorizedForBatchCode = s;

		s = this.props.getProperty("msgKeyAlreadyFormatted");
		if (s!= null && !s.equals(""))
			this.msgKeyAlreadyFormatted = s;

		s = this.props.getProperty("capCustomer");
		if (s!= null && !s.equals(""))
			this.capCustomer = s;

		s = this.props.getProperty("capEmail");
		if (s!= null && !s.equals(""))
			this.capEmail= s;

		s = this.props.getProperty("capEntitlementComments");
		if (s!= null && !s.equals(""))
			this.capEntitlementComments= s;

		s = this.props.getProperty("capProduct");
		if (s!= null && !s.equals(""))
			this.capProduct= s;

		s = this.props.getProperty("capProduct");
		if (s!= null && !s.equals(""))
			this.capProduct= s;

		s = this.props.getProperty("capLockingType");
		if (s!= null && !s.equals(""))
			this.capLockingType= s;

		s = this.props.getProperty("capCheckInSuccessful");
		if (s!= null && !s.equals(""))
			this.capCheckInSuccessful= s;

		// The property key error.NullVendorCode does not match the field name nullVendorCode, so
		// translation files must use the dotted key for this text.
		s = this.props.getProperty("error.NullVendorCode");
		if (s!= null && !s.equals(""))
			this.nullVendorCode= s;

		s = this.props.getProperty("msgBasicKey");
		if (s!= null && !s.equals(""))
			this.msgBasicKey= s;

		s = this.props.getProperty("msgSessionEnded");
		if (s!= null && !s.equals(""))
			this.msgSessionEnded = s;

		s = this.props.getProperty("capRehost");
		if (s!= null && !s.equals(""))
			this.capRehost = s;

		s = this.props.getProperty("msgSessionTimeoutTitle");
		if (s!= null && !s.equals(""))
			this.msgSessionTimeoutTitle = s;

		s = this.props.getProperty("msgRuntimeClosed");
		if (s!= null && !s.equals(""))
			this.msgRuntimeClosed = s;

		s = this.props.getProperty("capViewDetails");
		if (s!= null && !s.equals(""))
			this.capViewDetails = s;

		s = this.props.getProperty("err400");
		if (s!= null && !s.equals(""))
			this.err400 = s;

		s = this.props.getProperty("err50");
		if (s!= null && !s.equals(""))
			this.err50 = s;

		s = this.props.getProperty("err22");
		if (s!= null && !s.equals(""))
			this.err22 = s;

		s = this.props.getProperty("newDllsInstalled");
		if (s!= null && !s.equals(""))
			this.newDllsInstalled = s;

		s = this.props.getProperty("newDllsCopied");
		if (s!= null && !s.equals(""))
			this.newDllsCopied = s;

		s = this.props.getProperty("msgBurningOfAtLeastFailed");
		if (s!= null && !s.equals(""))
			this.msgBurningOfAtLeastFailed= s;

		s = this.props.getProperty("errRecyclingFailed");
		if (s!= null && !s.equals(""))
			this.errRecyclingFailed = s;

		s = this.props.getProperty("capEntitlementDetails");
		if (s!= null && !s.equals(""))
			this.capEntitlementDetails = s;

		s = this.props.getProperty("capRuntimeError");
		if (s!= null && !s.equals(""))
			this.capRuntimeError = s;

		/* From here on, loaded values get a leading space */
		
		s = this.props.getProperty("capReadingKeyData");
		// Properties loading strips leading whitespace from values, so the file cannot supply this
		// space itself and the code adds it. For example, msgok=OK is stored as " OK", three
		// characters. Some defaults in this group already start with a space, such as
		// capReadingKeyData, while most do not, such as msgok. So whether a text starts with a
		// space depends on whether a translation was loaded.
		if (s!= null && !s.equals(""))
			this.capReadingKeyData = " "+ s;

		s = this.props.getProperty("capGeneratingUpdate");
		if (s!= null && !s.equals(""))
			this.capGeneratingUpdate = " "+s;

		s = this.props.getProperty("capApplyingUpdate");
		if (s!= null && !s.equals(""))
			this.capApplyingUpdate =" " + s;
		
		s = this.props.getProperty("msgNoMoreLisences");
		if (s!= null && !s.equals(""))
			this.msgNoMoreLisences =" "+ s;

		s = this.props.getProperty("msgConnectionToHLInterrupted");
		if (s!= null && !s.equals(""))
			this.msgConnectionToHLInterrupted =" "+ s;
		s = this.props.getProperty("msgFingerprintMultipleHLConnected");
		if (s!= null && !s.equals(""))
			this.msgFingerprintMultipleHLConnected =" "+ s;
		s = this.props.getProperty("msgFingerprintNoHLConnected");
		if (s!= null && !s.equals(""))
			this.msgFingerprintNoHLConnected = " "+s;
				
		s = this.props.getProperty("msgFingerprintOneSLConnected");
		if (s!= null && !s.equals(""))
			this.msgFingerprintOneSLConnected = " "+s;
		s = this.props.getProperty("msgFingerprintMultipleSLConnected");
		if (s!= null && !s.equals(""))
			this.msgFingerprintMultipleSLConnected =" "+ s;
		s = this.props.getProperty("capKeyActivation");
		if (s!= null && !s.equals(""))
			this.capKeyActivation=" "+ s;
		s = this.props.getProperty("capActivating");
		if (s!= null && !s.equals(""))
			this.capActivating = " "+s;
		
		s = this.props.getProperty("lblKeyID");
		if (s!= null && !s.equals(""))
			this.lblKeyID =" "+ s;

		s = this.props.getProperty("lblBatch");
		if (s!= null && !s.equals(""))
			this.lblBatch = " "+s;

		s = this.props.getProperty("lblKeyType");
		if (s!= null && !s.equals(""))
			this.lblKeyType =" "+ s;

		s = this.props.getProperty("msgReadingFingerpring");
		if (s!= null && !s.equals(""))
			this.msgReadingFingerpring = " "+s;

		s = this.props.getProperty("msgReadingKey");
		if (s!= null && !s.equals(""))
			this.msgReadingKey =" "+ s;

		s = this.props.getProperty("msgRenewingUpdate");
		if (s!= null && !s.equals(""))
			this.msgRenewingUpdate = " "+s;

		s = this.props.getProperty("msgInstallingUpdate");
		if (s!= null && !s.equals(""))
			this.msgInstallingUpdate =" "+ s;

		s = this.props.getProperty("btnRefresh");
		if (s!= null && !s.equals(""))
			this.btnRefresh =" "+ s;

		s = this.props.getProperty("btnActivate");
		if (s!= null && !s.equals(""))
			this.btnActivate = " "+s;

		s = this.props.getProperty("btnClose");
		if (s!= null && !s.equals(""))
			this.btnClose =" "+ s;

		s = this.props.getProperty("rdbFingerprint");
		if (s!= null && !s.equals(""))
			this.rdbFingerprint =" "+ s;

		s = this.props.getProperty("rdbKey");
		if (s!= null && !s.equals(""))
			this.rdbKey = " "+s;

		s = this.props.getProperty("msgSuccessActivation");
		if (s!= null && !s.equals(""))
			this.msgSuccessActivation =" "+ s;

		s = this.props.getProperty("msgFailedActivation");
		if (s!= null && !s.equals(""))
			this.msgFailedActivation = " "+s;

		s = this.props.getProperty("msgFailedActivation2");
		if (s!= null && !s.equals(""))
			this.msgFailedActivation2 = " "+s;

		s = this.props.getProperty("msgNullV2C");
		if (s!= null && !s.equals(""))
			this.msgNullV2C = " "+s;

		s = this.props.getProperty("msgSynchronizing");
		if (s!= null && !s.equals(""))
			this.msgSynchronizing =" "+ s;
		s = this.props.getProperty("capChooseFiles");
		if (s!= null && !s.equals(""))
			this.capChooseFiles = " "+s;
		s = this.props.getProperty("setNewTime");
		if (s!= null && !s.equals(""))
			this.setNewTime =" "+ s;
		s = this.props.getProperty("serverTime");
		if (s!= null && !s.equals(""))
			this.serverTime = " "+s;

		s = this.props.getProperty("serverTimeInV2C");
		if (s!= null && !s.equals(""))
			this.serverTimeInV2C = " "+s;
		s = this.props.getProperty("timeInV2C");
		if (s!= null && !s.equals(""))
			this.timeInV2C = " "+s;
		s = this.props.getProperty("msgcancel");
		if (s!= null && !s.equals(""))
			this.msgcancel =" "+ s;

		s = this.props.getProperty("msgok");
		if (s!= null && !s.equals(""))
			this.msgok = " "+s;

		s = this.props.getProperty("msgDateAndTime");
		if (s!= null && !s.equals(""))
			this.msgDateAndTime = " "+s;
		s = this.props.getProperty("msgdate");
		if (s!= null && !s.equals(""))
			this.msgdate = " "+s;
		s = this.props.getProperty("msgtime");
		if (s!= null && !s.equals(""))
			this.msgtime =" "+ s;
		s = this.props.getProperty("msgMergeFiles");
		if (s!= null && !s.equals(""))
			this.msgMergeFiles = " "+s;
		s = this.props.getProperty("capCheckInC2V");
		if (s!= null && !s.equals(""))
			this.capCheckInC2V =" "+ s;
		s = this.props.getProperty("capErrorInitializing");
		if (s!= null && !s.equals(""))
			this.capErrorInitializing = " "+s;

		s = this.props.getProperty("capErrorInit");
		if (s!= null && !s.equals(""))
			this.capErrorInit = " "+s;
		s = this.props.getProperty("msgReadingDataFromKey");
		if (s!= null && !s.equals(""))
			this.msgReadingDataFromKey = " "+s;
		s = this.props.getProperty("msgClearTimeTamper");
		if (s!= null && !s.equals(""))
			this.msgClearTimeTamper = " "+s;

		s = this.props.getProperty("msgBurningFailedErr");
		if (s!= null && !s.equals(""))
			this.msgBurningFailedErr = " "+s;

		// Trailing spaces in a properties value survive loading, so a translation can keep the
		// trailing space the default Error, code ends with. The added prefix changes only the
		// start of the text.
		s = this.props.getProperty("msgErrorCodeis");
		if (s!= null && !s.equals(""))
			this.msgErrorCodeis = " "+s;
		s = this.props.getProperty("msgSomeInvalidC2V");
		if (s!= null && !s.equals(""))
			this.msgSomeInvalidC2V = " "+s;

		s = this.props.getProperty("msgStatusOk");
		if (s!= null && !s.equals(""))
			this.msgStatusOk = " "+s;
		s = this.props.getProperty("capLocal");
		if (s!= null && !s.equals(""))
			this.capLocal = " "+s;

		s = this.props.getProperty("capProducts");
		if (s!= null && !s.equals(""))
			this.capProducts = " "+s;

		// This is the second capDay block, and it runs after the earlier unprefixed one. So when
		// the key is present capDay ends up with a leading space, e.g. capDay=día becomes " día",
		// while the default day has none.
		s = this.props.getProperty("capDay");
		if (s!= null && !s.equals(""))
			this.capDay = " "+s;

		s = this.props.getProperty("capStatusReady");
		if (s!= null && !s.equals(""))
			this.capStatusReady = " "+s;

		s = this.props.getProperty("msgReadyToRecycle");
		if (s!= null && !s.equals(""))
			this.msgReadyToRecycle = " "+s;
		s = this.props.getProperty("msgRecycling");
		if (s!= null && !s.equals(""))
			this.msgRecycling = " "+s;
		
		s = this.props.getProperty("msgKeepKeyConnected");
		if (s!= null && !s.equals(""))
			this.msgKeepKeyConnected = " "+s;

		s = this.props.getProperty("capLicTypePerpetual");
		if (s!= null && !s.equals(""))
			this.capLicTypePerpetual = " "+s;

		s = this.props.getProperty("capLicTypeExecCount");
		if (s!= null && !s.equals(""))
			this.capLicTypeExecCount = " "+s;

		s = this.props.getProperty("capLicTypeExecDate");
		if (s!= null && !s.equals(""))
			this.capLicTypeExecDate = " "+s;

		s = this.props.getProperty("capLicTypeTimePeriod");
		if (s!= null && !s.equals(""))
			this.capLicTypeTimePeriod =" "+ s;

		s = this.props.getProperty("capStationVal");
		if (s!= null && !s.equals(""))
			this.capStationVal = " "+s;

		s = this.props.getProperty("msgMasterKeyIOError");
		if (s!= null && !s.equals(""))
			this.msgMasterKeyIOError = " "+s;

		s = this.props.getProperty("errorMsgInvalidC2VFile");
		if (s!= null && !s.equals(""))
			this.errorMsgInvalidC2VFile = " "+s;
		s = this.props.getProperty("msgNoServerRuntime");
		if (s!= null && !s.equals(""))
			this.msgNoServerRuntime = " "+s;

		// Last lookup of the method. Fields declared below that have no block here keep their
		// defaults no matter what the loaded file contains.
		s = this.props.getProperty("provisionalProduct");
		if (s!= null && !s.equals(""))
			this.provisionalProduct = " "+s;
		
		
	}

	/* Default texts, used when no localized value is loaded */

	public String capReadWriteMemory = "Read / Write Memory";
	/**
	 * Each initializer from here on is the English fallback that setLocalization replaces only
	 * with a non-empty loaded value. The key for each field is its own name, except for
	 * nullVendorCode.
	 */
	public String capReadOnlyMemory = "Read Only Memory"; 
	public String capRefresh = "Refresh";
	public String setNewTime = "Set New Time"; 
	public String serverTime = "Server Time";
	public String serverTimeInV2C = "Server Time will be set in the V2C"; 
	public String timeInV2C = "Enter the date and time to be set in the V2C";
	public String msgcancel = "Cancel"; 
	public String msgok = "OK";
	public String msgDateAndTime = "Date and time"; 
	public String msgdate = "Date";
	public String msgtime = "Time";
	

	public String capFeatureProperties = "Feature Properties";
	
	public String capLicenseType = "License Type:";
	
	public String capValue = "Value:";
	
	public String capLocal = "Local:";
	
	public String capNetwork = "Network:";
	/**
	 * This default starts with a space, while the loaded value assigned in the first section of
	 * setLocalization does not.
	 */
	public String tooltipHasp = " HASP HL and Sentinel HL keys in HASP configuration";
	
	public String lblSentinelHLOnly = "Sentinel HL only";
	public String tooltipDriverless = "Sentinel HL Driverless keys";

	public String capConcurrencyType = "Concurrency Type:";

	public String capConcurrencyValue = "Concurrency Value:";

	public String capAllowDetaching = "Allow Detaching:";

	public String capEnableRemoteDesktop = "Enable Remote Desktop:";

	public String capEnableVirtualMachine = "Enable Virtual Machine:";

	public String capFeatures = "Features";

	public String capStaticMemory = "Static Memory";

	public String lblDriverLess = "Driverless";
	public String lblHASP = "HASP";
	public String msgNotEnabled = "Not Enabled";

	public String capDynamicMemory = "Dynamic Memory";

	public String capFileId = "File Id";

	public String capMemoryType = "Memory Type";

	public String capContent = "Content";

	public String msgHLDynMemory = "Pro & basic keys are not supported with dynamic memory.";
	public String capExpired = "Expired";
	public String capUnlimited = "Unlimited";
	public String lblNA = "NA";
	public String capDay = "day";
	public String capDays = "days";
	public String capProductName = "Product Name";

	public String capPhysicalMachineCloneProtection = "Physical Machine Clone Protection";

	public String capVirtualMachineCloneProtection = "Virtual Machine Clone Protection";


	public String capProductID = "Product ID";

	public String capFeatureName = "Feature Name";

	public String capFeatureID = "Feature ID";

	public String capHASPKeyID = "HASP Key ID";

	public String capModel = "Model";

	public String capBatch = "Batch";

	public String capVclockTime = "V-Clock Time";

	/**
	 * Contains the placeholders {0} and {1}, so a translation has to keep both for whatever values
	 * fill them to show up.
	 */
	public String lblAutoProductName= "Unrecognized_{0}_{1}";

	
	public String errError = "Error";

	
	public String errErrorParsing = "An error has occured parsing key information";

	
	public String errInvalidXMLFormat = "Invalid XML info format";
	
	public String errInvalidXMLScope = "Invalid XML scope";

	
	/**
	 * Ends with a space, so anything appended after it stays separated. A translation loses that
	 * space only if the file omits it, because trailing whitespace survives loading.
	 */
	public String errHaspGetInfoFailedWithCode = "LDK Runtime API Error ";
	
	public String errErrorgettingkeyinfo= "Error getting key info ";
	
	public String errErrorcreatingHasp = "Error creating Hasp: ";
	
	/**
	 * The embedded \n sequences split the text into lines. A translation file writes them as
	 * backslash-n escapes, which Properties.load turns into the same newline characters.
	 */
	public String msgNoRuntimeComponenets = "Runtime componenets have not been detected on your machine. \nWould you like to install them?\nThe files will be installed in ";
	
	public String errErrorInstallingRuntimeDLLs = "Error installing runtime DLLs";
	
	public String errErrorEvaluatingRuntimeDLLs = "Error evaluating runtime DLLs";
	
	public String errGettingFeaturesPproductsForKey = "An error has occured getting features/products for this key";
	
	public String msgRuntimeInstalled = "Sentinel LDK Run-time Environment is not installed.\nYou can work with Sentinel HL DriverLess keys Or Sentinel SL-UserMode keys.\nTo work with Sentinel HL (HASP Configuration)/SL-AdminMode keys,the Run-time Environment is required.\nDo you want to download and install Sentinel LDK Runtime Environment?";

	public String msgNotSelected = "No HASP key selected";
	
	public String capStatusReady = "Ready to recycle";
	
	public String msgReadyToRecycle = "Ready to recycle. Recycling a key removes the link between the key and the customer.";

	public String msgRecycling = "Recycling HASP HL keys";
	
	public String msgKeepKeyConnected = "Keep the key connected until the recycle operation is complete";
	
	public String errRecyclingFailed = "Formatting of at least one of the selected keys failed";
	
	public String msgStatusOk = "All of the selected keys were successfuly formated";

	public String capStatus = "Status";

	public String capRecycle = "Recycle";

	public String capBlink = "Blink";

	public String errGettingHaspId = "An error has occured getting the hasp id";

	public String capHASPKeyType = "HASP Key Type";

	public String capOrderRef = "Ref-Id 1:";

	public String capOrderRef2 = "Ref-Id 2:";
	public String capValidHASPHLKeys = "Valid HASP HL Keys:";

	public String capBurn = "Burn";
	public String capAnErrorOccured = "An error occurred:";

	public String msgGettingKeyData = "Getting key data...";
	
	public String forkeyId = "for Key Id";
	public String msgValidDateError = "Please enter the valid date";
	public String msgPastDateNotAllowedError = "Invalid Date. Date entered should not be in past.";

	public String capReadyToBurn = "Ready to burn";

	public String capInitializing = "Initializing...";

	public String msgOldDlls = "Previous version of LDK Runtime API is detected. \nWould you like to update to a new version?";

	public String msgOldRuntime = "You have an older version of runtime installed. \nwould you like to install the newest version?";

	public String msgNoFeaturesOnKey = "No features found on key";
	public String msgRecycleFailed = "Recycle Failed";
	public String msgRecycleSuccess = "Recycled Successfully";

	public String msgClearTimeTamper = "Clear Time Tamper";

	public String capBatchCode = "Batch Code";

	public String capFileName = "File Name";

	public String capNotApplicable = "N/A";

	public String capProvisional = "Provisional";
	
	public String msgClone = "Cloned Detected!";
	
	public String msgNoKeyConnected = "No key connected.";
	
	public String msgMoreThanOneKey = "Error, more than one key connected.";
	
	public String msgBurnedSuccessfuly = "License burned successfully";
	
	public String msgSessionTimeout = "Your session has timed out. Please re-login.";

	public String msgBurningFailed= "Burning failed!";
	
	public String msgBurning = "Burning...";

	public String errKeyNotAvailable = "Key is not available";

	public String capCheckIn = "Check In";

	public String capFormat = "Format";
	public String capClearClone = "Clear Clone";
	public String capClearTimeTamper = "Clear Time Tamper";

	public String msgFormattingKey = "Formatting key...";
	public String msgKeyFormattedSuccessfuly = "Key formatted successfuly";

	public String msgErrorFormattingKey = "Error formatting key";
	public String msgKeyClearCloneSuccessfuly = "V2C for clearing clone generated successfully";
	public String msgKeyClearTimeTamperSuccessfuly = "V2C for clearing time tamper generated successfully";
	public String msgKeyClearTimeTamperAppliedSuccessfuly = "Time tamper is cleared successfully";
	public String capView = "View";
	public String capRemoveAll = "Remove all";

	/**
	 * Holds a %s slot in String.format syntax, so a translation has to keep exactly one such slot
	 * to take the count of pending updates.
	 */
	public String capPendingMsg = "You have %s pending updates";
	public String msgRemoveAllPendingSuccess = "All pending updates removed successfuly";

	public String errRemoveAllPending= "Error removing pending updates";

	public String capPendingUpdates = "Pending Updates";
	public String capGenerate = "Generate";
	public String capClose = "Close";

	public String errUpdatingpdate = "Error updating pending";

	public String msgSelectPending = "Please select a pending for update";

	public String capForceIntroduce = "Overwrite key history";

	public String capKeyInfoNotSync = "Key information not synchronized with database"; 

	public String msgForceAllPendingSuccess = "All pending updates synchronized with database";
	
	public String errForceAllPending = "Error synchronized updates with database";

	public String capProductKey = "Product Key";

	public String capEntitlementId = "Entitlement Id";
	public String capId = "ID";

	public String msgNotAuthorizedForBatchCode = "You are not authorized for this batch code";
	
	public String msgKeyAlreadyFormatted = "Key already formatted";

	public String capCustomer = "Customer:";

	public String capEmail = "Email:";

	public String capOrdered = "Ordered:";
	
	public String capRemaining = "Remaining:";
	
	public String capEntitlementComments = "Entitlement Comments:";
	
	public String capProducts = "Products:";
	public String capProduct = "Product";
	public String capLockingType = "Locking Type";

	public String capCheckInSuccessful = "Checked in successfuly";
    
	public String nullVendorCode = "Vendor Code cannot be initialized";
	
	public String msgBasicKey = "Fail to read key data, key type not supported";
	
	public String msgSessionEnded = "Session ended please re-login";
	public String capRehost = "Rehost";
	public String msgSessionTimeoutTitle = "Session Timeout";
	public String msgRuntimeClosed= "LDK License Manager service is not running. Start the service.";

	public String capViewDetails = "View Details";

	public String err400 = "LDK Runtime API was not found (400)";

	public String err50 = "Connection with HL key is broken";

	public String err22 = "Invalid Vendor Code for Batch Code ";
	
	public String newDllsInstalled = "New version of LDK runtime components have been installed.\nYou need to restart all instances of your browser for changes to take effect.";

	/**
	 * The <path> marker is part of the stored text itself, and nothing in this class replaces it.
	 */
	public String newDllsCopied = "Newer version of Sentinel Licensing API files have been downloaded.\nClose all instances of your browser and copy these files to <path>.";

	public String msgBurningOfAtLeastFailed= "Burning of at least one of the selected keys failed";

	public String capEntitlementDetails = "Entitlement Details";

	public String capRuntimeError = "Runtime Error "; 


	/**
	 * These three defaults start with a space, and a loaded value gets a space from
	 * setLocalization too, so these fields start with a space with or without a translation.
	 */
	public String capReadingKeyData = " Reading Key Data...";

	public String capGeneratingUpdate = " Generating Update...";

	public String capApplyingUpdate =" Applying Update...";


	/**
	 * The default has no leading space, but this field is filled in the prefixed section, so a
	 * translated value starts with a space.
	 */
	public String msgNoMoreLisences = "All available licenses have been burned";

	public String msgConnectionToHLInterrupted = "Connection to the HL key was interrupted";

	public String msgFingerprintMultipleHLConnected = "Sentinel EMS has detected that several protection keys are available on your computer. Select the key that you would like to activate.";

	public String msgFingerprintNoHLConnected = "No key connected.";

	public String msgFingerprintOneSLConnected = "Select \"Existing Key\" to activate the protection key listed below, or select \"New Key\" to create and activate a new key.";

	public String msgFingerprintMultipleSLConnected = "Sentinel EMS has detected that several protection keys are available  on your computer. Select the key that you would like to activate, or select \"New Key\" to create and activate a new key.";
	public String capKeyActivation = "Key Activation";

	public String capActivating = "Activating...";
	public String lblKeyID = "Key ID";

	public String lblBatch = "Batch";
	public String lblKeyType = "Key Type";

	public String msgReadingFingerpring = "Reading Fingerprint...";

	public String msgReadingKey = "Reading Key...";
	public String msgRenewingUpdate = "Generating Update...";
	public String msgInstallingUpdate = "Installing Update...";

	public String btnRefresh = "Refresh";

	public String btnActivate = "Activate";

	public String btnClose = "Close";

	public String rdbFingerprint = "New Key";

	public String rdbKey = "Existing Key";

	public String msgSuccessActivation = "Activation installed successfuly";

	public String msgFailedActivation = "Activation failed with status code :";
	
	/**
	 * setLocalization has no block for these two fields, so a properties file cannot change them
	 * and they always show the English text.
	 */
	public String msgFailedActivationRuntimeMissing = "The license was generated, but cannot be applied as a supported run-time is not available.";
	public String msgFailedActivationContactIsv = "Contact your EMS administrator";

	public String msgFailedActivation2 = "Activation failed";

	public String msgNullV2C = "Activation failed got null v2c from server";
	public String msgSynchronizing = "Synchronizing with database...";
	
	public String capChooseFiles = "Choose Files";
	
	public String msgMergeFiles = "Some of the files have the same hasp id, only the most updated file is loaded";
	public String capCheckInC2V = "EMS - Check in C2V";

	public String capErrorInitializing = "Error initializing - error code: ";

	public String capErrorInit = "Error initializing";
	public String msgReadingDataFromKey = "Reading data from key...";
	public String msgBurningFailedErr = "Burning failed, error ";
	public String msgErrorCodeis = "Error, code ";
	public String msgSomeInvalidC2V = "At least one of the files is invalid. These files are ignored.";
	
	public String capLicTypePerpetual = "Perpetual";

	public String capLicTypeExecCount = "Execution Count";
	
	public String capLicTypeExecDate = "Expiration Date";
	
	public String capLicTypeTimePeriod = "Time Period";
	
	public String capStationVal = "Station";
	
	public String msgMasterKeyIOError = "Communication with the Master key failed. Master key might not be present";
    
	public String msgNoServerRuntime = "Unable to determine installed runtime version of server machine.\nwould you like to continue without checking for latest Runtime upgrade ?";
	
	public String provisionalProduct = "Cannot check in Provisional C2V file.";
	
	public String errorMsgInvalidC2VFile = "clone_protection_ex tag in this c2v is not supported for Sentinel EMS";
	/**
	 * setLocalization also has no block for lblComment, so it keeps this default whatever file is
	 * loaded.
	 */
	public String lblComment = "Comment";
	
}
