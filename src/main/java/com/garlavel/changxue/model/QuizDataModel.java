/*
 * Holds a single quiz id string with a getter and setter.
 */
package com.garlavel.changxue.model;

public class QuizDataModel {
	private String quiz_id;

	public String getQuiz_id() {
		return quiz_id;
	}

	public void setQuiz_id(String quiz_id) {
		this.quiz_id = quiz_id;
	}

}
