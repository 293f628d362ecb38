/*
 * Records the screen to an MP4 file with a MediaRecorder fed by a MediaProjection virtual display,
 * through one instance in inst. Init comes first, then the video settings and the file path. Start
 * opens RecordActivity for user consent, whose result arrives in OnScreenCaptureActivityResult.
 * From Q that method starts RecordService, which calls StartRecordingFromServer once in the
 * foreground; below Q it records directly. Stop releases the display, projection and recorder,
 * reports to the callback and clears it.
 */
package com.ys.screenrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;

import java.io.IOException;

public class RecordTool {
    /**
     * Static flag: Start does nothing while it is true, and Stop always resets it.
     */
    private static boolean isRecording;
    public static boolean IsRecording() { return isRecording; }

    public static final String Screen_Capture_Intent_Key = "Screen_Capture_Intent_Key";

    public static RecordTool inst;
    public static RecordTool GetInstance() {
        return inst;
    }

    private Activity playerActivity;
    public RecordTool(Activity playerAct) {
        this.playerActivity = playerAct;
        // Used for mediaProjection.createVirtualDisplay
        DisplayMetrics dm = new DisplayMetrics();
        // The default display's density is read once, here, and used for every virtual display
        // created later.
        this.playerActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        densityDpi = dm.densityDpi;

        mediaProjectionManager = (MediaProjectionManager) this.playerActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }
    public static void Init(Activity playerAct) {
        inst = new RecordTool(playerAct);
    }

    private RecordCallBack callBack;
    public static void SetCallBack(RecordCallBack callBack) {
        inst.callBack = callBack;
    }
    public static RecordCallBack GetCallBack() {
        return inst.callBack;
    }
    public static void ClearCallBack() {
        inst.callBack = null;
    }

    private int screenWidth;
    private int screenHeight;
    private int densityDpi;
    private int bitRate;
    private int fps;
    /**
     * Width and height set both the recorder's video size and the virtual display, so the frames
     * fit the encoder; all four values must be set before Start.
     */
    public static void SetVideoInfo(int screenWidth, int screenHeight, int bitRate, int fps) {
        RecordTool inst = RecordTool.GetInstance();
        inst.screenWidth = screenWidth;
        inst.screenHeight = screenHeight;
        inst.bitRate = bitRate;
        inst.fps = fps;
    }

    // Used for createVirtualDisplay
    public String VirtualDisplayName = "ScreenRecorder";
    /**
     * AUTO_MIRROR makes the virtual display show the content of the default display.
     */
    public int VituralDisplayFlag = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;
    public static void SetVituralDisplayInfo(String name, int flag) {
        RecordTool inst = RecordTool.GetInstance();
        inst.VirtualDisplayName = name;
        inst.VituralDisplayFlag = flag;
    }

    /**
     * Extra keys shared by StartServer, which writes them, and StartRecordingFromServer, which
     * reads them.
     */
    public static final String IntentCodeStr = "code";
    public static final String IntentDataStr = "data";

    public String NotiContentTitle = "Recording";
    /**
     * The notification id passed to startForeground, which must be non-zero.
     */
    public int StartForegroundID = 101;
    public static void SetServerInfo(String contentTitle, int foregroundID) {
        RecordTool inst = RecordTool.GetInstance();
        inst.NotiContentTitle = contentTitle;
        inst.StartForegroundID = foregroundID;
    }

    private MediaProjection mediaProjection;
    private MediaProjectionManager mediaProjectionManager;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder mediaRecorder;
    private String outputFilePath;
    public static void SetVideoFilePath(String filePath) {
        RecordTool.GetInstance().outputFilePath = filePath;
    }
    /**
     * The capture intent travels as a parcelable extra so that RecordActivity can launch it and
     * receive the consent result.
     */
    public static void Start() {
        if(isRecording == false) {
            Intent intent = new Intent(RecordTool.GetInstance().playerActivity, RecordActivity.class);
            intent.putExtra(RecordTool.Screen_Capture_Intent_Key, RecordTool.GetInstance().mediaProjectionManager.createScreenCaptureIntent());
            RecordTool.GetInstance().playerActivity.startActivity(intent);
        }
    }

    /**
     * The callback gets true if StopRecording returned and false if it threw. In both cases the
     * flag is reset and the callback cleared, so the next session needs SetCallBack again.
     */
    public static void Stop() {
        try {
            RecordTool.GetInstance().StopRecording();
            RecordCallBack callBack = RecordTool.GetInstance().callBack;
            if(callBack != null) {
                callBack.OnScreenRecordFinish(true);
            }
        }
        catch (Exception ex) {
            logd(ex.getMessage());
            RecordCallBack callBack = RecordTool.GetInstance().callBack;
            if(callBack != null) {
                callBack.OnScreenRecordFinish(false);
            }
        }
        finally {
            isRecording = false;
            ClearCallBack();
        }
    }

