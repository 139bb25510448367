/*
 * Base for Yandex ad controllers: stores the ad unit id, the placement key and the owning support
 * object, then calls the subclass hook.
 */
package com.selnedor.game.ads;

abstract class YandexAdController implements IAdController {

  protected final String                   m_ad_unit;
  protected final String                   m_placement;
  protected final YandexAdsSDKSupport      m_yandex_sdk_support;

  //============================================================
  // Methods
  //============================================================

  YandexAdController(final YandexAdsSDKSupport yandex_sdk_support, final String ad_unit, final String placement) {
    m_ad_unit      = ad_unit;
    m_placement    = placement;
    m_yandex_sdk_support  = yandex_sdk_support;
    // Runs before the subclass's field initialisers and constructor body, so subclass fields still
    // hold their defaults here.
    onBeforeInit();
  }

  protected abstract void   onBeforeInit();
}
