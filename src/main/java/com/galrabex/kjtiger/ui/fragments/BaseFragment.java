/*
 * Base class for the app's screens. It inflates the subclass layout, stores the arguments, pushes
 * a non-null title to the host activity, and then passes the view to OnFragmentCreated. Every
 * helper reaches the toolbar, bottom menu, navigation, Firebase and the app user by casting the
 * attached host to MainActivity. A subclass must therefore be hosted by that activity and call
 * these helpers only after onAttach. It also provides an optional start callback, circular picture
 * loading from storage, and a shared error-label toggle.
 */
package com.galrabex.kjtiger.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.StorageReference;
import com.galrabex.kjtiger.model.User;
import com.galrabex.kjtiger.ui.MainActivity;
import com.galrabex.kjtiger.ui.fragments.interfaces.FragmentStartEvent;
import com.galrabex.kjtiger.util.LoginCompleteListener;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public abstract class BaseFragment extends Fragment {

    /**
     * Set only in onAttach, and only when the context is an Activity; until then it is null, and
     * every accessor below casts it to MainActivity.
     */
    protected Context mContext;
    /**
     * Captured in onCreateView before OnFragmentCreated runs, so subclasses can already read their
     * arguments inside that hook.
     */
    protected Bundle mBundle;

    public abstract String getTitle();

    public abstract int getLayout();

    /**
     * Runs on every view creation with the freshly inflated view; implementations look up widgets
     * and attach listeners here, because the fields they fill exist only per view.
     */
    public abstract void OnFragmentCreated(View view);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View v = inflater.inflate(getLayout(), container, false);
        mBundle = getArguments();
        // A null title leaves the activity's current title unchanged; the login, forgot-password
        // and home screens rely on this by returning null.
        if (getTitle() != null) {
            ((MainActivity) mContext).setActivityTitle(getTitle());
        }
        // Called last, so the arguments and title are already in place when the subclass wires its
        // widgets.
        OnFragmentCreated(v);
        return v;
    }

    /**
     * Optional hook run on each onStart after the superclass call; when none is set, onStart does
     * nothing extra.
     */
    private FragmentStartEvent startEvent;

    public void setFragmentStartEvent(FragmentStartEvent event) {
        this.startEvent = event;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.startEvent != null) this.startEvent.onStart();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.mContext = context;
        }
    }

    protected NavController getNavController() {
        return ((MainActivity) mContext).getNavController();
    }

    protected Toolbar getToolbar() {
        return ((MainActivity) mContext).getToolbar();
    }

    protected RelativeLayout getBottomMenu() {
        return ((MainActivity) mContext).getBottomNavigation();
    }

    /**
     * The visibility helpers tolerate a host that returns no toolbar or bottom menu by doing
     * nothing.
     */
    protected void setToolbarVisible() {
        if(getToolbar() != null) {
            getToolbar().setVisibility(View.VISIBLE);
        }
    }

    protected void setToolbarInvisible() {
        if(getToolbar() != null) {
            getToolbar().setVisibility(View.GONE);
        }
    }

    protected void setBottomMenuVisible() {
        if(getBottomMenu() != null) {
            getBottomMenu().setVisibility(View.VISIBLE);
        }
    }

    protected void setBottomMenuInvisible() {
        if(getBottomMenu() != null) {
            getBottomMenu().setVisibility(View.GONE);
        }
    }

    protected FirebaseAuth getFirebaseAuth() {
        return ((MainActivity) mContext).getFirebaseAuth();
    }

    protected void setFireBaseUser(FirebaseUser user, LoginCompleteListener listener) {
        ((MainActivity) mContext).setFirebaseUser(user, listener);
    }

    protected FirebaseFirestore getFireStore() {
        return ((MainActivity) mContext).getFirebaseFirestore();
    }

    protected StorageReference getStorageReference() {
        return ((MainActivity) mContext).getStorageReference();
    }

    protected User getUser() {
        return ((MainActivity) mContext).getAppUser();
    }

    /**
     * Resolves the storage path to a download URL asynchronously, then Picasso fetches the image,
     * crops it to a circle and sets it on the view. A null or empty path, or a failed URL lookup,
     * leaves the image view unchanged.
     */
    protected void pictureDownload(final ImageView imageView, String photoUrl) {
        if(photoUrl != null && !photoUrl.isEmpty()) {
            getStorageReference()
                    .child(photoUrl)
                    .getDownloadUrl()
                    .addOnCompleteListener(new OnCompleteListener<Uri>() {


                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            if (!task.isSuccessful()) return;
                            Picasso.get().load(task.getResult())
                                    .transform(new CropCircleTransformation())
                                    .into(imageView);
                        }
                    });
        }
    }

    /**
     * A null or empty message clears the text and uses INVISIBLE, which keeps the label's space so
     * nearby views do not shift. Any other text is shown and the label becomes visible. Screens
     * call this with null first to reset the label before each attempt.
     */
    protected void setErrorLabel(TextView textView, String errorMessage) {
        if(errorMessage != null && !errorMessage.isEmpty()) {
            textView.setText(errorMessage);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setText("");
            textView.setVisibility(View.INVISIBLE);
        }

    }

}
