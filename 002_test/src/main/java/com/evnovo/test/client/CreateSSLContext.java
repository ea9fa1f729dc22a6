package com.evnovo.test.client;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CreateSSLContext {

	/**
	 * Trusts only the certificate in certFile and carries no key of its own. Returns null after
	 * printing the trace if any step fails.
	 */
	public SSLContext create_ctx(String certFile) {
		try {
			FileInputStream stream = new FileInputStream(certFile);
			Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(stream);
			stream.close();

			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			trusted.load(null, null);
			trusted.setCertificateEntry("epp", cert);

			TrustManagerFactory tfactory = TrustManagerFactory.getInstance("X509");
			tfactory.init(trusted);

			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, tfactory.getTrustManagers(), null);
			return context;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
