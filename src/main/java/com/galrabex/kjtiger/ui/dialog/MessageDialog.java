/*
 * Shows a one-button message dialog whose title, message and button text are set through chained
 * setters before show. onSaveInstanceState stores the three texts as one array, and onCreateView
 * restores them from it. Window styling and the non-cancelable flag are applied in onViewCreated,
 * after the view exists.
 */
package com.galrabex.kjtiger.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galrabex.kjtiger.R;

/**
 * Builder-style dialog: set title, message, button text and listener before show, because
 * onCreateView reads the fields once. The texts are kept when the system recreates the dialog; the
 * listener is not.
 */
public class MessageDialog extends DialogFragment {
    private String title;
    private String message;
    private TextView tvTitle;
    private TextView tvMessage;
    private Button bOk;
    private String buttonText;

    private View.OnClickListener onOkClickListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        // Back presses and outside touches do not close it, so the OK button's action decides when
        // it closes.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_message, container);
        // Restoring only when title is null means a surviving instance keeps its own values. If
        // only the message or button text was set, the null title still triggers restoring, which
        // rewrites all three texts from the saved array.
        if (savedInstanceState != null && title == null) {
            // Array order is title, message, button text, matching onSaveInstanceState; entries
            // are null for texts never set.
            String[] texts = savedInstanceState.getStringArray("texts");
            title = texts[0];
            message = texts[1];
            buttonText = texts[2];
        }

        bOk = view.findViewById(R.id.bOk);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvMessage = view.findViewById(R.id.tvMessage);

        tvTitle.setText(title);
        tvMessage.setText(message);

        bOk.setText(buttonText);
        // Without a listener, as after the system recreates the dialog, the button closes it;
        // otherwise the dialog only closes if the listener dismisses it.
        bOk.setOnClickListener(onOkClickListener != null ? onOkClickListener : okView -> dismiss());

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // One key holds all three texts, and this order must match the reads in onCreateView.
        outState.putStringArray("texts", new String[]{title, message, buttonText});
    }

    /**
     * The context must be an AppCompatActivity; returning this lets the call end a setter chain.
     */
    public MessageDialog show(Context context) {
        AppCompatActivity activity = (AppCompatActivity) context;
        FragmentManager manager = activity.getSupportFragmentManager();
        show(manager, "fragment_picker");
        return this;
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public MessageDialog setButtonOnClickListener(View.OnClickListener onClickListener) {
        this.onOkClickListener = onClickListener;
        return this;
    }
}
