package com.drametro.parent;

import com.drametro.school.SchoolServer;

/**
 * The school's stand-in server for the tests: started once on a free port, and the JVM's HTTP proxy
 * pointed at it, so every request of the app (to its fixed hosts) reaches it.
 */
public final class TestServer {

	private static SchoolServer server;

	private TestServer() {
	}

	public static synchronized SchoolServer get() {
		if (server == null) {
			// Port 0 lets the system choose a free port.
			server = SchoolServer.start(0);
			// These properties are JVM-wide. Only plain http requests use them; https reads other
			// properties, and localhost and 127.* bypass the proxy by default. The default
			// ProxySelector reads them per connection, so a later change of the port takes effect
			// at once.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server;
	}

	/** A new server with the seeded data only, for a test that changes or counts the data. */
	public static synchronized SchoolServer fresh() {
		if (server != null) {
			server.stop();
			// The new server may get another port; get() points the proxy at it.
			server = null;
		}
		return get();
	}
}
