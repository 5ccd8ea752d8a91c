/*
 * Plain holder for one account record: five String fields, each with a getter and setter that copy
 * the value as given, with no checks or conversion, so Money and Date stay as text.
 */
package blt.kxy.Model;

public class  Account{
		  String Id;
		  String Date;
		  String Intro;
		  String Money;
		  String State;
		  
		 
		  public String getIntro() {
			return Intro;
		}
		public void setIntro(String intro) {
			Intro = intro;
		}
		public String getDate() {
			return Date;
		  }
		public String getId() {
			return Id;
		  }
		public void setDate(String date) {
			Date = date;
		}
		public void setId(String id) {
			Id = id;
		}
		public String getMoney() {
			return Money;
		}
		public void setMoney(String money) {
			Money = money;
		}
		public String getState() {
			return State;
		}
		public void setState(String state) {
			State = state;
		}
		
}
