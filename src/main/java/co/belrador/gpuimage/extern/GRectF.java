package co.belrador.gpuimage.extern;

/**
 * A rectangle given by its origin (x, y) and its extent (width, height).
 */
public class GRectF {
    public float x;
    public float y;
    public float width;
    public float height;

    public GRectF(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
