/*
 * Crops the incoming frame to a rectangle given as fractions of the input. It does this by drawing
 * the full output quad with texture coordinates that cover only that rectangle. setCropRect and
 * setInputRotation both recompute those coordinates, so the crop follows the input's orientation.
 * setInputSize shrinks the reported input size to the crop's share of the rotated input. Each new
 * frame is drawn once with the precomputed coordinates and then passed on to targets.
 */
package co.belrador.gpuimage.filters;

import co.belrador.gpuimage.GPUImageContext;
import co.belrador.gpuimage.GPUImageFilter;
import co.belrador.gpuimage.extern.GRectF;
import co.belrador.gpuimage.extern.GSize;

public class GPUImageCropFilter extends GPUImageFilter {

    /**
     * Crop rectangle as fractions of the input in texture space. x and y are its origin and width
     * and height its extent; it starts as the full frame 0,0,1,1.
     */
    private GRectF mCropRegion;

    /**
     * Four x,y pairs, one per corner of the output quad in the imageVertices order. They are
     * rewritten in place by calculateCropTextureCoordinates, so the same array is handed to every
     * draw.
     */
    private final float[] cropTextureCoordinates;

    /**
     * Input size after rotation but before cropping, as last stored by setInputSize.
     */
    private GSize mOriginallySuppliedInputSize;

    public GPUImageCropFilter() {
        mCropRegion = new GRectF(0.0f, 0.0f, 1.0f, 1.0f);

        cropTextureCoordinates = new float[8];

        // Computed here so that a frame arriving before any setCropRect call already samples the
        // full-frame default.
        calculateCropTextureCoordinates();
    }

    public void setCropRect(GRectF cropRect) {
        // The given rectangle object itself is stored. Later changes to its fields reach the
        // texture coordinates only at the next recompute, though setInputSize reads its width and
        // height directly.
        mCropRegion = cropRect;
        calculateCropTextureCoordinates();
    }

    //--------------------------------------------------------------------------------------------
    //region Subclass Overrides
    @Override
    public void newFrameReadyAtTime(double frameTime, int textureIndex) {
        // Draws with the crop coordinates rather than rotation-derived ones, because the rotation
        // is already folded into them; textureIndex is not consulted.
        renderToTexture(imageVertices, cropTextureCoordinates);
        informTargetsAboutNewFrameAtTime(frameTime);
    }
    //endregion

    @Override
    public void setInputRotation(GPUImageContext.GPUImageRotationMode newInputRotation, int textureIndex) {
        // The superclass stores the new mode first, so the recompute below reads the updated
        // mInputRotation.
        super.setInputRotation(newInputRotation, textureIndex);
        calculateCropTextureCoordinates();
    }

    //--------------------------------------------------------------------------------------------
    //region GPUImageInput Overrides
    @Override
    public void setInputSize(GSize newSize, int textureIndex) {
        // While rendering is prevented, no size is recorded at all.
        if (preventRendering) {
            return;
        }

        GSize localRotatedSize = rotatedSize(newSize, textureIndex);
        mOriginallySuppliedInputSize = localRotatedSize;

        GSize adjustedSize = new GSize();
        // The product is truncated by the int cast. For example, 1000x750 with a crop width and
        // height of 0.5 gives 500x375, and the height is then made even as 374.
        adjustedSize.width = (int) (localRotatedSize.width * mCropRegion.width);
        adjustedSize.height = (int) (localRotatedSize.height * mCropRegion.height);

        // Odd sizes are made even by dropping one, so 101x101 becomes 100x100 and the output never
        // outgrows the region.
        if ((adjustedSize.width & 1) != 0) {
            adjustedSize.width--;
        }
        if ((adjustedSize.height & 1) != 0) {
            adjustedSize.height--;
        }

        // Both branches leave mInputTextureSize equal to adjustedSize, including when it is zero.
        if (adjustedSize.isEqualZero()) {
            mInputTextureSize = adjustedSize;
        } else if (!mInputTextureSize.isEqual(adjustedSize)) {
            mInputTextureSize = adjustedSize;
        }
    }
    //endregion

