/*
 * Shows recent chat numbers from a local database and numbers auto-captured into a Firestore
 * document keyed by the user's mobile number, in one recycler view. add builds a new-chat dialog
 * that looks the number up in Profiles, then CustomersList, to fill a name; its Add button saves
 * the contact, advances a stored customer counter and opens the messaging app with a prefilled
 * message. For a captured number, autoSender saves it, has deleteNum remove it so getNum reloads
 * the list, and sends after a ten-second countdown. Static views set in onCreateView back
 * adapterAllChatContacts. Background tasks bulk-save, delete, import and export numbers.
 */
package com.app.rangebroadcast.fragment;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.activity.MainActivity;
import com.app.rangebroadcast.activity.ProfileActivity;
import com.app.rangebroadcast.adapter.CaptureListAdapter;
import com.app.rangebroadcast.adapter.ContactAdapter;
import com.app.rangebroadcast.adapter.ContactChatAdapter;
import com.app.rangebroadcast.database.DataBaseHelper;
import com.app.rangebroadcast.module.AddCustomerModel;
import com.app.rangebroadcast.module.BackgroundService;
import com.app.rangebroadcast.module.Contact;
import com.app.rangebroadcast.module.SimpleContact;
import com.app.rangebroadcast.net.ConnectivityReceiver;
import com.app.rangebroadcast.util.AlertView;
import com.app.rangebroadcast.util.CommonUtils;
import com.app.rangebroadcast.util.ConfigSettings;
import com.app.rangebroadcast.util.Constant;
import com.app.rangebroadcast.util.Prefs;
import com.app.rangebroadcast.util.ProgressHUD;
import com.app.rangebroadcast.util.WASenderAccSvc;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.hbb20.CountryCodePicker;
import com.skyfishjy.library.RippleBackground;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;

public class Chat extends Fragment implements ContactChatAdapter.ItemClickListener, View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener {
    RelativeLayout layout_search;
    SearchView searchView;
    /**
     * Static, and assigned again in every onCreateView. The static adapterAllChatContacts reads
     * it, so that method needs a view to have been created first.
     */
    static DataBaseHelper mDBHelper;
    /**
     * One recycler view serves both lists. adapterAllChatContacts sets a ContactChatAdapter, while
     * getNum and autoCaptureAdapter set a CaptureListAdapter, and whichever ran last decides what
     * is shown.
     */
    static RecyclerView CChatRVItems;
    TextView customer_num, txt_counter;
    EditText search, contact_name;
    Switch aSwitch;
    CheckBox cbToggle;
    AlertDialog dialog;
    ImageButton btn_back, btn_search, fab1;
    CardView search_cardView;
    /**
     * Public and static, and reassigned on each onCreateView, so they always refer to the switches
     * of the latest view.
     */
    public static Switch auto_sender, auto_message, switch_auto_contact_saver;
    private Runnable mRunnable;
    RippleBackground rippleBackground;
    TextView txt_dec_autocapture, txt_autocapture;
    /**
     * Static panels that adapterAllChatContacts, the fab2 close path and autoCaptureAdapter toggle
     * to switch between the empty state, the chat list and the capture list.
     */
    static LinearLayout bnr1, empty, auto_broadcast_view, lauout_autocapture;
    ProgressDialog wait_dialog;
    public static RelativeLayout main_layout;
    static RelativeLayout layout_empty_num;
    TextView txt_empty_nums;
    ArrayList<String> dupicatremov = new ArrayList<>();
    static ContactChatAdapter adapterCChat;
    static ContactAdapter adapterContacts;
    /**
     * Rebuilt from the database on each adapterAllChatContacts call. The bulk-save dialog behind
     * fab2 walks this list to save every entry and then delete it.
     */
    static ArrayList<Contact> mContactsList;
    /**
     * mFilterContactsList is created fresh by whatsContactBackground for the CSV export.
     * autoCcapture_list is filled by getNum and bound to CaptureListAdapter, with every entry
     * named "Customer".
     */
    ArrayList<SimpleContact> mFilterContactsList, autoCcapture_list = new ArrayList<>();
    ScheduledExecutorService scheduler;
    EditText number;
    /**
     * Shared between the dialog built by add and its async callbacks. countryCode is read from the
     * picker on Add, pkg_name holds the stored package, and mob and mob_ are the number with and
     * without "+" before the country code. keyward holds the search text, id is the Businesses
     * document id found by add, and cust_name follows the name field.
     */
    String countryCode = "", pkg_name = null, mob_, mob, keyward, id = "", cust_name = "";
    boolean iscustExist = false, iscustExistinFb = false;
    String temp_seq_cust = "";
    /**
     * Seconds label for the autoSender countdown. It is reset to 10 before each countdown and
     * lowered by one on every tick.
     */
    int cntr = 10;
    static FloatingActionButton fab2, fab3, fab4, fab5;
    /**
     * Captured numbers, trimmed and in document order. autoSender acts only when the dialog's
     * number equals one of them, and the capture view shows its empty note when this list is
     * empty.
     */
    List<String> allNumbers = new ArrayList<>();
    CaptureListAdapter captureListAdapter;
    ProgressHUD pd;
    boolean isauto = false;
    /**
     * True while the capture list is showing. It makes fab2 close that view instead of opening the
     * bulk-save dialog.
     */
    boolean isAutocaptureVisible = false;
    /**
     * The number field's raw text, without a country code. This is the value deleteNum removes
     * from capturedNumbers around a send.
     */
    String mob_without_country;
    /**
     * Number of 162-character parts counted by the message configuration dialog's watcher.
     */
    int parts = 1;

