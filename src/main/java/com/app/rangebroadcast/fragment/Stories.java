/*
 * Shows the user's saved story images in a three-column grid and lets them pick a new image, send
 * it through the app package stored in preferences, and store it in the local database. It also
 * offers import, export and cloud backup of that database. getdata rebuilds the grid from one of
 * two tables chosen by the "package" preference, and onCreateView, onResume, the refresh button
 * and a successful insert all call it. Picked images come back through onActivityResult under
 * request code 11 and picked backup files under 12. When the "isBusinessExist" preference is set,
 * onCreateView also looks up the business record by mobile number in Firestore and loads its image
 * from Firebase Storage into the round avatar.
 */
package com.app.rangebroadcast.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.activity.ViewSavedStoriesActivity;
import com.app.rangebroadcast.adapter.AdapterGridSectioned;
import com.app.rangebroadcast.adapter.StoriesAdapter;
import com.app.rangebroadcast.database.DataBaseHelper;
import com.app.rangebroadcast.module.SectionImage;
import com.app.rangebroadcast.util.Backup;
import com.app.rangebroadcast.util.Constant;
import com.app.rangebroadcast.util.Prefs;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the add, import/export and refresh views itself, so onClick tells
 * them apart by view id.
 */
public class Stories extends Fragment implements View.OnClickListener {
    public LinearLayout bnr1;
    /**
     * Static, so every instance of this fragment shares one list; getdata replaces it with a fresh
     * copy of the database rows on each call.
     */
    static List<SectionImage> items;
    StoriesAdapter storiesAdapter;
    RecyclerView grid_view;
    LinearLayout btn_add_stories;
    /**
     * Holds the URI of the image most recently picked under request code 11.
     */
    Uri uri = null;
    ViewPager pager;
    FloatingActionButton fab;
    RelativeLayout data;
    LinearLayout progressBar;
    CalendarView calendar;
    Button btn_import_export;
    boolean state = false;
    LinearLayout import_info;
    ImageView btn_status_info;
    CircleImageView circleImageView;
    ArrayList<String> ImageArray;
    /**
     * Static and reassigned on every onCreateView, so all instances use the helper made by the
     * latest view creation.
     */
    static DataBaseHelper mDBHelper;
    private SQLiteDatabase database;
    /**
     * Replaced by a new adapter on each getdata call rather than being updated in place.
     */
    private AdapterGridSectioned mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the container's context instead of the supplied inflater; container must
        // be non-null here, or getContext throws a NullPointerException.
        LayoutInflater inflater1 = LayoutInflater.from(container.getContext());
        View view = inflater1.inflate(R.layout.fragment_my_capture, container, false);
        mDBHelper = new DataBaseHelper(getActivity());
        grid_view = (RecyclerView) view.findViewById(R.id.storyies_view);
        bnr1 = (LinearLayout) view.findViewById(R.id.unitads);
        btn_add_stories = (LinearLayout) view.findViewById(R.id.add_item);
        btn_import_export = view.findViewById(R.id.import_export);
        import_info = view.findViewById(R.id.layout_import_info);
        progressBar = (LinearLayout) view.findViewById(R.id.pBar);
        circleImageView = (CircleImageView) view.findViewById(R.id.send);
        // The three clickable views all route to this fragment's onClick, which switches on their
        // ids.
        btn_add_stories.setOnClickListener(this);
        btn_import_export.setOnClickListener(this);
        fab = (FloatingActionButton) view.findViewById(R.id.refresh_stories);
        fab.setOnClickListener(this);
        // Must run after grid_view and import_info are found above, because getdata sets their
        // layout and visibility.
        getdata();
        // Marks the login as valid in preferences each time the view is created.
        Prefs.putBoolean("isvalidlogin", true);
        boolean isBusiness = Prefs.getBoolean("isBusinessExist", false);
        Log.e("Businesses", String.valueOf(isBusiness));
        Log.e("Businesses", Prefs.getString("mobile_number", ""));
        if (isBusiness) {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // The second argument is only the fallback used when no number is stored.
            String phone = Prefs.getString("mobile_number", "+15550100100");
            // Every document whose mobile field equals the stored number is handled in the loop
            // below, so several matches each start their own image load into the same avatar view.
            db.collection("Businesses").whereEqualTo("mobile",phone)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.e("Businesses", document.getId() + " => " + document.getData());
                                    // String.valueOf turns a missing image field into the text
                                    // "null", which is not empty, so such a document still
                                    // triggers a lookup under images/null.
                                    if (!String.valueOf(document.getData().get("image")).equals("")) {
                                        // The storage path is "images/" plus the document's image
                                        // value; a value of "logo.png" gives "images/logo.png".
                                        FirebaseStorage.getInstance().getReference()
                                                .child("images/" + document.getData().get("image"))
                                                .getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                // The user may have left before the URL came back.
                                                if (getActivity() == null) {
                                                    return;
                                                }
                                                Picasso.with(getActivity()).load(uri)
                                                        .placeholder(R.drawable.ic_placeholder)
                                                        .error(R.drawable.ic_placeholder)
                                                        .resize(200, 200)
                                                        .centerCrop()
                                                        .into(circleImageView);
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception exception) {
                                                // Same guard as the success path: with no attached
                                                // activity there is no context for Picasso.
                                                if (getActivity() == null) {
                                                    return;
                                                }
                                                // A failed URL lookup falls back to the placeholder
                                                // drawable, sized and cropped like a real image so
                                                // the avatar looks the same.
                                                Picasso.with(getActivity()).load(R.drawable.ic_placeholder)
                                                        .placeholder(R.drawable.ic_placeholder)
                                                        .error(R.drawable.ic_placeholder)
                                                        .resize(200, 200)
                                                        .centerCrop()
                                                        .into(circleImageView);
                                            }
                                        });
                                    }

                                }
                            } else {
                                // A failed query is only logged; the avatar keeps whatever the
                                // layout gave it.
                                Log.e("Businesses", "Error getting documents: ", task.getException());
                            }
                        }
                    });
        } else {
            // Without a business record the avatar shows the placeholder, loaded with the same 200
            // by 200 center crop as a remote image.
            Picasso.with(getActivity()).load(R.drawable.ic_placeholder)
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_placeholder)
                    .resize(200, 200)
                    .centerCrop()
                    .into(circleImageView);
        }
        return view;
    }

    /**
     * Sets up the grid, reloads all rows into items, switches between the grid and the import
     * hint, and installs a fresh adapter with a click handler. Because it runs again on resume,
     * refresh and insert, each call replaces the layout manager and adapter rather than updating
     * the old ones.
     */
    public void getdata() {
        // Three columns stacked vertically, with items of different heights packed by the
        // staggered layout.
        grid_view.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        grid_view.setHasFixedSize(true);
        grid_view.setItemViewCacheSize(20);

        grid_view.setDrawingCacheEnabled(true);
        grid_view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        grid_view.setNestedScrollingEnabled(true);
        // Prefs returns "" when nothing is stored, which selects the regular table below.
        String pck = Prefs.getString("package", "");
        // Business mode reads the business images table; any other package value reads the regular
        // one.
        if (pck != null && pck.equals(Constant.WHATSAPP_FOR_BUSINESS)) {
            List<SectionImage> data = mDBHelper.getbusiness_imges();
            // Copying into a new ArrayList gives items its own list, so the later items.clear()
            // empties only this copy.
            items = new ArrayList<>(data);
        } else {
            List<SectionImage> data = mDBHelper.getimges();
            items = new ArrayList<>(data);
        }

        // An empty table hides the grid and shows the import hint instead.
        if (items.size() > 0) {
            grid_view.setVisibility(View.VISIBLE);
            import_info.setVisibility(View.GONE);
        } else {
            grid_view.setVisibility(View.GONE);
            import_info.setVisibility(View.VISIBLE);
        }

        mAdapter = new AdapterGridSectioned(getActivity(), items);
        grid_view.setAdapter(mAdapter);
        // The extras are keyed "Position" and "titel", so a reader of this intent has to use those
        // exact spellings.
        mAdapter.setOnItemClickListener(new AdapterGridSectioned.OnItemClickListener() {
            @Override
            public void onItemClick(View view, SectionImage obj, int position) {
                Intent intent = new Intent(getActivity(), ViewSavedStoriesActivity.class);
                intent.putExtra("Position", position);
                intent.putExtra("titel", obj.title);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.import_export:
                // The popup is anchored to the import/export button, and its entries come from the
                // popup menu resource.
                PopupMenu popup = new PopupMenu(getActivity(), btn_import_export);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        final int i = item.getItemId();
                        if (i == R.id.import_db) {
                            // The file name appears only in the toast, as a hint for what to pick
                            // in the chooser.
                            final String file_name = "BACKUP.db";
                            Toast.makeText(getActivity(), "Find " + file_name, Toast.LENGTH_LONG).show();
                            Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                            chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                            // Both backup folders are created before the chooser opens, one for
                            // each package mode; mkdir creates only the final folder of the path.
                            final File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "RANGE-BROADCAST");
                            final File dir1 = new File(Environment.getExternalStorageDirectory() + File.separator + "RANGE-BROADCAST BUSINESS");
                            if (!dir.exists()) {
                                dir.mkdir();
                            }
                            if (!dir1.exists()) {
                                dir1.mkdir();
                            }
                            // The chooser starts at the folder that matches the current package
                            // mode, but both branches use request code 12, so onActivityResult
                            // handles them the same way.
                            if (Prefs.getString("package", "").equals(Constant.WHATSAPP_FOR_BUSINESS)) {
                                chooseFile.setDataAndType(Uri.parse(Environment.getExternalStorageDirectory() + File.separator + "RANGE-BROADCAST BUSINESS"), "*/*");
                                startActivityForResult(chooseFile, 12);
                            } else {
                                chooseFile.setDataAndType(Uri.parse(Environment.getExternalStorageDirectory() + File.separator + "RANGE-BROADCAST"), "*/*");
                                startActivityForResult(chooseFile, 12);
                            }

                            return true;
                        } else if (i == R.id.expoert_db) {
                            // Export is done entirely by the helper, with no result coming back to
                            // this fragment.
                            mDBHelper.exportDB();
                            return true;
                        } else if (i == R.id.upload_gdrive) {
                            // The Drive upload entry opens the Backup activity.
                            Intent intent = new Intent(getActivity(), Backup.class);
                            startActivity(intent);
                            return true;
                        }
                        // Any other menu item is also reported as handled, so the popup closes
                        // without further action.
                        return true;
                    }
                });
                popup.show(); //showing popup menu
                break;
            case R.id.refresh_stories:
                // The grid reloads at once and again after one second, and the progress bar is
                // hidden at the second load. The Handler is created on the main thread, so the
                // delayed runnable can touch views.
                progressBar.setVisibility(View.VISIBLE);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        getdata();
                    }
                }, 1000);
                getdata();
                break;
            case R.id.add_item:
                // Opens the system document picker for images only; the result returns to
                // onActivityResult as request 11.
                Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                chooseFile.setType("image/*");
                startActivityForResult(chooseFile, 11);
                break;
        }
    }

    // 12: a backup database was picked for import, 11: an image was picked to share and store
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 12 is the backup import started from the popup menu. If data is null or the
        // picked URI has no colon in its last segment, the exception is caught below, importDB
        // is never called and the failure is shown.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            try {
                String lastSegment = data.getData().getLastPathSegment();
                Log.e("imgstring", data.getData().getLastPathSegment());

                // The text after the first colon is passed on. A last segment of
                // "primary:RANGE-BROADCAST/BACKUP.db" gives
                // "RANGE-BROADCAST/BACKUP.db". Any further colon would cut the
                // path short.
                String temp[] = lastSegment.split(":");
                String backup_path = temp[1];

                mDBHelper.importDB(backup_path);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Operation faild , Try again! ", Toast.LENGTH_LONG).show();
            }
        }
        // Request 11: send the picked image through the stored package, then save a compressed
        // copy as a new story row.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                uri = data.getData();
                // setPackage limits the share to the stored app. If that app is not installed, the
                // ActivityNotFoundException below is caught and the image is still stored.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                String packageStr = Prefs.getString("package", "");
                if (packageStr != null) intent.setPackage(packageStr);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getContext(), "Whatsapp have not been installed", Toast.LENGTH_LONG).show();
                    Log.e("BusinessBulitin error", ex.toString());
                }

                // The year-first string is parsed back only by getMonth to get the month name; the
                // day-first string is stored as the row's date.
                String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                String currentdate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
                Uri imageUri = data.getData();
                Bitmap selectedImage = null;

                try {
                    // The image is decoded in full from the content resolver; the stream is closed
                    // right after decoding.
                    InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
                    selectedImage = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    // A file that is not a picture decodes to null and is not stored.
                    if (selectedImage == null) {
                        return;
                    }
                    // The image is compressed to JPEG at quality 25 and Base64-encoded, so the row
                    // stores it as text.
                    byte[] imagesource = getBitmapAsByteArray(selectedImage);
                    String imgstring = Base64.encodeToString(imagesource, Base64.DEFAULT);
                    Log.e("imgstring", imgstring + "+++");
                    // Stays false unless an insert reports success, and only success reloads the
                    // grid below.
                    boolean insert_stories = false;
                    try {
                        String packageStr2 = Prefs.getString("package", "");
                        // Business mode writes to the business table; other modes write to the
                        // regular table with the same three values.
                        if (packageStr2 != null && packageStr2.equals(Constant.WHATSAPP_FOR_BUSINESS)) {
                            insert_stories = mDBHelper.insert_stories_business(imgstring, getMonth(currentDateandTime), currentdate);
                        } else {
                            insert_stories = mDBHelper.insert_stories(imgstring, getMonth(currentDateandTime), currentdate);
                            if (insert_stories) {
                                Log.e("BusinessBulitin ", " data inserted" + getMonth(currentDateandTime) + " " + currentdate);
                            }
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.e("BusinessBulitin error", e.toString());
                    }
                    // The list is cleared, then getdata rebuilds it from the database so the new
                    // row appears.
                    if (insert_stories) {
                        items.clear();
                        getdata();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("BusinessBulitin error", e.toString());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the grid in step with the database after other screens
        // or an import have changed it.
        getdata();
    }

    /**
     * JPEG at quality 25 out of 100 is lossy and drops any transparency; the returned bytes are
     * the whole compressed image.
     */
    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 25, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Parses a yyyy-MM-dd string with English rules, then formats the full month name in the
     * device's default locale, so an input with month 03 gives "March" on an English device. An
     * input in any other format throws ParseException.
     */
    private static String getMonth(String date_string) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date_string);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return new SimpleDateFormat("MMMM").format(cal.getTime());
    }

    /**
     * Parses the same yyyy-MM-dd form as getMonth and returns only the four-digit year.
     */
    private static String getyear(String date_string) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date_string);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return new SimpleDateFormat("yyyy").format(cal.getTime());
    }
}
