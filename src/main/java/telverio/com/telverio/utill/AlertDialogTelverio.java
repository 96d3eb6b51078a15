/*
 * Builds and shows the app's custom dialog from the alert_dialog_telverio layout. The Builder
 * collects options through chained setters that each return the builder. show then inflates the
 * layout, picks the icon and buttons from the dialog type and sizes the window. Each button shown
 * dismisses the dialog before calling its listener, and a button with no listener just closes it.
 */
package telverio.com.telverio.utill;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import telverio.com.telverio.R;

/**
 * The app's dialog: an icon for its type, a title, a message and either one OK button (error,
 * warning) or positive and negative buttons (question).
 */
public class AlertDialogTelverio {

    /**
     * The type chooses both the icon and the button set: question gets positive and negative
     * buttons, and the other two get a single OK button.
     */
    public enum dialog_type {
        error,
        warning,
        question
    }

    public static class Builder {

        private Activity activity;
        /**
         * Controls both cancelling with Back and cancelling on a touch outside the dialog.
         */
        private boolean cancelable = true;
        /**
         * Used when setDialogType is never called, so an unset builder shows the alert icon and
         * one OK button.
         */
        private dialog_type type = dialog_type.error;
        private String title;
        private String message;
        private String positiveBtnText;
        private String negativeBtnText;
        private String okBtnText;
        /**
         * These are colour resource ids, not colour values. The OK button also takes
         * positiveBtnBackground, as there is no separate OK colour.
         */
        private int positiveBtnBackground = R.color.green;
        private int negativeBtnBackground = R.color.blue;
        private AlertDialogListener positiveListener;
        private AlertDialogListener negativeListener;
        private AlertDialogListener okListener;

        /**
         * Default button texts are read from string resources here, so the activity must be
         * non-null before any setter is used.
         */
        public Builder(Activity activity) {
            this.activity = activity;
            positiveBtnText = activity.getString(R.string.ok);
            negativeBtnText = activity.getString(R.string.cancel);
            okBtnText = activity.getString(R.string.ok);
        }

        public Builder setCancel(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setDialogType(dialog_type type) {
            this.type = type;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String text) {
            positiveBtnText = text;
            return this;
        }

        public Builder setNegativeBtnText(String text) {
            negativeBtnText = text;
            return this;
        }

        public Builder setOKBtnText(String text) {
            okBtnText = text;
            return this;
        }

        /** Takes a colour resource id. */
        public Builder setPositiveBtnBackground(int colorRes) {
            positiveBtnBackground = colorRes;
            return this;
        }

        /** Takes a colour resource id. */
        public Builder setNegativeBtnBackground(int colorRes) {
            negativeBtnBackground = colorRes;
            return this;
        }

        /**
         * Listeners are kept whatever the type. The positive and negative ones are called only for
         * question dialogs, and okListener only for error and warning.
         */
        public Builder OnPositiveClicked(AlertDialogListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder OnNegativeClicked(AlertDialogListener listener) {
            negativeListener = listener;
            return this;
        }

        public Builder OnOkClicked(AlertDialogListener listener) {
            okListener = listener;
            return this;
        }

        public Dialog show() {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the layout's own background show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The content view must be set before the findViewById calls below, which look up
            // views inside this layout.
            dialog.setContentView(R.layout.alert_dialog_telverio);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);

            ImageView icon = (ImageView) dialog.findViewById(R.id.alert_icon);
            TextView titleText = (TextView) dialog.findViewById(R.id.alert_title);
            TextView messageText = (TextView) dialog.findViewById(R.id.alert_message);
            TextView positiveBtn = (TextView) dialog.findViewById(R.id.alert_positive);
            TextView negativeBtn = (TextView) dialog.findViewById(R.id.alert_negative);
            TextView okBtn = (TextView) dialog.findViewById(R.id.alert_ok);

            // error falls into default, which gives the alert icon.
            switch (type) {
                case warning:
                    icon.setImageResource(android.R.drawable.ic_dialog_info);
                    break;
                case question:
                    icon.setImageResource(android.R.drawable.ic_menu_help);
                    break;
                default:
                    icon.setImageResource(android.R.drawable.ic_dialog_alert);
                    break;
            }

            // A null or empty title hides the title view, so no blank line is left above the
            // message.
            if (title == null || title.isEmpty())
                titleText.setVisibility(View.GONE);
            else
                titleText.setText(title);
            messageText.setText(message);

            if (type == dialog_type.question) {
                okBtn.setVisibility(View.GONE);
                bindButton(dialog, positiveBtn, positiveBtnText, positiveBtnBackground, positiveListener);
                bindButton(dialog, negativeBtn, negativeBtnText, negativeBtnBackground, negativeListener);
            } else {
                positiveBtn.setVisibility(View.GONE);
                negativeBtn.setVisibility(View.GONE);
                bindButton(dialog, okBtn, okBtnText, positiveBtnBackground, okListener);
            }

            dialog.show();
            // 80% of the screen width, as the pairing dialog uses.
            int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f);
            // The layout is set after dialog.show(), so it applies to the displayed window. On a
            // screen 1080 pixels wide this gives 864 pixels, with the height following the
            // content.
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        /** The button dismisses the dialog first, then calls the listener if there is one. */
        private void bindButton(final Dialog dialog, TextView button, String text, int colorRes,
                                final AlertDialogListener listener) {
            // setBackgroundResource takes the colour resource id directly, so colorRes must be a
            // resource id and not an ARGB value.
            button.setText(text);
            button.setBackgroundResource(colorRes);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null)
                        listener.OnClick();
                }
            });
        }
    }
}
