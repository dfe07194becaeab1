package com.app.rangebroadcast.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rangebroadcast.R;

public abstract class BaseActivity extends AppCompatActivity {
    ImageView button_back;
    public TextView tv_title, textViewLeft, textViewRight;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView( int layoutResID) {
        // Inflating with no parent lets the toolbar be wired up before super attaches the view, so
        // subclasses can use the toolbar fields right after calling setContentView.
        View contentView = getLayoutInflater().inflate(layoutResID, null);
        configureToolbar(contentView);
        super.setContentView(contentView);
    }

    private void configureToolbar(View v) {
        // The fields stay null when the layout has no my_toolbar, so the setters below need a
        // layout that includes it with these child ids.
        toolbar = (Toolbar) v.findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            if (useToolbar()) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowCustomEnabled(true);
            } else toolbar.setVisibility(View.GONE);
            // The child views are looked up even when the toolbar is hidden.
            tv_title = (TextView) toolbar.findViewById(R.id.textViewTitle);
            textViewLeft = (TextView) toolbar.findViewById(R.id.textViewLeft);
            textViewRight = (TextView) toolbar.findViewById(R.id.textViewRight);
            button_back = (ImageView) toolbar.findViewById(R.id.button_back);
        }
    }

    protected boolean useToolbar() {
        return true;
    }

    public void setBackButtonEnabled(boolean isBackButtonEnabled) {
        // Enabling the back button hides the left text, and setLeftButtonText does the reverse.
        if (isBackButtonEnabled) {
            button_back.setVisibility(View.VISIBLE);
            textViewLeft.setVisibility(View.GONE);
        } else button_back.setVisibility(View.GONE);

        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setLeftButtonText(String text) {
        textViewLeft.setVisibility(View.VISIBLE);
        button_back.setVisibility(View.GONE);
        textViewLeft.setText(text);
    }

    public void setRightButtonText(String text){
        // An empty string hides the right text, and text must not be null.
        if(text.equals("")){
            textViewRight.setVisibility(View.GONE);
        }else {
            textViewRight.setVisibility(View.VISIBLE);
            textViewRight.setText(text);
        }
    }

    public TextView getLeftTextview(){
        return textViewLeft;
    }
    public ImageView getLeftImageButton(){
        return button_back;
    }

    public TextView getRightTextview(){
        return textViewRight;
    }


    public Toolbar getToolBar() {
        return toolbar;
    }
}
