/*
 * Binds a list of AddBusinessModel records into business rows showing name, category, a shortened
 * address, range status, a verification mark, distance from the device and a photo. The photo is
 * found in two steps: its file name is turned into a download URL through Firebase Storage, and
 * Glide then loads that URL, with a placeholder shown until then. Distance comes from the static
 * distance method, using the latitude and longitude saved in Prefs and the business's coordinates.
 * Row taps go to the listener given to setClickListener, with the record and its bind position.
 */
package com.app.rangebroadcast.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.module.AddBusinessModel;
import com.app.rangebroadcast.util.Prefs;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Provide views to RecyclerView with data from mData.
 */
public class BusinessesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType always returns MENU_ITEM_VIEW_TYPE, so every holder is built as a
     * MenuItemViewHolder, which the cast at the top of onBindViewHolder depends on.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Supplied by the creating screen; the only value binding checks is 3, which hides the
     * verification mark.
     */
    int view_type;
    int codeAreaStringPosition;
    String codeAreaString;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<AddBusinessModel> mData;
    Typeface type1,type2;
    public BusinessesAdapter( Context context,ArrayList<AddBusinessModel> businessesFragmentList ,int view_type) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mData = businessesFragmentList;
        this.view_type = view_type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_business, parent, false);
                return new MenuItemViewHolder(view);
            case NATIVE_EXPRESS_AD_VIEW_TYPE:
                // fall through
            default:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_business, parent, false);
                return new NativeExpressAdViewHolder(view1);
        }


    }

    private OnMoreButtonClickListener onMoreButtonClickListener;

    public void setOnMoreButtonClickListener(final OnMoreButtonClickListener onMoreButtonClickListener) {
        this.onMoreButtonClickListener = onMoreButtonClickListener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;


        menuItemHolder.tv_business_name.setText(mData.get(position).getBusinessName());
        menuItemHolder.tv_category.setText(String.valueOf(mData.get(position).getBusinesstypeName()));
        String businessAddress = mData.get(position).getBusinessAddress();

        // Addresses over 80 characters are cut to their first 80 plus two dots, so a 100-character
        // address shows as 82 characters.
        if(businessAddress.length() >80){
            menuItemHolder.tv_business_address.setText(businessAddress.substring(0,80)+"..");
        }else{
            menuItemHolder.tv_business_address.setText(businessAddress);
        }
        // Online status is compared as the string "1", and any other value shows Off Range; the
        // text color and the tint of its compound drawables are set together so the icon and the
        // label match.
        if(mData.get(position).getOnlineStatus().equals("1")){
            menuItemHolder.tv_online_status.setText("On Range");
            setTextViewDrawableColor(menuItemHolder.tv_online_status,R.color.online);
            menuItemHolder.tv_online_status.setTextColor(mContext.getResources().getColor(R.color.online));
        }else {
            menuItemHolder.tv_online_status.setText("Off Range");
            setTextViewDrawableColor(menuItemHolder.tv_online_status,R.color.primary_text_light);
            menuItemHolder.tv_online_status.setTextColor(mContext.getResources().getColor(R.color.primary_text_light));
        }
        // Status 1 shows the verification badge, 0 hides the mark and 2 shows an info icon; any
        // other value leaves the mark as the recycled row had it.
        if(mData.get(position).getStatus()==1){
            menuItemHolder.iv_verify.setVisibility(View.VISIBLE);
            menuItemHolder.iv_verify.setImageResource(R.drawable.ic_varification_badge);
        }else if (mData.get(position).getStatus()==0) {
            menuItemHolder.iv_verify.setVisibility(View.GONE);
        }else if (mData.get(position).getStatus()==2) {
            menuItemHolder.iv_verify.setVisibility(View.VISIBLE);
            menuItemHolder.iv_verify.setImageResource(R.drawable.ic_info_black_24dp);
        }
       if(view_type ==3){
            menuItemHolder.iv_verify.setVisibility(View.GONE);
        }
        // The device position is read from Prefs as strings; when none is saved, the default 0.0
        // puts the starting point at latitude 0, longitude 0.
        double lat = Double.parseDouble(Prefs.getString("latitude","0.0"));
        double lon = Double.parseDouble(Prefs.getString("longitude","0.0"));
        // Rounding goes through a Locale.US string so the decimal separator is a dot that
        // Double.valueOf can parse; for example 3.456 becomes "3.5", then 3.5, shown as "3.5 Km
        // Away".
        Double distance = Double.valueOf(String.format(Locale.US, "%.1f",distance(lat,lon,mData.get(position).getLatitude(),mData.get(position).getLongitude(),"K")));

        menuItemHolder.tv_distance.setText(distance + " Km Away");
        // The row remembers whose image it shows now, so a lookup that finishes after the row was
        // bound again leaves it alone; the previous image is cleared first.
        final String image = mData.get(position).getImage();
        menuItemHolder.itemView.setTag(image);
        Glide.with(mContext).clear(menuItemHolder.ic_nearby_business_image);
        if(mData.get(position).getImage() == null || mData.get(position).getImage().equals("")){
            menuItemHolder.ic_nearby_business_image.setImageResource(R.drawable.placeholder);
        }else{

            menuItemHolder.ic_nearby_business_image.setImageResource(R.drawable.placeholder);
            // The stored value is a file name under the images/ folder; the storage lookup
            // resolves it to a download URL asynchronously, so its callbacks run after this bind
            // has returned.
            StorageReference storageRef = FirebaseStorage.getInstance().getReference();
            storageRef.child("images/"+mData.get(position).getImage()).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    if (image.equals(menuItemHolder.itemView.getTag())) {
                        Glide.with(mContext)
                                .load(uri)
                                .into(menuItemHolder.ic_nearby_business_image);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // A failed lookup leaves the placeholder in place.
                    if (image.equals(menuItemHolder.itemView.getTag())) {
                        menuItemHolder.ic_nearby_business_image.setImageResource(R.drawable.placeholder);
                    }
                }
            });
        }

        menuItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // The record and position are the ones captured when the row was bound.
                    mOnItemClickListener.onItemClick(view,mData.get(position),position);
                }
            }
        });



    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    // convenience method for getting data at click position
    public Object getItem(int position) {
        // Returns the stored record typed as Object, so using it as AddBusinessModel needs a cast.
        return mData.get(position);
    }

    // allows clicks events to be caught
    public void setClickListener(OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }



    public interface OnItemClickListener {
        void onItemClick(View view,AddBusinessModel addBusinessesModel,int position);
    }

    // provide a reference to the views for each data item
    public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        public ImageView ic_nearby_business_image;
        AppCompatImageView iv_verify;

        public TextView tv_business_name, tv_business_address,tv_online_status,tv_distance, tv_category;

         public MenuItemViewHolder(View v) {
            super(v);
            ic_nearby_business_image = (ImageView) v.findViewById(R.id.ic_nearby_business_image);
            iv_verify = (AppCompatImageView) v.findViewById(R.id.iv_verify);
            tv_business_name = (TextView) v.findViewById(R.id.tv_business_name);
            tv_business_address = (TextView) v.findViewById(R.id.tv_business_address);
            tv_online_status = (TextView) v.findViewById(R.id.tv_online_status);
            tv_distance = (TextView) v.findViewById(R.id.tv_distance);
            tv_category = (TextView) v.findViewById(R.id.tv_category);


        }

         @Override
         public boolean onLongClick(View view) {
             return true;
         }
     }

    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

         NativeExpressAdViewHolder(View view) {
            super(view);

        }
    }
    public interface OnMoreButtonClickListener {
        void onItemClick(View view, AddBusinessModel obj, int position);
    }

    @Override
    public int getItemViewType(int position) {
        return MENU_ITEM_VIEW_TYPE;
    }

    /**
     * Applies the color to each non-null compound drawable (left, top, right, bottom) with SRC_IN,
     * which keeps each icon's shape and replaces its colors.
     */
    private void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(color), PorterDuff.Mode.SRC_IN));
            }
        }
    }
    /**
     * Great-circle distance by the spherical law of cosines. The angle between the points comes
     * out in degrees, and multiplying by 60 nautical miles per degree and 1.1515 statute miles per
     * nautical mile gives miles. Unit K then converts to kilometres and N to nautical miles, while
     * any other unit leaves miles. Example: two points one degree of latitude apart on one
     * meridian give 1 degree, 69.09 miles, about 111.19 km.
     */
    static double distance(double lat1, double lon1, double lat2, double lon2, String unit)
    {
        // Identical points return 0 directly, since rounding could otherwise push the cosine just
        // above 1, where Math.acos returns NaN.
        if (lat1 == lat2 && lon1 == lon2)
            return 0.0;
        double theta = lon1 - lon2;
        double dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2)) + Math.cos(Math.toRadians(lat1)) *
                Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(theta));
        dist = Math.acos(dist);
        dist = Math.toDegrees(dist);
        dist *= 60 * 1.1515;
        if (unit == "K") {
            dist *= 1.609344;
        } else if(unit == "N") {
            dist *= 0.8684;
        }
        return (dist);
    }
}
