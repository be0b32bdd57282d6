/*
 * Runnable that carries out one download on the thread it runs on. It builds a FileDownloader for
 * the URL, stores it as the static currentDownloader and in the static tasks list, then calls
 * download with a ProgressAdapter that reads this task's mode, url and lastPercent. Mode 1 uses
 * one segment thread and mode 2 uses two. When anything throws in mode 1, the current download is
 * cancelled and the Pwdf service is started again with the URL and title.
 */
package com.vellafen.game.android.oxYouMi.download3;

import android.content.Context;
import android.content.Intent;

import com.vellafen.game.android.oxYouMi.n.Pwdf;
import com.vellafen.game.android.oxYouMi.n.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask implements Runnable {
    /**
     * @param path 文件的 下载地址
     * @param saveDir 要保存的目录
     * @param ctx 上下文对象
     * @param mode 模式：1通知栏列表；2下载管理列表
     */
    public DownloadTask(String path, File saveDir, Context ctx, int mode, String title, int storageId, String description) {
        this.storageId = storageId;
        this.tag = description;
        this.title = title;
        this.context = ctx;
        this.url = path;
        this.directory = saveDir;
        this.mode = mode;
        
    }
    
    private File directory;
    
    /**
     * Key shared by ProgressAdapter for the NetworkUtils view maps and
     * SegmentDownloader.contentLengths.
     */
    String url;
    
    /**
     * Package-private because ProgressAdapter reads it to decide whether to post UI messages.
     */
    int mode;
    
    Context context;
    
    /**
     * 上次的下载百分比
     */
    int lastPercent = 0;
    
    /**
     * 当前下载任务
     */
    public static FileDownloader currentDownloader;
    
    /**
     * 全部任务
     */
    public static List tasks = new ArrayList();
    
    private int storageId;
    
    /**
     * Holds the description passed in; FileDownloader skips writing its database rows when this is
     * null.
     */
    private String tag;
    
    private String title;
    
    /**
     * Cancels only the most recently created downloader, since each run overwrites
     * currentDownloader; other entries in tasks keep going.
     */
    public static void cancelCurrent() {
        if (currentDownloader != null) {
            
            currentDownloader.cancel();
        }
    }
    
    @Override
    public void run() {
        try {
            FileDownloader downloader = null;
            // A mode other than 1 or 2 leaves downloader null, so the download call throws and the
            // catch below runs.
            if (mode == 1) {
                currentDownloader = downloader = new FileDownloader(context.getApplicationContext(), url, directory, 1, mode, title, storageId, tag);
                tasks.add(downloader);
                
            } else if (mode == 2) {
                
                currentDownloader = downloader = new FileDownloader(context.getApplicationContext(), url, directory, 2, mode, title, storageId, tag);
                tasks.add(downloader);
                
            }
            
            // Blocks this thread until every segment finishes; progress reaches the adapter about
            // once a second.
            downloader.download(new ProgressAdapter(this));
        } catch (Exception e) {
            // Failures in mode 2 end silently; in mode 1 the service is restarted with only mode,
            // URL and title, not the storage id or description.
            if (mode == 1) {
                cancelCurrent();
                
                Intent intent = new Intent(context, Pwdf.class);
                intent.putExtra(Constants.EXTRA_MODE, 1);
                intent.putExtra(Constants.EXTRA_URL, url);
                intent.putExtra(Constants.EXTRA_TITLE, title);
                context.startService(intent);
            }
        }
        
    }
}
