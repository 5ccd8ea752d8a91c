/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope, which no registry here
 * serves: writes the SOAP 1.1 request and reads the answer's result.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Properties are written in the method's namespace, as .NET services read them. */
	public boolean dotNet;
	Object bodyOut;
	Object bodyIn;
	final Hashtable<String, Class<?>> mappings = new Hashtable<String, Class<?>>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public void addMapping(String namespace, String name, Class<?> clazz) {
		mappings.put(namespace + ":" + name, clazz);
	}

	/** The result: its text, a SoapObject when it has child elements, or null for a void method. */
	public Object getResponse() {
		SoapObject response = (SoapObject) bodyIn;
		return response == null || response.properties.isEmpty() ? null : response.properties.get(0).value;
	}

	public void write(XmlSerializer xs) throws IOException {
		SoapObject request = (SoapObject) bodyOut;
		xs.setPrefix("v", ENV);
		xs.setPrefix("i", XSI);
		xs.startTag(ENV, "Envelope");
		xs.startTag(ENV, "Body");
		xs.setPrefix("", request.namespace);
		xs.startTag(request.namespace, request.name);
		writeProperties(xs, dotNet ? request.namespace : "", request.properties);
		xs.endTag(request.namespace, request.name);
		xs.endTag(ENV, "Body");
		xs.endTag(ENV, "Envelope");
	}

	void writeProperties(XmlSerializer xs, String ns, Iterable<PropertyInfo> properties) throws IOException {
		for (PropertyInfo info : properties) {
			xs.startTag(ns, info.name);
			if (info.value == null) {
				xs.attribute(XSI, "nil", "true");
			} else if (info.value instanceof KvmSerializable) {
				KvmSerializable kvm = (KvmSerializable) info.value;
				List<PropertyInfo> children = new ArrayList<PropertyInfo>();
				for (int i = 0; i < kvm.getPropertyCount(); i++) {
					PropertyInfo child = new PropertyInfo();
					kvm.getPropertyInfo(i, null, child);
					child.value = kvm.getProperty(i);
					children.add(child);
				}
				writeProperties(xs, ns, children);
			} else {
				xs.text(String.valueOf(info.value));
			}
			xs.endTag(ns, info.name);
		}
	}

	/** Reads the Body of an answer; a SOAP fault is thrown as an IOException. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG || !ENV.equals(parser.getNamespace())) {
				continue;
			}
			if (parser.getName().equals("Body")) {
				parser.nextTag();
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					Object body = readValue(parser);
					if (ENV.equals(parser.getNamespace()) && parser.getName().equals("Fault")) {
						SoapObject fault = (SoapObject) body;
						throw new IOException("SOAP fault " + fault.getProperty("faultcode") + ": " + fault.getProperty("faultstring"));
					}
					bodyIn = body instanceof SoapObject ? body : new SoapObject("", parser.getName());
				}
				return;
			}
		}
	}

	/** An element with children as a SoapObject; one with text only as that text; an empty one as anyType{}. */
	Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject so = new SoapObject(parser.getNamespace(), "anyType");
		StringBuilder text = new StringBuilder();
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				so.addProperty(name, readValue(parser));
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		if (so.properties.isEmpty() && text.length() > 0) {
			return text.toString();
		}
		return so;
	}
}
