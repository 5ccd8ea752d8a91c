/*
 * Holds the app-wide login state and two in-memory key/value maps on the Application object, and
 * keeps settings in a private SharedPreferences file named by Config.CONFIGS. CHKLogin sends the
 * credentials to a web authentication service through WebServiceHelper and records the outcome in
 * code, msg, userid and username. Callers read these back through the getters once the call
 * returns.
 */
package blt.kxy.App;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import blt.kxy.Model.Config;
import blt.kxy.Services.WebServiceHelper;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class KXYApp extends Application {
	private String code;
	private String msg;
	private String sermsg;
	private String userid="0";
	private String username="";
	private String gradename="";
	/**
	 * Both maps live only in memory, so their entries are gone when the process ends, unlike the
	 * values kept through SaveConfigData.
	 */
	private HashMap<String,String> cachedata=new HashMap<String,String>();
	private HashMap<String,Object> tmpdata=new HashMap<String,Object>();
	public static int TryCount=0;
	
	public String getUserid() {
		return userid;
	}

	public void setUserid(String val) {
		// A null or empty value is ignored, so userid keeps its previous value; CHKLogin clears it
		// by passing "0".
		if(val!=null && val.length()>0)
		{
			this.userid = val;
		}
	}
	public String getGradename() {
		return gradename;
	}
	public void setGradename(String val) {
		this.gradename = val;
	}
	public void setCacheData(String key,String val)
	{
		cachedata.put(key, val);
	}
	public String getCacheData(String key)
	{
		return cachedata.get(key);
	}
	public void setTmpData(String key,Object val)
	{
		tmpdata.put(key, val);
	}
	public Object getTmpData(String key)
	{
		return tmpdata.get(key);
	}
	
	
	public void SaveConfigData(String key,String val)
	{
		SharedPreferences sp =getSharedPreferences(Config.CONFIGS, Context.MODE_PRIVATE);   
	    SharedPreferences.Editor editor = sp.edit();    
	    editor.putString(key, val);
	    // commit writes synchronously, so a following GetConfigData sees the new value.
	    editor.commit(); 
	}
	public void SaveConfigData(List<NameValuePair> params)
	{
		SharedPreferences sp =getSharedPreferences(Config.CONFIGS, Context.MODE_PRIVATE);   
	    SharedPreferences.Editor editor = sp.edit(); 
	    for (NameValuePair p: params)
	    {
	    	String key=p.getName();
	    	String val=p.getValue();
	    	editor.putString(key, val);
	    }
	    editor.commit(); 
	}
	public String GetConfigData(String key)
	{
		SharedPreferences sp =getSharedPreferences(Config.CONFIGS, Context.MODE_PRIVATE); 
		String str=sp.getString(key, "");
		// The "" default covers a missing key, and this check also maps a stored null to "", so
		// callers never get null.
		if(str==null)
		{
			str="";
		}
		return str;
	}
	
	// Checks the credentials with the web service; code "0" means success, "1" failure
	public void CHKLogin(String u,String p)
	{
		if(u.length()>0 && p.length()>0)
		{
			WebServiceHelper ws=new WebServiceHelper("Authentication", "https://service.example/VipUser.asmx");
			ws.addParam("username", u);
			ws.addParam("password", p);
			
			ws.GetResponse();
			// The result and error flag are read only after GetResponse has run.
			Object result=ws.getResult();
			
			if(ws.getHaserr())
			{
				setMsg("服务访问错误，请检查网络连接");
				setCode("1");
				setUserid("0");
				setUsername("");
			}
			else
			{
				// A null reply or "0" means the credentials were rejected; any other reply, such
				// as "1024", becomes the userid.
				if(result==null || result.toString().equals("0"))
				{
					setMsg("用户名密码错误");
					setCode("1");
					setUserid("0");
					setUsername("");
				}else
				{
					setCode("0");
					setUsername(u);
					setUserid(result.toString());
				}
			}
		}else
		{
			setMsg("用户名密码不能为空");
			setCode("1");
			setUserid("0");
			setUsername("");
		}
	}
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	private void setMsg(String msg) {
		this.msg = msg;
	}
	public String getSermsg() {
		return sermsg;
	}
	private void setSermsg(String sermsg) {
		this.sermsg = sermsg;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return username;
	}
}
