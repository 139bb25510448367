package com.selnedor.game.ads;

/**
 * Base for the Meta Audience Network controllers; holds the placement id and the owning support
 * object.
 */
abstract class FacebookAdController implements IAdController {
    protected final String m_placement;
    protected final FacebookAdSDKSupport m_facebook_sdk_support;

    /**
     * Package-private, like the class, so only the ads package builds controllers.
     */
    FacebookAdController(FacebookAdSDKSupport facebook_sdk_support, final String placement) {
        m_placement = placement;
        m_facebook_sdk_support = facebook_sdk_support;
    }
}
