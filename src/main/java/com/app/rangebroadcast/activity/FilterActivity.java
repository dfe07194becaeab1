/*
 * Shows two three-column grids of business types: the full list fetched from the backend, and the
 * current selection held in SearchBusinessActivity's static list. onCreate wires both grids and
 * their adapters, prepares a progress dialog and a Gson instance, and then calls getBusinessTypes.
 * That call fills typeList in place and redraws the full grid. The full-list adapter is also given
 * the selected-list adapter, and refreshSelectedList redraws the selected grid once that static
 * list has changed.
 */
package com.app.rangebroadcast.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.adapter.BusinessTypeListFilterAdapter;
import com.app.rangebroadcast.adapter.SelectedBusinessTypeListAdapter;
import com.app.rangebroadcast.module.BusinessType.DataItem;
import com.app.rangebroadcast.net.AppApi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilterActivity extends AppCompatActivity{

    RecyclerView businessTypeListRecyclerView;
    RecyclerView selectedBusinessTypeListRecyclerView;
    private RecyclerView.LayoutManager mLayoutManagerSelectedBusinessTypeList;
    private RecyclerView.LayoutManager  mLayoutManagerBusinessTypeList;

    SelectedBusinessTypeListAdapter selectedBusinessTypeListAdapter;
    BusinessTypeListFilterAdapter businessTypeListAdapter;
    ProgressDialog mProgressDialog;

    ArrayList<DataItem> typeList;

    private Gson gson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Marshmallow on, the theme-aware getColor overload is used; Lollipop falls back to
        // the older overload; below Lollipop the status bar colour is left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.toolbar, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.toolbar));
        }
        setContentView(R.layout.filter_fragment);

        businessTypeListRecyclerView = (RecyclerView) findViewById(R.id.businessTypeListRecyclerView);
        selectedBusinessTypeListRecyclerView = (RecyclerView) findViewById(R.id.selectedBusinessTypeListRecyclerView);

        mLayoutManagerBusinessTypeList = new GridLayoutManager(this, 3);

        mLayoutManagerSelectedBusinessTypeList = new GridLayoutManager(this, 3);


        businessTypeListRecyclerView.setLayoutManager(mLayoutManagerBusinessTypeList);
        businessTypeListRecyclerView.setItemAnimator(new DefaultItemAnimator());
        businessTypeListRecyclerView.setHasFixedSize(true);

        selectedBusinessTypeListRecyclerView.setLayoutManager(mLayoutManagerSelectedBusinessTypeList);
        selectedBusinessTypeListRecyclerView.setItemAnimator(new DefaultItemAnimator());
        selectedBusinessTypeListRecyclerView.setHasFixedSize(true);



        // Created empty before the adapter is built. getBusinessTypes later mutates this same
        // instance, so the adapter keeps pointing at the list that holds the data.
        typeList = new ArrayList<>();


        // This adapter is handed SearchBusinessActivity's static list itself, not a copy made
        // here.
        selectedBusinessTypeListAdapter = new SelectedBusinessTypeListAdapter(FilterActivity.this, SearchBusinessActivity.selectedBusinessTypeArrayList);
        selectedBusinessTypeListRecyclerView.setAdapter(selectedBusinessTypeListAdapter);

        businessTypeListAdapter = new BusinessTypeListFilterAdapter(FilterActivity.this, typeList, selectedBusinessTypeListAdapter);
        businessTypeListRecyclerView.setAdapter(businessTypeListAdapter);

        mProgressDialog = new ProgressDialog(FilterActivity.this);
        mProgressDialog.setMessage("Loading...");
        // Not cancelable, so the user cannot close it with Back; only the two network callbacks
        // dismiss it.
        mProgressDialog.setCancelable(false);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Date fields read through this Gson use a month/day/two-digit-year pattern with a 12-hour
        // clock.
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        gson = gsonBuilder.create();

        getBusinessTypes();
    }

    // Fills the full list from the backend's "data" array of {id, name}.
    public void getBusinessTypes() {
        // Shown before the async call; onResponse and onFailure both dismiss it first.
        mProgressDialog.show();
        AppApi.api().getBusinessTypes().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                try {
                    // Retrofit's body() is null for a non-2xx reply. A null body, a missing "data"
                    // key or malformed JSON all throw here or on addAll, and land in the catch
                    // that shows a toast.
                    JsonObject body = gson.fromJson(response.body().string(), JsonObject.class);
                    List<DataItem> list = gson.fromJson(body.get("data"), new TypeToken<List<DataItem>>() {}.getType());
                    // Clearing and refilling, rather than assigning a new list, keeps the
                    // adapter's reference valid.
                    typeList.clear();
                    typeList.addAll(list);
                    businessTypeListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(FilterActivity.this, "Could not load business types", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgressDialog.dismiss();
                // Network-level failure: the throwable's message is shown as it is.
                Toast.makeText(FilterActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Only redraws the selected grid. The caller must already have changed the shared static list.
     */
    public void refreshSelectedList() {
        selectedBusinessTypeListAdapter.notifyDataSetChanged();
    }


}
