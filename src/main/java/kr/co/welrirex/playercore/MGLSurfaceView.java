/*
 * Holds the EGL display, context and window surface that the engine's GL calls draw into. It
 * creates them when the surface appears and destroys them when the surface goes or the view is
 * destroyed. MTopLayout drives each frame: update advances the engine only when content is loaded,
 * the view is not paused and a surface exists; draw then makes the context current and renders,
 * and swapBuffers shows the result. screenCapture reads pixels back from the current framebuffer
 * into a PNG, and SurfaceViewCallback tells the owner of creation, size changes and destruction.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The GL view the engine draws into. It owns its EGL surface and draws on the UI thread when
 * MTopLayout's frame loop calls update(), draw() and swapBuffers().
 */
public class MGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public interface SurfaceViewCallback {
        void onCreated();

        void onDestroyed();

        void onChanged();
    }

    /**
     * The surface's size in pixels, set by surfaceChanged and used as the viewport and the full
     * capture size; both stay 0 until the first change.
     */
    public int mWidth = 0, mHeight = 0;

    private final MTopLayout mTopLayout;
    /**
     * Passed to the engine with each content load.
     */
    private final float mUnitPerPixels;
    private final SurfaceViewCallback mCallback;

    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;

    private boolean mContentLoaded = false;
    private boolean mPaused = false;
    /**
     * Read only when the surface is created, so a change takes effect on the next surface.
     */
    private boolean mAntialiasing = false;

    public MGLSurfaceView(Activity activity, MTopLayout topLayout, float unitPerPixels, SurfaceViewCallback callback) {
        super(activity);
        mTopLayout = topLayout;
        mUnitPerPixels = unitPerPixels;
        mCallback = callback;
        getHolder().addCallback(this);
    }

    /**
     * Loads the content through the engine and hands its ContentInfo to the layout.
     */
    public void startContent(String path) {
        ContentInfo info = CoreLib.loadContent(path, mUnitPerPixels);
        // A null ContentInfo from the engine means the load failed, and the layout keeps its
        // previous info.
        mContentLoaded = info != null;
        if (mContentLoaded) mTopLayout.setContentInfo(info);
    }

    public boolean isContentLoaded() {
        return mContentLoaded;
    }

    /**
     * Advances the engine one frame; true when the frame needs drawing.
     */
    public boolean update() {
        // Without an EGL surface there is nothing to draw into, so the engine is not advanced and
        // false tells the caller to skip drawing.
        if (!mContentLoaded || mPaused || mEglSurface == EGL14.EGL_NO_SURFACE) return false;
        return CoreLib.update();
    }

    public void draw() {
        // Binds this view's context and surface before each frame's GL calls.
        EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        CoreLib.draw();
    }

    public void swapBuffers() {
        EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
    }

    public String screenCapture() throws IOException {
        return screenCapture(0, 0, mWidth, mHeight);
    }

    /**
     * Reads the frame's rectangle (GL rows, bottom up) back into a PNG in Pictures and returns its
     * path, or null when the rectangle is empty.
     */
    public String screenCapture(int x, int y, int width, int height) throws IOException {
        if (width <= 0 || height <= 0) return null;
        // Four bytes per RGBA pixel, so a 2x3 rectangle needs 24.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        int[] colors = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // GL rows run bottom up, so bitmap row 0 reads GL row height-1: with height 3, row
                // 0 takes GL row 2.
                int i = ((height - 1 - row) * width + col) * 4;
                // Repacks the RGBA bytes into ARGB ints, with alpha moving to the top byte.
                colors[row * width + col] = ((pixels.get(i + 3) & 0xff) << 24) | ((pixels.get(i) & 0xff) << 16)
                        | ((pixels.get(i + 1) & 0xff) << 8) | (pixels.get(i + 2) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File file = new File(folder, "ScreenCapture_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public void onDestroy() {
        releaseEgl();
        mContentLoaded = false;
    }

    public void setAntialiasing(boolean antiAliasing) {
        mAntialiasing = antiAliasing;
    }

    public boolean isAntialiasing() {
        return mAntialiasing;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // EGL writes the major and minor versions into version[0] and version[1].
        EGL14.eglInitialize(mEglDisplay, version, 0, version, 1);
        // Asks for 8 bits per colour channel, a 16-bit depth buffer and an ES 2 renderable config;
        // with antialiasing on, it also asks for one multisample buffer of 4 samples.
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_SAMPLE_BUFFERS, mAntialiasing ? 1 : 0, EGL14.EGL_SAMPLES, mAntialiasing ? 4 : 0,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only one matching config is requested, and the first is used.
        EGL14.eglChooseConfig(mEglDisplay, attributes, 0, configs, 0, 1, count, 0);
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], holder.getSurface(), new int[]{EGL14.EGL_NONE}, 0);
        // Left current, so GL calls made from onCreated go to the new surface.
        EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
        mCallback.onCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mWidth = width;
        mHeight = height;
        mCallback.onChanged();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseEgl();
        mCallback.onDestroyed();
    }

    private void releaseEgl() {
        // Returns early when nothing was set up or it was already released, so surfaceDestroyed
        // and onDestroy can both call it.
        if (mEglDisplay == EGL14.EGL_NO_DISPLAY) return;
        // The context is unbound before the surface and context are destroyed.
        EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (mEglSurface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
        if (mEglContext != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(mEglDisplay, mEglContext);
        EGL14.eglTerminate(mEglDisplay);
        mEglDisplay = EGL14.EGL_NO_DISPLAY;
        mEglContext = EGL14.EGL_NO_CONTEXT;
        mEglSurface = EGL14.EGL_NO_SURFACE;
    }
}
