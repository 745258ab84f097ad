package cz.branora.android.svatky.utils;

import android.content.Context;
import android.os.Build;

/**
 * Factory class desining instance of ExternalStorageAPI include sdk version of device
 */
public class ExternalStorageFactory {

	public static ExternalStorageAPI createExternalStorageFactory(Context context, String rootFolder) {

		// Reads the string form of the SDK level and parses it as an integer.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		// SDK level 8 is the cutoff: below it, the app-specific external directory is not used.
		if (sdkVersion < Build.VERSION_CODES.FROYO) {
			return new ExternalStorageAPI4(context, rootFolder);
		}
		else {
			return new ExternalStorageAPI8(context, rootFolder);
		}

	}
}
