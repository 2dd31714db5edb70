package com.elnomex.seats.catalog;

import com.elnomex.seats.model.bean.DeviceAlarmConfig;

import java.util.List;

/**
 * A node of the product tree that ProductCatalog builds from the catalog JSON: a product type
 * (tid, tname) and, on nodes that stand for a seat model, the model id, its icon and its default
 * alarm configs. Nodes are matched by modelId, the id the server gives each device.
 */
public class DeviceModel {
    private String tid;
    private String modelId;
    private String addType;
    private String firm;
    private String productId;
    private String model;
    private String tdesc;
    private String icon;
    private String tname;
    private int publishFlag;
    private String tpid;
    private String brandId;
    private String createTime;
    private String originalUrl;
    private int babyConfig;
    private List<DeviceAlarmConfig> alarmConfigs;
    /**
     * Transient so that Gson, which logs nodes, follows the tree only downwards.
     */
    private transient DeviceModel parent;
    private List<DeviceModel> children;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    /**
     * The node's id is its model id.
     */
    public String getId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setAddType(String addType) {
        this.addType = addType;
    }

    public void setFirm(String firm) {
        this.firm = firm;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setTdesc(String tdesc) {
        this.tdesc = tdesc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTname() {
        return tname;
    }

    /**
     * The name shown in lists, which is tname.
     */
    public String getName() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public void setPublishFlag(int publishFlag) {
        this.publishFlag = publishFlag;
    }

    public void setTpid(String tpid) {
        this.tpid = tpid;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setBabyConfig(int babyConfig) {
        this.babyConfig = babyConfig;
    }

    /**
     * The catalog's default alarm configs of this model, or null when the catalog gives none.
     * The list is shared; callers clone entries before changing them.
     */
    public List<DeviceAlarmConfig> getAlarmConfigs() {
        return alarmConfigs;
    }

    public void setAlarmConfigs(List<DeviceAlarmConfig> alarmConfigs) {
        this.alarmConfigs = alarmConfigs;
    }

    /**
     * The catalog data of this node (with the nodes below it).
     */
    public DeviceModel getNode() {
        return this;
    }

    public DeviceModel getParent() {
        return parent;
    }

    public void setParent(DeviceModel parent) {
        this.parent = parent;
    }

    public List<DeviceModel> getChildren() {
        return children;
    }

    /**
     * Null removes all children.
     */
    public void setChildren(List<DeviceModel> children) {
        this.children = children;
    }

    /**
     * Needs a list set through setChildren first.
     */
    public void addChild(DeviceModel child) {
        children.add(child);
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    /**
     * Searches the nodes below parent depth-first, each node before its own children, and returns
     * the first whose model id equals id, or null.
     */
    public DeviceModel findChild(String id, DeviceModel parent) {
        if (id == null || parent == null || !parent.hasChildren()) {
            return null;
        }
        for (DeviceModel child : parent.getChildren()) {
            if (id.equals(child.getId())) {
                return child;
            }
            DeviceModel found = findChild(id, child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Like findChild, but root itself is tried first.
     */
    public DeviceModel findTreeNode(String id, DeviceModel root) {
        if (id == null || root == null) {
            return null;
        }
        if (id.equals(root.getId())) {
            return root;
        }
        return findChild(id, root);
    }
}
