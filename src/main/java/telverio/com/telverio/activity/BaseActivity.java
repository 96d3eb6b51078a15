package telverio.com.telverio.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import telverio.com.telverio.eventBus.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's activities: keeps the activity on the EventBus from onCreate to onDestroy,
 * so events also arrive while it is paused or stopped.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // to receive event
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Subclasses override this to act on bus messages. Fault dialogs are shown by the fragments,
     * so nothing is done here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }
}
