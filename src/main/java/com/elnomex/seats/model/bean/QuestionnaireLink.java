package com.elnomex.seats.model.bean;

/**
 * Address of the user questionnaire.
 */
public class QuestionnaireLink {
    private String url;

    public String getUrl() {
        return url;
    }
}
