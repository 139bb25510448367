/*
 * Base for IronSource ad controllers: constructing one initializes the SDK for its own ad unit,
 * using the app ID from the shared support object.
 */
package com.selnedor.game.ads;

import com.ironsource.mediationsdk.IronSource;

abstract class IronSourceAdController implements IAdController
{
    protected final IronSource.AD_UNIT m_ad_unit;
    protected final String m_placement;
    protected final IronSourceSDKSupport m_ironsource_sdk_support;

    IronSourceAdController(IronSourceSDKSupport sdk_support, IronSource.AD_UNIT ad_unit, String placement) {

        m_ad_unit = ad_unit;
        m_placement = placement;
        m_ironsource_sdk_support = sdk_support;

        // Runs before init so the listeners are set first. The subclass field initializers have
        // not run yet at this point.
        onBeforeInit();
        IronSource.init(m_ironsource_sdk_support.accessGameActivity(), m_ironsource_sdk_support.getAppID(), ad_unit);
    }

    protected abstract void onBeforeInit();
}
