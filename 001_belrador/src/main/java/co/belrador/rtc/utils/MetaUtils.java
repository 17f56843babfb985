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

    public static void assertIsTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    public static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }

    public static void logDeviceInfo(String tag) {
        Logging.d(tag, "Android SDK: " + Build.VERSION.SDK_INT + ", Release: " + Build.VERSION.RELEASE + ", Brand: " + Build.BRAND + ", Device: " + Build.DEVICE + ", Id: " + Build.ID + ", Hardware: " + Build.HARDWARE + ", Manufacturer: " + Build.MANUFACTURER + ", Model: " + Build.MODEL + ", Product: " + Build.PRODUCT);
    }

    /**
     * Only the last path segment is used, so "/assets/models/a.bin" opens asset "a.bin" at the
     * asset root and returns "<external cache>/a.bin". Any exception, such as a null external
     * cache dir, returns the input unchanged. Copy failures are swallowed inside
     * copyAssetsFile2Local, so the cache path is returned even when no file was written.
     */
    public static String convertAssets2CachePath(Context context, String assetsFilePath){
        if(assetsFilePath.startsWith("/assets/")){
            try{
                String localFilePath = context.getExternalCacheDir().getAbsolutePath();
                String[] assetss = assetsFilePath.split("/");
                String assetsFileName = assetss[assetss.length-1];
                copyAssetsFile2Local(context, assetsFileName, localFilePath);
                String convertPath = localFilePath + "/" + assetsFileName;
                Logging.d(TAG, "convertAssets2CachePath: <assets> " + convertPath);
                return convertPath;
            }
            catch (Exception e){
                return assetsFilePath;
            }
        }
        Logging.d(TAG, "convertAssets2CachePath: <normal> " + assetsFilePath);
        return assetsFilePath;
    }

    public static void copyAssetsFile2Local(Context context, String assetsFileName, String localFilePath){
        InputStream inputStream = null;
        FileOutputStream out = null;
        File filePath = new File(localFilePath);
        if(!filePath.exists()){
            filePath.mkdirs();
        }

        File file = new File(localFilePath + "/" + assetsFileName);
        // A file that already exists is kept as is and never copied again.
        if(file.exists()){
            return;
        }

        try{
            inputStream = context.getAssets().open(assetsFileName);
            out =new FileOutputStream(file);
            int size =-1;
            byte[] buf =new byte[1024];
            while((size = inputStream.read(buf))!= -1) {
                out.write(buf,0, size);
            }
            out.flush();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            // Streams may still be null if opening failed; the resulting exception is ignored.
            try{
                inputStream.close();
                out.close();
            }
            catch (Exception e1){}
        }
    }
    /**
     * containsIllegals repeats this set as a literal, so the two must stay identical.
     */
    private static final String kValidChannelNameChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#$%&()+-:;<=.>?@[]^_{}|~, ";

    /**
     * Returns true for null, empty, the literal "null", or anything over 64 chars. Otherwise it
     * returns true only if some char is outside the allowed set. For example, "room 1" gives false
     * and "a/b" gives true.
     */
    public static boolean containsIllegals(String toExamine) {
        if (!TextUtils.isEmpty(toExamine) && !"null".equals(toExamine) && toExamine.length() <= 64) {
            int containsLength = 0;

            int i;
            for(i = 0; i < toExamine.length(); ++i) {
                for(int ii = 0; ii < "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#$%&()+-:;<=.>?@[]^_{}|~, ".length(); ++ii) {
                    if (toExamine.charAt(i) == "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#$%&()+-:;<=.>?@[]^_{}|~, ".charAt(ii)) {
                        ++containsLength;
                        break;
                    }
                }
            }

            // The count equals the length only when every char matched the set.
            if (containsLength != toExamine.length()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

}
