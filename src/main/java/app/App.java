/*
 * Keeps a static reference to the running Application and creates the shared AppContainer and
 * UserRewardManager on first request. get returns null until onCreate has run.
 */
package app;

import android.app.Application;

import coins.UserRewardManager;
import l9.AppPreferences;

/**
 * The application: holds the app-wide objects that screens and the crosshair service share.
 */
public class App extends Application {
    /**
     * Assigned in onCreate, so code that runs earlier sees null.
     */
    public static App app;

    private AppContainer appContainer;
    private UserRewardManager userRewardManager;

    public static App get() {
        return app;
    }

    public static AppPreferences pref() {
        return AppPreferences.getInstance(app);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    /**
     * Created on first use, so the billing connection starts only when a screen needs it.
     */
    public synchronized AppContainer getAppContainer() {
        if (appContainer == null) {
            appContainer = new AppContainer(this);
        }
        return appContainer;
    }

    /**
     * Synchronized so that callers racing here share one instance. This matters because
     * UserRewardManager serialises addCoins and spendCoins on that instance.
     */
    public synchronized UserRewardManager getUserRewardManager() {
        if (userRewardManager == null) {
            userRewardManager = new UserRewardManager(this);
        }
        return userRewardManager;
    }
}
