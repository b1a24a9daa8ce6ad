/*
 * The constructor sets the view to OpenGL ES 2.0, installs this renderer and switches to on-demand
 * drawing; a view takes a renderer only once, so each view needs its own instance. updateFrame can
 * run on any thread: it copies the three planes into direct buffers under the object's lock and
 * requests a render. onDrawFrame runs on the GL thread: it takes the same lock, uploads each plane
 * as a texture and draws one full-screen quad, so a frame is never overwritten partway through its
 * upload.
 */
package com.galrero.pbmobile.qualerex;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws I420 (YUV 4:2:0 planar) frames on its GLSurfaceView with OpenGL ES 2.0: the three planes
 * go to three luminance textures and a shader turns them into RGB. Drawing happens only when a
 * frame arrives (RENDERMODE_WHEN_DIRTY); without a frame the view is black.
 */
public class PbYUVFrameRender implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";
    /**
     * Full-range BT.601 conversion, with U and V centred by subtracting 0.5: y, u and v all at 0.5
     * give mid-grey (0.5, 0.5, 0.5). A luminance texture returns its byte in r, scaled to 0..1.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D yTex;\n" +
            "uniform sampler2D uTex;\n" +
            "uniform sampler2D vTex;\n" +
            "void main() {\n" +
            "  float y = texture2D(yTex, vTexCoord).r;\n" +
            "  float u = texture2D(uTex, vTexCoord).r - 0.5;\n" +
            "  float v = texture2D(vTex, vTexCoord).r - 0.5;\n" +
            "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
            "}\n";
    // full-screen quad as a triangle strip, and the texture coordinates (top row first) for it
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture row 0 is the first row uploaded, which is the top of the image; the top screen
     * corners (y = 1) therefore take v = 0 and the picture is upright.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final GLSurfaceView view;
    private final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
    private final FloatBuffer texCoordBuffer = floatBuffer(TEX_COORDS);
    private final int[] textures = new int[3];
    private int program = 0;

    private ByteBuffer yPlane, uPlane, vPlane;
    private int frameWidth = 0, frameHeight = 0;

    public PbYUVFrameRender(GLSurfaceView view) {
        this.view = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(this);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Takes a copy of an I420 frame of width x height and redraws; null clears the view.
     */
    public void updateFrame(byte[] i420, int width, int height) {
        synchronized (this) {
            if (i420 == null) {
                frameWidth = 0;
                frameHeight = 0;
            } else {
                // 640x480 gives ySize 307200 and uvSize 76800, 460800 bytes in all; odd sizes
                // round the chroma up, so 5x3 gives 3 * 2 = 6. An array shorter than ySize + 2 *
                // uvSize makes put throw.
                int ySize = width * height;
                int uvSize = ((width + 1) / 2) * ((height + 1) / 2);
                if (width != frameWidth || height != frameHeight || yPlane == null) {
                    yPlane = ByteBuffer.allocateDirect(ySize);
                    uPlane = ByteBuffer.allocateDirect(uvSize);
                    vPlane = ByteBuffer.allocateDirect(uvSize);
                    frameWidth = width;
                    frameHeight = height;
                }
                // clear sets position to 0 and limit to capacity before each copy, and position(0)
                // afterwards lets glTexImage2D read from the start.
                yPlane.clear();
                yPlane.put(i420, 0, ySize).position(0);
                uPlane.clear();
                uPlane.put(i420, ySize, uvSize).position(0);
                vPlane.clear();
                vPlane.put(i420, ySize + uvSize, uvSize).position(0);
            }
        }
        view.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs again whenever the EGL context is recreated, which discards the old program and
        // textures, so all of them are created here.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            // Linear filtering with edge clamping and no mipmaps is what ES 2.0 needs for textures
            // whose sides are not powers of two, as most frame sizes are.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (frameWidth <= 0 || frameHeight <= 0) {
                return;
            }
            GLES20.glUseProgram(program);
            // Plane rows are tightly packed bytes; the default alignment of 4 would misread widths
            // that are not a multiple of 4, such as a 321-wide chroma plane.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            int uvWidth = (frameWidth + 1) / 2;
            int uvHeight = (frameHeight + 1) / 2;
            // Uploads run under the lock so that updateFrame cannot overwrite a plane mid-upload;
            // the draw after the lock only uses the textures, which already hold the data.
            bindPlane(0, "yTex", yPlane, frameWidth, frameHeight);
            bindPlane(1, "uTex", uPlane, uvWidth, uvHeight);
            bindPlane(2, "vTex", vPlane, uvWidth, uvHeight);
        }
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        // Four vertices as a triangle strip form two triangles covering the viewport, so the frame
        // is stretched to the view's shape.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private void bindPlane(int unit, String sampler, ByteBuffer plane, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
        // Points the named sampler at this texture unit; glUniform acts on the program in use,
        // which onDrawFrame selects first.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, sampler), unit);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
