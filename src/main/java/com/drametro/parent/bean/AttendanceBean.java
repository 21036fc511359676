/*
 * Holds one day string and its list of recorded times; the list starts empty rather than null.
 */
package com.drametro.parent.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One attendance day and its clock-in times.
 */
public class AttendanceBean {
	private String day;
	private List<String> time = new ArrayList<String>();

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public List<String> getTime() {
		return time;
	}

	public void setTime(ArrayList<String> time) {
		this.time = time;
	}
}
