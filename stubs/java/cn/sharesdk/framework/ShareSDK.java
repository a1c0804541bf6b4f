// Stand-in for the ShareSDK share framework: initSDK, as the course and teacher screens call it
// before sharing. There are no share platforms here, so it only logs.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
	public static void initSDK(Context context) {
		Log.i("ShareSDK", "initSDK " + context.getPackageName());
	}
}
