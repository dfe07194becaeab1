/*
 * Loads one business from the Firestore Businesses collection and shows it, with a progress dialog
 * while the query runs. onCreate binds the views and hands the phone extra to getProfile. Its
 * completion callback dismisses the dialog, then either passes the first match to showProfile or
 * falls through to the empty state. showProfile fills the text fields, picks the status label, and
 * starts a separate download-URL lookup in Firebase Storage. Success loads that image with Glide;
 * failure shows the placeholder.
 */
package com.app.rangebroadcast.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.util.ProgressHUD;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;

/**
 * Shows the Businesses document whose mobile is the "phone" extra. The "ispandingverification"
 * extra is passed by the callers but this screen only displays, so it changes nothing here.
 */
public class ProfileActivity extends BaseActivity {

    /**
     * Shown in getProfile and dismissed when the query completes, whether it succeeded or failed.
     */
    ProgressHUD pd;
    ImageView iv_image;
    TextView tv_name, tv_type, tv_address, tv_city, tv_mobile, tv_website, tv_status, tv_empty;
    /**
     * After the query completes, exactly one of this container and tv_empty is visible.
     */
    View layout_profile;

    /**
     * True when the content resolver reports an image MIME type for the uri; an unknown type is
     * not an image.
     */
    public static boolean checkIsImage(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        return type != null && type.startsWith("image/");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle("Business Profile");
        setBackButtonEnabled(true);

        layout_profile = findViewById(R.id.layout_profile);
        iv_image = (ImageView) findViewById(R.id.iv_profile_image);
        tv_name = (TextView) findViewById(R.id.tv_profile_name);
        tv_type = (TextView) findViewById(R.id.tv_profile_type);
        tv_address = (TextView) findViewById(R.id.tv_profile_address);
        tv_city = (TextView) findViewById(R.id.tv_profile_city);
        tv_mobile = (TextView) findViewById(R.id.tv_profile_mobile);
        tv_website = (TextView) findViewById(R.id.tv_profile_website);
        tv_status = (TextView) findViewById(R.id.tv_profile_status);
        tv_empty = (TextView) findViewById(R.id.tv_profile_empty);

        // The extra is passed unchanged, with no trimming or reformatting, so it must equal the
        // stored mobile field exactly to match.
        getProfile(getIntent().getStringExtra("phone"));
    }

    private void getProfile(String phone) {
        pd = ProgressHUD.show(this, getString(R.string.please_wait), true, false);
        FirebaseFirestore.getInstance().collection("Businesses").whereEqualTo("mobile", phone)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // Checking isShowing first avoids dismissing a dialog that is already
                        // gone.
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        // A failed query and a successful but empty result both reach the empty
                        // state below; only a match returns early.
                        if (task.isSuccessful()) {
                            // The first matching document is shown.
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                showProfile(document);
                                return;
                            }
                        } else {
                            Log.d("RADAR", "Error getting documents.", task.getException());
                        }
                        layout_profile.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void showProfile(QueryDocumentSnapshot document) {
        layout_profile.setVisibility(View.VISIBLE);
        tv_empty.setVisibility(View.GONE);
        // String.valueOf turns a missing field into the text "null", which is shown as is; the
        // same holds for the fields below.
        tv_name.setText(String.valueOf(document.getData().get("businessName")));
        tv_type.setText(String.valueOf(document.getData().get("businesstypeName")));
        tv_address.setText(String.valueOf(document.getData().get("businessAddress")));
        tv_city.setText(String.valueOf(document.getData().get("city")));
        tv_mobile.setText(String.valueOf(document.getData().get("mobile")));
        tv_website.setText(String.valueOf(document.getData().get("website")));
        // Status 1 is verified; anything else is still waiting.
        if (String.valueOf(document.getData().get("status")).equals("1")) {
            tv_status.setText("Verified");
        } else {
            tv_status.setText("Pending verification");
        }
        // The image field is a file name under "images/" in Firebase Storage.
        FirebaseStorage.getInstance().getReference().child("images/" + document.getData().get("image")).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // Glide is bound to this activity, so the load follows its lifecycle, and the
                // placeholder shows until the image arrives.
                Glide.with(ProfileActivity.this).load(uri)
                        .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                        .into(iv_image);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // A missing image field makes the path "images/null"; whenever the lookup fails,
                // the placeholder is set directly.
                iv_image.setImageResource(R.drawable.placeholder);
            }
        });
    }
}
