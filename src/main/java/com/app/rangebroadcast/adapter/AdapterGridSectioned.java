/*
 * Shows a mixed list of section headers and Base64-encoded images in a staggered grid, where each
 * SectionImage's section flag picks both the row layout and whether the row spans every column.
 * getItemViewType maps the flag to a view type, onCreateViewHolder inflates the matching holder,
 * and onBindViewHolder either sets the header title or decodes the image string and hands the
 * bytes to Glide. Taps on image rows go to the listener set through setOnItemClickListener, if one
 * is set.
 */
package com.app.rangebroadcast.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.module.SectionImage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class AdapterGridSectioned extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder treats any value other than
     * VIEW_ITEM as a section.
     */
    private final int VIEW_ITEM = 2;
    private final int VIEW_SECTION = 0;

    private OnItemClickListener mOnItemClickListener;

    private List<SectionImage> items = new ArrayList<>();

    private Context ctx;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterGridSectioned(Context context, List<SectionImage> items) {
        // Keeps the caller's list itself, not a copy, so the caller's later edits show up once the
        // adapter is notified.
        this.items = items;
        ctx = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mystories_item, parent, false);
            viewHolder = new OriginalViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false);
            viewHolder = new SectionViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final SectionImage c = items.get(position);

        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            // The image field holds the picture as Base64 text; it is decoded to raw bytes on
            // every bind, and Glide then decodes those bytes into the drawable.
            byte[] imageAsBytes = Base64.decode(c.image.getBytes(), Base64.NO_PADDING);

            RequestOptions requestOptions = new RequestOptions();
            // Disk caching is turned off for these byte loads, and the cross-fade animates the
            // picture in once Glide has it ready.
            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);

            Glide.with(ctx).load(imageAsBytes).apply(requestOptions)

                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(view.image);

            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is optional; with none set a tap does nothing, and the position
                    // passed is the one captured at bind time.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, c, position);
                    }


                }
            });

        } else {
            SectionViewHolder view = (SectionViewHolder) holder;
            view.title_section.setText(c.title);
        }

        // Headers stretch across all columns and images take one column; the cast assumes the
        // RecyclerView uses a StaggeredGridLayoutManager, whose children carry these layout
        // params.
        if (c.section) {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        } else {
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(false);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        SectionImage c = items.get(position);
        return c.section ? VIEW_SECTION : VIEW_ITEM;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, SectionImage obj, int pos);
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView title_section;

        public SectionViewHolder(View itemView) {
            super(itemView);
            title_section = (TextView) itemView.findViewById(R.id.title_section);
        }
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.img_view);
            lyt_parent = v.findViewById(R.id.lyout_parent);
        }
    }

    /**
     * Decodes the same Base64 form into a Bitmap synchronously; BitmapFactory returns null when
     * the bytes are not a recognizable image.
     */
    public static Bitmap getImge(String encodedImage) {

        byte[] imageAsBytes = Base64.decode(encodedImage.getBytes(), Base64.NO_PADDING);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

    }

}
