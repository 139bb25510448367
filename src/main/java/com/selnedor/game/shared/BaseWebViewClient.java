/*
 * Intercepts navigation in the full-screen house-banner web view and turns custom URL schemes into
 * actions. banner-image links open a dialog whose buttons either open the href through ACTION_VIEW
 * or dismiss it, close-fullscreen-banner just hides the view, and market and play links are opened
 * through ACTION_VIEW. Each action logs an analytics event through the activity and hides the
 * view; for the dialog that happens once a button is pressed.
 */
package com.selnedor.game.shared;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient {
	protected final GameActivityBaseCore m_activity;
	
	public BaseWebViewClient(GameActivityBaseCore activity) {
		m_activity = activity;
	}
	
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        Uri uri = Uri.parse(url);
        boolean done = false;
        boolean hide_view = false;
        final String scheme = uri.getScheme();
        // Schemes are matched exactly and case-sensitively, so any other spelling falls through to
        // the plain load at the end. The link carries the game name and target in its query, e.g.
        // ?name=Foo&href=... gives the title "Download Foo".
        if (scheme.compareTo("banner-image") == 0) {
            String name = uri.getQueryParameter("name");
            final String goto_url = uri.getQueryParameter("href");
        	AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
    	    // Not cancelable, so back or an outside tap cannot dismiss it; one of the two buttons
    	    // must be pressed, and that is where the view is hidden and the outcome logged.
    	    builder.setTitle("Download " + name).setIcon(android.R.drawable.btn_star_big_on)
	    	           .setMessage("Check out our new game - " + name).setCancelable(false).setPositiveButton("Go to Google Play", new DialogInterface.OnClickListener() {
	    	        	 public void onClick(DialogInterface dialog, int id) {
	    	        		 Intent i = new Intent(Intent.ACTION_VIEW);
	    	        		 i.setData(Uri.parse(goto_url));
	    	        		 m_activity.startActivity(i);
	    	        		 if (view.getVisibility() != View.GONE) {
	    	        			 view.setVisibility(View.GONE);
	    	        		 }
		        			 m_activity.logAnalyticsEvent("fullscreenHouseBannerDialogPositiveClicked", "game_name", name, "goto_url", goto_url);

	    	         	}
	    	         }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() { 
	    	        	 public void onClick(DialogInterface dialog, int id) {
	    	        		 if (view.getVisibility() != View.GONE) {
	    	        			 view.setVisibility(View.GONE);
	    	        		 }
		        			 m_activity.logAnalyticsEvent("fullscreenHouseBannerDialogNegativeClicked", "game_name", name, "goto_url", goto_url);
	    	         	}});
    	    
    	    m_activity.logAnalyticsEvent("fullscreenHouseBannerDialogPoppedUp", "game_name", name, "goto_url", goto_url);
    	    
    	    builder.create();
    	    builder.show();
    	    done = true;
        }
        else if (scheme.compareTo("close-fullscreen-banner") == 0) {
        	hide_view = true;
        	m_activity.logAnalyticsEvent("fullscreenHouseBannerCloseButton");
        	done = true;
        }
        else if ((scheme.compareTo("market") == 0) || (scheme.compareTo("play") == 0)) {
        	hide_view = true;
        	m_activity.logAnalyticsEvent("fullscreenHouseBannerWentToGooglePlay", "url", url);
        	Intent i = new Intent(Intent.ACTION_VIEW);
   		 	i.setData(Uri.parse(url));
   		 	
   			m_activity.startActivity(i);
        	
        	done = true;
        }
        if (hide_view) {
        	view.setVisibility(View.GONE);
        }
        // Unhandled URLs are loaded into the same view here and false is returned; true tells the
        // WebView the URL was consumed.
        if (!done) {
        	view.loadUrl(url);
        }
        return done;
    }
}
