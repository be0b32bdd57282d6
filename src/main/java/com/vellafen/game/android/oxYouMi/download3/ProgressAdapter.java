/*
 * Turns the byte counts from FileDownloader's polling loop into percent messages for the UI, only
 * for mode 1 tasks whose URL has a progress bar. The percent is taken against the size stored in
 * SegmentDownloader.contentLengths, and one what 1 message is posted per percent gained since the
 * last call, 100 ms apart, so the bar steps instead of jumping.
 */
package com.vellafen.game.android.oxYouMi.download3;

import android.os.Message;
import android.widget.ProgressBar;

import com.vellafen.game.android.oxYouMi.n.ui.UiMessenger;
import com.vellafen.game.android.oxYouMi.n.util.Constants;
import com.vellafen.game.android.oxYouMi.n.util.NetworkUtils;

class ProgressAdapter implements ProgressListener {
    final DownloadTask task;
    
    ProgressAdapter(DownloadTask task) {
        this.task = task;
    }
    
    @Override
    public void onProgress(int downloadedBytes) {
        
        if (task.mode == 1) {
            if (NetworkUtils.progressBars.get(task.url) != null) {
                
                ((ProgressBar) NetworkUtils.progressBars.get(task.url)).setMax(100);
                // Float division keeps the fraction until the final truncation, for example 512 of
                // 2048 bytes gives 25.
                int percent = (int) (downloadedBytes / (float) (Integer) SegmentDownloader.contentLengths.get(task.url) * 100);
                int percentGained = percent - task.lastPercent;
                task.lastPercent = percent;
                
                for (int i = 0; i < percentGained; i++) {
                    try {
                        // These sleeps run on the download thread, so each percent gained delays
                        // the next poll by 100 ms.
                        Thread.sleep(100);
                        // Messages cover the old percent up to one below the new one, so going
                        // from 40 to 43 posts 40, 41 and 42; 99 is sent as 100.
                        int totalProgress = percent - percentGained + i;
                        if (totalProgress == 99) {
                            totalProgress = 100;
                        }
                        Message rmsg = new Message();
                        rmsg.what = 1;
                        rmsg.obj = task.url;
                        rmsg.getData().putInt(Constants.KEY_PROGRESS, totalProgress);
                        UiMessenger.handler.sendMessage(rmsg);
                        
                    } catch (Exception e) {
                        
                        e.printStackTrace();
                    }
                }
                
            }
        }
        
    }
}
