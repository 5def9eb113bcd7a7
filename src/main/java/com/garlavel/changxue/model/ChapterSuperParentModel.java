/*
 * Top of a three-level outline: this course holds ChapterParentModel chapters, and each chapter
 * holds ChapChildModel sections. The class has only getters and setters.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;
import java.util.List;

/**
 * 项目或班级目录中的一门课程，chapParentList为它的章
 */
public class ChapterSuperParentModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String image;
    /**
     * Stored and returned as the same list object, not copied; null until set.
     */
    private List<ChapterParentModel> chapParentList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<ChapterParentModel> getChapParentList() {
        return chapParentList;
    }

    public void setChapParentList(List<ChapterParentModel> chapParentList) {
        this.chapParentList = chapParentList;
    }
}
