/*
 * Static entry points that connect list rows in the UI to the download classes. NetworkUtils
 * holds, per download URL, a ProgressBar, a progress TextView and an action TextView.
 * startDownloadService and beginDownload switch a row from its action label to its progress views.
 * The first marks the item's state in DownloadManager and starts the Pwdf service with the
 * download's extras; the second runs a DownloadTask on a new thread. updateProgress applies
 * percent messages to those views, using progressMap so the shown value only rises.
 * handleItemClick chooses between launching, downloading and opening an item, and every public
 * method swallows its exceptions.
 */
package com.vellafen.game.android.oxYouMi.download3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellafen.game.android.oxYouMi.n.DownloadManager;
import com.vellafen.game.android.oxYouMi.n.Pwdf;
import com.vellafen.game.android.oxYouMi.n.bean.AppInfo;
import com.vellafen.game.android.oxYouMi.n.util.AppUtils;
import com.vellafen.game.android.oxYouMi.n.util.Constants;
import com.vellafen.game.android.oxYouMi.n.util.FileUtils;
import com.vellafen.game.android.oxYouMi.n.util.NetworkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务开始下载时 更新进度的Helper类
 * 
 */
public class DownloadHelper {
    
    /**
     * 下载过程中的进度提示
     */
    public static Map progressMap = new HashMap();
    
    /**
     * 删除下载记录
     * 
     * @param context
     * @param id
     */
    public static void deleteDownload(Context context, int id) {
        // DbManager keeps its Context statically; it is set here only if nothing, for example a
        // FileDownloader constructor, has set it yet.
        if (DbManager.getContext() == null) {
            DbManager.setContext(context);
        }
        DbManager.delete(id);
    }
    
    /**
     * 下载进度显示控制
     *  
     * @param rmsg
     */
    public static void updateProgress(Message rmsg) {
        // The message carries the download URL as obj and the percent under Constants.KEY_PROGRESS
        // in its data Bundle, as ProgressAdapter builds it; the URL is the key into each
        // NetworkUtils view map and into progressMap.
        String key = (String) rmsg.obj;
        // If any of the three views is missing for this URL, the cast call throws a
        // NullPointerException, the empty catch takes it and the whole update is skipped.
        try {
            
            ((ProgressBar) NetworkUtils.progressBars.get(key)).setVisibility(View.VISIBLE);
            ((TextView) NetworkUtils.progressTexts.get(key)).setVisibility(View.VISIBLE);
            ((TextView) NetworkUtils.actionTexts.get(key)).setVisibility(View.GONE);
            int progress = rmsg.getData().getInt(Constants.KEY_PROGRESS);
            // progressMap is public and static, so it is recreated here if some caller set it to
            // null.
            if (progressMap == null) {
                progressMap = new HashMap();
            }
            Integer lastProgress = (Integer) progressMap.get(key);
            
            // The first value seen for a URL becomes the baseline, and because the check below is
            // strictly greater, that first message never moves the bar: a first 5 stores 5, 5 > 5
            // fails, and a later 6 is drawn.
            if (lastProgress == null) {
                progressMap.put(key, progress);
            }
            
            ProgressBar progressBar = (ProgressBar) NetworkUtils.progressBars.get(key);
            if (progressBar != null) {
                // A message is applied only while the bar has a non-zero maximum, the value is
                // non-zero and the bar is not already at its maximum; any other message goes to
                // the branch that shows 0 and 0%.
                if (progressBar.getMax() != 0 && progress != 0 && progressBar.getMax() != progressBar.getProgress()) {
                    lastProgress = (Integer) progressMap.get(key);
                    // Lower or equal values, from repeated or out-of-order messages, are dropped,
                    // so the bar never moves backwards.
                    if (progress > lastProgress) {
                        
                        progressMap.put(key, progress);
                        progressBar.setProgress(progress);
                        // Values outside 0..100 still move the bar but the text shows 0%.
                        if (progress >= 0 && progress <= 100) {
                            ((TextView) NetworkUtils.progressTexts.get(key)).setText(progress + "%");
                        } else {
                            ((TextView) NetworkUtils.progressTexts.get(key)).setText("0%");
                        }
                    }
                } else {
                    progressBar.setProgress(0);
                    ((TextView) NetworkUtils.progressTexts.get(key)).setText("0%");
                    
                }
            }
        } catch (Exception e) {
        }
        
    }
    
    /**
     * 根据apk包名启动应用
     * 
     * @param context
     * @param packageName
     */
    private void launchApp(Context context, String packageName) {
        // 根据apk包名启动应用
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        // getLaunchIntentForPackage returns null for a package without a launcher activity;
        // addFlags then throws and the exception reaches the catch in handleItemClick.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        
    }
    
    /**
     * 开启下载服务
     * 
     * @param context
     * @param appUrl
     * @param storageId
     * @param appDescription
     * @param appTitle
     */
    public static void startDownloadService(Context context, String appUrl, int storageId, String appDescription, String appTitle) {
        
        try {
            // A null network type is treated as no connection, and handleNoNetwork takes over.
            String netType = AppUtils.getNetworkType(context);
            // 如果网络类型不为空的话
            if (netType != null) {
                // 用于主界面的文字提示
                if (NetworkUtils.progressTexts.get(appUrl) != null) {
                    ((TextView) NetworkUtils.progressTexts.get(appUrl)).setVisibility(View.VISIBLE);
                    ((TextView) NetworkUtils.actionTexts.get(appUrl)).setVisibility(View.GONE);
                    ((ProgressBar) NetworkUtils.progressBars.get(appUrl)).setVisibility(View.VISIBLE);
                    
                }
                // The item's state is set to 1 before the service starts;
                // FileDownloader.onComplete later sets it to 2 once the APK check passes.
                DownloadManager.getInstance().updateState(context, storageId, 1);
                Intent intent = new Intent(context, Pwdf.class);
                intent.putExtra(Constants.COLUMN_STORAGE_ID, storageId);
                intent.putExtra(Constants.COLUMN_DESCRIPTION, appDescription);
                // Mode 1 is the notification-list mode, the same value DownloadTask and
                // FileDownloader test before posting UI messages.
                intent.putExtra(Constants.EXTRA_MODE, 1);
                intent.putExtra(Constants.EXTRA_URL, appUrl);
                intent.putExtra(Constants.EXTRA_TITLE, appTitle);
                
                // Only the extras are handed to the Pwdf service here; no download work happens on
                // the calling thread.
                context.startService(intent);
            } else {
                AppUtils.handleNoNetwork(context);
            }
            
        } catch (Exception e) {
            
        }
    }
    
