/*
 * Binds each Contact's name and number as text and wires two buttons per row. The send button
 * reads the number when tapped, strips plus signs and passes it to MainActivity.openWhatsApp. The
 * delete button removes the contact from the database by id and asks Chat.adapterAllChatContacts
 * to rebuild the list, so this adapter never edits mData itself.
 */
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
    /**
     * Kept as the list passed in; the row count always follows its size.
     */
    private ArrayList<Contact> mData;

    public ContactChatAdapter(Context context, ArrayList<Contact> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself.
        return new MenuItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_chat_view, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) viewHolder;
        // String.valueOf shows a null name or number as the text "null".
        menuItemHolder.name.setText(String.valueOf(this.mData.get(position).getName()));
        menuItemHolder.number.setText(String.valueOf(this.mData.get(position).getNumber()));
        menuItemHolder.send_message.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The number is read at tap time from the entry at the position this row was bound
                // with.
                String number = ContactChatAdapter.this.mData.get(position).getNumber();
                MainActivity.openWhatsApp(ContactChatAdapter.this.mContext, number.replaceAll("[+]", ""), Prefs.getString("package", ""));
            }
        });
        // Delete removes the contact and reloads the list, as the capture list does, so every row
        // is bound again with its new position.
        menuItemHolder.delete_contact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A new DataBaseHelper is built on the adapter's context for each delete.
                new DataBaseHelper(ContactChatAdapter.this.mContext).removeContactById(ContactChatAdapter.this.mData.get(position).getId());
                Chat.adapterAllChatContacts(ContactChatAdapter.this.mContext);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    /**
     * Looks up the row's views once, so binding only sets text and listeners.
     */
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

    /**
     * Callback shape for a row tap, carrying the tapped view and its position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