    //--------------------------------------------------------------------------------------------
    //region Private
    private void calculateCropTextureCoordinates() {
        // Corner bounds of the crop in input texture space. For example, x 0.25 with width 0.5
        // gives minX 0.25 and maxX 0.75.
        float minX = mCropRegion.x;
        float minY = mCropRegion.y;
        float maxX = mCropRegion.x + mCropRegion.width;
        float maxY = mCropRegion.y + mCropRegion.height;

        switch (mInputRotation) {
            // The unrotated corner order is (minX,minY), (maxX,minY), (minX,maxY), (maxX,maxY).
            // The flip and 180-degree cases swap min and max along the affected axes.
            case kGPUImageNoRotation:
                cropTextureCoordinates[0] = minX;
                cropTextureCoordinates[1] = minY;

                cropTextureCoordinates[2] = maxX;
                cropTextureCoordinates[3] = minY;

                cropTextureCoordinates[4] = minX;
                cropTextureCoordinates[5] = maxY;

                cropTextureCoordinates[6] = maxX;
                cropTextureCoordinates[7] = maxY;
                break;
            // The quarter-turn cases put the crop's y bounds into the x coordinate and 1 minus its
            // x bounds into y. With the crop above and y 0, height 1, rotate-left's first corner
            // is (1, 0.25).
            case kGPUImageRotateLeft:
                cropTextureCoordinates[0] = maxY;
                cropTextureCoordinates[1] = 1.0f - maxX;

                cropTextureCoordinates[2] = maxY;
                cropTextureCoordinates[3] = 1.0f - minX;

                cropTextureCoordinates[4] = minY;
                cropTextureCoordinates[5] = 1.0f - maxX;

                cropTextureCoordinates[6] = minY;
                cropTextureCoordinates[7] = 1.0f - minX;
                break;
            case kGPUImageRotateRight:
                cropTextureCoordinates[0] = minY;
                cropTextureCoordinates[1] = 1.0f - minX;

                cropTextureCoordinates[2] = minY;
                cropTextureCoordinates[3] = 1.0f - maxX;

                cropTextureCoordinates[4] = maxY;
                cropTextureCoordinates[5] = 1.0f - minX;

                cropTextureCoordinates[6] = maxY;
                cropTextureCoordinates[7] = 1.0f - maxX;
                break;
            case kGPUImageFlipVertical:
                cropTextureCoordinates[0] = minX;
                cropTextureCoordinates[1] = maxY;

                cropTextureCoordinates[2] = maxX;
                cropTextureCoordinates[3] = maxY;

                cropTextureCoordinates[4] = minX;
                cropTextureCoordinates[5] = minY;

                cropTextureCoordinates[6] = maxX;
                cropTextureCoordinates[7] = minY;
                break;
            case kGPUImageFlipHorizonal:
                cropTextureCoordinates[0] = maxX;
                cropTextureCoordinates[1] = minY;

                cropTextureCoordinates[2] = minX;
                cropTextureCoordinates[3] = minY;

                cropTextureCoordinates[4] = maxX;
                cropTextureCoordinates[5] = maxY;

                cropTextureCoordinates[6] = minX;
                cropTextureCoordinates[7] = maxY;
                break;
            case kGPUImageRotate180:
                cropTextureCoordinates[0] = maxX;
                cropTextureCoordinates[1] = maxY;

                cropTextureCoordinates[2] = minX;
                cropTextureCoordinates[3] = maxY;

                cropTextureCoordinates[4] = maxX;
                cropTextureCoordinates[5] = minY;

                cropTextureCoordinates[6] = minX;
                cropTextureCoordinates[7] = minY;
                break;
            case kGPUImageRotateRightFlipVertical:
                cropTextureCoordinates[0] = minY;
                cropTextureCoordinates[1] = 1.0f - maxX;

                cropTextureCoordinates[2] = minY;
                cropTextureCoordinates[3] = 1.0f - minX;

                cropTextureCoordinates[4] = maxY;
                cropTextureCoordinates[5] = 1.0f - maxX;

                cropTextureCoordinates[6] = maxY;
                cropTextureCoordinates[7] = 1.0f - minX;
                break;
            case kGPUImageRotateRightFlipHorizontal:
                cropTextureCoordinates[0] = maxY;
                cropTextureCoordinates[1] = 1.0f - minX;

                cropTextureCoordinates[2] = maxY;
                cropTextureCoordinates[3] = 1.0f - maxX;

                cropTextureCoordinates[4] = minY;
                cropTextureCoordinates[5] = 1.0f - minX;

                cropTextureCoordinates[6] = minY;
                cropTextureCoordinates[7] = 1.0f - maxX;
                break;
            // Any other mode leaves the coordinates from the previous call in the array.
            default:
                break;
        }
    }
    //endregion
}
