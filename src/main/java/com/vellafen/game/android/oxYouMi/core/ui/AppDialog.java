package com.vellafen.game.android.oxYouMi.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.vellafen.game.android.oxYouMi.remote.AppInfo;
import com.vellafen.game.android.oxYouMi.ui.detail.CloseCallback;

/**
 * The dialog of a float ad, titled by its item. A close by the user (back, a touch outside)
 * reaches the close callback; FloatWindow keeps its own account of the closes it makes.
 */
public class AppDialog extends Dialog {
	private CloseCallback closeCallback;

	public AppDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, AppInfo item) {
		super(context, cancelable, cancelListener);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTitle(item.title);
	}

	public void setCloseCallback(CloseCallback callback) {
		closeCallback = callback;
	}

	@Override
	public void cancel() {
		super.cancel();
		if (closeCallback != null) {
			closeCallback.onClose();
		}
	}
}
