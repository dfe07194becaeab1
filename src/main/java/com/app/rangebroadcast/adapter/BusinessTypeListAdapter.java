/*
 * Lists business types for a single choice, keeping the chosen id and name in static fields of
 * SelectBusinessTypeActivity rather than in the adapter. Binding stores each row's id as the tag
 * of its check image and shows the check only when that tag equals the selected id. A tap either
 * moves the selection to the tapped row or, if that row is already selected, clears both fields to
 * empty strings. It then refreshes every row so the old check mark disappears.
 */
package com.app.rangebroadcast.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.activity.SelectBusinessTypeActivity;
import com.app.rangebroadcast.module.BusinessType.DataItem;

import java.util.List;

public class BusinessTypeListAdapter extends RecyclerView.Adapter<BusinessTypeListAdapter.BusinessTypeViewHolder> {



    LayoutInflater layoutInflater;
    List<DataItem> mBusinessTypesList;


    public BusinessTypeListAdapter( Context context,List<DataItem> mData) {

        layoutInflater = LayoutInflater.from(context);
        this.mBusinessTypesList = mData;
    }

    @Override
    public BusinessTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.businesstype_listitem, parent, false);

        return new BusinessTypeViewHolder (view);

    }


    @Override
    public void onBindViewHolder(final BusinessTypeViewHolder holder, final int position) {
        holder.tvName.setText(mBusinessTypesList.get(position).getName());
        // The tag carries the id to the click handler, which compares it with the current
        // selection.
        holder.mIvCheck.setTag(mBusinessTypesList.get(position).getId());
        // If the comparison throws, for example because the selected id is null, the trace is
        // printed and the check keeps whatever visibility the recycled row already had.
        try {
            if ( SelectBusinessTypeActivity.selectedBusinessTypeID.equals(holder.mIvCheck.getTag().toString())) {
                holder.mIvCheck.setVisibility(View.VISIBLE);
            } else {
                holder.mIvCheck.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }



    @Override
    public int getItemCount() {
        return mBusinessTypesList.size();
    }


    class BusinessTypeViewHolder extends RecyclerView.ViewHolder   implements View.OnClickListener{
        TextView tvName;
        RelativeLayout mainRelativeLayout;
        ImageView mIvCheck;

        public BusinessTypeViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            mainRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
            mIvCheck = (ImageView) itemView.findViewById(R.id.iv_check);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            Log.e("selectedCuisinesID",SelectBusinessTypeActivity.selectedBusinessTypeID );
            // Example: with type 5 selected, tapping type 7 makes 7 the selection and redraws all
            // rows; tapping 7 again clears the selection, leaving no row checked.
            if(!(SelectBusinessTypeActivity.selectedBusinessTypeID).equals(mIvCheck.getTag().toString())){
                Log.e("change selected Id",mBusinessTypesList.get(getLayoutPosition()).getId());
                SelectBusinessTypeActivity.selectedBusinessTypeID = mBusinessTypesList.get(getLayoutPosition()).getId();
                SelectBusinessTypeActivity.selectedBusinessTypeName = mBusinessTypesList.get(getLayoutPosition()).getName();
               // A full refresh is used because the previously checked row's position is not
               // tracked, so that row can't be updated on its own.
               notifyDataSetChanged();


            }else {
                Log.e("same selected again, remove selected",mBusinessTypesList.get(getLayoutPosition()).getId());
                SelectBusinessTypeActivity.selectedBusinessTypeID = "";
                SelectBusinessTypeActivity.selectedBusinessTypeName = "";
                notifyDataSetChanged();
            }
        }
    }
}
