// Stand-in for the app's cloud server: the files it serves, made in memory at start in their
// plainest working form (start-page image, catalog zips, error-code files, model icons) plus the
// files stored later (avatars, news pictures, firmware, APKs).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static standin.server.CloudServer.obj;

final class Files {

    static final class Blob {
        final String name;
        final String type;
        final byte[] bytes;
        final String md5;

        Blob(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
            md5 = CloudServer.md5(bytes);
        }
    }

    static final String STARTPAGE = "startpage.png";

    private final Map<String, Blob> stored = new HashMap<>();

    Files(CloudServer server) {
        System.setProperty("java.awt.headless", "true");
        put(STARTPAGE, "image/png", png(360, 640, 0xf4f1ea, 0x2e7d9a));
        for (SeatModels.Model model : SeatModels.MODELS.values()) {
            put(iconId(model.modelId), "image/png", png(200, 200, 0xffffff, model.color));
        }
        byte[] errorCodes = Codes.properties();
        put("errorcodes_zh_CN.properties", "text/plain; charset=utf-8", errorCodes);
        put("errorcodes_en_US.properties", "text/plain; charset=utf-8", errorCodes);
        put("2.zip", "application/zip", catalog());
        put("2_en.zip", "application/zip", catalog());
        server.file("v1/app/startpage", c -> get(STARTPAGE));
        server.file("v1/file/default", c -> "2".equals(c.opt("cid")) ? get(catalogName(c.locale)) : null);
        server.file("v1/file/errorcodes", c -> get(errorCodesName(c.locale)));
        server.file("v1/file/download", c -> get(c.opt("id")));
        server.file("files/", c -> get(c.path.substring("files/".length())));
        server.file("v1/model/h5", c -> {
            SeatModels.Model model = SeatModels.MODELS.get(c.need("modelId"));
            return model == null ? null
                    : new Blob(model.modelId + "_" + model.bundleVersion + ".zip", "application/zip", model.bundle);
        });
        server.post("v1/model/md5", false, c -> {
            JsonArray md5s = new JsonArray();
            for (JsonElement modelId : c.json().getAsJsonArray("models")) {
                SeatModels.Model model = SeatModels.MODELS.get(modelId.getAsString());
                md5s.add(model == null ? "" : model.bundleMd5);
            }
            return obj("models", md5s);
        });
    }

    static String iconId(String modelId) {
        return "icon-" + modelId + ".png";
    }

    void put(String id, String type, byte[] bytes) {
        stored.put(id, new Blob(id, type, bytes));
    }

    /** A code=message line after the others of the locale's error-code file; the later line wins. */
    void addErrorCode(String locale, int code, String message) {
        Blob file = get(errorCodesName(locale));
        byte[] line = (code + "=" + message + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] bytes = Arrays.copyOf(file.bytes, file.bytes.length + line.length);
        System.arraycopy(line, 0, bytes, file.bytes.length, line.length);
        put(file.name, file.type, bytes);
    }

    /** The stored file of that id, or null. */
    Blob get(String id) {
        return id == null ? null : stored.get(id);
    }

    static String catalogName(String locale) {
        return "en_US".equals(locale) ? "2_en.zip" : "2.zip";
    }

    static String errorCodesName(String locale) {
        return "errorcodes_" + locale + ".properties";
    }

    /** The product catalog: 2.json (root, one brand, its seat models) and images/<icon>.png. */
    private byte[] catalog() {
        Map<String, byte[]> files = new LinkedHashMap<>();
        JsonArray models = new JsonArray();
        for (SeatModels.Model model : SeatModels.MODELS.values()) {
            models.add(obj("tid", model.modelId, "modelId", model.modelId, "tpid", SeatModels.BRAND_ID,
                    "tname", model.name, "model", model.name, "productId", String.valueOf(model.productId),
                    "brandId", SeatModels.BRAND_ID, "firm", SeatModels.BRAND, "addType", "1",
                    "tdesc", "Child car seat with Bluetooth", "icon", model.modelId, "publishFlag", 1,
                    "createTime", "2024-01-01 00:00:00", "babyConfig", 1, "alarmConfig", SeatModels.alarmConfig()));
            files.put("images/" + model.modelId + ".png", get(iconId(model.modelId)).bytes);
        }
        files.put("images/brand.png", png(200, 200, 0xffffff, 0x555555));
        JsonObject brand = obj("tid", SeatModels.BRAND_ID, "modelId", "brand-" + SeatModels.BRAND_ID, "tpid", "0",
                "tname", "Child car seats", "brandId", SeatModels.BRAND_ID, "firm", SeatModels.BRAND,
                "icon", "brand", "publishFlag", 1, "children", models);
        JsonArray top = new JsonArray();
        top.add(brand);
        JsonArray data = new JsonArray();
        data.add(obj("tid", "0", "children", top));
        files.put("2.json", CloudServer.GSON.toJson(obj("data", data)).getBytes(StandardCharsets.UTF_8));
        return zip(files);
    }

    /** A zip of the files, name -> content, in the map's order. */
    static byte[] zip(Map<String, byte[]> files) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (Map.Entry<String, byte[]> file : files.entrySet()) {
                    zip.putNextEntry(new ZipEntry(file.getKey()));
                    zip.write(file.getValue());
                    zip.closeEntry();
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A PNG: the background colour with a filled circle of the other colour in the middle. */
    static byte[] png(int width, int height, int background, int shape) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(background));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(shape));
        int size = Math.min(width, height) / 2;
        g.fillOval((width - size) / 2, (height - size) / 2, size, size);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
