/*
 * Mutable pair of two strings; the two-argument constructor fills both, while the empty one leaves
 * both null.
 */
package blt.kxy.Model;

public class KeyVal {
	String Key;
	String Val;

	public KeyVal() {
	}
	public KeyVal(String key, String val) {
		Key = key;
		Val = val;
	}
	public String getKey() {
		return Key;
	}
	public void setKey(String key) {
		Key = key;
	}
	public String getVal() {
		return Val;
	}
	public void setVal(String val) {
		Val = val;
	}
}
