/*
 * Lists the files in the app's save folder in storage, keeps those whose path lacks ".mp4", and
 * shows them newest first in a grid. The folder depends on the saved "package" preference, with a
 * separate folder for the business app. The sorted list is shared with the adapter and, on a tap,
 * handed to ViewMyCollectionActivity together with the tapped index.
 */
package com.app.rangebroadcast.my_collections;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.util.Constant;
import com.app.rangebroadcast.util.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CollectionImages extends Fragment {
    GridView gridView;
    CollectionAdapter collectionAdapter;
    ArrayList<String> imageArray = new ArrayList<>();
    File file;
    private File[] files;
    boolean isFileAvailable = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frags_collection, container, false);
        gridView = (GridView) rootView.findViewById(R.id.grid_view);

        // imageArray is a field and outlives a recreated view. Without clearing it, returning to
        // this fragment would add every path a second time.
        imageArray.clear();
        // A missing preference becomes "", so only an exact match with the business constant picks
        // the business folder.
        if (Prefs.getString("package", "").equals(Constant.WHATSAPP_FOR_BUSINESS)) {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.save_directory_business) + File.separator);
        } else {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.save_directory_name) + File.separator);
        }
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error, so the null check guards the later length
            // reads.
            files = file.listFiles();
            if (files != null && files.length > 0) {
                isFileAvailable = true;
            } else {
                isFileAvailable = false;
            }
        } else {
            isFileAvailable = false;
        }
        if (isFileAvailable && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                // Every non-".mp4" entry is kept, whatever its type, including any subfolder.
                if (!files[i].getAbsolutePath().contains(".mp4")){
                    imageArray.add(files[i].getAbsolutePath());
                }
            }
        }
        if (isFileAvailable && files.length > 0) {
            // Compares b to a, which puts newer files first. With a modified at 100 and b at 200,
            // the result is positive, so b sorts ahead of a.
            Collections.sort(imageArray, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return Long.compare(new File(b).lastModified(), new File(a).lastModified());
                }
            });
            // With no files, no adapter is set and the grid stays empty.
            collectionAdapter = new CollectionAdapter(getActivity(), imageArray);
            gridView.setAdapter(collectionAdapter);
        }

        if (isFileAvailable && files.length > 0) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    Intent intent = new Intent(getActivity(), ViewMyCollectionActivity.class);
                    // Position indexes the same sorted list the adapter shows, so the receiver can
                    // find the tapped file in the extra list.
                    intent.putExtra("FileArray", imageArray);
                    intent.putExtra("Position", position);
                    startActivity(intent);
                }
            });
        }
        return rootView;
    }
}
