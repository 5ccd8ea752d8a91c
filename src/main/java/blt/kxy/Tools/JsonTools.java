/*
 * Wraps one JSON fragment and sorts it by its first character: an object is a model, an array is a
 * collection, and anything else, such as a "key":value member, counts as a value. Every query
 * splits the text again with Get_Collection and wraps each item in a new JsonTools. The items of
 * an object are members and so become value wrappers, while the elements of an array are usually
 * objects and become models. Nothing is cached, so each call parses the text again.
 */
package blt.kxy.Tools;

import java.util.ArrayList;
import java.util.List;

public class JsonTools extends JsonBaseTools {

	private String jsonstr;
	/**
	 * The constructor sets exactly one of these to true.
	 */
	private Boolean isValue=false,isModel=false,isCollection=false;
	public JsonTools(String jsonstr){
		// A null argument throws a NullPointerException at trim().
		this.jsonstr=jsonstr.trim();
		if(this.jsonstr.startsWith("{")) isModel=true;
		else if(this.jsonstr.startsWith("[")) isCollection=true;
		else isValue=true;	
	}
	public String GetJsonStr(){	return this.jsonstr;}
	
	public Boolean IsValue(){	return this.isValue;}
	public Boolean IsModel(){	return this.isModel;}
	public Boolean IsCollection(){	return this.isCollection;}
	
	/**
	 * 得到键列表
	 * */
	public List<String> GetKeys(){
		if(!isModel)
			return null;
		List<String> list=new ArrayList<String>();
		List<String> jstrlist=this.Get_Collection(this.jsonstr);
		for(String jstr:jstrlist){
			JsonTools jt=new JsonTools(jstr);
			String key=jt.Key();
			if(null!=key&&key.length()>0)
				list.add(key);
		}
		return list;
	}
	/**
	 * 得到键列表
	 * */
	public String GetKeyStr(){
		if(this.isModel){
			StringBuilder skey=new StringBuilder("");
			List<String> jstrlist=this.Get_Collection(this.jsonstr);
			for(String jstr:jstrlist){
				JsonTools jt=new JsonTools(jstr);
				String key=jt.Key();
				if(null!=key&&key.length()>0)
					skey.append(key+",");
			}
			return skey.toString();
		}
		return null;
	}
	/**
	 * 根据键名得到key的值
	 * */
	public String GetValue(String keystr){
		if(!this.isModel)
			return null;
		if(null==keystr||keystr.length()<1)
			return null;
		List<String> jstrlist=this.Get_Collection(this.jsonstr);
		for(String jstr:jstrlist){
			JsonTools jt=new JsonTools(jstr);
			// IsValue is checked first because Key returns null for any other kind; when a key
			// appears twice, the first match wins. A member whose value is an object or array is
			// still a value, so it can match too.
			if(jt.IsValue()&&jt.Key().equals(keystr))
				return jt.Value();
		}
		return null;
	}
	/**
	 * 根据键名得到key的值
	 * */
	public JsonTools GetCollection(String key){
		if(!this.isModel)
			return null;
		if(null==key||key.length()<1)
			return null;
		List<String> jstrlist=this.Get_Collection(this.jsonstr);
		for(String jstr:jstrlist){
			JsonTools jt=new JsonTools(jstr);
			if(jt.IsValue()&&jt.Key().equals(key)){
				// Get_Value keeps the brackets of an array value, so the new wrapper is a
				// collection. If the key exists but its value is not an array, null is returned
				// and the search stops.
				JsonTools vjt=new JsonTools(jt.Value());
				if(vjt.IsCollection())
					return vjt;
				return null;
			}
		}
		return null;
	}
	/**
	 * 得到子项集合
	 * */
	public List<JsonTools> GetCollection(){
		List<JsonTools> list=new ArrayList<JsonTools>();
		// For a model the items are its member wrappers; for a collection they are its elements.
		if(this.IsValue()) return list;
		List<String> jstrlist=this.Get_Collection(this.jsonstr);
		for(String jstr:jstrlist){
			JsonTools jt=new JsonTools(jstr);
			list.add(jt);
		}
		return list;
	}
	/**
	 * 得到Json的键
	 * */
	public String Key(){
		if(this.IsValue())
			return this.Get_Key(this.jsonstr);
		return null;
	}
	/**
	 * 得到Json的值
	 * */
	public String Value(){
		if(this.IsValue())
			return this.Get_Value(this.jsonstr);
		return null;
	}
}
