/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope, which no registry here serves:
 * written for this app from its callers, with only the members it uses.
 */
package org.ksoap2;

public class SoapEnvelope {
	/** SOAP 1.1 */
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
