/*
 * Base for the app's fragments. It subscribes each fragment to the default EventBus while the
 * fragment is resumed and turns fault-status events into alert dialogs. It also provides a
 * main-thread Handler for delayed work, which is cleared on pause. An inner listener records taps,
 * and isEpgTouched tests whether a touch on an ImageView lands on an opaque pixel of its image.
 * Fault events arrive through handleMessageEvent, which switches to the UI thread and passes the
 * number to HandleFaultStatus to pick a localized message and a dialog type.
 */
package telverio.com.telverio.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import telverio.com.telverio.R;
import telverio.com.telverio.eventBus.MessageEvent;
import telverio.com.telverio.utill.AlertDialogTelverio;
import telverio.com.telverio.utill.AppUtil;

import org.greenrobot.eventbus.EventBus;

public class BaseFragment extends Fragment {

    private String TAG = "BaseFragment";
    /**
     * Mirrors the last value passed to setUserVisibleHint.
     */
    protected boolean mIsVisible = false;
    /**
     * Set by GestureListener and never cleared in this class, so readers must reset them
     * themselves to detect the next tap.
     */
    protected boolean mDoubleTapped = false;
    protected boolean mSingleTapped = false;
    protected GestureDetector gestureDetector;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; scheduleRunnable and cancelRunnable accept calls only from the main thread.
     */
    private Handler mDefaultHandler = new Handler();
    protected Context mContext;

