package com.selnedor.game.shared;

import android.app.Application;

import com.selnedor.game.util.BuildConfigAdapter;
import com.selnedor.game.util.Convert;

/**
 * Application base that records the concrete app's package name and reads its BuildConfig DEBUG
 * flag at startup.
 */
abstract public class GameAppBase extends Application {
	private static String s_base_package_name = "";
	protected static final String APP_SECRET = "APP_SECRET_PLACEHOLDER";
    private static BuildConfigAdapter s_build_cfg = null;


    protected abstract String publicKey();
  
    @Override
    public void onCreate() {
        super.onCreate();
        
        // The package of the runtime subclass is used, so BuildConfig is looked up in the app's
        // own package and not in this one.
        s_base_package_name = this.getClass().getPackage().getName();

        s_build_cfg = new BuildConfigAdapter(s_base_package_name);
        RuntimeConfiguration.IS_DEBUG = Convert.toBoolean(s_build_cfg.getField("DEBUG"));
    }
  
    /**
     * Returns an empty string until onCreate has run. Named apart from Context's hidden instance
     * method getBasePackageName(), which a static method of that name cannot hide.
     */
    public static final String getAppBasePackageName() {
        return s_base_package_name;
    }
    
}
