/*
 * Sends a report of one app id and page, plus any reports left pending by earlier failures,
 * through ConfigClient.fetchResult on a background thread. When the result is missing or its code
 * is not 0, the whole batch is saved as pending for the next task.
 */
package com.vellafen.game.android.oxYouMi.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.vellafen.game.android.oxYouMi.core.util.DensityUtil;

class ReportTask extends AsyncTask {
	private Context context;
	private int appId;
	private int page;
	private StringBuffer reports;
	
	public ReportTask(Context context, int appId, int page){
		this.context=context;
		this.appId=appId;
		this.page=page;
	}

	protected ResultInfo sendReport(Void... params) {
		ConfigClient configClient=ConfigClient.getInstance(context);
		reports=new StringBuffer();
		final String pendingReports=DensityUtil.getPendingReports(context);
		// Pending 3,1 plus a new report for app 7, page 2 gives 3,1;7,2, which is passed as the
		// package name.
		if(!"".equals(pendingReports)){reports.append(pendingReports);reports.append(";");}
		reports.append(appId);reports.append(",");
		reports.append(page);
		return configClient.fetchResult(reports.toString());
	}

	protected void handleResult(ResultInfo result) {
		super.onPostExecute(result);
		if(result==null || (result!=null && result.code!=0)){
			DensityUtil.savePendingReports(context,reports==null?null:reports.toString());
		} else {
			// The batch arrived, so nothing is pending any more.
			DensityUtil.savePendingReports(context,"");
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return sendReport();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((ResultInfo)result);
	}
}
