/*
 * Tests the crop, pass, empty, end and three- to five-input filters by acting as their source:
 * each test sets an input size and framebuffer and signals a frame, with the GL work run on the
 * video processing queue through onQueue. A Recorder target or an End filter shows what reached
 * the end of the chain. Refetching from the shared cache and getting the same object back proves
 * that a framebuffer was released. One test swaps in a GLES20 shadow that copies every attribute
 * pointer at each draw, so each input's texture coordinates can be compared.
 */
package co.belrador.gpuimage.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import co.belrador.gpuimage.GDispatchQueue;
import co.belrador.gpuimage.GPUImageContext;
import co.belrador.gpuimage.GPUImageContext.GPUImageRotationMode;
import co.belrador.gpuimage.GPUImageFilter;
import co.belrador.gpuimage.GPUImageFramebuffer;
import co.belrador.gpuimage.GPUImageInput;
import co.belrador.gpuimage.GPUImageTextureOptions;
import co.belrador.gpuimage.extern.GRectF;
import co.belrador.gpuimage.extern.GSize;

/**
 * Each filter as a source drives it through a frame, on the video processing queue where its GL
 * work runs. Framebuffers come from the shared cache, which hands out the one returned last.
 */
@RunWith(RobolectricTestRunner.class)
public class GPUImageFiltersTest {
    /**
     * A shader that writes out the single texture it samples, so the multi-input tests check how
     * inputs are gathered and drawn, not what the output looks like.
     */
    private static final String FRAGMENT = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() { gl_FragColor = texture2D(inputImageTexture, textureCoordinate); }";
    /**
     * One options object for every fetch, so two fetches differ only in size and in the
     * onlyTexture flag.
     */
    private static final GPUImageTextureOptions OPTIONS = new GPUImageTextureOptions();

    /** A last target that keeps what it was handed. */
    private static class Recorder implements GPUImageInput {
        /**
         * Built anew from the size the filter passes, so the test can read it after the frame has
         * gone through.
         */
        GSize size;
        double frameTime;
        /**
         * Counts newFrameReadyAtTime calls, so the multi-input tests can tell that a filter drew
         * exactly once.
         */
        int frames;

        public void setInputRotation(GPUImageRotationMode newInputRotation, int textureIndex) {
        }

        public void setInputSize(GSize newSize, int textureIndex) {
            size = new GSize(newSize);
        }

        public void setInputFramebuffer(GPUImageFramebuffer newInputFramebuffer, int textureIndex) {
        }

        /**
         * Reports slot 0 as free to any filter that asks, since the Recorder takes a single input.
         */
        public int nextAvailableTextureIndex() {
            return 0;
        }

        public void newFrameReadyAtTime(double frameTime, int textureIndex) {
            this.frameTime = frameTime;
            frames++;
        }
    }

    /**
     * Blocks for up to 10 seconds until the queue has run the work. FutureTask.get rethrows a
     * failed assertion inside the work as an ExecutionException, so the test still fails.
     */
    private static void onQueue(Runnable work) throws Exception {
        FutureTask<Void> task = new FutureTask<>(work, null);
        GDispatchQueue.runAsynchronouslyOnVideoProcessingQueue(task);
        task.get(10, TimeUnit.SECONDS);
    }

    private static GSize size(int width, int height) {
        GSize size = new GSize();
        size.width = width;
        size.height = height;
        return size;
    }

    /**
     * The class comment notes that the cache hands back the framebuffer returned last. assertSame
     * on a second fetch of the same size and flag therefore shows the first was released.
     */
    private static GPUImageFramebuffer fetch(GSize size, boolean onlyTexture) {
        return GPUImageContext.sharedFramebufferCache().fetchFramebuffer(size, OPTIONS, onlyTexture);
    }

