/*
 * Builds and sends one SOAP 1.1 call with ksoap2. A constructor fixes the namespace and method and
 * creates the request object and envelope. Callers then add parameters with addParam or
 * addParamClass, register complex types with addMapp, and call GetResponse. After that, getResult,
 * getHaserr and getErrmsg report the outcome. Url must be set, through a constructor or setUrl,
 * before GetResponse.
 */
package blt.kxy.Services;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import blt.kxy.Model.Config;

public class WebServiceHelper {
	
	/**
	 * GetResponse never clears haserr, so after one failed call it stays true for later calls on
	 * the same helper.
	 */
	Boolean haserr = false;
	String errmsg = "";
	public Boolean getHaserr() {		return haserr;	}
	public String getErrmsg() {		return errmsg;	}

	Object result=null;
	String Namespace="";
	public String getNamespace() {		return Namespace;	}
	public void setNamespace(String namespace) {		Namespace = namespace;	}

	String Method="";
	public String getMethod() {		return Method;	}
	public void setMethod(String method) {		Method = method;	}

	String Url="";		
	public String getUrl() {		return Url;	}
	public void setUrl(String url) {		Url = url;	}

	SoapObject request;
	public SoapObject getRequest() {		return request;	}
	public Object getResult() {		return result;	}

	SoapSerializationEnvelope envelope;
	/**
	 * The request element takes Namespace and Method from here, so a later setNamespace or
	 * setMethod changes the SOAP action and mappings but not this element.
	 */
	public WebServiceHelper(String method) {
		this.Method=method;
		this.Namespace=Config.Webservice_Namespace;

		request = new SoapObject(Namespace, Method);
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	}
	
	public WebServiceHelper(String method,String url) {
		this.Method=method;
		this.Namespace=Config.Webservice_Namespace;
		this.Url=url;
			
		request = new SoapObject(Namespace, Method);
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	}
	public WebServiceHelper(String namespace,String method,String url) {
		this.Method=method;
		this.Namespace=namespace;
		this.Url=url;
			
		request = new SoapObject(Namespace, Method);
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	}
	
	public void addParam(String paramName,Object paramVal){
		request.addProperty(paramName, paramVal);
	}
	
	public void addParamClass(PropertyInfo info){
		request.addProperty(info);
	}
	
	public void addMapp(String classname,Class<?> tclass){
		envelope.addMapping(Namespace, classname,tclass);
	}

	public void GetResponse(){
		try {

			// dotNet mode makes ksoap2 write namespace-qualified parameters, which ASP.NET .asmx
			// services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// kxy.service, when set, takes the place of the scheme and host of Url
			String service = System.getProperty("kxy.service");
			HttpTransportSE transport = new HttpTransportSE(service == null ? Url : Url.replaceFirst("^[a-zA-Z]+://[^/]+", service));
			// The SOAP action is the namespace followed directly by the method name, with no
			// separator added between them.
			transport.call(Namespace+Method, envelope);
			 result = envelope.getResponse();
			
			if(result!=null){
				//空返回为 anyType{}，视为 null
				if(result.toString().toLowerCase().equals("anytype{}")) {result=null;}
			}
		} catch (Exception e) {
			// Any failure, whether a SOAP fault, a network error or a parse error, leaves result
			// null and stores the exception text in errmsg.
			result=null;
			haserr=true;
			errmsg=e.toString();
		}
	}

}
