/*
 * Runs a distance search against the backend through AppApi and lists the results. The query text
 * is captured when the keyboard's search action fires. The type filter is the static
 * selectedBusinessTypeArrayList, joined into comma-separated ids, and latitude, longitude and
 * radius come from Prefs. getBusinessList runs on every onResume, including the first start and
 * each return from FilterActivity, and on each search action. Both success and error bodies are
 * parsed with Gson, so the server's own message can appear in a toast.
 */
package com.app.rangebroadcast.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.adapter.SearchBusinessAdapter;
import com.app.rangebroadcast.module.BusinessByDistance.Response;
import com.app.rangebroadcast.module.BusinessType.DataItem;
import com.app.rangebroadcast.net.AppApi;
import com.app.rangebroadcast.util.CommonUtils;
import com.app.rangebroadcast.util.Prefs;
import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * Searches businesses near the stored location through the backend, filtered by the business
 * types picked in FilterActivity. A row opens a chat with the business.
 */
public class SearchBusinessActivity extends AppCompatActivity {

    // at most two types, filled by BusinessTypeListFilterAdapter
    public static ArrayList<DataItem> selectedBusinessTypeArrayList = new ArrayList<>();

    EditText et_search;
    TextView empty_text;
    RecyclerView recyclerView;
    SearchBusinessAdapter searchBusinessAdapter;
    /**
     * Empty until the first search action, so the search made by the first onResume sends an empty
     * term.
     */
    String searchText = "";
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_business);
        et_search = (EditText) findViewById(R.id.et_search_business);
        empty_text = (TextView) findViewById(R.id.tv_search_empty);
        recyclerView = (RecyclerView) findViewById(R.id.rv_search_business);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchBusinessAdapter = new SearchBusinessAdapter(this, new SearchBusinessAdapter.OnItemClickListener() {
            @Override
            public void onClickViewItem(com.app.rangebroadcast.module.BusinessByDistance.DataItem dataItem) {
                // Rows without a contact number do nothing; plus signs are stripped before the
                // number goes to openWhatsApp with the stored package.
                if (dataItem.getContactNumber() != null) {
                    MainActivity.openWhatsApp(SearchBusinessActivity.this, dataItem.getContactNumber().replaceAll("[+]", ""), Prefs.getString("package", ""));
                }
            }
        });
        recyclerView.setAdapter(searchBusinessAdapter);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false leaves other actions to
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchText = et_search.getText().toString().trim();
                    CommonUtils.hideKeyboard(SearchBusinessActivity.this);
                    getBusinessList();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.btn_search_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SearchBusinessActivity.this, FilterActivity.class));
            }
        });
        findViewById(R.id.btn_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // runs again on return from FilterActivity, so the chosen types apply
        getBusinessList();
    }

    /**
     * Linear scan comparing ids with equals; an empty list gives false.
     */
    public static boolean containsKey(String id) {
        for (DataItem item : selectedBusinessTypeArrayList) {
            if (item.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks backwards so a removal does not shift entries still to be checked; every entry with
     * the id is removed, duplicates included.
     */
    public static void removeByKey(String id) {
        for (int i = selectedBusinessTypeArrayList.size() - 1; i >= 0; i--) {
            if (selectedBusinessTypeArrayList.get(i).getId().equals(id)) {
                selectedBusinessTypeArrayList.remove(i);
            }
        }
    }

    public void getBusinessList() {
        String type = "";
        // Example: ids "3" then "7" give "3,7"; an empty list leaves type as "", sent as is.
        for (int i = 0; i < selectedBusinessTypeArrayList.size(); i++) {
            type = type + (i > 0 ? "," : "") + selectedBusinessTypeArrayList.get(i).getId();
        }
        // Defaults to 0 when no radius was stored, sent as the text "0".
        String radius = String.valueOf(Prefs.getInt("radius", 0));
        // Both coordinates fall back to "0.0" when writeLocation never stored a fix.
        AppApi.api().getBusinessListByDistance(searchText, type, Prefs.getString("latitude", "0.0"),
                Prefs.getString("longitude", "0.0"), radius).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    // The error body is read as well, because it may carry a message from the
                    // server.
                    String body = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    Response responseData = gson.fromJson(body, Response.class);
                    // Items are shown only for a success response that parsed and has a data list;
                    // every other case replaces the list with an empty one.
                    if (response.isSuccessful() && responseData != null && responseData.getData() != null) {
                        searchBusinessAdapter.addAll(responseData.getData());
                    } else {
                        searchBusinessAdapter.addAll(new ArrayList<com.app.rangebroadcast.module.BusinessByDistance.DataItem>());
                        // The parsed message is preferred; otherwise the HTTP status message is
                        // shown.
                        if (responseData != null && responseData.getMessage() != null) {
                            Toast.makeText(SearchBusinessActivity.this, responseData.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SearchBusinessActivity.this, response.message(), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SearchBusinessActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Runs after every path through the try, the catch included, so the empty text
                // always follows the adapter's current count.
                empty_text.setVisibility(searchBusinessAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network or conversion failure keeps the previous results and only sets the
                // empty text from their count.
                Toast.makeText(SearchBusinessActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                empty_text.setVisibility(searchBusinessAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }
        });
    }
}
