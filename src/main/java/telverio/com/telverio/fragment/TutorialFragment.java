/*
 * One page of a swipeable tutorial that shows a single image chosen by a position string.
 * newInstance stores the position in the fragment's arguments, and onCreateView inflates the
 * layout and uses that string to choose the drawable. EventBus messages are only passed on to
 * BaseFragment.
 */
package telverio.com.telverio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import telverio.com.telverio.R;
import telverio.com.telverio.eventBus.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TutorialFragment extends BaseFragment
{
    private static String EXTRA_SLIDER_POSITION = "EXTRA_SLIDER_POSITION";

    /**
     * The string is read back in getViews, so fragments must be created here rather than with the
     * bare constructor.
     */
    public static TutorialFragment newInstance(String message)
    {
        TutorialFragment mf = new TutorialFragment();
        Bundle args = new Bundle(1);
        args.putString(EXTRA_SLIDER_POSITION, message);
        mf.setArguments(args);
        return mf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.myfragment_layout, container, false);
        getViews(v);
        return v;
    }

    private void getViews(View view)
    {
        ImageView img = (ImageView) view.findViewById(R.id.tutorial_image);

        // Switching on a null String throws NullPointerException, so the argument must be set. The
        // positions do not map to drawables in numeric order: "1" shows image 5 and "2" to "5"
        // show images 1 to 4.
        switch (getArguments().getString(EXTRA_SLIDER_POSITION))
        {
            case "1":
                img.setImageResource(R.drawable.tutorial_img_5);
                break;
            case "2":
                img.setImageResource(R.drawable.tutorial_img_1);
                break;
            case "3":
                img.setImageResource(R.drawable.tutorial_img_2);
                break;
            case "4":
                img.setImageResource(R.drawable.tutorial_img_3);
                break;
            case "5":
                img.setImageResource(R.drawable.tutorial_img_4);
                break;
            case "6":
                img.setImageResource(R.drawable.tutorial_img_6);
                break;
            case "7":
                img.setImageResource(R.drawable.tutorial_img_7);
                break;
            // Any other value leaves whatever image the layout itself declares.
            default:
                break;
        }
    }

    // EventBus method call.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent)
    {
        // Refer to BaseFragment handling of the event. Then process based on the fragment class
        // behavior.
        handleMessageEvent( messageEvent ) ;
    }
}
