/*
 * Shows the contact screen inside AdvertiseActivity, hiding that activity's bottom bar while it is
 * up and sending every contact row to one click handler. The e-mail row opens a mail composer and
 * the web row opens a browser. Either phone row places a call, but when CALL_PHONE is missing it
 * first asks for it. The answer then returns through onRequestPermissionsResult, which either
 * dials through callIntent or lets getCallDenied pick an explanation dialog. The back arrow shows
 * the bottom bar again before popping the screen.
 */
package telverio.com.telverio.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;
import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.utill.AppUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the call permission; onRequestPermissionsResult only reacts to answers
     * carrying this value.
     */
    private static final int MY_PERMISSION_CALL_PHONE = 2;

    ImageView leftArrowImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.contact, container, false);
        // The bar is hidden both here and in onResume, so it stays hidden whether the screen is
        // newly built or only resumed.
        if (getActivity() instanceof AdvertiseActivity)
            ((AdvertiseActivity) getActivity()).inVisibleBottomBar();

        getView(view);
        return view;
    }

    private void getView(View view){
        TextView headerText = (TextView) view.findViewById(R.id.header);
        headerText.setText(getText(R.string.contact_1_).toString().toUpperCase());
        ImageView right_icon = (ImageView) view.findViewById(R.id.right_view);
        right_icon.setVisibility(View.GONE);
        TextView contact_2 = (TextView) view.findViewById(R.id.contact2);
        // OR-ing the underline flag into the current flags keeps whatever paint flags the view
        // already has.
        contact_2.setPaintFlags(contact_2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TextView contact_3 = (TextView) view.findViewById(R.id.contact3);
        contact_3.setPaintFlags(contact_3.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        contact_3.setOnClickListener(this);
        contact_2.setOnClickListener(this);
        TextView contactPhoneNo = (TextView) view.findViewById(R.id.contact_phone_number);
        TextView contactOtherNo = (TextView) view.findViewById(R.id.contact_other_number);
        contactPhoneNo.setOnClickListener(this);
        contactOtherNo.setOnClickListener(this);

        leftArrowImage = (ImageView)view.findViewById(R.id.left_view);
        leftArrowImage.setVisibility(View.VISIBLE);
        leftArrowImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){

                // The cast has no instanceof check, so this arrow requires the host to be an
                // AdvertiseActivity; the bar is shown again first because this screen hid it.
                AdvertiseActivity activity = (AdvertiseActivity) getActivity();
                activity.visibleBottomBar();
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();
        Log.d("CONTACT", "onResume Called");
        if (getActivity() instanceof AdvertiseActivity)
            ((AdvertiseActivity) getActivity()).inVisibleBottomBar();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        switch (requestCode) {

            case MY_PERMISSION_CALL_PHONE: {
                // Android passes an empty grantResults array when the request is interrupted; that
                // case matches neither branch and nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission Granted
                    callIntent();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) { // Permission Deny
                    // Only the first entry is read because the request asked for CALL_PHONE alone.
                    getCallDenied(permissions[0]);
                }
                return;
            }
        }
    }

    /**
     * Picks which explanation dialog follows a denial. shouldShowRequestPermissionRationale
     * returns false after the user chose never to be asked again, so denied stays false then, and
     * also below Android M where the check is skipped; both cases get the never-show-again text. A
     * true result means the user declined only this time, which gets the other text.
     */
    private void getCallDenied(String permission) {
        boolean denied = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            denied = shouldShowRequestPermissionRationale(permission);
            System.out.println("denied M");
        }

        if(!denied) {
            String title = getResources().getString(R.string.marsh_permission_title_call_grant);
            String content = getResources().getString(R.string.marsh_permission_title_call_never_show_again);
            String action = getResources().getString(R.string.marsh_permission_action_never_deny);
            String permissionName = getResources().getString(R.string.marsh_permission_name_call);

            AppUtil.getInstance().showDialogBox(getActivity(), title, content, action, permissionName);

        } else {

            // The second dialog is shown only for CALL_PHONE; any other permission name ends here
            // with no dialog.
            if (Manifest.permission.CALL_PHONE.equals(permission)){               // Permission Denied

                String title = getResources().getString(R.string.marsh_permission_title_call_grant);
                String content = getResources().getString(R.string.marsh_permission_title_call_not_show);
                String action = getResources().getString(R.string.marsh_permission_action_deny);
                String permissionName = getResources().getString(R.string.marsh_permission_name_call);

                AppUtil.getInstance().showDialogBox(getActivity(), title, content, action, permissionName);
            }
        }
    }

    @Override
    public void onClick(View v) {

        String uri;
        switch (v.getId()){
            case R.id.contact2:
                // The message/rfc822 type narrows the chooser to mail apps, and EXTRA_EMAIL must
                // be given as a String array of recipients.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{this.getString(R.string.contact_details_2_1)});
                i.setType("message/rfc822");
                startActivity(i);
                break;
            case R.id.contact3:
                // A scheme is prepended to the resource text so that Uri.parse yields a web link
                // ACTION_VIEW can open.
                uri = "http://" + this.getString(R.string.contact_details_3);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                break;
            case R.id.contact_other_number:
                // Both phone rows reach the same callIntent; when the permission is missing the
                // call waits for onRequestPermissionsResult under MY_PERMISSION_CALL_PHONE.
                if ( ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ) {

                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSION_CALL_PHONE);
                } else {

                    callIntent();
                }
                break;
            case R.id.contact_phone_number:
                if ( ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ) {

                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSION_CALL_PHONE);
                } else {

                    callIntent();
                }
                break;
            default:
        }
    }

    /**
     * ACTION_CALL dials at once with no confirmation and needs CALL_PHONE, so it is reached only
     * after a successful check or grant. The number is the contact_2_1 string prefixed with tel:.
     */
    private void callIntent() {

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + this.getString(R.string.contact_2_1)));
        startActivity(intent);
    }
    /**
     * EventBus delivers these on the main thread; handling is left to BaseFragment's
     * handleMessageEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        handleMessageEvent(event);
    }
}
