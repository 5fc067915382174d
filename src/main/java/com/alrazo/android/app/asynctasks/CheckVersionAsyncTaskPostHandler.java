/*
 * Callbacks for the version check: success gets the parsed Data object plus the version and date
 * passed in, failure only those two.
 */
package com.alrazo.android.app.asynctasks;

import org.json.JSONObject;

public interface CheckVersionAsyncTaskPostHandler {
    void OnCheckVersionAsyncTaskPostExecute(JSONObject resultMarket, String currentVersion, String currentVersionDate);

    void OnCheckVersionAsyncTaskFail(String currentVersion, String currentVersionDate);
}
