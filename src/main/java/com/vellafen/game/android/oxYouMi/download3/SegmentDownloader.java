/*
 * Thread that fetches one byte range of a file and writes it into the shared temp file at the
 * matching offset. Its range starts at partSize*(partIndex-1) plus the bytes already done, so
 * several segments fill one file in parallel and a restarted one continues where it stopped. It
 * reports counts to its FileDownloader and ends its loop when the downloader is cancelled, just as
 * at end of stream. On any error it sets its count to -1, which FileDownloader's polling loop uses
 * to start a replacement.
 */
package com.vellafen.game.android.oxYouMi.download3;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import com.vellafen.game.android.oxYouMi.n.util.Constants;

public class SegmentDownloader extends Thread {
    /**
     * 是否下载完成
     */
    private boolean finished = false;
    
    /**
     * 已经下载的内容大小
     */
    private int downloadedBytes;
    
    /**
     * 本线程负责下载的部分
     */
    private int partSize;
    
    /**
     * 当前的线程索引
     */
    private int partIndex = -1;
    
    /**
     * 下载的URL
     */
    private URL url;
    
    /**
     * 保存下载内容的临时文件
     */
    private File file;
    
    /**
     * 下载器
     */
    private FileDownloader downloader;
    
    /**
     * 全局缓存 key 为内容的url value为内容的大小
     */
    public static Map contentLengths = new HashMap();
    
    /**
     * 默认构造方法
     * 
     * @param downloader 目标分文件下载器
     * @param url 要下载文件的路径
     * @param saveFile 保存文件的临时文件
     * @param partSize 下载部分的大小
     * @param downloadedBytes 本部分已下载的大小
     * @param partIndex 当前分块下载器的索引
     */
    public SegmentDownloader(FileDownloader downloader, URL url, File saveFile, int partSize, int downloadedBytes, int partIndex) {
        this.url = url;
        this.file = saveFile;
        this.partSize = partSize;
        this.downloader = downloader;
        this.partIndex = partIndex;
        this.downloadedBytes = downloadedBytes;
    }
    
    public boolean isFinished() {
        
        return finished;
    }
    
    public long getDownloaded() {
        
        return downloadedBytes;
    }
    
    @Override
    public void run() {
        // A segment already at its size does nothing and never sets finished;
        // FileDownloader.download starts only segments below segmentSize.
        if (downloadedBytes < partSize) {
            InputStream inStream = null;
            RandomAccessFile threadFile = null;
            try {
                
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod(Constants.REQUEST_METHOD);
                conn.setRequestProperty(Constants.HEADER_ACCEPT, Constants.ACCEPT_VALUE);
                conn.setRequestProperty(Constants.HEADER_ACCEPT_LANGUAGE, Constants.ACCEPT_LANGUAGE_VALUE);
                conn.setRequestProperty(Constants.HEADER_REFERER, url.toString());
                conn.setRequestProperty(Constants.HEADER_CHARSET, Constants.CHARSET_VALUE);
                
                // 根据当前的线程索引设置服务器本次响应的开始部分
                int startPos = partSize * (partIndex - 1) + downloadedBytes;
                // With partSize 501, partIndex 2 and 120 bytes done, the request is
                // bytes=621-1001, both ends inclusive.
                int endPos = partSize * partIndex - 1;
                conn.setRequestProperty(Constants.HEADER_RANGE, Constants.RANGE_UNIT + "=" + startPos + "-" + endPos);
                conn.setRequestProperty(Constants.HEADER_USER_AGENT, Constants.USER_AGENT_VALUE);
                conn.setRequestProperty(Constants.HEADER_CONNECTION, Constants.CONNECTION_VALUE);
                
                inStream = conn.getInputStream();
                byte[] buffer = new byte[15360];
                int length = 0;
                // 从初始下载位置startPos写入到本地文件
                threadFile = new RandomAccessFile(this.file, Constants.FILE_MODE);
                // Seeking to startPos lets each segment write its own region of the shared file
                // without touching the others.
                threadFile.seek(startPos);
                long previousTime = 0;
                // The cancel flag is read before each read call; a cancel ends the loop normally,
                // so finished is still set below.
                while (!downloader.isCancelled() && (length = inStream.read(buffer, 0, 15360)) != -1) {
                    threadFile.write(buffer, 0, length);
                    downloadedBytes += length;
                    long lastTime = System.currentTimeMillis();
                    // 每隔800毫秒保存一次本部分的进度
                    if (lastTime - previousTime > 800) {
                        // Progress is saved at most about every 800 ms; previousTime starts at 0,
                        // so the first chunk is always saved.
                        downloader.updatePartProgress(partIndex, downloadedBytes);
                        previousTime = lastTime;
                    }
                    
                    downloader.setDownloadedBytes(downloadedBytes);
                    
                }
                // 关闭文件临时文件
                threadFile.close();
                
                // 关闭本地输入流
                inStream.close();
                
                // Set only when both closes succeed; reaching end of stream counts as success even
                // if fewer bytes arrived than the range asked for.
                finished = true;
                
            } catch (Exception e) {
                // -1 is the failure signal that FileDownloader.download checks; the replacement
                // thread starts from the count last saved in partProgress, not from this thread's
                // count.
                this.downloadedBytes = -1;
                try {
                    if (threadFile != null) {
                        threadFile.close();
                    }
                    if (inStream != null) {
                        inStream.close();
                    }
                } catch (Exception closing) {
                }
            }
        }
    }
}