    /**
     * The order matters: the recorder is prepared first because the virtual display draws into its
     * surface, and start comes only after that display exists.
     */
    public void StartRecording(int resultCode, Intent data) {
        createRecorder();
        mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
        createVirtualDisplay();
        mediaRecorder.start();
    }
    /**
     * MediaRecorder.stop throws if no frames arrived; the recorder is still released and the
     * service stopped, then the throw reaches Stop, which catches it and reports false.
     */
    public void StopRecording() {
        // A failed stop is held here so that the display, projection and recorder are all released
        // before it is thrown.
        RuntimeException stopFailure = null;
        if (virtualDisplay != null) {
            // Released in this order: first the display, then the projection that feeds it, then
            // the recorder it draws into.
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                stopFailure = e;
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }

        // From Q on, recording lives in RecordService, which is stopped here; below Q the file of
        // a recorder that stopped well is passed to the media scanner so galleries list it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent recordServerIntent = new Intent(playerActivity, RecordService.class);
            playerActivity.stopService(recordServerIntent);
        } else if (stopFailure == null) {
            MediaScannerConnection.scanFile(
                    playerActivity,
                    new String[]{outputFilePath},
                    null,
                    null
            );
        }
        if (stopFailure != null) {
            throw stopFailure;
        }
    }

    public void StartRecordingFromServer(Intent recordServerIntent) {
        // A missing code reads as 0, which is not RESULT_OK.
        int resultCode = recordServerIntent.getIntExtra(IntentCodeStr, 0);
        Intent data = recordServerIntent.getParcelableExtra(IntentDataStr);
        StartRecording(resultCode, data);
    }

    public void StartServer(int resultCode, Intent data) {
        Intent recordServerIntent = new Intent(playerActivity, RecordService.class);
        recordServerIntent.putExtra(IntentCodeStr, resultCode);
        recordServerIntent.putExtra(IntentDataStr, data);
        // Called only on the Q path, and Q is later than O, so this check always passes there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            playerActivity.startForegroundService(recordServerIntent);
        }
    }

    public void OnScreenCaptureActivityResult(ActivityResult result) {
        int resultCode = result.getResultCode();
        Intent data = result.getData();

        // The callback sees the raw result code even when the user declined.
        if (callBack != null) {
            callBack.OnStartActResult(resultCode);
        }

        // RESULT_OK is -1, and a cancel gives 0. In that case a toast is shown and no start event
        // is sent.
        if (resultCode != Activity.RESULT_OK) {
            toastShort("Can't init recorder.");
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later, recording begins later inside the service, so the true reported
                // below means the service was asked to start. Errors raised there do not reach
                // this catch.
                StartServer(resultCode, data);
            } else {
                StartRecording(resultCode, data);
            }

            if(callBack != null) {
                isRecording = true;
                callBack.OnScreenRecordStart(true);
            }
        } catch (Exception ex) {
            logd(ex.getMessage());
            if (callBack != null) {
                callBack.OnScreenRecordStart(false);
            }
        }
    }

    /**
     * MediaRecorder needs this order: sources, then output format, then file, size, encoders and
     * rates, with prepare last. A call out of order throws IllegalStateException.
     */
    private void createRecorder() {
        mediaRecorder = new MediaRecorder();
        // Set the audio and video sources
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        // Set the file to write the audio and video data to
        mediaRecorder.setOutputFile(outputFilePath);

        mediaRecorder.setVideoSize(screenWidth, screenHeight);

        // Specify the audio encoder and video encoder to use for encoding
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);

        // Set the video bit rate and frame rate
        mediaRecorder.setVideoEncodingBitRate(bitRate);
        mediaRecorder.setVideoFrameRate(fps);

        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            // The checked IOException is wrapped so it propagates unchecked. Below Q it reaches
            // the catch in OnScreenCaptureActivityResult, which reports false.
            throw new RuntimeException(e);
        }
    }
    private void createVirtualDisplay() {
        // The display renders into the recorder's input surface at the configured size and the
        // measured density, with no display callback or handler.
        virtualDisplay = mediaProjection.createVirtualDisplay(
                VirtualDisplayName, screenWidth, screenHeight, densityDpi,
                VituralDisplayFlag,
                mediaRecorder.getSurface(), null, null);
    }

    private void toastShort(String msg) {
        Toast.makeText(playerActivity, msg, Toast.LENGTH_SHORT).show();
    }

    private static void logd(String mesage) {
        Log.d("RecordTool", mesage);
    }
}