    /**
     * 根据文件名打开文件
     * 
     * @param fileName
     * @param context
     * @param storageId
     */
    private void openFile(String fileName, Context context, int storageId) {
        // The file is looked up inside the storage directory for storageId, by
        // FileUtils.getFileName of fileName, which handleItemClick passes as the download URL.
        File file = new File(AppUtils.getStoragePath(storageId) + "/" + FileUtils.getFileName(fileName));
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // 设置intent的data和Type属性。
        intent.setDataAndType(Uri.fromFile(file), Constants.MIME_TYPE);
        
        // 跳转
        context.startActivity(intent);
    }
    
    /**
     * 开始下载
     * 
     * @param downloadPath
     * @param context
     * @param mode
     * @param appTitle
     * @param storageId
     * @param description
     */
    public static void beginDownload(final String downloadPath, final Context context, final int mode, final String appTitle,
            final int storageId, final String description) {
        try {
            // Unlike startDownloadService, this checks availability through NetworkUtils and shows
            // a Toast directly when there is no network.
            if (NetworkUtils.isNetworkAvailable(context)) {
                // In mode 1 a row whose bar is not yet visible is reset to a visible bar at 0; a
                // row already showing progress keeps its value.
                if (mode == 1 && NetworkUtils.progressBars.get(downloadPath) != null
                        && ((ProgressBar) NetworkUtils.progressBars.get(downloadPath)).getVisibility() != View.VISIBLE) {
                    ((ProgressBar) NetworkUtils.progressBars.get(downloadPath)).setVisibility(View.VISIBLE);
                    ((ProgressBar) NetworkUtils.progressBars.get(downloadPath)).setProgress(0);
                    ((TextView) NetworkUtils.actionTexts.get(downloadPath)).setVisibility(View.GONE);
                    ((TextView) NetworkUtils.progressTexts.get(downloadPath)).setVisibility(View.VISIBLE);
                    
                }
                // The save directory comes from storageId; the FileDownloader constructor creates
                // it if it does not exist.
                final File file = AppUtils.getStorageDir(storageId);
                
                // The FileDownloader built inside the task makes a blocking network request and
                // then waits for every segment, so the task runs on its own new thread.
                DownloadTask task = new DownloadTask(downloadPath, file, context, mode, appTitle, storageId, description);
                
                // 开启一个新线程下载
                new Thread(task).start();
            } else {
                Toast.makeText(context, Constants.NO_NETWORK_MESSAGE, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            
        }
    }
    
    /**
     * 子列表单击事件
     * 
     * @param position
     * @param context
     */
    public void handleItemClick(int position, Context context, List filesList) {
        // filesList holds AppInfo items whose fields are used this way: appTitle as the download
        // URL, appIconUrl as the package name, appSize as the storage id.
        try {
            AppInfo info = (AppInfo) filesList.get(position);
            String downloadPath = info.appTitle;
            String packageName = info.appIconUrl;
            int storageId = info.appSize;
            String description = info.appDescription;
            
            // 1.如果是该应用已经安装
            if (FileUtils.installedPackages.contains(packageName) && ((ProgressBar) NetworkUtils.progressBars.get(downloadPath)).getVisibility() == View.GONE) {
                
                launchApp(context, packageName);
            } else
            // 2.如果是该文件未下载
            if (FileUtils.isFileMissing(FileUtils.getFileName(downloadPath), storageId)
                    && ((ProgressBar) NetworkUtils.progressBars.get(downloadPath)).getVisibility() == View.GONE) {
                
                
                // The package name is passed in the appTitle position, so it becomes the
                // download's title.
                startDownloadService(
                        
                        context, downloadPath, storageId, description, packageName);
            } else
            // 3.如果文件在手机上已经存在且完整
            if (FileUtils.isFileComplete(FileUtils.getFileName(FileUtils.getFileName(downloadPath)), storageId)
                    && ((ProgressBar) NetworkUtils.progressBars.get(downloadPath)).getVisibility() == View.GONE) {
                
                // AppUtils.isApkComplete checks the file at the storage path: a file that fails is
                // downloaded again, one that passes is opened through openFile.
                boolean isOpenFile = AppUtils.isApkComplete(context, AppUtils.getStoragePath(storageId) + "/"
                        + FileUtils.getFileName(downloadPath));
                if (!isOpenFile) {
                    
                    // A re-download needs a network; without one only a toast is shown.
                    if (AppUtils.getNetworkType(context) != null) {
                        startDownloadService(
                                
                                context, downloadPath, storageId, description, packageName);
                    } else {
                        AppUtils.showToast(context, Constants.NO_NETWORK_MESSAGE);
                    }
                } else {
                    openFile(downloadPath, context, storageId);
                    
                }
            }
        
        } catch (Exception e1) {
            
        }
    }
    
}
