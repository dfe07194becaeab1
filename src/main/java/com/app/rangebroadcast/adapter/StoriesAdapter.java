/*
 * Feeds a list-type view with images that arrive as Base64 strings, one image per position.
 * getView inflates an item layout and decodes the string for the position into a Bitmap through
 * getImge. Glide then shows it with a cross-fade and no disk caching. The returned view is sized
 * to match its parent on both axes.
 */
package com.app.rangebroadcast.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.rangebroadcast.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class StoriesAdapter extends BaseAdapter {

    private static class ViewHolderItem {
        ImageView imageView;
        TextView textView;
    }

    /**
     * Each entry is one Base64-encoded image, and the number of entries is the item count.
     */
    private ArrayList<String> mFiles;
    private Context context;

    public StoriesAdapter(Context context, ArrayList<String> mFiles) {

        this.context = context;
        this.mFiles = mFiles;
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new holder is made on each call and set as the tag of both inflated views.
        ViewHolderItem holder = new ViewHolderItem();

        // Inflated with no parent, so the layout's own root layout parameters are dropped; they
        // are set below, before the view is returned.
        View v1 = inflater.inflate(R.layout.mystories_item, null);
        View v2 = inflater.inflate(R.layout.text_item, null);

        holder.imageView = (ImageView) v1.findViewById(R.id.img_theme);
        holder.textView = (TextView) v2.findViewById(R.id.text_theme);

        v1.setTag(holder);
        v2.setTag(holder);

        RequestOptions requestOptions = new RequestOptions();
        // The decoded bitmap is not written to Glide's disk cache.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(context).
                load(getImge(mFiles.get(position))).
                apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade()).
                into(holder.imageView);

        holder.textView.setText("Header");


        // AbsListView.LayoutParams is the type a ListView or GridView parent expects for its
        // children, and MATCH_PARENT on both axes fills the space the parent gives.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        v1.setLayoutParams(params);

        return v1;
    }

    /**
     * A null string throws NullPointerException, and malformed Base64 throws
     * IllegalArgumentException. Bytes that are not a decodable image make decodeByteArray return
     * null. Decoding runs on the calling thread, which is the UI thread when called from getView.
     */
    public static Bitmap getImge(String encodedImage) {

        // The string's characters become bytes in the platform default charset before Base64
        // decoding.
        byte[] decodedArray = Base64.decode(encodedImage.getBytes(), Base64.NO_PADDING);
        return BitmapFactory.decodeByteArray(decodedArray, 0, decodedArray.length);
    }
}
