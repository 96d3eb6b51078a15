package telverio.com.telverio.fragment.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Before;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;
import telverio.com.telverio.fragment.ActivityFragment;
import telverio.com.telverio.fragment.MoreFragment;
import telverio.com.telverio.fragment.ScreenTestBase;
import telverio.com.telverio.fragment.SettingsFragment;
import telverio.com.telverio.utill.AppUtil;

/**
 * Base of the tests of the screens the limited build gates off: starts the app as a returning user
 * and opens a gated screen through the app's own handler, just behind the gate.
 */
public abstract class GatedScreenTestBase extends ScreenTestBase {

    protected AdvertiseActivity main;

    @Before
    public void startApp() {
        main = AppHost.startMain();
    }

    /** A tap on the Activity tab, through AdvertiseActivity.onClick: the build gives it no listener. */
    protected ActivityFragment openActivityTab() {
        main.onClick(main.findViewById(R.id.activity_layout));
        AppHost.idle();
        return (ActivityFragment) AppUtil.getInstance().checkIfFragmentExists(ActivityFragment.class);
    }

    /** More, then its settings row, which the limited build hides but leaves its listener. */
    protected SettingsFragment openSettings() {
        tap(main.findViewById(R.id.more_layout));
        tap(view(AppUtil.getInstance().checkIfFragmentExists(MoreFragment.class), R.id.settings));
        return (SettingsFragment) AppUtil.getInstance().checkIfFragmentExists(SettingsFragment.class);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Fragment fragment, int id) {
        return (T) fragment.getView().findViewById(id);
    }
}
