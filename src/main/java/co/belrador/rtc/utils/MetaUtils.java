package co.belrador.rtc.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import co.belrador.rtc.internal.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MetaUtils {

    private static final String TAG = "MetaUtils";
    /**
     * The full set of characters allowed in a channel name, including the space and the comma.
     */
    private static final String kValidChannelNameChars =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            + "!#$%&()+-:;<=.>?@[]^_{}|~, ";

    /**
     * 320 * 240 = 76800 pixels.
     */
    private static final int kMinResolution = 320 * 240;

    /**
     * Throws whether or not JVM assertions are enabled.
     */
    public static void assertIsTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    /**
     * Returns a string that includes thread information.
     */
    public static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId()
                + "]";
    }

    public static void logDeviceInfo(String tag) {
        Logging.d(tag, "Android SDK: " + Build.VERSION.SDK_INT + ", "
                + "Release: " + Build.VERSION.RELEASE + ", "
                + "Brand: " + Build.BRAND + ", "
                + "Device: " + Build.DEVICE + ", "
                + "Id: " + Build.ID + ", "
                + "Hardware: " + Build.HARDWARE + ", "
                + "Manufacturer: " + Build.MANUFACTURER + ", "
                + "Model: " + Build.MODEL + ", "
                + "Product: " + Build.PRODUCT);
    }

    /**
     * Only paths starting with "/assets/" are converted. The last path segment is used both as the
     * asset name and as the cache file name. Any exception, such as a missing external cache
     * directory, returns the input path unchanged. So "/assets/models/a.bin" opens asset "a.bin" at
     * the asset root and returns "<external cache>/a.bin"; copy failures are swallowed inside
     * copyAssetsFile2Local, so the cache path is returned even when no file was written.
     */
    public static String convertAssets2CachePath(Context context, String filePath) {
        String convertPath = filePath;
        if (convertPath.startsWith("/assets/")) {
            try {
                // 复制assets资源到cache目录下，通过cache路径进行访问
                // 复制到cache目录
                String cachePath = context.getExternalCacheDir().getAbsolutePath();
                String[] assets = convertPath.split("/");
                String fileName = assets[assets.length - 1];
                copyAssetsFile2Local(context, fileName, cachePath);
                convertPath = cachePath + "/" + fileName;
                Logging.d(TAG, "convertAssets2CachePath: <assets> " + convertPath);
            } catch (Exception e) {
                return filePath;
            }
        } else {
            Logging.d(TAG, "convertAssets2CachePath: <normal> " + convertPath);
        }

        return convertPath;
    }

    /**
     * An existing file with the same name is kept and never overwritten. Copy errors are only
     * printed, so the caller cannot tell whether the copy worked; a partly written file is
     * deleted, so that the next call copies it again.
     */
    public static void copyAssetsFile2Local(Context context, String fileName, String localPath) {
        InputStream inputStream = null;
        FileOutputStream out = null;

        File filePath = new File(localPath);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        File file = new File(localPath + "/" + fileName);
        if (file.exists()) {
            return ;
        }

        try {
            inputStream = context.getAssets().open(fileName);
            out = new FileOutputStream(file);


            byte buf[] = new byte[1024];
            for (int len = -1; (len = inputStream.read(buf)) != -1;) {
                out.write(buf,0, len);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            try {
                inputStream.close();
                out.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns true when the name is illegal: empty, null, the text "null", longer than 64
     * characters, or holding any character outside the allowed set.
     */
    public static boolean containsIllegals(String toExamine) {

        // 为空或是字符串"null",判为非法
        if (TextUtils.isEmpty(toExamine) || "null".equals(toExamine)) {
            return true;
        }

        // 频道名长度判断,不能大于64个字符
        if(toExamine.length() > 64) {
            return true;
        }

        // 频道名字符合法性判断:
        // 数字[0-9]，小写英文字母[a-z]，大写英文字母[A-Z]
        // 空格
        // 特殊字符：!#$%&()+-:;<=.>?@[]^_{}|~,
        int containsLength = 0;
        // Counts the characters found in the allowed set. For "ab*" the count is 2 and the length
        // is 3, so the name is illegal.
        for(int i = 0; i < toExamine.length(); i++){
            for(int j= 0; j < kValidChannelNameChars.length(); j++){
                if(toExamine.charAt(i) == kValidChannelNameChars.charAt(j)){
                    containsLength++;
                    break;
                }
            }
        }

        return containsLength != toExamine.length();
    }

    public static boolean isDimensionsUnder240p(int width, int height) {
        // 320x240 = 76800 gives true; 640x360 = 230400 gives false.
        return  width * height <= kMinResolution;
    }


}
