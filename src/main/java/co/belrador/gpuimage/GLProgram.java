/*
 * Builds a linked GL program from vertex and fragment shader sources: the constructor compiles and
 * attaches each shader through attachShader, links, logs a failed link and deletes the shader
 * objects. The lookups and use act on the resulting handle, so every call needs a current GL
 * context.
 */
package co.belrador.gpuimage;

import android.opengl.GLES20;
import android.util.Log;

/**
 * A linked vertex and fragment shader pair. A shader that fails to build is logged, not thrown:
 * the filter then draws nothing.
 */
public class GLProgram {
    private static final String TAG = "GLProgram";

    private final int program;

    public GLProgram(String vertexShaderString, String fragmentShaderString) {
        program = GLES20.glCreateProgram();
        int vertexShader = attachShader(GLES20.GL_VERTEX_SHADER, vertexShaderString);
        int fragmentShader = attachShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderString);
        GLES20.glLinkProgram(program);

        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "program link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        // Attached shaders are only flagged for deletion here; GL frees them once the program no
        // longer holds them.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
    }

    /**
     * GL gives -1 for a name that is not an active attribute; uniformIndex does the same for
     * uniforms.
     */
    public int attributeIndex(String attributeName) {
        return GLES20.glGetAttribLocation(program, attributeName);
    }

    public int uniformIndex(String uniformName) {
        return GLES20.glGetUniformLocation(program, uniformName);
    }

    public void use() {
        GLES20.glUseProgram(program);
    }

    /**
     * Compile errors are not read here; they appear as the link failure logged in the constructor.
     */
    private int attachShader(int type, String shaderString) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderString);
        GLES20.glCompileShader(shader);
        GLES20.glAttachShader(program, shader);
        return shader;
    }
}
