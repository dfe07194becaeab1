/*
 * Binds each SimpleContact in the given list to a contact_chat_view row showing its name and
 * number. The list is stored by reference, not copied. A long press on a row copies that number to
 * the system clipboard and shows a toast. A tap on the row's delete icon passes the contact and
 * its position to the listener registered through setClickListener; with no listener set, the tap
 * does nothing.
 */
package com.app.rangebroadcast.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.module.SimpleContact;

import java.util.ArrayList;

public class CaptureListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;
    int viewtype;
    /**
     * Starts at 0 and is what getItemViewType reports for every row; onBindViewHolder attaches the
     * long-press copy only while it is 0.
     */
    int MENU_ITEM_VIEW_TYPE = 0;
    private Context mContext;
    private ArrayList<SimpleContact> mData;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public CaptureListAdapter(Context context, ArrayList<SimpleContact> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row gets a MenuItemViewHolder whatever viewType is, which is what lets
        // onBindViewHolder cast without a check.
        return new MenuItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_chat_view, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) viewHolder;
        if (this.MENU_ITEM_VIEW_TYPE == 0) {
            menuItemHolder.name.setText(String.valueOf(this.mData.get(position).getName()));
            menuItemHolder.number.setText(String.valueOf(this.mData.get(position).getNumber()));
            // The listener keeps the position from bind time and reads mData at that index when
            // pressed; returning true consumes the long press, so no click follows it.
            menuItemHolder.contactItem.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    String number = CaptureListAdapter.this.mData.get(position).getNumber();
                    ClipboardManager clipboardManager = (ClipboardManager) CaptureListAdapter.this.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Number", number));
                    Toast.makeText(CaptureListAdapter.this.mContext, "Phone number copied", Toast.LENGTH_LONG).show();
                    return true;
                }
            });
        }
        // Set on every bind, outside the view-type check, so delete is wired for each row; the
        // listener receives the contact read from mData at the bound position.
        menuItemHolder.delete_contact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (CaptureListAdapter.this.mOnItemClickListener != null) {
                    CaptureListAdapter.this.mOnItemClickListener.onItemClick(view, CaptureListAdapter.this.mData.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    /**
     * Returns the raw list element; an index outside 0..size-1 throws from ArrayList.get.
     */
    public Object getItem(int i) {
        return this.mData.get(i);
    }

    public void setClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return MENU_ITEM_VIEW_TYPE;
    }

    public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public ImageView delete_contact;
        public TextView name;
        public TextView number;
        public ImageView send_message;
        public LinearLayout contactItem;

        public MenuItemViewHolder(View view) {
            super(view);
            this.send_message = (ImageView) view.findViewById(R.id.openChat);
            this.delete_contact = (ImageView) view.findViewById(R.id.delete);
            this.name = (TextView) view.findViewById(R.id.name);
            this.number = (TextView) view.findViewById(R.id.num);
            this.contactItem = (LinearLayout) view.findViewById(R.id.contact_item);
        }

        /**
         * Returning true reports the long press as handled.
         */
        public boolean onLongClick(View view) {
            return true;
        }
    }

    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
        NativeExpressAdViewHolder(View view) {
            super(view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, SimpleContact contact, int position);
    }
}
