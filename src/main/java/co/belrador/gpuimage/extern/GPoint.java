/*
 * A mutable pair of float coordinates that defaults to zero, can be copied field by field from
 * another point, and prints both values.
 */
package co.belrador.gpuimage.extern;

public class GPoint {
    public float x;
    public float y;

    public GPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public GPoint(GPoint point) {
        this.x = point.x;
        this.y = point.y;
    }

    public GPoint() {
        x = 0;
        y = 0;
    }

    @Override
    public String toString() {
        return "GPoint{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
