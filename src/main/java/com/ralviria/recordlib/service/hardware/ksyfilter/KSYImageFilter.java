/*
 * Holds one GL program built from a fixed vertex shader and either the plain or the beauty
 * fragment shader, chosen when the object is constructed. draw uses it to cover the viewport with
 * the camera's external texture. Construction issues no GL calls; the program and vertex buffers
 * are built on the first draw. release deletes the program, so a later draw compiles it again. If
 * compiling or linking fails, draw returns without drawing and tries again on the next call.
 */
package com.ralviria.recordlib.service.hardware.ksyfilter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.ralviria.recordlib.service.streamer.camera.CameraSharedData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 把相机的 OES 纹理画满预览 Surface. 美颜时和上下左右四个相邻像素取平均 (磨皮) 再略提亮.
 * 所有方法都在 GL 线程上调用, 着色器在第一次 draw 时编译.
 */
public class KSYImageFilter {

    private static final String TAG = "KSYImageFilter";

    /**
     * Positions pass through unchanged; texture coordinates go through uTexMatrix, which is where
     * the crop and SurfaceTexture transform take effect.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_HEAD =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "uniform vec2 uStep;\n";

    private static final String FRAGMENT_NORMAL = FRAGMENT_HEAD +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";

    /**
     * Example: a channel value of 0.8 whose four neighbours average 0.6 mixes to 0.7, then scales
     * to 0.735; results are capped at 1.0 and alpha is forced to 1.
     */
    private static final String FRAGMENT_BEAUTY = FRAGMENT_HEAD +
            "void main() {\n" +
            "    vec4 c = texture2D(sTexture, vTexCoord);\n" +
            "    vec4 s = texture2D(sTexture, vTexCoord + vec2(uStep.x, 0.0))\n" +
            "           + texture2D(sTexture, vTexCoord - vec2(uStep.x, 0.0))\n" +
            "           + texture2D(sTexture, vTexCoord + vec2(0.0, uStep.y))\n" +
            "           + texture2D(sTexture, vTexCoord - vec2(0.0, uStep.y));\n" +
            "    vec3 b = mix(c.rgb, s.rgb * 0.25, 0.5);\n" +
            "    gl_FragColor = vec4(min(b * 1.05, vec3(1.0)), 1.0);\n" +
            "}\n";

    /**
     * Corner order suits a four-vertex triangle strip over clip space -1..1, with TEX_COORDS
     * mapping the same corners to 0..1.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /**
     * Fixed per instance, so switching modes needs a new KSYImageFilter.
     */
    private final boolean beauty;
    private int program;
    /**
     * Starting at 1 keeps the 1/size step in draw finite before setTexSize is called.
     */
    private int texWidth = 1;
    private int texHeight = 1;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texBuffer;

    public KSYImageFilter(boolean beauty) {
        this.beauty = beauty;
    }

    /**
     * 美颜取样的步长按这个尺寸算 (一个像素).
     */
    public void setTexSize(int width, int height) {
        // Non-positive sizes become 1; a width of 640 gives a horizontal step of 1/640, one texel.
        texWidth = width > 0 ? width : 1;
        texHeight = height > 0 ? height : 1;
    }

    public void draw(int textureId, float[] matrix) {
        if (program == 0) {
            program = createProgram(VERTEX_SHADER, beauty ? FRAGMENT_BEAUTY : FRAGMENT_NORMAL);
            vertexBuffer = toBuffer(VERTICES);
            texBuffer = toBuffer(TEX_COORDS);
            // Buffers are already built at this point, so a retry only recompiles the program.
            if (program == 0) {
                return;
            }
        }
        // Viewport size comes from the static display size in CameraSharedData, not from the
        // texture size.
        GLES20.glViewport(0, 0, CameraSharedData.displayWidth, CameraSharedData.displayHeight);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Sampler unit 0 matches the texture unit made active above; uniform locations are looked
        // up on every draw.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, matrix, 0);
        // Also set for the plain shader, which lacks uStep; GL ignores a uniform call at location
        // -1.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uStep"), 1f / texWidth, 1f / texHeight);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        // Leaves no external texture or program bound after drawing.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program != 0) {
            // Resetting to 0 makes a second release a no-op and makes the next draw rebuild the
            // program.
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Direct buffer in native byte order, 4 bytes per float, as client-side vertex arrays
        // require.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // Returns 0 if either shader failed to compile.
        if (vs == 0 || fs == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        // Shaders are only flagged for deletion here; GL keeps them while they stay attached to
        // the linked program.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // Zero is GL_FALSE, meaning compilation failed; the log is read before the shader is
        // deleted.
        if (status[0] == 0) {
            Log.e(TAG, "compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
