/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapObject, which no registry here serves:
 * a SOAP element with named properties, the request's method element or a result with children.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.name = name;
		info.value = value;
		return addProperty(info);
	}

	public SoapObject addProperty(PropertyInfo info) {
		properties.add(info);
		return this;
	}

	public Object getProperty(String name) {
		for (PropertyInfo info : properties) {
			if (info.name.equals(name)) {
				return info.value;
			}
		}
		throw new RuntimeException("illegal property: " + name);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (PropertyInfo info : properties) {
			sb.append(info.name).append('=').append(info.value).append("; ");
		}
		return sb.append('}').toString();
	}
}
