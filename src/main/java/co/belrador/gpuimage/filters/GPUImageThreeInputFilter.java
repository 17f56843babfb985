/*
 * Extends the two-input blend to a third source and draws all three in one pass once
 * newFrameReadyAtTime sees the needed frames. Sources hand over locked framebuffers through
 * setInputFramebuffer, and each slot keeps its own framebuffer, rotation and coordinate buffer.
 * Set flags for slots 0 and 1 let nextAvailableTextureIndex give a newly attached source the next
 * free index. renderToTexture binds the inputs to texture units 2 to 4, draws one quad into a
 * cache-fetched output framebuffer, then unlocks and drops each input. The four-input subclass
 * builds on these fields and reuses this ordering.
 */
package co.belrador.gpuimage.filters;

import android.opengl.GLES20;

import co.belrador.gpuimage.GDispatchQueue;
import co.belrador.gpuimage.GPUImageContext;
import co.belrador.gpuimage.GPUImageFilter;
import co.belrador.gpuimage.GPUImageFramebuffer;
import co.belrador.gpuimage.extern.GSize;
import co.belrador.gpuimage.source.GPUImageOutput;

import java.nio.FloatBuffer;

public class GPUImageThreeInputFilter extends GPUImageTwoInputFilter {
    /**
     * Passes the position through and copies the xy of each of the three coordinate attributes
     * into its own varying, so the fragment shader samples each input with coordinates built from
     * that input's rotation.
     */
    public static final String kGPUImageThreeInputTextureVertexShaderString = ""
            + " attribute vec4 position;\n"
            + " attribute vec4 inputTextureCoordinate;\n"
            + " attribute vec4 inputTextureCoordinate2;\n"
            + " attribute vec4 inputTextureCoordinate3;\n"
            + " \n"
            + " varying vec2 textureCoordinate;\n"
            + " varying vec2 textureCoordinate2;\n"
            + " varying vec2 textureCoordinate3;\n"
            + " \n"
            + " void main()\n"
            + " {\n"
            + "     gl_Position = position;\n"
            + "     textureCoordinate = inputTextureCoordinate.xy;\n"
            + "     textureCoordinate2 = inputTextureCoordinate2.xy;\n"
            + "     textureCoordinate3 = inputTextureCoordinate3.xy;\n"
            + " }";

    // Third Input
    protected GPUImageFramebuffer mThirdInputFramebuffer;

    /**
     * Attribute and sampler-uniform locations for the third input, assigned by the constructor's
     * queued task; they hold the Java default 0 until it runs.
     */
    protected int mFilterThirdTextureCoordinateAttribute;
    protected int mFilterInputTextureUniform3;
    /**
     * Rotation for the third input's texture coordinates, also read by rotatedSize for any index
     * other than 0 or 1.
     */
    protected GPUImageContext.GPUImageRotationMode mInputRotation3;
    /**
     * Refilled on each render; fillnativebuffer's return value is stored back here.
     */
    protected FloatBuffer mTextureCoordBuffer3;
    protected int mFilterSourceTexture3;
    protected double mThirdFrameTime;
    /**
     * Set when slot 1 receives a framebuffer, cleared when slot 1 gets a null or zero size; while
     * set, nextAvailableTextureIndex returns 2.
     */
    protected boolean hasSetSecondTexture;
    /**
     * Arrival flag for the third input, cleared after each render.
     */
    protected boolean hasReceivedThirdFrame;
    protected boolean thirdFrameWasVideo;
    /**
     * When true, newFrameReadyAtTime renders without a third-input frame.
     */
    protected boolean mThirdFrameCheckDisabled;

    public GPUImageThreeInputFilter() {
    }

    public GPUImageThreeInputFilter(String fragmentShaderString) {
        // Uses the three-input vertex shader so the fragment shader gets all three coordinate
        // varyings.
        this(GPUImageThreeInputFilter.kGPUImageThreeInputTextureVertexShaderString, fragmentShaderString);
    }

    public GPUImageThreeInputFilter(String vertexShaderString, String fragmentShaderString) {
        super(vertexShaderString, fragmentShaderString);

        mInputRotation3 = GPUImageContext.GPUImageRotationMode.kGPUImageNoRotation;
        hasSetSecondTexture = false;
        hasReceivedThirdFrame = false;
        thirdFrameWasVideo = false;
        mThirdFrameCheckDisabled = false;
        mThirdFrameTime = -1;

        // The GL lookups run in a task on the video processing queue, which first makes the image
        // processing context current.
        GDispatchQueue.runAsynchronouslyOnVideoProcessingQueue(() -> {
                    GPUImageContext.useImageProcessingContext();

                    mFilterThirdTextureCoordinateAttribute = mFilterProgram.attributeIndex("inputTextureCoordinate3");
                    mFilterInputTextureUniform3 = mFilterProgram.uniformIndex("inputImageTexture3");
                    // Enabled once here; each render only points the attribute at new data.
                    GLES20.glEnableVertexAttribArray(mFilterThirdTextureCoordinateAttribute);
                }
        );

    }

