/*
 * Fetches an image on a new thread per call; a null URL starts nothing.
 */
package com.vellafen.game.android.oxYouMi.download3;

import android.os.Handler;

public class ImageLoader {
    
    public void loadImage(String imageUrl, int imageId, Handler handler) {
        if (imageUrl != null) {
            new Thread(new ImageTask(this, imageUrl, imageId, handler)).start();
        }
    }
}
