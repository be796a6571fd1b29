/*
 * Runs the QR and bar code scan screen from the camera preview, and also decodes a chosen picture.
 * The activity must call onResume and onPause. onResume starts a decode thread and the scan-line
 * animation, and the camera opens once both the thread and the surface exist, whichever comes
 * first. Each preview frame is taken with a one-shot callback: the area under the crop view is
 * decoded on the decode thread, and the callback is armed again on the main thread only after a
 * miss. The decode thread and the picture thread share one reader through the synchronized
 * decode(). Every outcome reaches the ScanListener on the main thread.
 */
package com.tordarix.guanggai.chat.utils.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs the scan screen: the camera preview on the surface, the moving scan line, decoding the part of
 * each preview frame under the crop view, the torch, and decoding a picked picture.
 * Modes: 256 bar codes, 512 QR codes, 768 both.
 */
@SuppressWarnings("deprecation")
public class ScanManager implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Bit flags for scanMode. 0x100 | 0x200 selects both kinds of code.
     */
    public static final int BARCODE_MODE = 0x100;
    public static final int QRCODE_MODE = 0x200;

    private final Activity mActivity;
    private final SurfaceView mPreview;
    private final View mContainer;
    private final View mCropView;
    private final ImageView mScanLine;
    private final ScanListener mListener;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Camera mCamera;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private boolean mHasSurface;
    private boolean mLightOn;
    private volatile boolean mScanning;

    public ScanManager(Activity activity, SurfaceView preview, View container, View cropView,
                       ImageView scanLine, int scanMode, ScanListener listener) {
        mActivity = activity;
        mPreview = preview;
        mContainer = container;
        mCropView = cropView;
        mScanLine = scanLine;
        mListener = listener;
        // Formats are built from the mode bits.
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if ((scanMode & BARCODE_MODE) != 0) {
            formats.addAll(EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
                    BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                    BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        }
        // A mode with neither bit set still scans QR codes, because an empty format set falls
        // through to QR.
        if ((scanMode & QRCODE_MODE) != 0 || formats.isEmpty()) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);
        // Registering here lets surfaceCreated open the camera if the surface appears after
        // onResume.
        preview.getHolder().addCallback(this);
    }

    /**
     * Must be called before the camera can open. The decode thread is created first, because
     * surfaceCreated only opens the camera once that thread exists.
     */
    public void onResume() {
        mDecodeThread = new HandlerThread("scan-decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        // The scan line slides from the top of its parent down to 90% of the parent's height every
        // 4.5 s, restarting from the top each time.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(4500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        mScanLine.startAnimation(animation);
        // If the surface already exists, surfaceCreated will not fire again, so the camera opens
        // here.
        if (mHasSurface) {
            openCamera(mPreview.getHolder());
        }
    }

    /**
     * Clearing mScanning first makes any decode result still on its way be dropped on the main
     * thread.
     */
    public void onPause() {
        mScanning = false;
        mScanLine.clearAnimation();
        if (mCamera != null) {
            // The preview callback is removed before the camera is released, so no frame arrives
            // for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            // The torch goes off with the released camera, so the flag is reset to match.
            mLightOn = false;
        }
        if (mDecodeThread != null) {
            mDecodeThread.quit();
            mDecodeThread = null;
        }
    }

    /**
     * On any failure the half-opened camera is released and the listener gets scanError with a
     * permission hint instead of an exception.
     */
    private void openCamera(SurfaceHolder holder) {
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IllegalStateException("no camera");
            }
            // The portrait screen shows the landscape sensor turned by 90°. cropRect works in that
            // turned frame.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            Camera.Parameters parameters = mCamera.getParameters();
            // Continuous focus is set only where the camera supports it. Other cameras keep their
            // default focus mode.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            mCamera.startPreview();
            mScanning = true;
            // One-shot: only a single frame is delivered per arm, so at most one frame waits to be
            // decoded at a time.
            mCamera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            mListener.scanError(new Exception("相机打开出错，请检查是否被禁止了该权限！"));
        }
    }

    /**
     * Runs when a one-shot frame arrives. The decode work is posted to the decode thread and the
     * outcome is handled on the main thread.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // A frame that arrives after onPause, or before the decode thread exists, is dropped and
        // the callback is not armed again.
        if (!mScanning || mDecodeHandler == null) {
            return;
        }
        final Camera.Size size = camera.getParameters().getPreviewSize();
        final Rect crop = cropRect(size.width, size.height);
        // The crop is computed on the main thread because it reads view positions. Only the
        // decoding moves to the decode thread.
        mDecodeHandler.post(() -> {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    crop.left, crop.top, crop.width(), crop.height(), false);
            Result result = decode(source);
            // The outcome goes back to the main thread, where mCamera and the listener are
            // handled.
            mMainHandler.post(() -> {
                // The scan may have been paused, or the camera released, while the frame was being
                // decoded. Such a result is dropped.
                if (!mScanning || mCamera == null) {
                    return;
                }
                // A miss arms the next frame. This keeps the loop going one frame at a time.
                if (result == null) {
                    mCamera.setOneShotPreviewCallback(this);
                    return;
                }
                // A hit stops the loop. The callback is not armed again until the camera is
                // reopened.
                mScanning = false;
                Bundle bundle = new Bundle();
                bundle.putInt("width", crop.width());
                bundle.putInt("height", crop.height());
                mListener.scanResult(result, bundle);
            });
        });
    }

    /** The crop view's area in preview-frame pixels (the frame is landscape, the screen portrait). */
    private Rect cropRect(int frameWidth, int frameHeight) {
        int[] crop = new int[2];
        int[] container = new int[2];
        mCropView.getLocationInWindow(crop);
        mContainer.getLocationInWindow(container);
        // The crop view's offset inside the container, in screen pixels.
        int left = crop[0] - container[0];
        int top = crop[1] - container[1];
        int containerWidth = Math.max(1, mContainer.getWidth());
        int containerHeight = Math.max(1, mContainer.getHeight());
        // Screen axes map onto the turned frame: the screen's top offset becomes the frame x and
        // its left offset becomes the frame y. With a 1080x1920 container, a 1920x1080 frame and a
        // 600x600 crop view at left 240, top 480, the result is x 480, y 240, width 600, height
        // 600.
        int x = top * frameWidth / containerHeight;
        int y = left * frameHeight / containerWidth;
        int width = mCropView.getHeight() * frameWidth / containerHeight;
        int height = mCropView.getWidth() * frameHeight / containerWidth;
        Rect rect = new Rect(x, y, x + width, y + height);
        // intersect() clips the rectangle to the frame. An empty rectangle, or one wholly outside
        // the frame, falls back to the whole frame.
        if (rect.isEmpty() || !rect.intersect(0, 0, frameWidth, frameHeight)) {
            rect.set(0, 0, frameWidth, frameHeight);
        }
        return rect;
    }

    /**
     * Synchronized because the preview decode thread and the picture thread share mReader. Any
     * decode exception, such as no code found, becomes null.
     */
    private synchronized Result decode(LuminanceSource source) {
        try {
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            return null;
        } finally {
            // The reader is reset after every attempt, hit or miss, so state from one frame does
            // not carry into the next.
            mReader.reset();
        }
    }

    /** Decodes the code in the picture at path. */
    public void scanningImage(final String path) {
        // Runs on its own thread so that reading the file and decoding it stay off the main
        // thread.
        new Thread(() -> {
            Result result = null;
            if (path != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // inSampleSize is the longer side divided by 1024 in integer math, and at least 1.
                // A 4000x3000 picture gets 3, and anything under 2048 pixels on its longer side is
                // read at full size.
                options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap != null) {
                    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    result = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
                }
            }
            final Result found = result;
            // A null path, an unreadable picture and a picture with no code all end in scanError.
            mMainHandler.post(() -> {
                if (found == null) {
                    mListener.scanError(new Exception("图片有误，或者图片模糊！"));
                } else {
                    // A hit from a picture also stops the preview loop. Its Bundle is empty
                    // because no crop was used.
                    mScanning = false;
                    mListener.scanResult(found, new Bundle());
                }
            });
        }).start();
    }

    /**
     * Does nothing while no camera is open. Each call flips the torch between on and off.
     */
    public void switchLight() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // The flag flips before the parameters are written. If setParameters throws, the flag
        // already shows the new state.
        mLightOn = !mLightOn;
        parameters.setFlashMode(mLightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        // The camera opens only between onResume and onPause, when the decode thread exists, and
        // only once.
        if (mDecodeThread != null && mCamera == null) {
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here. The camera is released in onPause.
        mHasSurface = false;
    }
}
