package com.app.rangebroadcast.my_collections;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.app.rangebroadcast.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the file at "Position" of "FileArray".
 */
public class ViewMyCollectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_my_collection);
        ArrayList<String> files = getIntent().getStringArrayListExtra("FileArray");
        File file = new File(files.get(getIntent().getIntExtra("Position", 0)));
        Glide.with(this).load(file).into((ImageView) findViewById(R.id.iv_collection_file));
    }
}
