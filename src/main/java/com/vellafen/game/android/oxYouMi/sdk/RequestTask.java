/*
 * Sends one action report on a background thread. The report text is the pending string from
 * AppInfo and "type,position" joined by ";", or the pending string alone for type -1001. When the
 * server returns no status or a nonzero code, handleResult saves the whole text as the new pending
 * report.
 */
package com.vellafen.game.android.oxYouMi.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.vellafen.game.android.oxYouMi.model.StatusInfo;
import com.vellafen.game.android.oxYouMi.sdk.util.AppInfo;

class RequestTask extends AsyncTask<Void, Void, StatusInfo> {
    final ActionReporter reporter;
    private Context context;
    private int type;
    private int position;
    private StringBuffer buffer;

    public RequestTask(ActionReporter reporter, Context context, int type, int position) {
        this.reporter = reporter;
        this.context = context;
        this.type = type;
        this.position = position;
    }

    protected StatusInfo sendReport(Void... param) {
        ServerClient client = ServerClient.getInstance(this.context);
        buffer = new StringBuffer();
        String pending = AppInfo.getPendingReport(this.context);
        // Example: pending "3,1", type 5 and position 2 give "3,1;5,2"; with an empty pending
        // string they give "5,2".
        if (type != -1001) {
            if (!"".equals(pending)) {
                buffer.append(pending);
                buffer.append(";");
            }
            buffer.append(this.type);
            buffer.append(",");
            buffer.append(this.position);
        } else {
            buffer.append(pending);
        }
        return client.sendReport(buffer.toString());
    }

    @Override
    protected StatusInfo doInBackground(Void... params) {
        return sendReport(params);
    }

    protected void handleResult(StatusInfo status) {
        super.onPostExecute(status);
        // keep the report for a later attempt when the server did not accept it
        if (status == null || (status != null && status.code != 0)) {
            AppInfo.savePendingReport(this.context, buffer == null ? null : buffer.toString());
        }
    }

    @Override
    protected void onPostExecute(StatusInfo status) {
        this.handleResult(status);
    }
}
