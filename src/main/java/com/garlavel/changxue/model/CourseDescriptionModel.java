/*
 * Holds a course's descriptive text as a serializable bean. It has one standalone string, a list
 * of TextDescriptionModel entries, and five named TextDescriptionModel sections: synopsis,
 * suitable audience, goals, plan and materials. Each is reached through plain getters and setters
 * with no checks, so any of them may be null.
 */
package com.garlavel.changxue.model;

import java.io.Serializable;
import java.util.List;

public class CourseDescriptionModel implements Serializable {
    /**
     * Fixed at 1; keep it unchanged so earlier serialized instances stay readable after compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    private String aloneText;
    private List<TextDescriptionModel> cus_list;

    private TextDescriptionModel synopsis;//简介
    private TextDescriptionModel fit;//适合人群
    private TextDescriptionModel target;//学习目标
    private TextDescriptionModel plan;//学习计划
    private TextDescriptionModel material;//学习资料

    public String getAloneText() {
        return aloneText;
    }

    public void setAloneText(String aloneText) {
        this.aloneText = aloneText;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this model's contents.
     */
    public List<TextDescriptionModel> getCus_list() {
        return cus_list;
    }

    /**
     * Stores the given reference as is, without a copy; a later change to the caller's list shows
     * up here.
     */
    public void setCus_list(List<TextDescriptionModel> cus_list) {
        this.cus_list = cus_list;
    }

    public TextDescriptionModel getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(TextDescriptionModel synopsis) {
        this.synopsis = synopsis;
    }

    public TextDescriptionModel getFit() {
        return fit;
    }

    public void setFit(TextDescriptionModel fit) {
        this.fit = fit;
    }

    public TextDescriptionModel getTarget() {
        return target;
    }

    public void setTarget(TextDescriptionModel target) {
        this.target = target;
    }

    public TextDescriptionModel getPlan() {
        return plan;
    }

    public void setPlan(TextDescriptionModel plan) {
        this.plan = plan;
    }

    public TextDescriptionModel getMaterial() {
        return material;
    }

    public void setMaterial(TextDescriptionModel material) {
        this.material = material;
    }
}
