package com.karumi.dexter;

/**
 * Stand-in for Dexter's PermissionToken (Dexter is served only as an AAR that needs newer support
 * libraries): lets a rationale go on to ask for the permission.
 */
public interface PermissionToken {
	void continuePermissionRequest();
}
