/*
 * Serializable quiz with an id, a title and its questions; it serializes only while QuestionModel
 * stays Serializable.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;
import java.util.List;

/**
 * 练习的题目列表
 */
public class QlistAndQuizModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String quiz_id;
    private String title;
    /**
     * Null until set; the setter stores the caller's list itself, so later changes made through
     * either reference are seen by both.
     */
    private List<QuestionModel> question_list;

    public String getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<QuestionModel> getQuestion_list() {
        return question_list;
    }

    public void setQuestion_list(List<QuestionModel> question_list) {
        this.question_list = question_list;
    }
}
