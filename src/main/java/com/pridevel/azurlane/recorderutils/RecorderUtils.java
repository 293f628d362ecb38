/*
 * Records the screen with microphone audio into an MP4 file, then publishes the file to the
 * device's media collection. All state sits in static fields, so only one recording is handled at
 * a time. Calls must come in order: init, then setupVideo and setFileName, then prepareRecorder,
 * then the screen-capture result passed to OnScreenCaptureActivityResult, and finally
 * stopRecording or cleanUpRecorder. The MediaRecorder's input surface receives a mirrored virtual
 * display from a MediaProjection. From Android Q on, the capture result goes to RecordService and
 * the file is later copied into the shared video collection; below Q the file is written to the
 * public Movies folder and scanned.
 */
package com.pridevel.azurlane.recorderutils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.URLConnection;

public class RecorderUtils {
    /**
     * Set by createVirtualDisplay and released by stopRecording or cleanUpRecorder.
     */
    public static VirtualDisplay mVirtualDisplay;
    private static MediaRecorder mRecorder;
    public static MediaProjectionManager mProjectionManager;
    public static MediaProjection mMediaProjection;

    private static DisplayMetrics mDisplayMetrics;
    private static Activity mActivity;
    /**
     * Folder the MP4 is written to, set only by init; setFileName reads it, so init must run
     * first.
     */
    private static String mGalleryPath;

    private static String mFilename;
    private static String mFilePath;
    private static String mGameObject;
    private static String mMethodName;

    /**
     * Set by setupVideo and used for both the recorder's video size and the virtual display, so
     * the mirrored frames match the encoded ones.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int mBitRate;
    private static int mFps;

    public static void init(Activity activity) {
        // MediaProjection needs Lollipop, so on older versions this returns with every field left
        // unset.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        mDisplayMetrics = new DisplayMetrics();
        mActivity = activity;
        // The density from these metrics becomes the dpi of the virtual display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mProjectionManager = (MediaProjectionManager) activity.getSystemService
                (Context.MEDIA_PROJECTION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q on, the recording goes to app-specific storage, and stopRecording later
            // copies it into the shared collection.
            mGalleryPath = activity.getExternalFilesDir("").getAbsolutePath();
        }else {
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);


            // 尝试创建Movies目录
            if (!file.exists()) {
                // mkdir creates only this last folder level.
                file.mkdir();
            }

            mGalleryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
        }
    }

    public static void startRecording() {}

    public static void OnScreenCaptureActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Must equal the request code used in shareScreen; results with any other code are
        // ignored.
        final int REQUEST_CODE_SCREEN_CAPTURE = 200;
        if (requestCode == REQUEST_CODE_SCREEN_CAPTURE) {
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(activity, "Can't init recorder", Toast.LENGTH_SHORT).show();
            } else {
                // From Q on, the result is forwarded to RecordService as the extras "code" and
                // "data", and nothing else is started here.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    // Create an Intent for the Foreground Service
                    Intent serviceIntent = new Intent(mActivity, RecordService.class);
                    // Pass the result code and data to the Foreground Service
                    serviceIntent.putExtra("code", resultCode);
                    serviceIntent.putExtra("data", data);
                    mActivity.startForegroundService(serviceIntent);
                }else {
                    // Below Q the projection is created here; prepareRecorder must have run,
                    // because the display renders into mRecorder's surface and start follows at
                    // once.
                    mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
                    mVirtualDisplay = createVirtualDisplay();
                    mRecorder.start();
                }
            }
        }
    }

    /**
     * Starts a recorder that is already prepared and wired to a virtual display, as shareScreen
     * leaves it when a projection already exists.
     */
    public static void startRecording2() {
        mRecorder.start();
    }

