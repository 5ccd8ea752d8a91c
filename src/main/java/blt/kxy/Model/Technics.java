/*
 * Holds one technique entry and exposes its seven fields to ksoap2 by index, so it can be sent and
 * read as a SOAP complex type. getProperty, getPropertyInfo and setProperty share one fixed order,
 * from 0 for IsZhuangDing to 6 for TechNumber, and getPropertyCount must match it. Adding or
 * reordering a field means changing all four together.
 */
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
	/**
	 * The name is trimmed here, so a null argument throws NullPointerException.
	 */
	public void setTechName(String techName) {		TechName = techName.trim();	}
	public int getWidth() {		return Width;	}
	public void setWidth(int width) {		Width = width;	}
	public int getLength() {		return Length;	}
	public void setLength(int length) {		Length = length;	}
	public long getTechArea() {		return TechArea;	}
	public void setTechArea(long techArea) {		TechArea = techArea;	}
	public int getTechNumber() {		return TechNumber;	}
	public void setTechNumber(int techNumber) {		TechNumber = techNumber;	}
	/**
	 * Defaults are both flags false, an empty name, zero width, length and area, and a count of 1.
	 */
	Boolean IsZheYe=false;
	String TechName="";
	int Width=0;
	int Length=0;
	long TechArea=0;
	int TechNumber=1;
	
	
	
	/**
	 * The ints and the long are returned boxed; an index outside 0 to 6 returns null.
	 */
	@Override
	public Object getProperty(int index) {
		Object r=null;
		switch (index) {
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
	/**
	 * Each index gives the element name and type the envelope uses for that field; an unknown
	 * index leaves info unchanged.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:	info.type = PropertyInfo.BOOLEAN_CLASS;info.name = "IsZhuangDing";break;
		case 1:	info.type = PropertyInfo.BOOLEAN_CLASS;info.name = "IsZheYe";break;
		case 2:	info.type = PropertyInfo.STRING_CLASS;info.name = "TechName";break;
		case 3:	info.type = PropertyInfo.INTEGER_CLASS;info.name = "Width";break;
		case 4:	info.type = PropertyInfo.INTEGER_CLASS;info.name = "Length";break;
		case 5:	info.type = PropertyInfo.LONG_CLASS;info.name = "TechArea";break;
		case 6:	info.type = PropertyInfo.INTEGER_CLASS;info.name = "TechNumber";break;
		}		
	}
	/**
	 * Values come in as whatever ksoap2 parsed, so each one goes through toString. A flag is true
	 * only for the text "1", and any other text, including "true", gives false. Numbers are
	 * parsed, so non-numeric text throws NumberFormatException, and a null val throws
	 * NullPointerException.
	 */
	@Override
	public void setProperty(int index, Object val) {
		switch (index) {
		case 0:			IsZhuangDing = "1".equals(val.toString());	break;
		case 1:			IsZheYe = "1".equals(val.toString());	break;
		case 2:			TechName =val.toString().trim();		break;
		case 3:			Width = Integer.parseInt(val.toString());		break;
		case 4:			Length =Integer.parseInt(val.toString());		break;
		case 5:			TechArea =Long.parseLong(val.toString());		break;
		case 6:			TechNumber=Integer.parseInt(val.toString());		break;
		}
	}
	
	

}
