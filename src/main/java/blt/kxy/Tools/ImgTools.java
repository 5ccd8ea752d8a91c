/*
 * Fetches an image from a URL and decodes it into a Drawable, closing the stream afterwards; any
 * exception yields null.
 */
package blt.kxy.Tools;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.URL;

public class ImgTools {
	/**
	 * 下载网络图片，取不到时返回 null
	 */
	public static Drawable loadImageFromNetwork(Context context, String url) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				return Drawable.createFromStream(is, "image.png");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
