package cz.branora.android.svatky.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the daily alarm and starts NotifikationService; from Android O as a foreground service,
 * which the service then puts in the foreground.
 */
public class NotificationBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, NotifikationService.class);
		// From Android O a background app may not start a plain service. A service started this
		// way must call startForeground within a short time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(service);
		} else {
			context.startService(service);
		}
	}
}
