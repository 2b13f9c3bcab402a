package com.fensavan.easyreporter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /** Check one or more permissions.
     * For each one not granted: if a rationale should be shown and the parallel
     * list of ids of descriptive text strings is non-zero, display that as a Toast;
     * otherwise request the permissions.
     * @param target the Activity asking
     * @param permissions the permissions to check
     * @param niceNamesStrings string resource ids describing each permission, or 0
     * @param requestCode the code passed to the permission request
     * @return true if all the permissions are already granted
     */
	public static boolean permissionsCheck(Activity target, String[] permissions, int[] niceNamesStrings, int requestCode) {
		// Becomes false if any permission is missing, even when a request is still pending.
		boolean permissionGranted = true;
		for (int i = 0; i < permissions.length; i++) {
			String perm = permissions[i];
			if (ContextCompat.checkSelfPermission(target, perm) != PackageManager.PERMISSION_GRANTED) {
				permissionGranted = false;
				// A zero in niceNamesStrings skips the rationale Toast and asks for the permission
				// directly.
				if (ActivityCompat.shouldShowRequestPermissionRationale(target, perm) && niceNamesStrings[i] != 0) {
					Toast.makeText(target, niceNamesStrings[i], Toast.LENGTH_LONG).show();
				} else {
					// You can directly ask for the permission.
					ActivityCompat.requestPermissions(target, permissions, requestCode);
				}
			}
		}
		return permissionGranted;
	}
}
