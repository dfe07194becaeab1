package com.app.rangebroadcast.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.app.rangebroadcast.database.DataBaseHelper;

import java.io.File;

/**
 * Exports the database and hands the backup file to the Google Drive app.
 */
public class Backup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DataBaseHelper(this).exportDB();
        // The file exportDB writes.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "RANGE-BROADCAST/BACKUP.db");
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/octet-stream");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.app.rangebroadcast.provider", file));
            intent.setPackage("com.google.android.apps.docs");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this, "Google Drive is not installed", Toast.LENGTH_LONG).show();
            }
        }
        finish();
    }
}
