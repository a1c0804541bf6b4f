/*
 * Shows an AlertDialog with a DatePicker preset from a date string. Its positive button writes the
 * chosen date back into an EditText in the same format. The constructor only stores the activity
 * and start text. Each dateTimePicKDialog call inflates a fresh layout and replaces the datePicker
 * field that the button handler reads.
 */
package com.bm.student.uitl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bm.student.R;

/**
 * 日期选择对话框，选中的日期以“yyyy年MM月dd日”写入输入框
 */
public class DateTimePickDialogUtil {

	/**
	 * Used both to parse the start text and to format the result, so a date this dialog wrote
	 * parses back when it is opened again. Parsing also accepts one-digit months and days.
	 */
	private static final String FORMAT = "yyyy年MM月dd日";

	private Activity activity;
	private String initDateTime;
	private DatePicker datePicker;

	/**
	 * @param activity
	 * @param initDateTime
	 *            初始日期，如“2013年9月3日”
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出日期选择框，点“设置”后把日期写入inputDate
	 */
	public AlertDialog dateTimePicKDialog(final EditText inputDate) {
		LinearLayout dateLayout = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateLayout.findViewById(R.id.datepicker);

		Calendar calendar = Calendar.getInstance();
		// Null, blank or unparseable start text leaves today's date; a parse failure is only
		// printed.
		if (initDateTime != null && initDateTime.trim().length() > 0) {
			try {
				calendar.setTime(new SimpleDateFormat(FORMAT, Locale.getDefault())
						.parse(initDateTime.trim()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Calendar.MONTH is zero-based, as DatePicker expects, so neither this call nor the
		// handler adjusts it.
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("请选择日期")
				.setView(dateLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar picked = Calendar.getInstance();
						// Only year, month and day are set; the time of day left from getInstance
						// does not appear in FORMAT.
						picked.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth());
						inputDate.setText(new SimpleDateFormat(FORMAT, Locale
								.getDefault()).format(picked.getTime()));
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// The negative button's handler is empty; the dialog just closes.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
		// The dialog is already showing when it is returned.
		return dialog;
	}
}
