/*
 * Shows the More menu, where Contact, Device details and Settings each swap the fragment container
 * through AppUtil.replaceFragment. Each reuses the instance that checkIfFragmentExists returns,
 * creates one when that is null, and then hides AdvertiseActivity's bottom bar. About opens a
 * dialog with the app version, and the pairing-instruction row starts PageViewActivity for a
 * result. getView hides both the Settings and pairing-instruction rows. When this menu becomes
 * visible again, onResume and onHiddenChanged re-highlight the more tab and show the bottom bar,
 * reversing what the child screens hid.
 */
package telverio.com.telverio.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;
import telverio.com.telverio.activity.PageViewActivity;
import telverio.com.telverio.application.MyApplication;
import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.utill.AppUtil;

import java.util.Timer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Request code passed to startActivityForResult when the pairing instructions are opened.
     */
    static final int USER_INSTRUCTIONS_REQUEST = 10;

    private static final int MY_PERMISSION_CALL_PHONE = 2;
    private Timer bottomToolBarTimer = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.more_view, container, false);

        getView(view);
        return view;
    }

    private void getView(View view){
        LinearLayout instruction_button = (LinearLayout) view.findViewById(R.id.pairing_instuction);
        instruction_button.setOnClickListener(this);
        TextView headerText = (TextView) view.findViewById(R.id.header);
        headerText.setText(getText(R.string.more).toString().toUpperCase());
        ImageView right_icon = (ImageView) view.findViewById(R.id.right_view);
        right_icon.setVisibility(View.GONE);

        LinearLayout linearLayoutContact = (LinearLayout) view.findViewById(R.id.contact);

        linearLayoutContact.setOnClickListener(this);

        LinearLayout linearLayoutAbout = (LinearLayout) view.findViewById(R.id.about);
        linearLayoutAbout.setOnClickListener(this);

        LinearLayout deviceDetails = (LinearLayout) view.findViewById(R.id.device_details);
        deviceDetails.setOnClickListener(this);

        LinearLayout linearLayoutSettings = (LinearLayout) view.findViewById(R.id.settings);
        linearLayoutSettings.setOnClickListener(this);

        // Limited build: settings and pairing instructions are hidden
        if ("limited".equals("limited")){
            linearLayoutSettings.setVisibility(View.GONE);
            instruction_button.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) deviceDetails.getLayoutParams();
            // Margins set through LayoutParams are in pixels, so this gap does not scale with
            // screen density.
            params.topMargin = 60;
            deviceDetails.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){

            case R.id.settings:
                Fragment fragment = null;
                // A non-null result is reused, so an existing settings screen is brought back
                // instead of a second one being created.
                fragment = AppUtil.getInstance().checkIfFragmentExists(SettingsFragment.class);
                if (fragment != null)
                    AppUtil.getInstance().replaceFragment(fragment, getFragmentManager(), R.id.fragment_container, true);
                else
                    AppUtil.getInstance().replaceFragment(new SettingsFragment(), getFragmentManager(), R.id.fragment_container, true);

                // The bar is hidden here as well as by the child screen, so it disappears at the
                // moment of the click.
                if (getActivity() instanceof AdvertiseActivity)
                    ((AdvertiseActivity) getActivity()).inVisibleBottomBar();
                break;
            case R.id.contact:
                fragment = AppUtil.getInstance().checkIfFragmentExists(ContactFragment.class);

                if (fragment != null)
                    AppUtil.getInstance().replaceFragment(fragment, getFragmentManager(), R.id.fragment_container, true);
                else
                    AppUtil.getInstance().replaceFragment(new ContactFragment(), getFragmentManager(), R.id.fragment_container, true);

                if (getActivity() instanceof AdvertiseActivity)
                    ((AdvertiseActivity) getActivity()).inVisibleBottomBar();
                break;
            case R.id.about:

                String versionName = "";
                MyApplication app = MyApplication.getInstance();
                try {
                    versionName = app.getPackageManager().getPackageInfo( app.getPackageName(), 0 ).versionName;
                    // For example, a version name of 1.2-limited becomes 1.2, and then two line
                    // breaks and a fixed line are added. If the package lookup fails, versionName
                    // stays empty and the dialog shows no version.
                    versionName = versionName.replace("-limited", "");
                    if ("limited".equals("limited"))
                        versionName+= "\n\nLG4-8101";

                } catch( PackageManager.NameNotFoundException e ) {
                    e.printStackTrace();
                }

                // Inflated with no parent because the dialog provides the container through
                // setView.
                View about_content = getLayoutInflater().inflate(R.layout.about, null ,false);
                TextView version = (TextView) about_content.findViewById(R.id.about_version);
                // Setting the colour list's default colour pins the text to a single colour, so it
                // no longer changes with view state.
                version.setTextColor(version.getTextColors().getDefaultColor());
                version.setText(versionName);
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setIcon(R.mipmap.ic_launcher);
                dialog.setTitle(R.string.app_name);
                dialog.setView(about_content);
                dialog.create();
                dialog.show();
                break;
            case R.id.pairing_instuction:
                // Passes skip=more as an extra and waits for the result under
                // USER_INSTRUCTIONS_REQUEST.
                Intent intent = new Intent(getActivity(), PageViewActivity.class);
                intent.putExtra("skip","more");
                startActivityForResult(intent, USER_INSTRUCTIONS_REQUEST);
                break;
            case R.id.device_details:
                fragment = AppUtil.getInstance().checkIfFragmentExists(DeviceDetails.class);
                if (fragment != null)
                    AppUtil.getInstance().replaceFragment(fragment, getFragmentManager(), R.id.fragment_container, true);
                else
                    AppUtil.getInstance().replaceFragment(new DeviceDetails(), getFragmentManager(), R.id.fragment_container, true);

                if (getActivity() instanceof AdvertiseActivity)
                    ((AdvertiseActivity) getActivity()).inVisibleBottomBar();
                break;
            default:
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    }

    @Override
    public void onResume(){
        super.onResume();
        // The lookup finds this menu only if it was added with its class name as tag; otherwise
        // nothing changes. The isVisible check keeps the bar hidden when the activity resumes
        // while a child screen covers this menu.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(MoreFragment.class.getName());

        if(fragment != null && fragment.isVisible()) {
            if (getActivity() instanceof AdvertiseActivity){
                ((AdvertiseActivity) getActivity()).getImageBackground(R.id.more);
                ((AdvertiseActivity) getActivity()).visibleBottomBar();
                Log.d("BLE:", "MoreFragment onResume");
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When hidden becomes true nothing is changed, so the bar stays as the child screen set
        // it.
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not call onResume, so the bar and the "more" highlight
        // are restored here when a child screen is popped.
        if (!hidden && getActivity() instanceof AdvertiseActivity) {
            ((AdvertiseActivity) getActivity()).getImageBackground(R.id.more);
            ((AdvertiseActivity) getActivity()).visibleBottomBar();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // EventBus delivers these on the main thread; handling is left to BaseFragment's
        // handleMessageEvent.
        handleMessageEvent(event);
    }
}
