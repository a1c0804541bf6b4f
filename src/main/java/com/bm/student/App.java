/*
 * Application subclass that holds state shared across the app. It keeps a list of open activities:
 * activities add themselves in onCreate, and a lifecycle callback removes each one when it is
 * destroyed. It also keeps three static lists of ten drawables each, loaded at startup, and a
 * Volley request queue that is created on first use. exitApplication finishes every activity in
 * the list it is given. onCreate stores the instance that getInstance returns.
 */
package com.bm.student;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class App extends Application{
    private static App instance;
    /**
     * Activities add themselves here from their own onCreate, as both web activities do.
     */
    public ArrayList<Activity> activities;
    /**
     * Each list holds ten drawables in resource order, so sPicList.get(0) is student1 and get(9)
     * is student10.
     */
    public static ArrayList<Drawable> cPicList,sPicList,tPicList;
    private RequestQueue requestQueue;
	@Override
	public void onCreate() {
		// The list is created and the callbacks are registered before any activity can run
		// onCreate and add itself.
		activities=new ArrayList<Activity>();
		instance = this;
		// A destroyed activity leaves the list, so the list holds only the open ones.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}
			@Override
			public void onActivityStarted(Activity activity) {
			}
			@Override
			public void onActivityResumed(Activity activity) {
			}
			@Override
			public void onActivityPaused(Activity activity) {
			}
			@Override
			public void onActivityStopped(Activity activity) {
			}
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
		super.onCreate();
		// These static lists are created again each time the application process starts.
		sPicList = new ArrayList<Drawable>();
		cPicList = new ArrayList<Drawable>();
		tPicList = new ArrayList<Drawable>();
		sPicList.add(this.getResources().getDrawable(R.drawable.student1));
		sPicList.add(this.getResources().getDrawable(R.drawable.student2));
		sPicList.add(this.getResources().getDrawable(R.drawable.student3));
		sPicList.add(this.getResources().getDrawable(R.drawable.student4));
		sPicList.add(this.getResources().getDrawable(R.drawable.student5));
		sPicList.add(this.getResources().getDrawable(R.drawable.student6));
		sPicList.add(this.getResources().getDrawable(R.drawable.student7));
		sPicList.add(this.getResources().getDrawable(R.drawable.student8));
		sPicList.add(this.getResources().getDrawable(R.drawable.student9));
		sPicList.add(this.getResources().getDrawable(R.drawable.student10));
		

		// The class icons use the checked drawables, class1_checked to class10_checked.
		cPicList.add(this.getResources().getDrawable(R.drawable.class1_checked));
		cPicList.add(this.getResources().getDrawable(R.drawable.class2_checked));
		cPicList.add(this.getResources().getDrawable(R.drawable.class3_checked));
		cPicList.add(this.getResources().getDrawable(R.drawable.class4_checked));
		cPicList.add(this.getResources().getDrawable(R.drawable.class5_checked));
		cPicList.add(this.getResources().getDrawable(R.drawable.class6_checked));
		cPicList.add(this.getResources().getDrawable(R.drawable.class7_checked));
		cPicList.add(this.getResources().getDrawable(R.drawable.class8_checked));
		cPicList.add(this.getResources().getDrawable(R.drawable.class9_checked));
		cPicList.add(this.getResources().getDrawable(R.drawable.class10_checked));
		
		tPicList.add(this.getResources().getDrawable(R.drawable.teacher1));
		tPicList.add(this.getResources().getDrawable(R.drawable.teacher2));
		tPicList.add(this.getResources().getDrawable(R.drawable.teacher3));
		tPicList.add(this.getResources().getDrawable(R.drawable.teacher4));
		tPicList.add(this.getResources().getDrawable(R.drawable.teacher5));
		tPicList.add(this.getResources().getDrawable(R.drawable.teacher6));
		tPicList.add(this.getResources().getDrawable(R.drawable.teacher7));
		tPicList.add(this.getResources().getDrawable(R.drawable.teacher8));
		tPicList.add(this.getResources().getDrawable(R.drawable.teacher9));
		tPicList.add(this.getResources().getDrawable(R.drawable.teacher10));
	}
	 /**
	  * Returns the object stored by onCreate. If nothing is stored yet, it constructs an App and
	  * keeps that one.
	  */
	 public static App getInstance(){
	        if(instance == null){
	        	instance = new App();
	        }
	        return instance;
	    }
	 /** The app's one request queue: its worker threads start once and serve every request. */
	 public static RequestQueue getRequestQueue(Context context) {
		 // The cast only works when App is the application class, which requires the manifest to
		 // name it.
		 App app = (App) context.getApplicationContext();
		 // The first call builds the queue with the application context; later calls return the
		 // same queue.
		 if (app.requestQueue == null) {
			 app.requestQueue = Volley.newRequestQueue(app);
		 }
		 return app.requestQueue;
	 }
	    //退出应用程序
	    public void exitApplication(List<Activity> activities) {
	        // finish only asks for the close. onActivityDestroyed runs later, so the list does not
	        // change during this loop.
	        Iterator<Activity> it = activities.iterator();
	        while (it.hasNext()) {
	            Activity activity = it.next();
	            activity.finish();
	        }
	    }
	
	
	
}
