/*
 * Wraps a single list of strings named models, which is stored and returned by reference with no
 * copying or null check.
 */
package com.elnomex.seats.model.bean;

import java.util.List;

public class ModelMd5List {
    private List<String> models;

    public List<String> getModels() {
        return models;
    }

    public void setModels(List<String> models) {
        this.models = models;
    }
}
