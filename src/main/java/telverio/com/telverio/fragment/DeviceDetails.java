/*
 * Builds a device details table from the shared BNSBodyData singleton. There is one row for each
 * of the four positions returned by getEpgData, plus one for each foot's leg data. All six rows
 * start hidden, and each one is shown and filled with version strings only when its data reports
 * itself present. Visible rows get alternating background colours in the order they appear, so
 * gaps left by absent devices do not break the striping. The AdvertiseActivity bottom bar is kept
 * hidden on creation, on resume and on later changes of the user-visible hint.
 */
package telverio.com.telverio.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;
import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.model.BNSBodyData;
import telverio.com.telverio.model.BNSEpgData;
import telverio.com.telverio.model.Enums;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceDetails extends BaseFragment{
    ImageView leftArrowImage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // Called before the view exists, so the override below only passes the hint to super;
        // getView() is still null here, and the check that follows hides the bar instead.
        setUserVisibleHint(false);
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.device_details, container, false);
        if (getActivity() instanceof AdvertiseActivity)
            ((AdvertiseActivity) getActivity()).inVisibleBottomBar();

        getViews(view);
        return view;
    }

    private void getViews(View view){

        leftArrowImage = (ImageView)view.findViewById(R.id.left_view);
        leftArrowImage.setVisibility(View.VISIBLE);
        leftArrowImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){
                // The cast requires an AdvertiseActivity host. Unlike the creation path, going
                // back does not call visibleBottomBar, so this screen does not restore the bar
                // itself.
                AdvertiseActivity activity = (AdvertiseActivity) getActivity();
                activity.onBackPressed();
            }
        });
        TextView headerText = (TextView) view.findViewById(R.id.header);
        headerText.setText(getString(R.string.device_details).toUpperCase());
        ImageView right_icon = (ImageView) view.findViewById(R.id.right_view);
        right_icon.setVisibility(View.GONE);

        LinearLayout upperLeftLayout = (LinearLayout) view.findViewById(R.id.upper_left_layout);
        LinearLayout lowerLeftLayout = (LinearLayout) view.findViewById(R.id.lower_left_layout);
        LinearLayout upperRightLayout = (LinearLayout) view.findViewById(R.id.upper_right_layout);
        LinearLayout lowerRightLayout = (LinearLayout) view.findViewById(R.id.lower_right_layout);
        LinearLayout footLeftLayout = (LinearLayout) view.findViewById(R.id.foot_left_layout);
        LinearLayout footRightLayout = (LinearLayout) view.findViewById(R.id.foot_right_layout);
        TextView upperLeftAppVersion = (TextView) view.findViewById(R.id.upper_left_app_version);
        TextView upperLeftSoftwareVersion = (TextView) view.findViewById(R.id.upper_left_software_version);
        TextView upperLeftConnectivityVersion = (TextView) view.findViewById(R.id.upper_left_connectivity_version);

        TextView lowerLeftAppVersion = (TextView) view.findViewById(R.id.lower_left_app_version);
        TextView lowerLeftSoftwareVersion = (TextView) view.findViewById(R.id.lower_left_software_version);
        TextView lowerLeftConnectivityVersion = (TextView) view.findViewById(R.id.lower_left_connectivity_version);

        TextView upperRightAppVersion = (TextView) view.findViewById(R.id.upper_right_app_version);
        TextView upperRightSoftwareVersion = (TextView) view.findViewById(R.id.upper_right_software_version);
        TextView upperRightConnectivityVersion = (TextView) view.findViewById(R.id.upper_right_connectivity_version);

        TextView lowerRightAppVersion = (TextView) view.findViewById(R.id.lower_right_app_version);
        TextView lowerRightSoftwareVersion = (TextView) view.findViewById(R.id.lower_right_software_version);
        TextView lowerRightConnectivityVersion = (TextView) view.findViewById(R.id.lower_right_connectivity_version);

        TextView footLeftAppVersion = (TextView) view.findViewById(R.id.foot_left_app_version);
        TextView footLeftSoftwareVersion = (TextView) view.findViewById(R.id.foot_left_software_version);
        TextView footRightAppVersion = (TextView) view.findViewById(R.id.foot_right_app_version);
        TextView footRightSoftwareVersion = (TextView) view.findViewById(R.id.foot_right_software_version);

        // Every row starts hidden and the checks below reveal only rows with data, so an absent
        // device leaves no empty row.
        upperLeftLayout.setVisibility(View.GONE);
        lowerLeftLayout.setVisibility(View.GONE);
        upperRightLayout.setVisibility(View.GONE);
        lowerRightLayout.setVisibility(View.GONE);
        footLeftLayout.setVisibility(View.GONE);
        footRightLayout.setVisibility(View.GONE);


        // Data is read once, while the view is built, so later changes to the singleton appear
        // only when the view is created again. Each getEpgData result is dereferenced straight
        // away and so must be non-null.
        BNSBodyData bnsBodyDataObj = BNSBodyData.getSingleton();
        BNSEpgData upperLeftEpg = bnsBodyDataObj.getEpgData(Enums.EpgPositionType.UpperLeft);
        BNSEpgData lowerLeftEpg = bnsBodyDataObj.getEpgData(Enums.EpgPositionType.LowerLeft);
        BNSEpgData upperRightEpg = bnsBodyDataObj.getEpgData(Enums.EpgPositionType.UpperRight);
        BNSEpgData lowerRightEpg = bnsBodyDataObj.getEpgData(Enums.EpgPositionType.LowerRight);

        // Number of visible rows so far, used to alternate row colours
        int rowCount = 0;
        // The pre-increment makes the first visible row position 1. For example, with only
        // upper-left and the right foot present, upper-left gets 1 and row1_color, and the right
        // foot gets 2 and row2_color.
        if (upperLeftEpg.isEpgAvail){
            upperLeftLayout.setVisibility(View.VISIBLE);
            upperLeftAppVersion.setText(upperLeftEpg.applicationVerStr);
            upperLeftSoftwareVersion.setText(upperLeftEpg.softDeviceVerStr);
            upperLeftConnectivityVersion.setText(upperLeftEpg.connectivityVerStr);
            updateRowColor(++rowCount, upperLeftLayout);
        }

        if (lowerLeftEpg.isEpgAvail){
            lowerLeftLayout.setVisibility(View.VISIBLE);
            lowerLeftAppVersion.setText(lowerLeftEpg.applicationVerStr);
            lowerLeftSoftwareVersion.setText(lowerLeftEpg.softDeviceVerStr);
            lowerLeftConnectivityVersion.setText(lowerLeftEpg.connectivityVerStr);
            updateRowColor(++rowCount, lowerLeftLayout);
        }

        if (upperRightEpg.isEpgAvail){
            upperRightLayout.setVisibility(View.VISIBLE);
            upperRightAppVersion.setText(upperRightEpg.applicationVerStr);
            upperRightSoftwareVersion.setText(upperRightEpg.softDeviceVerStr);
            upperRightConnectivityVersion.setText(upperRightEpg.connectivityVerStr);
            updateRowColor(++rowCount, upperRightLayout);
        }

        if (lowerRightEpg.isEpgAvail){
            lowerRightLayout.setVisibility(View.VISIBLE);
            lowerRightAppVersion.setText(lowerRightEpg.applicationVerStr);
            lowerRightSoftwareVersion.setText(lowerRightEpg.softDeviceVerStr);
            lowerRightConnectivityVersion.setText(lowerRightEpg.connectivityVerStr);
            updateRowColor(++rowCount, lowerRightLayout);
        }

        // Foot rows fill two fields instead of three and read from leftLegData and rightLegData
        // rather than from getEpgData.
        if(bnsBodyDataObj.leftLegData.fs_present){

            footLeftLayout.setVisibility(View.VISIBLE);
            footLeftAppVersion.setText(bnsBodyDataObj.leftLegData.appVersion);
            footLeftSoftwareVersion.setText(bnsBodyDataObj.leftLegData.softwareVersion);
            updateRowColor(++rowCount, footLeftLayout);
        }

        if(bnsBodyDataObj.rightLegData.fs_present){
            footRightLayout.setVisibility(View.VISIBLE);
            footRightAppVersion.setText(bnsBodyDataObj.rightLegData.appVersion);
            footRightSoftwareVersion.setText(bnsBodyDataObj.rightLegData.softwareVersion);
            updateRowColor(++rowCount, footRightLayout);
        }
    }
    @Override
    public void onResume() {

        super.onResume();
        if (getActivity() instanceof AdvertiseActivity)
            ((AdvertiseActivity) getActivity()).inVisibleBottomBar();
    }

    /**
     * Hides the bar on any hint change, true or false, but only once the view exists and the host
     * is an AdvertiseActivity.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        if (this.getView() != null && getActivity() instanceof AdvertiseActivity)
            ((AdvertiseActivity) getActivity()).inVisibleBottomBar();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        handleMessageEvent(event);
    }

    /**
     * Even positions get row2_color and odd ones row1_color; for example, pos 3 gives row1_color
     * and pos 4 gives row2_color.
     */
    private void updateRowColor(int pos, LinearLayout layout) {
        if (pos % 2 == 0)
            layout.setBackgroundColor(getResources().getColor(R.color.row2_color));
        else
            layout.setBackgroundColor(getResources().getColor(R.color.row1_color));
    }
}
