/*
 * Shows a list of withdrawal transactions in a RecyclerView, one row per TransactionModel, with
 * the referral id, payment method, rupee amount, date and a status badge. Each time a row is
 * bound, it also queries Firestore's PilotAccounts collection for the account whose referralCode
 * matches the transaction. When that query returns, the row fills in the account's name and loads
 * its image through Glide. Taps on the row and on its approve, reject and delete buttons go to
 * whichever listener has been set for that action, and an unset listener makes the tap do nothing.
 * The adapter reads the caller's list on every bind and count.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.module.TransactionModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;

public class WithdrawlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only the reference to the caller's list is kept, so rows and getItemCount follow whatever
     * the caller later puts into that same list.
     */
    private List<TransactionModel> mTransactionList;
    /**
     * Each of the four listeners stays null until its setter is called, and every click handler
     * checks for null before calling it.
     */
    private WithdrawlAdapter.OnApproveButtonClickListener onApproveButtonClickListener = null;
    private WithdrawlAdapter.OnRejectButtonClickListener onRejectButtonClickListener = null;
    private WithdrawlAdapter.OnDellButtonClickListener onDellButtonClickListener = null;
    OnItemClickListener onItemClickListener = null;
    /**
     * Used to look up the status tint colours and as the Glide context when pilot images load.
     */
    private Context  context;
    public interface OnApproveButtonClickListener {
        void OnItemClick(TransactionModel transactionModel);
    }
    public interface OnRejectButtonClickListener {
        void OnItemClick(TransactionModel transactionModel);
    }

    public interface OnItemClickListener {
        void OnItemClick(TransactionModel transactionModel);
    }
    public interface OnDellButtonClickListener {
        void OnItemClick(TransactionModel transactionModel);
    }

    private static final int ITEM_VIEW_TYPE = 0;
    private static final int AD_VIEW_TYPE = 1;

    /**
     * Holds the views of one listitem_withdrawl row, looked up once when the row is created so
     * that binding does not search the layout again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name,tv_email_address,tv_method,tv_amount,tv_date;
        public Button btn_status;
        public ImageButton btn_approve,btn_reject,btn_del;
        public RelativeLayout itemview;
        public ImageView ic_business_image;

        public ItemViewHolder(View view) {
            super(view);
            ic_business_image=view.findViewById(R.id.ic_nearby_business_image);
            tv_name=view.findViewById(R.id.tv_name);
            tv_email_address=view.findViewById(R.id.tv_email_address);
            tv_method=view.findViewById(R.id.tv_method);
            tv_amount=view.findViewById(R.id.tv_amount);
            tv_date=view.findViewById(R.id.tv_date);
            btn_approve=view.findViewById(R.id.btn_approve);
            btn_reject=view.findViewById(R.id.btn_reject);
            btn_status=view.findViewById(R.id.btn_status);
            btn_del=view.findViewById(R.id.btn_del);
            // itemview is the layout_item child that takes row taps, which is distinct from the
            // holder's own itemView that carries the tag set during binding.
            itemview=view.findViewById(R.id.layout_item);
        }
    }
    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
        NativeExpressAdViewHolder(View view) {
            super(view);
        }
    }

    public WithdrawlAdapter(List<TransactionModel> transactionList, Context context) {
        this.mTransactionList = transactionList;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same row type, so each holder built in onCreateViewHolder is an
        // ItemViewHolder, and the cast in onBindViewHolder depends on this.
        return ITEM_VIEW_TYPE;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_VIEW_TYPE:
                View menuItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_withdrawl, parent, false);
                return new ItemViewHolder(menuItemLayoutView);
            case AD_VIEW_TYPE:
                default:
                    View nativeExpressLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_withdrawl, parent, false);
                    return new NativeExpressAdViewHolder(nativeExpressLayoutView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder menuItemHolder = (ItemViewHolder) holder;
        menuItemHolder.tv_email_address.setText(mTransactionList.get(position).getReferral_id());
        menuItemHolder.tv_method.setText(mTransactionList.get(position).getPayment_method());
        // The amount is shown with a rupee sign in front, so an amount of 500 displays as ₹500.
        menuItemHolder.tv_amount.setText("₹"+mTransactionList.get(position).getAmount());
        menuItemHolder.tv_date.setText(mTransactionList.get(position).getDate());
        // Status is compared as text: "1" is paid with no tint, "2" is rejected in red and "0" is
        // pending in yellow, all on the same dark rounded background. Any other value leaves the
        // button's text and background as this reused row last showed them.
        if(mTransactionList.get(position).getStatus().equals("1")){
            menuItemHolder.btn_status.setText("PAID");
            menuItemHolder.btn_status.setBackgroundResource(R.drawable.btn_rounded_dark);
            // A reused row may still carry the red or yellow tint of another status.
            menuItemHolder.btn_status.setBackgroundTintList(null);
        }
        else if(mTransactionList.get(position).getStatus().equals("2")){
            menuItemHolder.btn_status.setText("REJECTED");
            menuItemHolder.btn_status.setBackgroundResource(R.drawable.btn_rounded_dark);
            menuItemHolder.btn_status.setBackgroundTintList(context.getColorStateList(R.color.myRed));
        }else if(mTransactionList.get(position).getStatus().equals("0")){
            menuItemHolder.btn_status.setText("PENDING");
            menuItemHolder.btn_status.setBackgroundResource(R.drawable.btn_rounded_dark);
            menuItemHolder.btn_status.setBackgroundTintList(context.getColorStateList(R.color.yellow));
        }
        // Look up the pilot's name and image by referral code
        FirebaseFirestore database= FirebaseFirestore.getInstance();
        // One query runs on every bind. Each matching document overwrites the name and image, so
        // the last one wins. With no match or a failed task, both views keep their earlier
        // contents. The row remembers which request it shows now, so a query that finishes after
        // the row was bound again leaves it alone.
        final TransactionModel transaction = mTransactionList.get(position);
        // The callback compares the tag by reference, so a different TransactionModel object
        // counts as a new binding even if its fields are equal.
        menuItemHolder.itemView.setTag(transaction);
        database.collection("PilotAccounts").whereEqualTo("referralCode",mTransactionList.get(position).getReferral_id()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                if (task.isSuccessful() && menuItemHolder.itemView.getTag() == transaction) {
                    for (DocumentSnapshot document:task.getResult()) {
                        String name=document.getString("name");
                        String imgUrl=document.getString("image");
                        menuItemHolder.tv_name.setText(name);
                        // The listener only logs and returns false, so Glide still applies its
                        // usual handling and puts the loaded image or failure state into the view.
                        Glide.with(context)
                                .load(imgUrl).
                                listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        Log.e("onLoadFailed", "fail");
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        Log.e("onResourceReady", "onResourceReady");

                                        return false;
                                    }
                                }).
                                into(menuItemHolder.ic_business_image);
                    }
                }
                // An empty but successful result is only logged, and a failed task logs nothing
                // here.
                if(task.isSuccessful() && task.getResult().size()==0){
                    Log.e("RadarPilot","User not Exists");
                }

            }
        });
        // Each handler keeps the position from this bind and, on a tap, passes whatever
        // transaction is at that index in the list at that moment.
        menuItemHolder.itemview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null) {
                    onItemClickListener.OnItemClick(mTransactionList.get(position));
                }
            }
        });
        menuItemHolder.btn_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onApproveButtonClickListener != null) {
                    onApproveButtonClickListener.OnItemClick(mTransactionList.get(position));
                }
            }
        });
        menuItemHolder.btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onRejectButtonClickListener != null) {
                    onRejectButtonClickListener.OnItemClick(mTransactionList.get(position));
                }
            }
        });
        menuItemHolder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onDellButtonClickListener != null) {
                    onDellButtonClickListener.OnItemClick(mTransactionList.get(position));
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list shows no rows.
        return mTransactionList.size();
    }

    /**
     * Tints every non-null compound drawable of the text view with the given colour resource,
     * using SRC_IN so that each drawable's shape is kept and only its colour changes.
     */
    private void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(color), PorterDuff.Mode.SRC_IN));
            }
        }
    }
    /**
     * Each setter replaces any earlier listener, and passing null turns that action off again.
     */
    public void setOnApproveButtonClickListener(WithdrawlAdapter.OnApproveButtonClickListener listener) {
        onApproveButtonClickListener = listener;
    }
    public void setOnRejectButtonClickListener(WithdrawlAdapter.OnRejectButtonClickListener listener) {
        onRejectButtonClickListener = listener;
    }
    public void setOnDellButtonClickListener(WithdrawlAdapter.OnDellButtonClickListener listener) {
        onDellButtonClickListener = listener;
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

}
