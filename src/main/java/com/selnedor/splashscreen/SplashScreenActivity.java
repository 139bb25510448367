/*
 * Forwards the launch to an activity named in this activity's manifest meta-data and then finishes
 * itself. The target class is resolved once per process and kept in a static field. Launches after
 * that skip the lookup. The incoming intent's extras and action are copied onto the start request.
 * Finishing on pause or after the start keeps the splash off the back stack.
 */
package com.selnedor.splashscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The initial Activity class.
 */
public class SplashScreenActivity extends Activity
{
	//
	// Lifecycle Methods
	//
		
		@Override
		protected void onCreate( Bundle b_saved_instance_state )
		{
			super.onCreate( b_saved_instance_state );
			System.runFinalization();
			System.gc();
			Bundle b_intent_data = getIntent().getExtras();
			// The class is stored in a static field, so every later instance in the process reuses
			// it without reading meta-data. The early return skips the finish below and leaves
			// that to onPause.
			if ( s_class_to_start != null )
			{
				startTargetActivity( s_class_to_start, b_intent_data );
				return;
			} // end if
			else
			{
				try
				{
					ActivityInfo activity_info = getPackageManager().getActivityInfo( getComponentName(), PackageManager.GET_META_DATA );
					// A missing metaData bundle or key ends in a NullPointerException, either here
					// or from Class.forName with a null name. The NullPointerException catch below
					// handles it.
					String s_class_name = activity_info.metaData.getString( "splash_screen.activity_to_start" );

					s_class_to_start = Class.forName( s_class_name );
					startTargetActivity( s_class_to_start, b_intent_data );
				} // end try
				catch ( PackageManager.NameNotFoundException e )
				{
					Log.e( TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage() );
					finish();
				} // end catch
				catch ( NullPointerException e )
				{
					Log.e( TAG, "Failed to load meta-data, NullPointer: " + e.getMessage() );
					finish();
				} // end catch
				catch ( ClassNotFoundException e )
				{
					Log.e( TAG, "Failed to load meta-data, ClassNotFound: " + e.getMessage() );
					finish();
				} // end catch
			} // end else
			// This point is reached after a successful start and after every caught failure, so
			// the activity finishes either way.
			this.overridePendingTransition(R.anim.splash_enter_animation, R.anim.splash_exit_animation);
			finish();
		}

		@Override
		protected void onNewIntent(Intent intent)
		{
			super.onNewIntent(intent);

			// set new intent
			setIntent(intent);

			// check intent
			if (s_class_to_start != null)
			{
				// setIntent ran first, so the action copied in startTargetActivity also comes from
				// this new intent.
				startTargetActivity( s_class_to_start, intent.getExtras() );
				return;
			} // end if
		}
		
		@Override
		protected void onPause()
		{
			// Leaving the foreground always finishes the splash. Once the target covers it, Back
			// cannot return here.
			super.onPause();
			this.overridePendingTransition(R.anim.splash_enter_animation, R.anim.splash_exit_animation);
			finish();
		}
		
	//
	// Private Methods
	//
	
		/**
		 * Starts the given activity with the given extras, forwarding this
		 * activity's intent action and extras.
		 */
		private void startTargetActivity( Class<?> activity_to_start, Bundle b_intent_data )
		{
			Log.i( TAG, "startTargetActivity(" + activity_to_start.toString() + ", " + (b_intent_data != null ? b_intent_data.toString() : "null") + ")" );
			Intent local_intent = new Intent(this, activity_to_start);
			// REORDER_TO_FRONT brings an existing instance of the target forward instead of
			// stacking a new one.
			local_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if ( b_intent_data != null )
				local_intent.putExtras( b_intent_data );
			// Forward the action and extras of the intent that started this activity
			Intent parent_intent = this.getIntent();
			if (parent_intent != null) {
				local_intent.setAction(parent_intent.getAction());
				startActivity(local_intent, parent_intent.getExtras());
			} else {
				startActivity(local_intent);
			}
			this.overridePendingTransition(R.anim.splash_enter_animation, R.anim.splash_exit_animation);
		} // end startTargetActivity

	//
	// Private Members
	//
	
		private static Class<?> s_class_to_start;
		
	//
	// Public Constants
	//
	
		public static final String activity_class_key = "splash_screen.activity_to_start";
		
	//
	// Private Constants
	//
	
		private static final String TAG = "com.selnedor.splashscreen.SplashScreenActivity";
		
} // end SplashScreenActivity
