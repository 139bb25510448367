/*
 * Adds a single banner AdView and house-banner hiding on top of the core game activity.
 * setBannerVisible records the wanted visibility, then on the UI thread creates, loads and places
 * the banner or destroys it, and the lifecycle overrides pause, resume and tear down that same
 * m_adView. adsAllowed returns false here, so setBannerVisible does nothing unless a subclass
 * overrides it.
 */
package com.selnedor.game.shared;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selnedor.game.ads.IPrivacySupport;

abstract public class GameActivityBase extends GameActivityBaseCore implements IPrivacySupport {
	private AdView m_adView = null;
	/**
	 * Last visibility asked for; it is written on the caller's thread and read when the queued UI
	 * runnable runs.
	 */
	private int m_adViewVisible = View.GONE;

	public boolean adsAllowed() {
		return false;
	}
	protected native boolean nativeStartSkillzGame(String params_json, int level);
	protected native void nativeAbandonSkillzGame();
	protected native void nativeSetChallengeMode(boolean is_challenge);
	@Override
	public native void nativeOnSizeChanged(int x, int y);
	public  native String nativeCheckIfAdIsAllowed(String advertiser, int width, int height, float scale_x, boolean is_landscape, String ad_serving_tag);
	private native void nativeOnScoreloopTOSAccepted();
	
	
	/**
	 * Leaves the banner alone while the splash screen or the house-banner web view is showing.
	 */
	private void updateBannerVisibility() {
		if (isSplashScreenVisible()) {
			return;
		}
		if ((m_webView != null) && (m_webView.isShown())) {
			return;
		}
		setBannerVisible(nativeJavaBannerAdsEnabled() && nativeShouldShowBannerCurrently());
	}
	
	/**
	 * Smart-banner pixel size scaled by the screen-resolution aspect, e.g. 1080 px wide with an x
	 * factor of 2 gives 2160; an all-zero Point when the banner is disabled.
	 */
	protected Point getAdMobBannerSize() {
		Point size;
		if (!inner_disable_ad_banner()) {
			AdSize smart_banner = AdSize.SMART_BANNER;
			int w_px = smart_banner.getWidthInPixels(this);
			int h_px = smart_banner.getHeightInPixels(this);
			w_px *= this.screenResolutionChangeAspect().x;
			h_px *= this.screenResolutionChangeAspect().y;
			
			size = new Point(w_px, h_px);
		} else {
			size = new Point();
		}
		
		return size;
	}
	
	/**
	 * Posted to the UI thread because views may only be touched there; the event is logged even
	 * when nothing was visible.
	 */
	@Override
	public void hideFullscreenInterstitials() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_webView != null) {
					if (m_webView.getVisibility() == View.VISIBLE) {
						m_webView.setVisibility(View.GONE);
					}
				}
				logAnalyticsEvent("hideFullscreenBanner");
			}
		});
		
	}
	

	@Override
	protected void  onDestroy() {
		if (m_adView != null) {
			ViewGroup parent = (ViewGroup)m_adView.getParent();
			if (parent != null) {
				parent.removeView(m_adView);
			}
	        m_adView.removeAllViews();
	        m_adView.destroy();
	        m_adView = null;
		}
		super.onDestroy();
	}
	
	/**
	 * The banner pauses before super.onPause and, in onResume, resumes after super.onResume.
	 */
	@Override
	protected void onPause() {
		if (m_adView != null) {
			m_adView.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (m_adView != null) {
			m_adView.resume();
		}
	}
	
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    
    
	@Override
	public void onAfterInit() {
		super.onAfterInit();
		
	}
	
	/**
	 * Returns at once while adsAllowed is false, which is always the case in this class. Turning
	 * the banner on is also refused when Java banner ads are disabled, but turning it off still
	 * proceeds.
	 */
	@Override
	public void setBannerVisible(final boolean set_visible) {
		if (!adsAllowed()) {
			return;
		}
		
		if ((!nativeJavaBannerAdsEnabled()) && set_visible) {
			return;
		}
		
		m_adViewVisible = set_visible ? View.VISIBLE : View.GONE;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				if ((set_visible) && (!inner_disable_ad_banner()) && (m_adView == null)) {
					m_adView = new AdView(GameActivityBase.this);
					m_adView.setAdUnitId(GameActivityBase.this.getString(R_APP_GOOGLE_ADS_ID));
					// Portrait uses a smart banner pinned to the top, and any other orientation
					// uses a standard banner at the bottom. Both are centered horizontally.
					boolean is_portrait = GameActivityBase.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					m_adView.setAdSize(is_portrait ? AdSize.SMART_BANNER : AdSize.BANNER);
					
					FrameLayout.LayoutParams final_layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, (is_portrait ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL);
					GameActivityBase.this.addContentView(m_adView, final_layout);
					m_adView.setLayoutParams(final_layout);
					
					m_adView.loadAd(new AdRequest.Builder().build());
			         
			         m_adView.setVisibility(m_adViewVisible);
				} else if (!set_visible && m_adView != null) {
					m_adView.setVisibility(m_adViewVisible);
			        m_adView.destroy();
			        m_adView = null;
				}
			}
		});
	}

    @Override
	public void showPocketChangeShopView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				logAnalyticsEvent("showPocketChangeShopView");
			}
		});
		
	}
	
	@Override
	public void onPersonalizedAdsAllowedStateChanged(boolean personalized_ads_allowed)
	{
		setCrashlyticsCollectionEnabled(personalized_ads_allowed);
	}
}
