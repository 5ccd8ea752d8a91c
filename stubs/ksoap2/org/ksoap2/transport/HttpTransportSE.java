/*
 * Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE, which no registry here serves:
 * POSTs the envelope's request to the service's URL and reads the answer into it.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {
	final String url;
	int timeout = 20000;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * A null soapAction goes out as given here, whereas ksoap2 sends a quoted empty action in its
	 * place.
	 */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		XmlSerializer xs = factory.newSerializer();
		xs.setOutput(request, "UTF-8");
		xs.startDocument("UTF-8", null);
		envelope.write(xs);
		xs.endDocument();

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		// Unlike ksoap2's HttpTransportSE, this stub neither asks for gzip nor unpacks a gzip
		// answer.
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction);
		OutputStream os = connection.getOutputStream();
		os.write(request.toByteArray());
		os.close();

		int status = connection.getResponseCode();
		// A SOAP fault comes with status 500 and is read like any answer
		if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR) {
			connection.disconnect();
			throw new IOException("HTTP request failed, HTTP status: " + status);
		}
		InputStream is = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
		try {
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, null);
			envelope.parse(parser);
		} finally {
			is.close();
			connection.disconnect();
		}
	}
}