    /** Hands one frame to the filter as a source does, keeping the source's own lock on it. */
    private static GPUImageFramebuffer frame(GPUImageInput filter, GSize size, double frameTime) {
        // The caller keeps this framebuffer locked and must unlock it, as a source does once its
        // targets have used it.
        GPUImageFramebuffer input = fetch(size, false);
        // Size and framebuffer go in first because newFrameReadyAtTime draws from whatever the
        // slot holds at that moment.
        filter.setInputSize(size, 0);
        filter.setInputFramebuffer(input, 0);
        filter.newFrameReadyAtTime(frameTime, 0);
        return input;
    }

    @Test
    public void cropDrawsTheRegionUnderEachRotationAtAnEvenSize() throws Exception {
        // A one-element array, because the anonymous subclass can only capture an effectively
        // final variable and still needs to store into it.
        float[][] drawn = new float[1][];
        GPUImageCropFilter crop = new GPUImageCropFilter() {
            @Override
            public void renderToTexture(float[] vertices, float[] textureCoordinates) {
                // Cloned, so the expected values are compared with this draw's coordinates
                // whatever later happens to the passed array.
                drawn[0] = textureCoordinates.clone();
                super.renderToTexture(vertices, textureCoordinates);
            }
        };
        Recorder out = new Recorder();
        crop.addTarget(out);
        // The region covers x 0.125 to 0.625 and y 0.25 to 0.5. A 1280x720 input unrotated gives
        // 1280*0.5 by 720*0.25, which is 640x180.
        crop.setCropRect(new GRectF(0.125f, 0.25f, 0.5f, 0.25f));

        for (GPUImageRotationMode mode : GPUImageRotationMode.values()) {
            onQueue(() -> {
                crop.setInputRotation(mode, 0);
                frame(crop, size(1280, 720), 1.0).unlock();
            });
            // The full-frame corners of the mode, scaled into x 0.125-0.625 and y 0.25-0.5; a
            // quarter-turn samples x from the region's y and y from 1 - its x.
            boolean swaps = GPUImageFilter.RotationSwapsWidthAndHeight(mode);
            float[] expected = GPUImageFilter.textureCoordinatesForRotation(mode).clone();
            for (int i = 0; i < 8; i += 2) {
                // With a swap, x = 0.25 + c*0.25 and y = 0.375 + c*0.5, where 0.375 is 1 - 0.625.
                // A corner at c = 1 samples (0.5, 0.875). Without a swap the same corner samples
                // (0.625, 0.5).
                expected[i] = swaps ? 0.25f + expected[i] * 0.25f : 0.125f + expected[i] * 0.5f;
                expected[i + 1] = swaps ? 0.375f + expected[i + 1] * 0.5f : 0.25f + expected[i + 1] * 0.25f;
            }
            assertArrayEquals(mode.name(), expected, drawn[0], 1e-6f);
            // A quarter-turn expects 360x320: half of the 720 side by a quarter of the 1280 side.
            assertEquals(swaps ? 360 : 640, out.size.width);
            assertEquals(swaps ? 320 : 180, out.size.height);
        }

        // 202x404 cropped is 101x101: each odd side drops to 100.
        onQueue(() -> {
            // Reset, because the loop leaves the last mode set.
            crop.setInputRotation(GPUImageRotationMode.kGPUImageNoRotation, 0);
            frame(crop, size(202, 404), 2.0).unlock();
        });
        assertEquals(100, out.size.width);
        assertEquals(100, out.size.height);
        // The frame time is handed on unchanged to the target.
        assertEquals(2.0, out.frameTime, 0);
    }

