package com.vellafen.game.android.oxYouMi.download3;

/**
 * 下载状态显示的监听器
 * 
 */
public interface ProgressListener {
    
    /**
     * 进度改变时调用
     * */
    public void onProgress(int downloadedBytes);
}
