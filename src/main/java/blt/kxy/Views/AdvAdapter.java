/*
 * Feeds a fixed array of prebuilt ImageViews to a Gallery, one item per array slot; positions
 * double as ids, and the items are the views themselves.
 */
package blt.kxy.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class AdvAdapter extends BaseAdapter {
	private Context context;
	private ImageView[] imgs;// 广告图片

	public AdvAdapter(Context context, ImageView[] imgs) {
		this.context = context;
		this.imgs = imgs;
	}

	public int getCount() {
		return imgs.length;
	}

	public Object getItem(int position) {
		return imgs[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored: the same ImageView instance is returned for its position every
		// time, stretched to fill the gallery cell.
		ImageView imageView = imgs[position];
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		return imageView;
	}
}