    public void disableThirdFrameCheck() {
        mThirdFrameCheckDisabled = true;
    }


    @Override
    public void renderToTexture(float[] vertices, float[] textureCoordinates) {
        // A suppressed render still unlocks and drops the held inputs so no lock outlives the
        // pass; the first input is unlocked with no null check, so it must be set before
        // rendering.
        if (preventRendering) {
            mFirstInputFramebuffer.unlock();
            mFirstInputFramebuffer = null;
            if (mSecondInputFramebuffer != null) {
                mSecondInputFramebuffer.unlock();
                mSecondInputFramebuffer = null;
            }
            if (mThirdInputFramebuffer != null) {
                mThirdInputFramebuffer.unlock();
                mThirdInputFramebuffer = null;
            }
            return;
        }
        
        GPUImageContext.setActiveShaderProgram(mFilterProgram);

        // A new output framebuffer of sizeOfFBO() is fetched each pass and locked only when the
        // next frame is wanted for image capture.
        mOutputFramebuffer = GPUImageContext.sharedFramebufferCache().fetchFramebuffer(sizeOfFBO(), outputTextureOptions, false);
        mOutputFramebuffer.activateFramebuffer();
        if (mUsingNextFrameForImageCapture) {
            mOutputFramebuffer.lock();
        }

        GLES20.glClearColor(mBackgroundColorRed, mBackgroundColorGreen, mBackgroundColorBlue, mBackgroundColorAlpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Inputs use texture units 2, 3 and 4 in index order, and each sampler uniform is set to
        // its unit number; inputs 1 and 2 are bound only when present, so a missing one leaves
        // that unit's earlier binding in place.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFirstInputFramebuffer.texture());
        GLES20.glUniform1i(mFilterInputTextureUniform, 2);

        if (mSecondInputFramebuffer != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mSecondInputFramebuffer.texture());
            GLES20.glUniform1i(mFilterInputTextureUniform2, 3);
        }

        if (mThirdInputFramebuffer != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mThirdInputFramebuffer.texture());
            GLES20.glUniform1i(mFilterInputTextureUniform3, 4);
        }

        // Two floats per vertex with stride 0; only the first input takes the caller's
        // coordinates, the others are rebuilt from their rotations each pass.
        mVerticesCoordBuffer = GPUImageOutput.fillnativebuffer(mVerticesCoordBuffer, vertices);
        GLES20.glVertexAttribPointer(mFilterPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, mVerticesCoordBuffer);

        mTextureCoordBuffer = GPUImageOutput.fillnativebuffer(mTextureCoordBuffer, textureCoordinates);
        GLES20.glVertexAttribPointer(mFilterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordBuffer);

        mTextureCoordBuffer2 = GPUImageOutput.fillnativebuffer(mTextureCoordBuffer2, textureCoordinatesForRotation(mInputRotation2));
        GLES20.glVertexAttribPointer(mFilterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordBuffer2);

        mTextureCoordBuffer3 = GPUImageOutput.fillnativebuffer(mTextureCoordBuffer3, textureCoordinatesForRotation(mInputRotation3));
        GLES20.glVertexAttribPointer(mFilterThirdTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordBuffer3);

        // A four-vertex triangle strip draws one quad as two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Releasing every input after the draw means the next pass needs new framebuffers from
        // upstream.
        mFirstInputFramebuffer.unlock();
        mFirstInputFramebuffer = null;
        if (mSecondInputFramebuffer != null) {
            mSecondInputFramebuffer.unlock();
            mSecondInputFramebuffer = null;
        }
        if (mThirdInputFramebuffer != null) {
            mThirdInputFramebuffer.unlock();
            mThirdInputFramebuffer = null;
        }

