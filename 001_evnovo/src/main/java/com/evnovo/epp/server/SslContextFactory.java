/*
 * Builds the server's TLS context from one JKS keystore file. The same store and password supply
 * the server's key material through SunX509 key managers and the trusted certificates through X509
 * trust managers. Any failure is printed and yields null.
 */
package com.evnovo.epp.server;

import com.evnovo.epp.EppConf;

import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class SslContextFactory {
	public static SSLContext createSslContext(EppConf conf) {
		try {
			char[] pass = conf.keystore_pass.toCharArray();
			KeyStore keystore = KeyStore.getInstance("JKS");
			FileInputStream stream = new FileInputStream(conf.keystore);
			keystore.load(stream, pass);

			KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
			factory.init(keystore, pass);

			TrustManagerFactory tfactory = TrustManagerFactory.getInstance("X509");
			tfactory.init(keystore);

			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), tfactory.getTrustManagers(), null);

			return context;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
