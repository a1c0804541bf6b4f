package com.bm.student;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class App extends Application{
    private static App instance;
    public ArrayList<Activity> activities;
    public static ArrayList<Drawable> cPicList,sPicList,tPicList;
	@Override
	public void onCreate() {
		activities=new ArrayList<Activity>();
		getInstance();
		super.onCreate();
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
	 public static App getInstance(){
	        if(instance == null){
	        	instance = new App();
	        }
	        return instance;
	    }
	    //退出应用程序
	    public void exitApplication(List<Activity> activities) {
	        Iterator<Activity> it = activities.iterator();
	        while (it.hasNext()) {
	            Activity activity = it.next();
	            activity.finish();
	        }
	    }
	
	
	
}
