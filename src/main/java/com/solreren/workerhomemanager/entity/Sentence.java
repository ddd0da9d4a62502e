package com.solreren.workerhomemanager.entity;

/** One line of the scrolling text on the home screen. */
public class Sentence {

	private final int index;
	private final String name;

	public Sentence(int index, String name) {
		this.index = index;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
