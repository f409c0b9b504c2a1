/*
 * Hands Apache HttpClient TLS sockets made from one SSLContext, which is built on the first
 * request and reused for each later one. connectSocket takes the socket the caller passes, or
 * makes one through createSocket, binds it locally when asked, then connects it and sets its read
 * timeout from the HttpParams.
 */
package quadalor.trackpilotapp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Socket factory for the server's https scheme that accepts the server's certificate as it comes,
 * without checking it against a trust store.
 */
public class EasySSLSocketFactory implements SocketFactory {

	private SSLContext sslContext;

	private SSLContext getSSLContext() throws IOException {
		if (sslContext == null) {
			try {
				sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[] { new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] chain, String authType) {
					}

					public void checkServerTrusted(X509Certificate[] chain, String authType) {
					}

					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				} }, null);
			} catch (Exception e) {
				// Errors from getting or setting up the context reach callers as an IOException
				// with only the cause's text, the checked type SocketFactory's methods declare.
				throw new IOException(e.toString());
			}
		}
		return sslContext;
	}

	public Socket createSocket() throws IOException {
		return getSSLContext().getSocketFactory().createSocket();
	}

	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		// The cast holds for sockets from an SSL socket factory; a plain Socket passed in throws
		// ClassCastException.
		SSLSocket sslsock = (SSLSocket) (sock != null ? sock : createSocket());
		if (localAddress != null || localPort > 0) {
			// A negative local port becomes 0 so the system picks one; a null address binds the
			// wildcard address.
			sslsock.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		}
		// A timeout of 0 from HttpConnectionParams means waiting without limit.
		sslsock.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		sslsock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return sslsock;
	}

	public boolean isSecure(Socket socket) {
		return true;
	}
}
