package blt.kxy.Model;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Technics implements KvmSerializable, Serializable{
	Boolean IsZhuangDing=false;
	public Boolean getIsZhuangDing() {		return IsZhuangDing;	}
	public void setIsZhuangDing(Boolean isZhuangDing) {		IsZhuangDing = isZhuangDing;	}
	public Boolean getIsZheYe() {		return IsZheYe;	}
	public void setIsZheYe(Boolean isZheYe) {		IsZheYe = isZheYe;	}
	public String getTechName() {		return TechName;	}
	public void setTechName(String techName) {		TechName = techName.trim();	}
	public int getWidth() {		return Width;	}
	public void setWidth(int width) {		Width = width;	}
	public int getLength() {		return Length;	}
	public void setLength(int length) {		Length = length;	}
	public long getTechArea() {		return TechArea;	}
	public void setTechArea(long techArea) {		TechArea = techArea;	}
	public int getTechNumber() {		return TechNumber;	}
	public void setTechNumber(int techNumber) {		TechNumber = techNumber;	}
	Boolean IsZheYe=false;
	String TechName="";
	int Width=0;
	int Length=0;
	long TechArea=0;
	int TechNumber=1;
	
	
	
	@Override
	public Object getProperty(int arg0) {
		Object r=null;
		switch (arg0) {
		case 0:			r=IsZhuangDing;			break;
		case 1:			r=IsZheYe;			break;
		case 2:			r=TechName;			break;
		case 3:			r=Width;			break;
		case 4:			r=Length;			break;
		case 5:			r=TechArea;			break;
		case 6:			r=TechNumber;			break;
		}
		return r;
	}
	@Override
	public int getPropertyCount() {
		return 7;
	}
	@Override
	public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo arg2) {
		switch (arg0) {
		case 0:	arg2.type = PropertyInfo.BOOLEAN_CLASS;arg2.name = "IsZhuangDing";break;
		case 1:	arg2.type = PropertyInfo.BOOLEAN_CLASS;arg2.name = "IsZheYe";break;
		case 2:	arg2.type = PropertyInfo.STRING_CLASS;arg2.name = "TechName";break;
		case 3:	arg2.type = PropertyInfo.INTEGER_CLASS;arg2.name = "Width";break;
		case 4:	arg2.type = PropertyInfo.INTEGER_CLASS;arg2.name = "Length";break;
		case 5:	arg2.type = PropertyInfo.LONG_CLASS;arg2.name = "TechArea";break;
		case 6:	arg2.type = PropertyInfo.INTEGER_CLASS;arg2.name = "TechNumber";break;
		}		
	}
	@Override
	public void setProperty(int arg0, Object arg1) {
		switch (arg0) {
		case 0:			IsZhuangDing = ("1".equals(arg1.toString()) ? true:false);	break;
		case 1:			IsZheYe = ("1".equals(arg1.toString()) ? true:false);	break;
		case 2:			TechName =arg1.toString().trim();		break;
		case 3:			Width = Integer.parseInt(arg1.toString());		break;
		case 4:			Length =Integer.parseInt(arg1.toString());		break;
		case 5:			TechArea =Long.parseLong(arg1.toString());		break;
		case 6:			TechNumber=Integer.parseInt(arg1.toString());		break;
		}
	}
	
	

}
