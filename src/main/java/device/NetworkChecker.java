/*
 * Classifies the active network connection as Wi-Fi, mobile, WiMAX, none or error. It also reports
 * whether a connection of one of the first three kinds exists.
 */
package device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkChecker {

	private Context context;
	private TelephonyManager telephonyManager;

	enum NetworkType {
		WIFI("wifi"), MOBILE("3g"), WIMAX("4g"), ERROR("permission"), NONE(
				"none");

		private String label;

		private NetworkType(String label) {
			this.label = label;
		}
	}

	public NetworkChecker(Context context) {
		this.context = context;

		telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public NetworkType getNetworkType() {

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// No active network, or an active network of any other type, gives NONE. An exception,
			// such as the SecurityException raised without the network-state permission, gives
			// ERROR.
			if (connectivityManager.getActiveNetworkInfo() != null) {

				NetworkInfo activeNetwork = connectivityManager
						.getActiveNetworkInfo();

				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
					return NetworkType.WIFI;
				} else {
					if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
						return NetworkType.MOBILE;
					} else {
						if (activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX) {
							return NetworkType.WIMAX;
						} else {
							return NetworkType.NONE;
						}
					}
				}

			} else {

				return NetworkType.NONE;

			}

		} catch (Exception exception) {

			return NetworkType.ERROR;

		}

	}

	public boolean isNetworkAvailable() {

		// getNetworkType may run twice here. Only WIFI, MOBILE and WIMAX count as available.
		if (this.getNetworkType() == NetworkType.ERROR
				|| this.getNetworkType() == NetworkType.NONE) {
			return false;
		} else {
			return true;
		}

	}

}
