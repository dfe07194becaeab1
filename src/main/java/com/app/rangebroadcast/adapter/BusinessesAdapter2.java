/*
 * Lists two kinds of nearby places in one RecyclerView: results from myPlaces_list fill the first
 * positions and AddBusinessModel rows follow, so adapter position p maps to business index p minus
 * the results count. getItemViewType picks the holder type from that split, onCreateViewHolder
 * inflates the same row layout for both, and onBindViewHolder fills it. Both kinds show a distance
 * from the latitude and longitude saved in Prefs, worked out by distance and rounded to one
 * decimal. Business images are looked up in Firebase Storage before Glide loads them; result
 * images come from a photo reference. Each kind reports taps through its own listener.
 */
package com.app.rangebroadcast.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.module.AddBusinessModel;
import com.app.rangebroadcast.module.models.Photos;
import com.app.rangebroadcast.module.models.Results;
import com.app.rangebroadcast.util.Prefs;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Locale;

public class BusinessesAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type for business rows, returned for every position after the results rows.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;

    /**
     * Type for result rows; it shares the value 1 with NATIVE_EXPRESS_AD_VIEW_TYPE, and
     * getItemViewType returns only this name for that value.
     */
    private static final int G_VIEW_TYPE = 1;

    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    private ArrayList<AddBusinessModel> mData;

    private OnMoreButtonClickListener onMoreButtonClickListener;

    String codeAreaString;
    int codeAreaStringPosition;

    Typeface type1, type2;

    /**
     * Compared with 3 in onBindViewHolder, where that value hides the verification badge.
     */
    int view_type;

    /**
     * Results shown first; its size is the offset subtracted from every business position.
     */
    ArrayList<Results> myPlaces_list;


    // data is passed into the constructor
    public BusinessesAdapter2(Context context, ArrayList<Results> myPlaces_list, ArrayList<AddBusinessModel> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.myPlaces_list = myPlaces_list;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Both types inflate listitem_business; only the holder class differs, and that class
        // decides how onBindViewHolder fills the row.
        if (viewType == MENU_ITEM_VIEW_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_business, viewGroup, false);
            return new BItemViewHolder(view);

        } else if (viewType == G_VIEW_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_business, viewGroup, false);
            return new GItemViewHolder(view);
        }

        // Reached only for a type other than 0 or 1; getItemViewType yields -1 only for positions
        // at or past getItemCount, which the layout manager does not bind.
        return null;

    }

    public void setOnMoreButtonClickListener(OnMoreButtonClickListener onMoreButtonClickListener) {
        this.onMoreButtonClickListener = onMoreButtonClickListener;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public  void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof BItemViewHolder) {
            // business rows come after the places rows
            final int dataPosition = position - myPlaces_list.size();
            // Guards the business index. With 3 results and 5 businesses, position 7 gives index
            // 4, the last valid one.
            if (dataPosition < mData.size()) {

                final BItemViewHolder menuItemHolder = (BItemViewHolder) holder;

                menuItemHolder.tv_business_name.setText(mData.get(dataPosition).getBusinessName());

                menuItemHolder.tv_category.setText(String.valueOf(mData.get(dataPosition).getBusinesstypeName()));

                String businessAddress = mData.get(dataPosition).getBusinessAddress();
                // Addresses over 80 characters keep their first 80 and gain "..", so a
                // 100-character address shows 82 characters.
                if (businessAddress.length() > 80){
                    menuItemHolder.tv_business_address.setText(businessAddress.substring(0, 80) + "..");
                }else{
                    menuItemHolder.tv_business_address.setText(businessAddress);
                }

                // Only the exact string "1" counts as on range; any other value, including "0",
                // shows off range. The status must not be null, since equals is called on it.
                if (mData.get(dataPosition).getOnlineStatus().equals("1")) {

                    menuItemHolder.tv_online_status.setText("On Range");
                    // Tints the status text's compound drawables to match its text colour.
                    setTextViewDrawableColor(menuItemHolder.tv_online_status, R.color.online);
                    menuItemHolder.tv_online_status.setTextColor(mContext.getResources().getColor(R.color.online));
                } else {
                    menuItemHolder.tv_online_status.setText("Off Range");
                    setTextViewDrawableColor(menuItemHolder.tv_online_status, R.color.primary_text_light);
                    menuItemHolder.tv_online_status.setTextColor(mContext.getResources().getColor(R.color.primary_text_light));
                }

                // Status 1 shows the badge, 0 hides it, and 2 shows the info icon in its place.
                if (mData.get(dataPosition).getStatus() == 1){
                    menuItemHolder.iv_verify.setVisibility(View.VISIBLE);
                    menuItemHolder.iv_verify.setImageResource(R.drawable.ic_varification_badge);

                }else if(mData.get(dataPosition).getStatus() == 0){

                    menuItemHolder.iv_verify.setVisibility(View.GONE);
                }else if(mData.get(dataPosition).getStatus() == 2){

                    menuItemHolder.iv_verify.setVisibility(View.VISIBLE);
                    menuItemHolder.iv_verify.setImageResource(R.drawable.ic_info_black_24dp);
                }

                // Applied after the status checks so this case wins over any badge shown above.
                if (view_type == 3){
                    menuItemHolder.iv_verify.setVisibility(View.GONE);
                }

                // The one-decimal string is formatted with Locale.US so it always uses a dot,
                // which Double.valueOf can parse. A missing saved location falls back to 0.0, 0.0.
                // Example: 2.347 km becomes "2.3" and shows as "2.3 Km Away".
                Double distance = Double.valueOf(String.format(Locale.US, "%.1f",
                        distance(
                                Double.parseDouble(Prefs.getString("latitude", "0.0")),
                                Double.parseDouble(Prefs.getString("longitude", "0.0")),
                                mData.get(dataPosition).getLatitude(),
                                mData.get(dataPosition).getLongitude(), "K")));
                menuItemHolder.tv_distance.setText(distance + " Km Away");
                // The row remembers whose image it shows now, so a lookup that finishes after the
                // row was bound again leaves it alone; the previous image is cleared first.
                final String image = mData.get(dataPosition).getImage();
                menuItemHolder.itemView.setTag(image);
                // Cancels any Glide load still running for this recycled image view before the new
                // image is chosen.
                Glide.with(mContext).clear(menuItemHolder.ic_nearby_business_image);
                if (mData.get(dataPosition).getImage() != null && !mData.get(dataPosition).getImage().equals("")) {

                    // The placeholder shows while the download URL is resolved asynchronously.
                    menuItemHolder.ic_nearby_business_image.setImageResource(R.drawable.placeholder);
                    StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                    storageRef.child("images/"+mData.get(dataPosition).getImage()).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // Skips the load when the row has since been bound to another image,
                            // so a late result does not land in the wrong row.
                            if (image.equals(menuItemHolder.itemView.getTag())) {
                                Glide.with(mContext)
                                        .load(uri)
                                        .into(menuItemHolder.ic_nearby_business_image);
                            }}
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            if (image.equals(menuItemHolder.itemView.getTag())) {
                                // On a failed lookup the placeholder is set, again only if the row
                                // still shows this image.
                                menuItemHolder.ic_nearby_business_image.setImageResource(R.drawable.placeholder);
                            }
                        }
                    });

                } else {
                    // Rows with no image name get the placeholder without any lookup.
                    menuItemHolder.ic_nearby_business_image.setImageResource(R.drawable.placeholder);
                }

                // dataPosition and position are captured at bind time, so the click reports the
                // row as it was bound.
                menuItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(v, mData.get(dataPosition), position);
                        }
                    }
                });
            }
        }

        // A separate if rather than else; a holder matches at most one of the two checks.
        if (holder instanceof GItemViewHolder) {

            // Result rows occupy positions below myPlaces_list.size(), so position indexes that
            // list directly.
            final Results results = myPlaces_list.get(position);

            ((GItemViewHolder) holder).bind(results);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMoreButtonClickListener != null) {
                        onMoreButtonClickListener.onItemClick(v, results, position);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // Results count plus businesses count; this sum bounds every position passed to the
        // methods above.
        return myPlaces_list.size() + mData.size();
    }


    // convenience method for getting data at click position
    public Object getItem(int id) {
        // id indexes the business list directly, not an adapter position; for adapter position p
        // pass p minus myPlaces_list.size().
        return mData.get(id);
    }

    @Override
    public int getItemViewType(int position) {

        // Example with 3 results and 5 businesses: positions 0 to 2 are result rows, 3 to 7
        // business rows.
        if (position < myPlaces_list.size()) {
            return G_VIEW_TYPE;
        } else if (position - myPlaces_list.size() < mData.size()) {
            return MENU_ITEM_VIEW_TYPE;
        }
        return -1;
    }


    // allows clicks events to be caught
    public void setClickListener(OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, AddBusinessModel model, int position);
    }

    /**
     * Holds the views of a business row; they are looked up once here and reused on every bind.
     */
    public class BItemViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        public TextView tv_business_name, tv_business_address,
                tv_online_status, tv_distance, tv_category;

        public ImageView ic_nearby_business_image;

        AppCompatImageView iv_verify;

        public BItemViewHolder(View itemView) {
            super(itemView);

            ic_nearby_business_image = (ImageView) itemView.findViewById(R.id.ic_nearby_business_image);
            iv_verify = (AppCompatImageView) itemView.findViewById(R.id.iv_verify);
            tv_business_name = (TextView) itemView.findViewById(R.id.tv_business_name);
            tv_business_address = (TextView) itemView.findViewById(R.id.tv_business_address);
            tv_online_status = (TextView) itemView.findViewById(R.id.tv_online_status);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
            tv_category = (TextView) itemView.findViewById(R.id.tv_category);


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

    /**
     * Tints each non-null compound drawable of the TextView; color is a colour resource id,
     * resolved through the context. SRC_IN keeps each drawable's shape and replaces its colour.
     */
    private void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(color), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2, String unit) {
        // Identical points return 0 without trigonometry; there the cosine sum can round just
        // above 1, where Math.acos returns NaN.
        if ((lat1 == lat2) && (lon1 == lon2)) {
            return 0;
        } else {
            double theta = lon1 - lon2;
            // Spherical law of cosines: dist is the cosine of the central angle between the two
            // points.
            double dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2)) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(theta));
            dist = Math.acos(dist);
            dist = Math.toDegrees(dist);
            // Degrees of arc times 60 gives nautical miles, times 1.1515 statute miles. Example:
            // points one degree of latitude apart give 60 * 1.1515 = 69.09 miles, which unit "K"
            // turns into about 111.19 km.
            dist = dist * 60 * 1.1515;
            if (unit == "K") {
                dist = dist * 1.609344;
            } else if (unit == "N") {
                // Unit "N" converts miles to nautical miles; any other unit leaves the result in
                // miles.
                dist = dist * 0.8684;
            }
            return (dist);
        }
    }


    public interface OnMoreButtonClickListener {

        void onItemClick(View view, Results results, int pos);
    }

    /**
     * Holds a result row in the same layout as BItemViewHolder; bind fills it from a Results
     * object.
     */
    public class GItemViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        public TextView tv_business_name, tv_business_address,
                tv_online_status, tv_distance, tv_category;

        public ImageView ic_nearby_business_image;

        AppCompatImageView iv_verify;

        public GItemViewHolder(View itemView) {
            super(itemView);

            ic_nearby_business_image = (ImageView) itemView.findViewById(R.id.ic_nearby_business_image);
            iv_verify = (AppCompatImageView) itemView.findViewById(R.id.iv_verify);
            tv_business_name = (TextView) itemView.findViewById(R.id.tv_business_name);
            tv_business_address = (TextView) itemView.findViewById(R.id.tv_business_address);
            tv_online_status = (TextView) itemView.findViewById(R.id.tv_online_status);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
            tv_category = (TextView) itemView.findViewById(R.id.tv_category);


        }

        public void bind(Results results) {

            tv_business_name.setText(results.getName());

            tv_business_address.setText(results.getVicinity());

            // Result rows never show the verification badge.
            iv_verify.setVisibility(View.GONE);

            // Only the first type is shown; an empty types list would throw here.
            tv_category.setText(String.valueOf(results.getTypes().get(0)));

            // The result's coordinates arrive as strings and are parsed before the same rounding
            // used for business rows.
            Double distance = Double.valueOf(String.format(Locale.US, "%.1f",
                    distance(
                            Double.parseDouble(Prefs.getString("latitude", "0.0")),
                            Double.parseDouble(Prefs.getString("longitude", "0.0")),
                            Double.parseDouble(results.getGeometry().getLocation().getLat()),
                            Double.parseDouble(results.getGeometry().getLocation().getLng()), "K")));
            tv_distance.setText(distance + " Km Away");

            // Any failure below, such as a missing or empty photos array, falls back to the
            // placeholder.
            try {

                Photos photo = results.getPhotos()[0];
                int MAX_WIDTH = 400;
                // Builds a place-photo request capped at 400 pixels wide from the first photo's
                // reference.
                String imageUrl = String.format(
                        "https://maps.googleapis.com/maps/api/place/photo?" +
                                "maxwidth=%s&photoreference=%s&key=%s",
                        MAX_WIDTH,
                        photo.getPhoto_reference(),
                        "YOUR_API_KEY");

                Glide.with(mContext)
                        .load(imageUrl)
                        .into(ic_nearby_business_image);

            } catch (Exception e) {
                ic_nearby_business_image.setImageResource(R.drawable.placeholder);
            }

        }

        @Override
        public boolean onLongClick(View view) {
            return true;

        }
    }

}
