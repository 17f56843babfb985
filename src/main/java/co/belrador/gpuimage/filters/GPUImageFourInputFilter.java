/*
 * Extends the two-input blend to a fourth source and draws all four in one pass once
 * newFrameReadyAtTime's arrival rules are met. Upstream outputs hand over locked framebuffers
 * through setInputFramebuffer, and each slot keeps its own framebuffer, rotation and coordinate
 * buffer. Slots 0 to 2 also keep a set flag, which nextAvailableTextureIndex reads to give a newly
 * attached source the next free index. renderToTexture binds the inputs to texture units 2 through
 * 5 and draws one quad into a cache-fetched output framebuffer. It then unlocks and drops every
 * input, so each pass consumes its inputs.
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

public class GPUImageFourInputFilter extends GPUImageThreeInputFilter {
    /**
     * Passes the position through unchanged and copies the xy of each of the four coordinate
     * attributes into its own varying, so a fragment shader can sample each input with the
     * coordinates renderToTexture built from that input's rotation.
     */
    public static final String kGPUImageFourInputTextureVertexShaderString = ""
            + " attribute vec4 position;\n"
            + " attribute vec4 inputTextureCoordinate;\n"
            + " attribute vec4 inputTextureCoordinate2;\n"
            + " attribute vec4 inputTextureCoordinate3;\n"
            + " attribute vec4 inputTextureCoordinate4;\n"
            + " varying vec2 textureCoordinate;\n"
            + " varying vec2 textureCoordinate2;\n"
            + " varying vec2 textureCoordinate3;\n"
            + " varying vec2 textureCoordinate4;\n"
            + " void main() {\n"
            + "     gl_Position = position;\n"
            + "     textureCoordinate = inputTextureCoordinate.xy;\n"
            + "     textureCoordinate2 = inputTextureCoordinate2.xy;\n"
            + "     textureCoordinate3 = inputTextureCoordinate3.xy;\n"
            + "     textureCoordinate4 = inputTextureCoordinate4.xy;\n"
            + " }";

    // Fourth Input
    protected GPUImageFramebuffer mFourthInputFramebuffer;

    /**
     * Attribute and sampler-uniform locations for the fourth input, assigned by the task the
     * constructor queues; they hold the Java default 0 until that task has run.
     */
    protected int mFilterFourthTextureCoordinateAttribute;
    protected int mFilterInputTextureUniform4;
    /**
     * Rotation for the fourth input's texture coordinates, also read by rotatedSize for any index
     * other than 0, 1 or 2.
     */
    protected GPUImageContext.GPUImageRotationMode mInputRotation4;
    /**
     * Refilled on every render; the value fillnativebuffer returns is stored back into this field.
     */
    protected FloatBuffer mTextureCoordBuffer4;
    protected int mFilterSourceTexture4;
    protected double mFourthFrameTime;
    /**
     * Set when slot 2 receives a framebuffer, cleared when slot 2 gets a null or zero size; while
     * set, nextAvailableTextureIndex returns 3.
     */
    protected boolean hasSetThirdTexture;
    /**
     * Arrival flag for the fourth input, cleared after each render.
     */
    protected boolean hasReceivedFourthFrame;
    /**
     * When true, newFrameReadyAtTime renders without waiting for a fourth-input frame.
     */
    protected boolean mFourthFrameCheckDisabled;


    public GPUImageFourInputFilter() {
    }

    /**
     * Uses the four-input vertex shader so the fragment shader gets all four coordinate varyings.
     */
    public GPUImageFourInputFilter(String fragmentShaderString) {
        this(GPUImageFourInputFilter.kGPUImageFourInputTextureVertexShaderString, fragmentShaderString);
    }

    public GPUImageFourInputFilter(String vertexShaderString, String fragmentShaderString) {
        super(vertexShaderString, fragmentShaderString);

        // hasSetThirdTexture and hasReceivedFourthFrame are not assigned here and start at the
        // Java default false.
        mInputRotation4 = GPUImageContext.GPUImageRotationMode.kGPUImageNoRotation;
        hasSetSecondTexture = false;
        hasReceivedThirdFrame = false;
        mFourthFrameCheckDisabled = false;
        mFourthFrameTime = -1;

        // The lookups need a GL context, so the task runs on the video processing queue and first
        // makes the image processing context current.
        GDispatchQueue.runAsynchronouslyOnVideoProcessingQueue(() -> {
                    GPUImageContext.useImageProcessingContext();

                    mFilterFourthTextureCoordinateAttribute = mFilterProgram.attributeIndex("inputTextureCoordinate4");
                    mFilterInputTextureUniform4 = mFilterProgram.uniformIndex("inputImageTexture4");
                    // The fourth coordinate attribute is enabled once here; renderToTexture only
                    // points it at new data each pass.
                    GLES20.glEnableVertexAttribArray(mFilterFourthTextureCoordinateAttribute);
                }
        );

    }

    public void disableFourthFrameCheck() {
        mFourthFrameCheckDisabled = true;
    }

    @Override
    public void renderToTexture(float[] vertices, float[] textureCoordinates) {
        // With rendering suppressed the held inputs are still unlocked and dropped, so no lock
        // outlives the pass; the first input is unlocked without a null check, so it must be set
        // before any render.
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
            if (mFourthInputFramebuffer != null) {
                mFourthInputFramebuffer.unlock();
                mFourthInputFramebuffer = null;
            }
            return;
        }

        GPUImageContext.setActiveShaderProgram(mFilterProgram);

        // A new output framebuffer of sizeOfFBO() is fetched every pass; the extra lock is taken
        // only when this frame is wanted for image capture.
        mOutputFramebuffer = GPUImageContext.sharedFramebufferCache().fetchFramebuffer(sizeOfFBO(), outputTextureOptions, false);
        mOutputFramebuffer.activateFramebuffer();
        if (mUsingNextFrameForImageCapture) {
            mOutputFramebuffer.lock();
        }

        GLES20.glClearColor(mBackgroundColorRed, mBackgroundColorGreen, mBackgroundColorBlue, mBackgroundColorAlpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Inputs map to texture units 2, 3, 4 and 5 in index order and each sampler uniform is
        // given its unit number; inputs 1 to 3 are bound only when present, so a missing one
        // leaves that unit's earlier binding in place.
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

        if (mFourthInputFramebuffer != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFourthInputFramebuffer.texture());
            GLES20.glUniform1i(mFilterInputTextureUniform4, 5);
        }

        // Each attribute reads two floats per vertex with stride 0, that is tightly packed x,y
        // pairs; only the first input uses the caller's coordinates, the others are rebuilt from
        // their own rotation each pass.
        mVerticesCoordBuffer = GPUImageOutput.fillnativebuffer(mVerticesCoordBuffer, vertices);
        GLES20.glVertexAttribPointer(mFilterPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, mVerticesCoordBuffer);

        mTextureCoordBuffer = GPUImageOutput.fillnativebuffer(mTextureCoordBuffer, textureCoordinates);
        GLES20.glVertexAttribPointer(mFilterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordBuffer);

        mTextureCoordBuffer2 = GPUImageOutput.fillnativebuffer(mTextureCoordBuffer2, textureCoordinatesForRotation(mInputRotation2));
        GLES20.glVertexAttribPointer(mFilterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordBuffer2);

        mTextureCoordBuffer3 = GPUImageOutput.fillnativebuffer(mTextureCoordBuffer3, textureCoordinatesForRotation(mInputRotation3));
        GLES20.glVertexAttribPointer(mFilterThirdTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordBuffer3);

        mTextureCoordBuffer4 = GPUImageOutput.fillnativebuffer(mTextureCoordBuffer4, textureCoordinatesForRotation(mInputRotation4));
        GLES20.glVertexAttribPointer(mFilterFourthTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordBuffer4);

        // Four vertices drawn as a triangle strip form one quad made of two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Every input is released after the draw, so the next pass needs new framebuffers from
        // setInputFramebuffer.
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
        if (mFourthInputFramebuffer != null) {
            mFourthInputFramebuffer.unlock();
            mFourthInputFramebuffer = null;
        }

        // Releasing the capture semaphore lets a thread waiting on it for this frame continue.
        if (mUsingNextFrameForImageCapture) {
            mImageCaptureSemaphore.release();
        }
    }

    @Override
    public int nextAvailableTextureIndex() {
        // Returns the slot after the highest set flag, checked from the top: with slots 0 and 1
        // set it gives 2, and once slot 2 is set it gives 3 even if slot 0 was cleared. Slot 3 has
        // no flag, so 3 is the largest result.
        if (hasSetThirdTexture)
            return 3;
        else if (hasSetSecondTexture)
            return 2;
        else if (hasSetFirstTexture)
            return 1;
        else
            return 0;
    }

    @Override
    public void setInputFramebuffer(GPUImageFramebuffer newInputFramebuffer, int textureIndex) {
        // Each slot unlocks the framebuffer it held before storing and locking the new one, so a
        // slot holds at most one lock; a null framebuffer empties the slot but still sets the flag
        // for slots 0 to 2.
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
        } else if (textureIndex == 2) {
            if (mThirdInputFramebuffer != null) {
                mThirdInputFramebuffer.unlock();
            }
            hasSetThirdTexture = true;
            mThirdInputFramebuffer = newInputFramebuffer;
            if (mThirdInputFramebuffer != null)
                mThirdInputFramebuffer.lock();
        } else {
            // Any index other than 0, 1 or 2, negative ones included, lands in the fourth slot,
            // which sets no flag.
            if (mFourthInputFramebuffer != null) {
                mFourthInputFramebuffer.unlock();
            }
            mFourthInputFramebuffer = newInputFramebuffer;
            if (mFourthInputFramebuffer != null)
                mFourthInputFramebuffer.lock();
        }
    }

    @Override
    public void setInputSize(GSize newSize, int textureIndex) {
        // Only index 0 is forwarded to the superclass; for slots 0 to 2 a null or zero size clears
        // the set flag so nextAvailableTextureIndex can offer that slot again, and any other index
        // is ignored.
        if (textureIndex == 0) {
            super.setInputSize(newSize, textureIndex);

            if (newSize == null || newSize.isEqualZero())
                hasSetFirstTexture = false;
        } else if (textureIndex == 1) {
            if (newSize == null || newSize.isEqualZero())
                hasSetSecondTexture = false;
        } else if (textureIndex == 2) {
            if (newSize == null || newSize.isEqualZero())
                hasSetThirdTexture = false;
        }
    }

    @Override
    public void setInputRotation(GPUImageContext.GPUImageRotationMode newInputRotation, int textureIndex) {
        // Any index other than 0, 1 or 2 sets the fourth rotation.
        if (textureIndex == 0)
            mInputRotation = newInputRotation;
        else if (textureIndex == 1)
            mInputRotation2 = newInputRotation;
        else if (textureIndex == 2)
            mInputRotation3 = newInputRotation;
        else
            mInputRotation4 = newInputRotation;
    }

    @Override
    public GSize rotatedSize(GSize sizeToRotate, int textureIndex) {

        // The result is a new GSize; when the slot's rotation swaps axes, a 1280x720 size comes
        // back as 720x1280.
        GSize rotatedSize = new GSize(sizeToRotate);
        GPUImageContext.GPUImageRotationMode rotationToCheck;
        if (textureIndex == 0) {
            rotationToCheck = mInputRotation;
        } else if (textureIndex == 1) {
            rotationToCheck = mInputRotation2;
        } else if (textureIndex == 2) {
            rotationToCheck = mInputRotation3;
        } else {
            rotationToCheck = mInputRotation4;
        }

        if (RotationSwapsWidthAndHeight(rotationToCheck)) {
            rotatedSize.width = sizeToRotate.height;
            rotatedSize.height = sizeToRotate.width;
        }

        return rotatedSize;

    }

    // Renders once all four inputs have delivered a frame; an input whose check is disabled is
    // not waited for.
    @Override
    public void newFrameReadyAtTime(double frameTime, int textureIndex) {
        // A frame arriving while all four flags are already set is dropped.
        if (hasReceivedFirstFrame && hasReceivedSecondFrame && hasReceivedThirdFrame && hasReceivedFourthFrame) {
            return;
        }

        // Any index other than 0, 1 or 2 counts as a fourth-input frame.
        if (textureIndex == 0) {
            hasReceivedFirstFrame = true;
        } else if (textureIndex == 1) {
            hasReceivedSecondFrame = true;
        } else if (textureIndex == 2) {
            hasReceivedThirdFrame = true;
        } else {
            hasReceivedFourthFrame = true;
        }

        // Inputs 0 and 1 are always required. Example with the fourth check disabled: frames on
        // indices 0, 1 and 2 make this true at the third arrival, and the pass uses that last
        // frame's frameTime.
        if (hasReceivedFirstFrame && hasReceivedSecondFrame && (hasReceivedThirdFrame || mThirdFrameCheckDisabled)
                && (hasReceivedFourthFrame || mFourthFrameCheckDisabled)) {
            // The first input's coordinates come from mInputRotation here; the others are built
            // inside renderToTexture.
            renderToTexture(GPUImageFilter.imageVertices, textureCoordinatesForRotation(mInputRotation));
            informTargetsAboutNewFrameAtTime(frameTime);
            // Flags reset after targets are informed, so the next round waits for a new set of
            // frames.
            hasReceivedFirstFrame = false;
            hasReceivedSecondFrame = false;
            hasReceivedThirdFrame = false;
            hasReceivedFourthFrame = false;
        }
    }
}
