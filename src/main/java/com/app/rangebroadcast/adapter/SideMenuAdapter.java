/*
 * Builds the side menu rows from NavigationModel entries, showing each entry either as a group
 * heading or as a sub entry depending on its status. getItemViewType returns the menu type for
 * every position, so onCreateViewHolder always takes its menu branch and the cast to
 * MenuItemViewHolder in onBindViewHolder holds. A tap on a row goes, with its entry and position,
 * to the listener set through setClickListener.
 */
package com.app.rangebroadcast.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.module.NavigationModel;

import java.util.ArrayList;

public class SideMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;
    int view_type;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private OnMoreButtonClickListener onMoreButtonClickListener;
    private Context mContext;
    /**
     * Held by reference; getItemCount, getItem and the click handler all read it at the time they
     * are called.
     */
    private ArrayList<NavigationModel> mData;

    int codeAreaStringPosition;
    String codeAreaString;

    Typeface type1;
    Typeface type2;

    public SideMenuAdapter(Context context, ArrayList<NavigationModel> data, int view_type) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
        this.view_type = view_type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both branches inflate the same row layout and differ only in holder type; only the menu
        // branch is reached while getItemViewType returns a single value.
        if (viewType != MENU_ITEM_VIEW_TYPE) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_side_menu, parent, false);
            return new NativeExpressAdViewHolder(itemView);
        }
        else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_side_menu, parent, false);
            return new MenuItemViewHolder(itemView);
        }
    }

    public void setOnMoreButtonClickListener(OnMoreButtonClickListener onMoreButtonClickListener) {
        this.onMoreButtonClickListener = onMoreButtonClickListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder builds only MenuItemViewHolder for the one
        // view type in use.
        MenuItemViewHolder vh = (MenuItemViewHolder) holder;
        // Status 0 marks a sub entry, shown in the sub text; any other status, such as 1, shows
        // the name in the group text instead. Each branch hides the other text view.
        if (mData.get(position).getStatus() == 0) {
            vh.sub.setVisibility(View.VISIBLE);
            vh.sub.setText(String.valueOf(mData.get(position).getName()));
            vh.group.setVisibility(View.GONE);
            // A reused row may still carry a group row's background.
            vh.itemLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            vh.sub.setVisibility(View.GONE);
            vh.group.setVisibility(View.VISIBLE);
            vh.group.setText(String.valueOf(mData.get(position).getName()));
            // Group rows are shaded; sub rows are clear.
            vh.itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.gray_trnas));
        }
        vh.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so one set after binding still gets
                // taps, and taps are ignored while none is set.
                if (mOnItemClickListener != null) {
                    // position is the value captured at bind time, while the entry is fetched from
                    // mData when the tap happens.
                    mOnItemClickListener.onItemClick(v, mData.get(position), position);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns the NavigationModel at the position as an Object; an index out of range throws
     * IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        return mData.get(position);
    }

    public void setClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return MENU_ITEM_VIEW_TYPE;
    }


    public interface OnMoreButtonClickListener {
        void onItemClick(View view, NavigationModel obj, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, NavigationModel obj, int position);
    }

    public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        public LinearLayout itemLayout;
        public TextView sub;
        public TextView group;


        public MenuItemViewHolder(View view) {
            super(view);
            sub = view.findViewById(R.id.sub);
            group = view.findViewById(R.id.group);
            // Looked up on itemView, the same view passed to the constructor, and cast so
            // onBindViewHolder can set its background and click listener.
            itemLayout = (LinearLayout) itemView.findViewById(R.id.parent);

        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

        NativeExpressAdViewHolder(View view) {
            super(view);

        }
    }
}
