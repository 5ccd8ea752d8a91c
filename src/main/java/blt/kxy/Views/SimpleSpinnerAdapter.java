/*
 * Spinner adapter over a fixed String array: each closed or drop-down row inflates
 * simple_spinner_item when no view is offered for reuse and puts the string at its position into
 * tv_name. getItem returns that same string.
 */
package blt.kxy.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import blt.kxy.R;

public class SimpleSpinnerAdapter extends BaseAdapter {
	private LayoutInflater listContainer; // 视图容器
	private Context context;
	/**
	 * Keeps the caller's array reference, so count and rows follow that array's length and
	 * contents.
	 */
	private String[] listItems;// 数据集合

	public SimpleSpinnerAdapter(Context context, String[] listItems) {
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return this.listItems.length;
	}

	@Override
	public Object getItem(int position) {
		return this.listItems[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must identify a selection by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when given; the returned view is the inner tv_name, not the inflated
		// row root.
		View convertViews = convertView;

		if (convertViews == null) {
			convertViews = listContainer.inflate(
					R.layout.simple_spinner_item, null);
		}

		TextView tv_name = (TextView) convertViews.findViewById(R.id.tv_name);
		tv_name.setText(this.listItems[position]);
		return tv_name;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		// The drop-down returns the whole row, unlike getView.
		if (convertView == null) {
			convertView = listContainer.inflate(
					R.layout.simple_spinner_item, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(this.listItems[position]);
		return convertView;
	}

}
