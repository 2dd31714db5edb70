/*
 * Static helpers used across the app: toast messages, theme and process checks, locale-aware date
 * formatting, MD5/SHA-1 digests and hex output, input cleaning and validation, QR bitmaps, pixel
 * and status-bar metrics, device icons, file-id extraction, keyboard hiding, AES decryption and
 * weather-text translation. Most methods are independent and stateless. They share one cached
 * Toast and four weather string arrays read once at class load. Because those arrays come from
 * SeatsApp.getInstance(), the application instance must exist before any member of this class is
 * first touched.
 */
package com.elnomex.seats.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.catalog.ProductCatalog;
import com.elnomex.seats.model.bean.Device;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Single Toast reused by every message call; it is created on first use and afterwards only
     * has its text and duration reset.
     */
    private static Toast toast = null;
    private static final int[] themeAttrs = new int[] {R.attr.colorPrimary};
    /**
     * Optional "+86" or "86" prefix, then a 1 followed by ten more digits, so the local part is
     * always 11 digits; for example "+8613800000000" matches and "2380000000" does not.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^((\\+86)|(86))?1\\d{10}$");
    /**
     * The Chinese and English arrays are parallel. An index in the Chinese array selects the same
     * index in the English one, so the two resource arrays must stay in the same order.
     */
    private static final String[] weatherStatusCh = SeatsApp.getInstance().getResources().getStringArray(R.array.weather_status_ch);
    private static final String[] weatherStatusEn = SeatsApp.getInstance().getResources().getStringArray(R.array.weather_status_en);
    private static final String[] weatherStatusFuzzyCh = SeatsApp.getInstance().getResources().getStringArray(R.array.weather_status_fuzzy_match_ch);
    private static final String[] weatherStatusFuzzyEn = SeatsApp.getInstance().getResources().getStringArray(R.array.weather_status_fuzzy_match_en);

    /**
     * Reusing the cached Toast means consecutive messages update one toast object instead of
     * creating a new one each time.
     */
    private static void showToast(String msg, int timer) {
        if (null == toast) {
            toast = Toast.makeText(SeatsApp.getInstance(), msg, timer);
        } else {
            toast.setText(msg);
            toast.setDuration(timer);
        }
        toast.show();
    }
    /**
     * Null or empty messages are ignored silently, so callers can pass an optional error text
     * without checking it first.
     */
    public static void showMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg, Toast.LENGTH_SHORT);
        }
    }
    public static void showMessageRes(int resId) {
        showToast(SeatsApp.getInstance().getResources().getString(resId), Toast.LENGTH_SHORT);
    }
    /**
     * Reads colorPrimary from the context's theme. If the theme defines no value, it throws with
     * the message below, so the call should come before any widget that depends on that attribute.
     */
    public static void checkAppCompatTheme(Context context) {
        TypedArray a = context.obtainStyledAttributes(themeAttrs);
        // The check result is captured before recycle() so the TypedArray can be returned to the
        // pool first.
        boolean failed = !a.hasValue(0);
        if (a != null) {
            a.recycle();
        }

        if (failed) {
            throw new IllegalArgumentException(
                    "You need to use a Theme.AppCompat theme "
                            + "(or descendant) with the design library.");
        }
    }

    /**
     * Finds the running-process entry whose pid equals this process's pid and returns its name. It
     * returns null when the ActivityManager is unavailable or no entry matches.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                try {
                    if (appProcess.pid == pid) {
                        return appProcess.processName;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String formatDate(long milliseconds, String datePattern) {
        // English formatting only applies when the app locale tag is exactly "en_US"; every other
        // tag, including other English ones, formats with Locale.CHINA.
        Locale locale = "en_US".equals(SeatsApp.getInstance().getLocaleTag()) ? Locale.ENGLISH : Locale.CHINA;
        SimpleDateFormat format = new SimpleDateFormat(datePattern, locale);
        return format.format(new Date(milliseconds));
    }

    /**
     * Streams the file through an MD5 digest in 1 KB chunks and returns 32 lowercase hex
     * characters. It returns null for a null, missing or non-regular file, or if reading fails.
     */
    public static String fileMd5(File file) {
        String value = null;
        if (file != null && file.exists() && file.isFile()) {
            FileInputStream in;
            byte buffer[] = new byte[1024];
            int len;
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                return value;
            }
            // The signum 1 makes the digest read as a positive number. toString(16) drops leading
            // zeros, so the loop below left-pads back to 32; for example, a 31-character result
            // gets one "0" prepended.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            String md5 = bigInt.toString(16);
            StringBuilder md5Builder = new StringBuilder();
            md5Builder.append(md5);
            for(int i = 32 - md5.length(); i > 0; --i) {
                md5Builder.insert(0, "0");
            }
            value = md5Builder.toString();
        }
        return value;
    }

    /**
     * Hex MD5 of the string's bytes in the platform default charset. bit 32 returns all 32 hex
     * characters, and bit 16 returns the middle 16. Any other bit value, a null input or a digest
     * failure returns null.
     */
    public static String md5(String plainText, int bit) {
        if (plainText != null) {
            try {
                //生成实现指定摘要算法的 MessageDigest 对象。
                MessageDigest md = MessageDigest.getInstance("MD5");

                //使用指定的字节数组更新摘要。
                md.update(plainText.getBytes());

                //通过执行诸如填充之类的最终操作完成哈希计算。
                byte b[] = md.digest();

                int i;

                StringBuffer buf = new StringBuffer("");
                for (int offset = 0; offset < b.length; offset++) {
                    // Bytes are signed, so negative values are shifted into 0..255; a byte of -1
                    // becomes 255, which is "ff". Values below 16 get a leading zero so each byte
                    // always gives two characters.
                    i = b[offset];
                    if (i < 0) {
                        i += 256;
                    }
                    if (i < 16) {
                        buf.append("0");
                    }
                    buf.append(Integer.toHexString(i));
                }
                if (bit == 16) {
                    // Characters 8 to 23 of the 32-character string, the middle half of the
                    // digest.
                    return buf.toString().substring(8, 24);
                } else if (bit == 32) {
                    return buf.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null for null input. Unlike md5, a digest failure is rethrown as an unchecked
     * RuntimeException rather than swallowed.
     */
    public static String sha1(String data) {
        String value = null;
        if (data == null) {
            return value;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data.getBytes());
            value = ByteEncoder.toHex(md.digest());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return value;
    }

    /**
     * Each byte becomes a space followed by two uppercase hex digits, so the result starts with a
     * space. For example, {0x0A, (byte)0xFF} gives " 0A FF". A null array gives "".
     */
    public static String bytesToHex(byte[] bArray) {
        if (bArray == null) {
            return "";
        }
        StringBuilder hexBuilder = new StringBuilder();
        for (byte b : bArray) {
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                hexBuilder.append(" 0").append(hex);
            } else {
                hexBuilder.append(" ").append(hex);
            }
        }
        return hexBuilder.toString().toUpperCase();
    }

    /**
     * Deletes every character outside the set allowed for the given type, then trims. Type 0 keeps
     * letters, digits and CJK ideographs in the range U+4E00 to U+9FA5. Type 1 keeps letters and
     * digits, and type 3 keeps digits and dots. For example, type 3 turns "12.5kg" into "12.5".
     */
    public static String removeInvalidChars(String value, int type) {
        String patString = null;
        switch (type) {
            case 0:
                patString = "[^a-zA-Z0-9\u4E00-\u9FA5]";
                break;
            case 1:
                patString = "[^a-zA-Z0-9]";
                break;
            case 2:
                patString = "[^a-zA-Z0-9FA5_@.]";
                break;
            case 3: // 仅包含数字和小数点“.”
                patString = "[^0-9.]";
                break;
            case 4:
                patString = "[^a-zA-Z0-9+_/.()\u4E00-\u9FA5]";
                break;
        }
        Pattern pattern = Pattern.compile(patString);
        Matcher matcher = pattern.matcher(value);
        return matcher.replaceAll("").trim();
    }

    /**
     * Trimmed text of the view; a null view or blank text both come back as null, so callers need
     * only one check.
     */
    public static String getTextOrNull(TextView textView) {
        String value = null;
        if (textView != null) {
            value = textView.getText().toString().trim();
            if ("".equals(value)) {
                value = null;
            }
        }
        return value;
    }

    public static boolean isPhoneNumber(String phoneNumber) {
        return phoneNumber != null && PHONE_PATTERN.matcher(phoneNumber).matches();
    }

    /**
     * Accepts 6 to 18 ASCII letters or digits, and the two lookaheads reject strings made only of
     * digits or only of letters. For example, "abc123" passes, while "123456" and "abcdef" fail.
     */
    public static boolean isPasswordValid(String passwd) {
        Pattern pattern = Pattern
                .compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$");
        java.util.regex.Matcher matcher = pattern.matcher(passwd);
        return matcher.matches();
    }

    /**
     * Returns the versionName from this package's PackageInfo, or "" if the lookup throws.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            version = "";
            e.printStackTrace();
        }
        return version;
    }

    public static Bitmap createQrCode(String text, int width, int height) throws WriterException {
        // 图像数据转换，使用了矩阵转换
        BitMatrix bitMatrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // 下面这里按照二维码的算法，逐个生成二维码的图片，
        // 两个for循环是图片横列扫描的结果
        int bmpWidth = bitMatrix.getWidth();
        // The bitmap size comes from the encoded matrix rather than directly from the requested
        // width and height.
        int bmpHeight = bitMatrix.getHeight();
        // Pixels start as 0, which is fully transparent in ARGB. Only set modules are painted
        // opaque black, stored row-major at index y * width + x.
        int[] pixels = new int[bmpWidth*bmpHeight];
        for (int y = 0; y < bmpHeight; y++) {
            for (int x = 0; x < bmpWidth; x++) {
                if (bitMatrix.get(x, y)) {
                    pixels[y * bmpWidth + x] = 0xFF000000;
                }
            }
        }

        // 生成二维码图片的格式，使用ARGB_8888
        Bitmap bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

        return bitmap;
    }

    /**
     * 功能：将普通的dp值转换成px的值
     *
     * @param context 上下文
     * @param dp 需要转换的dp值
     *
     * @return 返回px
     */
    public static int dp2px(Context context, int dp){
        float density = context.getResources().getDisplayMetrics().density;
        int dir = dp >= 0 ? 1 : -1;
        // Adds 0.5 in the sign's direction before truncating, so values round half away from zero.
        // With density 1.5, dp 3 gives 4.5 + 0.5 = 5.0, which becomes 5, and dp -3 gives -4.5 -
        // 0.5 = -5.0, which becomes -5.
        float f = dp * density + 0.5f * dir;  // 四舍五入
        return (int) f;
    }

    //检查手机上是否安装了指定的软件
    public static boolean isAppInstalled(Context context,String packageName) {
        try {
            //获取packagemanager
            final PackageManager packageManager = context.getPackageManager();//获取packagemanager
            // Scans every installed package for an exact package-name match; any exception during
            // the lookup makes the method return false.
            List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
            if (installedPackages != null) {
                for (int i = 0; i < installedPackages.size(); i++) {
                    if (packageName.equals(installedPackages.get(i).packageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the window's visible frame is taken as the status-bar height.
        int statusBarHeight = frame.top;

        // When the frame reports 0, the height is read by reflection from the platform's internal
        // status_bar_height dimension. If that fails, a warning is logged and 0 is returned.
        if (0 == statusBarHeight) {
            try {
                Class<?> localClass = Class.forName("com.android.internal.R$dimen");
                Object localObject = localClass.newInstance();
                int resourceId = Integer.parseInt(localClass.getField("status_bar_height")
                        .get(localObject).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                LogUtils.logWarning("Util", e.getMessage());
            }
        }
        return statusBarHeight;
    }

    public static Drawable loadDrawable(String packageName, boolean middleIcon) {
        return ProductCatalog.getInstance().loadIcon(packageName, middleIcon);
    }
    /**
     * Prefers the downloaded material image, keyed by the last URL segment; for example,
     * ".../img/x.png" gives the key "x.png". That file is skipped while its download is still
     * running. If no file image is found, the method falls back to the catalog icon for the
     * device's model id, and a null device gives null.
     */
    public static Drawable loadDeviceImage(Device device) {
        Drawable drawableDevice = null;
        if(null != device) {
            String materialUrl = device.getFileUrl();
            if(null != materialUrl) {
                boolean isValidFile = !device.isMaterialPicDownloading();
                if(isValidFile) {
                    String fileKey = materialUrl.substring(materialUrl.lastIndexOf("/") + 1);
                    drawableDevice = FileUtils.loadDeviceIconDrawable(fileKey);
                }
            }
            if(null == drawableDevice) {
                drawableDevice = loadDrawable(device.getModelId(), false);
            }
        }
        return drawableDevice;
    }

    //从url中获取id
    public static String extractFileId(String url) {
        String value = null;
        if (url == null || (!url.toLowerCase().startsWith("http:") && !url.toLowerCase().startsWith("https:"))) {
            return value;
        }

        if(url.contains("-")) {
            String[] splitUrls = url.split("-");
            if (splitUrls.length <= 1) {
                return value;
            }
            Pattern pattern = Pattern.compile("[a-zA-Z0-9]{14}$");
            Matcher matcher = pattern.matcher(splitUrls[1]);
            boolean isValid = matcher.matches();
            if (isValid) {
                value = splitUrls[1];
            }
        }
        return value;
    }

    /**
     * Checks only for 32 ASCII letters or digits, so any letters pass, not just hex digits a to f.
     */
    public static boolean isValidMd5(String md5) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{32}$");
        Matcher matcher = pattern.matcher(md5);
        return matcher.matches();
    }

    /**
     * Needs a focused view with a window token; when there is no activity, no manager, or no
     * focused view, the method does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        if(null != activity) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null && imm.isActive() && activity.getCurrentFocus() != null){
                if (activity.getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * The 32-character key is split into two 16-character halves, and their bytes are passed as
     * the two key arguments to the decryptor. The plaintext is returned as hex. A null input, a
     * key of any other length, or a decryption failure gives null.
     */
    public static String aesDecrypt(byte[] bytes, String key) {
        if (bytes == null || key == null || key.length() != 32) {
            return null;
        }
        String value = null;
        try {
            byte[] decrypt = AesEncryptor.decrypt(bytes, key.substring(0, 16).getBytes(), key.substring(16, 32).getBytes());
            value = ByteEncoder.toHex(decrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }
    /**
     * Only runs when the locale tag is "en_US". An exact match in the Chinese list is tried first,
     * then the first fuzzy entry contained in the text. For other locales, the text is returned
     * unchanged. A null input gives "", and no English match also gives "".
     */
    public static String translateWeatherStatus(String weatherStatus) {
        if(null == weatherStatus) {
            weatherStatus = "";
        } else {
            if("en_US".equals(SeatsApp.getInstance().getLocaleTag())) {
                for (int i = 0; i < weatherStatusCh.length; i++) {
                    if (weatherStatus.equals(weatherStatusCh[i])) {
                        // Guards against the English array being shorter than the Chinese one;
                        // such unmatched indexes are skipped.
                        if (i < weatherStatusEn.length) {
                            weatherStatus = weatherStatusEn[i];
                            return weatherStatus;
                        }
                    }
                }
                for (int i = 0; i < weatherStatusFuzzyCh.length; i++) {
                    if (weatherStatus.contains(weatherStatusFuzzyCh[i])) {
                        if (i < weatherStatusFuzzyEn.length) {
                            weatherStatus = weatherStatusFuzzyEn[i];
                            return weatherStatus;
                        }
                    }
                }
                weatherStatus = "";
            }
        }
        return weatherStatus;
    }
}
