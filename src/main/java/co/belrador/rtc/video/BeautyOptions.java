package co.belrador.rtc.video;

/**
 * Settings of the beauty effect of setBeautyEffectOptions.
 */
public class BeautyOptions {

    public int lighteningContrastLevel = 0;
    public float lighteningLevel = 0;
    public float smoothnessLevel = 0;
    public float rednessLevel = 0;
}
