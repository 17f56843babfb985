// Stand-in for the modified WebRTC library (org.webrtc) that the SDK imports: a renderer that is a
// real SurfaceView; it keeps the size and rate of the frames it is given, and draws nothing.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements RendererView {
    private final RenderState state = new RenderState();
    public int surfaceWidth;
    public int surfaceHeight;
    public int rotatedFrameWidth;
    public int rotatedFrameHeight;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RenderState renderState() {
        return state;
    }

    public void onFrame(VideoFrame frame) {
        if (state.onFrame(frame)) {
            rotatedFrameWidth = state.rotatedFrameWidth;
            rotatedFrameHeight = state.rotatedFrameHeight;
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (state.renderViewChangeEvent != null) {
            state.renderViewChangeEvent.onDetachedFromWindow();
        }
    }
}
