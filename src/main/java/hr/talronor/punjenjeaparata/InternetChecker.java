/*
 * Reports whether the device has a connected mobile or Wi-Fi network, as read from the platform
 * ConnectivityManager.
 */
package hr.talronor.punjenjeaparata;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetChecker{
	 
	public static boolean isNetworkAvaliable(Context ctx){
		ConnectivityManager connectivityManager
			= (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// && binds tighter than ||, so each null check guards only its own network's state test;
		// either one being connected gives true.
		return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
				&& connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()
				== NetworkInfo.State.CONNECTED ||
				connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
				&& connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()
				== NetworkInfo.State.CONNECTED;
	}
}
