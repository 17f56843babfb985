/*
 * Extends the four-input filter with a fifth texture. setInputFramebuffer holds a lock on each
 * input until the next draw. newFrameReadyAtTime records which inputs have delivered and, once
 * every awaited one has, calls renderToTexture. renderToTexture binds the inputs to texture units
 * 2 to 6, gives each its own rotation-based coordinates, draws one quad, and then unlocks and
 * clears all inputs. The received flags, held framebuffers and per-input rotations are state
 * shared across these calls, and the shader handles are filled in asynchronously by the
 * constructor.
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

/**
 * Filter with five input textures. It draws one output frame once every input has delivered a
 * frame, except an input whose check is disabled.
 */
public class GPUImageFifthInputFilter extends GPUImageFourInputFilter{

    /**
     * Passes each of the five coordinate attributes through as a varying. The constructor looks up
     * inputTextureCoordinate5 and inputImageTexture5 by name, so a custom vertex or fragment
     * shader must keep those names.
     */
    public static final String kGPUImageFifthInputTextureVertexShaderString = ""
            + " attribute vec4 position;\n"
            + " attribute vec4 inputTextureCoordinate;\n"
            + " attribute vec4 inputTextureCoordinate2;\n"
            + " attribute vec4 inputTextureCoordinate3;\n"
            + " attribute vec4 inputTextureCoordinate4;\n"
            + " attribute vec4 inputTextureCoordinate5;\n"
            + " varying vec2 textureCoordinate;\n"
            + " varying vec2 textureCoordinate2;\n"
            + " varying vec2 textureCoordinate3;\n"
            + " varying vec2 textureCoordinate4;\n"
            + " varying vec2 textureCoordinate5;\n"
            + " void main() {\n"
            + "     gl_Position = position;\n"
            + "     textureCoordinate = inputTextureCoordinate.xy;\n"
            + "     textureCoordinate2 = inputTextureCoordinate2.xy;\n"
            + "     textureCoordinate3 = inputTextureCoordinate3.xy;\n"
            + "     textureCoordinate4 = inputTextureCoordinate4.xy;\n"
            + "     textureCoordinate5 = inputTextureCoordinate5.xy;\n"
            + " }";

    protected double mFifthFrameTime;

    /**
     * GL handles for the fifth coordinate attribute and sampler. They stay 0 until the
     * constructor's queued task runs on the video processing queue.
     */
    protected int mFilterFifthTextureCoordinateAttribute;
    protected int mFilterInputTextureUniform5;

    /**
     * Fifth input's framebuffer. It is locked when set and unlocked and cleared by
     * renderToTexture.
     */
    protected GPUImageFramebuffer mFifthInputFramebuffer;

    /**
     * Set when index 4 or higher delivers a frame and cleared after each draw.
     */
    protected boolean hasReceivedFifthFrame;
    /**
     * When true, the draw condition treats the fifth input as already delivered.
     */
    protected boolean mFifthFrameCheckDisabled;
    /**
     * Marks that slot 3 is filled, so nextAvailableTextureIndex hands out index 4.
     */
    protected boolean hasSetFourthTexture;

    /**
     * Rotation applied to the fifth input's texture coordinates. The two-argument constructor sets
     * it to no rotation.
     */
    protected GPUImageContext.GPUImageRotationMode mInputRotation5;
    /**
     * Native buffer reused on every draw through fillnativebuffer.
     */
    protected FloatBuffer mTextureCoordBuffer5;
    protected int mFilterSourceTexture5;

    /**
     * Runs only the implicit superclass constructor. It skips the shader setup and the
     * fifth-handle lookup done by the two-argument constructor.
     */
    public GPUImageFifthInputFilter() {
    }

    /**
     * Pairs the five-coordinate vertex shader above with the caller's fragment shader.
     */
    public GPUImageFifthInputFilter(String fragmentShaderString) {
        this(kGPUImageFifthInputTextureVertexShaderString, fragmentShaderString);
    }

    public GPUImageFifthInputFilter(String vertexShaderString, String fragmentShaderString) {
        super(vertexShaderString, fragmentShaderString);

        mInputRotation5 = GPUImageContext.GPUImageRotationMode.kGPUImageNoRotation;
        hasSetSecondTexture = false;
        hasReceivedThirdFrame = false;
        mFifthFrameCheckDisabled = false;

        mFifthFrameTime = -1;

        // The GL lookups run on the video processing queue with the image processing context made
        // current, because GL calls need a current context. They run asynchronously, so the
        // handles are assigned after the constructor returns.
        GDispatchQueue.runAsynchronouslyOnVideoProcessingQueue(() -> {
            GPUImageContext.useImageProcessingContext();

            mFilterFifthTextureCoordinateAttribute = mFilterProgram.attributeIndex("inputTextureCoordinate5");
            mFilterInputTextureUniform5 = mFilterProgram.uniformIndex("inputImageTexture5");

            GLES20.glEnableVertexAttribArray(mFilterFifthTextureCoordinateAttribute);
        });
    }

