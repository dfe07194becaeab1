package com.app.rangebroadcast.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.activity.MainActivity;
import com.app.rangebroadcast.database.DataBaseHelper;
import com.app.rangebroadcast.fragment.Chat;
import com.app.rangebroadcast.module.Contact;
import com.app.rangebroadcast.util.Prefs;

import java.util.ArrayList;

/**
 * Lists the saved chat contacts (module.Contact rows from the local database) in
 * contact_chat_view rows. openChat opens the chat with the number in the package stored in Prefs
 * "package"; delete removes the contact from the database and from the list.
 */
public class ContactChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<Contact> mData;

    public ContactChatAdapter(Context context, ArrayList<Contact> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override // RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MenuItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_chat_view, viewGroup, false));
    }

    @Override // RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) viewHolder;
        menuItemHolder.name.setText(String.valueOf(this.mData.get(position).getName()));
        menuItemHolder.number.setText(String.valueOf(this.mData.get(position).getNumber()));
        // The holder's current position is read at tap time, so rows removed above it do not
        // shift the wrong contact into the click.
        menuItemHolder.send_message.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int pos = menuItemHolder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                String number = ContactChatAdapter.this.mData.get(pos).getNumber();
                MainActivity.openWhatsApp(ContactChatAdapter.this.mContext, number.replaceAll("[+]", ""), Prefs.getString("package", ""));
            }
        });
        menuItemHolder.delete_contact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int pos = menuItemHolder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                new DataBaseHelper(ContactChatAdapter.this.mContext).removeContactByIdCat(ContactChatAdapter.this.mData.get(pos).getId());
                ContactChatAdapter.this.mData.remove(pos);
                notifyItemRemoved(pos);
                notifyItemRangeChanged(pos, ContactChatAdapter.this.mData.size());
                // The last row gone: Chat rebuilds its list and shows its empty view.
                if (ContactChatAdapter.this.mData.isEmpty()) {
                    Chat.adapterAllChatContacts(ContactChatAdapter.this.mContext);
                }
            }
        });
    }

    @Override // RecyclerView.Adapter
    public int getItemCount() {
        return this.mData.size();
    }

    public class MenuItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView delete_contact;
        public TextView name;
        public TextView number;
        public ImageView send_message;

        public MenuItemViewHolder(View view) {
            super(view);
            this.send_message = (ImageView) view.findViewById(R.id.openChat);
            this.delete_contact = (ImageView) view.findViewById(R.id.delete);
            this.name = (TextView) view.findViewById(R.id.name);
            this.number = (TextView) view.findViewById(R.id.num);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
