/*
 * Builds one of four dialog kinds from a STYLE inside a single DialogFragment: a centred loading
 * panel from a layout, a ProgressDialog, an AlertDialog confirmation, or the plain DialogFragment
 * default. Builder collects the style, texts, button and lifecycle listeners, cancelable flag and
 * fragment manager, and build copies all of them into a new instance. show() then adds it under
 * TAG unless the manager is destroyed. onAttach keeps the context the builders use in
 * onCreateDialog, onStart sizes the centred loading window, and onCancel and onDismiss call the
 * optional listeners after the default handling.
 */
package com.jalbenex.realbird.ireader.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jalbenex.realbird.ireader.R;

public class CommonDialog extends DialogFragment {

    /**
     * Tag template; %s receives a style name, giving for example COMMON_DIALOG:LOADING_CENTER.
     */
    private String FORMAT_TAG = "COMMON_DIALOG:%s";
    /**
     * Starts as the DEFAULT tag; each build method puts in its own style name when onCreateDialog
     * runs.
     */
    private String TAG = String.format(FORMAT_TAG, "DEFAULT");

    /**
     * Builder.build always overwrites this with the builder's style.
     */
    private STYLE style = STYLE.NONE;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * A CharSequence, so spanned text can be shown. When it is empty, both loading styles use the
     * alert_loading string instead.
     */
    private CharSequence message;

    private String title;

    private String positive;
    private DialogInterface.OnClickListener positiveListener;

    private String negative;
    private DialogInterface.OnClickListener negativeListener;

    private FragmentManager manager;
    private Context context;

    /**
     * Applied through setCancelable in onCreateDialog; it reaches the dialog through
     * DialogFragment's own flag.
     */
    private boolean cancelable = true;

    public enum STYLE {
        NONE, LOADING_NORMAL, LOADING_CENTER, CONFIRM,
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog;
        // NONE and any unlisted value fall back to DialogFragment's default dialog.
        switch (style) {
            case LOADING_CENTER:
                dialog = buildProgressCenter();
                break;
            case LOADING_NORMAL:
                dialog = buildProgressNormal();
                break;
            case CONFIRM:
                dialog = buildConfirm();
                break;
            case NONE:
            default:
                dialog = super.onCreateDialog(savedInstanceState);
                break;
        }
        setCancelable(cancelable);
        return dialog;
    }

    private Dialog buildProgressCenter() {
        TAG = String.format(FORMAT_TAG, "LOADING_CENTER");
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.include_data_loading);
        // The fallback is written back into the field, so a dialog built again from this fragment
        // reuses it.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.alert_loading);
        }
        // The include_data_loading layout must contain a TextView with id message.
        TextView messageView = dialog.findViewById(R.id.message);
        messageView.setText(message);
        return dialog;
    }

    private Dialog buildProgressNormal() {
        TAG = String.format(FORMAT_TAG, "LOADING_NORMAL");

        ProgressDialog dialog = new ProgressDialog(context);
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.alert_loading);
        }
        dialog.setMessage(message);
        return dialog;
    }

    private Dialog buildConfirm() {
        TAG = String.format(FORMAT_TAG, "CONFIRM");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Each part is added only when it is non-empty, so a confirm built with no texts is a bare
        // AlertDialog. A button label with a null listener still shows a button, and that button
        // just dismisses.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, positiveListener);
        }

        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, negativeListener);
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the centred loading style resizes its window, to fixed dimensions from resources,
        // centred on screen. This is done in onStart because the window exists by then.
        if (style == STYLE.LOADING_CENTER) {
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null && getContext() != null) {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.width = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_progress_width);
                    attributes.height = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_progress_height);
                    attributes.gravity = Gravity.CENTER;
                    window.setAttributes(attributes);
                }
            }
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // The default handling runs first, then the optional listener.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * manager is set only by Builder.build.
     */
    public void show() {
        if (!manager.isDestroyed())
            super.show(manager, TAG);
    }

    public static class Builder {
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;

        /**
         * Given in the constructor and replaceable with setStyle.
         */
        private STYLE style;

        private CharSequence message;

        private String title;

        private String positive;
        private DialogInterface.OnClickListener positiveListener;

        private String negative;
        private DialogInterface.OnClickListener negativeListener;

        private FragmentManager manager;
        private Context context;

        private boolean cancelable = true;

        public Builder(Context context, FragmentManager manager, STYLE style) {
            this.context = context;
            this.manager = manager;
            this.style = style;
        }

        public Builder setStyle(STYLE style) {
            this.style = style;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * An id of 0 or below leaves the message as it was; for example, setMessage(0) keeps any
         * earlier message.
         */
        public Builder setMessage(int resId) {
            if (resId > 0) {
                this.message = context.getString(resId);
            }
            return this;
        }

        /**
         * Null or empty strings are ignored. The CharSequence overload below rejects only null, so
         * it accepts an empty value.
         */
        public Builder setMessage(String message) {
            if (!TextUtils.isEmpty(message)) {
                this.message = message;
            }
            return this;
        }

        public Builder setMessage(CharSequence message) {
            if (message != null) {
                this.message = message;
            }
            return this;
        }

        /**
         * Same rule as setMessage(int): an id of 0 or below keeps the earlier title.
         */
        public Builder setTitle(int resId) {
            if (resId > 0) {
                this.title = context.getString(resId);
            }
            return this;
        }

        public Builder setTitle(String title) {
            if (!TextUtils.isEmpty(title)) {
                this.title = title;
            }
            return this;
        }

        /**
         * Unlike the title and message setters, this does no check, so resId must name an existing
         * string resource.
         */
        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            this.positive = context.getString(resId);
            this.positiveListener = listener;
            return this;
        }


        /**
         * A null or empty label leaves the confirm dialog without this button, because
         * buildConfirm skips it.
         */
        public Builder setPositiveButton(String positive, DialogInterface.OnClickListener listener) {
            this.positive = positive;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            this.negative = context.getString(resId);
            this.negativeListener = listener;
            return this;
        }


        public Builder setNegativeButton(String negative, DialogInterface.OnClickListener listener) {
            this.negative = negative;
            this.negativeListener = listener;
            return this;
        }


        /**
         * Copies every collected field into a new CommonDialog; the builder's context is not
         * passed on, because the dialog takes its context in onAttach.
         */
        public CommonDialog build() {
            CommonDialog dialog = new CommonDialog();
            dialog.manager = this.manager;
            dialog.style = this.style;
            dialog.cancelListener = this.cancelListener;
            dialog.dismissListener = this.dismissListener;
            dialog.cancelable = this.cancelable;

            dialog.message = this.message;
            dialog.title = this.title;

            dialog.positive = this.positive;
            dialog.positiveListener = this.positiveListener;

            dialog.negative = this.negative;
            dialog.negativeListener = this.negativeListener;

            return dialog;
        }
    }
}
