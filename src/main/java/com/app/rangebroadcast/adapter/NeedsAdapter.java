package com.app.rangebroadcast.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.module.AddProfile;
import com.app.rangebroadcast.module.NeedModel;
import com.app.rangebroadcast.util.Prefs;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists profiles with a need: the person's name, the need's title and description (the profile's
 * "needs" JSON read as a NeedModel) and the distance from the stored device location.
 */
public class NeedsAdapter extends RecyclerView.Adapter<NeedsAdapter.MenuItemViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    private ArrayList<AddProfile> mData;

    public NeedsAdapter(Context context, ArrayList<AddProfile> profiles, int view_type) {
        this.mData = profiles;
    }

    @Override
    public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.needs_listitem, parent, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuItemViewHolder holder, final int position) {
        final AddProfile profile = mData.get(position);
        holder.tv_name.setText(profile.getName());
        // Needs only lists profiles whose needs parse, so the model is not null here.
        NeedModel need = new Gson().fromJson(profile.getNeeds(), NeedModel.class);
        holder.tv_title.setText(need.getTitel());
        holder.tv_dec.setText(need.getDec());
        // Same rule as BusinessesAdapter: the stored location, rounded to one decimal km.
        double lat = Double.parseDouble(Prefs.getString("latitude", "0.0"));
        double lon = Double.parseDouble(Prefs.getString("longitude", "0.0"));
        Double distance = Double.valueOf(String.format(Locale.US, "%.1f", BusinessesAdapter.distance(lat, lon, profile.getLatitude(), profile.getLongitude(), "K")));
        holder.tv_distance.setText(distance + " Km Away");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, profile, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setClickListener(OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, AddProfile p, int position);
    }

    public class MenuItemViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name, tv_title, tv_dec, tv_distance;

        public MenuItemViewHolder(View v) {
            super(v);
            tv_name = (TextView) v.findViewById(R.id.tv_need_person);
            tv_title = (TextView) v.findViewById(R.id.tv_need_title);
            tv_dec = (TextView) v.findViewById(R.id.tv_need_dec);
            tv_distance = (TextView) v.findViewById(R.id.tv_need_distance);
        }
    }
}
