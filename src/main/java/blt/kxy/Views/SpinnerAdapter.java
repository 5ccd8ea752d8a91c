/*
 * Spinner adapter over a list of KeyVal pairs: rows inflate spinner_item when no view is offered
 * for reuse and show each pair's getVal text in tv_name. getItem returns the whole KeyVal, so the
 * caller can read the key behind the chosen label.
 */
package blt.kxy.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import blt.kxy.Model.KeyVal;
import blt.kxy.R;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter {
	private LayoutInflater listContainer; // 视图容器
	private Context context;
	/**
	 * The caller's list is kept by reference; count and rows follow later changes to it.
	 */
	private List<KeyVal> listItems;// 数据集合

	public SpinnerAdapter(Context context, List<KeyVal> listItems) {
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return this.listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must rely on position or on the KeyVal from getItem.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when given; the returned view is the inner tv_name, not the inflated
		// row.
		View convertViews = convertView;

		if (convertViews == null) {
			convertViews = listContainer.inflate(R.layout.spinner_item, null);
		}

		TextView tv_name = (TextView) convertViews.findViewById(R.id.tv_name);
		KeyVal model = this.listItems.get(position);
		tv_name.setText(model.getVal());
		return tv_name;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// The drop-down returns the whole inflated row, unlike getView.
			convertView = listContainer.inflate(R.layout.spinner_item, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		KeyVal model = this.listItems.get(position);
		tv_name.setText(model.getVal());
		return convertView;
	}

}