    public static void stopRecording(Activity activity) {
        // Precondition: recording is running, because mVirtualDisplay and mRecorder are used
        // without null checks; cleanUpRecorder covers the other cases.
        mVirtualDisplay.release();
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent serviceIntent = new Intent(mActivity, RecordService.class);
            mActivity.stopService(serviceIntent);
            // The copy runs on a background thread, so this method returns before the file reaches
            // the collection.
            copy();
        } else {
            // Below Q the file already sits in the public Movies folder, so a scan is enough to
            // make media apps see it.
            MediaScannerConnection.scanFile(activity, new String[] {
                            mFilePath },
                    null,
                    null);
        }
    }

    public static void setupVideo(int videoWidth, int videoHeight, int bitRate, int frameRate) {
        screenWidth = videoWidth;
        screenHeight = videoHeight;
        mBitRate = bitRate;
        mFps = frameRate;
    }

    public static void setFileName(String filename) {
        mFilename = filename;
        // With a gallery path of /x/Movies and filename clip, the path becomes /x/Movies/clip.mp4;
        // initRecorder writes here, so this must run before prepareRecorder.
        mFilePath = mGalleryPath + "/" + filename + ".mp4";
    }

    public static void setCallback(String object, String method) {
        mGameObject = object;
        mMethodName = method;
    }

    public static void prepareRecorder(Activity activity) {
        try {
            initRecorder();
            shareScreen(activity);
        } catch (IOException e) {
            // If prepare throws, the error is only printed, mRecorder stays created but
            // unprepared, and no capture is requested.
            e.printStackTrace();
        }
    }

    /**
     * Each resource is null-checked and the recorder is released without stop, so this can run
     * whether or not recording began; the output file is neither copied nor scanned.
     */
    public static void cleanUpRecorder() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent serviceIntent = new Intent(mActivity, RecordService.class);
            mActivity.stopService(serviceIntent);
        }
    }

    private static void shareScreen(Activity activity) {
        // With no projection yet, the system consent dialog is shown and the flow continues in
        // OnScreenCaptureActivityResult.
        if (mMediaProjection == null) {
            final int REQUEST_CODE_SCREEN_CAPTURE = 200;
            activity.startActivityForResult(
                    mProjectionManager.createScreenCaptureIntent(),
                    REQUEST_CODE_SCREEN_CAPTURE
            );
            return;
        }
        // With a projection already held, only the display is created; the recorder is not started
        // here.
        mVirtualDisplay = createVirtualDisplay();
    }

    public static VirtualDisplay createVirtualDisplay() {
        // Mirrors the screen into mRecorder's input surface, so initRecorder must have run first;
        // the size comes from setupVideo and the density from init.
        return mMediaProjection.createVirtualDisplay("AndroidUtils",
                screenWidth, screenHeight, mDisplayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mRecorder.getSurface(), null, null);
    }

    private static void initRecorder() throws IOException {
        // MediaRecorder needs its sources before the output format, and the format, file, size and
        // encoders before prepare; setting them in another order throws IllegalStateException.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.setVideoSize(screenWidth, screenHeight);
        mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
        mRecorder.setVideoEncodingBitRate(mBitRate);
        mRecorder.setVideoFrameRate(mFps);
        mRecorder.prepare();
    }

    public static void copyPictureToAlbum(final String filename, final byte[] data) {
        // On a background thread, writes the bytes to app-specific storage as <filename>.jpg, then
        // passes that path to the overload below; any exception is only printed.
        new Thread() {
            @Override
            public void run() {
                String filePath = mActivity.getExternalFilesDir("") + "/" + filename + ".jpg";
                File file = new File(filePath);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(data, 0, data.length);
                    fos.flush();
                    fos.close();
                    copyPictureToAlbum(file.getAbsolutePath(), filename);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The finally block deletes the input file in every case, including when insertImage throws,
     * so the input is treated as a temporary copy.
     */
    public static void copyPictureToAlbum(String input, String name) {
        try {
            MediaStore.Images.Media.insertImage(
                    mActivity.getContentResolver(), input, name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            File file = new File(input);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private static void copy() {
        // Its own thread keeps the sleep and the copy off the caller; an interrupt during the
        // sleep skips the copy and leaves the file in place.
        new Thread() {
            @Override
            public void run() {
                // 复制前休眠一下
                try {
                    sleep(500);
                    copyToAlbum();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private static void copyToAlbum() {
        File file = new File(mFilePath);
        // With no file there is nothing to publish, and nothing is deleted.
        if (!file.exists()) {
            return;
        }
        String mimeType = getMimeType(file);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        // The entry goes to the DCIM folder of the shared video collection, named like the source,
        // for example clip.mp4.
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        Uri external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        ContentResolver resolver = mActivity.getContentResolver();
        Uri insertUri = resolver.insert(external, values);

        // Both streams are closed when the copy ends; closing the output commits the entry.
        try (BufferedInputStream inputStream =
                    new BufferedInputStream(new FileInputStream(file));
             OutputStream outputStream = insertUri != null ? resolver.openOutputStream(insertUri) : null) {

            if (outputStream != null) {
                int read;
                // Copies 4 KB at a time until read returns -1 at end of file.
                byte[] buffer = new byte[1024 * 4];
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The source is deleted in every case, including when insert returned null or the copy
            // failed.
            file.delete();
        }
    }

    public static String getMimeType(File file) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        // The type is looked up from the file name through the JDK's built-in table.
        return fileNameMap.getContentTypeFor(file.getName());
    }

    private static void discardVideo() {
        File file = new File(mFilePath);
        file.delete();
    }
}