        // Releasing the capture semaphore lets a thread waiting on it for this frame continue.
        if (mUsingNextFrameForImageCapture) {
            mImageCaptureSemaphore.release();
        }
    }

    @Override
    public int nextAvailableTextureIndex() {
        // Returns the slot after the highest set flag, checked from the top: with only slot 0 set
        // it gives 1, and once slot 1 is set it gives 2 even if slot 0 was cleared.
        if (hasSetSecondTexture)
            return 2;
        else if (hasSetFirstTexture)
            return 1;
        else
            return 0;
    }

    @Override
    public void setInputFramebuffer(GPUImageFramebuffer newInputFramebuffer, int textureIndex) {
        // Each slot unlocks its previous framebuffer before storing and locking the new one, so it
        // holds at most one lock; a null framebuffer empties the slot but still sets the flag for
        // slots 0 and 1.
        if (textureIndex == 0) {
            if (mFirstInputFramebuffer != null) {
                mFirstInputFramebuffer.unlock();
            }
            hasSetFirstTexture = true;
            mFirstInputFramebuffer = newInputFramebuffer;
            if (mFirstInputFramebuffer != null)
                mFirstInputFramebuffer.lock();
        } else if (textureIndex == 1) {
            if (mSecondInputFramebuffer != null) {
                mSecondInputFramebuffer.unlock();
            }
            hasSetSecondTexture = true;
            mSecondInputFramebuffer = newInputFramebuffer;
            if (mSecondInputFramebuffer != null)
                mSecondInputFramebuffer.lock();
        } else {
            // Any index other than 0 or 1, negative ones included, goes to the third slot, which
            // sets no flag.
            if (mThirdInputFramebuffer != null) {
                mThirdInputFramebuffer.unlock();
            }
            mThirdInputFramebuffer = newInputFramebuffer;
            if (mThirdInputFramebuffer != null)
                mThirdInputFramebuffer.lock();
        }
    }

    @Override
    public void setInputSize(GSize newSize, int textureIndex) {
        // Only index 0 reaches the superclass; for slots 0 and 1 a null or zero size clears the
        // set flag so that slot can be handed out again, and other indices are ignored.
        if (textureIndex == 0) {
            super.setInputSize(newSize, textureIndex);

            if (newSize == null || newSize.isEqualZero())
                hasSetFirstTexture = false;
        } else if (textureIndex == 1) {
            if (newSize == null || newSize.isEqualZero())
                hasSetSecondTexture = false;
        }
    }

    @Override
    public void setInputRotation(GPUImageContext.GPUImageRotationMode newInputRotation, int textureIndex) {
        // Any index other than 0 or 1 sets the third rotation.
        if (textureIndex == 0)
            mInputRotation = newInputRotation;
        else if (textureIndex == 1)
            mInputRotation2 = newInputRotation;
        else
            mInputRotation3 = newInputRotation;
    }

    @Override
    public GSize rotatedSize(GSize sizeToRotate, int textureIndex) {

        // Returns a new GSize whose width and height trade places when the slot's rotation swaps
        // axes, so 640x480 becomes 480x640.
        GSize rotatedSize = new GSize(sizeToRotate);
        GPUImageContext.GPUImageRotationMode rotationToCheck;
        if (textureIndex == 0) {
            rotationToCheck = mInputRotation;
        } else if (textureIndex == 1) {
            rotationToCheck = mInputRotation2;
        } else {
            rotationToCheck = mInputRotation3;
        }

        if (RotationSwapsWidthAndHeight(rotationToCheck)) {
            rotatedSize.width = sizeToRotate.height;
            rotatedSize.height = sizeToRotate.width;
        }

        return rotatedSize;

    }

    // Renders once all three inputs have delivered a frame, or the first two when the third
    // input's check is disabled (a still image there delivers only one frame).
    @Override
    public void newFrameReadyAtTime(double frameTime, int textureIndex) {
        // A frame arriving while all three flags are already set is dropped.
        if (hasReceivedFirstFrame && hasReceivedSecondFrame && hasReceivedThirdFrame) {
            return;
        }

        // Any index other than 0 or 1 counts as a third-input frame.
        if (textureIndex == 0) {
            hasReceivedFirstFrame = true;
        } else if (textureIndex == 1) {
            hasReceivedSecondFrame = true;
        } else {
            hasReceivedThirdFrame = true;
        }

        // Inputs 0 and 1 are always required; with the third check disabled, frames on 1 then 0
        // render at once, using the frameTime of the frame on index 0.
        if (hasReceivedFirstFrame && hasReceivedSecondFrame && (hasReceivedThirdFrame || mThirdFrameCheckDisabled)) {
            // Only the first input's coordinates are passed in; renderToTexture builds the rest.
            renderToTexture(GPUImageFilter.imageVertices, textureCoordinatesForRotation(mInputRotation));
            informTargetsAboutNewFrameAtTime(frameTime);
            // Flags reset after targets are informed so the next pass waits for a fresh set of
            // frames.
            hasReceivedFirstFrame = false;
            hasReceivedSecondFrame = false;
            hasReceivedThirdFrame = false;
        }
    }
}
