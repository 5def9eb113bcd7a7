/*
 * Shows a date picker in a dialog and reports the choice to an optional Handler. On confirm it
 * reads the picked year, month and day, and joins them with the hour, minute and second captured
 * when the dialog was built. It parses that into a Date and sends it as whole seconds since the
 * epoch in a message with what 102. Cancel sends an empty message with what 101. Either button
 * dismisses the dialog, and with no Handler nothing is sent.
 */
package com.garlavel.changxue.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.garlavel.changxue.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickDialog extends Dialog implements android.view.View.OnClickListener {
	private DatePicker datePicker;
	private TextView dialog_title;
	private Button cancelButton, confirmButton;
	public static String DATE_FORMAT = "yyyy-MM-dd";
	public static String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private Context mContext;
	/**
	 * month is 0-based right after initView but 1-based after a date change or a confirm. The
	 * confirm path re-reads the picker, so only that value reaches the output.
	 */
	private int year, month, day, hour, min, sec;
	private Handler handler;

	public DatePickDialog(Context context) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.date_pick_dialog);
		mContext = context;
		initView();
	}

	public DatePickDialog(Context context, Handler handler) {
		this(context);
		this.handler = handler;
	}

	private void initView() {
		dialog_title = (TextView) findViewById(R.id.dialog_datepick_Info_title);
		datePicker = (DatePicker) findViewById(R.id.date_picker);
		datePicker.setCalendarViewShown(false);
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		// The time of day is captured once at construction, so the sent timestamp keeps that time
		// however late the dialog is confirmed.
		hour = c.get(Calendar.HOUR_OF_DAY);
		min = c.get(Calendar.MINUTE);
		sec = c.get(Calendar.SECOND);
		this.datePicker.init(this.year, this.month, this.day,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
											  int monthOfYear, int dayOfMonth) {
						DatePickDialog.this.year = year;
						DatePickDialog.this.month = monthOfYear + 1;
						DatePickDialog.this.day = dayOfMonth;
					}
				});
		cancelButton = (Button) findViewById(R.id.dialog_datepick_Info_button_cancel);
		confirmButton = (Button) findViewById(R.id.dialog_datepick_Info_button_confrim);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	public void setTitle(String title) {
		dialog_title.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_datepick_Info_button_cancel:
				if (handler != null) {
					// Cancel reports what 101 with no payload.
					handler.sendEmptyMessage(101);
				}
				break;
			case R.id.dialog_datepick_Info_button_confrim:
				if (handler != null) {
					// Clearing focus commits a value still being typed into the picker's fields
					// before they are read.
					datePicker.clearFocus();
					year = datePicker.getYear();
					month = datePicker.getMonth() + 1;
					day = datePicker.getDayOfMonth();
					// Fields are not zero-padded: month 3, day 5, hour 9 and minute 7 give parts
					// like 3-5 9:7. This still parses, because SimpleDateFormat ignores the letter
					// count of numeric fields when separators divide them.
					StringBuffer sDate = new StringBuffer().append(year)
							.append("-").append(month).append("-").append(day)
							.append(" ").append(hour).append(":")
							.append(min).append(":").append(sec);
					String dateStr = sDate.toString();
					Date date = null;
					// Uses the device's default time zone, so the same picked date gives different
					// seconds values on devices in different zones.
					SimpleDateFormat formatter = new SimpleDateFormat(
							DatePickDialog.TIME_FORMAT);
					try {
						date = formatter.parse(dateStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// 以秒为单位的时间戳
					Long dLong = date.getTime() / 1000;
					// what 102 marks a confirmed date, and obj carries the seconds as a Long.
					Message msg = new Message();
					msg.what = 102;
					msg.obj = dLong;
					handler.sendMessage(msg);
				}
				break;
			default:
				break;
		}
		// Reached for both buttons, whether or not a Handler is set, so every click closes the
		// dialog.
		dismiss();
	}
}
