/*
 * Asks the user to confirm a deletion in a dialog that back presses and outside touches do not
 * close. Cancel dismisses it. Delete only calls the ClickListener given through
 * setOnDeleteClickListener, so that listener must dismiss the dialog if it should close. The
 * listener is held in a plain field and is gone if the system recreates the fragment.
 */
package com.galrabex.kjtiger.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galrabex.kjtiger.R;
import com.galrabex.kjtiger.ui.fragments.interfaces.ClickListener;

public class ConfirmDeleteDialog extends DialogFragment {
    private ClickListener listener;

    private View.OnClickListener onCancelClick = view -> {
        dismiss();
    };

    private View.OnClickListener onDeleteClick = view -> {
        // With no listener set, Delete does nothing and the dialog stays open.
        if (listener != null) {
            listener.onClick();
        }
    };

    public void setOnDeleteClickListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView, when the dialog window exists; the drawable replaces the
        // window's default background.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_confirm_delete, container);

        view.findViewById(R.id.bCancel).setOnClickListener(onCancelClick);
        view.findViewById(R.id.bDelete).setOnClickListener(onDeleteClick);

        return view;
    }

    public ConfirmDeleteDialog show(Context context) {
        // The context must be an AppCompatActivity, or the cast throws; all three dialog classes
        // show under this same tag.
        AppCompatActivity activity = (AppCompatActivity) context;
        FragmentManager manager = activity.getSupportFragmentManager();
        show(manager, "fragment_picker");
        return this;
    }
}
