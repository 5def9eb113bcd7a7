/*
 * Binds a list of CourseModel entries to grid cells that show the resource name and resource
 * image. setDataList replaces the public dataList and refreshes the grid, and a null list counts
 * as empty. Cells are inflated once and reuse a cached Holder from the view's tag.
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
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.util.Helper;

import java.util.List;

public class HomeGridViewAdapter extends BaseAdapter {
	
	private Context mContext;
	public List<CourseModel> dataList;
	
	public List<CourseModel> getDataList() {
		return dataList;
	}

	public void setDataList(List<CourseModel> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	public HomeGridViewAdapter(Context context,List<CourseModel> list) {
		this.mContext = context;
		this.dataList = list;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course_gv, null);
			holder = new Holder();
			holder.cover = (ImageView) convertView.findViewById(R.id.course_cover);
			holder.courseName = (TextView) convertView.findViewById(R.id.course_title);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		CourseModel course = dataList.get(position);
		// The cell reads the resource_name and resource_image fields of the model, not its name
		// and image fields.
		holder.courseName.setText(course.getResource_name());
		String imgUrl = Helper.getImageUrl(course.getResource_image());
		// The image is requested on every bind, so a recycled cell is pointed at the new course's
		// URL through the shared loader and list options.
		BaseApp.getInstance().getImageLoader().displayImage(imgUrl, holder.cover,BaseApp.getInstance().getOptions_list());
		
		return convertView;
	}
	
	final class Holder{
		ImageView cover;	//图片资源
		TextView courseName;//课程名字
	}

}
