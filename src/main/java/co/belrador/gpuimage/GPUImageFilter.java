package co.belrador.gpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.concurrent.Semaphore;

import co.belrador.gpuimage.GPUImageContext.GPUImageRotationMode;
import co.belrador.gpuimage.extern.GSize;
import co.belrador.gpuimage.source.GPUImageOutput;

/**
 * A one-input filter: draws its input framebuffer with its program into an output framebuffer from
 * the shared cache, at the rotated input size, and hands that on to its targets. The default
 * program passes the input through.
 */
public class GPUImageFilter extends GPUImageOutput implements GPUImageInput {
    public static final String kGPUImageVertexShaderString = ""
            + " attribute vec4 position;\n"
            + " attribute vec4 inputTextureCoordinate;\n"
            + " \n"
            + " varying vec2 textureCoordinate;\n"
            + " \n"
            + " void main()\n"
            + " {\n"
            + "     gl_Position = position;\n"
            + "     textureCoordinate = inputTextureCoordinate.xy;\n"
            + " }";

    public static final String kGPUImagePassthroughFragmentShaderString = ""
            + " varying highp vec2 textureCoordinate;\n"
            + " \n"
            + " uniform sampler2D inputImageTexture;\n"
            + " \n"
            + " void main()\n"
            + " {\n"
            + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + " }";

    /**
     * The full output as a triangle strip of x,y pairs, in the corner order of the texture
     * coordinates: (-1,-1), (1,-1), (-1,1), (1,1).
     */
    protected static final float[] imageVertices = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    /**
     * Texture coordinates for the four corners of imageVertices, one row per rotation mode in the
     * order the enum declares them.
     */
    private static final float[][] kRotationTextureCoordinates = {
            {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f},
            {1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f},
            {0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f},
            {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f},
            {1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f},
            {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f},
            {1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f},
            {1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f},
    };

    protected GPUImageFramebuffer mFirstInputFramebuffer;

    protected GLProgram mFilterProgram;
    protected int mFilterPositionAttribute;
    protected int mFilterTextureCoordinateAttribute;
    protected int mFilterInputTextureUniform;
    protected FloatBuffer mVerticesCoordBuffer;
    protected FloatBuffer mTextureCoordBuffer;
    protected GPUImageTextureOptions outputTextureOptions = new GPUImageTextureOptions();

    protected float mBackgroundColorRed;
    protected float mBackgroundColorGreen;
    protected float mBackgroundColorBlue;
    protected float mBackgroundColorAlpha;

    protected GSize mInputTextureSize = new GSize();
    protected GPUImageRotationMode mInputRotation = GPUImageRotationMode.kGPUImageNoRotation;
    protected boolean preventRendering;

    protected boolean mUsingNextFrameForImageCapture;
    protected Semaphore mImageCaptureSemaphore = new Semaphore(0);

    public GPUImageFilter() {
        this(kGPUImageVertexShaderString, kGPUImagePassthroughFragmentShaderString);
    }

    public GPUImageFilter(String vertexShaderString, String fragmentShaderString) {
        // GL calls need the processing context, so the program is built on the queue, before any
        // lookup a subclass queues after this.
        GDispatchQueue.runAsynchronouslyOnVideoProcessingQueue(() -> {
            GPUImageContext.useImageProcessingContext();

            mFilterProgram = new GLProgram(vertexShaderString, fragmentShaderString);
            mFilterPositionAttribute = mFilterProgram.attributeIndex("position");
            mFilterTextureCoordinateAttribute = mFilterProgram.attributeIndex("inputTextureCoordinate");
            mFilterInputTextureUniform = mFilterProgram.uniformIndex("inputImageTexture");
            GLES20.glEnableVertexAttribArray(mFilterPositionAttribute);
            GLES20.glEnableVertexAttribArray(mFilterTextureCoordinateAttribute);
        });
    }

