package com.selnedor.game;

import android.content.Intent;
import android.net.Uri;

/**
 * The game's deep-link activity: relays links of the app's URI scheme to the game.
 */
public class IntentUriHandler extends IntentUriHandlerBase
{
	@Override
	protected String getBundleScheme()
	{
		// Read from a string resource, so each build can set its own scheme.
		return getString(R.string.app_uri_scheme);
	}

	@Override
	protected void processIntentUri(Uri intentUri, Intent launchIntent)
	{
	}
}
