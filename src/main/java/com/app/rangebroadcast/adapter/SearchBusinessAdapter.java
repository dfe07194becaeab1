/*
 * Shows businesses in a RecyclerView and narrows them by a case-insensitive name search. listData
 * holds every loaded item and listFilteredData holds what is shown. addAll resets both lists to
 * the new items, appendAll adds to both, and the ItemFilter from getFilter rebuilds
 * listFilteredData from listData. Each bound row shows the name, the address with the city, a
 * distance in metres or kilometres, an online or offline label with a matching tint, and a photo
 * loaded through Glide. A tap on a row hands its item to the listener given to the constructor.
 */
package com.app.rangebroadcast.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.module.BusinessByDistance.DataItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class SearchBusinessAdapter extends RecyclerView.Adapter<SearchBusinessAdapter.MyViewHolder> implements Filterable {

    /**
     * Every item loaded so far; the filter reads it and never changes it.
     */
    public List<DataItem> listData = new ArrayList<>();
    /**
     * Items currently shown; getItemCount and onBindViewHolder index into this list, not into
     * listData.
     */
    public List<DataItem> listFilteredData = new ArrayList<>();
    /**
     * One filter instance is made per adapter, and getFilter hands back that same object on each
     * call.
     */
    private ItemFilter mFilter = new ItemFilter();
    Context context;
    OnItemClickListener onViewItemsClickListener;

    public SearchBusinessAdapter(Context context, OnItemClickListener onViewItemsClickListener) {
        this.context = context;
        this.onViewItemsClickListener = onViewItemsClickListener;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    public void clearList() {
        listData = new ArrayList<>();
        listFilteredData = new ArrayList<>();
    }

    /**
     * Copies the items into fresh lists, so later changes to the caller's list do not reach the
     * adapter, and any search in effect is dropped because listFilteredData takes all items. A
     * null list throws inside the try and is only logged, leaving both lists empty.
     */
    public void addAll(List<DataItem> list) {
        try {
            listData = new ArrayList<>();
            listFilteredData = new ArrayList<>();
            listData.addAll(list);
            listFilteredData.addAll(list);
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * New items go straight into the shown list without being matched against the search text;
     * they pass through the search only when the filter next runs.
     */
    public void appendAll(List<DataItem> list) {
        try {
            // A new list, so a filter running on its worker thread keeps reading the one it took.
            listData = new ArrayList<>(listData);
            listData.addAll(list);
            listFilteredData.addAll(list);
            notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_near_business, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            final DataItem dataItem = listFilteredData.get(position);
            holder.tv_business_name.setText(dataItem.getName());
            holder.tv_business_address.setText(dataItem.getAddress() + " " + dataItem.getCity());
            // An empty distance hides tv_distance, so a reused row shows no earlier distance.
            if (!dataItem.getDistance().equals("")) {
                // An unparseable distance is logged and stays 0, which the branch below turns into
                // "0 meters away".
                double distanceValue = 0;
                try {
                    distanceValue = Double.parseDouble(dataItem.getDistance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The cast truncates: "3.7" gives "3 km away", while "0.45" takes the metres
                // branch and gives "450 meters away".
                int distanceInKms = (int) distanceValue;
                Log.e("distance", "business: " + dataItem.getName() + " distance: " + distanceInKms);
                String distance = "";
                // distances below one kilometre are shown in metres
                if (distanceValue < 1) {
                    distance = ((int) (distanceValue * 1000)) + " meters away";
                } else {
                    distance = distanceInKms + " km away";
                }
                holder.tv_distance.setVisibility(View.VISIBLE);
                holder.tv_distance.setText(distance);
            } else {
                holder.tv_distance.setVisibility(View.GONE);
            }

            // Only the exact string "1" counts as online; any other value shows Offline, with both
            // the label text and its drawable in the light text colour.
            if (dataItem.getOnlineStatus().equals("1")) {
                holder.tv_online_status.setText("Online");
                setTextViewDrawableColor(holder.tv_online_status, R.color.green_online);
                holder.tv_online_status.setTextColor(context.getResources().getColor(R.color.green_online));
            } else {
                holder.tv_online_status.setText("Offline");
                setTextViewDrawableColor(holder.tv_online_status, R.color.primary_text_light);
                holder.tv_online_status.setTextColor(context.getResources().getColor(R.color.primary_text_light));
            }
            // path stays empty when the item has no photo name; otherwise the photo name is
            // appended to a fixed image base.
            String path = "";
            if (dataItem.getPhotoUrl() != null && !dataItem.getPhotoUrl().equals(""))
                path = "http://business-images.example/img/business/" + dataItem.getPhotoUrl();

            // The placeholder shows while the photo loads, and fitCenter scales the image to fit
            // the view without cropping.
            RequestOptions requestOptions = new RequestOptions().fitCenter()
                    .placeholder(R.drawable.ic_placeholder);

            Glide.with(context).load(path).apply(requestOptions).into(holder.ic_nearby_business_image);

            // A new listener is set on each bind, so a recycled row reports the item it now shows
            // rather than its earlier one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewItemsClickListener.onClickViewItem(dataItem);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return listFilteredData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ic_nearby_business_image;
        public TextView tv_business_name, tv_business_address, tv_online_status, tv_distance;

        public MyViewHolder(View itemView) {
            super(itemView);

            ic_nearby_business_image = itemView.findViewById(R.id.ic_nearby_business_image);
            tv_business_name = itemView.findViewById(R.id.tv_business_name);
            tv_business_address = itemView.findViewById(R.id.tv_business_address);
            tv_online_status = itemView.findViewById(R.id.tv_online_status);
            tv_distance = itemView.findViewById(R.id.tv_distance);
        }
    }

    /**
     * Tints each non-null compound drawable of the view (left, top, right, bottom) with the colour
     * resource; SRC_IN keeps each drawable's shape and replaces its colours.
     */
    private void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(color), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    public interface OnItemClickListener {
        void onClickViewItem(DataItem dataItem);
    }

    /**
     * Keeps items whose name contains the search text, ignoring case. Filter runs performFiltering
     * on a worker thread and publishResults on the UI thread.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // An empty search text is contained in every name, so it brings back the full list.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<DataItem> list = listData;

            int count = list.size();
            final ArrayList<DataItem> nlist = new ArrayList<DataItem>(count);

            for (int i = 0; i < count; i++) {
                if (list.get(i).getName().toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list becomes the match list. For example, names Alpha and Beta with the
            // text "alp" leave only Alpha.
            listFilteredData = (ArrayList<DataItem>) results.values;
            notifyDataSetChanged();
        }

    }
}
