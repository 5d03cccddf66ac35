package com.galrabex.kjtiger.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galrabex.kjtiger.R;

import java.io.ByteArrayOutputStream;

/**
 * Takes a picture with the device's camera app, uploads it to Storage under a path of the user's
 * and saves that path as the user's photoUrl. A cancelled picture changes nothing.
 */
public class TakeProfilePictureFragment extends BaseFragment {
    private static final int REQUEST_CAMERA = 1;

    @Override
    public String getTitle() {
        return "Профилна снимка";
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_take_profile_picture;
    }

    @Override
    public void OnFragmentCreated(View view) {
        setToolbarVisible();
        setBottomMenuInvisible();

        // The camera app may be used only once the camera permission, which the scanner needs
        // too, is granted.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private void takePicture() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            getNavController().navigateUp();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            getNavController().navigateUp();
            return;
        }

        // The camera app hands back a small picture under "data".
        Bitmap picture = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        // A new path for each picture, so that no cached copy of the old one is shown.
        String photoUrl = "profile_pictures/" + getUser().getEmail() + "_" + System.currentTimeMillis() + ".jpg";
        getStorageReference().child(photoUrl).putBytes(jpeg.toByteArray()).addOnCompleteListener(uploadTask -> {
            if (!uploadTask.isSuccessful()) {
                Toast.makeText(mContext, "Грешка при качване на снимка", Toast.LENGTH_SHORT).show();
                getNavController().navigateUp();
                return;
            }
            getUser().setPhotoUrl(photoUrl);
            getFireStore().collection("users").document(getUser().getEmail())
                    .set(getUser().getData())
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Toast.makeText(mContext, "Успешно сменена снимка", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "Грешка при смяна на снимка", Toast.LENGTH_SHORT).show();
                        }
                        getNavController().navigateUp();
                    });
        });
    }
}
