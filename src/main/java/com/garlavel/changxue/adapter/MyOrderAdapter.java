/*
 * Binds a list of MyOrderModel orders to list rows, one item_my_order layout per order. getView
 * reuses recycled rows through a Holder kept in the row's tag. It then fills in the order number,
 * time, title, cover image and a price derived by dividing the stored price by 100. The payment
 * state chooses which of the pay button, the paid icon and the course-state label are shown, and
 * order state 3 restyles the pay button as cancelled. New data arrives through setDataList or
 * addData, and both redraw the list.
 */
package com.garlavel.changxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.R;
import com.garlavel.changxue.model.MyOrderModel;
import com.garlavel.changxue.util.Helper;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * This is the same list object the caller passed in, so addData appends into it and the
	 * caller's list grows too.
	 */
	private List<MyOrderModel> dataList;

	LayoutInflater layoutInflater;

	public List<MyOrderModel> getDataList() {
		return dataList;
	}

	public MyOrderAdapter(Context mContext, List<MyOrderModel> dataList) {
		super();
		this.mContext = mContext;
		this.dataList = dataList;
		layoutInflater = LayoutInflater.from(mContext);
	}

	public void setDataList(List<MyOrderModel> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	public void addData(List<MyOrderModel> data) {
		this.dataList.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not follow an order when the data is
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// the Holder in its tag, which skips findViewById.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_my_order, null);
			holder = new Holder();
			holder.orderNum = (TextView) convertView
					.findViewById(R.id.item_my_order_num);
			holder.orderTime = (TextView) convertView
					.findViewById(R.id.item_my_order_time);
			holder.cover = (ImageView) convertView
					.findViewById(R.id.item_my_order_cover);
			holder.title = (TextView) convertView
					.findViewById(R.id.item_my_order_title);
			holder.price = (TextView) convertView
					.findViewById(R.id.item_my_order_price);
			holder.payState = (TextView) convertView
					.findViewById(R.id.item_my_order_pay_state);
			holder.courseState = (TextView) convertView
					.findViewById(R.id.item_my_order_course_state);
			
			holder.payStateImg = (TextView) convertView
					.findViewById(R.id.item_my_order_paybtn);
			holder.payOkImg = (ImageView) convertView
					.findViewById(R.id.item_my_order_pay_img);

			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		MyOrderModel order = dataList.get(position);
		String imgUrl = Helper.getImageUrl(order.getResource_image());
		BaseApp.getInstance()
				.getImageLoader()
				.displayImage(imgUrl, holder.cover,
						BaseApp.getInstance().getOptions_list());
		holder.orderNum.setText(order.getOrder_number());

		holder.orderTime.setText(order.getAdd_time_str());

		holder.title.setText(order.getResource_name());

		// The price is divided by 100.0 and turned into text by double-to-string concatenation, so
		// 1990 gives "19.9" and 2000 gives "20.0".
		String actual_pay=(order.getActual_price()/100.0)+"";

		holder.price.setText(actual_pay);
		if (order.getPay_state() == 1) {
			// This writes an app-wide flag on every bind, so after scrolling it holds the pay
			// state of whichever row was drawn last.
			BaseApp.getInstance().setPay_state(true);
			holder.payState.setText("已付款");
			
			holder.payStateImg.setVisibility(View.GONE);
			holder.payOkImg.setVisibility(View.VISIBLE);
			
			holder.courseState.setVisibility(View.VISIBLE);
			holder.courseState.setText("已开课");
			// The keyed tag marks the row as paid or not for code that reads the view, and it is
			// stored apart from the Holder held in the plain tag.
			convertView.setTag(R.id.ISPAY, "ISPAY");
		} else if (order.getPay_state() == 0 || order.getPay_state()==-1) {
			BaseApp.getInstance().setPay_state(false);
			holder.payState.setText("未付款");
			holder.payStateImg.setVisibility(View.VISIBLE);
			holder.payOkImg.setVisibility(View.GONE);
			holder.courseState.setVisibility(View.GONE);
			convertView.setTag(R.id.ISPAY, "NOTPAY");
		}

		// The button text and colours are set apart from the pay-state branch. State 3 shows "已取消"
		// in the fontColor_sec colour on a transparent background, and any other state shows white
		// text on app_green. The button itself is only visible on unpaid rows.
		if (order.getState() == 3) {
			holder.payStateImg.setText("已取消");
			holder.payStateImg.setTextColor(mContext.getResources().getColor(R.color.fontColor_sec));
			holder.payStateImg.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		} else {
			holder.payStateImg.setText("未支付");
			holder.payStateImg.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.payStateImg.setBackgroundColor(mContext.getResources().getColor(R.color.app_green));
		}

		return convertView;
	}

	final class Holder {
		TextView orderNum;
		TextView orderTime;
		ImageView cover;
		TextView title;
		TextView price;
		TextView payState;
		TextView courseState; // 课程状态;

		TextView payStateImg;
		ImageView payOkImg;
	}

}
