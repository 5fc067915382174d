/*
 * Runs a screen that asks for missing runtime permissions and then closes itself. onCreate builds
 * the list of permissions not yet granted. It asks for them with request code 998, or closes at
 * once if none are missing. Building the list can also open the system overlay settings screen
 * with request code 11. Whichever result comes back, 998 or 11, ends the activity.
 */
package com.alrazo.android.app.views.activities.auth;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AuthorityRequest extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		checkPermission();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Any answer closes the screen, granted or denied; grantResults is never examined.
		if (requestCode == 998) {
			SplashDelay();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 11 matches the overlay settings screen. The result of canDrawOverlays is discarded,
		// so the screen closes whether or not the user allowed overlays.
		if (requestCode == 11) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Settings.canDrawOverlays(this);
			}
			finish();
		}
	}

	private void SplashDelay() {
		Runnable nextRun = new Runnable() {
			@Override
			public void run() {
				finish();
			}
		};
		// Posting to the main looper defers finish until the current callback has returned,
		// instead of finishing inside onCreate or the result handler.
		new Handler(Looper.getMainLooper()).post(nextRun);
	}

	/**
	 * 권한 체크하고 선언하여 팝업창
	 */
	private List<String> getPermissionsToRequest() {

		// Each of the four permissions is added only if it is not granted. For example, with only
		// CAMERA granted, the list holds three entries.
		List<String> permissionsNeeded = new ArrayList<String>();

		// 읽기권한
		if ( ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED )
			permissionsNeeded.add( Manifest.permission.READ_EXTERNAL_STORAGE );

		// 쓰기권한
		if ( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED )
			permissionsNeeded.add( Manifest.permission.WRITE_EXTERNAL_STORAGE );

		// 카메라권한
		if ( ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
				PackageManager.PERMISSION_GRANTED )
			permissionsNeeded.add( Manifest.permission.CAMERA );

		// 전화권한
		if ( ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) !=
				PackageManager.PERMISSION_GRANTED )
			permissionsNeeded.add( Manifest.permission.CALL_PHONE );

		// A side effect while building the list: the overlay settings screen starts here, before
		// checkPermission issues the 998 request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(overlayIntent, 11);
			}
		}
		return permissionsNeeded;
	}


	// 권한을 요청한다.
	private void checkPermission() {
		List<String> permissionsNeeded = getPermissionsToRequest();

		// Requests only when something is missing; with every permission granted no dialog appears
		// and the screen closes at once.
		if ( permissionsNeeded.size() > 0 ) {
			// The array is sized to the list, so toArray fills it rather than allocating another
			// one.
			String[] permissions = new String[ permissionsNeeded.size() ];
			permissionsNeeded.toArray(permissions);
			ActivityCompat.requestPermissions(this, permissions, 998);
		} else {
			SplashDelay();
		}
	}

}
