/*
 * Draws YUV camera frames as RGB by converting them in a fragment shader and rendering a
 * full-screen quad made of two triangles. A frame comes in through one of the update*Buffer
 * methods, which queue a Runnable instead of touching GL; onDraw runs that queue on the GL thread
 * after selecting the program, so texture uploads and uniform sets happen where the context is
 * current. The chosen rotation sets which texture coordinates are paired with the fixed quad
 * vertices. The constructor calls GL itself, so it must run with a current context. The flags
 * isRenderYuvBuffer and isRenderI420Buffer are static, so every instance shares them.
 */
package com.quavatro.glrender;

import android.content.Context;
import android.opengl.GLES20;

import com.quavatro.glrender.util.OpenGlUtils;
import com.quavatro.glrender.util.ShaderUtil;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class Preview {
	private static final String TAG = "Preview";
	private static final boolean DEBUG = false;
	private static final boolean DEBUG_TIME = false;
	private static boolean mIsShowBeautyFace = true;
	public static boolean isRenderYuvBuffer = true;
	public static boolean isRenderI420Buffer = true;
	private Context mContext;
	private String mFragmentShader;

	private final String mVertexShader = "" + "attribute vec4 position;\n" + "attribute vec2 inputTexture;\n"
			+ "varying vec2 textureCoordinate;\n" + "void main(){\n" + "gl_Position = position;\n"
			+ "textureCoordinate = inputTexture;\n" + "}\n";

	/**
	 * Each plane is sampled as a one-channel texture; subtracting 0.5 centres U and V so that a
	 * mid-grey chroma byte of 128 means no colour, and the constants turn YUV into RGB.
	 */
	private final String mI420FragmentShader = "" + "varying lowp vec2 textureCoordinate;\n"
			+ "uniform sampler2D SamplerY;\n" + "uniform sampler2D SamplerU;\n" + "uniform sampler2D SamplerV;\n"
			+ "void main(void)\n" + "{\n" + "mediump vec3 yuv;\n" + "lowp vec3 rgb;\n"
			+ "yuv.x = texture2D(SamplerY, textureCoordinate).r;\n"
			+ "yuv.y = texture2D(SamplerU, textureCoordinate).r - 0.5;\n"
			+ "yuv.z = texture2D(SamplerV, textureCoordinate).r - 0.5;\n"
			+ "highp float  r = yuv.x + 1.4075 * yuv.z;\n"
			+ "highp float  g = yuv.x - 0.3455 * yuv.y - 0.7169 * yuv.z;\n"
			+ "highp float  b = yuv.x + 1.7790 * yuv.y;\n" + "gl_FragColor = vec4(r,g,b, 1.0);\n" + "}\n";
	/**
	 * Takes V from the red channel and U from the alpha channel of a single chroma texture, which
	 * matches NV21's V-then-U byte pairs when each pair is uploaded as two channels of one texel.
	 */
	private final String mNV21FragmentShader = "" + "varying highp vec2 textureCoordinate;\n"
			+ "uniform sampler2D SamplerY;\n" + "uniform sampler2D SamplerU;\n" + "void main(void)\n" + "{\n"
			+ "mediump vec3 yuv;\n" + "lowp vec3 rgb;\n"
			+ "yuv.x = texture2D(SamplerY, textureCoordinate).r;\n"
			+ "yuv.y = texture2D(SamplerU, textureCoordinate).a - 0.5;\n"
			+ "yuv.z = texture2D(SamplerU, textureCoordinate).r - 0.5;\n"
			+ "highp float  r = yuv.x + 1.4075 * yuv.z;\n"
			+ "highp float  g = yuv.x - 0.3455 * yuv.y - 0.7169 * yuv.z;\n"
			+ "highp float  b = yuv.x + 1.7790 * yuv.y;\n" + "gl_FragColor = vec4(r,g,b, 1.0);\n" + "}\n";
	private int mPreviewWidth;
	private int mPreviewHeight;
	/**
	 * Default output size used by setOffset until setOutputSize gives the real viewport size.
	 */
	private int mOutputWidth = 480;
	private int mOutputHeight = 640;

	private FloatBuffer mTextureBuffer;
	private FloatBuffer mVertexBuffer;

	private int mTextureId = -1;
	private int mTextureYId = -1;
	private int mTextureUId = -1;
	private int mTextureVId = -1;

	private int mExternalTextureId = -1;
	private int mProgramId;
	private int mVertexHandle;
	private int mTextureHandle;
	private int mWidthOffsetHandle, mHeightOffsetHandle;

	protected final Queue<Runnable> mRunOnDraw;
	protected final Queue<Runnable> mRunOnDrawEnd;

	protected ByteBuffer mGLRgbBuffer;

	private long mStartTime;

	private static final int COORDS_PER_VERTEX = 2;
	/**
	 * Bytes between consecutive vertices: two floats of 4 bytes each, which is 8.
	 */
	private static final int VERTEX_STRIDE = (COORDS_PER_VERTEX * 4);

	/**
	 * Each table holds 12 floats, one (s,t) pair for each of the six quad vertices in
	 * mVertexPoints. The flip variants use t replaced by 1-t, so the image is mirrored.
	 */
	private final float mTexturePoints0[] = { 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, };
	private final float mTexturePoints270[] = { 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, };
	private final float mTexturePoints90[] = { 1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, };
	private final float mTexturePoints270flip[] = { 0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, };
	private final float mTexturePoints90flip[] = { 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, };

	/**
	 * Two triangles covering clip space: (-1,-1),(-1,1),(1,1) and (-1,-1),(1,1),(1,-1).
	 */
	private final float mVertexPoints[] = { -1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f, -1.0f, };

	FileOutputStream mOutStream = null;

	public Preview(Context context,boolean isRenderI420Buffer) {
		mContext = context;
		mRunOnDraw = new LinkedList<Runnable>();
		mRunOnDrawEnd = new LinkedList<Runnable>();

		mExternalTextureId = OpenGlUtils.genTexture();
		Preview.isRenderI420Buffer = isRenderI420Buffer;
		initBuffers(isRenderI420Buffer);
	}

	public void onDraw() {
		GLES20.glUseProgram(mProgramId);
		// Runs the queued uploads and uniform sets after glUseProgram, so that glUniform1f calls
		// apply to this program.
		runAll(mRunOnDraw);
		GLES20.glVertexAttribPointer(mTextureHandle, 2, GLES20.GL_FLOAT, false, VERTEX_STRIDE, mTextureBuffer);
		GLES20.glVertexAttribPointer(mVertexHandle, 2, GLES20.GL_FLOAT, false, VERTEX_STRIDE, mVertexBuffer);
		GLES20.glEnableVertexAttribArray(mTextureHandle);
		GLES20.glEnableVertexAttribArray(mVertexHandle);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		if (!isRenderYuvBuffer) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramId, "inputTexture"), 0);
		} else {
			// Y goes on texture unit 0 and chroma on unit 1; only I420 uses a third unit for V,
			// because the NV21 shader declares just two samplers.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureYId);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramId, "SamplerY"), 0);

			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureUId);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramId, "SamplerU"), 1);
			if (isRenderI420Buffer) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureVId);
				GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramId, "SamplerV"), 2);
			}

		}

		// 12 floats divided by 2 per vertex gives 6 vertices, which is the two triangles.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mVertexPoints.length / 2);

		GLES20.glDisableVertexAttribArray(mVertexHandle);
		GLES20.glDisableVertexAttribArray(mTextureHandle);

		runAll(mRunOnDrawEnd);

	}

	public void adjustImageRotation(int rotation) {
		// 180 and other values leave the texture coordinates unchanged; until a listed angle
		// arrives the buffer holds zeros.
		switch (rotation) {
		case 0:
			// put advances the position by 12, so the reset below is what makes the next put
			// overwrite from the start and lets glVertexAttribPointer read from element 0.
			mTextureBuffer.put(mTexturePoints0);
			break;
		case 90:
			mTextureBuffer.put(mTexturePoints90);
			break;
		case 180:
			break;
		case 270:
			mTextureBuffer.put(mTexturePoints270);
			break;
		case -270:
			mTextureBuffer.put(mTexturePoints270flip);
			break;
		case -90:
			mTextureBuffer.put(mTexturePoints90flip);
			break;
		default:
			break;
		}
		mTextureBuffer.position(0);
	}

	private void initBuffers(boolean is420format) {
		// Sized for 12 floats of 4 bytes each. Direct storage in native byte order is required
		// because GL reads the buffer's memory directly.
		ByteBuffer bb = ByteBuffer.allocateDirect(mTexturePoints270.length * 4);
		bb.order(ByteOrder.nativeOrder());
		mTextureBuffer = bb.asFloatBuffer();

		ByteBuffer vbb = ByteBuffer.allocateDirect(mVertexPoints.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(mVertexPoints);
		mVertexBuffer.position(0);

		if (is420format) {
			mFragmentShader = mI420FragmentShader;
		} else {
			mFragmentShader = mNV21FragmentShader;
		}

		mProgramId = ShaderUtil.createProgram(mVertexShader, mFragmentShader);

		mTextureHandle = GLES20.glGetAttribLocation(mProgramId, "inputTexture");
		mVertexHandle = GLES20.glGetAttribLocation(mProgramId, "position");

	}

	protected void initTexelOffsets() {
		mWidthOffsetHandle = GLES20.glGetUniformLocation(mProgramId, "textureWidthOffset");
		mHeightOffsetHandle = GLES20.glGetUniformLocation(mProgramId, "textureHeightOffset");
	}

	private void setOffset() {
		final float horizontalTexelOffsetRatio = getHorizontalTexelOffsetRatio();
		// Turns the ratio into one texel step in texture space; e.g. 1.0 / 480 is about 0.00208.
		// The value is queued and only reaches GL at the next onDraw.
		setFloat(mWidthOffsetHandle, horizontalTexelOffsetRatio / mOutputWidth);
		setFloat(mHeightOffsetHandle, horizontalTexelOffsetRatio / mOutputHeight);
	}

	protected void setFloat(final int location, final float floatValue) {
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				GLES20.glUniform1f(location, floatValue);
			}
		});
	}

	public float getVerticalTexelOffsetRatio() {
		return 1.0f;
	}

	public float getHorizontalTexelOffsetRatio() {
		return 1.0f;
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

	private void runAll(Queue<Runnable> queue) {
		synchronized (queue) {
			// Drains the whole queue under its lock, so Runnables added while a frame is drawing
			// wait for this loop to finish.
			while (!queue.isEmpty()) {
				queue.poll().run();
			}
		}
	}

	public void updateI420Buffer(final ByteBuffer data, final int width, final int height) {
		// Drops this frame while anything is still queued, so at most one upload waits at a time;
		// a pending uniform set from setFloat also causes the drop.
		if (!mRunOnDraw.isEmpty()) {
			return;
		}
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				ByteBuffer MU = ByteBuffer.allocate(width * height / 4);
				ByteBuffer MV = ByteBuffer.allocate(width * height / 4);

				// I420 layout is Y (w*h), then U (w*h/4), then V (w*h/4); for 640x480, U starts at
				// 307200, V at 384000, and each is 76800 bytes. data must have an accessible
				// backing array, since array() is used.
				System.arraycopy(data.array(), width * height, MU.array(), 0, width * height / 4);
				System.arraycopy(data.array(), width * height * 5 / 4, MV.array(), 0, width * height / 4);

				mTextureYId = OpenGlUtils.loadYUVTexture(data, width, height, mTextureYId);
				mTextureUId = OpenGlUtils.loadYUVTexture(MU, width / 2, height / 2, mTextureUId);
				mTextureVId = OpenGlUtils.loadYUVTexture(MV, width / 2, height / 2, mTextureVId);
			}
		});
	}

	public void updateNV21Buffer(final ByteBuffer data, final int width, final int height) {
		if (!mRunOnDraw.isEmpty()) {
			return;
		}

		runOnDraw(new Runnable() {
			@Override
			public void run() {
				int uvstart = width * height;
				byte[] uv = data.array();
				int len = uv.length;
				// The frame needs at least w*h*3/2 bytes (460800 for 640x480); a shorter buffer is
				// skipped without any upload. The interleaved VU plane of w*h/2 bytes starts right
				// after Y and becomes a half-size texture with two bytes per texel.
				int mul = width*height/2 + uvstart;
				if (mul <= len) {
					ByteBuffer MU = ByteBuffer.allocate(width * height / 2);
					System.arraycopy(uv, uvstart, MU.array(), 0, uvstart / 2);
					mTextureYId = OpenGlUtils.loadYUVTexture(data, width, height, mTextureYId);
					mTextureUId = OpenGlUtils.loadUVTexture(MU, width / 2, height / 2, mTextureUId);

				}
			}
		});
	}

	public void updateYV12Buffer(final ByteBuffer data, final int width, final int height) {
		if (!mRunOnDraw.isEmpty()) {
			return;
		}

		runOnDraw(new Runnable() {
			@Override
			public void run() {
				ByteBuffer MU = ByteBuffer.allocate(width * height / 4);
				ByteBuffer MV = ByteBuffer.allocate(width * height / 4);

				// YV12 stores V before U, so the destinations are swapped compared with I420 while
				// the texture roles stay the same.
				System.arraycopy(data.array(), width * height, MV.array(), 0, width * height / 4);
				System.arraycopy(data.array(), width * height * 5 / 4, MU.array(), 0, width * height / 4);

				mTextureYId = OpenGlUtils.loadYUVTexture(data, width, height, mTextureYId);
				mTextureUId = OpenGlUtils.loadYUVTexture(MU, width / 2, height / 2, mTextureUId);
				mTextureVId = OpenGlUtils.loadYUVTexture(MV, width / 2, height / 2, mTextureVId);
			}
		});
	}

	public void setPreviewSize(int width, int height) {
		// Reallocates and re-uploads only on the first call or when the size changes, so repeated
		// calls with the same size are cheap.
		if (mGLRgbBuffer == null || mPreviewWidth != width || mPreviewHeight != height) {
			mPreviewWidth = width;
			mPreviewHeight = height;
			// Zero-filled, so as a Y plane it gives black until the first real frame arrives; it
			// is w*h*4 bytes for the RGBA path.
			mGLRgbBuffer = ByteBuffer.allocate(width * height * 4);
			if (!isRenderYuvBuffer) {
				mTextureId = OpenGlUtils.loadTexture(mGLRgbBuffer, mPreviewWidth, mPreviewHeight, mTextureId);
			} else {
				if (isRenderI420Buffer) {
					ByteBuffer MU = ByteBuffer.allocate(width * height / 4);
					ByteBuffer MV = ByteBuffer.allocate(width * height / 4);
					
					for (int i = 0; i < width * height/4; i++) {
						// The byte -128 is 0x80, which is 128 unsigned, and the shader maps it to
						// 0.5 and then to zero chroma, so the placeholder frame has no colour
						// cast.
						MU.array()[i] = -128;
						MV.array()[i] = -128;
					}
					mTextureYId = OpenGlUtils.loadYUVTexture(mGLRgbBuffer, mPreviewWidth, mPreviewHeight, mTextureYId);
					mTextureUId = OpenGlUtils.loadYUVTexture(MU, mPreviewWidth / 2, mPreviewHeight / 2, mTextureUId);
					mTextureVId = OpenGlUtils.loadYUVTexture(MV, mPreviewWidth / 2, mPreviewHeight / 2, mTextureVId);
				} else {
					ByteBuffer MU = ByteBuffer.allocate(width * height / 2);
					for (int i = 0; i < width * height/2; i++) {
						MU.array()[i] = -128;
					}
					mTextureYId = OpenGlUtils.loadYUVTexture(mGLRgbBuffer, mPreviewWidth, mPreviewHeight, mTextureYId);
					mTextureUId = OpenGlUtils.loadUVTexture(MU, mPreviewWidth / 2, mPreviewHeight / 2, mTextureUId);
				}
			}
		}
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

	public int getExternalTextureId() {
		return mExternalTextureId;
	}

	public int getProgramId() {
		return mProgramId;
	}

	public void onDestroy() {
	}

	public void changePreview(){
		// Flips a static flag, so the change reaches every Preview instance.
		mIsShowBeautyFace = !mIsShowBeautyFace;
	}

	public static void setIsShowBeautyFace(boolean isShow){
		mIsShowBeautyFace = isShow;
	}

	public void setOutputSize(int width, int height) {
		mOutputWidth = width;
		mOutputHeight = height;
		// Queues fresh texel offsets for the new output size.
		setOffset();

	}
}
