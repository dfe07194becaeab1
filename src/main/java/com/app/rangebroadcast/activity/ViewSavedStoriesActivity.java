/*
 * Reads the whole story list from DataBaseHelper and picks the entry at the Position extra. Its
 * Base64 image text is decoded into bytes and shown with Glide, under the titel extra as the date
 * line. Delete removes the story by id from the business or the regular table, whichever it was
 * read from, and closes the screen.
 */
package com.app.rangebroadcast.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.database.DataBaseHelper;
import com.app.rangebroadcast.module.SectionImage;
import com.app.rangebroadcast.util.Constant;
import com.app.rangebroadcast.util.Prefs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * Shows one saved story. "Position" indexes the list Stories shows, headers included, so the
 * list is read from the same table Stories picks by the stored package.
 */
public class ViewSavedStoriesActivity extends AppCompatActivity {

    DataBaseHelper mDBHelper;
    SectionImage story;
    /**
     * Set once in onCreate, so delete hits the table the story was loaded from even if the stored
     * package changes while this screen is open.
     */
    boolean isBusiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_saved_story);
        mDBHelper = new DataBaseHelper(this);
        String pck = Prefs.getString("package", "");
        isBusiness = pck != null && pck.equals(Constant.WHATSAPP_FOR_BUSINESS);
        List<SectionImage> items = isBusiness ? mDBHelper.getbusiness_imges() : mDBHelper.getimges();

        story = items.get(getIntent().getIntExtra("Position", -1));

        ((TextView) findViewById(R.id.tv_story_date)).setText(getIntent().getStringExtra("titel"));
        // The stored text's bytes are decoded with NO_PADDING, and the resulting array goes to
        // Glide directly, with no file in between.
        byte[] imageAsBytes = Base64.decode(story.image.getBytes(), Base64.NO_PADDING);
        // Disk caching is off, so the decoded image is never written to Glide's disk cache.
        Glide.with(this).load(imageAsBytes)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .into((ImageView) findViewById(R.id.iv_story));

        findViewById(R.id.btn_delete_story).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBusiness) {
                    mDBHelper.removeStoryBusinessById(story.id);
                } else {
                    mDBHelper.removeStoryById(story.id);
                }
                finish();
            }
        });
        findViewById(R.id.btn_story_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
