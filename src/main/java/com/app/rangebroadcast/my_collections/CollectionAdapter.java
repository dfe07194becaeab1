/*
 * Shows a grid of saved media files as thumbnails, each tile loaded from a file path through a
 * content URI and drawn by Glide. The owner passes in a list of absolute paths, and the adapter
 * reads from that same list, so it reports its size and binds each position to one path. Any path
 * containing ".mp4" also gets a video badge on its tile.
 */
package com.app.rangebroadcast.my_collections;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.rangebroadcast.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the caller's list itself, not a copy, so sorting or changing that list changes what the
 * grid shows.
 */
class CollectionAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> mFiles;

    CollectionAdapter(Context context, ArrayList<String> files) {
        this.context = context;
        mFiles = files;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new tile is inflated on every call, whatever convertView holds, so each tile starts
        // from the layout's initial state.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolderItem viewHolderItem = new ViewHolderItem();
        View v = inflater.inflate(R.layout.collection_grid_item, null);
        viewHolderItem.imageView = (ImageView) v.findViewById(R.id.img_theme);
        ImageView isVideoImageView = (ImageView)v.findViewById(R.id.isVideo);
        v.setTag(viewHolderItem);
        String file=mFiles.get(position);
        // The match is on the substring anywhere in the path, so "/a/clip.mp4" shows the badge and
        // "/a/x.jpg" does not.
        if (file.contains(".mp4")){
            isVideoImageView.setVisibility(View.VISIBLE);
        }
        // The authority is the package name plus ".provider". FileProvider throws
        // IllegalArgumentException if no provider with that authority covers the file's folder.
        Uri uri = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".provider", new File(file));
        RequestOptions requestOptions = new RequestOptions();
        // Loads skip Glide's disk cache, so each new load decodes the file from storage again.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(context).load(uri)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(viewHolderItem.imageView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // GridView children need AbsListView.LayoutParams, so the linear params are copied into
        // that type. The tile fills its grid cell both ways.
        v.setLayoutParams(new AbsListView.LayoutParams(params));
        return v;
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives no item object for any position. The owner reads its own path list by index
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class ViewHolderItem {
        ImageView imageView;
    }
}
