package com.galrabex.kjtiger.ui.fragments;

import android.app.Activity;
import android.view.View;

import com.galrabex.kjtiger.R;
import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Starts zxing's scanner from the activity, so that the scanned workout id reaches
 * MainActivity.onActivityResult, which checks the user in and navigates back up.
 */
public class ScanQrFragment extends BaseFragment {
    private boolean bottomMenuWasVisible;

    @Override
    public String getTitle() {
        return "Сканиране";
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_scan_qr;
    }

    @Override
    public void OnFragmentCreated(View view) {
        setToolbarVisible();
        bottomMenuWasVisible = getBottomMenu() != null && getBottomMenu().getVisibility() == View.VISIBLE;
        setBottomMenuInvisible();

        IntentIntegrator integrator = new IntentIntegrator((Activity) mContext);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setPrompt("Сканирайте QR кода на тренировката");
        integrator.initiateScan();
    }

    /** Back on the screen that started the scan, the bottom menu is as that screen had it. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bottomMenuWasVisible) setBottomMenuVisible();
    }
}
