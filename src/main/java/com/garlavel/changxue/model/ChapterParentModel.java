/*
 * One chapter of a course outline, with its sections held as ChapChildModel entries. The class has
 * only plain getters and setters.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;
import java.util.List;

/**
 * 目录中的章，childList为它的节
 */
public class ChapterParentModel implements Serializable {

    /**
     * Fixed at 1 so Java serialization stays compatible across builds that keep this value.
     */
    private static final long serialVersionUID = 1L;

    private String chapter_id;
    private String chapterName;
    private String index;
    private String course_id;
    /**
     * Null until set. The getter returns this same list, not a copy, so changes made through it
     * alter this chapter.
     */
    private List<ChapChildModel> childList;

    public String getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(String chapter_id) {
        this.chapter_id = chapter_id;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public List<ChapChildModel> getChildList() {
        return childList;
    }

    public void setChildList(List<ChapChildModel> childList) {
        this.childList = childList;
    }
}
