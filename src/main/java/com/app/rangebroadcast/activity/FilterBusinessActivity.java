/*
 * Lets the user pick several business types or several payment types, depending on the
 * "ispaymentmethod" extra. The items are loaded from a Firestore collection, sorted by numeric id
 * and shown in a single list. The screen edits copies of MainActivity's static selection lists and
 * publishes them back only when Done is pressed with at least one selection. Reset instead clears
 * MainActivity's list directly. showDoneButton and hideDoneButton resize the list around the Done
 * button. For payment types, Done opens BusinessActivity instead of returning a result.
 */
package com.app.rangebroadcast.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.adapter.MultipleSelectBusinessTypeListAdapter;
import com.app.rangebroadcast.module.BusinessType.DataItem;
import com.app.rangebroadcast.util.DividerItemDecoration;
import com.app.rangebroadcast.util.ProgressHUD;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FilterBusinessActivity extends BaseActivity implements View.OnClickListener{

    RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    ProgressHUD pd;
    private ProgressDialog mProgressDialog;
    public Button button_done;
    private Gson gson;

    ArrayList<DataItem> typeList;
    MultipleSelectBusinessTypeListAdapter multipleSelectBusinessTypeListAdapter;

    public ArrayList<String> selectedBusinessTypeArrayList;
    public ArrayList<String> selectedPaymentTypeArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.toolbar, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.toolbar));
        }
        setContentView(R.layout.activity_select_multiple_businesstype);
        // The title comes from the caller's "name" extra.
        setTitle(getIntent().getStringExtra("name"));
        // The toolbar shows the back image instead of the left text, and the right text is
        // relabelled "Reset".
        getLeftTextview().setVisibility(View.GONE);
        getLeftImageButton().setVisibility(View.VISIBLE);
        setRightButtonText("Reset");



        mProgressDialog = new ProgressDialog(FilterBusinessActivity.this);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        button_done = (Button) findViewById(R.id.button_reset);

        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.line_divider)));
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);


        // Starting with empty lists means the adapters always receive a non-null list, even when
        // MainActivity holds no earlier selection.
        selectedBusinessTypeArrayList = new ArrayList<>();
        selectedPaymentTypeArrayList = new ArrayList<>();

        if (MainActivity.selectedBusinessTypeArrayList != null && MainActivity.selectedBusinessTypeArrayList.size() > 0) {
            // A copy of MainActivity's list: changes reach MainActivity only when Done is pressed.
            selectedBusinessTypeArrayList = new ArrayList<>(MainActivity.selectedBusinessTypeArrayList);
            // An existing selection makes Done visible at once. Both blocks may call
            // showDoneButton, which is harmless because it only reapplies the same layout.
            showDoneButton();
        }

        if (MainActivity.selectedPaymentTypeArrayList != null && MainActivity.selectedPaymentTypeArrayList.size() > 0) {
            selectedPaymentTypeArrayList = new ArrayList<>(MainActivity.selectedPaymentTypeArrayList);
            showDoneButton();
        }

        getLeftTextview().setOnClickListener(this);
        getRightTextview().setOnClickListener(this);
        getLeftImageButton().setOnClickListener(this);
        button_done.setOnClickListener(this);

        // The same extra is read again in onClick to decide which list Reset and Done act on.
        boolean isPaymentMetod = getIntent().getBooleanExtra("ispaymentmethod", false);
        if(isPaymentMetod){
            getPaymentTypeList();
        }else {
            getBusinessTypeList();
        }

    }

    /**
     * Fills the space between the toolbar and the Done button so that the list does not sit under
     * the button. These RelativeLayout rules only take effect if the list's parent is a
     * RelativeLayout.
     */
    public void showDoneButton() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );

        params.addRule(RelativeLayout.BELOW, R.id.my_toolbar);
        params.addRule(RelativeLayout.ABOVE, R.id.button_reset);

        recyclerView.setLayoutParams(params);
        button_done.setVisibility(View.VISIBLE);
    }

    /**
     * Without the ABOVE rule, the list reaches the bottom of the screen once the button is gone.
     */
    public void hideDoneButton() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );

        params.addRule(RelativeLayout.BELOW, R.id.my_toolbar);

        recyclerView.setLayoutParams(params);
        button_done.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        if (view == getLeftTextview()) {
            // The left text cancels and returns RESULT_CANCELED with an empty intent.
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        } else if (view == getRightTextview()) {
            // Reset clears MainActivity's list for the current mode in place, ignores the local
            // copy, and returns RESULT_OK so the caller can reload.
            if (getIntent().getBooleanExtra("ispaymentmethod", false)) {
                MainActivity.selectedPaymentTypeArrayList.clear();
            } else {
                MainActivity.selectedBusinessTypeArrayList.clear();
            }
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        } else if (view == getLeftImageButton()) {
            // Finishes without setResult, so the caller receives Android's default
            // RESULT_CANCELED.
            finish();
        } else if (view == button_done) {
            // Done refuses an empty selection and shows a toast. Otherwise the local list object
            // replaces MainActivity's static field.
            if (!getIntent().getBooleanExtra("ispaymentmethod", false)) {
                if (selectedBusinessTypeArrayList != null && selectedBusinessTypeArrayList.size() > 0) {
                    MainActivity.selectedBusinessTypeArrayList = selectedBusinessTypeArrayList;
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                } else {
                    Toast.makeText(FilterBusinessActivity.this, "Please select Business type", Toast.LENGTH_LONG).show();
                }

            } else {
                if (selectedPaymentTypeArrayList != null && selectedPaymentTypeArrayList.size() > 0) {
                    MainActivity.selectedPaymentTypeArrayList = selectedPaymentTypeArrayList;

                    // In payment mode, Done starts BusinessActivity with these extras and
                    // finishes, instead of returning a result.
                    Intent intent = new Intent(this, BusinessActivity.class);
                    intent.putExtra("status", 3);
                    intent.putExtra("name", "Pending Verification List");
                    intent.putExtra("ispaymentmethod", true);
                    intent.putExtra("ispending", "false");
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(FilterBusinessActivity.this, "Please select Payment type", Toast.LENGTH_LONG).show();
                }

            }

        }
    }



    /**
     * Stores the HUD in pd as well as returning it; the Firestore callbacks dismiss it through
     * that field.
     */
    public ProgressHUD showPD(){
        pd = ProgressHUD.show(this, getString(R.string.please_wait), true, false);
        return pd;
    }

    private void getBusinessTypeList(){

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        pd = showPD();

        // The Firestore get runs asynchronously. Without an executor argument, the completion
        // listener runs on the main thread, so views can be touched directly.
        db.collection("BusinessesTypeList")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        // The check avoids dismissing a HUD that is already gone.
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        if (task.isSuccessful()) {
                            ArrayList<DataItem> local_typeList = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // String.valueOf turns a missing field into the text "null". Every
                                // id must still parse as an integer, or the sort below throws
                                // NumberFormatException.
                                local_typeList.add(new DataItem(String.valueOf(document.getData().get("name")), String.valueOf(document.getData().get("id"))));
                            }
                            // An empty collection sets no adapter, so the list stays blank.
                            if(local_typeList.size() >0) {
                                Collections.sort(local_typeList, new Sortby_id());
                                // The adapter receives the same list object that Done later
                                // publishes to MainActivity. The last argument is 0 here and 1 in
                                // the payment variant.
                                multipleSelectBusinessTypeListAdapter = new MultipleSelectBusinessTypeListAdapter(FilterBusinessActivity.this, local_typeList, selectedBusinessTypeArrayList, 0);
                                recyclerView.setAdapter(multipleSelectBusinessTypeListAdapter);
                            }

                        } else {
                            // A failed query is only logged; the HUD is already dismissed and the
                            // list stays empty.
                            Log.d("RADAR", "Error getting documents.", task.getException());
                        }
                    }
                });

    }

    /**
     * Same flow as getBusinessTypeList, but it reads PaymentTypeList, works on
     * selectedPaymentTypeArrayList and passes 1 to the adapter.
     */
    private void getPaymentTypeList(){

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        pd = showPD();

        db.collection("PaymentTypeList")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        if (task.isSuccessful()) {
                            ArrayList<DataItem> local_typeList = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                local_typeList.add(new DataItem(String.valueOf(document.getData().get("name")), String.valueOf(document.getData().get("id"))));
                            }
                            if(local_typeList.size() >0) {
                                Collections.sort(local_typeList, new Sortby_id());
                                multipleSelectBusinessTypeListAdapter = new MultipleSelectBusinessTypeListAdapter(FilterBusinessActivity.this, local_typeList, selectedPaymentTypeArrayList, 1);
                                recyclerView.setAdapter(multipleSelectBusinessTypeListAdapter);
                            }

                        } else {
                            Log.d("RADAR", "Error getting documents.", task.getException());
                        }
                    }
                });
    }

    class Sortby_id implements Comparator<DataItem> {

        // Sorts in ascending order of the numeric id
        @Override
        public int compare(DataItem a, DataItem b) {

            // Both ids are parsed as ints and compared by value. For ids "10" and "2", compare(2,
            // 10) is negative, so "2" sorts first; a plain string comparison would put "10" first.
            return Float.compare(Integer.parseInt(a.getId()), (Integer.parseInt(b.getId())));
        }
    }
}
