package co.belrador.gpuimage.extern;

public class GSize {
    public int width;
    public int height;

    public GSize() {
    }

    /**
     * The new size copies the given one and keeps no link to it.
     */
    public GSize(GSize size) {
        this.width = size.width;
        this.height = size.height;
    }

    public boolean isEqualZero() {
        return width == 0 && height == 0;
    }

    public boolean isEqual(GSize size) {
        return width == size.width && height == size.height;
    }
}