    @Test
    public void passEmptyAndEndHandOnTheirInput() throws Exception {
        GPUImagePassFilter pass = new GPUImagePassFilter();
        GPUImageEmptyFilter empty = new GPUImageEmptyFilter();
        GPUImageEndFilter end = new GPUImageEndFilter();
        // The chain is pass, then empty, then end. Both middle filters are expected to forward
        // their input framebuffer rather than draw into a new one.
        pass.addTarget(empty);
        empty.addTarget(end);
        GSize size = size(96, 64);

        onQueue(() -> {
            GPUImageFramebuffer input = frame(pass, size, 1.0);
            // A non-zero texture, so matching End's id is meaningful and not just two zeros.
            assertNotEquals(0, input.texture());
            assertEquals(input.texture(), end.getTextureId());
            // Only the source still holds the input, so its unlock returns it to the cache.
            assertNotSame(input, fetch(size, false));
            input.unlock();
            assertSame(input, fetch(size, false));
        });
    }

    @Test
    public void emptyDrawsAnInputThatHasNoFramebuffer() throws Exception {
        GPUImageEmptyFilter empty = new GPUImageEmptyFilter();
        GPUImageEndFilter end = new GPUImageEndFilter();
        empty.addTarget(end);
        GSize size = size(48, 32);

        onQueue(() -> {
            // An onlyTexture framebuffer, which Empty must draw into an output of its own instead
            // of forwarding it.
            GPUImageFramebuffer input = fetch(size, true);
            empty.setInputSize(size, 0);
            empty.setInputFramebuffer(input, 0);
            empty.newFrameReadyAtTime(1.0, 0);
            // The drawn output went back to the cache once End had taken its texture.
            assertEquals(fetch(size, false).texture(), end.getTextureId());
            assertNotEquals(input.texture(), end.getTextureId());
            input.unlock();
            // The texture-only input comes back only from a fetch with the same onlyTexture flag.
            assertSame(input, fetch(size, true));
        });
    }

    @Test
    public void multiInputFiltersRenderOnceEveryAwaitedInputHasAFrame() throws Exception {
        GPUImageThreeInputFilter three = new GPUImageThreeInputFilter(FRAGMENT);
        GPUImageFourInputFilter four = new GPUImageFourInputFilter(FRAGMENT);
        GPUImageFifthInputFilter fifth = new GPUImageFifthInputFilter(FRAGMENT);
        // Each filter comes with its input count and the call that disables the frame check on its
        // last slot.
        rendersOnceEveryAwaitedInputHasAFrame(three, 3, three::disableThirdFrameCheck);
        rendersOnceEveryAwaitedInputHasAFrame(four, 4, four::disableFourthFrameCheck);
        rendersOnceEveryAwaitedInputHasAFrame(fifth, 5, fifth::disableFifthFrameCheck);
    }

    private static void rendersOnceEveryAwaitedInputHasAFrame(GPUImageFilter blend, int inputs,
                                                              Runnable disableLastFrameCheck) throws Exception {
        Recorder out = new Recorder();
        blend.addTarget(out);
        GPUImagePassFilter[] sources = new GPUImagePassFilter[inputs];
        for (int i = 0; i < inputs; i++) {
            // Each pass source is added to the blend in turn, so source i feeds slot i.
            sources[i] = new GPUImagePassFilter();
            sources[i].addTarget(blend);
        }

        onQueue(() -> {
            GPUImageFramebuffer[] frames = new GPUImageFramebuffer[inputs];
            for (int i = 0; i < inputs; i++) {
                // No output may appear before the last input has delivered its frame.
                assertEquals(0, out.frames);
                // Inputs differ in width (20, 22, 24, ...) and time (10, 11, ...), which shows
                // which input's values reach the output.
                frames[i] = frame(sources[i], size(20 + 2 * i, 10), 10.0 + i);
            }
            assertEquals(1, out.frames);
            // The output carries the time of the frame that completed the set, 12.0 for three
            // inputs, and the size of the first input, 20 wide.
            assertEquals(10.0 + inputs - 1, out.frameTime, 0);
            assertEquals(20, out.size.width);
            // The draw released every input: the source's own unlock returns each to the cache.
            for (int i = 0; i < inputs; i++) {
                frames[i].unlock();
                assertSame(frames[i], fetch(size(20 + 2 * i, 10), false));
            }

            // With the last input's check disabled, a still image there delivers no more frames.
            disableLastFrameCheck.run();
            // Only the first inputs-1 sources deliver. The disabled last slot counts as ready with
            // the still frame it already holds.
            for (int i = 0; i < inputs - 1; i++) {
                frame(sources[i], size(20, 10), 20.0 + i).unlock();
            }
            assertEquals(2, out.frames);
            // The second output takes the time of the last delivering source: for three inputs
            // that is 20.0 + 1 = 21.0.
            assertEquals(20.0 + inputs - 2, out.frameTime, 0);
        });
    }

