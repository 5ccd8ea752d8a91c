/*
 * Binds a list of Order rows to list_order item views, showing the name, state, price, order
 * number and order date of each. It keeps the list it is given rather than a copy, so the count
 * and rows follow whatever the caller puts into that list.
 */
package blt.kxy.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import blt.kxy.Model.Order;
import blt.kxy.R;

import java.util.List;

public class OrderAdapter  extends BaseAdapter{
	private LayoutInflater listContainer;
	private List<Order> listItems;
	private Context context;
	
	public OrderAdapter(Context context, List<Order> listItems) { 
		this.context = context;
  	this.listContainer = LayoutInflater.from(context);
    this.listItems=listItems;
  }	
	
	public int getCount() {
		return listItems.size();
	}
	
	public Object getItem(int position) {return null;}

	public long getItemId(int position) {return 0;}
	
	/**
	 * a recycled convertView is reused and only a null one is inflated; the five text views are
	 * found again and refilled on every call, so no text from an earlier row is left behind
	 */
	public View getView(int position, View convertView, ViewGroup parent){
		if (convertView == null) 
			convertView = listContainer.inflate(R.layout.list_order, null); 
    TextView tv_name = (TextView)convertView.findViewById(R.id.tv_name);
    TextView tv_state = (TextView)convertView.findViewById(R.id.tv_state);
    TextView tv_price = (TextView)convertView.findViewById(R.id.tv_price);
    TextView tv_orderno = (TextView)convertView.findViewById(R.id.tv_orderno);
    TextView tv_date = (TextView)convertView.findViewById(R.id.tv_date);
	
	        
    Order model = listItems.get(position);
    tv_name.setText(model.getName());
    tv_state.setText(model.getState());
    tv_price.setText(model.getPrice());
    // the order number and the date get fixed label prefixes, while the other three fields are
    // shown bare
    tv_orderno.setText("订单编号："+model.getOrderno());
    tv_date.setText("下单时间："+model.getDate());
    
    return convertView;
	}
	
}
