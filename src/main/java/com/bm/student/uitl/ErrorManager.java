/*
 * Holds one shared user-facing message prefix saying the network has not responded for a long
 * time.
 */
package com.bm.student.uitl;

public class ErrorManager {

	 public static final String NetLong="网络长时间未反应,";

}
