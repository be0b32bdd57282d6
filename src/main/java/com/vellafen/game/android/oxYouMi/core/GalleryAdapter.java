/*
 * Binds a list of AppInfo items to rows built by ItemViewHolder and starts icon downloads for rows
 * whose icon file is not yet on external storage. getView first shows a default bitmap, then the
 * saved icon if it exists. Otherwise it queues a download whose listener gets refreshHandler, and
 * AdapterRefreshHandler later calls notifyDataSetChanged so the row is redrawn from the saved
 * file. onClick finds the clicked item through the view's Integer tag and passes it to
 * itemClickListener.
 */
package com.vellafen.game.android.oxYouMi.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vellafen.game.android.oxYouMi.ui.detail.BitmapLoader;
import com.vellafen.game.android.oxYouMi.download4.DownloadTask2;
import com.vellafen.game.android.oxYouMi.remote.AppInfo;
import com.vellafen.game.android.oxYouMi.core.util.Constants;
import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;
import com.vellafen.game.android.oxYouMi.core.util.Drawables;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter implements
        View.OnClickListener {
	
    private List items = new ArrayList();
    Context context;
    /**
     * Created along with the adapter, so it binds to the Looper of the thread that builds the
     * adapter.
     */
    private Handler refreshHandler = new AdapterRefreshHandler(this);
    /**
     * Overwritten for every row that starts a download, so it holds only the latest listener.
     */
    private NotificationDownloadListener loader;
    private ItemClickListener itemClickListener = null;
    
    public GalleryAdapter( Context pContext, List data){
        context = pContext;
        // Keeps the caller's list object itself, and getCount and getItem read it directly.
        items = data;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// base
		Drawable defaultDrawable = null;
		Bitmap defaultBitmap = Drawables.getBitmap(context , 5);
		if (defaultBitmap != null) {
			defaultDrawable = Drawables.toDrawable(context , defaultBitmap);
		}

		// row
		ItemViewHolder row = (ItemViewHolder) convertView;

		// convertView must be an ItemViewHolder; a new row is built only when none is passed.
		if (row == null) {
			
			row = new ItemViewHolder(GalleryAdapter.this, context);
		}

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			
			String iconPath = Environment.getExternalStorageDirectory() + "/"
					+ Constants.ROOT_DIR + "/" + ((AppInfo) items.get(position)).folderName
					+ "/" + Constants.ICON_FILE_NAME;
			
			if ((new File(iconPath)).exists()) {
				
				defaultDrawable = BitmapLoader.loadDrawable(context, iconPath);
				
			} else {
				
				loader = new NotificationDownloadListener(
						context,
						(AppInfo) items.get(position), refreshHandler);
				
				DownloadTask2 task = new DownloadTask2(((AppInfo) items.get(position)).iconUrl, DensityUtil.getFilePath(context ,
						Constants.ICON_FILE_NAME, ((AppInfo) items.get(position)).folderName),
						0);
				
				task.setTag(Integer.valueOf(-1));
				
				NetUtils.startOrAttach(context, task,loader);
			}
		}

		if (defaultDrawable != null) {
			row.icon.setImageDrawable(defaultDrawable);
		}
		
		// 写上标题
		row.titleView.setText(((AppInfo) items.get(position)).title);
		
		// 写上描述
		row.subtitleView.setText(((AppInfo) items.get(position)).description);
		
		// Odd positions such as 3 (3 % 2 = 1) call applyOddStyle.
		if (position % 2 != 0) {

			row.applyOddStyle();
		}

		return row;
    }
    
	@Override
	public void onClick(View v) {
		// Expects the view's tag to be an Integer item position; the click is dropped when no
		// listener is set.
		AppInfo info = (AppInfo) items.get((Integer) v.getTag());
		if (itemClickListener != null) {
			itemClickListener.onItemClick(info);
		}
	}
}
