/*
 * Checks that Bluetooth is present and switched on before moving to AdvertiseActivity. When the
 * view is created it looks up the adapter; if there is none it shows a toast, otherwise it shows a
 * non-cancelable dialog offering allow or deny. Allow with Bluetooth off asks the system to enable
 * it, and the result comes back in onActivityResult, which also requires multiple-advertisement
 * support. Every path forward finishes this activity and starts AdvertiseActivity. The first time,
 * tracked by the BLE_CHECK preference, it also runs the step-count setup, sets the splash and
 * BLE_CHECK flags and passes skip=splash.
 */
package telverio.com.telverio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import telverio.com.telverio.Preferences.TelverioPreferences;
import telverio.com.telverio.R;
import telverio.com.telverio.activity.AdvertiseActivity;
import telverio.com.telverio.utill.AlertDialogTelverio;
import telverio.com.telverio.utill.AlertDialogListener;
import telverio.com.telverio.utill.AppUtil;

public class CheckBLEFragment extends Fragment{

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Request code that onActivityResult matches to recognize the enable-Bluetooth result.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootViewFragment = inflater.inflate(R.layout.activity_main, container, false);
        mContext = inflater.getContext();

        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on devices without Bluetooth, a case ensureBleFeaturesAvailable
        // checks.
        mBluetoothAdapter = bluetoothManager.getAdapter();


        ensureBleFeaturesAvailable();
        return rootViewFragment;
    }

    @Override
    public void onStart() {
        super.onStart();

    }



    private void ensureBleFeaturesAvailable() {
        if (mBluetoothAdapter == null) {
            AppUtil.showToast(getString(R.string.bluetoothNotSupported), getActivity());

        } else {

            final Dialog dialog = new Dialog(mContext);
            dialog.setContentView(R.layout.dialog_demo);
            // Not cancelable, so the user must pick allow or deny to leave the dialog.
            dialog.setCancelable(false);

            TextView infoText = (TextView) dialog.findViewById(R.id.dialog_info);
            infoText.setText(getString(R.string.bluetoothNotEnabled));

            TextView denyText = (TextView) dialog.findViewById(R.id.dialog_deny);
            TextView allowText = (TextView) dialog.findViewById(R.id.dialog_allow);

            //Deny button click event
            denyText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                    // Deny still continues to AdvertiseActivity without Bluetooth; only whether
                    // the first-run setup runs depends on BLE_CHECK.
                    if (!TelverioPreferences.getInstance().getBooleanFromPrefs(mContext, "BLE_CHECK")) {

                         // Finishing the host first keeps it off the back stack, so going back
                         // from AdvertiseActivity does not return here.
                         getActivity().finish();

                        AppUtil.getInstance().setStepCount(mContext);

                        TelverioPreferences.getInstance().putBooleanInPrefs(mContext, "splash", true);
                        // Setting BLE_CHECK to true makes later passes take the plain
                        // ChangeActivity branch instead of this setup.
                        TelverioPreferences.getInstance().putBooleanInPrefs(mContext, "BLE_CHECK", true);


                        Intent intent = new Intent(mContext, AdvertiseActivity.class);
                        intent.putExtra("skip","splash");
                        startActivity(intent);




                    } else {
                        ChangeActivity(mContext);
                    }

                }
            });
            //Allow button click event
            allowText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // When Bluetooth is already on, the flow skips the system request and
                    // continues the same way deny does.
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // The user's answer arrives in onActivityResult with the REQUEST_ENABLE_BT
                        // request code.
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }else if (!TelverioPreferences.getInstance().getBooleanFromPrefs(mContext, "BLE_CHECK")) {

                        getActivity().finish();

                        AppUtil.getInstance().setStepCount(mContext);

                        TelverioPreferences.getInstance().putBooleanInPrefs(mContext, "splash", true);
                        TelverioPreferences.getInstance().putBooleanInPrefs(mContext, "BLE_CHECK", true);


                        Intent intent = new Intent(mContext, AdvertiseActivity.class);
                        intent.putExtra("skip","splash");
                        startActivity(intent);




                    } else {
                        ChangeActivity(mContext);
                    }

                }
            });

            dialog.show();
        }
    }

    /**
     * Used once the first-run setup has been done; starts AdvertiseActivity without the skip
     * extra.
     */
    private void ChangeActivity(Context context) {

        getActivity().finish();

        startActivity(new Intent(context, AdvertiseActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                // Even with Bluetooth on, the device must support multiple advertisement;
                // otherwise an error dialog is shown and the user stays on this screen.
                if(!mBluetoothAdapter.isMultipleAdvertisementSupported()) {

                    AppUtil.getInstance().alertDialog(getString(R.string.bluetoothAdvertisingNotSupported),
                            getActivity(), AlertDialogTelverio.dialog_type.error);
                }else if (!TelverioPreferences.getInstance().getBooleanFromPrefs(mContext, "BLE_CHECK")) {


                    getActivity().finish();


                    AppUtil.getInstance().setStepCount(mContext);

                    TelverioPreferences.getInstance().putBooleanInPrefs(mContext, "splash", true);
                    TelverioPreferences.getInstance().putBooleanInPrefs(mContext, "BLE_CHECK", true);


                    Intent intent = new Intent(mContext, AdvertiseActivity.class);
                    intent.putExtra("skip","splash");
                    startActivity(intent);




                } else {
                    ChangeActivity(mContext);
                }
            } else {

                // Refusing to enable Bluetooth ends the flow: the dialog cannot be cancelled, and
                // its OK button ends the whole task.
                new AlertDialogTelverio.Builder(getActivity())
                        .setCancel(false)
                        .setDialogType(AlertDialogTelverio.dialog_type.error)
                        .setMessage(getString(R.string.bluetoothNotEnabled))
                        .setTitle(getActivity().getString(R.string.alert_msg))
						.setOKBtnText(getActivity().getString(R.string.ok))
                        .OnOkClicked(new AlertDialogListener() {
                            @Override
                            public void OnClick() {
                                getActivity().finishAndRemoveTask();
                            }
                        }).show();



            }
        }
    }

}
