/*
 * Downloads one file, described by a comma-separated content line, into the root directory, and
 * resumes from a ".temp" file when the server honours ranges. run() parses the content, sends
 * taskStart, checks that the target path stays inside rootPath, then calls start(). start() sends
 * a Range request from the temp file's current length and then does one of three things: renames
 * an already complete temp file, appends to it through readInputStream, or downloads the whole
 * file again through startForEmpty. Outcomes go out through the YsDownload singleton's callback
 * dispatcher, and run() calls the download dispatcher's finish(this) on each branch. Instances
 * come from obtain() and go back through recycle().
 */
package com.belvaza.downloader;

import android.text.TextUtils;

import androidx.core.util.Pools;

import com.belvaza.downloader.connect.Connection;
import com.belvaza.downloader.state.State;
import com.belvaza.downloader.util.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadRequest implements Runnable {
    private String LOG_TAG = DownloadRequest.class.getSimpleName();
    private String url;
    private String filePath;
    /**
     * Second content field; it is only passed through to taskEnd callbacks, while the download
     * itself is measured against instanceLength.
     */
    private long txtLength;
    /**
     * First content field, a path relative to rootPath; used as the id for taskStart and in-loop
     * progress callbacks.
     */
    public String txtFile;
    /**
     * Holds the third content field, which is also the last segment of url.
     */
    private String md5;
    /**
     * Opened by readInputStream or startForEmpty, then closed and set back to null in their
     * finally blocks.
     */
    private FileOutputStream fos;
    private BufferedOutputStream out;
    private boolean acceptRange;
    /**
     * Total resource length from Content-Range, or from Content-Length on a 200, or -1; bytes
     * written are compared against it to detect completion.
     */
    private long instanceLength;
    /**
     * Set in start() when the server resumes and retryCount is 0; readInputStream clears it on the
     * first chunk after adding the resumed prefix to the downloaded-bytes counter.
     */
    private boolean isHalfFile;
    /**
     * Shared scratch buffer for url, filePath and the temp name; each use clears it first, so
     * calls on one request must not interleave.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    public String redirectLocation;
    /**
     * Input line set by the caller before run(); parse() reads it and throws if it is null or
     * malformed.
     */
    public String content;
    /**
     * Parsed from the optional fourth field; only a value of 0 lets start() enable resumed-prefix
     * accounting.
     */
    public int retryCount;
    public Exception e;

    /**
     * Holds up to 6 released instances; the synchronized pool lets acquire and release happen on
     * different threads.
     */
    private static final Pools.SynchronizedPool<DownloadRequest> pools = new Pools.SynchronizedPool<>(6);

    /**
     * Reuses a released instance when the pool has one, otherwise allocates; content must still be
     * set before run().
     */
    public static DownloadRequest obtain() {
        DownloadRequest task = pools.acquire();
        if (task == null) {
            task = new DownloadRequest();
        }
        return task;
    }

    public Exception getException() {
        return e;
    }

    /**
     * Clears per-task fields and returns the instance to the pool; the object must not be touched
     * afterwards, since obtain() can hand it to another task.
     */
    public void recycle() {
        this.url = null;
        this.redirectLocation = null;
        this.filePath = null;
        this.txtLength = 0;
        this.txtFile = null;
        this.md5 = null;
        this.acceptRange = false;
        this.content = null;
        this.retryCount = 0;
        stringBuilder.delete(0, stringBuilder.length());
        e = null;

        // The pool throws IllegalStateException if the same instance is released twice, and drops
        // the instance when it already holds 6.
        pools.release(this);
    }

    @Override
    public void run() {
        // parse runs before taskStart. Malformed content ends the task as an ERROR before any
        // other callback is dispatched.
        try {
            parse();
        } catch (RuntimeException e) {
            this.e = e;
            YsDownload.with().callbackDispatcher().dispatch().taskEnd(filePath, State.ERROR, "content is error", md5, txtFile, txtLength, e, retryCount);
            YsDownload.with().downloadDispatcher().finish(this);
            return;
        }

        // Sent only after parse succeeded, so txtFile is already set.
        YsDownload.with().callbackDispatcher().dispatch().taskStart(txtFile);
        // The path check runs before any network access; a name such as "../x" that resolves
        // outside rootPath ends as ERROR.
        if (!isInsideRoot(filePath)) {
            YsDownload.with().callbackDispatcher().dispatch().taskEnd(filePath, State.ERROR, "path is error", md5, txtFile, txtLength, null, retryCount);
            YsDownload.with().downloadDispatcher().finish(this);
        } else if (!TextUtils.isEmpty(url) && url.length() >= 0) {
            try {
                // start() reports its own outcomes; only an IOException that escapes it becomes
                // ERROR here, and finish runs in finally either way.
                start();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e(LOG_TAG, "异常1：" + txtFile + "        " + e.getMessage());
                this.e = e;
                YsDownload.with().callbackDispatcher().dispatch().taskEnd(filePath, State.ERROR, e.getMessage(), md5, txtFile, txtLength, e, retryCount);
            } finally {
                YsDownload.with().downloadDispatcher().finish(this);
            }
        } else {
            YsDownload.with().callbackDispatcher().dispatch().taskEnd(filePath, State.ERROR, "url is error", md5, txtFile, txtLength, null, retryCount);
            YsDownload.with().downloadDispatcher().finish(this);
        }
    }

    /**
     * content is "file,length,key[,retryCount]". For "a/b.png,1024,k1,2": url = baseUrl + "/k1",
     * filePath = rootPath + "/a/b.png", txtLength = 1024, retryCount = 2. Fewer than three fields
     * or a non-numeric length or retry count throws.
     */
    private void parse() {
        // split drops trailing empty strings, so "a,1," yields two fields and arr[2] throws
        // ArrayIndexOutOfBoundsException.
        String[] arr = content.split(",");
        this.txtFile = arr[0];
        this.txtLength = Long.parseLong(arr[1]);

        stringBuilder.delete(0, stringBuilder.length());
        stringBuilder.append(YsDownload.with().downloadDispatcher().baseUrl);
        stringBuilder.append("/");
        stringBuilder.append(arr[2]);
        this.url = stringBuilder.toString();

        stringBuilder.delete(0, stringBuilder.length());
        stringBuilder.append(YsDownload.with().downloadDispatcher().rootPath);
        stringBuilder.append("/");
        stringBuilder.append(arr[0]);
        this.filePath = stringBuilder.toString();

        this.md5 = arr[2];

        if (arr.length > 3) {
            this.retryCount = Integer.parseInt(arr[3]);
        }
    }

    /**
     * Canonicalises both root and target so "." and ".." segments are resolved before the prefix
     * test. The separator appended to the root stops "/data/root" from accepting "/data/rootX/f".
     * Any IOException counts as outside.
     */
    private boolean isInsideRoot(String path) {
        try {
            String basePath = new File(YsDownload.with().downloadDispatcher().rootPath + "/").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Picks a branch from the ranged response. With a total of 1000 and a 1000-byte temp file, it
     * renames the temp file. With 400 bytes it appends from 400 if ranges are accepted, and
     * otherwise deletes the temp file and restarts from 0. A temp file longer than the total is
     * discarded. A total of 0 or a 416 reply falls through to startForEmpty.
     */
    private void start() throws IOException {
        stringBuilder.delete(0, stringBuilder.length());
        stringBuilder.append(filePath);
        stringBuilder.append(".temp");
        String tempFile = stringBuilder.toString();
        File temp = new File(tempFile);
        // A missing temp file gives a length of 0, so the header becomes "bytes=0-".
        long localTempLength = temp.exists() ? temp.length() : 0;
        Connection connection = YsDownload.with().getConnectFactory().createConnection(this.url);
        connection.addHeader("Range", "bytes=" + localTempLength + "-");
        connection.execute();
        instanceLength = getInstanceLength(connection);
        // -1 means neither Content-Range nor a 200 Content-Length gave a size; 416 is exempt
        // because it is handled below by the full re-download.
        if (instanceLength == -1 && connection.getResponseCode() != 416) {
            Logger.d(LOG_TAG, "请求失败，响应码：" + connection.getResponseCode());
            YsDownload.with().callbackDispatcher().dispatch().taskEnd(filePath, State.ERROR, "responseCode=" + connection.getResponseCode(), md5, txtFile, txtLength, null, retryCount);
            connection.recycle();
            return;
        }
        if (instanceLength != 0 && connection.getResponseCode() != 416) {
            if (localTempLength == instanceLength) {
                File toFile = new File(filePath);
                if (toFile.exists()) {
                    toFile.delete();
                }
                temp.renameTo(toFile);
                YsDownload.with().callbackDispatcher().dispatch().taskEnd(filePath, State.COMPLETED, "", md5, txtFile, txtLength, null, retryCount);
                connection.recycle();
                return;//本地临时文件大小等于正常文件大小，说明已经下载完成了但是不正常中断，需要改后缀名
            }
            //已有本地文件超过了预计长度，异常结束，需要重新下载这个文件
            if (localTempLength > instanceLength) {
                temp.delete();
                localTempLength = 0;
                Logger.d(LOG_TAG, "本地临时文件比正常文件还大，异常删除：" + txtFile);
            }
            if (!isAcceptRange(connection)) {//不支持断点续传，删除本地文件，重新下载
                temp.delete();
                localTempLength = 0;
            } else {
                if (retryCount == 0) {//只在第一次请求时设置
                    isHalfFile = true;//本地已有部分需要计入已下载字节数
                }
            }
            // readInputStream takes over the connection and recycles it in its finally block.
            readInputStream(connection, localTempLength, temp);
        } else {//长度为0或返回416时，删除临时文件，不带Range重新完整下载
            if (temp.exists()) {
                temp.delete();
            }
            // Recycled before startForEmpty opens a fresh connection without a Range header.
            connection.recycle();
            startForEmpty();
        }
    }

    /**
     * Writes in append mode, so new bytes follow the resumedLength bytes already in localFile. Errors
     * inside the loop are reported as ERROR rather than thrown. Only close() in finally can still
     * throw.
     */
    private void readInputStream(Connection connection, long resumedLength, File localFile) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = connection.getInputStream();
            fos = new FileOutputStream(localFile, true);
            out = new BufferedOutputStream(fos, 16 * 1024);
            byte buf[] = new byte[1024 * 4];
            long size = 0;
            int len = -1;
            // The cancel flag is checked once per chunk, after the read; returning from there
            // still runs finally, which closes the streams and recycles the connection.
            while ((len = inputStream.read(buf)) != -1) {
                if (YsDownload.with().downloadDispatcher().isCancelAll) {
                    YsDownload.with().callbackDispatcher().dispatch().taskEnd(filePath, State.CANCELED, "user cancels task", md5, txtFile, txtLength, null, retryCount);
                    return;
                }

                if (isHalfFile) {//首次写入时把本地已有的部分计入已下载字节数
                    isHalfFile = false;
                    YsDownload.with().callbackDispatcher().increaseDownloadedBytes(resumedLength);
                }

                size += len;
                out.write(buf, 0, len);
                // Progress counts the resumed prefix. With resumedLength = 500 and 300 bytes read,
                // downloaded is 800.
                long downloaded = resumedLength + size;
                // Both counters get the chunk size; only the downloaded-bytes counter also
                // received the resumed prefix above.
                YsDownload.with().callbackDispatcher().increaseBytes(len);
                YsDownload.with().callbackDispatcher().increaseDownloadedBytes(len);
                if (YsDownload.with().callbackDispatcher().isNeedCallbackProgress()) {
                    YsDownload.with().callbackDispatcher().dispatch().progress(txtFile, downloaded, instanceLength);
                }
                // Completion needs exact equality. Buffered bytes are flushed before the temp file
                // is renamed to filePath, and the loop keeps reading until the stream returns -1.
                if (downloaded == instanceLength) {
                    out.flush();
                    localFile.renameTo(new File(filePath));
                    YsDownload.with().callbackDispatcher().dispatch().taskEnd(filePath, State.COMPLETED, "", md5, txtFile, txtLength, null, retryCount);
                    YsDownload.with().callbackDispatcher().dispatch().progress(filePath, downloaded, instanceLength);
                }
            }
            // The body ended short of the total length: the temp file stays for the next resume.
            if (resumedLength + size < instanceLength) {
                YsDownload.with().callbackDispatcher().dispatch().taskEnd(filePath, State.ERROR, "stream ended early", md5, txtFile, txtLength, null, retryCount);
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(LOG_TAG, "异常2：" + txtFile + "        " + e.getMessage());
            this.e = e;
            YsDownload.with().callbackDispatcher().dispatch().taskEnd(filePath, State.ERROR, e.getMessage(), md5, txtFile, txtLength, e, retryCount);
        } finally {
            // Closing the BufferedOutputStream also flushes whatever bytes are still buffered.
            if (inputStream != null) {
                inputStream.close();
            }
            if (out != null) {
                out.close();
                out = null;
            }
            if (fos != null) {
                fos.close();
                fos = null;
            }
            connection.recycle();
        }
    }

    /**
     * A 206 reply proves the Range was honoured. Otherwise the reply must advertise
     * "Accept-Ranges: bytes" and not be a 200, whose body is the whole file.
     */
    private boolean isAcceptRange(Connection connection) throws IOException {
        boolean isAcceptRange = connection.getResponseCode() == 206;
        if (isAcceptRange) return true;
        String acceptRanges = connection.getResponseHeaderField("Accept-Ranges");
        return "bytes".equals(acceptRanges) && connection.getResponseCode() != 200;
    }

    /**
     * Prefers the total after "/" in Content-Range, so "bytes 400-999/1000" gives 1000. Only a 200
     * falls back to Content-Length, because on a 206 that header gives the size of the part. A
     * non-numeric Content-Length throws NumberFormatException.
     */
    private long getInstanceLength(Connection connection) throws IOException {
        String cRange = connection.getResponseHeaderField("Content-Range");
        long len = parseContentRangeFoInstanceLength(cRange);
        if (len == -1 && connection.getResponseCode() == 200) {
            String content_len = connection.getResponseHeaderField("Content-Length");
            if (content_len != null && content_len.length() > 0) {
                len = Long.parseLong(content_len);
            }
        }
        if (len != -1) {
            return len;
        }
        return -1;
    }

    /**
     * 从Content-Range中分析出文件真实大小
     */
    private long parseContentRangeFoInstanceLength(String cRange) {
        long length = -1;
        if (cRange == null) return length;
        String[] ranges = cRange.split("/");
        if (ranges.length >= 2) {
            try {
                length = Long.parseLong(ranges[1]);
            } catch (NumberFormatException e) {
                Logger.d(LOG_TAG, "解析长度失败：" + cRange);
            }
        }
        return length;
    }


    /**
     * 不带Range请求，把完整内容直接写入目标文件
     */
    private void startForEmpty() throws IOException {
        // Plain request with no Range header; it writes straight to filePath instead of the temp
        // file.
        Connection connection = YsDownload.with().getConnectFactory().createConnection(this.url);
        connection.execute();
        File localFile = new File(filePath);
        // Deleted first because the stream opens in append mode, so old bytes would otherwise come
        // before the new ones.
        if (localFile.exists()) {
            localFile.delete();
        }
        InputStream inputStream = null;
        try {
            inputStream = connection.getInputStream();
            fos = new FileOutputStream(localFile, true);
            out = new BufferedOutputStream(fos, 16 * 1024);
            byte buf[] = new byte[1024 * 4];
            long size = 0;
            int len = -1;
            while ((len = inputStream.read(buf)) != -1) {
                if (YsDownload.with().downloadDispatcher().isCancelAll) {
                    YsDownload.with().callbackDispatcher().dispatch().taskEnd(filePath, State.CANCELED, "user cancels task", md5, txtFile, txtLength, null, retryCount);
                    return;
                }
                size += len;
                out.write(buf, 0, len);
                YsDownload.with().callbackDispatcher().increaseBytes(len);
                YsDownload.with().callbackDispatcher().increaseDownloadedBytes(len);
                if (YsDownload.with().callbackDispatcher().isNeedCallbackProgress()) {
                    // Counts bytes from 0 against instanceLength as taken from the earlier ranged
                    // response.
                    YsDownload.with().callbackDispatcher().dispatch().progress(txtFile, size, instanceLength);
                }
            }
            // Here completion is the stream ending, not a length match; after the flush, progress
            // is reported as instanceLength of instanceLength, then COMPLETED.
            out.flush();
            YsDownload.with().callbackDispatcher().dispatch().progress(filePath, instanceLength, instanceLength);
            YsDownload.with().callbackDispatcher().dispatch().taskEnd(filePath, State.COMPLETED, "", md5, txtFile, txtLength, null, retryCount);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(LOG_TAG, "异常7：" + txtFile + "        " + e.getMessage());
            this.e = e;
            YsDownload.with().callbackDispatcher().dispatch().taskEnd(filePath, State.ERROR, e.getMessage(), md5, txtFile, txtLength, e, retryCount);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (out != null) {
                out.close();
                out = null;
            }
            if (fos != null) {
                fos.close();
                fos = null;
            }
            connection.recycle();
        }
    }

}
