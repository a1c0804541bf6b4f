/*
 * Gson target for a server response: string-map lists for levels, courses, specs and teachers,
 * several single string maps, and a count.
 */
package com.bm.student.uitl;

import java.util.List;
import java.util.Map;

/**
 * 选择科目及级别更新
 * 
 */
public class JsonBean {
	public List<Map<String, String>> level;// 级别
	public List<Map<String, String>> course;// 科目
	public int count; // 条数
	public Map<String, String> bt;
	public Map<String, String> kf400;
	public Map<String, String> qq;
	public List<Map<String, String>> spec;
	public List<Map<String, String>> teacher;

}
