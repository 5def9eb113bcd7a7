/*
 * Serializable id-and-title pair for one question, used as the element type of QlistAndQuizModel's
 * list, so it must stay Serializable for that list to serialize.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;

/**
 * 练习中的一道题
 */
public class QuestionModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String question_id;
    private String title;

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
