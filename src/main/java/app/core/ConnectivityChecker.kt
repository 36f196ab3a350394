/*
 * Reports whether the device has a usable network by reading the system ConnectivityManager
 * through the application context held by AppActivity. On API 23 and above it inspects the active
 * network's capabilities, and on older releases it uses the legacy NetworkInfo connected flag.
 */
package app.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.velbevel.devplayer.activities.AppActivity

object ConnectivityChecker {

    /**
     * Returns true if the active network has internet capability or one of the known transports.
     */
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            AppActivity.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // activeNetwork and getNetworkCapabilities exist only from API 23, so older devices must
        // take the NetworkInfo path.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            // Null when no network is active, which yields false.
            if (activeNetwork != null) {
                // Any one capability or transport is enough, so a Wi-Fi link without validated
                // internet still counts as available.
                activeNetwork.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ||
                        activeNetwork.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ||
                        activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                        activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
            } else {
                false
            }
        } else {
            val networkInfo = connectivityManager.activeNetworkInfo
            networkInfo != null && networkInfo.isConnected
        }
    }
}
