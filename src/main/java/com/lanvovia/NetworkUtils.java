/*
 * Answers one yes/no question, whether the device's active network is connected, through a static
 * method on a class that cannot be instantiated.
 */
package com.lanvovia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check shared by MainActivity and NoInternetActivity.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // turns that case into false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
