/*
 * Mutable record of six string fields, each with a plain getter and setter and no checks on what
 * is stored.
 */
package blt.kxy.Model;

public class Order {
	String Id;
	String Name;
	String Date;
	/**
	 * Price is kept as text rather than a number, so any parsing is up to whoever reads it.
	 */
	String Price;
	String State;
	String Orderno;

	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public String getState() {
		return State;
	}
	public void setState(String state) {
		State = state;
	}
	public String getOrderno() {
		return Orderno;
	}
	public void setOrderno(String orderno) {
		Orderno = orderno;
	}
}
