/*
 * Callbacks for the config request; the success call's last two arguments are the version and date
 * the task was built with.
 */
package com.alrazo.android.app.asynctasks;

import org.json.JSONObject;

public interface RequestVersionConfigAsyncTaskPostHandler {
    void OnRequestVersionConfigAsyncTaskPostExecute(JSONObject resultMarket, String versionCheck, String dateCheck);

    void OnRequestVersionConfigAsyncTaskFail(String version, String versionDate);
}
