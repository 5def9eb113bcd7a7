/*
 * Binds a list of CourseModel entries to list rows. Each row shows a cover image, the name, an
 * HTML description, class hours, validity, and the current and original price. setDataList
 * replaces the public dataList, addData appends and clear empties it, and each of these calls
 * notifyDataSetChanged. getCount treats a null list as empty, but addData and clear need a
 * non-null list.
 */
package com.garlavel.changxue.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.R;
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.util.Helper;

import java.util.List;

public class CourseAdapter extends BaseAdapter {
	
	private Context mContext;
	public List<CourseModel> dataList;
	
	public List<CourseModel> getDataList() {
		return dataList;
	}
	
	public void setDataList(List<CourseModel> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}
	
	public void addData(List<CourseModel> data) {
		dataList.addAll(data);
		notifyDataSetChanged();
	}
	
	public void clear() {
		dataList.clear();
		notifyDataSetChanged();
	}
	
	public CourseAdapter(Context context,List<CourseModel> dataList) {
		this.mContext = context;
		this.dataList = dataList;
	}

	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null) {
			// Rows are inflated once and their views are cached in a Holder kept in the row's tag,
			// so recycled rows skip findViewById.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course, null);
			holder = new Holder();
			holder.cover = (ImageView) convertView.findViewById(R.id.item_course_cover);
			holder.title = (TextView) convertView.findViewById(R.id.item_course_title);
			holder.description = (TextView) convertView.findViewById(R.id.item_course_description);
			holder.study_count = (TextView) convertView.findViewById(R.id.item_course_quantity);
			holder.validity = (TextView) convertView.findViewById(R.id.item_course_validity);
			holder.price = (TextView) convertView.findViewById(R.id.item_course_price);
			holder.org_price = (TextView) convertView.findViewById(R.id.item_course_org_price);
			holder.rmb_mark = (TextView) convertView.findViewById(R.id.item_course_org_price_mark);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		CourseModel course = dataList.get(position);
		String imgUrl = Helper.getImageUrl(course.getImage());
		// The cover URL is built by Helper and loaded through the app-wide image loader with its
		// shared list display options.
		BaseApp.getInstance().getImageLoader().displayImage(imgUrl, holder.cover, BaseApp.getInstance().getOptions_list());
		
		holder.title.setText(course.getName());
		// A null or empty detail falls back to the placeholder text, so a recycled row never keeps
		// the previous course's description.
		if (!TextUtils.isEmpty(course.getDetail())) {
			holder.description.setText(Html.fromHtml(course.getDetail()));
		}else {
			holder.description.setText(Html.fromHtml("暂无课程描述"));
		}
		// Numbers are turned into strings first, because TextView.setText(int) would treat the
		// value as a string resource id.
		holder.study_count.setText(course.getClass_hour()+"");
		holder.validity.setText(course.getValid_data()+"");
		// The price is divided by 100.0 and printed as a double, so 1999 shows "19.99" and 2000
		// shows "20.0".
		String price = (course.getPrice()/100.0)+"";
		holder.price.setText(price);
		String org_price = (course.getOriginal_price()/100.0)+"";
		holder.org_price.setText(org_price);
		// setFlags replaces all paint flags with strike-through plus anti-alias. It runs on every
		// bind, so every row's original price shows struck through.
		holder.org_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		return convertView;
	}
	
	final class Holder{
		ImageView cover;		//课程图片
		TextView title;			//课程名
		TextView description;	//课程描述
		TextView study_count;	//课程课时数
		TextView validity;		//课程有效期
		TextView price;			//课程价格
		TextView org_price;		//课程原价
		TextView rmb_mark;		//RMB标志
	}
	
	
}
