/*
 * Builds a product tree from a locale-specific JSON file that is extracted from a zip in the app's
 * "catalog" directory, and answers product lookups against that tree. The zip name and folder name
 * come from catalogId plus the locale tag, so they always stay paired. Extraction happens in one
 * of two ways: in the background when isExtracted finds the folder incomplete, or synchronously
 * through unzipCatalog, which also reloads the tree. The shared rootNode is cleared and refilled
 * by loadCatalog, and lookups trigger that load themselves when the root has no children.
 */
package com.elnomex.seats.catalog;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.ZipUtils;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.ble.ThreadManager;
import com.elnomex.seats.model.bean.DeviceAlarmConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCatalog {
    private static final String TAG = ProductCatalog.class.getSimpleName();
    /**
     * Default id "2"; it names the zip, the extraction folder and the JSON file inside it.
     */
    public String catalogId = "2";
    private String catalogJson;
    /**
     * Sentinel node with no data of its own; its children are the top-level products.
     */
    private DeviceModel rootNode = new DeviceModel();
    private static ProductCatalog INSTANCE = new ProductCatalog();

    public static ProductCatalog getInstance() {
        return INSTANCE;
    }

    /**
     * For example, catalogId "2" gives "2_en.zip" under locale "en_US" and "2.zip" under any other
     * locale.
     */
    public String getZipName() {
        String localeName = SeatsApp.getInstance().getLocaleTag();
        if ("en_US".equals(localeName)) {
            return catalogId + "_en" + ".zip";
        } else {
            return catalogId + ".zip";
        }
    }

    /**
     * Follows the same locale rule as getZipName, minus the extension, so the zip and its folder
     * names match.
     */
    public String getFolderName() {
        String localeName = SeatsApp.getInstance().getLocaleTag();
        if ("en_US".equals(localeName)) {
            return catalogId + "_en";
        } else {
            return catalogId;
        }
    }

    /**
     * The new id takes effect at once, because the tree is rebuilt for it here.
     */
    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
        loadCatalog();
    }

    /**
     * Reads catalog/<folder>/<catalogId>.json, which must have the shape
     * {"data":[{"children":[...]}]}, and only the first "data" element's children become products.
     * Returns false when the file is missing or the JSON throws. Nodes are added as they are
     * parsed, so a failure partway through leaves the nodes read up to that point in the tree.
     */
    private boolean loadCatalog() {
        boolean loaded = false;
        // Clears the old tree first so that a reload replaces products instead of appending to
        // them.
        if (rootNode.hasChildren()) {
            rootNode.setChildren(null);
        }
        // A null id falls back to the default so that the file paths below can still be built.
        if(catalogId == null){
            catalogId = "2";
        }
        File file = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "catalog");
        catalogJson = FileUtils.readTextFile(file.getAbsolutePath() + File.separator + getFolderName(), catalogId + ".json");
        if (catalogJson != null) {
            try {
                JSONArray rootJsonArray = new JSONObject(catalogJson).getJSONArray("data");
                JSONObject rootJsonObject = rootJsonArray.getJSONObject(0);
                JSONArray children = rootJsonObject.getJSONArray("children");
                parseNodes(children, rootNode);
                loaded = true;
            } catch (JSONException e) {
                LogUtils.logWarning(TAG, e.getMessage());
            }
        }else{
            LogUtils.logError(TAG, "Product catalog file not exist.");
        }
        return loaded;
    }

    /**
     * Unlike findProduct, this does not trigger a load; it returns whatever the root currently
     * holds.
     */
    public List<DeviceModel> getProducts() {
        return rootNode.getChildren();
    }

    /**
     * Recurses depth-first, and each node keeps a link to its parent. Absent string fields become
     * "" through optString, while publishFlag and babyConfig default to 0.
     */
    private void parseNodes(JSONArray jsonArray, DeviceModel parentNode) throws JSONException {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                DeviceModel node = new DeviceModel();
                node.setTid(jsonObject.optString("tid"));
                node.setModelId(jsonObject.optString("modelId"));
                node.setAddType(jsonObject.optString("addType"));
                node.setFirm(jsonObject.optString("firm"));
                node.setProductId(jsonObject.optString("productId"));
                node.setModel(jsonObject.optString("model"));
                node.setTdesc(jsonObject.optString("tdesc"));
                node.setIcon(jsonObject.optString("icon"));
                node.setTname(jsonObject.optString("tname"));
                node.setPublishFlag(jsonObject.optInt("publishFlag", 0));
                node.setParent(parentNode);
                node.setTpid(jsonObject.optString("tpid"));
                node.setBrandId(jsonObject.optString("brandId"));
                node.setCreateTime(jsonObject.optString("createTime"));
                node.setOriginalUrl(jsonObject.optString("originalUrl"));

                node.setBabyConfig(jsonObject.optInt("babyConfig", 0));
                // Parsed only when the value is a JSON array; a value of any other type is ignored
                // and leaves the node without alarm configs.
                if (jsonObject.has("alarmConfig")) {
                    if (jsonObject.optJSONArray("alarmConfig") != null) {
                        List<DeviceAlarmConfig> alarms = new Gson().fromJson(jsonObject.optJSONArray("alarmConfig").toString(), new TypeToken<List<DeviceAlarmConfig>>() {
                        }.getType());
                        node.setAlarmConfigs(alarms);
                    }
                }
                // The child list is created lazily when the first child is added.
                if (!parentNode.hasChildren()) {
                    parentNode.setChildren(new ArrayList<DeviceModel>());
                }
                parentNode.addChild(node);

                // getJSONArray throws when "children" exists but is not an array, and that aborts
                // the whole load.
                if (jsonObject.has("children")) {
                    parseNodes(jsonObject.getJSONArray("children"), node);
                }
            }
        }
    }

    /**
     * Returns parent itself when its tid equals productId; otherwise the search goes through
     * findChild. When isWeb is true and the match has a parent whose tname is not null, that
     * parent is returned instead.
     */
    private DeviceModel findNode(String productId, DeviceModel parent, boolean isWeb) {
        DeviceModel node = null;
        if (productId != null && parent != null) {
            if (productId.equals(parent.getTid())) {
                node = parent;
            } else if (parent.hasChildren()) {
                node = parent.findChild(productId, parent);
                //isWeb 为 true 时，若父节点有名称则改用父节点
                if (node != null && node.getParent() != null && isWeb && node.getParent().getTname() != null) {
                    node = node.getParent();
                }
            }
        }

        return node;
    }

    /**
     * Returns null when no node matches; otherwise the icon is loaded from the node's icon path.
     */
    public Drawable loadIcon(String productId, boolean isWeb) {
        Drawable icon = null;
        DeviceModel product = findNode(productId, rootNode, isWeb);
        if (product != null) {
            icon = FileUtils.loadCatalogDrawable(product.getIcon());
        }
        return icon;
    }

    public Bitmap loadBitmap(String productId, boolean isWeb) {
        Bitmap bitmap = null;
        DeviceModel product = findNode(productId, rootNode, isWeb);
        if (product != null) {
            bitmap = FileUtils.loadCatalogBitmap(product.getIcon());
        }
        return bitmap;
    }

    /**
     * Loads lazily on an empty root. A failed load leaves the root empty, so every later call
     * tries to load again.
     */
    public DeviceModel findProduct(String productId) {
        if (!rootNode.hasChildren()) {
            loadCatalog();
        }
        return rootNode.findChild(productId, rootNode);
    }

    /**
     * Uses the same lazy load as findProduct; matching on the tree id is done by findTreeNode.
     */
    public DeviceModel findProductTree(String productIdTree) {
        if (!rootNode.hasChildren()) {
            loadCatalog();
        }
        return rootNode.findTreeNode(productIdTree, rootNode);
    }

    /**
     * Returns "" when no product matches.
     */
    public String getProductName(String productId) {
        String productName = "";

        DeviceModel node = findProduct(productId);
        if (node != null) {
            productName = node.getTname();
        }

        return productName;
    }

    /**
     * Returns at once and works on the cache executor. It only unzips a zip that is already
     * present locally, and only when isExtracted reports the folder incomplete. It does not
     * rebuild the tree; that happens later through setCatalogId or a lookup on an empty root.
     */
    public void downloadCatalog() {
        ThreadManager.getCacheExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!isExtracted()) {
                    File dirDecompressFile = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "catalog");
                    String zipFilePath = dirDecompressFile.getAbsolutePath() + File.separator + getZipName();
                    try {
                        ZipUtils.unzipFile(zipFilePath, dirDecompressFile.getAbsolutePath() + File.separator + getFolderName());
                    } catch (IOException e) {
                        LogUtils.logWarning(TAG, e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Runs synchronously and deletes the old folder first, so no stale files survive. The folder
     * is deleted even when the zip is absent. Returns false for a missing zip, a failed unzip or a
     * failed load.
     */
    public boolean unzipCatalog() {
        boolean success = false;

        File dirDecompressFile = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "catalog");
        File zipFile = new File(dirDecompressFile.getAbsolutePath() + File.separator + getZipName());
        File unzipFolder = new File(dirDecompressFile.getAbsolutePath() + File.separator + getFolderName());
        if (unzipFolder.exists()) {
            FileUtils.deleteFileOrDir(unzipFolder.getAbsolutePath());
        }
        if (zipFile.exists()) {
            try {
                ZipUtils.unzipFile(zipFile.getAbsolutePath(), unzipFolder.getAbsolutePath());
            } catch (IOException e) {
                LogUtils.logWarning(TAG, e.getMessage());
                return success;
            }
            success = loadCatalog();
        }

        return success;
    }

    /**
     * Returns false when the zip is absent. Otherwise it returns true only when the folder holds
     * at least as many files as the zip has entries and the JSON file exists. For example, a zip
     * with 10 entries and a folder with 9 files gives false, which triggers re-extraction.
     */
    private boolean isExtracted() {
        boolean extracted = false;

        File dirDecompressFile = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "catalog");
        File zipFile = new File(dirDecompressFile.getAbsolutePath() + File.separator + getZipName());
        File decompressFolder = new File(dirDecompressFile.getAbsolutePath() + File.separator + getFolderName());
        String codesFileName = catalogId + ".json";
        if (zipFile.exists()) {
            // Provisional value; the checks below overwrite it.
            extracted = true;
            ZipFile zipFileInfo = null;
            try {
                zipFileInfo = new ZipFile(zipFile);
                // 获取解压包file数量  小于该数量需要重新解压
                long decompressFileCount = zipFileInfo.size();
                long folderFileCount = FileUtils.countFiles(decompressFolder, true);
                //文件数足够时，再判断目录json文件是否存在
                File decompressDeviceInfoFile = new File(decompressFolder + File.separator + codesFileName);
                if (decompressFileCount <= folderFileCount && decompressDeviceInfoFile.exists()) {
                    extracted = true;
                } else {
                    extracted = false;
                }

            } catch (ZipException zipException) {
                LogUtils.logWarning(TAG, "zip文件已损坏，或不是zip文件");
                extracted = false;
            } catch (IOException ioException) {
                LogUtils.logWarning(TAG, "读取zip文件出错");
                extracted = false;
            } finally {
                // 不能遗忘这步，关闭文件
                if (zipFileInfo != null) {
                    try {
                        zipFileInfo.close();
                    } catch (IOException e) {
                        LogUtils.logWarning(TAG, e.getMessage());
                    }
                }
            }
            // This warning is also logged when the zip is corrupt or unreadable, not only when the
            // counts differ.
            if (!extracted) {
                LogUtils.logWarning(TAG, "文件夹中的文件个数与压缩包中的文件数不同，需要重新解压");
            }
        }

        return extracted;
    }

}
