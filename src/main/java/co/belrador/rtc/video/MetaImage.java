/*
 * Plain holder of an image URL, placement rectangle, z-order and alpha.
 */
package co.belrador.rtc.video;

public class MetaImage {

    public String url;
    public int x;
    public int y;
    public int width;
    public int height;
    public int zOrder;
    /**
     * Defaults to 1.0 when the caller never assigns it.
     */
    public double alpha = 1.0;
}
