package co.belrador.rtc.models;

/**
 * Class for channel media options set by the user: the options for joining or updating the
 * channel. A field that is not set keeps its default, true.
 */
public class ChannelMediaOptions {
    //接收所有音频流
    public boolean autoSubscribeAudio=true;
    //接收所有视频流
    public boolean autoSubscribeVideo=true;
    //自动发布本地视频流
    public boolean autoPublishLocalVideo=true;
    //自动发布本地音频流
    public boolean autoPublishLocalAudio=true;

}
