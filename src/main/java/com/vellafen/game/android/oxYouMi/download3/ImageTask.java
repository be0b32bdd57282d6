/*
 * Background job for ImageLoader that loads a bitmap from the URL through AppUtils, tries once
 * more if the first attempt gives null, and stores it under imageId. After a 2 second pause it
 * sends an empty message 0 to the handler, whether or not a bitmap was saved.
 */
package com.vellafen.game.android.oxYouMi.download3;

import android.graphics.Bitmap;
import android.os.Handler;

import com.vellafen.game.android.oxYouMi.n.util.AppUtils;

class ImageTask implements Runnable {
    final ImageLoader loader;
    
    final String imageUrl;
    
    final int imageId;
    
    final Handler handler;
    
    ImageTask(ImageLoader loader, String imageUrl, int imageId, Handler handler) {
        this.loader = loader;
        this.imageUrl = imageUrl;
        this.imageId = imageId;
        this.handler = handler;
    }
    
    @Override
    public void run() {
        Bitmap bitMap = null;
        try {
            // 如果图片为空则重新获取图片
            bitMap = AppUtils.loadBitmap(imageUrl);
            if (bitMap == null) {
                bitMap = AppUtils.loadBitmap(imageUrl);
            }
            if (bitMap != null) {
                AppUtils.saveBitmap(imageId, bitMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (handler != null) {
            
            handler.sendEmptyMessage(0);
        }
    }
}
