package com.bm.student.lbs;

import java.util.Comparator;

/**
 * Orders the city rows by their initial letter; rows under "#" go last.
 */
public class PinyinComparator implements Comparator<Content> {

	@Override
	public int compare(Content o1, Content o2) {
		if (o1.getLetter().equals(o2.getLetter())) {
			return 0;
		} else if (o1.getLetter().equals("#")) {
			return 1;
		} else if (o2.getLetter().equals("#")) {
			return -1;
		}
		return o1.getLetter().compareTo(o2.getLetter());
	}
}
