package com.karumi.dexter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * Stand-in for Dexter (served only as an AAR that needs newer support libraries than are served):
 * checks one permission through the framework. Granted when the activity holds it; else, where the
 * activity says a rationale should be shown, the rationale with a token that asks for it; else it
 * asks for the permission and reports it denied.
 */
public class Dexter implements PermissionToken {

	private final Activity activity;
	private String permission;
	private PermissionListener listener;

	private Dexter(Activity activity) {
		this.activity = activity;
	}

	public static Dexter withActivity(Activity activity) {
		return new Dexter(activity);
	}

	public Dexter withPermission(String permission) {
		this.permission = permission;
		return this;
	}

	public Dexter withListener(PermissionListener listener) {
		this.listener = listener;
		return this;
	}

	public void check() {
		if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
			listener.onPermissionGranted(new PermissionGrantedResponse());
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission)) {
			listener.onPermissionRationaleShouldBeShown(new PermissionRequest(), this);
		} else {
			continuePermissionRequest();
			// This reports denied at once; Dexter itself waits for the user's reply.
			listener.onPermissionDenied(new PermissionDeniedResponse());
		}
	}

	@Override
	public void continuePermissionRequest() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activity.requestPermissions(new String[] { permission }, 0);
		}
	}
}
