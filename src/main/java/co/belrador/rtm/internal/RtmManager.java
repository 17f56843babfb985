/*
 * Builds an RtmClient for an application. It first loads the native libraries through
 * RtcEngineImplNative, then passes RtmClientImpl an anonymous RtmSdkContext whose directory and
 * device getters query MetaSysUtils on every call. Any exception from the library load or the
 * client constructor propagates out through the throws clause.
 */
package co.belrador.rtm.internal;

import android.content.Context;

import co.belrador.rtc.internal.RtcEngineImplNative;
import co.belrador.rtm.RtmClient;
import co.belrador.rtm.RtmClientListener;

public class RtmManager {

    /**
     * create rtm client
     * @param context  android context
     * @param appId  application id
     * @param eventListener  interface implemented by user
     * @return the created rtm client
     */
    public static RtmClient createRtmInstance(final Context context,
                                              final String appId, final RtmClientListener eventListener) throws Exception {
        // load specific libs firstly
        RtcEngineImplNative.initializeNativeLibs(context);
        // The context and appId parameters are final so the anonymous class can capture them;
        // nothing is cached, so each getter reads the current value from MetaSysUtils when called.
        return new RtmClientImpl(new RtmSdkContext() {

            public String getConfigDir() {
                return MetaSysUtils.getAppStorageDir(context);
            }

            public String getDataDir() {
                return MetaSysUtils.getCacheDir(context);
            }

            public String getPluginDir() {
                return MetaSysUtils.getNativeLibraryDir(context);
            }

            public String getDeviceId() {
                return MetaSysUtils.getDeviceId();
            }

            public String getDeviceInfo() {
                return MetaSysUtils.getDeviceInfo();
            }

            public String getSystemInfo() {
                return MetaSysUtils.getSystemInfo();
            }
        }, appId, eventListener);
    }
}
