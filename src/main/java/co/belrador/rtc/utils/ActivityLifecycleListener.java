/*
 * Counts the started activities of an application and tells RtcEngine through setParameters
 * whether the app is in the background. When the count goes from zero to one,
 * android_in_background is set to false, and when it falls back to zero it is set to true.
 * getInstance hands out one lazily created listener, and nothing is reported until inject has been
 * called with the Application.
 */
package co.belrador.rtc.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import co.belrador.rtc.RtcEngine;
import co.belrador.rtc.internal.Logging;

//监听activity生命周期，通知音视频引擎app进入前台还是后台
public class ActivityLifecycleListener {

    private static ActivityLifecycleListener lifecycleListener;

    public static ActivityLifecycleListener getInstance() {
        if (lifecycleListener == null) {
            lifecycleListener = new ActivityLifecycleListener();
        }
        return lifecycleListener;
    }

    /**
     * Each call registers a new callback with its own counter, so injecting twice sends every
     * switch twice.
     */
    public void inject(Application application) {
        if (null == application) {
            Logging.d("ActivityLifecycleListener: application should not be null!!!");
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Number of activities between onActivityStarted and onActivityStopped; it starts at
            // zero, so the first started activity counts as coming to the foreground.
            private int activityNumber=0;
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old value, so only the step from 0 to 1 reports
                // the foreground; a second activity starting (1 to 2) reports nothing.
                if(activityNumber++==0) {
                    Logging.d("GlobalApp","app回到前台"+" - activityNumber = "+activityNumber);
                    RtcEngine.setParameters("{\"android_in_background\": false}");
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement compares the new value, so only the step from 1 to 0 reports
                // the background; when the next activity starts before the previous one stops, the
                // count never reaches zero and nothing is sent.
                if(--activityNumber==0) {
                    Logging.d("GlobalApp","app回到后台"+" - activityNumber = "+activityNumber);
                    RtcEngine.setParameters("{\"android_in_background\": true}");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