    /**
     * Registering here and unregistering in onPause keeps the fragment on the bus only while it is
     * resumed; EventBus throws if the same subscriber is registered twice, so the two calls must
     * stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        // to receive event
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {

        EventBus.getDefault().unregister(this);
        // Drops every pending runnable and message, so nothing scheduled through scheduleRunnable
        // runs after the fragment leaves the foreground.
        mDefaultHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    public void handleMessageEvent(final MessageEvent event) {
        try {
            // Events without an id are ignored, and only MSG_FAULT_STATUS is acted on here.
            if (event.eventID == null)
                return;
            switch (event.eventID) {
                case "MSG_FAULT_STATUS":
                    // Bus events may be delivered off the main thread, but dialogs must be shown
                    // on it. If the fragment is detached, getActivity is null and the resulting
                    // exception is caught and logged below.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HandleFaultStatus(event.faultID);
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.getMessage());
        }
    }

   @Override
    public void onStart() {
       super.onStart();
    }

    public void scheduleRunnable(Runnable myRunnable, long delayMillis) {
        // Compares thread objects directly; any thread other than the main thread gets a
        // RuntimeException rather than having its runnable posted.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("Can only use BaseFragment handler on Main Thread.");
        } else {
            mDefaultHandler.postDelayed(myRunnable, delayMillis);
        }
    }

    public void cancelRunnable(Runnable myRunnable) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new RuntimeException("Can only use BaseFragment handler on Main Thread.");
        } else {
            mDefaultHandler.removeCallbacks(myRunnable);
        }
    }

    /**
     * Pass an instance to a GestureDetector to record single and double taps into the fragment's
     * flags.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            mSingleTapped = true;
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            mDoubleTapped = true;
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown claims the gesture, so the detector keeps receiving the
            // events it needs to confirm taps.
            return true;
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisible = isVisibleToUser;
    }

    /**
     * Returns true when the touch falls on a bitmap pixel whose alpha is above 5. It returns false
     * for transparent pixels and for any failure, including a drawable that is not a
     * BitmapDrawable.
     */
    protected boolean isEpgTouched(View view, MotionEvent event) {
        try {
            float x = event.getX();
            float y = event.getY();

            float[] eventXY = new float[]{x, y};

            // Inverting the image matrix maps view coordinates back into the image's own
            // coordinates, undoing the scaling and translation applied for display.
            Matrix invertMatrix = new Matrix();
            ((ImageView) view).getImageMatrix().invert(invertMatrix);

            invertMatrix.mapPoints(eventXY);
            int imgX = (int) eventXY[0];
            int imgY = (int) eventXY[1];

            BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view).getDrawable();
            Bitmap imgBit;
            // Without a drawable, the view's drawing cache is built and used as the bitmap
            // instead.
            if (drawable == null) {
                ((ImageView) view).buildDrawingCache();
                imgBit = ((ImageView) view).getDrawingCache();
                ((ImageView) view).buildDrawingCache(false);
            } else {
                imgBit = drawable.getBitmap();
            }

            if (imgBit == null)
                return false;

            // Clamps the coordinates to the bitmap so getPixel never gets an out-of-range value:
            // with width 200, x of -3 becomes 0 and x of 250 becomes 199.
            if (imgX < 0) {
                imgX = 0;
            } else if (imgX > imgBit.getWidth() - 1) {
                imgX = imgBit.getWidth() - 1;
            }

            if (imgY < 0) {
                imgY = 0;
            } else if (imgY > imgBit.getHeight() - 1) {
                imgY = imgBit.getHeight() - 1;
            }

            // Alpha is the top byte: for 0x80FF0000, shifting right by 24 and masking with 0xff
            // gives 128, which is above 5, so the touch counts as a hit; alpha from 0 to 5 counts
            // as transparent.
            int touchedRGB = imgBit.getPixel(imgX, imgY);
            //if user touched transparent part of image, we ignore it
            if (((touchedRGB & 0xFF000000) >> 24 & 0xff) > 5) {
                return true;
            } else {
                return false;
            }


        } catch (Exception ex) {
            Log.d(TAG, "Exception : " + ex.getMessage());

            return false;
        }
    }

    /**
     * Maps a device fault number to a message built from string resources plus the number, and to
     * a dialog type that defaults to error. Ids 16, 19, 21, 23, 101, 120 and 1001 switch the type
     * to warning. Example: faultId 3 gives the under-stimulation text, then 3, then the hard-reset
     * text, shown as an error.
     */
    protected void HandleFaultStatus(int faultId) {

        try {
            String msg = "";
            AlertDialogTelverio.dialog_type dialog_type = AlertDialogTelverio.dialog_type.error;
           if (faultId == 1 || faultId == 2) {
                msg = getString(R.string.over_stimulation) + faultId + ". " + getString(R.string.hard_reset_msg);

            } else if (faultId == 3 || faultId == 4) {

                msg = getString(R.string.under_stimulation) + faultId + ". " + getString(R.string.hard_reset_msg);

            } else if (faultId == 5) {
                msg = getString(R.string.stimulation_fault) + faultId + ". " + getString(R.string.hard_reset_msg);

            } else if (faultId == 6) {
                msg = getString(R.string.stimulation_fault) + faultId + ". " + getString(R.string.foot_sensor_fault_details);

            } else if (faultId >=7&&faultId<=9) {
                // Ids 7 to 9 share the generic error-code message.
                msg = getString(R.string.error_code) + faultId + ".";

            } else if (faultId == 10) {
                msg = getString(R.string.parameter_corrupted) + faultId + ". " + getString(R.string.hard_reset_msg);

            } else if (faultId == 11 || faultId == 22) {
                // Ids 11 and 22 both report an incorrect cuff.
                msg = getString(R.string.incorrect_cuff) + ". " + faultId + ". " + getString(R.string.incorrect_cuff_details);

            } else if (faultId == 12) {
                msg = getString(R.string.shorted_electrode) + ". " + getString(R.string.shorted_electrode_details);

            } else if (faultId == 13) {
                msg = getString(R.string.bad_electrode) + faultId + ". " + getString(R.string.shorted_electrode_details);

            } else if (faultId == 14) {
                msg = getString(R.string.open_electrode)  + faultId + ". " + getString(R.string.open_electrode_details);

            } else if (faultId == 15) {
                msg = getString(R.string.epg_battery_empty) + faultId + ". " + getString(R.string.epg_battery_empty_details);

            } else if (faultId == 16) {
                msg = getString(R.string.error_code) + faultId+ ".";
                dialog_type = AlertDialogTelverio.dialog_type.warning;

            } else if (faultId == 17) {
                msg = getString(R.string.epg_battery_temp_fault) + faultId + ". " + getString(R.string.epg_battery_temp_fault_details);

            } else if (faultId == 18) {
                msg = getString(R.string.epg_charging_fault)+ faultId + ". " + getString(R.string.epg_charging_fault_details);

            } else if (faultId == 19) {
                msg = getString(R.string.epg_battery_low) + faultId + ". " + getString(R.string.epg_battery_empty_details);
                dialog_type = AlertDialogTelverio.dialog_type.warning;

            } else if (faultId == 20) {
                msg = getString(R.string.epg_charging) + faultId + ". " + getString(R.string.epg_charging_details) ;

            } else if (faultId == 21) {
                msg = getString(R.string.error_code) + faultId + ".";
                dialog_type = AlertDialogTelverio.dialog_type.warning;
            } else if (faultId == 23) {
                // for pair fault
                msg = getString(R.string.error_code) + faultId + ". " + getString(R.string.general_pair_fault);
                dialog_type = AlertDialogTelverio.dialog_type.warning;
            }

            // for foot sensor
            else if (faultId == 101) {
                msg = getString(R.string.foot_sensor_battery_low) + faultId + ". " + getString(R.string.foot_sensor_battery_low_details);
                dialog_type = AlertDialogTelverio.dialog_type.warning;

            }else if (faultId == 102) {
                msg = getString(R.string.pairing_fault_foot_sensor) + faultId + ". " + getString(R.string.pairing_fault_foot_sensor_details);
            }else if (faultId == 120) {
                msg = getString(R.string.error_code) + faultId + ".";
                dialog_type = AlertDialogTelverio.dialog_type.warning;
            }else if (faultId == 121) {
                msg = getString(R.string.error_code) + faultId + ".";
            }else if (faultId == 122) {
                msg = getString(R.string.error_code) + faultId + ".";
            }else if (faultId == 1001){
                // for daily log stimulation active fault
                msg = getString(R.string.daily_log_stim_active) + faultId + ".";
                dialog_type = AlertDialogTelverio.dialog_type.warning;
            }else if(faultId == 1002){
                // for app firmware not compatible
                msg = getString(R.string.fw_not_compatible) + " " + getString(R.string.error_code) + faultId + ".";

            }



            // Ids not listed above, including 0, leave msg empty, so no dialog is shown for them.
            if (!msg.isEmpty()) {
                AppUtil.getInstance().alertDialog(msg, getActivity(), dialog_type);
            }

        } catch (Exception ex) {
            Log.d(TAG, "Exception : " + ex.getMessage());
        }

    }
}
