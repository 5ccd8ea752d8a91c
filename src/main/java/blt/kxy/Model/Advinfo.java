/*
 * Plain holder of three strings, a title, a link and an image reference, each with a getter and
 * setter.
 */
package blt.kxy.Model;

public class Advinfo {
	String Title;
	String Url;
	String Img;

	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
	public String getImg() {
		return Img;
	}
	public void setImg(String img) {
		Img = img;
	}
}
