/*
 * Plain mutable holder of a rectangle plus an integer distance.
 */
package co.belrador.rtc.video;

class MetaFacePositionInfo {

    public int x;
    public int y;
    public int width;
    public int height;
    public int distance;
}
