package com.app.rangebroadcast.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.adapter.CallLogAdapter;
import com.app.rangebroadcast.module.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The Calls tab: the phone's call log in CallLogAdapter.
 */
public class Calls extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ArrayList<Log> logs = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            if (getUserVisibleHint()) {
                requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, 1);
            }
        } else {
            Cursor cursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE},
                    null, null, CallLog.Calls.DATE + " DESC");
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", Locale.ENGLISH);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String type;
                if (cursor.getInt(3) == CallLog.Calls.MISSED_TYPE) {
                    type = "Missed  Call";
                } else if (cursor.getInt(3) == CallLog.Calls.OUTGOING_TYPE) {
                    type = "Outgoing  Call";
                } else {
                    type = "Incoming  Call";
                }
                logs.add(new Log(name == null || name.isEmpty() ? cursor.getString(1) : name, cursor.getString(1),
                        format.format(new Date(cursor.getLong(2))), type));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        recyclerView.setAdapter(new CallLogAdapter(getActivity(), logs));
        return recyclerView;
    }

    /**
     * The tab asks for the permission when the user opens it, not while it is built beside
     * another tab, so that it does not meet MainActivity's location request.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed() && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Once the permission is granted, the view is built again with the rows.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }
}
