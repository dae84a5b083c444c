/*
 * Tracks whether the app has a visible activity and reports each switch to SessionManager's
 * updateTrafficClass. registerLifecycleCallbacks finds the running Application through reflection
 * on the platform's ActivityThread. It then attaches one shared callback object, at most once per
 * package name. On each activity start or stop, the callback counts activities whose private
 * mStopped flag is false, read by reflection from ActivityThread's mActivities records. A count of
 * exactly 1 is treated as the foreground or background switch. The listed reflection exceptions
 * are caught, logged and turned into a count of 0 or a null Application.
 */
package session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public final class ApplicationHelper
{
    /**
     * Package names whose Application already holds lifecycleCallbacks. It is read and updated
     * only inside the synchronized registerLifecycleCallbacks, so one package never gets the
     * callback twice.
     */
    private static HashSet<String> registeredPackages = new HashSet<>();

    /**
     * A single static instance shared by every registered Application. Only the start and stop
     * hooks do any work; the other hooks are empty.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks()
    {
        @Override
        public final void onActivityCreated(Activity activity, Bundle bundle)
        {
          
        }
        
        @Override
        public final void onActivityStarted(Activity activity)
        {
            // Only a count of exactly 1 reports a switch. A count of 0, which is also what any
            // reflection failure yields, or a count of 2 or more leaves the traffic class
            // unchanged.
            if (ApplicationHelper.getStartedActivityCount() == 1)
            {
                String packageName = activity.getPackageName();
                Log.i("ApplicationHelper", "onActivityStarted: switch to foreground " + packageName);
                SessionManager.getInstance().updateTrafficClass(packageName, true);
            }
        }
        
        @Override
        public final void onActivityResumed(Activity activity)
        {
          
        }
        
        @Override
        public final void onActivityPaused(Activity activity)
        {
          
        }
        
        @Override
        public final void onActivityStopped(Activity activity)
        {
            // Same test for a count of 1 as in onActivityStarted, here passing false to
            // updateTrafficClass for the background state.
            if (ApplicationHelper.getStartedActivityCount() == 1)
            {
                String packageName = activity.getPackageName();
                Log.i("ApplicationHelper", "onActivityStopped: switch to background " + packageName);
                SessionManager.getInstance().updateTrafficClass(packageName, false);
            }
        }
        
        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle bundle)
        {
          
        }
        
        @Override
        public final void onActivityDestroyed(Activity activity)
        {
          
        }
    };
    
    /**
     * Reads the private mActivities field of the current ActivityThread and counts the records
     * whose activity is not stopped. It returns 0 when the field is not a Map or a listed
     * reflection exception is thrown, so a caller cannot tell failure from no activities.
     */
    static int getStartedActivityCount()
    {
        int count = 0;
        try
        {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Object activities = activitiesField.get(activityThread);
            if (!(activities instanceof Map))
            {
                Log.e("ApplicationHelper", "get current thread error: not Map");
                return count;
            }
            count = countUnstoppedActivities((Map) activities);
            return count;
        }
        catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchFieldException e)
        {
            Log.e("ApplicationHelper", "get current application error: " + e.getMessage());
        }
        return count;
    }
    
    /**
     * Walks each record, reads its private activity field and then Activity's mStopped flag, and
     * counts the entries where that flag is false. A record whose activity is not an Activity (a
     * null one included), or whose flag is not a Boolean, makes the whole result 0. A caught
     * exception instead returns the partial count: 2 records counted before the third lacks the
     * field gives 2.
     */
    private static int countUnstoppedActivities(Map map)
    {
        int count = 0;
        try
        {
            Iterator iterator = map.entrySet().iterator();
            count = 0;
            while (iterator.hasNext())
            {
                Object record = ((Map.Entry) iterator.next()).getValue();
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Object activityObject = activityField.get(record);
                if (!(activityObject instanceof Activity))
                {
                    Log.e("ApplicationHelper", "get activity error: not Activity");
                    return 0;
                }
                Activity activity = (Activity) activityObject;
                Field stoppedField = Activity.class.getDeclaredField("mStopped");
                stoppedField.setAccessible(true);
                Object stopped = stoppedField.get(activity);
                if (!(stopped instanceof Boolean))
                {
                    Log.e("ApplicationHelper", "get boolean error: not Boolean");
                    return 0;
                }
                if (!((Boolean) stopped).booleanValue())
                {
                    count++;
                }
            }
        }
        catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e)
        {
            Log.e("ApplicationHelper", "get current application error: " + e.getMessage());
        }
        return count;
    }
    
    /**
     * Calls currentActivityThread and getApplication by reflection. Returns null when either call
     * fails or the result is not an Application.
     */
    public static Application getCurrentApplication()
    {
        Application application = null;
        try
        {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Object currentApplication = activityThreadClass.getMethod("getApplication").invoke(activityThread);
            if ((currentApplication instanceof Application))
            {
                application = (Application) currentApplication;
            }
        }
        catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
        {
            Log.e("ApplicationHelper", "get current application error: " + e.getMessage());
        }
        return application;
    }
    
    /**
     * Synchronized, so the registeredPackages check and the add after registering act as one step
     * across threads. Without an Application it only logs, and nothing is recorded, so a later
     * call can try again.
     */
    public static synchronized void registerLifecycleCallbacks()
    {
        Application application = ApplicationHelper.getCurrentApplication();
        if (null == application)
        {
            Log.e("ApplicationHelper", "registerActivityLifecycleCallback: getCurrentApplication failed");
            return;
        }
        String packageName = application.getPackageName();
        if (registeredPackages.contains(packageName))
        {
            return;
        }
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        registeredPackages.add(packageName);
        return;
    }
}