    //--------------------------------------------------------------------------------------------
    //region Public
    public void disableFifthFrameCheck() {
        // Read on each newFrameReadyAtTime call, so it takes effect from the next arriving frame.
        // If the fifth input is then never set, its binding is simply skipped.
        mFifthFrameCheckDisabled = true;
    }
    //endregion

    //--------------------------------------------------------------------------------------------
    //region Subclass Overrides
    @Override
    public void renderToTexture(float[] vertices, float[] textureCoordinates) {
        // While rendering is prevented, every held input is unlocked and dropped without drawing.
        // The first input must be set here, because it is unlocked without a null check.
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

            if (mFifthInputFramebuffer != null) {
                mFifthInputFramebuffer.unlock();
                mFifthInputFramebuffer = null;
            }
            return;
        }

        GPUImageContext.setActiveShaderProgram(mFilterProgram);

        // The output comes from the shared framebuffer cache at sizeOfFBO. When the next frame is
        // meant for image capture it takes an extra lock so it survives for the capture, and the
        // semaphore is released at the end.
        mOutputFramebuffer = GPUImageContext.sharedFramebufferCache().fetchFramebuffer(sizeOfFBO(), outputTextureOptions, false);
        mOutputFramebuffer.activateFramebuffer();
        if (mUsingNextFrameForImageCapture) {
            mOutputFramebuffer.lock();
        }

        GLES20.glClearColor(mBackgroundColorRed, mBackgroundColorGreen, mBackgroundColorBlue, mBackgroundColorAlpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Inputs one to five go to texture units 2 to 6, and each sampler uniform is set to its
        // unit number. A null input is skipped rather than bound.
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

        if (mFifthInputFramebuffer != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFifthInputFramebuffer.texture());
            GLES20.glUniform1i(mFilterInputTextureUniform5, 6);
        }

        // Vertices and the first coordinates come from the caller. The other four coordinate sets
        // are rebuilt on every draw from each input's own rotation, so each input can be oriented
        // on its own. Each array holds two floats per vertex.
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

        mTextureCoordBuffer5 = GPUImageOutput.fillnativebuffer(mTextureCoordBuffer5, textureCoordinatesForRotation(mInputRotation5));
        GLES20.glVertexAttribPointer(mFilterFifthTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordBuffer5);

        // The four vertices form a triangle strip that covers the whole output quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Each input's lock is released after the draw and its field cleared, so the next round
        // needs fresh framebuffers from setInputFramebuffer.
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

