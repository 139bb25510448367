/*
 * Stand-in for the game engine, the native library "spookygame" that the Java side loads. The
 * engine is not rebuilt here: each native method of a class in the build answers its type's plain
 * default (false, 0, null, nothing; an empty String[], since callers iterate it;
 * nativeGetGameConfigValueAsString its default argument) and writes the call with its arguments
 * to the Android log under the tag "spookygame", so that a run or a test can see what reached the
 * engine.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define TAG "spookygame"
#define MESSAGE_SIZE 4096

static void append(char *message, const char *text)
{
    strncat(message, text, MESSAGE_SIZE - strlen(message) - 1);
}

/* An object is written as String.valueOf gives it, an object array as Arrays.toString does. */
static void append_object(JNIEnv *env, char *message, jobject object)
{
    jclass object_array = (*env)->FindClass(env, "[Ljava/lang/Object;");
    jclass owner;
    jmethodID method;
    if ((*env)->IsInstanceOf(env, object, object_array)) {
        owner = (*env)->FindClass(env, "java/util/Arrays");
        method = (*env)->GetStaticMethodID(env, owner, "toString", "([Ljava/lang/Object;)Ljava/lang/String;");
    } else {
        owner = (*env)->FindClass(env, "java/lang/String");
        method = (*env)->GetStaticMethodID(env, owner, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    }
    jstring text = (jstring) (*env)->CallStaticObjectMethod(env, owner, method, object);
    if ((*env)->ExceptionCheck(env) || text == NULL) {
        (*env)->ExceptionClear(env);
        append(message, "?");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    append(message, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, owner);
    (*env)->DeleteLocalRef(env, object_array);
}

/* Writes "Class.method(arg, ...)" to android.util.Log; sig holds a letter per argument (Z I J F D, L an object). */
static void log_call(JNIEnv *env, const char *name, const char *sig, ...)
{
    char message[MESSAGE_SIZE] = "";
    char number[64];
    va_list args;
    va_start(args, sig);
    append(message, name);
    append(message, "(");
    for (const char *letter = sig; *letter; ++letter) {
        if (letter != sig) append(message, ", ");
        switch (*letter) {
        case 'Z': append(message, va_arg(args, int) ? "true" : "false"); break;
        case 'I': snprintf(number, sizeof number, "%d", va_arg(args, int)); append(message, number); break;
        case 'J': snprintf(number, sizeof number, "%lld", (long long) va_arg(args, jlong)); append(message, number); break;
        case 'F':
        case 'D': snprintf(number, sizeof number, "%g", va_arg(args, double)); append(message, number); break;
        default: append_object(env, message, va_arg(args, jobject)); break;
        }
    }
    va_end(args);
    append(message, ")");

    /* A message cut at the size limit must not end inside a UTF-8 sequence. */
    size_t length = strlen(message);
    if (length == MESSAGE_SIZE - 1) {
        while (length > 0 && (message[length - 1] & 0xC0) == 0x80) --length;
        if (length > 0 && (message[length - 1] & 0x80)) --length;
        message[length] = '\0';
    }

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, TAG);
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallStaticIntMethod(env, log, info, tag, text);
    (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

static jobjectArray empty_string_array(JNIEnv *env)
{
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

/* com.selnedor.game.GameActivity */
JNIEXPORT void JNICALL Java_com_selnedor_game_GameActivity_nativeOnSignInSucceeded(JNIEnv *env, jobject self) { log_call(env, "GameActivity.nativeOnSignInSucceeded", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_GameActivity_nativeOnSignInFailed(JNIEnv *env, jobject self) { log_call(env, "GameActivity.nativeOnSignInFailed", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_GameActivity_nativeOnProductListReceived(JNIEnv *env, jobject self) { log_call(env, "GameActivity.nativeOnProductListReceived", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_GameActivity_nativeNotifyConsentGiven(JNIEnv *env, jobject self, jboolean doAllow) { log_call(env, "GameActivity.nativeNotifyConsentGiven", "Z", doAllow); }
JNIEXPORT void JNICALL Java_com_selnedor_game_GameActivity_nativeOnBackupRestoreFinished(JNIEnv *env, jobject self, jboolean bSucess) { log_call(env, "GameActivity.nativeOnBackupRestoreFinished", "Z", bSucess); }
JNIEXPORT void JNICALL Java_com_selnedor_game_GameActivity_nativeOnPromoCodeInput(JNIEnv *env, jobject self, jstring promoCode) { log_call(env, "GameActivity.nativeOnPromoCodeInput", "L", promoCode); }

/* com.selnedor.game.ads.AdMobSDKSupport */
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_AdMobSDKSupport_nativeSetAdMob(JNIEnv *env, jobject self, jobject adMobAdUnitIds) { log_call(env, "AdMobSDKSupport.nativeSetAdMob", "L", adMobAdUnitIds); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_AdMobSDKSupport_nativeAdMobDidCompleteInterstitialAd(JNIEnv *env, jobject self) { log_call(env, "AdMobSDKSupport.nativeAdMobDidCompleteInterstitialAd", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_AdMobSDKSupport_nativeAdMobFailedInterstitialAd(JNIEnv *env, jobject self) { log_call(env, "AdMobSDKSupport.nativeAdMobFailedInterstitialAd", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_AdMobSDKSupport_nativeAdMobDidCompleteRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "AdMobSDKSupport.nativeAdMobDidCompleteRewardedVideo", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_AdMobSDKSupport_nativeAdMobDidCompleteInterstitialVideo(JNIEnv *env, jobject self) { log_call(env, "AdMobSDKSupport.nativeAdMobDidCompleteInterstitialVideo", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_AdMobSDKSupport_nativeAdMobFailedInterstitialVideo(JNIEnv *env, jobject self) { log_call(env, "AdMobSDKSupport.nativeAdMobFailedInterstitialVideo", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_AdMobSDKSupport_nativeAdMobFailedRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "AdMobSDKSupport.nativeAdMobFailedRewardedVideo", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_AdMobSDKSupport_nativeAdMobDidCacheRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "AdMobSDKSupport.nativeAdMobDidCacheRewardedVideo", ""); }

/* com.selnedor.game.ads.AppLovinRewardedVideoAdController */
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_AppLovinRewardedVideoAdController_nativeDidCacheRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "AppLovinRewardedVideoAdController.nativeDidCacheRewardedVideo", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_AppLovinRewardedVideoAdController_nativeDidCompleteRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "AppLovinRewardedVideoAdController.nativeDidCompleteRewardedVideo", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_AppLovinRewardedVideoAdController_nativeFailedRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "AppLovinRewardedVideoAdController.nativeFailedRewardedVideo", ""); }

/* com.selnedor.game.ads.AppLovinSDKSupport */
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_AppLovinSDKSupport_jniOnAdLoaded(JNIEnv *env, jobject self, jstring location) { log_call(env, "AppLovinSDKSupport.jniOnAdLoaded", "L", location); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_AppLovinSDKSupport_jniOnAdDismissed(JNIEnv *env, jobject self, jstring location) { log_call(env, "AppLovinSDKSupport.jniOnAdDismissed", "L", location); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_AppLovinSDKSupport_jniOnAdError(JNIEnv *env, jobject self, jstring location) { log_call(env, "AppLovinSDKSupport.jniOnAdError", "L", location); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_AppLovinSDKSupport_jniOnAdClicked(JNIEnv *env, jobject self, jstring location) { log_call(env, "AppLovinSDKSupport.jniOnAdClicked", "L", location); }

/* com.selnedor.game.ads.FacebookAdSDKSupport */
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_FacebookAdSDKSupport_jniOnAdClicked(JNIEnv *env, jobject self, jstring ad_type) { log_call(env, "FacebookAdSDKSupport.jniOnAdClicked", "L", ad_type); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_FacebookAdSDKSupport_jniOnAdDismissed(JNIEnv *env, jobject self, jstring ad_type) { log_call(env, "FacebookAdSDKSupport.jniOnAdDismissed", "L", ad_type); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_FacebookAdSDKSupport_jniOnAdLoaded(JNIEnv *env, jobject self, jstring ad_type) { log_call(env, "FacebookAdSDKSupport.jniOnAdLoaded", "L", ad_type); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_FacebookAdSDKSupport_jniOnAdError(JNIEnv *env, jobject self, jstring ad_type) { log_call(env, "FacebookAdSDKSupport.jniOnAdError", "L", ad_type); }

/* com.selnedor.game.ads.FacebookRewardedVideoAdController */
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_FacebookRewardedVideoAdController_nativeDidCacheRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "FacebookRewardedVideoAdController.nativeDidCacheRewardedVideo", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_FacebookRewardedVideoAdController_nativeFailedRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "FacebookRewardedVideoAdController.nativeFailedRewardedVideo", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_FacebookRewardedVideoAdController_nativeDidCompleteRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "FacebookRewardedVideoAdController.nativeDidCompleteRewardedVideo", ""); }

/* com.selnedor.game.ads.IronSourceRewardedVideoAdController */
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_IronSourceRewardedVideoAdController_nativeDidCacheRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "IronSourceRewardedVideoAdController.nativeDidCacheRewardedVideo", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_IronSourceRewardedVideoAdController_nativeFailedRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "IronSourceRewardedVideoAdController.nativeFailedRewardedVideo", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_IronSourceRewardedVideoAdController_nativeDidCompleteRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "IronSourceRewardedVideoAdController.nativeDidCompleteRewardedVideo", ""); }

/* com.selnedor.game.ads.IronSourceSDKSupport */
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_IronSourceSDKSupport_jniOnAdClicked(JNIEnv *env, jobject self, jstring placement) { log_call(env, "IronSourceSDKSupport.jniOnAdClicked", "L", placement); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_IronSourceSDKSupport_jniOnAdDismissed(JNIEnv *env, jobject self, jstring placement) { log_call(env, "IronSourceSDKSupport.jniOnAdDismissed", "L", placement); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_IronSourceSDKSupport_jniOnAdError(JNIEnv *env, jobject self, jstring placement) { log_call(env, "IronSourceSDKSupport.jniOnAdError", "L", placement); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_IronSourceSDKSupport_jniOnAdLoaded(JNIEnv *env, jobject self, jstring placement) { log_call(env, "IronSourceSDKSupport.jniOnAdLoaded", "L", placement); }

/* com.selnedor.game.ads.MintegralRewardedVideoAdController */
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_MintegralRewardedVideoAdController_nativeDidCacheRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "MintegralRewardedVideoAdController.nativeDidCacheRewardedVideo", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_MintegralRewardedVideoAdController_nativeDidCompleteRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "MintegralRewardedVideoAdController.nativeDidCompleteRewardedVideo", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_MintegralRewardedVideoAdController_nativeFailedRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "MintegralRewardedVideoAdController.nativeFailedRewardedVideo", ""); }

/* com.selnedor.game.ads.MintegralSDKSupport */
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_MintegralSDKSupport_jniOnAdLoaded(JNIEnv *env, jobject self, jstring ad_type) { log_call(env, "MintegralSDKSupport.jniOnAdLoaded", "L", ad_type); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_MintegralSDKSupport_jniOnAdError(JNIEnv *env, jobject self, jstring ad_type) { log_call(env, "MintegralSDKSupport.jniOnAdError", "L", ad_type); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_MintegralSDKSupport_jniOnAdClicked(JNIEnv *env, jobject self, jstring ad_type) { log_call(env, "MintegralSDKSupport.jniOnAdClicked", "L", ad_type); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_MintegralSDKSupport_jniOnAdDismissed(JNIEnv *env, jobject self, jstring ad_type) { log_call(env, "MintegralSDKSupport.jniOnAdDismissed", "L", ad_type); }

/* com.selnedor.game.ads.YandexAdsSDKSupport */
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_YandexAdsSDKSupport_jniOnAdLoaded(JNIEnv *env, jobject self, jstring ad_type) { log_call(env, "YandexAdsSDKSupport.jniOnAdLoaded", "L", ad_type); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_YandexAdsSDKSupport_jniOnAdError(JNIEnv *env, jobject self, jstring ad_type) { log_call(env, "YandexAdsSDKSupport.jniOnAdError", "L", ad_type); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_YandexAdsSDKSupport_jniOnAdClicked(JNIEnv *env, jobject self, jstring ad_type) { log_call(env, "YandexAdsSDKSupport.jniOnAdClicked", "L", ad_type); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_YandexAdsSDKSupport_jniOnAdDismissed(JNIEnv *env, jobject self, jstring ad_type) { log_call(env, "YandexAdsSDKSupport.jniOnAdDismissed", "L", ad_type); }

/* com.selnedor.game.ads.YandexRewardedVideoAdController */
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_YandexRewardedVideoAdController_nativeDidCacheRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "YandexRewardedVideoAdController.nativeDidCacheRewardedVideo", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_YandexRewardedVideoAdController_nativeFailedRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "YandexRewardedVideoAdController.nativeFailedRewardedVideo", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_ads_YandexRewardedVideoAdController_nativeDidCompleteRewardedVideo(JNIEnv *env, jobject self) { log_call(env, "YandexRewardedVideoAdController.nativeDidCompleteRewardedVideo", ""); }

/* com.selnedor.game.ge.GameEngineActivity */
JNIEXPORT jboolean JNICALL Java_com_selnedor_game_ge_GameEngineActivity_nativeTryToProcessFCM(JNIEnv *env, jobject self, jobjectArray arr, jboolean try_in_game) { log_call(env, "GameEngineActivity.nativeTryToProcessFCM", "LZ", arr, try_in_game); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_selnedor_game_ge_GameEngineActivity_nativeTryToProcessUri(JNIEnv *env, jobject self, jobjectArray arr) { log_call(env, "GameEngineActivity.nativeTryToProcessUri", "L", arr); return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_selnedor_game_ge_GameEngineActivity_nativeOnTokenRefresh(JNIEnv *env, jobject self, jboolean success, jstring token) { log_call(env, "GameEngineActivity.nativeOnTokenRefresh", "ZL", success, token); }

/* com.selnedor.game.shared.GameActivityBase */
JNIEXPORT jboolean JNICALL Java_com_selnedor_game_shared_GameActivityBase_nativeStartSkillzGame(JNIEnv *env, jobject self, jstring params_json, jint level) { log_call(env, "GameActivityBase.nativeStartSkillzGame", "LI", params_json, level); return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBase_nativeAbandonSkillzGame(JNIEnv *env, jobject self) { log_call(env, "GameActivityBase.nativeAbandonSkillzGame", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBase_nativeSetChallengeMode(JNIEnv *env, jobject self, jboolean is_challenge) { log_call(env, "GameActivityBase.nativeSetChallengeMode", "Z", is_challenge); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBase_nativeOnSizeChanged(JNIEnv *env, jobject self, jint x, jint y) { log_call(env, "GameActivityBase.nativeOnSizeChanged", "II", x, y); }
JNIEXPORT jstring JNICALL Java_com_selnedor_game_shared_GameActivityBase_nativeCheckIfAdIsAllowed(JNIEnv *env, jobject self, jstring advertiser, jint width, jint height, jfloat scale_x, jboolean is_landscape, jstring ad_serving_tag) { log_call(env, "GameActivityBase.nativeCheckIfAdIsAllowed", "LIIFZL", advertiser, width, height, scale_x, is_landscape, ad_serving_tag); return NULL; }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBase_nativeOnScoreloopTOSAccepted(JNIEnv *env, jobject self) { log_call(env, "GameActivityBase.nativeOnScoreloopTOSAccepted", ""); }

/* com.selnedor.game.shared.GameActivityBaseCore */
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeOnPearlsLoadedSuccessfully(JNIEnv *env, jobject self, jint pearls) { log_call(env, "GameActivityBaseCore.nativeOnPearlsLoadedSuccessfully", "I", pearls); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeOnPearlsSavedSuccessfully(JNIEnv *env, jobject self, jint pearls) { log_call(env, "GameActivityBaseCore.nativeOnPearlsSavedSuccessfully", "I", pearls); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeOnFailedToSavePearlsToServer(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeOnFailedToSavePearlsToServer", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeInit(JNIEnv *env, jobject self, jobject asset_manager, jstring game_data_path, jstring game_writeable_path, jstring game_external_storage_path, jstring tmp_path, jint display_max_dimension, jboolean is_instant) { log_call(env, "GameActivityBaseCore.nativeInit", "LLLLLIZ", asset_manager, game_data_path, game_writeable_path, game_external_storage_path, tmp_path, display_max_dimension, is_instant); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeInitGL(JNIEnv *env, jobject self, jint width, jint height) { log_call(env, "GameActivityBaseCore.nativeInitGL", "II", width, height); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeDrawFrame(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeDrawFrame", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativePause(JNIEnv *env, jobject self, jboolean is_screen_on) { log_call(env, "GameActivityBaseCore.nativePause", "Z", is_screen_on); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeYield(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeYield", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeResume(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeResume", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeSleep(JNIEnv *env, jobject self, jlong timeUntilActivation, jboolean restart_audio_engine) { log_call(env, "GameActivityBaseCore.nativeSleep", "JZ", timeUntilActivation, restart_audio_engine); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeStop(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeStop", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeAccelerated(JNIEnv *env, jobject self, jfloat accelX, jfloat accelY, jfloat accelZ) { log_call(env, "GameActivityBaseCore.nativeAccelerated", "FFF", accelX, accelY, accelZ); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeContextMenu(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeContextMenu", ""); }
JNIEXPORT jboolean JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeMenuBack(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeMenuBack", ""); return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeOrientationChanged(JNIEnv *env, jobject self, jfloat yaw, jfloat pitch, jfloat roll) { log_call(env, "GameActivityBaseCore.nativeOrientationChanged", "FFF", yaw, pitch, roll); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeSendEvent(JNIEnv *env, jobject self, jint action, jint id, jfloat x, jfloat y) { log_call(env, "GameActivityBaseCore.nativeSendEvent", "IIFF", action, id, x, y); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeOnGameActivityDestroy(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeOnGameActivityDestroy", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeOnPurchaseStateChanged(JNIEnv *env, jobject self, jstring sku, jint purchase_state) { log_call(env, "GameActivityBaseCore.nativeOnPurchaseStateChanged", "LI", sku, purchase_state); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeOnLowMemory(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeOnLowMemory", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeOnRequestPermissionsResult(JNIEnv *env, jobject self, jint request_code, jstring permission_name, jboolean wasAutogranted) { log_call(env, "GameActivityBaseCore.nativeOnRequestPermissionsResult", "ILZ", request_code, permission_name, wasAutogranted); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeOnSystemLanguageSelected(JNIEnv *env, jobject self, jstring new_language_tag) { log_call(env, "GameActivityBaseCore.nativeOnSystemLanguageSelected", "L", new_language_tag); }
JNIEXPORT jint JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeGetAssetsFileNumber(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeGetAssetsFileNumber", ""); return 0; }
JNIEXPORT jint JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeGetAssetsUnpackedSize(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeGetAssetsUnpackedSize", ""); return 0; }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeOnSizeChanged(JNIEnv *env, jobject self, jint width, jint height) { log_call(env, "GameActivityBaseCore.nativeOnSizeChanged", "II", width, height); }
JNIEXPORT jboolean JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeJavaBannerAdsEnabled(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeJavaBannerAdsEnabled", ""); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeIsSoundEnabled(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeIsSoundEnabled", ""); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeIsMusicEnabled(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeIsMusicEnabled", ""); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeAdsEnabled(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeAdsEnabled", ""); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeIsFree(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeIsFree", ""); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeIsExitButtonEnabled(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeIsExitButtonEnabled", ""); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeShouldShowBannerCurrently(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeShouldShowBannerCurrently", ""); return JNI_FALSE; }
JNIEXPORT jobjectArray JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeGetInAppProductsSKUs(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeGetInAppProductsSKUs", ""); return empty_string_array(env); }
JNIEXPORT jobjectArray JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeGetInAppSubscriptionsSKUs(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeGetInAppSubscriptionsSKUs", ""); return empty_string_array(env); }
JNIEXPORT jboolean JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeIsInAppProductConsumable(JNIEnv *env, jobject self, jstring sku) { log_call(env, "GameActivityBaseCore.nativeIsInAppProductConsumable", "L", sku); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeIsUserPlaying(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeIsUserPlaying", ""); return JNI_FALSE; }
JNIEXPORT jstring JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeGetGameConfigValueAsString(JNIEnv *env, jobject self, jstring param_name, jstring default_param_value) { log_call(env, "GameActivityBaseCore.nativeGetGameConfigValueAsString", "LL", param_name, default_param_value); return default_param_value; }
JNIEXPORT jboolean JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeIsAttributionEnabled(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeIsAttributionEnabled", ""); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeIsAttributionEventName(JNIEnv *env, jobject self, jstring event_name) { log_call(env, "GameActivityBaseCore.nativeIsAttributionEventName", "L", event_name); return JNI_FALSE; }
JNIEXPORT jobjectArray JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeGetRegisteredNotificationTypes(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeGetRegisteredNotificationTypes", ""); return empty_string_array(env); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeLogAnalyticsAdRevenueEvent(JNIEnv *env, jobject self, jstring ad_platform, jstring ad_source, jstring ad_format, jstring ad_unit_name, jstring currency, jdouble value) { log_call(env, "GameActivityBaseCore.nativeLogAnalyticsAdRevenueEvent", "LLLLLD", ad_platform, ad_source, ad_format, ad_unit_name, currency, value); }
JNIEXPORT jboolean JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_needAccelerometerSensorData(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.needAccelerometerSensorData", ""); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeShouldMuteAds(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeShouldMuteAds", ""); return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeShowPermissionRequestExplanation(JNIEnv *env, jobject self, jstring permission_name, jint request_code) { log_call(env, "GameActivityBaseCore.nativeShowPermissionRequestExplanation", "LI", permission_name, request_code); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeOnNoActiveSubscriptions(JNIEnv *env, jobject self) { log_call(env, "GameActivityBaseCore.nativeOnNoActiveSubscriptions", ""); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeOnJSONPostRequestCompleted(JNIEnv *env, jobject self, jboolean is_successful, jstring response_data) { log_call(env, "GameActivityBaseCore.nativeOnJSONPostRequestCompleted", "ZL", is_successful, response_data); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_GameActivityBaseCore_nativeWebViewClosed(JNIEnv *env, jobject self, jstring url_closed) { log_call(env, "GameActivityBaseCore.nativeWebViewClosed", "L", url_closed); }

/* com.selnedor.game.shared.PaperWebViewClient */
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_PaperWebViewClient_nativeProcessURLRequest(JNIEnv *env, jobject self, jstring scheme, jstring host, jstring path, jstring query) { log_call(env, "PaperWebViewClient.nativeProcessURLRequest", "LLLL", scheme, host, path, query); }
JNIEXPORT void JNICALL Java_com_selnedor_game_shared_PaperWebViewClient_nativeProcessLocalURL(JNIEnv *env, jobject self, jstring url) { log_call(env, "PaperWebViewClient.nativeProcessLocalURL", "L", url); }

/* com.selnedor.game.util.FileDownloadManagerBase */
JNIEXPORT void JNICALL Java_com_selnedor_game_util_FileDownloadManagerBase_nativeOnOneDownloadSucceeded(JNIEnv *env, jobject self, jint cookie, jstring url, jstring local_file_name, jint status) { log_call(env, "FileDownloadManagerBase.nativeOnOneDownloadSucceeded", "ILLI", cookie, url, local_file_name, status); }
JNIEXPORT void JNICALL Java_com_selnedor_game_util_FileDownloadManagerBase_nativeOnOneDownloadFailed(JNIEnv *env, jobject self, jint cookie, jstring url, jstring local_file_name, jint status) { log_call(env, "FileDownloadManagerBase.nativeOnOneDownloadFailed", "ILLI", cookie, url, local_file_name, status); }

/* com.selnedor.game.util.ImagePicker */
JNIEXPORT void JNICALL Java_com_selnedor_game_util_ImagePicker_nativeOnImagePicked(JNIEnv *env, jobject self, jstring a_result_path) { log_call(env, "ImagePicker.nativeOnImagePicked", "L", a_result_path); }

/* com.selnedor.game.util.ShareSupport */
JNIEXPORT void JNICALL Java_com_selnedor_game_util_ShareSupport_nativeOnShareExecuted(JNIEnv *env, jobject self, jboolean a_ok) { log_call(env, "ShareSupport.nativeOnShareExecuted", "Z", a_ok); }
