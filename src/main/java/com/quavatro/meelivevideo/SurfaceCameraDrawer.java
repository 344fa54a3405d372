/*
 * Renders camera frames given as planar I420/YV12 or semi-planar NV21 byte buffers onto an Android
 * Surface with OpenGL ES 2.0, converting YUV to RGB in a fragment shader. init starts a draw
 * thread on a single-thread executor. That thread builds the EGL surface, shader program and
 * placeholder textures in innerInit, hands a SurfaceTexture to the DrawerListener, then calls Draw
 * about every 40 ms. Callers on other threads use the update methods to queue a texture upload on
 * mRunOnDraw, which Draw runs with the EGL context current before drawing a full-screen quad and
 * swapping. setDrawerListener must come before init because innerInit calls the listener, and
 * stop, clearOldFrames, setNewSurface and release steer the loop through shared flags and
 * drawSyncObj.
 */
package com.quavatro.meelivevideo;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.quavatro.glrender.util.OpenGlUtils;
import com.quavatro.glrender.util.ShaderUtil;
import com.serenegiant.glutils.EGLBase;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class SurfaceCameraDrawer {
    private static final String TAG = "Preview";
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_TIME = false;
    private static final int COORDS_PER_VERTEX = 2;
    /**
     * Eight bytes: two floats of four bytes per vertex, used for both the position and texture
     * coordinate arrays since each holds two floats per vertex.
     */
    private static final int VERTEX_STRIDE = COORDS_PER_VERTEX
            * 4;
    private int mProgramId;
    private int mTextureHandle;
    private int mVertexHandle;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTextureBuffer;
    /**
     * Passes the position straight through and forwards the per-vertex texture coordinate, so any
     * rotation or mirroring comes only from the coordinate tables.
     */
    private final String mVertexShader = ""
            + "attribute vec4 position;\n" + "attribute vec2 inputTexture;\n"
            + "varying vec2 textureCoordinate;\n" + "void main(){\n"
            + "gl_Position = position;\n" + "textureCoordinate = inputTexture;\n" + "}\n";
    private String mFragmentShader;
    private EGLBase.IEglSurface renderSurface;
    protected ByteBuffer mGLRgbBuffer;
    private int mPreviewHeight;
    private int mPreviewWidth;
    private EGLBase eglBase;
    private DrawerListener mListener;
    private Surface mSurface;
    private Surface mNewSurface;
    private static boolean mIsShowBeautyFace = true;

    private SurfaceTexture mSurfaceTexture;
    private long mStartTime;

    /**
     * Samples three single-channel textures, takes luma from Y, recentres U and V by subtracting
     * 0.5, then mixes them into RGB with fixed coefficients; a chroma byte of 0x80 samples as
     * about 0.5 and so adds no colour.
     */
    private final String mI420FragmentShader = "varying lowp vec2 textureCoordinate;\n"+
            "uniform sampler2D SamplerY;\n" + 
            "uniform sampler2D SamplerU;\n" +
            "uniform sampler2D SamplerV;\n" +
            "void main(void)\n" +
            "{\n" + 
            "mediump vec3 yuv;\n" +
            "lowp vec3 rgb;\n" +
            "yuv.x = texture2D(SamplerY, textureCoordinate).r;\n" +
            "yuv.y = texture2D(SamplerU, textureCoordinate).r - 0.5;\n" +
            "yuv.z = texture2D(SamplerV, textureCoordinate).r - 0.5;\n" +
            "highp float  r = yuv.x + 1.4075 * yuv.z;\n" +
            "highp float  g = yuv.x - 0.3455 * yuv.y - 0.7169 * yuv.z;\n" +
            "highp float  b = yuv.x + 1.7790 * yuv.y;\n" +
            "gl_FragColor = vec4(r,g,b, 1.0);\n" +
            "}\n"; 
    
    
    /**
     * Uses one chroma texture holding interleaved pairs, reading V from its red channel and U from
     * its alpha channel; the conversion is otherwise the same as the I420 shader.
     */
    private final String mNV21FragmentShader = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D SamplerY;\n" +
            "uniform sampler2D SamplerU;\n" +
            "void main(void)\n" +
            "{\n" +
            "mediump vec3 yuv;\n" +
            "lowp vec3 rgb;\n" +
            "yuv.x = texture2D(SamplerY, textureCoordinate).r;\n" +
            "yuv.y = texture2D(SamplerU, textureCoordinate).a - 0.5;\n" +
            "yuv.z = texture2D(SamplerU, textureCoordinate).r - 0.5;\n" +
            "highp float  r = yuv.x + 1.4075 * yuv.z;\n" +
            "highp float  g = yuv.x - 0.3455 * yuv.y - 0.7169 * yuv.z;\n" +
            "highp float  b = yuv.x + 1.7790 * yuv.y;\n" +
            "gl_FragColor = vec4(r,g,b, 1.0);\n" +
            "}\n";

    //cur textureId
     private int mTextureId = -1;
    
  //for nv12/21 texture ids
    private int mTextureYId = -1;
    private int mTextureUId = -1;
    private int mTextureVId = -1;
    
    /**
     * Sampler locations looked up in innerInit; the NV21 shader declares no SamplerV, and Draw
     * only binds it when isRenderI420Buffer is set.
     */
    private int mYUniformId = 0;
    private int mUUniformId = 0;
    private int mVUniformId = 0;
    
    private int mExternalTextureId = -1;
    
    private ExecutorService mThreadPool;
    
    /**
     * Monitor the draw thread waits on while stop() has set isDrawThreadHang; init and release
     * notify it.
     */
    private final Object drawSyncObj = new Object();
    
    private boolean isRenderYuvBuffer = true;
    private boolean isRenderI420Buffer =true;
    
    /**
     * isDrawRuning keeps the loop alive, drawThreadIsRuning is cleared by the thread itself when
     * its loop ends, and isDrawThreadHang pauses it; they are volatile because caller threads
     * write them and the draw thread reads them.
     */
    private volatile boolean isDrawRuning = false;
    private volatile boolean drawThreadIsRuning = false;
    private volatile boolean isDrawThreadHang = false;
    /**
     * Set by clearOldFrames to make Draw skip all work, including the swap, until the next update
     * call clears it.
     */
    private boolean isUpdataStop = false;

    public SurfaceCameraDrawer() {

        // With a single worker, every submitted draw task runs on the same thread, which makes the
        // EGL context current in innerInit and Draw.
        mThreadPool = Executors.newSingleThreadExecutor((new ThreadFactory() {
            AtomicInteger atomic = new AtomicInteger();
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "SuefaceCameraDrawer" + atomic.getAndIncrement());
            }
        }));
    }

    public void init(Surface surface, boolean isI420Buffer, int previewWidth, int previewHeight) {
        this.isRenderI420Buffer = isI420Buffer;
        // Only the first surface is kept here; later surfaces reach Draw through mNewSurface,
        // which setNewSurface assigns before calling init.
        if(mSurface == null) {
            mSurface = surface;
        }
        if(mNewSurface == null) {
            mNewSurface = surface;
        }
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        // A running thread is only woken from a stop() pause and the existing SurfaceTexture is
        // handed to the listener again; innerInit does not rerun, so the program and placeholder
        // textures are not rebuilt.
        if(isDrawRuning){
            synchronized (drawSyncObj) {
                isDrawThreadHang = false;
                drawSyncObj.notify();
            }
            if(mSurfaceTexture!=null){
                mListener.onReady(mSurfaceTexture);
            }
            }else{
            // Both flags are set before submitting, so a release called right away sees a running
            // thread and waits for it.
            isDrawRuning = true;
            drawThreadIsRuning = true;
            mThreadPool.execute(
              new Runnable() {
                @Override
                public void run() {
                    Log.e("ljc","texture view draw thread in");
                    innerInit(mSurface, mPreviewWidth, mPreviewHeight);
                    // Each pass checks the pause flag, sleeps 40 ms and draws, so at most about 25
                    // frames per second are produced and a queued upload waits up to one pass.
                    while (isDrawRuning) {
                        // The flag is read once without the lock and again inside it; the inner
                        // loop also tests isDrawRuning so release can end a pause.
                        if(isDrawThreadHang)
                        synchronized (drawSyncObj) {
                            try {
                            	Log.e("ljc","drawSyncObj lock");
                                while (isDrawThreadHang && isDrawRuning) {
                                    drawSyncObj.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        
                        try {
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                         Draw();
                        
                    }
                    // Lets release and finalize stop polling once the loop has ended.
                    drawThreadIsRuning = false;
                    Log.e("ljc","texture view draw thread exit");
                }
            });
        }
    }


    /**
     * Called with the SurfaceTexture once innerInit finishes on the draw thread, and again from
     * init when the thread is already running.
     */
    public interface DrawerListener {
        void onReady(SurfaceTexture surfaceTexture);
    }

    public float getVerticalTexelOffsetRatio() {
        return 1f;
    }

    public float getHorizontalTexelOffsetRatio() {
        return 1f;
    }




    /**
     * Each table gives one (s,t) pair for each of the six vertices of mVertexPoints, in the same
     * order; adjustImageRotation copies one of them into mTextureBuffer.
     */
    private final float[] mTexturePoints0 = new float[]{
            1.0f, 0f,
            1.0f, 1.0f,
            0f, 1.0f,
            1.0f,  0f,
            0f, 1.0f,
            0f, 0f,
    };
    private final float[] mTexturePoints270 = new float[]{
            0f, 1.0f,
            1.0f, 1.0f,
            1.0f, 0f,
            0f, 1.0f,
            1.0f, 0f,
            0f, 0f,
    };

    private final float[] mTexturePoints90 = new float[]{
            1.0f,  1.0f,
            0f, 1.0f,
            0f, 0f,
            1.0f, 1.0f,
            0f, 0f,
            1.0f, 0f,
    };

    /**
     * Same as mTexturePoints270 with every t replaced by 1 - t, mirroring the image along t;
     * mTexturePoints90flip relates to mTexturePoints90 the same way.
     */
    private final float[] mTexturePoints270flip = new float[]{
            0f, 0f,
            1.0f, 0f,
            1.0f, 1.0f,
            0f, 0f,
            1.0f, 1.0f,
            0f, 1.0f,
    };

    private final float[] mTexturePoints90flip = new float[]{
            1.0f, 0f,
            0f, 0f,
            0f, 1.0f,
            1.0f, 0f,
            0f, 1.0f,
            1.0f, 1.0f,
    };
    
     /**
      * Two triangles sharing the bottom-left and top-right corners cover clip space from -1 to 1,
      * giving 12 floats and 6 vertices.
      */
     private final float mVertexPoints[] = new float[] {
             -1.0f, -1.0f, //左下
             -1.0f, 1.0f, // 左上
             1.0f, 1.0f, // 右上
     
             -1.0f, -1.0f, //左下
             1.0f, 1.0f, // 右上
             1.0f,  -1.0f, // 右下
            
         };

    /**
     * Tasks queued from other threads and run on the draw thread inside Draw; each queue is
     * guarded by locking the queue itself.
     */
    protected final Queue<Runnable> mRunOnDraw = new LinkedList<>();
    protected final Queue<Runnable> mRunOnDrawEnd = new LinkedList<>();
    
    public void Draw() {
        // Checked first, so after clearOldFrames the surface keeps the last frame it swapped.
        if (!isUpdataStop) {
            // A surface from setNewSurface is compared by reference, and the EGL surface is
            // rebuilt here on the draw thread before it is made current.
            if (mSurface != mNewSurface) {
                mSurface = mNewSurface;
                renderSurface.release();
                renderSurface = eglBase.createFromSurface(mSurface);

            }
            renderSurface.makeCurrent();
            GLES20.glUseProgram(mProgramId);
            // Runs after makeCurrent and glUseProgram so queued texture uploads and uniform writes
            // land in this context and program.
            runAll(mRunOnDraw);
            GLES20.glVertexAttribPointer(mTextureHandle, 2,
                    GLES20.GL_FLOAT, false,
                    VERTEX_STRIDE, mTextureBuffer);
            GLES20.glVertexAttribPointer(mVertexHandle, 2,
                    GLES20.GL_FLOAT, false,
                    VERTEX_STRIDE, mVertexBuffer);
    
            GLES20.glEnableVertexAttribArray(mTextureHandle);
            GLES20.glEnableVertexAttribArray(mVertexHandle);
    
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // The YUV path binds Y to unit 0 and chroma to unit 1, plus V to unit 2 for I420; NV21
            // needs no unit 2 since its shader reads both U and V from unit 1.
            if (!isRenderYuvBuffer) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramId, "inputTexture"), 0);
            } else {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureYId);
                GLES20.glUniform1i(mYUniformId, 0);
    
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureUId);
                GLES20.glUniform1i(mUUniformId, 1);
                if (isRenderI420Buffer) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureVId);
                    GLES20.glUniform1i(mVUniformId, 2);
    
                }
    
            }
    
            // 12 floats divided by 2 coordinates gives 6 vertices, the two triangles of the quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mVertexPoints.length / 2);
                
            GLES20.glDisableVertexAttribArray(mVertexHandle);
            GLES20.glDisableVertexAttribArray(mTextureHandle);
    
            // Textures keep their contents, so with no new upload each pass draws and presents the
            // last frame again.
            renderSurface.swap();
        }
    }
    
    /**
     * Only 0, ±90 and ±270 change the coordinates. Any other value leaves the buffer as it is.
     * The buffer is direct and zero-filled by innerInit, so until a handled rotation arrives every
     * vertex samples (0,0). mTextureBuffer exists only after innerInit.
     */
    public void adjustImageRotation(int rotation) {
        Log.e("ljc", "sf drawer adjustImageRotation:" + rotation);
        // put writes from the current position, which is reset to 0 after every call, so each
        // handled rotation overwrites all 12 floats.
        switch (rotation) {
            case 0:
                mTextureBuffer.put(mTexturePoints0);
                break;
            case 270:
                mTextureBuffer.put(mTexturePoints270);
                break;
            case -270:
                mTextureBuffer.put(mTexturePoints270flip);
                break;
            case 90:
                mTextureBuffer.put(mTexturePoints90);
                break;
            case -90:
                mTextureBuffer.put(mTexturePoints90flip);
                break;
            default:
                break;
        }
        ((Buffer) mTextureBuffer).position(0);
    }

    private void innerInit(Surface surface, int previewWidth, int previewHeight) {
        
        // The EGL context is created once and kept across re-inits until release or finalize drops
        // it.
        if(eglBase == null){
        eglBase = EGLBase.createFrom(2, null, false, 0, false);
        }
        if (surface != null) {
            if(renderSurface != null){
                renderSurface.release();
            }
            renderSurface = eglBase.createFromSurface(surface);
        }
        
        // Capacity is 12 floats, the size of each rotation table; the buffer is reallocated on
        // every innerInit, so a rotation set earlier must be applied again after onReady.
        ByteBuffer bb = ByteBuffer.allocateDirect(mTexturePoints270.length * 4);
        bb.order(ByteOrder.nativeOrder());
        mTextureBuffer = bb.asFloatBuffer();

        ByteBuffer vbb = ByteBuffer.allocateDirect(mVertexPoints.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        mVertexBuffer.put(mVertexPoints);
        ((Buffer) mVertexBuffer).position(0);
        
        // The shader is chosen here for the program's lifetime; init calls on a running thread do
        // not reach this point.
        if(isRenderI420Buffer) {
          mFragmentShader = mI420FragmentShader;
        } else {
          mFragmentShader = mNV21FragmentShader;
        }

        // The context must be current before the program is created and the locations below are
        // looked up.
        renderSurface.makeCurrent();
        mProgramId = ShaderUtil.createProgram(mVertexShader, mFragmentShader);

        mTextureHandle = GLES20.glGetAttribLocation(mProgramId, "inputTexture");
        mVertexHandle = GLES20.glGetAttribLocation(mProgramId, "position");
        
         mYUniformId = GLES20.glGetUniformLocation(mProgramId, "SamplerY");
        mUUniformId = GLES20.glGetUniformLocation(mProgramId, "SamplerU");
        mVUniformId = GLES20.glGetUniformLocation(mProgramId, "SamplerV");
        
        setPreviewSize(mPreviewWidth, mPreviewHeight);
        

        // A new texture name is generated on every innerInit, but a SurfaceTexture is only created
        // when none exists; after release one is created again with this name.
        mExternalTextureId = OpenGlUtils.genTexture();
        if(mSurfaceTexture == null){
           mSurfaceTexture = new SurfaceTexture(mExternalTextureId);
        }
        
        // Runs on the draw thread before the first Draw, so the listener has the SurfaceTexture
        // before any frame is presented.
        mListener.onReady(mSurfaceTexture);
    }

    /**
     * The uniform is written at the next Draw after glUseProgram, so location must belong to
     * mProgramId.
     */
    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }
    
    protected void runOnDrawEnd(final Runnable runnable) {
        synchronized (mRunOnDrawEnd) {
            mRunOnDrawEnd.add(runnable);
        }
    }
    
    /**
     * The queue's lock is held while each task runs, so runOnDraw callers block until a texture
     * upload finishes.
     */
    private void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }
    
    /**
     * Expects a ByteBuffer with an accessible array holding the Y, U and V planes in order; for
     * 640x480, Y is 307200 bytes, U starts at 307200 and V at 384000, each 76800 bytes.
     */
    public void updateI420Buffer(final ByteBuffer data, final int width, final int height) {
        isUpdataStop = false;
        // Only queues when nothing is pending, so a frame that arrives before Draw drains the
        // queue is dropped and the older one is shown.
        if(mRunOnDraw.isEmpty())
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The planes are copied out when Draw runs the task, so data must stay unchanged
                // until then.
                final ByteBuffer u = ByteBuffer.allocate(width * height / 4);
                final ByteBuffer v = ByteBuffer.allocate(width * height / 4);
               
                System.arraycopy(data.array(), width*height, u.array(), 0, width*height/4);
                System.arraycopy(data.array(), width*height*5/4, v.array(), 0, width*height/4);
               
                mTextureYId = OpenGlUtils.loadYUVTexture(data, width, height, mTextureYId);
                
                mTextureUId = OpenGlUtils.loadYUVTexture(u, width/2, height/2, mTextureUId);
    
                mTextureVId = OpenGlUtils.loadYUVTexture(v, width/2, height/2, mTextureVId);
                
            }
        });
        
    }
    
    public void updateNV21Buffer(final ByteBuffer data, final int width, final int height) {
        isUpdataStop = false;
        if(mRunOnDraw.isEmpty())
        runOnDraw(new Runnable() {
            @Override
            public void run() {

                // A full Y plane is followed by interleaved chroma of half its size; for 640x480,
                // chroma starts at 307200 and the array must hold at least 460800 bytes, or the
                // frame is skipped.
                final int uvAddr = width * height;
                byte[] array = data.array();
                int size = array.length;
                final int uvSize = width * height/2;
                if(uvSize + uvAddr > size) return;
                final ByteBuffer uv = ByteBuffer.allocate(width * height / 2);

                // uvAddr/2 equals uvSize, so all the interleaved chroma is copied; the half-width,
                // half-height texture has w/2 * h/2 texels, times two bytes each, which equals
                // uvSize.
                System.arraycopy(data.array(), uvAddr, uv.array(), 0, uvAddr/2);

                mTextureYId = OpenGlUtils.loadYUVTexture(data, width, height, mTextureYId);


                mTextureUId = OpenGlUtils.loadUVTexture(uv, width/2, height/2, mTextureUId);                
                
            }
        });
    }
    
    /**
     * The planes are split at the same offsets as in updateI420Buffer, only into swapped
     * destinations, so the I420 shader and texture units serve unchanged.
     */
    public void updateYV12Buffer(final ByteBuffer data, final int width, final int height) {
        isUpdataStop = false;
        if(mRunOnDraw.isEmpty())
        runOnDraw(new Runnable() {
            @Override
            public void run() {

                final ByteBuffer u = ByteBuffer.allocate(width * height / 4);
                final ByteBuffer v = ByteBuffer.allocate(width * height / 4);

                // YV12 stores the V plane before the U plane
                System.arraycopy(data.array(), width*height, v.array(), 0, width*height/4);
                System.arraycopy(data.array(), width*height*5/4, u.array(), 0, width*height/4);
                mTextureYId = OpenGlUtils.loadYUVTexture(data, width, height, mTextureYId);

                mTextureUId = OpenGlUtils.loadYUVTexture(u, width/2, height/2, mTextureUId);
                
                mTextureVId = OpenGlUtils.loadYUVTexture(v, width/2, height/2, mTextureVId);
             
            }
        });
    }
    
    private void setPreviewSize(int w, int h) {
        // innerInit passes the current fields, so this only runs while mGLRgbBuffer is still null,
        // i.e. once after construction and again after each release.
        if ((mGLRgbBuffer == null || mPreviewWidth != w
                || mPreviewHeight != h)) {
            mPreviewWidth = w;
            mPreviewHeight = h;
            // Zero-filled and uploaded as the Y plane: zero luma with chroma at 0x80 makes the
            // shader output r=g=b=0, a black frame until the first update.
            mGLRgbBuffer = ByteBuffer.allocate(w * h * 4);
            if(!isRenderYuvBuffer) {
            mTextureId = OpenGlUtils.loadTexture(mGLRgbBuffer, w, h, mTextureId);
            } else {
                if(isRenderI420Buffer) {
                    // Each 0x80 byte samples as about 0.5, which the shader subtracts, leaving
                    // neutral chroma.
                    ByteBuffer u = ByteBuffer.allocate(w * h/4);
                    ByteBuffer v = ByteBuffer.allocate(w * h/4);
                    for(int i = 0; i<  w * h/4;i++) {
                        u.array()[i] = (byte) 0x80;
                        v.array()[i] = (byte) 0x80;
                    }
                    mTextureYId = OpenGlUtils.loadYUVTexture(mGLRgbBuffer, w, h, mTextureYId);
                    mTextureUId = OpenGlUtils.loadYUVTexture(u, w/2, h/2, mTextureUId); 
                    mTextureVId = OpenGlUtils.loadYUVTexture(v, w/2, h/2, mTextureVId);
                }else {
                    ByteBuffer uv = ByteBuffer.allocate(w * h/2);
                    for(int i = 0; i<  w * h/2;i++) {
                        uv.array()[i] = (byte) 0x80;
                    }
                    mTextureYId = OpenGlUtils.loadYUVTexture(mGLRgbBuffer, w, h, mTextureYId);
                    mTextureUId = OpenGlUtils.loadUVTexture(uv, w/2, h/2, mTextureUId);
                }
            }
        }
    }
    
    public SurfaceTexture getTexture() {
        return mSurfaceTexture;
    }
    
    public void release() {
        // Stops the loop, wakes a paused thread, and polls every 5 ms until the draw thread
        // reports it has exited or the executor has terminated, so the EGL objects are not
        // released during a Draw.
        isDrawRuning = false;
        synchronized (drawSyncObj) {
            drawSyncObj.notify();
        }
        while(drawThreadIsRuning && !mThreadPool.isTerminated()){
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The surface is released before its context; the executor stays alive, so a later init
        // starts a new draw thread and innerInit builds a fresh context.
        if(renderSurface != null) {
        renderSurface.release();
        renderSurface = null;
        }
        if(eglBase != null) {
        eglBase.release();
        eglBase = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
            }
        mSurface = null;
        mNewSurface = null;
        // Clearing the buffer makes the next innerInit's setPreviewSize allocate and upload
        // placeholders again, and the -1 ids are what those uploads and the getters then see.
        mGLRgbBuffer = null;
        mTextureId = -1;
        mTextureYId = -1;
        mTextureUId = -1;
        mTextureVId = -1;
        Log.e("ljc","sfDrawer release");
    }
    
    public void stop() {
        // The loop pauses at its next pass; init clears the flag and wakes it, and release also
        // ends the pause.
        isDrawThreadHang = true;
        Log.e("ljc","sfDrawer Stoped");
     }
    
    public void clearOldFrames() {
        // Stops drawing and drops a queued upload; the next update call clears isUpdataStop again.
        isUpdataStop  = true;
        synchronized (mRunOnDraw) {
            mRunOnDraw.clear();
        }
        Log.e("ljc","sfDrawer Stoped");
    }
    
    public void setNewSurface(Surface surface) {
            // The switch happens at the next Draw on the draw thread, so nothing is rebuilt while
            // the loop is paused.
            mNewSurface = surface;

    }
    
     public void setNewSurface(Surface surface, boolean isI420Buffer, int previewWidth, int previewHeight) {
            // Setting mNewSurface first lets a running thread switch to it at the next Draw, while
            // init wakes a paused loop.
            mNewSurface = surface;
            init(mNewSurface, isI420Buffer, previewWidth, previewHeight); 
    }
     public int getTextureId() {
         return mTextureId;
     }
     public int getTextureYId() {
         return mTextureYId;
     }
     public int getTextureUId() {
         return mTextureUId;
     }
     public int getTextureVId() {
         return mTextureVId;
     }
     
     /**
      * Name the SurfaceTexture was created with; a new one is generated on each innerInit.
      */
     public int getExternalTextureId() {
         return mExternalTextureId;
     }
     public int getProgramId() {
         return mProgramId;
     }

    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }
    
     /**
      * Ends the loop and shuts down the draw thread's executor, but releases no EGL objects.
      * release() does that. A draw task dropped by the shutdown never clears drawThreadIsRuning,
      * so release and finalize also stop waiting once the executor has terminated.
      */
     public void onDestroy() {
          isDrawRuning = false;
          // shutdownNow interrupts the draw thread; an interrupt during wait or sleep is caught
          // and printed, and the loop ends after at most one more Draw because isDrawRuning is
          // false.
          mThreadPool.shutdownNow();
     }

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Runs the same teardown as release when the object is collected, without resetting the
		// buffer or texture ids.
		isDrawRuning = false;
        synchronized (drawSyncObj) {
            drawSyncObj.notify();
        }
        while(drawThreadIsRuning && !mThreadPool.isTerminated()){
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(renderSurface != null) {
        renderSurface.release();
        renderSurface = null;
        }
        if(eglBase != null) {
        eglBase.release();
        eglBase = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
            }
        mSurface = null;
        mNewSurface = null;
        Log.e("ljc","sfDrawer finalize");
	}
    
    

}
