/*
 * Holds every backend address as a fixed string built from one base. The base is the system
 * property "bm.server" when it is set, else a local address. Each other constant appends its own
 * path to the base. Since all of them are static finals, their values are fixed when the class
 * first loads, and setting the property after that changes none of them.
 */
package com.bm.student.netUitil;

/**
 * The backend's addresses: one base, the system property "bm.server" where it is set, else this
 * machine, and one path per name.
 */
public class URLManager {
	/**
	 * The path constants are appended with no separator, so a value given in "bm.server" needs a
	 * trailing slash, as the default has.
	 */
	public static final String Base = System.getProperty("bm.server", "http://localhost/");
	/** Images: the stored relative path is appended as it is. */
	public static final String PicURL = Base + "pic/";
	/** Text pages: the text's n_id is appended. */
	public static final String TextURL2 = Base + "text?n_id=";
	/** The map page that reports a picked place. */
	public static final String MapURL = Base + "map";
	/**
	 * From here on each address is the base followed by the constant's own name as its path, so
	 * renaming a constant does not change its address, but changing the string does.
	 */
	public static final String CityListURL = Base + "CityListURL";
	public static final String ClassOverOrderURL = Base + "ClassOverOrderURL";
	public static final String CollectionCourseListURL = Base + "CollectionCourseListURL";
	public static final String CollectionCourseURL = Base + "CollectionCourseURL";
	public static final String CollectionTeacherListURL = Base + "CollectionTeacherListURL";
	public static final String CollectionTeacherURL = Base + "CollectionTeacherURL";
	public static final String CommentListURL = Base + "CommentListURL";
	public static final String CourseListURL = Base + "CourseListURL";
	public static final String CoursesInfoURL = Base + "CoursesInfoURL";
	public static final String CreatOrderURL2 = Base + "CreatOrderURL2";
	public static final String DeleteCollectionCourseURL = Base + "DeleteCollectionCourseURL";
	public static final String DeleteCollectionTeacherURL = Base + "DeleteCollectionTeacherURL";
	public static final String DeleteDemandURL = Base + "DeleteDemandURL";
	public static final String DeleteOrderURL = Base + "DeleteOrderURL";
	public static final String DemandInfoURL = Base + "DemandInfoURL";
	public static final String FirmOrderPaytURL = Base + "FirmOrderPaytURL";
	public static final String FirmOrdertURL = Base + "FirmOrdertURL";
	public static final String ForgetMyPassWord = Base + "ForgetMyPassWord";
	public static final String GetDemandOrderURL = Base + "GetDemandOrderURL";
	public static final String GetOrderinfoURL = Base + "GetOrderinfoURL";
	public static final String GetStudentOrderURL = Base + "GetStudentOrderURL";
	public static final String IWantTrainURL = Base + "IWantTrainURL";
	public static final String LevelListURL = Base + "LevelListURL";
	public static final String LoginURL = Base + "LoginURL";
	public static final String MYYaoQing = Base + "MYYaoQing";
	public static final String MessageURL = Base + "MessageURL";
	public static final String MyCongZhiList = Base + "MyCongZhiList";
	public static final String MyDemandListURL = Base + "MyDemandListURL";
	public static final String MyMoney = Base + "MyMoney";
	public static final String MyPayPasswordUpdate = Base + "MyPayPasswordUpdate";
	public static final String RegisterURL = Base + "RegisterURL";
	public static final String SpecListrURL = Base + "SpecListrURL";
	public static final String StudentCouponList = Base + "StudentCouponList";
	public static final String StudentInfoURL = Base + "StudentInfoURL";
	public static final String StudentOrderCommentURL = Base + "StudentOrderCommentURL";
	public static final String StudentPointsListURL = Base + "StudentPointsListURL";
	public static final String StudentPointsTotalURL = Base + "StudentPointsTotalURL";
	public static final String StudentStatus = Base + "StudentStatus";
	public static final String StudentUpdateURL = Base + "StudentUpdateURL";
	public static final String TSelectListURL = Base + "TSelectListURL";
	public static final String TeacherComments = Base + "TeacherComments";
	public static final String TeacherInfoURL = Base + "TeacherInfoURL";
	public static final String TeacherInfoURL2 = Base + "TeacherInfoURL2";
	public static final String TeacherListURL = Base + "TeacherListURL";
	public static final String TextListURL = Base + "TextListURL";
	public static final String TopUp = Base + "TopUp";
	public static final String UpdateDemand = Base + "UpdateDemand";
	public static final String UpdateMyPassWord = Base + "UpdateMyPassWord";
	public static final String UploadIcon = Base + "UploadIcon";
	public static final String WxpayuRL = Base + "WxpayuRL";
	/**
	 * The home tab posts the encrypted city and coordinates here and reads the course list,
	 * teacher list and contact settings from the answer.
	 */
	public static final String HomeURL = Base + "HomeURL";
	/**
	 * Takes an encrypted empty object and answers rows whose h_type is "1" for course words or "2"
	 * for teacher words.
	 */
	public static final String HotWordURL = Base + "HotWordURL";
}
