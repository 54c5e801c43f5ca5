/*
 * Shows an agreement dialog that cannot be cancelled, with a message that links to a user-service
 * page and a privacy-policy page bundled as assets. Builder hands the fragment manager and the two
 * button listeners to a new instance, and show() adds it under the tag AGREE_DIALOG unless the
 * manager is destroyed. onAttach stores the context that onCreateDialog uses to build an
 * AlertDialog, and onStart turns on link handling in the message view so the clickable spans
 * respond to taps.
 */
package com.jalbenex.realbird.ireader.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.util.ContextUtil;

public class AgreeDialog extends DialogFragment {

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private FragmentManager manager;
    /**
     * Set in onAttach, which runs before onCreateDialog builds the dialog from it.
     */
    private Context context;

    /**
     * The app builds it through Builder.build(), which supplies the manager and both listeners.
     * Public, so the fragment manager can create it again when the activity is recreated.
     */
    public AgreeDialog() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.agree_title);
        builder.setMessage(initMessage(context));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.alert_agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons forward to their listeners; while a listener is null the button
                // only dismisses the dialog.
                if (positiveListener != null) positiveListener.onClick(dialog, which);
            }
        });

        builder.setNegativeButton(R.string.alert_refuse, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (negativeListener != null) negativeListener.onClick(dialog, which);
            }
        });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // android.R.id.message is the AlertDialog's message TextView; without
            // LinkMovementMethod the ClickableSpans would get no taps.
            TextView message = dialog.findViewById(android.R.id.message);
            message.setMovementMethod(LinkMovementMethod.getInstance());
            // DialogFragment applies its own cancelable flag to the dialog, so the dialog is made
            // non-cancelable again here after the fragment has set it up.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * manager is set only by Builder.build.
     */
    public void show() {
        if (!manager.isDestroyed())
            super.show(manager, "AGREE_DIALOG");
    }

    /**
     * Inserts both link texts into the agreement string, then spans the first occurrence of each.
     * For example, if userService starts at index 10 and is 4 characters long, its span covers 10
     * to 14. The agree_content string must contain both texts, because indexOf returns -1 for a
     * missing text.
     */
    private Spannable initMessage(Context context) {
        String userService = context.getResources().getString(R.string.agree_content_user_service);
        String privacyPolicy = context.getResources().getString(R.string.agree_content_privacy_policy);
        String content = context.getResources().getString(R.string.agree_content, userService, privacyPolicy);
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        builder.setSpan(new TextClick(context, userService), content.indexOf(userService),
                content.indexOf(userService) + userService.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new TextClick(context, privacyPolicy), content.indexOf(privacyPolicy),
                content.indexOf(privacyPolicy) + privacyPolicy.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Keeps the text it covers. On a tap it compares that text with both resource strings again to
     * pick the asset page, and a text that matches neither does nothing.
     */
    private static class TextClick extends ClickableSpan {

        private Context context;
        private String text;

        public TextClick(Context context, String text) {
            this.context = context;
            this.text = text;
        }

        @Override
        public void onClick(@NonNull View widget) {
            String userService = context.getResources().getString(R.string.agree_content_user_service);
            String privacyPolicy = context.getResources().getString(R.string.agree_content_privacy_policy);
            if (text.equals(userService)) {
                ContextUtil.startWebViewActivity(context, "file:///android_asset/user_service.html", userService);
            } else if (text.equals(privacyPolicy)) {
                ContextUtil.startWebViewActivity(context, "file:///android_asset/privacy_policy.html", privacyPolicy);
            }
        }
    }

    /**
     * build copies the manager and both listeners into a new AgreeDialog; the dialog gets its
     * context from onAttach.
     */
    public static class Builder {

        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private FragmentManager manager;
        private Context context;

        public Builder(Context context, FragmentManager manager) {
            this.context = context;
            this.manager = manager;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public AgreeDialog build() {
            AgreeDialog dialog = new AgreeDialog();
            dialog.manager = this.manager;
            dialog.positiveListener = positiveListener;
            dialog.negativeListener = negativeListener;
            return dialog;
        }
    }
}
