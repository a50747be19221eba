/*
 * Shows the camera picture in a SurfaceView and takes photos. The SurfaceHolder callbacks attach
 * the surface, pick the sizes and start the preview, or report failure through
 * PreviewReadyCallback. Any failure, surfaceDestroyed or stopPreview releases the camera and sets
 * mCamera to null. After that the view does nothing more until a new one is built. autoFocus is
 * meant for a running preview.
 */
package jp.co.vellato.android.mangafucamera.widgetEx;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

import jp.co.vellato.android.extension.hardware.CameraSupport22;

/**
 * The camera preview. The camera that faces cameraId (0: back, 1: front) is opened at once, so
 * that its sizes can be read before the surface exists; when the surface is ready the preview
 * starts in portrait on the largest 4:3 size, with the picture size set to one the app decodes.
 * The view itself takes a portrait 3:4 size that fits its container.
 */
public class SodaCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Tells the owner that the preview started, with the surface's size, or that it couldn't
     * start; both calls come from the SurfaceHolder callbacks.
     */
    public interface PreviewReadyCallback {
        void onPreviewReady(int width, int height);

        void onError(Exception e);
    }

    /**
     * The picture widths that ActivityCamera decodes, in the order they are preferred.
     */
    private static final int[] PICTURE_WIDTHS = {640, 800, 1280, 1600};

    /**
     * Null when no camera was found, or after release; every method checks it first.
     */
    private Camera mCamera;
    private PreviewReadyCallback mCallback;

    public SodaCameraPreview(Context context, int cameraId) {
        super(context);
        CameraSupport22 support = CameraSupport22.getInstance();
        // When getNumberOfCameras returns -1, Camera.open() takes the default camera without
        // looking at its direction.
        if (support.getNumberOfCameras() == -1) {
            mCamera = Camera.open();
        } else {
            int index = findCamera(cameraId);
            // If no camera faces cameraId, mCamera stays null and surfaceCreated then reports the
            // error.
            if (index != -1) {
                mCamera = support.openWithCameraID(index);
            }
        }
        // Registering here means surfaceCreated and surfaceChanged come after the camera is
        // opened.
        getHolder().addCallback(this);
    }

    public void setOnPreviewReady(PreviewReadyCallback callback) {
        mCallback = callback;
    }

    /**
     * Returns the index of the first camera that faces direction, or -1.
     */
    private static int findCamera(int direction) {
        CameraSupport22 support = CameraSupport22.getInstance();
        CameraSupport22.CameraInfo22 info = support.createCameraInfo22();
        int count = support.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            // info is reused for every index; a camera whose info can't be read is skipped.
            if (support.getCameraInfo(i, info) && support.getDirectionOfCameraInfo(info) == direction) {
                return i;
            }
        }
        return -1;
    }

    public int getNumberOfCameras() {
        return CameraSupport22.getInstance().getNumberOfCameras();
    }

    public boolean isAvailableCamera(int direction) {
        return findCamera(direction) != -1;
    }

    public List<Camera.Size> getSupportPreviewSizes() {
        return mCamera == null ? null : mCamera.getParameters().getSupportedPreviewSizes();
    }

    public List<Camera.Size> getSupportPictureSizes() {
        return mCamera == null ? null : mCamera.getParameters().getSupportedPictureSizes();
    }

    public boolean isAvailablePreviewSize() {
        return findPreviewSize() != null;
    }

    public boolean isAvailablePictureSize() {
        return findPictureSize() != null;
    }

    /**
     * The largest 4:3 preview size, or null.
     */
    private Camera.Size findPreviewSize() {
        Camera.Size found = null;
        List<Camera.Size> sizes = getSupportPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // width*3 == height*4 holds for 4:3 sizes: 640x480 gives 1920 == 1920, while
                // 1280x720 gives 3840 against 2880 and is skipped. Among the matches, the widest
                // wins whatever the list order.
                if (size.width * 3 == size.height * 4 && (found == null || size.width > found.width)) {
                    found = size;
                }
            }
        }
        return found;
    }

    /**
     * The first 4:3 picture size of PICTURE_WIDTHS that the camera offers, or null.
     */
    private Camera.Size findPictureSize() {
        List<Camera.Size> sizes = getSupportPictureSizes();
        if (sizes != null) {
            // The outer loop runs over PICTURE_WIDTHS, so their order wins: a camera offering both
            // 1600x1200 and 800x600 gets 800x600.
            for (int width : PICTURE_WIDTHS) {
                for (Camera.Size size : sizes) {
                    // height*4 == width*3 asks for exactly 4:3; for example, a width of 800 needs
                    // a height of 600.
                    if (size.width == width && size.height * 4 == width * 3) {
                        return size;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Takes the portrait 3:4 size that fits the container: its width, or its height where it is
     * too short for that width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Compares the ratios without dividing. For 1080x1920, 4320 > 5760 is false, so height
        // becomes 1080*4/3 = 1440. For 1080x1200, 4320 > 3600 is true, so width becomes 900 and
        // the view is 900x1200.
        if (width * 4 > height * 3) {
            width = height * 3 / 4;
        } else {
            height = width * 4 / 3;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mCamera == null) {
                throw new IOException("the camera could not be opened");
            }
            // setPreviewDisplay can throw IOException; a null camera is sent down the same path so
            // that both report through onError.
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // The camera is released here, so surfaceChanged returns at once afterwards.
            stopPreview();
            if (mCallback != null) {
                mCallback.onError(e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null) {
            return;
        }
        Camera.Size previewSize = findPreviewSize();
        Camera.Size pictureSize = findPictureSize();
        // Without both sizes, the camera is released and the preview never starts.
        if (previewSize == null || pictureSize == null) {
            stopPreview();
            if (mCallback != null) {
                mCallback.onError(new IllegalStateException("no usable preview or picture size"));
            }
            return;
        }
        // The preview size can only be changed while the preview is stopped.
        mCamera.stopPreview();
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        mCamera.setParameters(parameters);
        // Turns the image 90 degrees so the sensor's landscape picture fills the portrait view.
        mCamera.setDisplayOrientation(90);
        mCamera.startPreview();
        if (mCallback != null) {
            // The preview's size on the screen.
            mCallback.onPreviewReady(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }

    /**
     * Focuses, then takes the picture, whether the focus was found or not.
     */
    public void autoFocus(final Camera.PictureCallback jpeg, final Camera.ShutterCallback shutter) {
        if (mCamera != null) {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // success is ignored, so takePicture runs after any focus result; there is no
                    // raw callback, and jpeg gets the compressed data.
                    camera.takePicture(shutter, null, jpeg);
                }
            });
        }
    }

    /**
     * Stops the preview and releases the camera.
     */
    public void stopPreview() {
        if (mCamera != null) {
            // The camera is stopped before release; after release the Camera object can't be used,
            // hence the null.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void stop() {
        // Same as stopPreview.
        stopPreview();
    }
}
