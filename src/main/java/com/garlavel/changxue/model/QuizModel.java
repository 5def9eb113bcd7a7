/*
 * Serializable record of one quiz, made of its id, a target id and a title, each with a plain
 * getter and setter that check nothing.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;

/**
 * 章节的一个练习
 */
public class QuizModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String quiz_id;
    private String target_id;
    private String title;

    public String getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
