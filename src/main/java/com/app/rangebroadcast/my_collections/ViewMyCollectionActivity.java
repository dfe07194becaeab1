package com.app.rangebroadcast.my_collections;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rangebroadcast.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the file at "Position" of "FileArray". A video is named only.
 */
public class ViewMyCollectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_my_collection);
        ArrayList<String> files = getIntent().getStringArrayListExtra("FileArray");
        File file = new File(files.get(getIntent().getIntExtra("Position", 0)));
        TextView name = (TextView) findViewById(R.id.tv_collection_name);
        name.setText(file.getName());
        if (file.getName().contains(".mp4")) {
            name.setVisibility(View.VISIBLE);
        } else {
            Glide.with(this).load(file).into((ImageView) findViewById(R.id.iv_collection_file));
        }
    }
}
