/*
 * An Activity that receives a URI intent, builds the app's own launch intent with the single-top
 * flag and INTENT_ACTION, and lets the base class and then the subclass add extras from the URI.
 * It then starts that intent and finishes itself.
 */
package com.selnedor.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public abstract class IntentUriHandlerBase extends Activity
{
	public static final String INTENT_ACTION = "shs_action_handle_uri";

	protected abstract String getBundleScheme();
	protected abstract void processIntentUri(Uri intentUri, Intent launchIntent);

	private void inner_processIntentUri(Uri intentUri, Intent launchIntent)
	{
		String intentUriScheme = intentUri.getScheme();
		String intentUriHost = intentUri.getHost();
		String myScheme = getBundleScheme();
		if (intentUriScheme.compareTo(myScheme) == 0 && intentUriHost != null && !intentUriHost.isEmpty())
		{
			launchIntent.putExtra("promo_code", intentUriHost);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent originalIntent = getIntent();
		if (originalIntent != null)
		{
			Uri intentUri = originalIntent.getData();
			intentUri.toString();
			Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			launchIntent.setAction(INTENT_ACTION);
			inner_processIntentUri(intentUri, launchIntent);
			// Runs after the base handling, so the subclass can read or replace "promo_code"
			// before launch.
			processIntentUri(intentUri, launchIntent);
			startActivity(launchIntent);
			finish();
		}
	}
}
