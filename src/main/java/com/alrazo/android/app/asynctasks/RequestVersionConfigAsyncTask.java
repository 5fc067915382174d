/*
 * Fetches the resource-config endpoint off the main thread and hands the parsed top-level object,
 * or the failure, to the handler on the main thread, along with the version and date given to the
 * constructor. Any exception in the background step becomes null and so the fail callback.
 */
package com.alrazo.android.app.asynctasks;

import android.os.AsyncTask;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.utils.HttpRequestHelper;

import org.json.JSONObject;

/**
 * Asks the site for the resource config; the handler gets the whole object, or the failure with
 * the version and date it was given.
 */
public class RequestVersionConfigAsyncTask extends AsyncTask<Void, Void, JSONObject> {
    private final String version;
    private final String versionDate;
    private final RequestVersionConfigAsyncTaskPostHandler handler;

    public RequestVersionConfigAsyncTask(String version, String versionDate, RequestVersionConfigAsyncTaskPostHandler handler) {
        this.version = version;
        this.versionDate = versionDate;
        this.handler = handler;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            // Unlike the version check, the whole top-level object is returned; only a failed
            // request or a body that does not parse as a JSON object counts as failure.
            return new JSONObject(HttpRequestHelper.requestGet(Consts.URL_RESOURCE_CONFIG()));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result != null) {
            handler.OnRequestVersionConfigAsyncTaskPostExecute(result, version, versionDate);
        } else {
            handler.OnRequestVersionConfigAsyncTaskFail(version, versionDate);
        }
    }
}