    //--------------------------------------------------------------------------------------------
    //region Rendering
    public void renderToTexture(float[] vertices, float[] textureCoordinates) {
        if (preventRendering) {
            mFirstInputFramebuffer.unlock();
            mFirstInputFramebuffer = null;
            return;
        }

        GPUImageContext.setActiveShaderProgram(mFilterProgram);

        mOutputFramebuffer = GPUImageContext.sharedFramebufferCache().fetchFramebuffer(sizeOfFBO(), outputTextureOptions, false);
        mOutputFramebuffer.activateFramebuffer();
        if (mUsingNextFrameForImageCapture) {
            mOutputFramebuffer.lock();
        }

        GLES20.glClearColor(mBackgroundColorRed, mBackgroundColorGreen, mBackgroundColorBlue, mBackgroundColorAlpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFirstInputFramebuffer.texture());
        GLES20.glUniform1i(mFilterInputTextureUniform, 2);

        mVerticesCoordBuffer = fillnativebuffer(mVerticesCoordBuffer, vertices);
        GLES20.glVertexAttribPointer(mFilterPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, mVerticesCoordBuffer);
        mTextureCoordBuffer = fillnativebuffer(mTextureCoordBuffer, textureCoordinates);
        GLES20.glVertexAttribPointer(mFilterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordBuffer);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        mFirstInputFramebuffer.unlock();
        mFirstInputFramebuffer = null;
        if (mUsingNextFrameForImageCapture) {
            mImageCaptureSemaphore.release();
        }
    }

    /**
     * Gives every target the output size and framebuffer (each target takes its own lock), drops
     * this filter's hold, then tells each target that the frame is ready.
     */
    public void informTargetsAboutNewFrameAtTime(double frameTime) {
        for (int i = 0; i < targets.size(); i++) {
            targets.get(i).setInputSize(sizeOfFBO(), targetTextureIndices.get(i));
            targets.get(i).setInputFramebuffer(mOutputFramebuffer, targetTextureIndices.get(i));
        }

        // No output when rendering was prevented. An image capture keeps the output field.
        if (mOutputFramebuffer != null) {
            mOutputFramebuffer.unlock();
        }
        if (!mUsingNextFrameForImageCapture) {
            mOutputFramebuffer = null;
        }

        for (int i = 0; i < targets.size(); i++) {
            targets.get(i).newFrameReadyAtTime(frameTime, targetTextureIndices.get(i));
        }
    }

    protected GSize sizeOfFBO() {
        return mInputTextureSize;
    }

    public static float[] textureCoordinatesForRotation(GPUImageRotationMode rotationMode) {
        return kRotationTextureCoordinates[rotationMode.ordinal()];
    }

    public static boolean RotationSwapsWidthAndHeight(GPUImageRotationMode rotationMode) {
        return rotationMode == GPUImageRotationMode.kGPUImageRotateLeft
                || rotationMode == GPUImageRotationMode.kGPUImageRotateRight
                || rotationMode == GPUImageRotationMode.kGPUImageRotateRightFlipVertical
                || rotationMode == GPUImageRotationMode.kGPUImageRotateRightFlipHorizontal;
    }

    public GSize rotatedSize(GSize sizeToRotate, int textureIndex) {
        GSize rotatedSize = new GSize(sizeToRotate);
        if (RotationSwapsWidthAndHeight(mInputRotation)) {
            rotatedSize.width = sizeToRotate.height;
            rotatedSize.height = sizeToRotate.width;
        }
        return rotatedSize;
    }
    //endregion

    //--------------------------------------------------------------------------------------------
    //region GPUImageInput
    @Override
    public void newFrameReadyAtTime(double frameTime, int textureIndex) {
        renderToTexture(imageVertices, textureCoordinatesForRotation(mInputRotation));
        informTargetsAboutNewFrameAtTime(frameTime);
    }

    @Override
    public int nextAvailableTextureIndex() {
        return 0;
    }

    /**
     * Takes a lock on the new framebuffer and releases the one it replaces.
     */
    @Override
    public void setInputFramebuffer(GPUImageFramebuffer newInputFramebuffer, int textureIndex) {
        if (mFirstInputFramebuffer != null) {
            mFirstInputFramebuffer.unlock();
        }
        mFirstInputFramebuffer = newInputFramebuffer;
        if (mFirstInputFramebuffer != null) {
            mFirstInputFramebuffer.lock();
        }
    }

    /**
     * Stores the size as drawn, after the input rotation. A null size, from a source that is gone,
     * is stored as zero.
     */
    @Override
    public void setInputSize(GSize newSize, int textureIndex) {
        if (preventRendering) {
            return;
        }
        mInputTextureSize = newSize == null ? new GSize() : rotatedSize(newSize, textureIndex);
    }

    @Override
    public void setInputRotation(GPUImageRotationMode newInputRotation, int textureIndex) {
        mInputRotation = newInputRotation;
    }
    //endregion
}
