/*
 * Builds a dialog from the my_dialog layout through a chained builder. The setters only store the
 * title, message, button texts and listeners, and create() then inflates the layout and fills it,
 * hiding any button whose text was never set. A button click calls the stored listener with the
 * dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. create() adds no dismiss call, so a listener that
 * wants the dialog closed must dismiss it itself.
 */
package com.welmemex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmemex.R;

public final class CustomDialog extends Dialog {

    /**
     * Every instance uses the MyLoadingDialog style.
     */
    public CustomDialog(Context context) {
        super(context, R.style.MyLoadingDialog);
    }

    /**
     * Each setter returns the same builder, so calls chain, and a later call overwrites the
     * earlier value.
     */
    public static final class Builder {
        private Context context;
        private String title;
        private String message;
        private String confirmText;
        private String cancelText;
        /**
         * OnClickListener here is DialogInterface.OnClickListener, inherited through Dialog, which
         * is why it receives a dialog and a button constant.
         */
        private OnClickListener confirmListener;
        private OnClickListener cancelListener;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * A null text hides the confirm button in create(), even when a listener is given.
         */
        public Builder setConfirmButton(String text, OnClickListener listener) {
            this.confirmText = text;
            this.confirmListener = listener;
            return this;
        }

        public Builder setCancelButton(String text, OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog and view tree, so one builder can produce several dialogs.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CustomDialog dialog = new CustomDialog(context);
            View layout = inflater.inflate(R.layout.my_dialog, null);
            // The layout is inflated with no parent, so these params make it fill the window's
            // width and wrap its height.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
            if (confirmText != null) {
                ((Button) layout.findViewById(R.id.dialog_btn_confirm)).setText(confirmText);
                // With text but no listener, the button shows but a click does nothing.
                if (confirmListener != null) {
                    ((Button) layout.findViewById(R.id.dialog_btn_confirm)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener gets the dialog itself, so it can dismiss it.
                            confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.dialog_btn_confirm).setVisibility(View.GONE);
            }
            if (cancelText != null) {
                ((Button) layout.findViewById(R.id.dialog_btn_cancel)).setText(cancelText);
                if (cancelListener != null) {
                    ((Button) layout.findViewById(R.id.dialog_btn_cancel)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.dialog_btn_cancel).setVisibility(View.GONE);
            }
            // A message wins over a content view; with neither set, dialog_content keeps whatever
            // the layout defines.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.dialog_content)).setText(message);
            } else if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.dialog_content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.dialog_content)).addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
