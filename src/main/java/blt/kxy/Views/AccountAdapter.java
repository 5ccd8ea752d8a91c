/*
 * Binds a list of Account records to list rows, one row per list entry. Each row is inflated from
 * list_account, or recycled when Android passes one back. Its four text views are then filled from
 * the record at that position. The count follows the list's current size, so the list must not be
 * null.
 */
package blt.kxy.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import blt.kxy.Model.Account;
import blt.kxy.R;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	private List<Account> listItems;
	private Context context;

	public AccountAdapter(Context context, List<Account> listItems) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {return null;}

	public long getItemId(int position) {return 0;}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a fresh row is inflated, and it gets no parent.
		if (convertView == null)
			convertView = listContainer.inflate(R.layout.list_account, null);
		TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
		TextView tv_money = (TextView) convertView.findViewById(R.id.tv_money);
		TextView tv_intro = (TextView) convertView.findViewById(R.id.tv_intro);

		Account model = listItems.get(position);
		tv_date.setText(model.getDate());
		// The type column shows the record's state value.
		tv_type.setText(model.getState());
		tv_money.setText(model.getMoney());
		tv_intro.setText(model.getIntro());

		return convertView;
	}
}
