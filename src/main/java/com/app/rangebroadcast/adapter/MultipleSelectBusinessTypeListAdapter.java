package com.app.rangebroadcast.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.activity.FilterBusinessActivity;
import com.app.rangebroadcast.module.BusinessType.DataItem;

import java.util.ArrayList;

/**
 * Multi-select list of business types (mode 0) or payment types (mode 1); the caller picks the
 * list, so mode changes nothing here. The selection is the caller's own list of ids, edited in
 * place. The Activity passed in must be a FilterBusinessActivity or the casts fail.
 */
public class MultipleSelectBusinessTypeListAdapter extends RecyclerView.Adapter<MultipleSelectBusinessTypeListAdapter.ViewHolder> {
    private ArrayList<DataItem> mCategoryLists;
    private ArrayList<String> selectedIds;
    Activity context;

    public MultipleSelectBusinessTypeListAdapter(Activity activity, ArrayList<DataItem> categoryLists, ArrayList<String> selectedIds, int mode) {
        context = activity;
        mCategoryLists = categoryLists;
        this.selectedIds = selectedIds;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.businessTypeTextView.setText(mCategoryLists.get(position).getName());
        // INVISIBLE keeps the mark's space so names stay aligned.
        if (selectedIds.contains(mCategoryLists.get(position).getId())) {
            holder.rightMarkImageView.setVisibility(View.VISIBLE);
        } else {
            holder.rightMarkImageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mCategoryLists.size();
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
            int position = getAdapterPosition();
            // A tap toggles the row: a selected id is removed, otherwise it is added.
            String id = mCategoryLists.get(position).getId();
            if (selectedIds.contains(id)) {
                selectedIds.remove(id);
            } else {
                selectedIds.add(id);
            }
            notifyItemChanged(position);
            // Done is shown while something is selected.
            if (selectedIds.size() > 0) {
                ((FilterBusinessActivity) context).showDoneButton();
            } else {
                ((FilterBusinessActivity) context).hideDoneButton();
            }
        }
    }
}
