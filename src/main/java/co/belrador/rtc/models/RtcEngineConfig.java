/*
 * Settings an engine is built from: app ID, area code, event handler, Android context, and a
 * LogConfig created with its defaults.
 */
package co.belrador.rtc.models;

import android.content.Context;

import co.belrador.rtc.IRtcEngineEventHandler;

public class RtcEngineConfig {

    //应用ID
    public String mAppId;

    //服务区域
    public int mAreaCode;

    //SDK 事件处理:IRtcEngineEventHandler
    public IRtcEngineEventHandler mEventHandler;

    //日志配置
    public LogConfig mLogConfig=new LogConfig();

    public Context mContext;

}
