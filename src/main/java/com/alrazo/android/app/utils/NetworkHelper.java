/*
 * Reports whether an active network is connected or connecting, and treats a missing context or
 * ConnectivityManager as available.
 */
package com.alrazo.android.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    public static boolean IsNetworkAvailable(Context context) {
        if (context == null) return true;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return true;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // When there is no active network, the result is false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

}
