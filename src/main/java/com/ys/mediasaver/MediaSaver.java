/*
 * Copies an existing media file into shared storage so that gallery apps can see it. Init must be
 * called with an activity, and its content resolver is used from Android Q on; later Init calls
 * keep the first activity. The video and image methods choose a route by SDK level. Below Q they
 * hand off to copyFileWithStream, which writes a plain file under the external storage root. From
 * Q on they insert a MediaStore entry and stream the bytes into it. Failures are logged or
 * printed, except a failed copy below Q, which throws.
 */
package com.ys.mediasaver;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.URLConnection;

public class MediaSaver {
    private static Activity activity;
    private static String tag = "MediaSaver";

    private static void logd(final String string){
        Log.d(tag, string);
    }

    public static void Init(final Activity activity){
        // Only the first activity is kept; later calls return without replacing it.
        if(MediaSaver.activity != null) return;
        MediaSaver.activity = activity;
    }

    public static int GetSDKCode(){
        return Build.VERSION.SDK_INT;
    }


    /**
     * The content type comes from the file name through the JDK's built-in map, and callers get
     * whatever it returns for an unknown name.
     */
    public static String GetMimeType(File file) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        return fileNameMap.getContentTypeFor(file.getName());
    }

    // Environment.DIRECTORY_DCIM = "DCIM"
    // Environment.DIRECTORY_MOVIES = "Movies"
    private static void CopyVideoPublicDir(String absoluteFilePath, String MediaStoreDir) {
        logd("源文件路径:" + absoluteFilePath);
        logd("公共文件夹:" + MediaStoreDir);

        File file = new File(absoluteFilePath);

        // A missing source is only logged. Below Q, copyFileWithStream then throws a
        // RuntimeException; from Q on, FileInputStream throws and the catch prints it and removes
        // the inserted entry.
        if(!new File(absoluteFilePath).exists()){
            logd("源文件不存在:" + absoluteFilePath);
        }

        // Below Q, MediaStoreDir is used as a folder under the external storage root, so "Movies"
        // gives <root>/Movies/<name>.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            copyFileWithStream(absoluteFilePath, MediaStoreDir);
            return;
        }

        String mimeType = GetMimeType(file);

        ContentValues values = new ContentValues();
        // Named after the source file and placed under the relative folder MediaStoreDir in the
        // video collection.
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, MediaStoreDir);
        Uri external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        ContentResolver resolver = activity.getContentResolver();
        Uri insertUri = resolver.insert(external, values);

        // Both streams are closed when the copy ends; closing the output commits the entry.
        // A null insert URI means nothing is written and no error is raised.
        try (BufferedInputStream inputStream =
                    new BufferedInputStream(new FileInputStream(file));
             OutputStream outputStream = insertUri != null ? resolver.openOutputStream(insertUri) : null) {

            if (outputStream != null) {
                int read = 0;
                // Copies 4 KB at a time until read returns -1.
                byte[] buffer = new byte[1024 * 4];
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The entry inserted above would stay empty.
            if (insertUri != null) {
                resolver.delete(insertUri, null, null);
            }
        }
    }

    private static void CopyImagePublicDir(String absoluteFilePath, String MediaStoreDir) {
        logd("源文件路径:" + absoluteFilePath);
        logd("公共文件夹:" + MediaStoreDir);

        final File file = new File(absoluteFilePath);

        // As in the video method, a missing source is only logged, and the failure shows up later
        // in the copy.
        if(!file.exists()){
            logd("源文件不存在:" + absoluteFilePath);
        }

        // Below Q this is the same plain-file copy as for video, so "Pictures" gives
        // <root>/Pictures/<name>.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            copyFileWithStream(absoluteFilePath, MediaStoreDir);
            return;
        }

        String mimeType = GetMimeType(file);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, MediaStoreDir);
        // Unlike the video method, the entry goes into the image collection.
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver resolver = activity.getContentResolver();
        Uri insertUri = resolver.insert(external, values);

        // Closing the output commits the entry; a null insert URI skips the write without raising
        // an error.
        try (BufferedInputStream inputStream =
                    new BufferedInputStream(new FileInputStream(file));
             OutputStream outputStream = insertUri != null ? resolver.openOutputStream(insertUri) : null) {

            if (outputStream != null) {
                int read = 0;
                byte[] buffer = new byte[1024 * 4];
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The entry inserted above would stay empty.
            if (insertUri != null) {
                resolver.delete(insertUri, null, null);
            }
        }
    }


    /**
     * Copies only below Q; from Q on it returns without doing anything. The target is the storage
     * root, then exportPath, then the source name, so a.png with exportPath DCIM becomes
     * <root>/DCIM/a.png.
     */
    public static void copyFileWithStream(String filePath, String exportPath) {
        File sourceFile = new File(filePath);

        if(!sourceFile.exists())
        {
            // This is only logged; the FileInputStream below then fails and the method throws.
            logd("源文件不存在:" + filePath);
        }

        String fileName = sourceFile.getName();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            File exportPathFile = new File(externalStorageDirectory, exportPath);
            String expPath = exportPathFile.getAbsolutePath();

            File fileDst = new File(expPath, fileName);
            File dirs = fileDst.getParentFile();
            // mkdirs creates every missing level of exportPath.
            if(!dirs.exists()){
                dirs.mkdirs();
            }
            FileInputStream is = null;
            FileOutputStream os = null;
            try {
                is = new FileInputStream(sourceFile);
                os = new FileOutputStream(fileDst);
                byte[] buffer = new byte[1024];
                int length;

                //copy the file content in bytes
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }

            } catch (IOException e) {
                // The error is rethrown unchecked so the caller sees it, after the finally block
                // has closed both streams.
                throw new RuntimeException(e);
            }
            finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
