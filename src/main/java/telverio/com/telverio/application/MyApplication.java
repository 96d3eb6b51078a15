package telverio.com.telverio.application;

import android.app.Application;

/**
 * The app's Application; getInstance gives a process-wide context to code that has none.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
