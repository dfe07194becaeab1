/*
 * Lists the chosen business types as rows that share one look, each showing the type's name in
 * white text on the accent colour. The adapter keeps the list passed to its constructor rather
 * than a copy. The row count and names therefore follow that list, though RecyclerView redraws
 * rows only when the adapter is notified.
 */
package com.app.rangebroadcast.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.module.BusinessType.DataItem;

import java.util.ArrayList;

public class SelectedBusinessTypeListAdapter extends RecyclerView.Adapter<SelectedBusinessTypeListAdapter.ViewHolder> {

    Activity context;
    /**
     * The caller's own list; getItemCount and onBindViewHolder read it at the time they are
     * called.
     */
    private ArrayList<DataItem> mCategoryLists;

    // data is passed into the constructor
    public SelectedBusinessTypeListAdapter(Activity context, ArrayList<DataItem> categoryLists) {
        this.context = context;
        this.mCategoryLists = categoryLists;
    }

    // inflates the row layout from xml when needed
    @Override
    public SelectedBusinessTypeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.category_list_item_selected, parent, false);
        return new SelectedBusinessTypeListAdapter.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(SelectedBusinessTypeListAdapter.ViewHolder holder, int position) {
        // Both colours are set on each bind, so every row, whether new or reused, gets the accent
        // background and white text.
        holder.businessTypeTextView.setText(mCategoryLists.get(position).getName());
        holder.businessTypeTextView.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        holder.businessTypeTextView.setTextColor(context.getResources().getColor(R.color.white));

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mCategoryLists.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView businessTypeTextView;


        public ViewHolder(View itemView) {
            super(itemView);

            businessTypeTextView = itemView.findViewById(R.id.businessTypeTextView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }

    }

    public void onItemSelect(Integer position) {

    }

}
