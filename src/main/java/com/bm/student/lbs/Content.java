package com.bm.student.lbs;

/**
 * One row of the city list: the city's name and its upper-case initial letter.
 */
public class Content {
	private String letter;
	private String name;

	public Content(String letter, String name) {
		this.letter = letter;
		this.name = name;
	}

	public String getLetter() {
		return letter;
	}

	public String getName() {
		return name;
	}
}
