package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telsatix.ble.log.AndroidLog;
import com.telsatix.toolconnect.R;

/**
 * Represents a transparent dialog with an animated image inside
 */
public class TransparentDialogFragment extends BaseDialogFragment {

    /**
     * Set only through newInstance and not kept in the arguments, so both values survive only
     * while the instance is retained.
     */
    public boolean cancelable;
    public int imageResId;

    public static boolean getCancelable(TransparentDialogFragment fragment) {
        return fragment.cancelable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it imageResId and cancelable, across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {

        Dialog dialog = new SpinnerDialog(getActivity(), imageResId);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        return dialog;
    }

    @Override
    public void onDestroyView() {

        if (getDialog() != null && getRetainInstance()) {
            // Clears the dismiss message so that tearing down the retained fragment's view does
            // not dismiss the dialog.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Represents a dialog containing a rotating image
     */
    public class SpinnerDialog extends Dialog {
        public ImageView spinnerImage;

        /**
         * Creates a dialog containing a rotating image
         *
         * @param context, context of this dialog
         * @param spinnerImageId, id of the image rotating in the dialog
         */
        public SpinnerDialog (Context context, int spinnerImageId) {
            // Reads its cancel settings from the enclosing fragment, so newInstance must have set
            // them before the dialog is created.
            super(context, R.style.AppTheme_TransparentDialogTheme);

            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            getWindow().setAttributes(params);
            setTitle(null);

            this.setCancelable(TransparentDialogFragment.getCancelable(TransparentDialogFragment.this));
            this.setCanceledOnTouchOutside(TransparentDialogFragment.getCancelable(TransparentDialogFragment.this));
            this.setOnCancelListener(null);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            spinnerImage = new ImageView(context);
            spinnerImage.setImageResource(spinnerImageId);
            layout.addView(spinnerImage, layoutParams);

            addContentView(layout, layoutParams);
        }

        @Override
        public void show() {
            super.show();

            // One full turn every 3000 ms around the image's center, at constant speed, repeating
            // without end.
            RotateAnimation rotate = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
            rotate.setInterpolator(new LinearInterpolator());

            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setDuration(3000);
            spinnerImage.setAnimation(rotate);
            spinnerImage.startAnimation(rotate);
        }
    }

    /**
     * Creates a new transparent dialog with the given imageResId rotating in the center
     *
     * @param animationImageResId, the id of the image
     * @param cancelable, state of the cancelable property of this dialog
     * @return new transparent dialog
     */
    public static TransparentDialogFragment newInstance (int animationImageResId, boolean cancelable) {

        TransparentDialogFragment tdf = new TransparentDialogFragment ();
        tdf.imageResId = animationImageResId;
        tdf.cancelable = cancelable;

        return tdf;
    }

    /**
     * Shows this dialog
     *
     * @param manager, manager that creates the transaction adding this dialog
     * @param tag, tag of this dialog
     */
    @Override
    public void show (FragmentManager manager, String tag) {
        // If the transaction throws IllegalStateException, the error is only logged and the dialog
        // is not shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            AndroidLog.d("TransparentDialog", "Exception", e);
        }
    }
}