    /**
     * Inflates the layout, binds views into fields (several of them static) and registers this
     * fragment as click, check and text listener. For a verified business it restores the
     * auto-capture switch from the isAutoCapture preference, starting or stopping
     * BackgroundService to match. It may also open the new-chat dialog at once and applies the
     * theme background. It ends by checking the launch intent for a shared number.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment1, container, false);
        bnr1 = view.findViewById(R.id.unitads);
        empty = view.findViewById(R.id.empty);
        lauout_autocapture = view.findViewById(R.id.layout_autocapture_txt);
        auto_broadcast_view = view.findViewById(R.id.auto_broadcast_view);
        aSwitch = view.findViewById(R.id.sw_automode);
        aSwitch.setOnCheckedChangeListener(this);
        txt_autocapture = view.findViewById(R.id.txt_autocapture);
        txt_autocapture.setOnClickListener(this);
        txt_dec_autocapture = view.findViewById(R.id.txt_dec_autocapture);
        txt_dec_autocapture.setOnClickListener(this);
        main_layout = view.findViewById(R.id.main_layout);
        txt_empty_nums = view.findViewById(R.id.txt_empty_nums);
        layout_empty_num = view.findViewById(R.id.layout_empty_num);
        auto_sender = view.findViewById(R.id.switch_auto_sender);
        auto_message = view.findViewById(R.id.switch_auto_message);
        switch_auto_contact_saver = view.findViewById(R.id.switch_auto_contact_saver);
        auto_sender.setOnCheckedChangeListener(this);
        auto_message.setOnCheckedChangeListener(this);
        btn_back = view.findViewById(R.id.btn_back);
        btn_search = view.findViewById(R.id.btn_search);
        search = view.findViewById(R.id.et_searchcontact);
        search.addTextChangedListener(this);
        // A new helper is made on each view creation and stored statically, so
        // adapterAllChatContacts uses the one for the current view.
        mDBHelper = new DataBaseHelper(getActivity());
        search_cardView = view.findViewById(R.id.search_cardview);
        fab2 = view.findViewById(R.id.fab2);
        fab3 = view.findViewById(R.id.fab3);
        fab4 = view.findViewById(R.id.fab4);
        fab5 = view.findViewById(R.id.fab5);
        fab2.setOnClickListener(this);

        fab3.setOnClickListener(this);
        fab4.setOnClickListener(this);
        fab5.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        String packagename = Prefs.getString("package", "");
        // Only the business package gets the tinted back button.
        if (!packagename.equals("") && packagename.equals(Constant.WHATSAPP_FOR_BUSINESS)) {
            btn_back.setColorFilter(Color.parseColor("#3a5664"));
        }

        rippleBackground = view.findViewById(R.id.content);
        fab1 = view.findViewById(R.id.fab1);
        // fab1 opens the new-chat dialog; add itself checks connectivity before building it.
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                add();
            }
        });
        rippleBackground.startRippleAnimation();
        // The recycler gets a linear layout manager here. Its adapter is set later by
        // adapterAllChatContacts, getNum or autoCaptureAdapter.
        CChatRVItems = view.findViewById(R.id.RecyclerViewList);
        CChatRVItems.setHasFixedSize(true);
        CChatRVItems.setLayoutManager(new LinearLayoutManager(getActivity()));

        CommonUtils.hideKeyboard(getActivity());

        // None of this block runs for an unverified account. The switch then keeps its layout
        // state, and BackgroundService is neither started nor stopped here.
        if (Prefs.getBoolean("is_business_verified", false)) {
            if (Prefs.getBoolean("isAutoCapture", false)) {
                // The listener is detached around setChecked so that restoring the saved state
                // does not reach onCheckedChanged. That call would rewrite the preference and
                // start the service again.
                aSwitch.setOnCheckedChangeListener(null);
                aSwitch.setChecked(true);
                aSwitch.setOnCheckedChangeListener(this);
                // Switch thumb and track tint setters exist only from API 23, so older devices
                // keep the default tint.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    aSwitch.setThumbTintList(ColorStateList.valueOf(Color.parseColor("#07a575")));
                    aSwitch.setTrackTintList(ColorStateList.valueOf(Color.parseColor("#07a575")));
                }
                // With isAutoCapture stored true, BackgroundService is started on every view
                // creation; with it false, the service is stopped.
                Intent intent = new Intent(getActivity(), BackgroundService.class);
                getActivity().startService(intent);
            } else {
                Intent intent = new Intent(getActivity(), BackgroundService.class);
                getActivity().stopService(intent);
                aSwitch.setOnCheckedChangeListener(null);
                aSwitch.setChecked(false);
                aSwitch.setOnCheckedChangeListener(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    aSwitch.setThumbTintList(ColorStateList.valueOf(Color.parseColor("#656565")));
                    aSwitch.setTrackTintList(ColorStateList.valueOf(Color.parseColor("#656565")));
                }
            }
            if (Prefs.getBoolean("isAutoCapture", false) || Prefs.getBoolean("isAutosender", false)) {

                // The dialog opens by itself only when an auto mode is on and the isauto
                // preference is true. add's capture fetch writes isauto true when the document
                // holds two or more numbers and false when it holds one.
                if (Prefs.getBoolean("isauto", false)) {
                    add();
                }

            }
            // isTheme defaults to true, so without a stored value the background is dark.
            if (Prefs.getBoolean("isTheme", true)) {
                main_layout.setBackgroundColor(Color.parseColor("#000000"));
            } else {
                main_layout.setBackgroundColor(Color.parseColor("#ffffff"));

            }

        }

        // Runs for verified and unverified accounts alike.
        openSharedNumber();
        return view;

    }

    public void openSharedNumber(){
        // This reads the intent that launched the host activity. A
        // shared or linked number of sufficient length opens the new-chat dialog already filled
        // in.
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        String SharedString = "";
        // A plain-text share supplies the text extra; other MIME types are ignored.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                Log.e("shareablTextExtra", String.valueOf(intent.getStringExtra(Intent.EXTRA_TEXT)));
                SharedString = intent.getStringExtra(Intent.EXTRA_TEXT);
            }
        }
        // A data URI, such as one opened from a phone link, takes precedence over shared text. The
        // phoneNumer extra is read only when the URI's string form is empty.
        if (intent.getData() != null) {
            Log.e("intent received", getActivity().getIntent().getData().toString());
            SharedString = intent.getData().toString();
            if (SharedString.equals("")) {
                SharedString = getActivity().getIntent().getStringExtra("phoneNumer");
            }
        }
        // The length test runs before any stripping, so scheme letters count. "tel:12345" has 9
        // characters and is ignored, while "tel:123456" passes and reduces to "123456".
        if (SharedString != null && SharedString.length() > 9) {
            // Whitespace and dots go first, then every remaining non-digit: "+12 345.678-9012"
            // becomes "123456789012".
            SharedString = SharedString.replaceAll("[\\s.]", "").replaceAll("[^\\d.]", "");
            // A leading "00" international prefix is dropped, otherwise a single leading "0". So
            // "0012345678901" becomes "12345678901", and "0345678901" becomes "345678901".
            if (SharedString.startsWith("00")) {
                SharedString = SharedString.substring(2);
            } else if (SharedString.startsWith("0")) {
                SharedString = SharedString.substring(1);
            }
            // The stored country code is removed from the front so the field receives only the
            // local part. With codeArea "12", "123456789012" becomes "3456789012". replaceFirst
            // treats the code as a pattern, which matches plain digits literally.
            if (SharedString.startsWith(Prefs.getString("codeArea", ""))) {
                SharedString = SharedString.replaceFirst(Prefs.getString("codeArea", ""), "");
            }

            // add rebuilds the dialog and clears the number fields, so the text has to be set
            // afterwards. Setting it fires the number watcher, which starts the lookup when more
            // than 9 digits remain.
            add();
            // Offline, add() builds no dialog, so there is no field to fill.
            if (ConnectivityReceiver.isConnected(getActivity())) {
                number.setText(SharedString);
            }
        }

    }

    /**
     * This is the automatic path, called after a number lookup finishes. It does nothing unless
     * isAutosender is set and the field holds a captured number, not one being typed. It saves the
     * contact according to the package mode and then sends the stored predefined message after the
     * countdown.
     */
    public void autoSender() {
        // The field text must equal a captured entry exactly, so a number typed by hand that
        // matches one of them also takes this path.
        if (Prefs.getBoolean("isAutosender", false) && allNumbers.contains(String.valueOf(number.getText()))) {
            // Without the accessibility service only a toast is shown and no contact is saved. The
            // countdown and send below still run when the field is non-empty.
            if (isAccessibilityServiceEnabled(getActivity(), WASenderAccSvc.class)) {
                Log.e("auto_send", " Name :" + cust_name);
                String packagename = Prefs.getString("package", "");

                if (cbToggle.isChecked()) {
                    if (number.length() == 0) {
                        number.setError("Field Empty");
                    } else {
                        // For the business package the saved name is the customer label, followed
                        // by " : " and the name when one is known, e.g. "RB CUST-7 : Ann". Other
                        // packages save just the name, which may be empty.
                        if (!packagename.equals("") && packagename.equals(Constant.WHATSAPP_FOR_BUSINESS)) {
                            // The counter is read, incremented and stored before any save. The new
                            // value is pushed to the Businesses document when add has found its
                            // id. add shows "RB CUST-" plus the counter when it builds a dialog,
                            // so the next dialog shows the next label.
                            int i = Prefs.getInt("customer", 1);
                            i++;
                            Prefs.putInt("customer", i);
                            if (Prefs.getBoolean("isBusinessExist", false)) {
                                if (!id.equals("")) {
                                    // Both listeners are empty, so the outcome of the counter
                                    // update is not reported.
                                    FirebaseFirestore.getInstance().collection("Businesses").document(id).update("customers", Prefs.getInt("customer", 1))
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                }
                                            });
                                }
                                if (cust_name.length() > 0) {
                                    // Firestore receives mob with its "+", which
                                    // saveContactInFirebase strips before writing; the phone book
                                    // gets mob unchanged.
                                    saveContactInFirebase(mob, customer_num.getText().toString() + " : " + cust_name);
                                    saveContact(mob, customer_num.getText().toString() + " : " + cust_name);
                                } else {
                                    saveContactInFirebase(mob, customer_num.getText().toString());
                                    saveContact(mob, customer_num.getText().toString());
                                }
                            } else {
                                // Without a stored business profile nothing is saved here, and
                                // only this toast appears.
                                Toast.makeText(getActivity(), "Update your Business profile to continue", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            saveContact(mob, cust_name);
                        }
                    }
                } else {
                    if (!packagename.equals("") && packagename.equals(Constant.WHATSAPP_FOR_BUSINESS)) {
                        int i = Prefs.getInt("customer", 1);
                        i++;
                        Prefs.putInt("customer", i);
                        if (Prefs.getBoolean("isBusinessExist", false)) {
                            if (!id.equals("")) {
                                FirebaseFirestore.getInstance().collection("Businesses").document(id).update("customers", Prefs.getInt("customer", 1))
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                            }
                                        });
                            }
                        } else {
                            Toast.makeText(getActivity(), "Update your Business profile to continue", Toast.LENGTH_LONG).show();
                        }
                    }
                }

            } else {
                Toast.makeText(getActivity(), "Accessibility permission not allowed", Toast.LENGTH_LONG).show();
            }

            // An empty field stops here, after the save attempts above.
            if (number.length() == 0) {
                number.setError("Field Empty");
            } else {

                // The sender service is started only when its class is not in the running-service
                // list.
                if (!isMyServiceRunning(WASenderAccSvc.class)) {
                    Intent intent = new Intent(getActivity(), WASenderAccSvc.class);
                    getActivity().startService(intent);
                }
                // The captured number is removed before the countdown starts. deleteNum's success
                // handler then reloads the captured list through getNum.
                deleteNum(mob_without_country);
                // The message is sent after a ten-second countdown with one-second ticks; each
                // run starts its label from 10.
                cntr = 10;
                new CountDownTimer(10 * 1000, 1 * 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Shows the value and then lowers it, so the label reads "10:Sec", then
                        // "9:Sec", and so on.
                        txt_counter.setText(cntr + ":Sec");
                        cntr--;
                    }

                    public void onFinish() {
                        // The default message names the business when a business name is stored. A
                        // stored predefiend_message replaces the default entirely.
                        String buis_name = Prefs.getString("business_name", "");
                        String temp = "Dear Customer,\nThanks for getting in touch.\nSave our number for future updates!";
                        if (!buis_name.equals("")) {
                            temp = "Dear Customer,\nThanks for getting in touch With " + buis_name + ".\nSave our number for future updates!";
                        }

                        String message = Prefs.getString("predefiend_message", temp);
                        // The greeting word is replaced only when the name field has text. "CUST"
                        // alone passes the check but is not itself replaced. With cust_name "Ann",
                        // "Dear Customer," becomes "Dear Ann,".
                        if (contact_name.getText().length() > 0 && (message.contains("Customer") || message.contains("CUSTOMER") || message.contains("customer") || message.contains("CUST"))) {
                            message = message.replace("Customer", "" + cust_name).replace("customer", "" + cust_name).replace("CUSTOMER", "" + cust_name);
                        }
                        // The optional footer is appended after the name substitution, so the
                        // substitution never alters it.
                        if (Prefs.getBoolean("is_send_via_enable", false)) {
                            message = message + "\n\nSent Via\nRANGE BROADCAST";


                        }
                        String filepath = Prefs.getString("predefiend_attachment", "");
                        Log.e("auto_send", "counter finish");
                        // Before the share starts, the run flags are written (isService on, Pause
                        // and Stop off) along with the target package.
                        Prefs.putBoolean("isService", true);
                        Prefs.putBoolean("Pause", false);
                        Prefs.putBoolean("Stop", false);
                        Prefs.putString("pkg_name", pkg_name);
                        PackageManager packageManager = getActivity().getPackageManager();
                        Intent iwhatsapp = new Intent();
                        iwhatsapp.setAction(Intent.ACTION_SEND);
                        iwhatsapp.setPackage(pkg_name);
                        iwhatsapp.setType("text/plain");

                        Uri uri = Uri.parse(filepath);
                        if (uri != null && !filepath.equals("")) {
                            iwhatsapp.putExtra(Intent.EXTRA_STREAM, uri);
                            iwhatsapp.setType("*/*");
                        }
                        iwhatsapp.putExtra(Intent.EXTRA_TEXT, message);
                        // The jid extra is mob_, the country code plus the digits without "+",
                        // followed by a fixed suffix, e.g. "123456789012" and the suffix.
                        iwhatsapp.putExtra("jid", mob_ + "@s.whatsapp.net");
                        // If no activity in that package handles the share, nothing is launched
                        // and no error is shown.
                        if (iwhatsapp.resolveActivity(packageManager) != null) {
                            startActivity(iwhatsapp);
                        }
                    }
                }.start();

            }
        }
    }

    /**
     * Builds the new-chat dialog, and only while connected. It reassigns the number, contact_name,
     * customer_num, cbToggle and txt_counter fields on every call, so later callbacks act on the
     * most recent dialog, and each dialog starts with no customer name or number of its own.
     */
    public void add() {
        if (ConnectivityReceiver.isConnected(getActivity())) {
            cust_name = "";
            // Clearing mob, mob_ and mob_without_country means that pressing Add before any typing
            // works with nulls, not with the previous dialog's number.
            mob = mob_ = mob_without_country = null;
            final View dialogLayout = getLayoutInflater().inflate(R.layout.dailog_new_chat, null);
            final CountryCodePicker number_code = dialogLayout.findViewById(R.id.spinner);
            final TextView txt_heading = dialogLayout.findViewById(R.id.heading);
            final LinearLayout layout = dialogLayout.findViewById(R.id.layout_divider);
            final TextView tv_add = dialogLayout.findViewById(R.id.tv_add);
            TextView tv_cancel = dialogLayout.findViewById(R.id.tv_cancel);
            final ProgressBar progressbar_ = dialogLayout.findViewById(R.id.progressbar_business_logo);
            final ImageView speechButton = dialogLayout.findViewById(R.id.g_speech);
            txt_counter = dialogLayout.findViewById(R.id.counter);
            cbToggle = dialogLayout.findViewById(R.id.cb_save_num);
            customer_num = dialogLayout.findViewById(R.id.customer_num);
            number = dialogLayout.findViewById(R.id.number);
            contact_name = dialogLayout.findViewById(R.id.contact_name);
            progressbar_.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
            final EditText auto_msg = dialogLayout.findViewById(R.id.et_messae);

            auto_msg.setEnabled(false);
            final LinearLayout default_layout = dialogLayout.findViewById(R.id.default_layout);
            final ImageView attachment_img = dialogLayout.findViewById(R.id.attachment);
            // The thumbnail is 75 by 75 pixels by default and for non-image files, and 110 by 110
            // when the attachment is an image.
            attachment_img.getLayoutParams().height = 75;
            attachment_img.getLayoutParams().width = 75;
            // is_predefiend is stored as a string and defaults to "true", so the message preview
            // shows unless it was set to something else. The preview field is disabled and only
            // displays the message.
            if (Prefs.getString("is_predefiend", "true").equals("true")) {
                default_layout.setVisibility(View.VISIBLE);
                String buis_name = Prefs.getString("business_name", "");
                String temp = "Dear Customer,\nThanks for getting in touch.\nSave our number for future updates!";
                if (!buis_name.equals("")) {
                    temp = "Dear Customer,\nThanks for getting in touch With " + buis_name + ".\nSave our number for future updates!";
                }


                String message = Prefs.getString("predefiend_message", temp);

                auto_msg.setText(message);
                String filepath = Prefs.getString("predefiend_attachment", "");
                Uri uri = Uri.parse(filepath);
                if (!filepath.equals("")) {
                    attachment_img.setVisibility(View.VISIBLE);
                    if (ProfileActivity.checkIsImage(getActivity(), uri)) {
                        // Disk and memory caching are off, so a new file stored under the same URI
                        // is shown instead of an older cached picture.
                        Glide.with(getActivity()).load(uri).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true).into(attachment_img);
                        attachment_img.getLayoutParams().height = 110;
                        attachment_img.getLayoutParams().width = 110;
                    } else {
                        attachment_img.getLayoutParams().height = 75;
                        attachment_img.getLayoutParams().width = 75;
                        attachment_img.setImageDrawable(getActivity().getDrawable(R.drawable.file_attached));
                    }
                }
            } else {
                default_layout.setVisibility(View.GONE);
            }
            Log.e("autoMode", "enabled on open" + Prefs.getBoolean("isAutoCapture", true));
            boolean accessibilityEnabled = isAccessibilityServiceEnabled(getActivity(), WASenderAccSvc.class);
            // Here isAutoCapture defaults to true, unlike its other reads, so an account that
            // never set it still fetches the captured list. The auto-sender half of the test also
            // needs the accessibility service enabled.
            if ((Prefs.getBoolean("isAutosender", false) && accessibilityEnabled) || Prefs.getBoolean("isAutoCapture", true)) {
                Log.e("autoMode", "enabled on open");


                FirebaseFirestore.getInstance().collection("AutomationCustomerList").document(Prefs.getString("mobile_number", ""))
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                try {
                                    allNumbers.clear();
                                    // The array's string form is "[a, b, c]". Stripping the
                                    // brackets and splitting on commas yields the entries, each of
                                    // which is trimmed. E.g. "[1111111111, 2222222222]" gives
                                    // "1111111111" and "2222222222", and the first goes into the
                                    // number field, which starts the lookup.
                                    String capturedText = String.valueOf(documentSnapshot.getData().get("capturedNumbers"));
                                    String numbersText = capturedText.substring(1, capturedText.length() - 1);
                                    String[] temp_list = numbersText.split(",");
                                    // Two or more entries set isauto true, which makes
                                    // onCreateView open this dialog by itself next time.
                                    if (temp_list.length > 1) {
                                        for (int p = 0; p < temp_list.length; p++) {

                                            allNumbers.add(temp_list[p].trim());
                                        }
                                        if (allNumbers.size() > 0) {
                                            number.setText(allNumbers.get(0));
                                            Prefs.putBoolean("isauto",true);
                                        }
                                    } else if (!numbersText.contains(",")) {
                                        if (numbersText.length() > 8) {
                                            allNumbers.add(numbersText);
                                            if (allNumbers.size() > 0) {
                                                number.setText(allNumbers.get(0));
                                            }

                                            Prefs.putBoolean("isauto",false);
                                        }
                                    }
                                    // The heading shows how many captured numbers were found and
                                    // which mode will act on them.
                                    if (Prefs.getBoolean("isAutosender", false) && accessibilityEnabled) {
                                        if (allNumbers.size() > 0) {
                                            txt_heading.setText(allNumbers.size() + " Numbers Found Auto Broadcast ON");
                                        }
                                    } else {
                                        if (allNumbers.size() > 0) {
                                            txt_heading.setText(allNumbers.size() + " Numbers Found Auto Contact Saver ON");
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("autoMode_error", e.toString());
                                }

                            }
                        });
            }
            number.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // getSelectedCountryCode has no leading "+". mob adds one for the Profiles
                    // lookup, and mob_ leaves it out for CustomersList and the jid. For example,
                    // code "12" with typed "3456789012" gives mob "+123456789012" and mob_
                    // "123456789012". mob_without_country keeps only the typed digits, and that is
                    // the value removed from capturedNumbers. All three follow every change, so
                    // Add saves the number the field holds.
                    mob = "+" + number_code.getSelectedCountryCode() + number.getText().toString();
                    mob_ = number_code.getSelectedCountryCode() + number.getText().toString();
                    mob_without_country = number.getText().toString();
                    // The lookup starts only past 9 characters, and each further change starts
                    // another query. Every result that arrives writes the name field and may call
                    // autoSender.
                    if (number.getText().toString().length() > 9) {
                        progressbar_.setVisibility(View.VISIBLE);
                        speechButton.setVisibility(View.GONE);
                        // Profiles are matched on mob, which carries "+" and the country code.
                        FirebaseFirestore.getInstance().collection("Profiles").whereEqualTo("mobile", mob)

                                .get()
                                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                    @Override
                                    public void onComplete(Task<QuerySnapshot> task) {
                                        progressbar_.setVisibility(View.GONE);
                                        speechButton.setVisibility(View.VISIBLE);
                                        tv_add.setEnabled(true);
                                        if (task.isSuccessful()) {

                                            for (DocumentSnapshot document : task.getResult()) {
                                                String mob_fb = document.getString("mobile");
                                                Log.d("Firebase", "mobile exist " + mob_fb);
                                                // A matching profile fills the name field, whose
                                                // watcher also sets cust_name, and then autoSender
                                                // runs with that name.
                                                if (mob_fb.contains(mob)) {
                                                    contact_name.requestFocus();
                                                    contact_name.setText(String.valueOf(document.getString("name")));
                                                    contact_name.setSelection(contact_name.getText().length());
                                                    cust_name = String.valueOf(document.getString("name"));
                                                    autoSender();
                                                }
                                                else if (!mob_fb.contains(mob)) {

                                                    // A result whose mobile does not contain mob falls
                                                    // back to CustomersList, which is queried on mob_
                                                    // without "+".
                                                    FirebaseFirestore.getInstance().collection("CustomersList").whereEqualTo("number", mob_)

                                                            .get()
                                                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                                @Override
                                                                public void onComplete(Task<QuerySnapshot> task) {
                                                                    progressbar_.setVisibility(View.GONE);
                                                                    speechButton.setVisibility(View.VISIBLE);
                                                                    tv_add.setEnabled(true);
                                                                    if (task.isSuccessful()) {

                                                                        for (DocumentSnapshot document : task.getResult()) {
                                                                            String b_id = document.getString("b_id");
                                                                            String mob_fb = document.getString("number");

                                                                            Log.d("Firebase", "mobile exist in customer list " + mob_fb);
                                                                            if (mob_fb.contains(mob_)) {
                                                                                String name_fb = document.getString("name");
                                                                                // saveContactInFirebase writes CustomersList names
                                                                                // as "<label> : <name>", so splitting on ":"
                                                                                // separates the two. "RB CUST-7 : Ann" gives "RB
                                                                                // CUST-7 " and " Ann", spaces kept. The label is
                                                                                // copied to customer_num only when the record's b_id
                                                                                // equals the stored business_id.
                                                                                String[] temp = name_fb.split(":");
                                                                                if (temp.length > 1) {
                                                                                    contact_name.requestFocus();
                                                                                    contact_name.setText(temp[1]);
                                                                                    contact_name.setSelection(contact_name.getText().length());
                                                                                    cust_name = temp[1];
                                                                                    Log.d("Firebase cust list", "name" + mob_fb + " seq" + temp[0]);
                                                                                    if (b_id.equals("" + Prefs.getString("business_id", ""))) {
                                                                                        customer_num.setText(temp[0]);
                                                                                    }
                                                                                    iscustExist = true;
                                                                                    iscustExistinFb = true;
                                                                                }
                                                                                // In this branch autoSender runs for every matching
                                                                                // record, whether or not its name had a label.
                                                                                autoSender();
                                                                            } else if (!mob_fb.contains(mob_)) {
                                                                                contact_name.requestFocus();
                                                                                iscustExist = false;
                                                                                iscustExistinFb = false;
                                                                            }
                                                                        }
                                                                    }
                                                                    // With no CustomersList match, autoSender still
                                                                    // runs, using whatever the name field holds.
                                                                    if (task.getResult().size() == 0) {

                                                                        Log.d("firebase", "User not Exists customer list");
                                                                        progressbar_.setVisibility(View.GONE);
                                                                        speechButton.setVisibility(View.VISIBLE);
                                                                        tv_add.setEnabled(true);
                                                                        autoSender();

                                                                    }
                                                                }
                                                            });
                                                }
                                            }

                                        }
                                        // When no profile matches, CustomersList is queried
                                        // directly on mob_.
                                        if (task.getResult().size() == 0) {

                                            Log.d("firebase", "User not Exists");
                                            FirebaseFirestore.getInstance().collection("CustomersList").whereEqualTo("number", mob_)

                                                    .get()
                                                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                        @Override
                                                        public void onComplete(Task<QuerySnapshot> task) {
                                                            progressbar_.setVisibility(View.GONE);
                                                            speechButton.setVisibility(View.VISIBLE);
                                                            tv_add.setEnabled(true);
                                                            if (task.isSuccessful()) {

                                                                for (DocumentSnapshot document : task.getResult()) {

                                                                    String mob_fb = document.getString("number");
                                                                    String b_id = document.getString("b_id");
                                                                    Log.d("Firebase", "mobile exist in customer list " + mob_fb);
                                                                    if (mob_fb.contains(mob_)) {
                                                                        String name_fb = document.getString("name");
                                                                        String[] temp = name_fb.split(":");
                                                                        if (temp.length > 1) {
                                                                            contact_name.requestFocus();
                                                                            contact_name.setText(temp[1]);
                                                                            contact_name.setSelection(contact_name.getText().length());
                                                                            cust_name = temp[1];
                                                                            Log.d("Firebase cust list", "name" + mob_fb + " seq" + temp[0]);
                                                                            if (b_id.equals("" + Prefs.getString("business_id", ""))) {
                                                                                customer_num.setText(temp[0]);
                                                                            }
                                                                            iscustExist = true;
                                                                            iscustExistinFb = true;
                                                                            // In this branch autoSender runs only when the
                                                                            // stored name splits into a label and a name.
                                                                            autoSender();
                                                                        }
                                                                    } else if (!mob_fb.contains(mob_)) {
                                                                        contact_name.requestFocus();
                                                                        iscustExist = false;
                                                                        iscustExistinFb = false;
                                                                    }
                                                                }
                                                            }
                                                            if (task.getResult().size() == 0) {

                                                                Log.d("firebase", "User not Exists customer list");
                                                                progressbar_.setVisibility(View.GONE);
                                                                speechButton.setVisibility(View.VISIBLE);
                                                                tv_add.setEnabled(true);
                                                                autoSender();

                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                });
                    }
                }
            });
            // Keeps cust_name equal to the name field, so lookup-filled and typed names both reach
            // the saves and the greeting.
            contact_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    cust_name = contact_name.getText().toString();
                }
            });

            // The Businesses lookup sets id asynchronously. Until it returns, id keeps its
            // previous value, and while id is empty the Firestore counter update and
            // saveContactInFirebase are skipped. If several documents match, the last one read
            // wins.
            if (Prefs.getBoolean("isBusinessExist", false)) {
                FirebaseFirestore.getInstance().collection("Businesses").whereEqualTo("mobile", Prefs.getString("mobile_number", ""))

                        .get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(Task<QuerySnapshot> task) {

                                if (task.isSuccessful()) {


                                    for (DocumentSnapshot document : task.getResult()) {
                                        id = document.getId();

                                    }
                                }
                                if (task.getResult().size() == 0) {

                                    Log.e("RadarPilot", "User not Exists");

                                }


                            }
                        });
            }
            pkg_name = Prefs.getString("package", "");
            // For the business package the label shows the stored counter. A stored 0 is shown as
            // 1 and written back as 1, so labels start at "RB CUST-1".
            if (!pkg_name.equals("") && pkg_name.equals(Constant.WHATSAPP_FOR_BUSINESS)) {
                int i = Prefs.getInt("customer", 1);
                if (i == 0) {
                    customer_num.setText("RB CUST-" + "1");
                    Prefs.putInt("customer", 1);
                } else {
                    customer_num.setText("RB CUST-" + i);
                }
            } else {
                // Other packages hide the label and its divider, and the name field takes the row
                // at weight 3.
                customer_num.setVisibility(View.GONE);
                layout.setVisibility(View.GONE);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) contact_name.getLayoutParams();
                param.weight = 3;
                contact_name.setLayoutParams(param);
                contact_name.setHint("User Name");
            }
            // The save box is always checked and disabled in this dialog, so Add takes the save
            // branch. Its tint only signals whether auto-capture is on.
            cbToggle.setEnabled(false);
            cbToggle.setChecked(true);
            if (!Prefs.getBoolean("isAutoCapture", false)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    CompoundButtonCompat.setButtonTintList(cbToggle, ColorStateList.valueOf(Color.parseColor("#a9a9a9")));
                } else {
                    cbToggle.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#a9a9a9")));
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    CompoundButtonCompat.setButtonTintList(cbToggle, ColorStateList.valueOf(Color.parseColor("#06da62")));
                } else {
                    cbToggle.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#06da62")));
                }
            }
            cbToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });

            // The speech result comes back to onActivityResult with request code 11. Without a
            // recognizer, the ActivityNotFoundException is swallowed and nothing happens.
            speechButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Say Something");
                    try {
                        startActivityForResult(intent, 11);
                    } catch (ActivityNotFoundException a) {
                    }
                }
            });
            // The dialog cannot be dismissed by tapping outside it or pressing back. Only Add with
            // a non-empty number, or Cancel, closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mCount counts Add presses across dialogs and returns to 0 when it equals
                    // nbShowInterstitial; nothing else happens at that point here.
                    ConfigSettings.mCount++;
                    countryCode = number_code.getSelectedCountryCode();
                    String packagename = Prefs.getString("package", "");

                    if (ConfigSettings.mCount == ConfigSettings.nbShowInterstitial) {

                        ConfigSettings.mCount = 0;


                    }
                    // One leading zero is dropped for the local database entry and the chat link:
                    // "0345678901" becomes "345678901". mob and mob_, which the saves use, keep
                    // the field text unchanged.
                    String mobile_contact = String.valueOf(number.getText());
                    if (mobile_contact.startsWith("0")) {
                        //First occurrence 0 replace with ""
                        mobile_contact=mobile_contact.replaceFirst("0", "");
                    }

                    // In the business package, Firestore gets the customer on every Add, and the
                    // phone book gets it only when auto-capture is on. Other packages save only to
                    // the phone book, and also only with auto-capture on.
                    if (cbToggle.isChecked()) {
                        if (number.length() == 0) {
                            number.setError("Field Empty");
                        } else {
                            if (!packagename.equals("") && packagename.equals(Constant.WHATSAPP_FOR_BUSINESS)) {
                                if (cust_name.length() > 0) {
                                    saveContactInFirebase(mob, customer_num.getText().toString() + " : " + cust_name);
                                    if (Prefs.getBoolean("isAutoCapture", false)) {
                                        saveContact(mob, customer_num.getText().toString() + " : " + cust_name);
                                    }
                                } else {
                                    saveContactInFirebase(mob, customer_num.getText().toString());
                                    if (Prefs.getBoolean("isAutoCapture", false)) {
                                        saveContact(mob, customer_num.getText().toString());
                                    }
                                }
                            } else {
                                if (Prefs.getBoolean("isAutoCapture", false)) {
                                    saveContact(mob, cust_name);
                                }
                            }
                        }
                    } else {
                        if (number.length() == 0) {
                            number.setError("Field Empty");
                        } else {
                            if (!packagename.equals("") && packagename.equals(Constant.WHATSAPP_FOR_BUSINESS)) {
                                if (contact_name.getText().length() > 0) {
                                    // Local entries store the country code and the number without
                                    // "+": "12" with "345678901" is stored as "12345678901". The
                                    // list is then redrawn.
                                    mDBHelper.insertContact(new SimpleContact(customer_num.getText().toString() + " : " + contact_name.getText().toString(), countryCode + mobile_contact));

                                } else {
                                    mDBHelper.insertContact(new SimpleContact(customer_num.getText().toString(), countryCode + mobile_contact));

                                }
                                adapterAllChatContacts(getContext());
                            } else {
                                mDBHelper.insertContact(new SimpleContact(contact_name.getText().toString(), countryCode + mobile_contact));
                                adapterAllChatContacts(getContext());
                            }

                        }
                    }
                    // Each Add press in the business package advances the counter, before the
                    // empty-field check below.
                    if (!packagename.equals("") && packagename.equals(Constant.WHATSAPP_FOR_BUSINESS)) {
                        int i = Prefs.getInt("customer", 1);
                        i++;
                        Prefs.putInt("customer", i);
                        if (Prefs.getBoolean("isBusinessExist", false)) {
                            if (!id.equals("")) {
                                FirebaseFirestore.getInstance().collection("Businesses").document(id).update("customers", Prefs.getInt("customer", 1))
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                            }
                                        });
                            }
                        } else {
                            Toast.makeText(getActivity(), "Update your Business profile to continue", Toast.LENGTH_LONG).show();
                        }
                    }

                    if (number.length() == 0) {
                        number.setError("Field Empty");
                    } else {

                        // Both settings default to "true". With both true, the chat opens with the
                        // message prefilled. Otherwise MainActivity.openWhatsApp opens the chat
                        // without text, and only when the package is installed.
                        String is_predefiend = Prefs.getString("is_predefiend", "true");
                        String predefiend_openchat = Prefs.getString("predefiend_openchat", "true");
                        String buis_name = Prefs.getString("business_name", "");
                        String temp = "Dear Customer,\nThanks for getting in touch.\nSave our number for future updates!";
                        if (!buis_name.equals("")) {
                            temp = "Dear Customer,\nThanks for getting in touch With " + buis_name + ".\nSave our number for future updates!";
                        }
                        String message = Prefs.getString("predefiend_message", temp);
                        // Same greeting substitution as in autoSender, but it reads the name field
                        // directly.
                        if (contact_name.getText().length() > 0 && (message.contains("Customer") || message.contains("CUSTOMER") || message.contains("customer") || message.contains("CUST"))) {
                            message = message.replace("Customer", "" + contact_name.getText().toString()).replace("customer", "" + contact_name.getText().toString()).replace("CUSTOMER", "" + contact_name.getText().toString());
                        }
                        if (Prefs.getBoolean("is_send_via_enable", false)) {
                            message = message + "\n\nSent Via\nRANGE BROADCAST";


                        }

                        if (is_predefiend.equals("true") && predefiend_openchat.equals("true")) {
                            // The number is the country code, with any "+" removed, followed by
                            // the local part: "12" and "345678901" give "12345678901".
                            whatsapp_sendsms(getActivity(), countryCode.replaceFirst("[+]", "") + mobile_contact, message, packagename);
                        } else {
                            if (isPackageExisted(packagename)) {
                                MainActivity.openWhatsApp(getContext(), countryCode.replaceFirst("[+]", "") + mobile_contact, packagename);

                            }
                        }
                        // With auto-capture on, the number is removed from the captured list after
                        // the chat is opened.
                        if (Prefs.getBoolean("isAutoCapture", false)) {
                            deleteNum(mob_without_country);
                        }
                        // The dialog closes only when the number field is non-empty.
                        dialog.dismiss();
                    }

                }
            });
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else {
            AlertView.showInformation(getActivity(), "Internet Connection Not Available !");
        }
    }

    /**
     * Reads the captured-numbers document again and rebuilds allNumbers and autoCcapture_list from
     * it. It then binds a fresh CaptureListAdapter whose item tap offers to delete that number. It
     * runs after every deleteNum success and after imports, so the list on screen follows the
     * document.
     */
    public void getNum() {
        FirebaseFirestore.getInstance().collection("AutomationCustomerList").document(Prefs.getString("mobile_number", ""))
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        try {
                            allNumbers.clear();
                            autoCcapture_list.clear();
                            String capturedText = String.valueOf(documentSnapshot.getData().get("capturedNumbers"));
                            String numbersText = capturedText.substring(1, capturedText.length() - 1);

                            Log.e("autoMode_list", numbersText);
                            String[] temp_list = numbersText.split(",");
                            if (temp_list.length > 1) {
                                for (int p = 0; p < temp_list.length; p++) {

                                    Log.e("autoMode_num", temp_list[p].trim());
                                    allNumbers.add(temp_list[p].trim());
                                    // Only allNumbers gets trimmed values, so entries after the
                                    // first keep the space that followed each comma. The delete
                                    // handler below trims before removing, so " 2222222222" is
                                    // removed as "2222222222".
                                    autoCcapture_list.add(new SimpleContact("Customer", String.valueOf(temp_list[p])));
                                }
                            } else if (!numbersText.contains(",")) {
                                if (numbersText.length() > 8) {
                                    allNumbers.add(numbersText);
                                    autoCcapture_list.add(new SimpleContact("Customer", numbersText));
                                }
                            }
                            // A non-empty list resets temp_indx to 0 and hides the empty note. An
                            // empty one shows the note and a toast.
                            if (allNumbers.size() > 0) {
                                txt_empty_nums.setVisibility(View.GONE);
                                Prefs.putInt("temp_indx", 0);

                            } else {
                                txt_empty_nums.setVisibility(View.VISIBLE);
                                Toast.makeText(getActivity(), "No Phone Number Found!", Toast.LENGTH_LONG).show();
                            }

                            // Setting this adapter replaces whatever the recycler showed before,
                            // including the local chat list.
                            captureListAdapter = new CaptureListAdapter(getActivity(), autoCcapture_list);
                            CChatRVItems.setAdapter(captureListAdapter);
                            captureListAdapter.setClickListener(new CaptureListAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, SimpleContact contact, final int position) {
                                    // Deleting needs a connection. The tap opens a confirmation,
                                    // and only "Yes" removes the number.
                                    if (ConnectivityReceiver.isConnected(getActivity())) {
                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                                        builder.setTitle("Do you want to Delete Number ?");
                                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                final String mobileno = contact.getNumber().trim();
                                                deleteNum(position, mobileno);

                                            }
                                        });
                                        builder.setNegativeButton("No", null);

                                        builder.show();

                                    } else {
                                        AlertView.showInformation(getActivity(), "Internet Connection Not Available !");

                                    }
                                }
                            });
                        } catch (Exception e) {
                            // A user with no captured list has no document, so getData() is null.
                            Toast.makeText(getActivity(), "No Phone Number Found!", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            Log.e("autoMode_error", e.toString());
                        }

                    }
                });

    }

    /**
     * Handles the four switches by id. Auto mode, auto sender and auto message change their
     * preferences only for a verified business; otherwise they show a toast and the switch stays
     * in its toggled position. The contact saver switch only shows a toast.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

            case R.id.sw_automode: {
                if (Prefs.getBoolean("is_business_verified", false)) {
                    if (aSwitch.isChecked()) {
                        // Turning auto mode on stores the flag and starts BackgroundService.
                        // Turning it off stores false, then stops the service when either auto
                        // flag reads false.
                        Prefs.putBoolean("isAutoCapture", true);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            aSwitch.setThumbTintList(ColorStateList.valueOf(Color.parseColor("#07a575")));
                            aSwitch.setTrackTintList(ColorStateList.valueOf(Color.parseColor("#07a575")));
                        }
                        Intent intent = new Intent(getActivity(), BackgroundService.class);
                        getActivity().startService(intent);
                    } else {
                        Prefs.putBoolean("isAutoCapture", false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            aSwitch.setThumbTintList(ColorStateList.valueOf(Color.parseColor("#656565")));
                            aSwitch.setTrackTintList(ColorStateList.valueOf(Color.parseColor("#656565")));
                        }
                        if (!Prefs.getBoolean("isAutoCapture", false) || !Prefs.getBoolean("isAutosender", false)) {
                            Intent intent = new Intent(getActivity(), BackgroundService.class);
                            getActivity().stopService(intent);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "This Feature Available for Verified Business", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.switch_auto_sender: {
                if (Prefs.getBoolean("is_business_verified", false)) {
                    if (auto_sender.isChecked()) {
                        // Turning the sender on opens the system accessibility settings and stores
                        // the flag at once. add, autoSender and autoCaptureAdapter check
                        // separately whether the service is actually enabled.
                        Intent intent1 = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        startActivity(intent1);
                        Prefs.putBoolean("isAutosender", true);
                    } else {
                        Prefs.putBoolean("isAutosender", false);
                    }
                } else {
                    Toast.makeText(getActivity(), "This Feature Available for Verified Business", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.switch_auto_contact_saver: {

                // Returns at once, so the contact saver switch has no stored effect.
                Toast.makeText(getActivity(), "This Feature Coming Soon.....", Toast.LENGTH_LONG).show();
                return;
            }
            case R.id.switch_auto_message: {

                if (Prefs.getBoolean("is_business_verified", false)) {
                    if (auto_message.isChecked()) {
                        // Turning auto message on also opens the configuration dialog for its
                        // settings.
                        Prefs.putBoolean("is_auto_message", true);
                        message_configration_dialog();
                    } else {
                        Prefs.putBoolean("is_auto_message", false);
                    }
                } else {
                    Toast.makeText(getActivity(), "This Feature Available for Verified Business", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }

    }

    /**
     * Asks the contacts provider's phone lookup for the number and returns true when at least one
     * contact matches. A null number returns false without a query. The cursor is closed in the
     * finally block whether or not a row was found.
     */
    public static boolean contactExists(Activity activity, String number) {
        if (number != null) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] mPhoneNumberProjection = {ContactsContract.Contacts._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cur = activity.getContentResolver().query(uri, mPhoneNumberProjection, null, null, null);
            try {
                if (cur.moveToFirst())
                    return true;
            } finally {
                if (cur != null)
                    cur.close();
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * arrayRemove deletes every element equal to num, so the stored string must match exactly,
     * spaces included. On success, temp_indx drops by one and getNum reloads the list; on failure,
     * the error text is shown.
     */
    public void deleteNum(String num) {
        FirebaseFirestore.getInstance().collection("AutomationCustomerList").document(Prefs.getString("mobile_number", "")).
                update("capturedNumbers", FieldValue.arrayRemove(num))
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Prefs.putInt("temp_indx", Prefs.getInt("temp_indx", 0) - 1);
                        Log.e("Delete_Num", "" + num);
                        getNum();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("Delete_Num error", "" + num);
                AlertView.showInformation(getActivity(), "Number delete Error " + e.toString());
            }
        });
    }

    /**
     * arrayRemove receives both the position and the number, so it removes any element equal to
     * either value. Success shows a toast, lowers temp_indx and reloads through getNum.
     */
    public void deleteNum(final int indx, String num) {
        FirebaseFirestore.getInstance().collection("AutomationCustomerList").document(Prefs.getString("mobile_number", ""))
                .update("capturedNumbers", FieldValue.arrayRemove(indx, num))
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(getActivity(), "Phone number deleted", Toast.LENGTH_LONG).show();
                        Log.e("Delete_Num", "" + indx + " " + num);
                        Prefs.putInt("temp_indx", Prefs.getInt("temp_indx", 0) - 1);
                        getNum();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("Delete_Num error", "" + num);
                AlertView.showInformation(getActivity(), "Number delete Error " + e.toString());
            }
        });
    }

    /**
     * Only logs when the phone lookup already finds the number. Otherwise it applies one batch: a
     * raw contact with null account type and name, then a name row and a phone row that take that
     * raw contact's id from the first operation's result. Failures are caught and only logged, so
     * callers get no signal.
     */
    public void saveContact(String phoneNumber, String name) {
        if (!contactExists(getActivity(), phoneNumber)) {

            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());

            // A null name or a null number just leaves that row out of the batch.
            if (name != null) {
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                        .build());
            }

            if (phoneNumber != null) {
                ops.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .build());
            }

            try {
                getActivity().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                Log.e("Exception", "Number saved");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Exception", e.toString());
                Log.e("Exception", e.getMessage());
            }


        } else {
            Log.e("Exception", "Number already saved");
        }
    }

    /**
     * Writes a CustomersList record holding the Businesses id, the given name, the number without
     * its leading "+" and a "MM-dd-yyyy HH:mm" timestamp. Without a stored business profile it
     * only shows a toast, and with an empty id it skips silently. The write is asynchronous, and
     * its result is only logged.
     */
    public void saveContactInFirebase(String num, String name) {
        if (Prefs.getBoolean("isBusinessExist", false)) {
            if (!id.equals("") && id.length() > 0) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm");
                String formattedDate = df.format(c.getTime());
                FirebaseFirestore db = FirebaseFirestore.getInstance();
                // "+123456789012" is stored as "123456789012", the same form as mob_, which is the
                // value add's CustomersList lookups query.
                AddCustomerModel model = new AddCustomerModel(id, name, num == null ? null : num.replaceFirst("[+]", ""), formattedDate);
                db.collection("CustomersList")
                        .add(model)
                        .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                            @Override
                            public void onSuccess(DocumentReference documentReference) {
                                Log.e("Exception", "Number saved in firebase");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.e("Exception", "Number not saved in firebase" + e.toString());
                            }
                        });

            }
        } else {
            Toast.makeText(getActivity(), "Update your Business profile to continue", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lists the enabled accessibility services of every feedback type. It returns true when one of
     * them belongs to this app's package and has the given class name.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<? extends AccessibilityService> service){  //service- class of the correct accessibility service

        List<AccessibilityServiceInfo> enabledServices = ((AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE)).getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        for (AccessibilityServiceInfo enabledService : enabledServices) {
            ServiceInfo enabledServiceInfo = enabledService.getResolveInfo().serviceInfo;
            if(enabledServiceInfo.packageName.equals(context.getPackageName()) && enabledServiceInfo.name.equals(service.getName()))
                return true;
        }

        return false;
    }


    @Override
    public void onItemClick(View view, int position) {
    }



    /**
     * Reloads mContactsList from the database and binds a new ContactChatAdapter. A non-empty list
     * shows the recycler, the capture panels and fab2; an empty one hides them and shows the empty
     * view. Being static, it works through the views stored by the latest onCreateView, and it
     * uses context only for the adapter.
     */
    public static void adapterAllChatContacts(Context context) {

        mContactsList = new ArrayList<>();
        mContactsList.addAll(mDBHelper.getListItem());
        if (mContactsList.size() != 0) {

            empty.setVisibility(View.GONE);
            CChatRVItems.setVisibility(View.VISIBLE);
            layout_empty_num.setVisibility(View.VISIBLE);
            auto_broadcast_view.setVisibility(View.VISIBLE);
            adapterCChat = new ContactChatAdapter(context, mContactsList);
            CChatRVItems.setAdapter(adapterCChat);
            fab2.setVisibility(View.VISIBLE);

        } else {

            CChatRVItems.setVisibility(View.GONE);
            layout_empty_num.setVisibility(View.GONE);
            auto_broadcast_view.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            fab2.setVisibility(View.GONE);

        }

    }

    /**
     * Routes clicks from the back button, the two capture labels and the four floating buttons
     * registered in onCreateView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_back: {

                // Leaving search swaps the buttons back and reloads the chat list. It then clears
                // the text, which runs onTextChanged and reloads the list once more.
                btn_search.setVisibility(View.VISIBLE);
                btn_back.setVisibility(View.GONE);

                rippleBackground.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                adapterAllChatContacts(getContext());
                search.setText("");


                break;
            }
            case R.id.txt_autocapture: {
                // Shows the capture view at once with the list already held, and getNum replaces
                // it when the document arrives. txt_dec_autocapture and fab3 run the same two
                // calls in the other order and reach the same end state.
                if (Prefs.getBoolean("is_business_verified", false) && autoCcapture_list != null) {
                    getNum();
                    autoCaptureAdapter();
                }
                break;
            }
            case R.id.txt_dec_autocapture: {
                if (Prefs.getBoolean("is_business_verified", false) && autoCcapture_list != null) {
                    autoCaptureAdapter();
                    getNum();
                }

                break;
            }

            case R.id.fab2: {

                // While the capture list shows, fab2 acts as a close button and restores the home
                // view. Otherwise it opens the bulk-save dialog for the local chat list.
                if (isAutocaptureVisible) {
                    CChatRVItems.setVisibility(View.GONE);
                    layout_empty_num.setVisibility(View.GONE);
                    auto_broadcast_view.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.VISIBLE);
                    fab2.setVisibility(View.GONE);
                    fab3.setVisibility(View.GONE);
                    fab4.setVisibility(View.GONE);
                    fab5.setVisibility(View.GONE);
                    txt_empty_nums.setVisibility(View.GONE);
                    rippleBackground.setVisibility(View.VISIBLE);
                    lauout_autocapture.setVisibility(View.VISIBLE);
                    isAutocaptureVisible = false;
                    fab2.setImageDrawable(getActivity().getDrawable(R.drawable.contacts));

                } else {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    dialog.setCancelable(false);

                    dialog.setContentView(R.layout.dailog_bulk_save);
                    final TextView mssg = (TextView) dialog.findViewById(R.id.messageDelete);
                    final TextView titel = dialog.findViewById(R.id.title);
                    final ImageView imageView = dialog.findViewById(R.id.img);
                    final ProgressBar progressBar = dialog.findViewById(R.id.pb);
                    final TextView ok = (TextView) dialog.findViewById(R.id.ok);
                    final TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
                    mssg.setText("Do you want to save all recent numbers in your phone contacts?");
                    cancel.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();


                        }
                    });
                    ok.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            imageView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            // With no id from add's lookup, the stored business_id is used so that
                            // saveContactInFirebase can write.
                            if (id.equals("")) {
                                id = Prefs.getString("business_id", "");
                            }
                            // Runs on the main thread. Each local entry goes to the phone book
                            // with "+" added, also goes to Firestore for the business package, and
                            // is then deleted from the database.
                            for (int p = 0; p < mContactsList.size(); p++) {
                                saveContact("+" + mContactsList.get(p).getNumber(), mContactsList.get(p).getName());
                                if (Prefs.getString("package", "").equals(Constant.WHATSAPP_FOR_BUSINESS)) {
                                    saveContactInFirebase(mContactsList.get(p).getNumber(), mContactsList.get(p).getName());
                                }
                                mDBHelper.removeContactById(mContactsList.get(p).getId());
                            }

                            progressBar.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            mssg.setText("All recent numbers saved in your phone contacts");
                            adapterAllChatContacts(getContext());
                            ok.setVisibility(View.GONE);
                            titel.setText("Success!");
                            cancel.setText("DONE");

                        }
                    });

                    dialog.show();
                    // Widens the dialog to full screen width, which is done after show.
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                }
                break;
            }
            case R.id.fab3: {


                // Same calls as txt_dec_autocapture, so it refreshes the capture view.
                if (Prefs.getBoolean("is_business_verified", false) && autoCcapture_list != null) {
                    autoCaptureAdapter();
                    getNum();
                }
                break;
            }
            case R.id.fab4: {

                // fab4 opens the import dialog, and fab5 opens the bulk phone-book dialog.
                imp_num();
                break;
            }
            case R.id.fab5: {


                bulk_save();
                break;
            }

            default:
                break;

        }
    }

    /**
     * Switches between the home view and the search state on each change to the search text. Empty
     * text restores the search button and reloads the chat list. Any other text hides the ripple,
     * shows the list and stores the text in keyward.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        btn_search.setVisibility(View.GONE);
        btn_back.setVisibility(View.VISIBLE);
        final String query = search.getText().toString();
        // matches("") is true only for the empty string.
        if (query.matches("")) {
            btn_search.setVisibility(View.VISIBLE);
            btn_back.setVisibility(View.GONE);
            keyward = null;
            rippleBackground.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            adapterAllChatContacts(getContext());

        } else {
            rippleBackground.setVisibility(View.GONE);
            CChatRVItems.setVisibility(View.VISIBLE);
            layout_empty_num.setVisibility(View.VISIBLE);
            keyward = query;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {


    }

    /**
     * Handles speech request 11, started from the new-chat dialog. When the name field has focus,
     * the first result is used unless it contains a digit. Otherwise its whitespace is removed,
     * and it goes into the number field only if it is all digits and longer than 2 characters,
     * e.g. "98 76 54" becomes "987654".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11: {
                if (resultCode == Activity.RESULT_OK && null != data)

                {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (contact_name.hasFocus()) {
                        if (!result.get(0).matches(".*\\d.*")) {
                            contact_name.setText(result.get(0));
                            contact_name.setSelection(contact_name.getText().length());
                        }
                    } else {
                        String value = String.valueOf(result.get(0)).replaceAll("\\s+", "");
                        if (value.matches("^[0-9]*$")) {
                            if (value.length() > 2) {
                                // Setting the number fires its watcher, so a result longer than 9
                                // digits starts the profile lookup.
                                number.setText(value);
                                number.setSelection(number.getText().length());
                            }
                        }


                    }

                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Looks the phone number up and deletes the first matching contact whose display name equals
     * name, ignoring case, through its lookup key; it then returns true. With no such contact it
     * returns false. Exceptions are printed and count as no deletion, and the cursor is closed in
     * finally.
     */
    public static boolean deleteContact(Context ctx, String phone, String name) {
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cur = ctx.getContentResolver().query(contactUri, null, null, null, null);
        try {
            if (cur.moveToFirst()) {
                do {
                    if (cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)).equalsIgnoreCase(name)) {
                        String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        ctx.getContentResolver().delete(uri, null, null);
                        return true;
                    }

                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            System.out.println(e.getStackTrace());
        } finally {
            cur.close();
        }
        return false;
    }

    /**
     * Stops the sender service when the fragment is destroyed, before the superclass call, while
     * getActivity still returns the host.
     */
    @Override
    public void onDestroy() {
        Intent intent = new Intent(getActivity(), WASenderAccSvc.class);
        getActivity().stopService(intent);
        super.onDestroy();
    }

    /**
     * Compares the class name with every service that ActivityManager reports as running. From API
     * 26 that list covers only this app's own services.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.e("Service", "running");
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a non-cancelable dialog for the auto-message settings, prefilled from the authkey,
     * sender and message preferences. Add stores all three fields back, Cancel discards the edits,
     * and the clear button empties the message.
     */
    public void message_configration_dialog() {
        final View dialogLayout = getLayoutInflater().inflate(R.layout.dailog_msg_configration, null);
        EditText authkey = dialogLayout.findViewById(R.id.authkey);
        EditText sender_id = dialogLayout.findViewById(R.id.sender_id);
        EditText message = dialogLayout.findViewById(R.id.message);

        TextView tv_add = (TextView) dialogLayout.findViewById(R.id.tv_add);
        TextView tv_cancel = (TextView) dialogLayout.findViewById(R.id.tv_cancel);
        TextView msg_counter = (TextView) dialogLayout.findViewById(R.id.msg_counter);
        TextView msg_clear = (TextView) dialogLayout.findViewById(R.id.msg_clear);
        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // remaining characters in the current 162-char part / number of parts
                int length = message.getText().length();
                // Counts 162-character parts. Length 0 shows "162/1". For length 200, 200/162 = 1,
                // which becomes 2 parts, and 324 - 200 = 124, so it shows "124/2". An exact 162
                // also counts as 2 parts and shows "162/2".
                parts = length / 162;
                if (parts == 0) {
                    parts = 1;
                    msg_counter.setText(1 * 162 - length + "/" + parts);
                } else {
                    parts++;
                    msg_counter.setText(parts * 162 - length + "/" + parts);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        authkey.setText(Prefs.getString("authkey", ""));
        sender_id.setText(Prefs.getString("sender", "RNGBRD"));
        // Setting the saved message fires the watcher, so the counter reflects it before the
        // dialog shows.
        message.setText(Prefs.getString("message", ""));

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogLayout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Prefs.putString("authkey", authkey.getText().toString());
                Prefs.putString("sender", sender_id.getText().toString());
                Prefs.putString("message", message.getText().toString());
                dialog.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        msg_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message.setText("");
            }
        });

        dialog.show();
    }

    /**
     * Switches the screen to the capture list: fab2 becomes a close button and the home panels
     * hide. The sender and message switches are set from their preferences with the listener
     * detached, so no settings screen or dialog opens. It binds autoCcapture_list as currently
     * held, which may be stale until getNum returns, with the same delete-on-tap handler that
     * getNum uses.
     */
    public void autoCaptureAdapter() {
        isAutocaptureVisible = true;
        fab2.setImageDrawable(getActivity().getDrawable(R.drawable.ic_close_black_24dp));

        empty.setVisibility(View.GONE);
        rippleBackground.setVisibility(View.GONE);
        lauout_autocapture.setVisibility(View.GONE);
        // The sender switch is turned on only when the flag is set and the accessibility service
        // is enabled; otherwise its state is left as it is.
        if (Prefs.getBoolean("isAutosender", false) && isAccessibilityServiceEnabled(getActivity(), WASenderAccSvc.class)) {
            auto_sender.setOnCheckedChangeListener(null);
            auto_sender.setChecked(true);
            auto_sender.setOnCheckedChangeListener(this);
        } else {
            auto_sender.setOnCheckedChangeListener(this);
        }
        if (Prefs.getBoolean("is_auto_message", false)) {
            auto_message.setOnCheckedChangeListener(null);
            auto_message.setChecked(true);
            auto_message.setOnCheckedChangeListener(this);
        } else {
            auto_message.setOnCheckedChangeListener(this);
        }
        CChatRVItems.setVisibility(View.VISIBLE);
        layout_empty_num.setVisibility(View.VISIBLE);
        auto_broadcast_view.setVisibility(View.VISIBLE);
        captureListAdapter = new CaptureListAdapter(getActivity(), autoCcapture_list);
        CChatRVItems.setAdapter(captureListAdapter);
        fab2.setVisibility(View.VISIBLE);
        fab3.setVisibility(View.VISIBLE);
        fab4.setVisibility(View.VISIBLE);
        fab5.setVisibility(View.VISIBLE);
        if (allNumbers.size() > 0) {
            txt_empty_nums.setVisibility(View.GONE);
        } else {
            txt_empty_nums.setVisibility(View.VISIBLE);
        }
        captureListAdapter.setClickListener(new CaptureListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, SimpleContact contact, final int position) {
                if (ConnectivityReceiver.isConnected(getActivity())) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                    builder.setTitle("Do you want to Delete Number ?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            final String mobileno = contact.getNumber().trim();
                            deleteNum(position, mobileno);

                        }
                    });
                    builder.setNegativeButton("No", null);

                    builder.show();

                } else {
                    AlertView.showInformation(getActivity(), "Internet Connection Not Available !");

                }
            }
        });
    }

    /**
     * Opens the chat for number with the message prefilled, by viewing a send link limited to
     * package pkg. The text is URL-encoded as UTF-8, so "Hi there" is sent as "Hi+there". A stored
     * attachment is added as a stream with an image type. Any exception is printed and nothing
     * opens; nothing opens either when no activity resolves.
     */
    public void whatsapp_sendsms(Context context, String number, String message, String pkg) {
        String filepath = Prefs.getString("predefiend_attachment", "");
        PackageManager packageManager = context.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);

        try {
            String url = "https://api.whatsapp.com/send?phone=" + number.trim() + "&text=" + URLEncoder.encode(message, "UTF-8");

            sendIntent.setPackage(pkg);
            sendIntent.setData(Uri.parse(url));
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse(filepath);
            if (uri != null && !filepath.equals("")) {
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // setType alone would clear the send link set above.
                sendIntent.setDataAndType(sendIntent.getData(), "image/*");
            }
            if (sendIntent.resolveActivity(packageManager) != null) {
                context.startActivity(sendIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when the package manager has info for pkg, and false when it throws
     * NameNotFoundException.
     */
    public boolean isPackageExisted(String pkg) {

        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(pkg, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the import dialog. Add rejects text that is empty or shorter than 9 characters
     * overall, then asks for confirmation. Yes stores the picked country code, splits the text
     * into lines and hands them to ImportNumbers.
     */
    public void imp_num() {

        // custom dialog
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dailog_import_num);
        final CountryCodePicker number_code = (CountryCodePicker) dialog.findViewById(R.id.country_picker);
        final EditText number = dialog.findViewById(R.id.number);
        final TextView tv_add = (TextView) dialog.findViewById(R.id.tv_add);
        final TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);

        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (number.getText().toString().equals("") || number.getText().toString().length() < 9) {
                    Toast.makeText(getActivity(), "Please Enter Correct Number", Toast.LENGTH_LONG).show();
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Are you sure?")
                            .setMessage("Do you want to Import Above Phone Numbers to Broadcast")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {


                                public void onClick(DialogInterface dialog1, int whichButton) {
                                    // The country code is stored without "+", which is the form
                                    // openSharedNumber compares against.
                                    Prefs.putString("codeArea", number_code.getSelectedCountryCode().replaceAll("[+]", ""));
                                    // On Android the line separator property is "\n", so each line
                                    // holds one number.
                                    String[] number_list = number.getText().toString().split(System.getProperty("line.separator"));

                                    new ImportNumbers().execute(number_list);
                                    dialog1.dismiss();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();

                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the bulk dialog with a name-prefix field. Add saves the typed numbers to the phone
     * book under that prefix, Delete removes the contacts that carry it, and Filter exports
     * contacts to a CSV file. Each action stores the prefix first and asks for confirmation.
     */
    public void bulk_save() {
        // custom dialog
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dailog_bullksave_num);
        final CountryCodePicker number_code = (CountryCodePicker) dialog.findViewById(R.id.country_picker);
        final EditText number = dialog.findViewById(R.id.number);
        final TextView tv_add = (TextView) dialog.findViewById(R.id.tv_add);
        final TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        final TextView tv_filter = (TextView) dialog.findViewById(R.id.tv_filter);
        final TextView tv_del = (TextView) dialog.findViewById(R.id.tv_del);
        final TextView heading = (TextView) dialog.findViewById(R.id.heading);
        final EditText prefix_id = (EditText) dialog.findViewById(R.id.prefix_id);
        // The prefix is stored as "RB-" plus the typed text and shown without its first "RB-".
        // Stored "RB-shop" shows as "shop", and typing either "shop" or "RB-shop" stores
        // "RB-shop".
        prefix_id.setText(Prefs.getString("save_sufix", "RB-").replaceFirst("RB-", ""));

        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Are you sure?")
                        .setMessage("Do you want to Save Above Numbers in your Phonebook")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {


                            public void onClick(DialogInterface dialog1, int whichButton) {
                                Prefs.putString("save_sufix", "RB-" + prefix_id.getText().toString().replaceFirst("RB-", ""));
                                // The 9-character check applies to the whole text, not to each
                                // line.
                                if (number.getText().toString().equals("") || number.getText().toString().length() < 9) {
                                    Toast.makeText(getActivity(), "Please Enter Correct Number", Toast.LENGTH_LONG).show();
                                } else {
                                    Prefs.putString("codeArea", number_code.getSelectedCountryCode().replaceAll("[+]", ""));
                                    String[] number_list = number.getText().toString().split(System.getProperty("line.separator"));

                                    new bulkContactSaver().execute(number_list);
                                    dialog1.dismiss();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();

            }
        });
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                new AlertDialog.Builder(getActivity())
                        .setTitle("Are you sure?")
                        .setMessage("Do you want to Delete All the Contacts Associated to This " + Prefs.getString("save_sufix", "RB-"))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {


                            public void onClick(DialogInterface dialog1, int whichButton) {
                                Prefs.putString("save_sufix", "RB-" + prefix_id.getText().toString().replaceFirst("RB-", ""));
                                // A prefix of just "RB-" is refused, so deletion always needs a
                                // custom part.
                                if (Prefs.getString("save_sufix", "RB-").equals("RB-")) {
                                    Toast.makeText(getActivity(), "Please Set The Exact Keyword to Delete  Associated Contacts", Toast.LENGTH_LONG).show();
                                } else {
                                    new delContactBackground().execute();

                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
                // The bulk dialog closes at once, while the confirmation stays open.
                dialog.dismiss();


            }
        });
        tv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Are you sure?")
                        .setMessage("Do you want to Filter All Contacts from your Phone ")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {


                            public void onClick(DialogInterface dialog1, int whichButton) {
                                Prefs.putString("save_sufix", "RB-" + prefix_id.getText().toString().replaceFirst("RB-", ""));
                                Toast.makeText(getActivity(), "Make sure you refreshed contact list In WhatsApp Before Filter!", Toast.LENGTH_LONG).show();
                                new whatsContactBackground().execute();
                                dialog1.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Collects contacts whose raw contact has the account type named in the query and takes each
     * one's first phone row. It can keep only names that contain the stored prefix, and it writes
     * the result to CSV while a progress dialog tracks the count found.
     */
    private class whatsContactBackground extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            mFilterContactsList = new ArrayList<>();
            ContentResolver cr = getActivity().getContentResolver();
            Cursor rawContacts = cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.CONTACT_ID}, ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?", new String[]{"com.whatsapp"}, null);
            int pCount = rawContacts.getCount();
            if (rawContacts != null && pCount > 0) {
                if (rawContacts.moveToFirst()) {
                    do {
                        String contact_id = rawContacts.getString(rawContacts.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
                        if (contact_id != null) {
                            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER,
                                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{contact_id}, null);
                            phone.moveToFirst();
                            if (phone != null && phone.getCount() > 0) {

                                phone.moveToFirst();
                                String name = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                phone.close();
                                // With the bare "RB-" prefix every contact is kept; otherwise only
                                // names that contain the stored prefix.
                                if ((Prefs.getString("save_sufix", "RB-")).equals("RB-")) {
                                    // Parentheses, spaces and hyphens are removed: "(123)
                                    // 456-7890" becomes "1234567890".
                                    mFilterContactsList.add(new SimpleContact(name, phoneNumber.replaceAll("[() -]", "")));
                                    // The progress maximum is raised on the UI thread each time a
                                    // contact is kept.
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            wait_dialog.setMax(mFilterContactsList.size());
                                        }
                                    });

                                } else {
                                    if (name.contains(Prefs.getString("save_sufix", "RB-"))) {
                                        mFilterContactsList.add(new SimpleContact(name, phoneNumber.replaceAll("[() -]", "")));
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                wait_dialog.setMax(mFilterContactsList.size());
                                            }
                                        });

                                    }
                                }
                            }

                        }


                    } while (rawContacts.moveToNext());
                    rawContacts.close();
                    Log.e("contact_found", String.valueOf(mFilterContactsList.size()));
                }
            }
            try {
                // The export also runs for an empty list, which produces a file holding only the
                // header.
                convertToCsv(mFilterContactsList);
            } catch (Exception ex) {
                Log.e("file error", ex.toString());
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    wait_dialog.dismiss();
                    // The result dialog appears only when at least one contact was kept; otherwise
                    // the progress dialog just closes.
                    if (mFilterContactsList.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("WhatsApp Contact Found =" + mFilterContactsList.size())
                                .setMessage("Go to File Manager in your Phone and Find the Recent Filtered List")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        builder.show();

                    }
                }
            });


        }

        @Override
        protected void onPreExecute() {
            // All three background tasks share wait_dialog. Each onPreExecute makes a new one, and
            // each onPostExecute dismisses it.
            wait_dialog = new ProgressDialog(getActivity());
            wait_dialog.setTitle("Number Extracting");
            wait_dialog.setMessage("Please wait...");
            wait_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            wait_dialog.show();
            wait_dialog.setCancelable(false);
        }
    }

    // Method for exporting list
    private void convertToCsv(List<SimpleContact> contacts) {

        // Builds the folder path and a file name holding the time as "MM-dd-yyyy HH:mm ss". It
        // then writes a "NAME,NUMBER" header and one "name,number" row per contact. If external
        // storage is not mounted, it returns without writing.
        String csvPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/RB-WhatsApp Numbers/";

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy HH:mm ss");
        String formattedDate = df.format(c.getTime());
        csvPath = csvPath + "RB-WA Filtered List(" + formattedDate + ").csv";
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RB-WhatsApp Numbers/");
        if (!file.exists()) {
            // mkdir creates only the last folder level, which here sits directly under external
            // storage.
            file.mkdir();
        }

        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return;
        }

        // The writer is closed on the error path too.
        try (BufferedWriter bwr = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(csvPath)))) {

            StringBuffer sb = new StringBuffer();

            // Write the contact title
            String recordTitle = "NAME" + "," + "NUMBER";
            sb.append(recordTitle);

            bwr.write(sb.toString()); // Write title to the file.
            bwr.newLine();

            for (int i = 0; i < contacts.size(); i++) {
                SimpleContact contact = contacts.get(i);
                sb = new StringBuffer();
                String str = contact.getName() + "," + contact.getNumber();
                sb.append(str);
                bwr.write(sb.toString());
                bwr.newLine();
            }

            // Flush and close writer
            bwr.flush();
            bwr.close();
        } catch (UnsupportedEncodingException ex1) {
            ex1.printStackTrace();
        } catch (FileNotFoundException ex2) {
            ex2.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private class delContactBackground extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            // Deletes, with a single batch operation, every raw contact whose primary display name
            // matches the stored prefix followed by a space. Errors are only logged.
            ContentResolver cr = getActivity().getContentResolver();

            // LIKE 'prefix %' matches display names that start with the prefix and a space. SQLite
            // LIKE ignores case for ASCII. bulkContactSaver names contacts "<prefix> <number>", so
            // with prefix "RB-shop" a contact named "RB-shop 12345" matches and "RB-shops 12345"
            // does not.
            String where = ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " like  ? ";
            String[] params1 = new String[]{Prefs.getString("save_sufix", "RB-") + " %"};
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(where, params1)
                    .build());
            Log.e("deleteError", ops.toString());
            Log.e("deleteError", String.valueOf(ops.size()));
            try {
                cr.applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e("deleteError", e.toString());
            } catch (OperationApplicationException e) {
                e.printStackTrace();
                Log.e("deleteError", e.toString());
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            Toast.makeText(getActivity(), "Numbers Deleted Successfully", Toast.LENGTH_LONG).show();
            wait_dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            wait_dialog = new ProgressDialog(getActivity());
            wait_dialog.setTitle("Please wait...");
            wait_dialog.setMessage("Number Deleting generated by this app");
            wait_dialog.show();
            wait_dialog.setCancelable(false);
        }
    }

    /**
     * Adds each distinct imported line to capturedNumbers and, once every write has finished,
     * says whether they all succeeded and reloads the list.
     */
    private class ImportNumbers extends AsyncTask<String[], Void, Void> {
        /**
         * Filled on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns, so the list is complete when whenAll receives it.
         */
        List<Task<Void>> writes = new ArrayList<>();

        @Override
        protected void onPostExecute(Void aVoid) {
            // The progress HUD closes once all writes are queued, not when they finish. whenAll
            // succeeds only if every write does, and the list is reloaded either way.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // The activity is read once here, and the later toast uses that reference.
            final Context context = getActivity();
            Tasks.whenAll(writes).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Toast.makeText(context, "Imported Successfully", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "Import failed, Try again!", Toast.LENGTH_LONG).show();
                    }

                    getNum();
                }
            });
        }

        @Override
        protected void onPreExecute() {
            // showPD stores the HUD in pd, which onPostExecute dismisses.
            pd = showPD();
        }

        @Override
        protected Void doInBackground(String[]... strings) {
            String[] number_list = strings[0];
            final FirebaseFirestore dba = FirebaseFirestore.getInstance();
            List<String> dupliciate_remove = new ArrayList<>();
            for (int serial = 0; serial < number_list.length; serial++) {

                Log.e("read num", "" + number_list[serial]);
                // Duplicates are judged on the raw line, before spaces are removed, so "123 456"
                // and "123456" are both queued. arrayUnion then stores only one "123456", because
                // it adds a value only when it is absent.
                if (!dupliciate_remove.contains(number_list[serial])) {
                    dupliciate_remove.add(number_list[serial]);
                    String num = number_list[serial].replace(" ", "").trim();
                    // Each write is only queued here. doInBackground returns once the loop ends,
                    // not when the writes complete. Merging creates the document when missing.
                    writes.add(dba.collection("AutomationCustomerList")
                            .document(Prefs.getString("mobile_number", "")).set(Collections.singletonMap("capturedNumbers", FieldValue.arrayUnion(num)), SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                        }
                    }));


                }

            }
            return null;
        }
    }

    /**
     * Saves each typed line to the phone book as "<prefix> <line>". The first "+" is removed, and
     * the stored country code and "+" are put in front. Results of 9 characters or fewer are
     * skipped. With codeArea "12", line "3456789012" and prefix "RB-shop", the number is
     * "+123456789012" and the name is "RB-shop 3456789012".
     */
    private class bulkContactSaver extends AsyncTask<String[], Void, String> {
        @Override
        protected String doInBackground(String[]... params) {
            String[] number_list = params[0];


            wait_dialog.setMax(number_list.length);
            for (int i = 0; i < number_list.length; i++) {

                String num = number_list[i].replaceFirst("[+]", "").trim();
                String final_num = Prefs.getString("codeArea", "") + num;

                if (!final_num.startsWith("+")) {
                    final_num = "+" + final_num;
                }
                if (final_num.length() > 9) {
                    // saveContact skips numbers already in the phone book, so a repeated run adds
                    // no copies of those.
                    saveContact(final_num, Prefs.getString("save_sufix", "RB-") + " " + number_list[i]);
                    Log.e("serial", final_num);

                }


            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            Toast.makeText(getActivity(), "Numbers Saved Successfully", Toast.LENGTH_LONG).show();

            wait_dialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            wait_dialog = new ProgressDialog(getActivity());
            wait_dialog.setTitle("Data Inserting");
            wait_dialog.setMessage("Please wait...");
            wait_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            wait_dialog.show();
            wait_dialog.setCancelable(false);
        }
    }

    /**
     * Shows the HUD, keeps it in pd and returns it.
     */
    public ProgressHUD showPD() {
        pd = ProgressHUD.show(getActivity(), getString(R.string.please_wait), true, false);
        return pd;
    }

    /**
     * Applies typeface to every TextView under v, recursing through nested view groups.
     */
    private void setFontToAllChilds(ViewGroup v, Typeface typeface) {
        final int childCount = v.getChildCount();

        // Loop through all of the children.
        for (int i = 0; i < childCount; ++i) {
            final View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                setFontToAllChilds((ViewGroup) child, typeface);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);

            }
        }

    }


}
