/*
 * Announces a newly earned badge in a fixed layout whose only button dismisses the dialog. In
 * onViewCreated it keeps the soft keyboard hidden, sets the bg_dialog background and turns off
 * cancelling, so back presses and outside touches do not close it.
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

public class NewBadgeDialog extends DialogFragment {
    private View.OnClickListener onOkClick = view -> {
        dismiss();
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_new_badge, container);

        view.findViewById(R.id.bOk).setOnClickListener(onOkClick);

        return view;
    }

    public NewBadgeDialog show(Context context) {
        // The context must be an AppCompatActivity; the shared tag fragment_picker does not stop a
        // second copy from being shown.
        AppCompatActivity activity = (AppCompatActivity) context;
        FragmentManager manager = activity.getSupportFragmentManager();
        show(manager, "fragment_picker");
        return this;
    }
}
