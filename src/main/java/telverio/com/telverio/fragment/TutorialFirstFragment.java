package telverio.com.telverio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import telverio.com.telverio.R;
import telverio.com.telverio.eventBus.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The first tutorial page on its own, shown inside the main screen from the set-up screen.
 */
public class TutorialFirstFragment extends BaseFragment
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public TutorialFirstFragment()
    {
    }

    public static TutorialFirstFragment newInstance(String param1, String param2)
    {
        TutorialFirstFragment fragment = new TutorialFirstFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The page is the same with or without arguments.
        return inflater.inflate(R.layout.tutorial_first, container, false);
    }

    // EventBus method call.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent)
    {
        handleMessageEvent(messageEvent);
    }
}
