package com.elnomex.seats.model.bean;

import java.util.List;

public class ModelMd5List {
    private List<String> models;

    /**
     * Returns the models field; the matching setter is named setModels.
     */
    public List<String> getModelMd5List() {
        return models;
    }

    public void setModels(List<String> models) {
        this.models = models;
    }
}
