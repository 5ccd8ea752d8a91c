/*
 * Wraps one Apache HttpClient bound to a single base URL and returns response bodies as Strings,
 * for GET requests and form POST requests. Each request method first clears err. It then sets
 * resultstr to the body when the status is 200, or otherwise to an error text, so GetErr and
 * GetResultStr report only the last call. FormatParams builds the "&key=value" string that
 * doGet(String) expects, so a caller can build a query once and reuse it. Every call blocks the
 * current thread until a response arrives or a timeout ends it.
 */
package blt.kxy.Services;

import java.io.IOException;
import java.util.List;

import android.net.Uri;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpClientHelper {
	
	/**
	 * One client is reused for every request this helper makes, so the timeouts set in the
	 * constructor apply to all of them.
	 */
	private HttpClient httpclient = new DefaultHttpClient();
	private String url="";
	private Boolean err = false;
	private String resultstr="";

	public HttpClientHelper(String reqUrl) {
		this.url=reqUrl;
		// Both values are in milliseconds: 6 seconds to connect, and 6 seconds of socket silence
		// while reading.
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000); //连接超时
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 6000); //请求超时
	}
	
	
	/**
	 * Sends a GET to the base URL exactly as it was given.
	 */
	public String doGet(){
		err=false;
		HttpGet httpRequest =new HttpGet(url);
		try
		{
		   //请求HttpClient，取得HttpResponse
		   HttpResponse httpResponse=httpclient.execute(httpRequest);
		   //请求成功
		   if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
		   {
		    //取得返回的字符串
		    resultstr=EntityUtils.toString(httpResponse.getEntity());
		   }
		   else
		   {
		    // The body of a failed response is consumed so the client can release the connection
		    // for the next request.
		    if(httpResponse.getEntity()!=null) httpResponse.getEntity().consumeContent();
		    err=true;
		    // For example, a missing page leaves resultstr as "error: HTTP/1.1 404 Not Found".
		    resultstr="error: " + httpResponse.getStatusLine().toString();
		   }
		}
		catch(ClientProtocolException e)
		{
			err=true;
		    resultstr="err:" + e.getMessage();
		}
		catch(IOException e)
		{	
			err=true;
		    resultstr="err:" + e.getMessage();
		}
		catch(Exception e)
		{
			// Other runtime failures are folded into resultstr too, so the method throws only if
			// building the HttpGet rejects the URL.
			err=true;
		    resultstr="err:" + e.getMessage();
		}		
		return resultstr;
	}	
	
	/**
	 * Names and values are trimmed, and only values are percent-encoded by Uri.encode. For
	 * example, pairs (a, " x y") and (b, "1") give "&a=x%20y&b=1", and the first & becomes ? to
	 * give url?a=x%20y&b=1. An empty list sends the base URL, and a null name or value throws
	 * before any request is made.
	 */
	public String doGet(List<NameValuePair> params){
		err=false;
		String url=this.url;	//the query goes on this request only
		String paramStr="";
		for (NameValuePair p : params) {
			String key=p.getName();
			String val=p.getValue();
			paramStr+="&"+key.trim()+"="+Uri.encode(val.trim());
		}
		if(!paramStr.equals("")){
			paramStr=paramStr.replaceFirst("&", "?");
			url+=paramStr;
		}
		
		HttpGet httpRequest =new HttpGet(url);
		try
		{
		   //请求HttpClient，取得HttpResponse
		   HttpResponse httpResponse=httpclient.execute(httpRequest);
		   //请求成功
		   if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
		   {
		    //取得返回的字符串
		    resultstr=EntityUtils.toString(httpResponse.getEntity());
		   }
		   else
		   {
		    if(httpResponse.getEntity()!=null) httpResponse.getEntity().consumeContent();
		    err=true;
		    resultstr="error: " + httpResponse.getStatusLine().toString();
		   }
		}
		catch(ClientProtocolException e)
		{
			err=true;
		    resultstr="err:" + e.getMessage();
		}
		catch(IOException e)
		{	
			err=true;
		    resultstr="err:" + e.getMessage();
		}
		catch(Exception e)
		{
			err=true;
		    resultstr="err:" + e.getMessage();
		}		
		return resultstr;
	}

	/**
	 * Returns the fragment with its leading & kept, in the form doGet(String) takes; an empty list
	 * gives an empty string.
	 */
	public String FormatParams(List<NameValuePair> params){
		String paramStr="";
		for (NameValuePair p : params) {
			String key=p.getName();
			String val=p.getValue();
			paramStr+="&"+key.trim()+"="+Uri.encode(val.trim());
		}
		return paramStr;
	}
	/**
	 * paramStr must begin with &, as FormatParams output does, because only the first & is turned
	 * into ?. A null paramStr throws NullPointerException at the equals check.
	 */
	public String doGet(String paramStr){
		err=false;
		String url=this.url;	//the query goes on this request only
		if(!paramStr.equals("")){
			paramStr=paramStr.replaceFirst("&", "?");
			url+=paramStr;
		}
		
		HttpGet httpRequest =new HttpGet(url);
		try
		{
		   //请求HttpClient，取得HttpResponse
		   HttpResponse httpResponse=httpclient.execute(httpRequest);
		   //请求成功
		   if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
		   {
		    //取得返回的字符串
		    resultstr=EntityUtils.toString(httpResponse.getEntity());
		   }
		   else
		   {
		    if(httpResponse.getEntity()!=null) httpResponse.getEntity().consumeContent();
		    err=true;
		    resultstr="error: " + httpResponse.getStatusLine().toString();
		   }
		}
		catch(ClientProtocolException e)
		{
			err=true;
		    resultstr="err:" + e.getMessage();
		}
		catch(IOException e)
		{	
			err=true;
		    resultstr="err:" + e.getMessage();
		}
		catch(Exception e)
		{
			err=true;
		    resultstr="err:" + e.getMessage();
		}		
		return resultstr;
	}

	/**
	 * Sends params as a UTF-8 form-encoded body to the base URL.
	 */
	public String doPost(List<NameValuePair> params){
		err=false;
		HttpPost httpRequest =new HttpPost(url);		
		try
		{
			// The entity is built inside the try, so an encoding failure is reported through err
			// and resultstr instead of being thrown.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));        
			HttpResponse httpResponse=httpclient.execute(httpRequest);
		    if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)  
	        {  
				//取得返回的字符串
				resultstr=EntityUtils.toString(httpResponse.getEntity());
	        }
	        else
			{  	        
		        if(httpResponse.getEntity()!=null) httpResponse.getEntity().consumeContent();
		        err=true;
		        resultstr="error: " + httpResponse.getStatusLine().toString();	        
			}
		}
		catch(ClientProtocolException e)
		{
			err=true;
			// Exceptions here use the "error: " prefix, not the "err:" that the doGet methods use,
			// so a caller checking prefixes has to allow for both.
			resultstr="error: " + e.getMessage();
		}
		catch(IOException e)
		{	err=true;		
			resultstr="error: " + e.getMessage();
		}
		catch(Exception e)
		{
			err=true;
			resultstr="error: " + e.getMessage();
		}		
		return resultstr;
	}
	
	public String GetUrl(){return url;}

	
	public Boolean GetErr() {return err;	}

	
	public String GetResultStr() {	return resultstr; }
}
