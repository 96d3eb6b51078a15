package telverio.com.telverio.utill;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import telverio.com.telverio.Preferences.TelverioPreferences;
import telverio.com.telverio.R;
import telverio.com.telverio.application.MyApplication;

/**
 * Shared helpers: short-id UUIDs, hex and date conversion, locale number formats, fragment
 * switching and the app's dialogs and toasts.
 */
public class AppUtil {

    private static final String TAG = "AppUtil";
    private static final String UUID_PREFIX = "c113";
    private static final String UUID_SUFFIX = "-632f-4648-b494-b69bed68c72d";
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;

    private static AppUtil ourInstance = new AppUtil();

    /**
     * Fragments added through replaceFragment, keyed by class name, so a screen is shown again
     * instead of being created twice.
     */
    public static HashMap<String, Fragment> fragmentHashMap = new HashMap<>();

    private String batteryStatus;

    public static AppUtil getInstance() {
        return ourInstance;
    }

    /**
     * Expands a 4-digit id such as "001A" into the vendor UUID c113001a-632f-4648-b494-b69bed68c72d.
     */
    public static UUID setUuid(String shortId) {
        return UUID.fromString(UUID_PREFIX + shortId + UUID_SUFFIX);
    }

    /**
     * The inverse of setUuid: the 4 hex digits after "c113", lower-case as UUID.toString gives them.
     */
    public static String getShortUUID(UUID uuid) {
        if (uuid == null)
            return null;
        return uuid.toString().substring(4, 8);
    }

    public static String getBluetoothDeviceName(BluetoothDevice device) {
        try {
            if (device != null && device.getName() != null)
                return device.getName();
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.getMessage());
        }
        return "Unknown";
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (String hex : ourInstance.getValueArray(bytes))
            sb.append(hex);
        return sb.toString();
    }

    public static boolean getBitAsBoolean(int value, int bit) {
        return ((value >> bit) & 1) == 1;
    }

    /**
     * One two-digit, upper-case hex string per byte, e.g. 0x0A gives "0A" and (byte) 0xFF "FF".
     */
    public String[] getValueArray(byte[] value) {
        if (value == null)
            return new String[0];
        String[] result = new String[value.length];
        for (int i = 0; i < value.length; i++)
            result[i] = String.format("%02X", value[i] & 0xFF);
        return result;
    }

    /**
     * Parses a hex string such as "0203" (515). Null, empty or non-hex text gives 0.
     */
    public int convertHexValueToInt(String hex) {
        try {
            return (int) Long.parseLong(hex, 16);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Hides the other fragments in the container and shows this one, adding it first if it is not
     * added yet. The class name is both the fragment tag and the back-stack entry name.
     */
    public void replaceFragment(Fragment fragment, FragmentManager fm, int containerId, boolean addToBackStack) {
        // A screen already showing is not stacked again: Back would pop it and leave none.
        if (fragment.isAdded() && !fragment.isHidden())
            return;
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment f : fm.getFragments()) {
            if (f != null && f != fragment && f.getId() == containerId && !f.isHidden())
                transaction.hide(f);
        }
        if (fragment.isAdded())
            transaction.show(fragment);
        else
            transaction.add(containerId, fragment, tag);
        if (addToBackStack)
            transaction.addToBackStack(tag);
        // The splash screen switches from a delayed runnable, possibly after its state is saved.
        transaction.commitAllowingStateLoss();
        fragmentHashMap.put(tag, fragment);
    }

    public Fragment checkIfFragmentExists(Class<? extends Fragment> clazz) {
        return fragmentHashMap.get(clazz.getName());
    }

    public static void showToast(String message, Context context) {
        if (context != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A one-button dialog; the title follows the type (alert for errors, warning otherwise).
     */
    public void alertDialog(String message, Activity activity, AlertDialogTelverio.dialog_type type) {
        if (activity == null || activity.isFinishing())
            return;
        int title = (type == AlertDialogTelverio.dialog_type.error) ? R.string.alert_msg : R.string.warning;
        new AlertDialogTelverio.Builder(activity)
                .setDialogType(type)
                .setTitle(activity.getString(title))
                .setMessage(message)
                .setOKBtnText(activity.getString(R.string.ok))
                .show();
    }

    /**
     * The dialog after a denied permission: the action button opens this app's settings page,
     * where the permission can be granted; cancel only closes the dialog.
     */
    public void showDialogBox(final Activity activity, String title, String content, String action, String permissionName) {
        if (activity == null || activity.isFinishing())
            return;
        new AlertDialogTelverio.Builder(activity)
                .setDialogType(AlertDialogTelverio.dialog_type.question)
                .setTitle(title)
                .setMessage(content)
                .setPositiveBtnText(action)
                .setNegativeBtnText(activity.getString(R.string.cancel))
                .OnPositiveClicked(new AlertDialogListener() {
                    @Override
                    public void OnClick() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * The actions AdvertiseActivity's Bluetooth receiver handles.
     */
    public IntentFilter makeServiceIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        return filter;
    }

    /**
     * Starts today's stored step count at 0 on the first run.
     */
    public void setStepCount(Context context) {
        TelverioPreferences.getInstance().putLongInPrefs(context, "step_today", 0);
    }

    public void setBatteryStatus(String status) {
        batteryStatus = status;
    }

    public float convertPixelsToDp(float px, Context context) {
        if (context == null)
            return px;
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public float convertDpToPixel(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static Locale getCurrentLocale() {
        MyApplication app = MyApplication.getInstance();
        if (app == null)
            return Locale.getDefault();
        return app.getResources().getConfiguration().locale;
    }

    /**
     * Formats with the current locale's grouping and exactly the given number of decimals,
     * rounding half up: in English 10000 with 0 gives "10,000".
     */
    public static String localizeDoubleToString(Double value, int decimals) {
        if (value == null)
            return "";
        NumberFormat format = NumberFormat.getNumberInstance(getCurrentLocale());
        format.setGroupingUsed(true);
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * Parses text in the current locale's number format, so "10,000" gives 10000.0 in English,
     * and rounds it half up to the given decimals. Text that does not parse gives 0.0.
     */
    public static Double localizedStringToDouble(String text, int decimals) {
        try {
            double value = NumberFormat.getNumberInstance(getCurrentLocale()).parse(text).doubleValue();
            return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
        } catch (ParseException e) {
            return 0.0;
        }
    }

    /**
     * 1 January 2000, 00:00 local time: day 0 of the daily logs.
     */
    public static Date getDate2000() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2000, Calendar.JANUARY, 1);
        return calendar.getTime();
    }

    /**
     * Whole local calendar days from getDate2000 to the date; the time of day is ignored and the
     * rounding absorbs daylight-saving hours.
     */
    public static int getDaysSince2000(Date date) {
        long diff = startOfDay(date).getTime() - getDate2000().getTime();
        return (int) Math.round(diff / (double) MILLIS_PER_DAY);
    }

    public static Date getDateFromDaysSince2000(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDate2000());
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
