/*
 * Talks to a remote JSON web service over Apache HttpClient. It uploads GPS position messages one
 * at a time or as a batch, downloads the data items assigned to a unit, and posts
 * acknowledgements, driver status and driver text messages. Each network method builds its own
 * client with a single-connection manager and its own timeouts, posts a JSON body to the base URL
 * in wcf plus a service path, reads the reply through _getResponseBody, and shuts the connection
 * manager down before returning. Exceptions never reach the caller: they are caught, logged, and
 * either turned into the returned string or dropped. SendMessage and SendMessages write the shared
 * instance field result, so concurrent calls on one instance overwrite each other's outcome; the
 * static methods keep no state between calls.
 */
package quadalor.trackpilotapp;

import android.net.ParseException;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONManager {
	
	/**
	 * Shared by all instances. Caught exceptions in the request methods are written here as well
	 * as to Android Log, except in GetAllDataItems, which uses only Android Log.
	 */
	private static Logger logger = new Logger();
	public Thread t;	
	
	public StringBuilder sb;
	/**
	 * Set by SendMessage from its argument before the request is built, so after a call it holds
	 * the last message sent.
	 */
	public Message message;
	/**
	 * Set by SendMessage from its argument, so after a call it holds the credentials last used.
	 */
	public User user;	
	public TelephonyManager telephonyManager;
	/**
	 * Holds the outcome of the latest SendMessage or SendMessages call: the reply text without
	 * quotes, or the exception's toString(). It starts empty and keeps its old value when execute
	 * returns null, so a later call can return the previous call's result.
	 */
	String result="";
	/**
	 * Read once at class load from the system property trackpilot.wcf, with a built-in fallback.
	 * Every endpoint URL below is this base followed by a service path, so setting the property
	 * after the class is loaded has no effect.
	 */
	static private String wcf = System.getProperty("trackpilot.wcf", "http://tracking-host.example/WCF");
	
	/**
	 * Formats an epoch time in milliseconds as day.month.year hour:minute:second in UTC, whatever
	 * the device time zone. For example, 0 gives "01.01.1970 00:00:00", and 90061000 (one day plus
	 * 3661 s) gives "02.01.1970 01:01:01".
	 */
	public static String getDate(long milliSeconds)
	{
	    // Create a DateFormatter object for displaying date in specified format.
	    SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	    // Without this line the formatter would use the device's default zone, and the text sent
	    // by SendMessages would shift with the phone's settings.
	    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	     // The long is boxed to a Long, which DateFormat.format(Object) accepts as a Number of
	     // milliseconds.
	     return formatter.format(milliSeconds);
	}
	
	/**
	 * Sends one position message with the user's credentials. It returns the server's reply with
	 * all double quotes removed, or the text of the exception that stopped the request. The keys
	 * and timestamp form differ from the batch format in SendMessages, so the two bodies are not
	 * interchangeable.
	 */
	public String SendMessage(Message m, User u)
	{
		message=m;
		user=u;
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain http on port 80 and https on 443 are the only schemes registered, so this client
		// cannot execute a URL with any other scheme.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", new EasySSLSocketFactory(), 443));
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter("http.conn-manager.max-total", 30);
		httpParameters.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
		httpParameters.setParameter("http.protocol.expect-continue", false);
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		// A new single-connection manager is made for each call and shut down at the end of the
		// method, so no connection is reused between calls.
		ClientConnectionManager cm = new SingleClientConnManager(httpParameters, schemeRegistry);
		HttpClient client = new DefaultHttpClient(cm, httpParameters);
		JSONObject jbody = new JSONObject();
		try{
			Log.i("WCF-Anfrage", wcf+"/Tracking/Messages.svc/json/Put");
			HttpPost post = new HttpPost(wcf+"/Tracking/Messages.svc/json/Put");
	        // Keys are mixed case here. GPSTimestamp is wrapped in the WCF JSON date form, so a
	        // GPSTIMESTAMP of 1500 is sent as "/Date(1500)/".
	        JSONObject jmessage = new JSONObject()
	        .put("UnitId", message.UNITID)
	        .put("Longitude",message.LONGITUDE)
	        .put("Latitude", message.LATITUDE)
	        .put("Altitude", message.ALTITUDE)
	        .put("GroundSpeed", message.GROUNDSPEED)
	        .put("Direction", message.DIRECTION)
	        .put("GPSTimestamp", "/Date("+message.GPSTIMESTAMP+")/")
	        .put("Reason", message.REASON)
	        .put("Satelite", message.SATELLITE)
	        .put("MILEAGE", message.MILAGE);
	        
	        // Credentials travel inside the body, next to the message, under the key "user".
	        JSONObject juser = new JSONObject()
	        .put("Name", user.Logname)
	        .put("Password", user.Password);
	        
	        // The body has two members, "message" and "user", built from the two objects above.
	        jbody.put("message", jmessage);
	        jbody.put("user", juser);
	        // Only the message part is printed, the user part holds the password
	        System.out.println(jmessage.toString());
	        // The one-argument StringEntity uses the library's default charset; WriteDriverMessage
	        // passes UTF-8 explicitly instead.
	        StringEntity se = new StringEntity(jbody.toString());  			
	        se.setContentEncoding(new BasicHeader("UTF-8", "application/json"));
	        se.setContentType("application/json");   
	        post.setEntity(se);
			// Blocks the calling thread until the reply arrives or a timeout occurs. A timeout
			// lands in the outer catch, and its text becomes result.
			HttpResponse response = client.execute(post);
			if(response != null){
				try {					
					String response_text = _getResponseBody(response.getEntity());
					// A reply that is a JSON string such as "OK", quotes included, becomes OK.
					// Quotes inside the text are removed as well.
					response_text = response_text.replace("\"", "");
					result = response_text;
				} catch (Exception e) {
					logger.Log(e.toString());
					// Errors are returned through the same string as replies, so callers can tell
					// them apart only by content.
					result=e.toString();
					Log.e("log_tag", "Error converting result "+e.toString());
				}
			}
		}catch(Exception e){
			logger.Log(e.toString());
			Log.e("log_tag", "Error converting result "+e.toString());
			result=e.toString();
		}
		try{
			// Runs whether or not the request failed, releasing the connection. A failure here is
			// only logged and does not change result.
			client.getConnectionManager().shutdown();
		}catch (Exception e) {
			logger.Log(e.toString());
		}
		return result;
	}
	
	/**
	 * Uploads a list of messages in one request under "messages" and returns the quote-stripped
	 * reply or the exception text through the shared result field. Keys are upper case, and
	 * GPSTIMESTAMP is formatted by getDate as UTC text, so a timestamp of 0 goes out as
	 * "01.01.1970 00:00:00".
	 */
	public String SendMessages(ArrayList<Message> messages)
	{
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", new EasySSLSocketFactory(), 443));
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter("http.conn-manager.max-total", 100);
		httpParameters.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
		httpParameters.setParameter("http.protocol.expect-continue", false);
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		ClientConnectionManager cm = new SingleClientConnManager(httpParameters, schemeRegistry);
		HttpClient client = new DefaultHttpClient(cm, httpParameters);
		JSONArray jmessages = new JSONArray();
		JSONObject jbody = new JSONObject();
		try{
			Log.i("WCF-Anfrage", wcf+"/TRACKING/Tracking.svc/json/SetMessages");
			HttpPost post = new HttpPost(wcf+"/TRACKING/Tracking.svc/json/SetMessages");
			
			// Element i of the JSON array matches element i of the list, so the server sees the
			// messages in list order. An empty list still sends {"messages":[]}.
			for(int i=0;i<messages.size();i++)
			{			
				JSONObject jmessage = new JSONObject()
				.put("UNITID", messages.get(i).UNITID)
		        .put("LONGITUDE",messages.get(i).LONGITUDE)
		        .put("LATITUDE", messages.get(i).LATITUDE)
		        .put("ALTITUDE", messages.get(i).ALTITUDE)
		        .put("GROUNDSPEED", messages.get(i).GROUNDSPEED)
		        .put("DIRECTION", messages.get(i).DIRECTION)		        
		        .put("GPSTIMESTAMP", getDate(messages.get(i).GPSTIMESTAMP))
		        .put("REASON", messages.get(i).REASON)
		        .put("SATELLITE", messages.get(i).SATELLITE)
		        .put("MILEAGE", messages.get(i).MILAGE);
				
				jmessages.put(i, jmessage);
			} //end of for loop
	        	        
	        jbody.put("messages", jmessages);
	        // Unlike SendMessage, this prints the whole body, which holds no credentials here.
	        System.out.println(jbody.toString());
	        StringEntity se = new StringEntity(jbody.toString());  			
	        se.setContentEncoding(new BasicHeader("UTF-8", "application/json"));
	        se.setContentType("application/json");   
	        post.setEntity(se);
			HttpResponse response = client.execute(post);
			if(response != null){
				try {
					// The same quote stripping as in SendMessage, so both methods return replies
					// in one form.
					String response_text = _getResponseBody(response.getEntity());
					response_text = response_text.replace("\"", "");
					result = response_text;					
				} catch (Exception e) {
					logger.Log(e.toString());
					result=e.toString();
					Log.e("log_tag", "Error converting result "+e.toString());
				}
			}
		}catch(Exception e){
			logger.Log(e.toString());
			Log.e("log_tag", "Error converting2 result "+e.toString());
			result=e.toString();
		}
		try{
			client.getConnectionManager().shutdown();
		}catch (Exception e) {
			logger.Log(e.toString());
		}
		return result;
	}
	
	/**
	 * Asks the service for the data items of the unit identified by imei and maps each JSON object
	 * in the reply array to a DataItem. It never throws: on failure it returns the items parsed so
	 * far, which is an empty list if the request itself failed.
	 */
	public static ArrayList<DataItem> GetAllDataItems(String imei)
	{
		ArrayList<DataItem> dataItemList = new ArrayList<DataItem>();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", new EasySSLSocketFactory(), 443));
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter("http.conn-manager.max-total", 50);
		httpParameters.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
		httpParameters.setParameter("http.protocol.expect-continue", false);
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 60000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		ClientConnectionManager cm = new SingleClientConnManager(httpParameters, schemeRegistry);
		HttpClient client = new DefaultHttpClient(cm, httpParameters);
		JSONObject jbody = new JSONObject();
		try{			
			Log.i("WCF-Anfrage", wcf+"/COMMUNICATION/Communication.svc/json/GetDRVUnitData");
			HttpPost post = new HttpPost(wcf+"/COMMUNICATION/Communication.svc/json/GetDRVUnitData");	        
	        // The body is just {"unitid": imei}.
	        jbody.put("unitid", imei);
	        System.out.println(jbody.toString());
	        StringEntity se = new StringEntity(jbody.toString());  			
	        se.setContentEncoding(new BasicHeader("UTF-8", "application/json"));
	        se.setContentType("application/json");   
	        post.setEntity(se);
			HttpResponse response = client.execute(post);
			if(response != null){
				try {
					String response_text = _getResponseBody(response.getEntity());
					System.out.println("response_text: "+response_text);
					// The reply must be a JSON array at top level. An object or plain error text
					// makes this throw, and the list comes back empty.
					JSONArray jsonArray = new JSONArray(response_text);
					//Iterate the jsonArray and read the info of JSONObjects					
					for(int i=0; i < jsonArray.length(); i++){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						//Create new Object						
						DataItem item = new DataItem();
						// getString throws when a key is missing, which ends the loop in the inner
						// catch. Items already added stay in the list, so one malformed entry
						// drops itself and every entry after it.
						item.id = jsonObject.getString("id");
						item.name = jsonObject.getString("name");
						item.city = jsonObject.getString("city");
						item.postcode = jsonObject.getString("postcode");
						item.street = jsonObject.getString("street");
						item.clientid = jsonObject.getString("clientid");
						item.deliveryid = jsonObject.getString("deliveryid");
						item.info1 = jsonObject.getString("info1");
						item.info2 = jsonObject.getString("info2");
						item.info3 = jsonObject.getString("info3");
						// Decimal commas become points, so "48,137" turns into "48.137" and can be
						// parsed as a number.
						item.latitude = jsonObject.getString("latitude").replace(",", ".");
						item.longitude = jsonObject.getString("longitude").replace(",", ".");
						item.quantity = jsonObject.getString("quantity");
						item.weigth = jsonObject.getString("weigth");
						item.volume = jsonObject.getString("volume");
						item.timewindowfrom = jsonObject.getString("timewindowfrom");
						item.timewindowto = jsonObject.getString("timewindowto");
						item.tourid = jsonObject.getString("tourid");
						item.type = jsonObject.getString("type");
						item.text = jsonObject.getString("text");
						item.sequence = jsonObject.getString("sequence");
						item.value = jsonObject.getString("value");
						item.readtime = jsonObject.getString("readtime");						
						item.responsetime = jsonObject.getString("responsetime");
						// These two values are set locally on every item and are not read from the
						// reply.
						item.checked="0";
						item.direction ="1";
										
						//Add to List
						dataItemList.add(item);
					}				
				} catch (Exception e) {					
					// Only Android Log is used here, not logger.
					Log.e("log_tag", "Error converting result 1 "+e.toString());					
				}
			}
		}catch(Exception e){
			Log.e("log_tag", "Error converting result 2 "+e.toString());			
		}
		try{
			client.getConnectionManager().shutdown();
		}catch (Exception e) {
			Log.e("log_tag", "Error converting result 3 "+e.toString());			
		}
		return dataItemList;
	}
	
	/**
	 * Tells the service which data items were received by sending their ids as one string. The
	 * reply is only printed, nothing is returned, and failures are logged.
	 */
	public static void AckDataItems(User u, ArrayList<String> oids)
	{
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", new EasySSLSocketFactory(), 443));
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter("http.conn-manager.max-total", 30);
		httpParameters.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
		httpParameters.setParameter("http.protocol.expect-continue", false);
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		ClientConnectionManager cm = new SingleClientConnManager(httpParameters, schemeRegistry);
		HttpClient client = new DefaultHttpClient(cm, httpParameters);
		JSONObject jbody = new JSONObject();
		try{
			Log.i("WCF-Anfrage", wcf+"/COMMUNICATION/Communication.svc/json/Ack");
			HttpPost post = new HttpPost(wcf+"/COMMUNICATION/Communication.svc/json/Ack");
			// ids are sent as one '#'-separated string
			String _oids="";
			// Each id is followed by '#', so ["12","34"] becomes "12#34#" with a trailing
			// separator, and an empty list sends an empty string.
			for (String s : oids)
			{
			    _oids += s + "#";
			}
	        jbody.put("oids", _oids);
	        StringEntity se = new StringEntity(jbody.toString());  			
	        se.setContentEncoding(new BasicHeader("UTF-8", "application/json"));
	        se.setContentType("application/json");   
	        post.setEntity(se);
			HttpResponse response = client.execute(post);
			if(response != null){
				try {					
					String response_text = _getResponseBody(response.getEntity());
					System.out.println("ack response_text: "+response_text);
				} catch (Exception e) {
					logger.Log(e.toString());
					Log.e("log_tag", "Error converting result "+e.toString());
				}
			}
		}catch(Exception e){
			logger.Log(e.toString());
			Log.e("log_tag", "Error converting result "+e.toString());
		}
		try{
			client.getConnectionManager().shutdown();
		}catch (Exception e) {
			logger.Log(e.toString());
		}
	}
	
	/**
	 * Posts the unit id and a status string. The reply is printed and discarded, and any failure
	 * is logged without reaching the caller.
	 */
	public static void SetDriverStatus(User u, String imei, String status)
	{
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", new EasySSLSocketFactory(), 443));
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter("http.conn-manager.max-total", 30);
		httpParameters.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
		httpParameters.setParameter("http.protocol.expect-continue", false);
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		ClientConnectionManager cm = new SingleClientConnManager(httpParameters, schemeRegistry);
		HttpClient client = new DefaultHttpClient(cm, httpParameters);
		JSONObject jbody = new JSONObject();
		try{
			Log.i("WCF-Anfrage", wcf+"/COMMUNICATION/Communication.svc/json/SetDriverStatusOld");
			HttpPost post = new HttpPost(wcf+"/COMMUNICATION/Communication.svc/json/SetDriverStatusOld");
			
			// The status is sent as given, with no check of its value.
			jbody.put("unitid", imei);
			jbody.put("status", status);
			
	        StringEntity se = new StringEntity(jbody.toString());  			
	        se.setContentEncoding(new BasicHeader("UTF-8", "application/json"));
	        se.setContentType("application/json");   
	        post.setEntity(se);
			HttpResponse response = client.execute(post);
			if(response != null){
				try {					
					String response_text = _getResponseBody(response.getEntity());
					System.out.println("set driver status response_text: "+response_text);
				} catch (Exception e) {
					logger.Log(e.toString());
					Log.e("log_tag", "Error converting result "+e.toString());
				}
			}
		}catch(Exception e){
			logger.Log(e.toString());
			Log.e("log_tag", "Error converting result "+e.toString());
		}
		try{
			client.getConnectionManager().shutdown();
		}catch (Exception e) {
			logger.Log(e.toString());
		}
	}
	
	
	/**
	 * Posts a driver text message with the same body shape and error handling as SetDriverStatus,
	 * but to a different path, and with the default charset of the one-argument StringEntity.
	 */
	public static void SetDriverMessage(User u, String imei, String message)
	{
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", new EasySSLSocketFactory(), 443));
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter("http.conn-manager.max-total", 30);
		httpParameters.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
		httpParameters.setParameter("http.protocol.expect-continue", false);
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		ClientConnectionManager cm = new SingleClientConnManager(httpParameters, schemeRegistry);
		HttpClient client = new DefaultHttpClient(cm, httpParameters);
		JSONObject jbody = new JSONObject();
		try{
			Log.i("WCF-Anfrage", wcf+"/COMMUNICATION/Communication.svc/json/SetDriverMessageOld");
			HttpPost post = new HttpPost(wcf+"/COMMUNICATION/Communication.svc/json/SetDriverMessageOld");
			
			jbody.put("unitid", imei);
			jbody.put("message", message);
			
	        StringEntity se = new StringEntity(jbody.toString());  			
	        se.setContentEncoding(new BasicHeader("UTF-8", "application/json"));
	        se.setContentType("application/json");   
	        post.setEntity(se);
			HttpResponse response = client.execute(post);
			if(response != null){
				try {					
					String response_text = _getResponseBody(response.getEntity());
					System.out.println("set driver message response_text: "+response_text);
				} catch (Exception e) {
					logger.Log(e.toString());
					Log.e("log_tag", "Error converting result "+e.toString());
				}
			}
		}catch(Exception e){
			logger.Log(e.toString());
			Log.e("log_tag", "Error converting result "+e.toString());
		}
		try{
			client.getConnectionManager().shutdown();
		}catch (Exception e) {
			logger.Log(e.toString());			
		}		
	}
	
	/**
	 * Sends the unit id to the registration check; for example, 7 is posted as {"UnitId":7}, and
	 * the reply is printed.
	 */
	public static boolean isRegisterd(int unitId) {
		
		boolean ret=true;

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https",
				new EasySSLSocketFactory(), 443));
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter("http.conn-manager.max-total", 30);
		httpParameters.setParameter("http.conn-manager.max-per-route",
				new ConnPerRouteBean(30));
		httpParameters.setParameter("http.protocol.expect-continue", false);
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		ClientConnectionManager cm = new SingleClientConnManager(
				httpParameters, schemeRegistry);
		HttpClient client = new DefaultHttpClient(cm, httpParameters);
		
		try {
			Log.i(
					"WCF-Anfrage",
					wcf
							+ "/AUTHENTICATION/Authentication.svc/json/IsRegistered");
			HttpPost post = new HttpPost(
					wcf
							+ "/AUTHENTICATION/Authentication.svc/json/IsRegistered");
			JSONObject Unit = new JSONObject().put("UnitId", unitId);

			StringEntity se = new StringEntity(Unit.toString());
			se.setContentEncoding(new BasicHeader("UTF-8",
					"application/json"));
			// Unlike most requests here, the content type names a charset, but the body is still
			// built with the one-argument StringEntity.
			se.setContentType("application/json; charset=utf-8");
			post.setEntity(se);
			HttpResponse response = client.execute(post);

			if (response != null) {
				try {
					String response_text = _getResponseBody(response
							.getEntity());

					System.out.println("write driver message response_text: "
							+ response_text);

				} catch (Exception e) {
					logger.Log(e.toString());
					Log.e("log_tag",
							"Error converting result " + e.toString());
				}
			}
		} catch (Exception e) {
			logger.Log(e.toString());
			Log.e("log_tag", "Error converting result " + e.toString());
		}
		try {
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			logger.Log(e.toString());
		}
		
	
		return ret;
	}
	
	/**
	 * Has the same shape as SetDriverMessage, but the body is encoded as UTF-8 and labelled so in
	 * the content type, so text outside ISO-8859-1 is not lost when it is encoded.
	 */
	public static void WriteDriverMessage(User u, String imei, String message)
	{
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", new EasySSLSocketFactory(), 443));
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter("http.conn-manager.max-total", 30);
		httpParameters.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
		httpParameters.setParameter("http.protocol.expect-continue", false);
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		ClientConnectionManager cm = new SingleClientConnManager(httpParameters, schemeRegistry);
		HttpClient client = new DefaultHttpClient(cm, httpParameters);
		JSONObject jbody = new JSONObject();
		try{			
			Log.i("WCF-Anfrage", wcf+"/COMMUNICATION/Communication.svc/json/WriteDriverMessageOld");
			HttpPost post = new HttpPost(wcf+"/COMMUNICATION/Communication.svc/json/WriteDriverMessageOld");
			
			jbody.put("unitid", imei);
			jbody.put("message", message);
			
	        StringEntity se = new StringEntity(jbody.toString(), "UTF-8");  			
	        se.setContentEncoding(new BasicHeader("UTF-8", "application/json"));
	        se.setContentType("application/json; charset=utf-8");
	        post.setEntity(se);
			HttpResponse response = client.execute(post);
			if(response != null){
				try {					
					String response_text = _getResponseBody(response.getEntity());
					System.out.println("write driver message response_text: "+response_text);
				} catch (Exception e) {
					logger.Log(e.toString());
					Log.e("log_tag", "Error converting result "+e.toString());
				}
			}
		}catch(Exception e){
			logger.Log(e.toString());
			Log.e("log_tag", "Error converting result "+e.toString());
		}
		try{
			client.getConnectionManager().shutdown();
		}catch (Exception e) {
			logger.Log(e.toString());
		}
	}
	
	/**
	 * Reads the whole entity into a String using the charset named in its Content-Type, or
	 * ISO-8859-1 when none is given. A null entity throws IllegalArgumentException, and a null
	 * stream yields "". A declared length above Integer.MAX_VALUE is refused, while an unknown
	 * length of -1 passes the check.
	 */
	public static String _getResponseBody(final HttpEntity entity)  
			throws IOException, ParseException {  

			if (entity == null) {  
			throw new IllegalArgumentException("HTTP entity may not be null");  
			}  

			InputStream instream = entity.getContent();  
			if (instream == null) {  
			return "";  
			}  
			if (entity.getContentLength() > Integer.MAX_VALUE) {  
			throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");  
			}  
			String charset = getContentCharSet(entity);  
			if (charset == null) 
			charset = "ISO-8859-1";  
			// ISO-8859-1 maps every byte to one character, so decoding cannot fail. A UTF-8 reply
			// without a charset parameter, however, shows each multi-byte character as several
			// characters.
			Reader reader = new InputStreamReader(instream, charset);
			StringBuilder buffer = new StringBuilder();  
			try {  
			// Reads in chunks of 1024 characters until read returns -1. A read may return fewer,
			// so only the first l characters of each chunk are appended.
			char[] tmp = new char[1024];  
			int l;  
			while((l = reader.read(tmp)) != -1) {  
			buffer.append(tmp, 0, l);  
			}  
			} finally {  
			// Closing in finally closes the underlying stream even when a read throws.
			reader.close();  
			}  

			return buffer.toString();  
			}  

			/**
			 * Returns the charset parameter of the first element of the Content-Type header, or
			 * null when there is no header, no element or no charset. For example,
			 * "application/json; charset=utf-8" gives "utf-8".
			 */
			public static String getContentCharSet(final HttpEntity entity)  
			throws ParseException {  

			if (entity == null) {  
			throw new IllegalArgumentException("HTTP entity may not be null");  
			}  

			String charset = null;  
			if (entity.getContentType() != null) {  
			HeaderElement values[] = entity.getContentType().getElements();  
			if (values.length > 0) {  
			NameValuePair param = values[0].getParameterByName("charset");  
			if (param != null) {  
			charset = param.getValue();  
			}  
			}  
			}  
			return charset;  
	}
}
