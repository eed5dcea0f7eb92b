/*
 * A process-wide singleton that keeps the application context, touches the channel registry on
 * init, and forwards every activity lifecycle event of the app to one replaceable callback.
 * registerActivityLifecycleCallbacks installs a fixed forwarder that reads the field at each
 * event, so setActivityLifecycleCallbacks can swap or clear the target at any time without
 * registering again. Registering twice would forward each event twice. With no callback set,
 * events are dropped.
 */
package com.seldeno.sdk.core.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Loads the adapter registry, and relays the app's activity lifecycle to the one callback it
 * holds (the splash and native adapters set it).
 */
public class InitHelper {

    private static InitHelper instance;

    /**
     * Application context, so the singleton holds on to no activity.
     */
    private final Context context;

    /**
     * The one target of forwarded events; a new set replaces the old one, and null drops events.
     */
    private MyActivityLifecycleCallbacks activityLifecycleCallbacks;

    public interface MyActivityLifecycleCallbacks extends Application.ActivityLifecycleCallbacks {
    }

    private InitHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context wins; contexts passed later are ignored.
     */
    public static synchronized InitHelper getInstance(Context context) {
        if (instance == null) {
            instance = new InitHelper(context);
        }
        return instance;
    }

    public void init() {
        // The returned registry instance is not kept here.
        ChannelRegistryManager.getInstance(context);
    }

    public MyActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return activityLifecycleCallbacks;
    }

    public void setActivityLifecycleCallbacks(MyActivityLifecycleCallbacks callbacks) {
        activityLifecycleCallbacks = callbacks;
    }

    public void registerActivityLifecycleCallbacks(Application application) {
        // The anonymous forwarder reads the field on each event, so later changes to the callback
        // take effect without registering again.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Each method forwards its own event with the same arguments, and skips it when no
                // callback is set.
                if (activityLifecycleCallbacks != null) activityLifecycleCallbacks.onActivityCreated(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (activityLifecycleCallbacks != null) activityLifecycleCallbacks.onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activityLifecycleCallbacks != null) activityLifecycleCallbacks.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activityLifecycleCallbacks != null) activityLifecycleCallbacks.onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activityLifecycleCallbacks != null) activityLifecycleCallbacks.onActivityStopped(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                if (activityLifecycleCallbacks != null) activityLifecycleCallbacks.onActivitySaveInstanceState(activity, outState);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activityLifecycleCallbacks != null) activityLifecycleCallbacks.onActivityDestroyed(activity);
            }
        });
    }
}
