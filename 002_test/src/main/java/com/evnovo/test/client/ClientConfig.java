/*
 * Holds the certificate file used to build the client SSL context and the proxy address the test
 * clients connect to.
 */
package com.evnovo.test.client;

public class ClientConfig {
	
	public static final String TRUSTSTORE = "files/epp_truststore";
	public static final String TRUSTSTORE_PASS = "CHANGE_ME";
	public static final String CERT_FILE = "files/epp.cer";
	
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 9201;
	
	
}
