package cz.branora.android.svatky.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Implementation of ExternalStorage for API 4, the metod getExternalStorage() return the root folder
 */
public class ExternalStorageAPI4 extends ExternalStorageAPI {

	public ExternalStorageAPI4(Context context, String rootFolder) {
		super(context, rootFolder);
	}

	@Override
	protected File getExternalStorage() {

		// Uses the shared top-level external storage directory, so rootFolder sits directly at the
		// storage root.
		return Environment.getExternalStorageDirectory();
	}
}