    /** GL as a driver sees it: at each draw, the coordinates that every attribute pointer holds. */
    @Implements(GLES20.class)
    public static class DrawnCoordinates extends ShadowGLES20 {
        /**
         * Pointers set since the last draw. The list is static, so it is shared across instances
         * and test iterations.
         */
        static final List<FloatBuffer> pointers = new ArrayList<>();
        /**
         * Copies of every pointer at each draw, in draw order. The multi-input test clears it
         * before each filter.
         */
        static final List<float[]> drawn = new ArrayList<>();

        @Implementation
        protected static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) {
            pointers.add((FloatBuffer) ptr);
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            for (FloatBuffer pointer : pointers) {
                // Sized from remaining(), so only the values from the buffer's current position
                // onward are copied.
                float[] values = new float[pointer.remaining()];
                // A duplicate has its own position, so reading here leaves the position of the
                // buffer held by the GL caller unchanged.
                pointer.duplicate().get(values);
                drawn.add(values);
            }
            // Cleared, so each draw records only the pointers set up for it.
            pointers.clear();
        }
    }

    @Test
    @Config(shadows = DrawnCoordinates.class)
    public void multiInputFiltersSampleEachInputWithItsOwnRotation() throws Exception {
        GPUImageFilter[] blends = {new GPUImageThreeInputFilter(FRAGMENT), new GPUImageFourInputFilter(FRAGMENT),
                new GPUImageFifthInputFilter(FRAGMENT)};
        for (int b = 0; b < blends.length; b++) {
            GPUImageFilter blend = blends[b];
            // Blends are listed with 3, 4 and 5 inputs, in that order.
            int inputs = b + 3;
            onQueue(() -> {
                DrawnCoordinates.drawn.clear();
                GPUImageFramebuffer[] frames = new GPUImageFramebuffer[inputs];
                for (int i = 0; i < inputs; i++) {
                    // Each slot gets a different rotation mode by index, so a coordinate array
                    // drawn for the wrong slot would not match.
                    blend.setInputRotation(GPUImageRotationMode.values()[i], i);
                    frames[i] = fetch(size(20, 10), false);
                    blend.setInputSize(size(20, 10), i);
                    blend.setInputFramebuffer(frames[i], i);
                    // The blend draws once the last slot's frame arrives, with all earlier slots
                    // already filled.
                    blend.newFrameReadyAtTime(1.0, i);
                }
                // The positions, then each input's coordinates under its own rotation.
                assertEquals(inputs + 1, DrawnCoordinates.drawn.size());
                for (int i = 0; i < inputs; i++) {
                    assertArrayEquals("input " + i, GPUImageFilter.textureCoordinatesForRotation(GPUImageRotationMode.values()[i]),
                            DrawnCoordinates.drawn.get(i + 1), 0);
                    frames[i].unlock();
                }
            });
        }
    }

    @Test
    public void aNullSizeFreesTheSlotOfAGoneSource() {
        GPUImageThreeInputFilter three = new GPUImageThreeInputFilter(FRAGMENT);
        new GPUImagePassFilter().addTarget(three);
        // Adding one source takes slot 0, so the next free index is 1.
        assertEquals(1, three.nextAvailableTextureIndex());
        three.setInputSize(null, 0);
        // A null size on slot 0 frees it again for the next source.
        assertEquals(0, three.nextAvailableTextureIndex());
    }
}
