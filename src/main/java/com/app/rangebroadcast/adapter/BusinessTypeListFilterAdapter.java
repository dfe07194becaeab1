/*
 * Drives a business-type filter list whose rows toggle entries in a list shared through
 * SearchBusinessActivity, and keeps a second adapter, the one showing the chosen types, in step
 * with it. Binding checks each row's id against that shared list to show or hide the check mark. A
 * tap adds or removes the row's type and then calls notifyDataSetChanged on both adapters, so both
 * lists redraw from the same shared state.
 */
package com.app.rangebroadcast.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.activity.SearchBusinessActivity;
import com.app.rangebroadcast.module.BusinessType.DataItem;

import java.util.List;

/**
 * Multi-select list of business types. The selection is the static
 * SearchBusinessActivity.selectedBusinessTypeArrayList, read through its static helpers.
 */
public class BusinessTypeListFilterAdapter extends RecyclerView.Adapter<BusinessTypeListFilterAdapter.ViewHolder> {
    private List<DataItem> mCategoryLists;
    Activity context;
    /**
     * Adapter for the list of chosen types; it is refreshed after every change made here.
     */
    SelectedBusinessTypeListAdapter selectedBusinessTypeListAdapter;

    public BusinessTypeListFilterAdapter(Activity activity, List<DataItem> categoryLists, SelectedBusinessTypeListAdapter selectedBusinessTypeListAdapter) {
        context = activity;
        mCategoryLists = categoryLists;
        this.selectedBusinessTypeListAdapter = selectedBusinessTypeListAdapter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.businessTypeTextView.setText(mCategoryLists.get(position).getName());

        // The size test skips the id lookup when nothing is selected, and INVISIBLE rather than
        // GONE keeps the mark's space in the row layout.
        if (SearchBusinessActivity.selectedBusinessTypeArrayList.size() > 0) {
            if (SearchBusinessActivity.containsKey(mCategoryLists.get(position).getId())) {
                holder.rightMarkImageView.setVisibility(View.VISIBLE);
            } else {
                holder.rightMarkImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.rightMarkImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mCategoryLists.size();
    }

    public void onItemSelect(Integer selected) {
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView businessTypeTextView;
        ImageView rightMarkImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            businessTypeTextView = (TextView) itemView.findViewById(R.id.businessTypeTextView);
            rightMarkImageView = (ImageView) itemView.findViewById(R.id.rightMarkImageView);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // at most two business types can be selected; once full, only deselection is allowed
            if (SearchBusinessActivity.selectedBusinessTypeArrayList.size() < 2) {
                // A row already in the selection is removed by id; otherwise a new DataItem
                // holding only the row's id and name is appended, so the shared list holds copies
                // rather than the row objects.
                if (SearchBusinessActivity.containsKey(mCategoryLists.get(getAdapterPosition()).getId())) {
                    SearchBusinessActivity.removeByKey(mCategoryLists.get(getAdapterPosition()).getId());
                    notifyDataSetChanged();
                    selectedBusinessTypeListAdapter.notifyDataSetChanged();

                } else {
                    DataItem dataItem = new DataItem();
                    dataItem.setId(mCategoryLists.get(getAdapterPosition()).getId());
                    dataItem.setName(mCategoryLists.get(getAdapterPosition()).getName());
                    SearchBusinessActivity.selectedBusinessTypeArrayList.add(dataItem);
                    notifyDataSetChanged();
                    selectedBusinessTypeListAdapter.notifyDataSetChanged();
                }
            } else {
                // Example: after two types are chosen, tapping a third lands here and changes
                // nothing, while tapping either chosen type removes it and lets the next tap add
                // again.
                if (SearchBusinessActivity.containsKey(mCategoryLists.get(getAdapterPosition()).getId())) {
                    SearchBusinessActivity.removeByKey(mCategoryLists.get(getAdapterPosition()).getId());
                    notifyDataSetChanged();
                    selectedBusinessTypeListAdapter.notifyDataSetChanged();
                }
            }


        }
    }
}
