/*
 * Reports every URL the web view navigates to to native code, split into scheme, host, encoded
 * path and encoded query. It then consumes appaction and file URLs itself and hands the rest to
 * BaseWebViewClient.
 */
package com.selnedor.game.shared;

import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;

public class PaperWebViewClient extends BaseWebViewClient {
	
	public PaperWebViewClient(GameActivityBaseCore activity) {
		super(activity);
	}
	
	
	public native void nativeProcessURLRequest(String scheme, String host, String path, String query);
	
	public native void nativeProcessLocalURL(String url);
	
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        Uri uri = Uri.parse(url);
        final String host = uri.getHost();
        final String scheme = uri.getScheme();
        final String path = uri.getEncodedPath();
        final String query = uri.getEncodedQuery();
        
        // Queued through runOnGlSurface instead of being called here, so a file URL reaches native
        // code twice: once here and once through nativeProcessLocalURL below.
        m_activity.runOnGlSurface(new Runnable() {
        	@Override
        	public void run() {
        	   	nativeProcessURLRequest(scheme, host, path, query);
        	}
        });
        boolean done = scheme.compareTo("appaction") == 0;
        if (!done) {
            if (URLUtil.isFileUrl(url)) {
            	nativeProcessLocalURL(url);
            	done = true;
            } else {
                done = super.shouldOverrideUrlLoading(view, url);
            }
        }
        return done;
    }
}