        if (mFifthInputFramebuffer != null) {
            mFifthInputFramebuffer.unlock();
            mFifthInputFramebuffer = null;
        }
        if (mUsingNextFrameForImageCapture) {
            // Wakes whoever is waiting to read the captured frame.
            mImageCaptureSemaphore.release();
        }
    }
    //endregion

    //--------------------------------------------------------------------------------------------
    //region GPUImageInput Overrides
    @Override
    public int nextAvailableTextureIndex() {
        // Returns one past the highest filled slot among the first four. For example, after
        // indices 0 and 1 are set it returns 2, and once slot 3 is set it returns 4.
        if (hasSetFourthTexture) {
            return 4;
        }
        else if (hasSetThirdTexture) {
            return 3;
        } else if (hasSetSecondTexture) {
            return 2;
        } else if (hasSetFirstTexture) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void setInputFramebuffer(GPUImageFramebuffer newInputFramebuffer, int textureIndex) {
        // For each slot, the held framebuffer is unlocked, replaced and the new one locked;
        // passing null just empties the slot. Any index above 3 goes to the fifth slot and sets no
        // hasSet flag.
        if (textureIndex == 0) {
            if (mFirstInputFramebuffer != null) {
                mFirstInputFramebuffer.unlock();
            }

            hasSetFirstTexture = true;
            mFirstInputFramebuffer = newInputFramebuffer;

            if (mFirstInputFramebuffer != null) {
                mFirstInputFramebuffer.lock();
            }
        } else if (textureIndex == 1) {
            if (mSecondInputFramebuffer != null) {
                mSecondInputFramebuffer.unlock();
            }

            hasSetSecondTexture = true;
            mSecondInputFramebuffer = newInputFramebuffer;

            if (mSecondInputFramebuffer != null) {
                mSecondInputFramebuffer.lock();
            }
        } else if (textureIndex == 2) {
            if (mThirdInputFramebuffer != null) {
                mThirdInputFramebuffer.unlock();
            }

            hasSetThirdTexture = true;
            mThirdInputFramebuffer = newInputFramebuffer;

            if (mThirdInputFramebuffer != null) {
                mThirdInputFramebuffer.lock();
            }
        } else if (textureIndex == 3) {
            if (mFourthInputFramebuffer != null) {
                mFourthInputFramebuffer.unlock();
            }

            hasSetFourthTexture = true;
            mFourthInputFramebuffer = newInputFramebuffer;

            if (mFourthInputFramebuffer != null) {
                mFourthInputFramebuffer.lock();
            }
        } else {
            if (mFifthInputFramebuffer != null) {
                mFifthInputFramebuffer.unlock();
            }

            mFifthInputFramebuffer = newInputFramebuffer;

            if (mFifthInputFramebuffer != null) {
                mFifthInputFramebuffer.lock();
            }
        }
    }

    @Override
    public void setInputSize(GSize newSize, int textureIndex) {
        // Only index 0 reaches the superclass, so the output size follows the first input. A null
        // or zero size on indices 0 to 3 clears that slot's hasSet flag, which lowers what
        // nextAvailableTextureIndex returns. Indices above 3 are ignored.
        if (textureIndex == 0) {
            super.setInputSize(newSize, textureIndex);

            if (newSize == null || newSize.isEqualZero()) {
                hasSetFirstTexture = false;
            }
        } else if (textureIndex == 1) {
            if ((newSize == null) || (newSize.isEqualZero())) {
                hasSetSecondTexture = false;
            }
        } else if (textureIndex == 2) {
            if ((newSize == null) || (newSize.isEqualZero())) {
                hasSetThirdTexture = false;
            }
        } else if (textureIndex == 3) {
            if ((newSize == null) || (newSize.isEqualZero())) {
                hasSetFourthTexture = false;
            }
        }
    }

    @Override
    public void setInputRotation(GPUImageContext.GPUImageRotationMode newInputRotation, int textureIndex) {
        // Rotations are only stored here, since the coordinates are derived from them at draw
        // time; any index above 3 sets the fifth rotation.
        if (textureIndex == 0) {
            mInputRotation = newInputRotation;
        } else if (textureIndex == 1) {
            mInputRotation2 = newInputRotation;
        } else if (textureIndex == 2) {
            mInputRotation3 = newInputRotation;
        } else if (textureIndex == 3) {
            mInputRotation4 = newInputRotation;
        } else {
            mInputRotation5 = newInputRotation;
        }
    }

    @Override
    public GSize rotatedSize(GSize sizeToRotate, int textureIndex) {
        // Returns a new size and does not modify the argument. When the slot's rotation swaps the
        // axes, 1280x720 comes back as 720x1280.
        GSize rotatedSize = new GSize(sizeToRotate);

        GPUImageContext.GPUImageRotationMode rotationToCheck;

        if (textureIndex == 0) {
            rotationToCheck = mInputRotation;
        } else if (textureIndex == 1) {
            rotationToCheck = mInputRotation2;
        } else if (textureIndex == 2) {
            rotationToCheck = mInputRotation3;
        } else if (textureIndex == 3) {
            rotationToCheck = mInputRotation4;
        } else {
            rotationToCheck = mInputRotation5;
        }

        if (RotationSwapsWidthAndHeight(rotationToCheck)) {
            rotatedSize.width = sizeToRotate.height;
            rotatedSize.height = sizeToRotate.width;
        }

        return rotatedSize;
    }
    //endregion

    //--------------------------------------------------------------------------------------------
    //region Subclass Overrides
    @Override
    public void newFrameReadyAtTime(double frameTime, int textureIndex) {
        // Returns without recording the frame when every flag is already set.
        if (hasReceivedFirstFrame && hasReceivedSecondFrame && hasReceivedThirdFrame && hasReceivedFourthFrame && hasReceivedFifthFrame) {
            return;
        }

        // Any index of 4 or more counts as the fifth input.
        if (textureIndex == 0) {
            hasReceivedFirstFrame = true;
        } else if (textureIndex == 1) {
            hasReceivedSecondFrame = true;
        } else if (textureIndex == 2) {
            hasReceivedThirdFrame = true;
        } else if (textureIndex == 3) {
            hasReceivedFourthFrame = true;
        } else {
            hasReceivedFifthFrame = true;
        }

        // Draws when the last awaited input arrives, using that frame's time, then clears the flags
        // so the next round waits for them again.
        if (hasReceivedFirstFrame && hasReceivedSecondFrame && (hasReceivedThirdFrame || mThirdFrameCheckDisabled)
                && (hasReceivedFourthFrame || mFourthFrameCheckDisabled) && (hasReceivedFifthFrame || mFifthFrameCheckDisabled)) {
            // The first and second inputs are always required. For example, with the third and
            // fourth checks disabled, arrivals on indices 1, 4 and then 0 trigger the draw when
            // index 0 arrives. The quad uses the first input's rotation for its base coordinates.
            renderToTexture(GPUImageFilter.imageVertices, textureCoordinatesForRotation(mInputRotation));
            informTargetsAboutNewFrameAtTime(frameTime);
            hasReceivedFirstFrame = false;
            hasReceivedSecondFrame = false;
            hasReceivedThirdFrame = false;
            hasReceivedFourthFrame = false;
            hasReceivedFifthFrame = false;
        }
    }
    //endregion
}
