/*
 * Serializable holder for one question's text, with a setter and no getter.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;

/**
 * 单元测试中的一道题
 */
public class UnitTestModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String question;

    public void setQuestion(String question) {
        this.question = question;
    }
}
