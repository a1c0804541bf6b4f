package com.bm.student.teacherinfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bm.student.App;
import com.bm.student.R;

/**
 * The teacher filter screen. The teacher list sends fixed filters, so this screen only opens and
 * goes back.
 */
public class Activity_Screen extends Activity {
	private ImageView im_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		setContentView(R.layout.activity_screen);
		getActionBar().hide();
		im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
