/*
 * Fetches the resource-version endpoint off the main thread and keeps only the response's "Data"
 * object, then reports on the main thread to the handler with the version and date the task was
 * built with. Any failure in the background step (network, a body that is not JSON, or no "Data"
 * field) becomes null, which onPostExecute turns into the fail callback.
 */
package com.alrazo.android.app.asynctasks;

import android.os.AsyncTask;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.utils.HttpRequestHelper;

import org.json.JSONObject;

/**
 * Asks the site for the resource version; the handler gets its "Data" object, or the failure with
 * the version and date it was given.
 */
public class CheckVersionAsyncTask extends AsyncTask<Void, Void, JSONObject> {
    private final String currentVersion;
    private final String currentVersionDate;
    private final CheckVersionAsyncTaskPostHandler handler;

    public CheckVersionAsyncTask(String currentVersion, String currentVersionDate, CheckVersionAsyncTaskPostHandler handler) {
        this.currentVersion = currentVersion;
        this.currentVersionDate = currentVersionDate;
        this.handler = handler;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            // The URL is built from the current domain when the task runs, so a domain switch
            // before execute changes which host is asked.
            return new JSONObject(HttpRequestHelper.requestGet(Consts.URL_RESOURCE_VERSION())).getJSONObject("Data");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result != null) {
            handler.OnCheckVersionAsyncTaskPostExecute(result, currentVersion, currentVersionDate);
        } else {
            handler.OnCheckVersionAsyncTaskFail(currentVersion, currentVersionDate);
        }
    }
}
