/*
 * Owns one Camera and at most one MediaRecorder, and both follow the facing field, which selects
 * the camera id. openCamera releases any open camera before opening the one for the current facing
 * and starting preview on the given SurfaceTexture, so changeCameraFacing only has to flip facing
 * and reopen. Recording runs only when cameraType is 1 and a camera is open. startMediaRecord
 * hands the unlocked camera to the recorder, and stopMediaRecord releases the recorder and locks
 * the camera back for preview and photos.
 */
package cn.xiaoneng.video.camera;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.TextureView;

/**
 * The camera of the photo/video screen (android.hardware.Camera): preview on a TextureView,
 * photo, zoom, front/back switch and recording (type 1 = photo and video, 0 = photo only).
 */
public class CameraManager {

    private final Application context;
    private Camera camera;
    private MediaRecorder recorder;
    private TextureView textureView;
    /**
     * Starts as the back camera; changeCameraFacing flips it, and cameraId() and the recording
     * orientation read it.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Set through setCameraType; startMediaRecord does nothing unless it is 1.
     */
    private int cameraType;

    public CameraManager(Application context) {
        this.context = context;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public boolean isCameraFrontFacing() {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void openCamera(SurfaceTexture surface, int width, int height) {
        // Releasing first means that a repeated openCamera call, as on a facing switch, never
        // leaves two cameras held.
        closeCamera();
        camera = Camera.open(cameraId());
        if (camera == null) {
            return;
        }
        try {
            // Rotates only the on-screen preview by 90 degrees for portrait display; the picture
            // data is rotated separately when it is saved.
            camera.setDisplayOrientation(90);
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restartPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void changeCameraFacing(SurfaceTexture surface, int width, int height) {
        // The new facing is stored before reopening, so cameraId() inside openCamera picks the
        // other camera.
        facing = isCameraFrontFacing() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        openCamera(surface, width, height);
    }

    public void takePhoto(Camera.PictureCallback callback) {
        if (camera != null) {
            camera.takePicture(null, null, callback);
        }
    }

    /**
     * One zoom step in (true) or out (false).
     */
    public void handleZoom(boolean zoomIn) {
        if (camera == null) {
            return;
        }
        Camera.Parameters p = camera.getParameters();
        if (p == null || !p.isZoomSupported()) {
            return;
        }
        // Moves one step, and the range check keeps the zoom within 0 to getMaxZoom(), e.g. zoom 0
        // with zoomIn false gives -1, so nothing changes.
        int zoom = p.getZoom() + (zoomIn ? 1 : -1);
        if (zoom >= 0 && zoom <= p.getMaxZoom()) {
            p.setZoom(zoom);
            camera.setParameters(p);
        }
    }

    public void startMediaRecord(String path) throws Exception {
        if (camera == null || cameraType != 1) {
            return;
        }
        // The camera has to be unlocked before MediaRecorder.setCamera can drive it;
        // stopMediaRecord locks it again.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setProfile(CamcorderProfile.get(cameraId(), CamcorderProfile.QUALITY_480P));
        // The output rotation follows the sensor direction, 90 for the back camera and 270 for the
        // front one, the same angles FileUtils.savePhoto uses for photos.
        recorder.setOrientationHint(isCameraFrontFacing() ? 270 : 90);
        recorder.setOutputFile(path);
        recorder.prepare();
        recorder.start();
    }

    public void stopMediaRecord() {
        if (recorder != null) {
            try {
                // stop() throws a RuntimeException when no valid data was recorded, e.g. when it
                // is called right after starting; catching it lets the recorder still be released.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            // Takes the camera back from the recorder so that preview and photos can continue.
            camera.lock();
        }
    }

    public void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private int cameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // Falls back to camera 0 when no camera has the requested facing.
        return 0;
    }
}
