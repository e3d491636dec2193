package app;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    /**
     * Activities in the order they were pushed.
     */
    public static Stack<Activity> activities;

    /**
     * Lazy holder of the single instance.
     */

    public static abstract class SingletonHolder {

        public static ActivityStack INSTANCE = new ActivityStack();

        /**
         * @return single instance of ActivityStack
         */
        public static ActivityStack get() {
            return INSTANCE;
        }

    }


    private ActivityStack() {
    }


    public static ActivityStack getInstance() {
        return SingletonHolder.get();
    }

    /**
     * Pushes an activity onto the stack.
     *
     * @param activity activity to be pushed and added into stack
     */
    public void push(Activity activity) {
        if (activities == null) {
            activities = new Stack<>();
        }

        activities.add(activity);
    }

    /**
     * Finishes activities from the top until one of class cls is reached; that one stays.
     *
     * @param cls target activity class
     */
    public void popUntil(Class cls) {

        while (!activities.empty()) {
            Activity activity = activities.pop();
            if (activity.getClass().equals(cls)) {
                activities.push(activity);
                break;
            }
            activity.finish();
        }
    }

    /**
     * Finishes the first activity of class cls unless it is already finishing, and takes it off the stack.
     *
     * @param cls will finish activity class
     */
    public void finishActivity(Class cls) {
        for (Activity activity : activities) {
            if (activity.getClass().equals(cls)) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
                activities.remove(activity);
                break;
            }
        }
    }

    /**
     * Finds the first activity of class cls.
     *
     * @param cls target activity class to query
     * @return Activity instance or null
     */
    public Activity findActivity(Class cls) {
        if (activities != null) {
            for (Activity activity : activities) {
                if (activity.getClass().equals(cls)) {
                    return activity;
                }
            }
        }
        return null;
    }


}
