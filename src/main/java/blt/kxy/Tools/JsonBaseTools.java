/*
 * Reads JSON as plain text rather than parsing it fully: it splits a member such as "key":value
 * into its key and value, and splits the body of an object or array into its top-level items.
 * Get_Collection drops the first and last characters, taken as the outer brackets, and splits only
 * on commas that are outside quotes and outside nested braces or brackets.
 */
package blt.kxy.Tools;

import java.util.ArrayList;
import java.util.List;

public class JsonBaseTools {
	/**
	 * 得到Json键值
	 * */
	public String Get_Key(String str){
		if(str==null||str.length()<1)
			return str;
		str=str.trim();
		// Every colon splits, but only the first piece is kept, so "\"a\":\"b:c\"" still gives the
		// key a.
		String[] jsons=str.split(":");
		if(jsons.length<2)
			return str;
		return jsons[0].replace("\"", "").trim();
	}	
	/**
	 * 得到Json键值
	 * */
	public String Get_Value(String str){
		if(str==null||str.length()<1)
			return str;
		str=str.trim();
		// The limit of 2 keeps later colons in the value, so "\"t\":\"12:30\"" gives 12:30.
		String[] jsons=str.split(":",2);
		if(jsons.length<2)
			return str;
		//process ""; an object or a list keeps the quotes of its strings
		String value=jsons[1].trim();
		if(value.startsWith("{")||value.startsWith("["))	return value;
		// Every quote in a plain value is removed, including escaped ones inside the text.
		return jsons[1].replace("\"", "").trim();	
	}	
	/**
	 * 得到数据集合
	 * */
	public List<String> Get_Collection(String str){
		List<String> coll=new ArrayList<String>();
		if(str==null||str.length()<1)
			return coll;
		str=str.trim();
		StringBuilder sbjson=new StringBuilder();
		// Depth starts at -1 for the level just inside the stripped outer bracket; a comma splits
		// only while both counters are at -1.
		int nextlevel=-1,cnextlevel=-1;
		boolean instring=false;
		char jsonchar;
		for(int i=0;i<str.length();i++){
			// The outer brackets are skipped by position alone, so the trimmed text must start and
			// end with them.
			if(i==0||i==str.length()-1)
				continue;
			jsonchar=str.charAt(i);
			//within a quoted string, commas, braces and brackets are text
			if(jsonchar=='"'&&str.charAt(i-1)!='\\')	instring=!instring;
			if(instring){	sbjson.append(jsonchar);	continue;	}
			if(jsonchar=='{')	nextlevel++;
			if(jsonchar=='}')	nextlevel--;
			if(jsonchar=='['){
				cnextlevel++;
			}
			if(jsonchar==']'){
				cnextlevel--;
			}
			if(jsonchar==','&&nextlevel==-1&&cnextlevel==-1){
				coll.add(sbjson.toString());
				sbjson=new StringBuilder();
			}
			else{
				sbjson.append(jsonchar);
			}
		}
		if(sbjson.length()>0)
			coll.add(sbjson.toString());
		return coll;
	}
}
