package cz.branora.android.svatky.utils;

import android.content.Context;

import java.io.File;

/**
 * Implementation of ExternalStorage for API 8, the metod getExternalStorage() return the first folder in  external storage
 * accessible by the current calling application. Root folder will be sub-folder in external storage 
 */
public class ExternalStorageAPI8 extends ExternalStorageAPI {

	public ExternalStorageAPI8(Context context, String rootFolder) {
		super(context, rootFolder);
	}

	@Override
	protected File getExternalStorage() {

		// Uses the app-specific external files directory. The framework may return null when
		// external storage is unavailable.
		return context.getExternalFilesDir(null);
	}
}
