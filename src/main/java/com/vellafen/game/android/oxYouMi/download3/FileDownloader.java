/*
 * Downloads one URL into a temporary file with a fixed number of SegmentDownloader threads, each
 * fetching its own byte range. The constructor makes one blocking request to learn the content
 * length, names the temp file by appending "s" to the URL's file name, and reloads per-segment
 * progress saved through DbManager so a download can resume. download starts a thread for each
 * unfinished segment, saves the segment table, then polls every second and restarts failed
 * segments until none are running. When the byte total matches, onComplete renames the file and
 * checks the APK, then either notifies or retries. Segment threads report back through
 * setDownloadedBytes and updatePartProgress.
 */
package com.vellafen.game.android.oxYouMi.download3;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.vellafen.game.android.oxYouMi.n.DownloadManager;
import com.vellafen.game.android.oxYouMi.n.NotificationHelper;
import com.vellafen.game.android.oxYouMi.n.ui.UiMessenger;
import com.vellafen.game.android.oxYouMi.n.util.AppUtils;
import com.vellafen.game.android.oxYouMi.n.util.Constants;
import com.vellafen.game.android.oxYouMi.n.util.FileUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloader {
    /**
     * 原始url
     */
    private String url;
    
    /**
     * 下载的大小
     */
    private int downloadedBytes = 0;
    
    /**
     * 分块下载的线程
     */
    private SegmentDownloader[] segments;
    
    /**
     * 下载的总大小
     */
    private int totalSize = 0;
    
    /**
     * In mode 1 completion and retries go through UiMessenger messages; otherwise retry calls
     * DownloadHelper.beginDownload in mode 2.
     */
    private int mode;
    
    private String title;
    
    private Context context;
    
    /**
     * When null, neither the in-progress rows nor the finished record are written.
     */
    private String tag;
    
    private int storageId;
    
    /**
     * 临时下载文件名
     */
    private String fileName;
    
    /**
     * 保存临时下载路径
     */
    private File tempFile;
    
    /**
     * 分块大小
     */
    private int segmentSize;
    
    /**
     * 缓存各线程下载的长度
     */
    private Map partProgress = new ConcurrentHashMap();
    
    /**
     * Static so the count survives across the new FileDownloader that each retry creates; keyed by
     * URL.
     */
    private static Map retryCounts = new HashMap();
    
    /**
     * 默认构造方法
     * 
     * @param context 上下文对象
     * @param url 下载路径
     * @param directory 文件存放目录
     * @param threadNum 采用几个线程下载
     * @param mode 模式：1通知栏列表；2下载管理列表
     */
    public FileDownloader(Context context, String url, File directory, int threadNum, int mode, String title, int storageId, String tag) {
        // All failures here are swallowed; if the request fails or the reply is not 200, fileName
        // stays null and download returns at once.
        try {
            this.storageId = storageId;
            this.tag = tag;
            this.title = title;
            this.context = context;
            this.url = url;
            this.mode = mode;
            // Sets DbManager's static context so the query below and later progress updates work
            // even when DownloadHelper never set it.
            DbManager.setContext(context);
            
            // 构造URL
            URL path = new URL(url);
            
            /* 判断文件目录是否存在 */
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // One slot per segment thread; DownloadTask passes 1 or 2.
            segments = new SegmentDownloader[threadNum];
            
            /* HttpURLConnection */
            HttpURLConnection conn = null;
            
            /* 使用CMWAP联网 */
            if (AppUtils.isWapNetwork(context)) {
                // On a WAP network the request goes through an HTTP proxy on port 80; one specific
                // network type swaps in a different proxy host, replacing the connection object
                // before anything is sent.
                conn = (HttpURLConnection) path.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(Constants.PROXY_HOST, 80)));
                /* 判断联网方式 */
                if (Constants.SPECIAL_NETWORK_TYPE.equals(AppUtils.getNetworkType(context))) {
                    conn = (HttpURLConnection) path.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(Constants.SPECIAL_PROXY_HOST, 80)));
                }
            } else {
                conn = (HttpURLConnection) path.openConnection();
                
            }
            
            conn.setConnectTimeout(5000); /* 设置连接超时 */
            
            conn.setRequestMethod(Constants.REQUEST_METHOD);
            conn.setRequestProperty(Constants.HEADER_ACCEPT, Constants.ACCEPT_VALUE);
            conn.setRequestProperty(Constants.HEADER_ACCEPT_LANGUAGE, Constants.ACCEPT_LANGUAGE_VALUE);
            conn.setRequestProperty(Constants.HEADER_REFERER, path.toString());
            
            conn.setRequestProperty(Constants.HEADER_CHARSET, Constants.CHARSET_VALUE);
            
            conn.setRequestProperty(Constants.HEADER_USER_AGENT, Constants.USER_AGENT_VALUE);
            conn.setRequestProperty(Constants.HEADER_CONNECTION, Constants.CONNECTION_VALUE);
            // This request is used only for its status and headers; the body is never read before
            // disconnect.
            conn.connect();
            
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                
                // getContentLength gives -1 when the reply has no length header.
                this.totalSize = conn.getContentLength();
                
                // Published in the static map so ProgressAdapter can turn byte counts into percent
                // for this URL.
                SegmentDownloader.contentLengths.put(url, totalSize);
                
                // 保存临时下载路径 路径URl加s
                this.fileName = FileUtils.getFileName(this.url) + "s";
                // The temp name is the URL's file name plus "s", for example a.apk becomes a.apks;
                // onComplete and retry drop the last character to get the final name.
                this.tempFile = new File(directory, fileName);
                
                // Saved byte counts keyed by segment number, starting at 1.
                Map partDownloadedBytes = DbManager.queryCountMap(url);
                if (partDownloadedBytes.size() > 0) {
                    for (Iterator iterator = partDownloadedBytes.entrySet().iterator(); iterator.hasNext();) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        
                        partProgress.put(entry.getKey(), entry.getValue());
                    }
                }
                
                // 计算已下载大小
                if (partProgress.size() == segments.length) {
                    // The resume total is summed only when every segment has a saved entry, for
                    // example 300 and 200 give 500; otherwise download resets all segments to 0.
                    for (int i = 0; i < segments.length; i++) {
                        
                        downloadedBytes += (Integer) partProgress.get(i + 1);
                    }
                }
                
                // 当前线程分块大小
                this.segmentSize = totalSize % segments.length == 0 ? totalSize / segments.length : totalSize / segments.length + 1;
            }
            // segmentSize above rounds up: 1001 bytes over 2 segments gives 501, so segment 2 asks
            // for bytes 501-1001. The connection is closed whether or not the reply was 200.
            conn.disconnect();
            
        } catch (Exception e) {
        
        }
        
    }
    
    /**
     * Runs when the byte total matched: it removes the in-progress rows, renames the temp file,
     * tells the UI in mode 1 with what 3, then checks the APK. A good file sets state 2, writes
     * the record to table "f" and posts a done notification carrying AppUtils.getFileIntent for
     * the file. A bad file waits 3 s and bumps the per-URL count: the first failure makes it 2 and
     * retries, the second makes it 3, deletes the file and resets the count to 1.
     */
    private void onComplete() {
        try {
            DbManager.deleteByTitle(title, context, Constants.DOWNLOAD_TABLE);
            File file = renameTempFile();
            Thread.sleep(100);
            if (mode == 1) {
                Message rmsg = Message.obtain();
                rmsg.what = 3;
                rmsg.obj = url;
                UiMessenger.handler.sendMessage(rmsg);
            }
            Thread.sleep(500);
            
            // Seeds the count at 1 only the first time this URL completes in the process.
            if (retryCounts.get(url) == null) {
                
                retryCounts.put(url, 1);
                
            }
            
            boolean isDownLoadComplete = AppUtils.isApkComplete(context, AppUtils.getStoragePath(storageId) + "/"
                    + fileName.substring(0, fileName.length() - 1));
            if (isDownLoadComplete) {
                
                DownloadManager.getInstance().updateState(context, storageId, 2);
                
                if (tag != null) {
                    // partProgress, now holding the full segment counts, is written as the
                    // finished record in table "f".
                    DbManager.insertBatch(url, title, partProgress, storageId, tag, "f");
                }
                
                Intent intent = AppUtils.getFileIntent(context, file, true);
                NotificationHelper.showNotification(context, android.R.drawable.stat_sys_download_done, Constants.DOWNLOAD_COMPLETE_TEXT, storageId, Notification.FLAG_NO_CLEAR, intent,
                        tag, -1);
            } else {
                Thread.sleep(3000);
                
                int retryCount = (Integer) retryCounts.get(url) + 1;
                retryCounts.put(url, retryCount);
                
                if (retryCount <= 2) {
                    retry();
                } else {
                    retryCounts.put(url, 1);
                    
                    AppUtils.deleteFile(fileName.substring(0, fileName.length() - 1), context, storageId);
                }
            }
        } catch (Exception e) {
            
        }
        
    }
    
    private File renameTempFile() {
        // The target is the temp name without its last character and the source is the full temp
        // name, both under getStoragePath(storageId); the rename result is not checked and the
        // target File is returned either way.
        File file = new File(AppUtils.getStoragePath(storageId) + "/" + fileName.subSequence(0, fileName.length() - 1));
        (new File(AppUtils.getStoragePath(storageId) + "/" + fileName.subSequence(0, fileName.length()))).renameTo(file);
        
        return file;
    }
    
    /**
     * 下载出错重试
     */
    private void retry() {
        // Deletes the rejected file, waits 2 s, then restarts: mode 1 sends what 4 to UiMessenger
        // with the array below, otherwise beginDownload builds a new DownloadTask and
        // FileDownloader directly.
        try {
            AppUtils.deleteFile(fileName.substring(0, fileName.length() - 1), context, storageId);
            // The handler receives URL, title, storage id and tag in this order.
            final String[] info = new String[] {url, title, String.valueOf(storageId), tag};
            Thread.sleep(2000);
            if (mode == 1) {
                Message rmsg = Message.obtain();
                rmsg.what = 4;
                rmsg.obj = info;
                UiMessenger.handler.sendMessage(rmsg);
            } else {
                DownloadHelper.beginDownload(url, context, 2, title, storageId, tag);
            }
        } catch (Exception e) {
            
        }
    }
    
    /**
     * 开始下载文件
     * 
     * @param listener . 监听下载数量的变化,如果不需要了解实时下载的数量,可以设置为null
     * @return 已下载文件大小
     */
    public int download(ProgressListener listener) {
        try {
            URL path = new URL(url);
            // no connection or no OK answer in the constructor: no size, nothing to fetch or complete
            if (fileName == null) {
                return downloadedBytes;
            }
            
            // Without a saved count for every segment, the resume data is dropped and every
            // segment starts from 0; keys are 1-based segment numbers.
            if (partProgress.size() != segments.length) {
                
                partProgress.clear();
                for (int i = 0; i < segments.length; i++) {
                    partProgress.put(i + 1, 0);
                }
                downloadedBytes = 0;
            }
            for (int i = 0; i < segments.length; i++) {
                // Segments that already hold segmentSize bytes stay null, and the wait loop treats
                // them as done; with size 501, saved counts 501 and 120 start only segment 2, at
                // byte 501+120=621.
                if ((Integer) partProgress.get(i + 1) < segmentSize && downloadedBytes < totalSize) {
                    
                    segments[i] = new SegmentDownloader(this, path, tempFile, segmentSize, (Integer) partProgress.get(i + 1), i + 1);
                    segments[i].setPriority(7);
                    segments[i].start();
                } else {
                    segments[i] = null;
                }
            }
            // The in-progress rows for this title are rewritten from partProgress before any
            // segment thread updates them.
            DbManager.deleteByTitle(title, context, Constants.DOWNLOAD_TABLE);
            if (tag != null) {
                DbManager.insertBatch(url, title, partProgress, storageId, tag, Constants.DOWNLOAD_TABLE);
            }
            
            boolean notFinished = true;
            
            // Polls once a second until no started segment is still running; a segment reporting
            // -1 failed and is replaced by a new thread that resumes from the count last saved in
            // partProgress.
            while (notFinished) {
                Thread.sleep(1000);
                notFinished = false;
                // 循环判断所有线程是否完成下载
                for (int i = 0; i < segments.length; i++) {
                    
                    if (segments[i] != null && !segments[i].isFinished()) {
                        notFinished = true;
                        if (segments[i].getDownloaded() == -1) {
                            segments[i] = new SegmentDownloader(this, path, tempFile, segmentSize, (Integer) partProgress.get(i + 1), i + 1);
                            segments[i].setPriority(7);
                            segments[i].start();
                        }
                    }
                }
                if (listener != null) {
                    
                    listener.onProgress(downloadedBytes);
                }
            }
            
            // Only an exact byte match completes; a cancelled or short download returns without
            // onComplete and leaves the temp file in place.
            if (downloadedBytes == totalSize) {
                
                onComplete();
            }
        } catch (Exception e) {
            
        }
        return downloadedBytes;
    }
    
    private boolean cancelled;
    
    public void cancel() {
        // Segment threads test this flag before each read; nothing resets it, so a cancelled
        // downloader stays cancelled.
        cancelled = true;
    }
    
    public boolean isCancelled() {
        return cancelled;
    }
    
    /**
     * 更新已下载的大小
     * 
     * @param downloadedBytes 已下载部分
     */
    protected synchronized void setDownloadedBytes(int downloadedBytes) {
        // Called by segment threads after every chunk with their own running count; the wait loop
        // and the completion check read it.
        this.downloadedBytes = downloadedBytes;
    }
    
    /**
     * 缓存已下载的部分到partProgress
     * 
     * @param threadId 线程id
     * @param pos 已下载部分
     */
    protected synchronized void updatePartProgress(int threadId, int pos) {
        // Keeps the in-memory count and the database row together so a later constructor can
        // resume from it; segment threads call this about every 800 ms.
        partProgress.put(threadId, pos);
        DbManager.updateStatus(url, threadId, pos);
    }
    
}
