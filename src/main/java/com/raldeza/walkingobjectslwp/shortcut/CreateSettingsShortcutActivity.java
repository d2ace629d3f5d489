package com.raldeza.walkingobjectslwp.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.raldeza.walkingobjectslwp.R;
import com.raldeza.walkingobjectslwp.settings.SettingsActivity;

/**
 * Answers the launcher's create-shortcut request with a shortcut that opens the settings screen.
 * The activity never shows a layout.
 */
public class CreateSettingsShortcutActivity extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent intent = getIntent();
		String action = intent != null ? intent.getAction() : null;

		if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
			setupShortcut();
		}

		// Runs on every path, so a launch with any other action closes at once with no result set.
		finish();
	}

	private void setupShortcut() {

		// First, set up the shortcut intent, which opens the settings screen.
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(this, SettingsActivity.class.getName());

		// Then, set up the container intent (the response to the caller)
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_settingsShortcut));
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		// Now, return the result to the launcher
		setResult(RESULT_OK, intent);
	}
}
