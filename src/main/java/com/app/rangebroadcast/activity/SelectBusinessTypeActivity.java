/*
 * Loads every document of the Firestore BusinessesTypeList collection, with a progress dialog
 * meanwhile, and lists them through BusinessTypeListAdapter. Each document becomes a DataItem
 * built from its name and id fields. The adapter is attached only after a successful query, so a
 * failure leaves the list empty and only logs. The chosen values live in static fields that
 * outlive this screen.
 */
package com.app.rangebroadcast.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.adapter.BusinessTypeListAdapter;
import com.app.rangebroadcast.module.BusinessType.DataItem;
import com.app.rangebroadcast.util.ProgressHUD;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

/**
 * Single choice of a business type. BusinessTypeListAdapter writes the chosen id and name into the
 * statics below; back leaves the choice as it is.
 */
public class SelectBusinessTypeActivity extends BaseActivity {

    /**
     * Empty strings mean nothing chosen yet; being static, a choice stays visible to later screens
     * until overwritten.
     */
    public static String selectedBusinessTypeID = "", selectedBusinessTypeName = "";

    RecyclerView recyclerView;
    ProgressHUD pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_business_type);
        setTitle("Select Business Type");
        setBackButtonEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.rv_select_business_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        getTypeList();
    }

    private void getTypeList() {
        pd = ProgressHUD.show(this, getString(R.string.please_wait), true, false);
        FirebaseFirestore.getInstance().collection("BusinessesTypeList")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        if (task.isSuccessful()) {
                            ArrayList<DataItem> typeList = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // String.valueOf turns a missing field into the text "null";
                                // arguments go name first, then id.
                                typeList.add(new DataItem(String.valueOf(document.getData().get("name")), String.valueOf(document.getData().get("id"))));
                            }
                            // A new adapter is set on each completion, replacing any earlier one.
                            recyclerView.setAdapter(new BusinessTypeListAdapter(SelectBusinessTypeActivity.this, typeList));
                        } else {
                            Log.d("RADAR", "Error getting documents.", task.getException());
                        }
                    }
                });
    }
}
