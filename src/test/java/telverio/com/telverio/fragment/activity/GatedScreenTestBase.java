package telverio.com.telverio.fragment.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import telverio.com.telverio.AppHost;
import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;
import telverio.com.telverio.fragment.ActivityFragment;
import telverio.com.telverio.fragment.MoreFragment;
import telverio.com.telverio.fragment.SettingsFragment;
import telverio.com.telverio.utill.AppUtil;

/**
 * Base of the tests of the screens the limited build gates off: starts the app as a returning user
 * and shows a gated screen the way its ungated caller would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GatedScreenTestBase {

    protected AdvertiseActivity main;

    @Before
    public void startApp() {
        AppHost.reset();
        main = AppHost.startMain();
    }

    /** The Activity tab, as AdvertiseActivity.onClick's activity_layout branch shows it. */
    protected ActivityFragment openActivityTab() {
        ActivityFragment fragment = new ActivityFragment();
        AppUtil.getInstance().replaceFragment(fragment, main.getSupportFragmentManager(), R.id.fragment_container, true);
        AppHost.idle();
        return fragment;
    }

    /** More, then its settings row, as MoreFragment.onClick's settings branch shows it. */
    protected SettingsFragment openSettings() {
        click(main.findViewById(R.id.more_layout));
        Fragment more = AppUtil.getInstance().checkIfFragmentExists(MoreFragment.class);
        SettingsFragment fragment = new SettingsFragment();
        AppUtil.getInstance().replaceFragment(fragment, more.getFragmentManager(), R.id.fragment_container, true);
        AppHost.idle();
        return fragment;
    }

    protected static void click(View view) {
        view.performClick();
        AppHost.idle();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Fragment fragment, int id) {
        return (T) fragment.getView().findViewById(id);
    }
}
