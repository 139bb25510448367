package com.selnedor.game.ads;

/**
 * Base for Mintegral controllers, holding the ad unit, placement and owning support object.
 */
abstract class MintegralAdController implements IAdController {
    protected final String m_ad_unit;
    protected final String m_placement;
    protected final MintegralSDKSupport m_mintegral_sdk_support;

    /**
     * The fields are assigned before onBeforeInit runs, so subclasses can read them there.
     * Subclass fields are still unset at that point.
     */
    MintegralAdController(MintegralSDKSupport mintegral_sdk_support, String ad_unit, String placement) {
        // Save the ad unit and placement.
        m_ad_unit = ad_unit;
        m_placement = placement;

        // Save the Mintegral SDK support object.
        m_mintegral_sdk_support = mintegral_sdk_support;

        // Perform any ad-specific initialization.
        onBeforeInit();
    }

    protected abstract void onBeforeInit();
}
