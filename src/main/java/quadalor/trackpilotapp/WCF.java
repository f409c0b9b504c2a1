/*
 * Static client for a JSON-over-HTTP service. Its base address is read from the
 * "trackpilot.wcfcon" system property, with a fixed fallback. Each call builds a fresh client
 * through getClient, posts a small JSON body, usually just unitId, and reads the reply text
 * through JSONManager. Authentication combines yes/no queries into a DeviceValidStates value,
 * Register submits a registration, and Tracking fetches mileage. Errors are logged to both Logger
 * and logcat, and then turned into WcfError, false or 0.0 instead of being thrown.
 */
package quadalor.trackpilotapp;

import android.util.Log;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

import quadalor.trackpilotapp.States.DeviceValidStates;

public abstract class WCF {

    /**
     * Endpoint paths are appended directly to this value, so it must end with "/".
     */
    private static String wcfCon = System.getProperty("trackpilot.wcfcon", "http://service-host.example/WCFTEST2/");
	
    /**
     * One Logger instance is shared by every request in this class.
     */
    private static Logger logger = new Logger();

    /**
     * A new client and connection manager are created on every call, so nothing is reused between
     * requests. Connecting times out after 5000 ms and reading after 10000 ms. Expect-continue is
     * off, so the JSON body is sent together with the headers.
     */
    private static HttpClient getClient() {
        final SchemeRegistry supportedSchemes = new SchemeRegistry();
        supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        final HttpParams httpParameters = new BasicHttpParams();
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean(30);
        httpParameters.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
        httpParameters.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, connPerRoute);
        httpParameters.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);


        final ClientConnectionManager clientConnectionManager = new SingleClientConnManager(httpParameters, supportedSchemes);
        return new DefaultHttpClient(clientConnectionManager, httpParameters);
    }
    
    public static class Authentication {
        
    	/**
    	 * If the unit is registered, isValid decides between Registerd and Invalid. If not,
    	 * isAwaitingRegistration decides between AwaitingRegistration and NotRegisterd. This means
    	 * at most two requests per call. Any exception, including a non-200 reply thrown by the
    	 * helpers, becomes WcfError. The method never returns Offline.
    	 */
    	public static DeviceValidStates authenticationState(String unitId) {
            try {
                if (WCF.Authentication.isRegistered(unitId)) {
                    if (WCF.Authentication.isValid(unitId))
                        return DeviceValidStates.Registerd;
                    else
                        return DeviceValidStates.Invalid;
                } else {
                    if (WCF.Authentication.isAwaitingRegistration(unitId)) {
                        return DeviceValidStates.AwaitingRegistration;
                    } else {
                        return DeviceValidStates.NotRegisterd;
                    }
                }
            } catch (Exception e) {
                logger.Log(e.toString());
                Log.e("log_tag", "Error by Authentication: " + e.toString());
                return DeviceValidStates.WcfError;
            }
        }

        /**
         * unitId is sent here as a Long, so it goes out as a JSON number, whereas the other calls
         * send it as a string.
         */
        public static boolean Register(String companyName, String customerLogin, Long unitId) {
            boolean isRegistered = false;
            try {
                JSONObject unit = new JSONObject().put("unitId", unitId).put("customerLogin", customerLogin).put("companyName", companyName);
                URI website = new URI(wcfCon + "AUTHENTICATION/authentication.svc/json/Register");
                HttpPost request = new HttpPost();
                StringEntity se = new StringEntity(unit.toString());
                request.setEntity(se);
                request.addHeader("content-type", "application/json");
                request.setURI(website);

                HttpResponse response = getClient().execute(request);
                // Only the status code decides the result; the reply body is ignored.
                if (response.getStatusLine().getStatusCode() == 200) {
                    isRegistered = true;
                }

                Log.d("log_tag", "isRegistered: " + isRegistered);
            } catch (Exception e) {
                logger.Log(e.toString());
                Log.e("log_tag", "Error by Registration: " + e.toString());
                // A URI, encoding or network failure makes Register return false.
                isRegistered = false;
            }
            return isRegistered;
        }

        /**
         * Throws when the status is not 200, with the status line in the message. The body goes
         * through Boolean.parseBoolean, which is true only for the text "true" (any letter case).
         * Any other body, such as "1", gives false.
         */
        private static boolean isRegistered(String unitId) throws Exception {
            boolean isRegistered = false;

            JSONObject unit = new JSONObject().put("unitId", unitId);
            URI website = new URI(wcfCon + "AUTHENTICATION/authentication.svc/json/IsRegistered");
            HttpPost request = new HttpPost();
            StringEntity se = new StringEntity(unit.toString());
            request.setEntity(se);
            request.addHeader("content-type", "application/json");
            request.setURI(website);

            HttpResponse response = getClient().execute(request);
            // A null response skips parsing and leaves the result false.
            if (response != null) {
                if (response.getStatusLine().getStatusCode() != 200) throw new Exception("Answer: " + response.getStatusLine());
                isRegistered = Boolean.parseBoolean(JSONManager._getResponseBody(response.getEntity()));
            }

            Log.d("log_tag", "isRegistered: " + isRegistered);

            return isRegistered;
        }

        /**
         * Same request pattern as isRegistered, sent to the IsValid endpoint. It is called only
         * after the unit is known to be registered.
         */
        private static boolean isValid(String unitId) throws Exception {
            boolean isValid = false;

            JSONObject unit = new JSONObject().put("unitId", unitId);
            URI website = new URI(wcfCon + "AUTHENTICATION/authentication.svc/json/IsValid");
            HttpPost request = new HttpPost();
            StringEntity se = new StringEntity(unit.toString());
            request.setEntity(se);
            request.addHeader("content-type", "application/json");
            request.setURI(website);

            HttpResponse response = getClient().execute(request);
            if (response != null) {
                if (response.getStatusLine().getStatusCode() != 200) throw new Exception("Answer: " + response.getStatusLine());
                isValid = Boolean.parseBoolean(JSONManager._getResponseBody(response.getEntity()));
            }

            Log.d("log_tag", "isValid: " + isValid);
            return isValid;
        }

        /**
         * Same request pattern, sent to the IsAwaitingRegistration endpoint. It is called only
         * when the unit is not registered.
         */
        private static boolean isAwaitingRegistration(String unitId) throws Exception {
            boolean isAwaitingRegistration = false;

            JSONObject unit = new JSONObject().put("unitId", unitId);
            URI website = new URI(wcfCon + "AUTHENTICATION/authentication.svc/json/IsAwaitingRegistration");
            HttpPost request = new HttpPost();
            StringEntity se = new StringEntity(unit.toString());
            request.setEntity(se);
            request.addHeader("content-type", "application/json");
            request.setURI(website);

            HttpResponse response = getClient().execute(request);
            if (response != null) {
                if (response.getStatusLine().getStatusCode() != 200) throw new Exception("Answer: " + response.getStatusLine());
                isAwaitingRegistration = Boolean.parseBoolean(JSONManager._getResponseBody(response.getEntity()));
            }

            Log.d("log_tag", "isAwaitingRegistration: " + isAwaitingRegistration);

            return isAwaitingRegistration;
        }
    }
    public static class Tracking {

        /**
         * Unlike the authentication calls, the status code is not checked. The body is parsed
         * directly as a number: for example, a reply of "123.4" gives 123.4, while an error page
         * fails to parse.
         */
        public static double getUnitMileage(String unitId) {
            try {
                JSONObject unit = new JSONObject().put("unitId", unitId);
                URI website = new URI(wcfCon + "TRACKING/tracking.svc/json/GetUnitMileage");
                HttpPost request = new HttpPost();
                StringEntity se = new StringEntity(unit.toString());
                request.setEntity(se);
                request.addHeader("content-type", "application/json");
                request.setURI(website);

                HttpResponse response = getClient().execute(request);
                if (response != null) {
                    return Double.parseDouble(JSONManager._getResponseBody(response.getEntity()));
                }
            } catch (Exception e) {
                logger.Log(e.toString());
                Log.e("log_tag", "Error by getUnitMileage: " + e.toString());
            }
            // Reached after any exception or a null response, so 0.0 can mean either no mileage or
            // a failed call.
            return 0.0;
        }
    }
}
