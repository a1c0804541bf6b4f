package com.bm.student.gerenzhongxin;

import com.bm.student.R;

/** An operation guide's page: the notice page under its own title. */
public class Activity_Web_LiuCheng extends Activity_Web_TongZhi {
	@Override
	protected int layout() {
		return R.layout.activity_web_liucheng;
	}
}
