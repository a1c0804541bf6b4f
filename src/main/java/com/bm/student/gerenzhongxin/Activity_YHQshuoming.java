/*
 * Shows the coupon-explanation screen, loaded entirely from its layout, with a back image that
 * finishes the activity. `onCreate` hides the action bar, registers the activity in `App`'s
 * activity list, keeps the soft keyboard hidden, and wires the back button after the views are
 * found.
 */
package com.bm.student.gerenzhongxin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bm.student.App;
import com.bm.student.R;

/**
 * @说明: 优惠券说明
 * 
 */
public class Activity_YHQshuoming extends Activity implements OnClickListener {

	private ImageView im_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		App app = (App) getApplication();
		// Adds this activity to the application-wide list kept on `App`.
		app.activities.add(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_youhuiquanshuoming);
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
	}

	void init() {
	}

	void listeners() {
		im_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;

		default:
			break;
		}
	}
}
