/*
 * Shows call log entries as rows with the caller's name, a trimmed timestamp, the call type and
 * two dots coloured by that type. Tapping a row's body or its send icon opens the messaging app
 * whose package name is saved in Prefs, if that package is installed, for that number, with or
 * without a prefilled greeting. Numbers are turned into international digits without a plus, using
 * MainActivity.codeArea for local numbers; until that static field is set, the tap opens a dialog
 * that stores a country code in Prefs and in MainActivity. Each tap also advances the shared
 * ConfigSettings.mCount. Long-pressing a row copies its number.
 */
package com.app.rangebroadcast.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.activity.MainActivity;
import com.app.rangebroadcast.module.Log;
import com.app.rangebroadcast.util.ConfigSettings;
import com.app.rangebroadcast.util.Prefs;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;

public class CallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context mContext;
    private ArrayList<Log> mData;

    String codeAreaString;
    int codeAreaStringPosition;

    // data is passed into the constructor
    public CallLogAdapter(Context context, ArrayList<Log> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // getItemViewType always returns MENU_ITEM_VIEW_TYPE, so only the else branch runs; both
        // branches inflate call_log_view.
        if (viewType != MENU_ITEM_VIEW_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.call_log_view, viewGroup, false);
            return new NativeExpressAdViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.call_log_view, viewGroup, false);
            return new MenuItemViewHolder(view);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public  void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The unconditional cast relies on every holder being a MenuItemViewHolder, which follows
        // from getItemViewType.
        final MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;

        menuItemHolder.name.setText(mData.get(position).getName());

        // Keeps the first 21 characters of the stored timestamp; a shorter string throws
        // StringIndexOutOfBoundsException.
        String date = mData.get(position).getDatetime().substring(0, 21);

        menuItemHolder.datetiem.setText(date);

        menuItemHolder.calltype.setText(mData.get(position).getCalltype());


        // Matches the exact call-type text, including its double space; any other text leaves the
        // dots' colour filter as it was.
        if (menuItemHolder.calltype.getText().toString().equals("Missed  Call")) {
            menuItemHolder.dot.setColorFilter(Color.parseColor("#ff4d4d"));
            menuItemHolder.dot1.setColorFilter(Color.parseColor("#ff4d4d"));
        } else if (menuItemHolder.calltype.getText().toString().equals("Outgoing  Call")) {
            menuItemHolder.dot.setColorFilter(Color.parseColor("#0eacf3"));
            menuItemHolder.dot1.setColorFilter(Color.parseColor("#0eacf3"));
        } else if (menuItemHolder.calltype.getText().toString().equals("Incoming  Call")) {
            menuItemHolder.dot.setColorFilter(Color.parseColor("#06da62"));
            menuItemHolder.dot1.setColorFilter(Color.parseColor("#06da62"));
        }


        menuItemHolder.contactItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row body runs the send icon's handler, so both start the same
                // message flow.
                menuItemHolder.send_message.callOnClick();
            }
        });


        menuItemHolder.send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sending needs a known area code; without one, the else branch asks for it and
                // this tap sends nothing.
                if (MainActivity.codeArea != null && !MainActivity.codeArea.equals(null)) {

                    // Shared tap counter that wraps to 0 on reaching nbShowInterstitial; with a
                    // limit of 3 it runs 1, 2, 0.
                    ConfigSettings.mCount++;//increase the Count by 1
                    if (ConfigSettings.mCount == ConfigSettings.nbShowInterstitial) {
                        ConfigSettings.mCount = 0;
                    }

                    String phone_number = mData.get(position).getNumber();
                    // A number with no prefix is local: it takes the "0" form's path, so the area
                    // code goes in front.
                    if (!phone_number.startsWith("+") && !phone_number.startsWith("0")) {
                        phone_number = "0" + phone_number;
                    }

                    // Package of the messaging app to open; nothing happens below unless
                    // isPackageExisted finds it installed.
                    String packageName = Prefs.getString("package","");

                    // A greeting is prefilled only when both is_predefiend and
                    // predefiend_recentcall hold "true"; with the defaults given here
                    // predefiend_recentcall is empty, so the chat just opens.
                    String is_predefiend_msg_status = Prefs.getString("is_predefiend","true");

                    String predefiend_msg_recentcall = Prefs.getString("predefiend_recentcall","");


                    String business_name = Prefs.getString("business_name","");

                    String msg = "";

                    // Builds the fallback greeting, naming the business when one is saved.
                    if (!business_name.equals("")){
                        String business_name_ = " With " + business_name;
                        msg = "Dear Customer" + "," + "\n" +
                                "Thanks for getting in touch" + business_name_ + "." + "\n" +
                                "Save our number for future updates!";
                    }else{
                        msg = "Dear Customer" + "," + "\n" +
                                "Thanks for getting in touch." + "\n" +
                                "Save our number for future updates!";
                    }

                    // The saved text, or the fallback when none is saved, has each placeholder
                    // spelling replaced by the caller's name. Example: name "Sam" turns "Dear
                    // Customer," into "Dear Sam,".
                    String message = Prefs.getString("predefiend_message",msg).replace("Customer", mData.get(position).getName()).replace("customer", mData.get(position).getName()).
                            replace("CUSTOMER", mData.get(position).getName()).replace("CUST-", mData.get(position).getName());

                    // the saved message is used only when every placeholder was replaced
                    if (!message.contains("Customer") && !message.contains("CUSTOMER") && !message.contains("customer") && !message.contains("CUST")) {
                        // A name that itself contains one of those words fails the check, and the
                        // fallback greeting is sent unchanged.
                        msg = message;
                    }

                    if (isPackageExisted(packageName)) {
                        if (phone_number.startsWith("+")||phone_number.startsWith("0")||phone_number.startsWith("00")) {

                            // The branches test "+", then "00", then "0"; "00" must come before
                            // "0", since every "00" number also starts with "0".
                            if (phone_number.startsWith("+")) {

                                if (is_predefiend_msg_status.equals("true")&&predefiend_msg_recentcall.equals("true")) {
                                    // Drops the plus, so "+441234" becomes "441234".
                                    String number = phone_number.replaceAll("[+]", "");

                                    MainActivity.whatsapp_sendsms(mContext, number, msg, packageName);

                                } else {

                                    if (isPackageExisted(packageName)) {
                                        // The raw number equals phone_number here, because only
                                        // numbers lacking both prefixes were changed above.
                                        MainActivity.openWhatsApp(mContext, mData.get(position).getNumber().replaceAll("[+]", ""), packageName);
                                    }

                                }
                            }else if (phone_number.startsWith("00")){

                                if (is_predefiend_msg_status.equals("true")&&predefiend_msg_recentcall.equals("true")) {

                                    // Drops the two leading zeros: "00441234" becomes "441234".
                                    String number = phone_number.replaceFirst("[0]","").replaceFirst("[0]","");
                                    MainActivity.whatsapp_sendsms(mContext, number, msg, packageName);

                                } else {

                                    // Same digits as phone_number; this call and the next each
                                    // remove one of the leading zeros.
                                    String number = mData.get(position).getNumber().replaceFirst("[0]","");

                                    MainActivity.openWhatsApp(mContext, number.replaceFirst("[0]",""), packageName);

                                }

                            }else if (phone_number.startsWith("0")){
                                if (is_predefiend_msg_status.equals("true")&&predefiend_msg_recentcall.equals("true")) {

                                    // Swaps the leading zero for the area code: with codeArea
                                    // "44", "0712345" becomes "44712345", and an unprefixed
                                    // "712345" reaches here as "0712345" with the same result.
                                    String number = MainActivity.codeArea + phone_number.replaceFirst("[0]","");
                                    MainActivity.whatsapp_sendsms(mContext, number, msg, packageName);

                                } else {

                                    MainActivity.openWhatsApp(mContext, MainActivity.codeArea + phone_number.replaceFirst("[0]",""), packageName);

                                }

                            }


                        }
                    }

                }else{

                    // Inflated without a parent, since the dialog becomes its container.
                    LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.dailog_code_area, null);

                    CountryCodePicker number_code = (CountryCodePicker) layout.findViewById(R.id.spinner2);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                    alertDialog.setTitle("Select your area code");
                    alertDialog.setView(layout);
                    // Not cancelable, so the dialog closes only through Cancel or Confirm, and
                    // both advance the shared counter.
                    alertDialog.setCancelable(false);
                    alertDialog.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    ConfigSettings.mCount++;//increase the Count by 1

                                    if (ConfigSettings.mCount == ConfigSettings.nbShowInterstitial) {
                                        ConfigSettings.mCount = 0;
                                    }
                                }
                            });
                    alertDialog.setPositiveButton("Confirm",

                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    ConfigSettings.mCount++;//increase the Count by 1

                                    if (ConfigSettings.mCount == ConfigSettings.nbShowInterstitial) {
                                        ConfigSettings.mCount = 0;
                                    }

                                    // The code is prefixed with "+" and then stripped for storage,
                                    // so Prefs and MainActivity.codeArea hold digits only, such as
                                    // "44".
                                    codeAreaString = "+" + number_code.getSelectedCountryCode();

                                    Prefs.putString("codeArea", codeAreaString.replaceAll("[+]", ""));

                                    // Prefs keeps the numeric code under codeAreaCountry, while
                                    // MainActivity.codeAreaCountry receives the country name.
                                    Prefs.putString("codeAreaCountry", number_code.getSelectedCountryCode());

                                    // Setting this static field lets the next tap on any row pass
                                    // the area-code check; this tap itself sends nothing.
                                    MainActivity.codeArea = codeAreaString.replaceAll("[+]", "");

                                    MainActivity.codeAreaCountry = number_code.getSelectedCountryName();

                                    Toast.makeText(mContext,"Area code added successfully", Toast.LENGTH_SHORT).show();

                                }
                            });


                    AlertDialog alertDialog1 = alertDialog.create();

                    alertDialog1.show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per log entry.
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return MENU_ITEM_VIEW_TYPE;
    }

    // convenience method for getting data at click position
    public Object getItem(int id) {
        // id is a row position in mData.
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds one call-log row; taps on the row report to mClickListener, and long presses on
     * contactItem copy the number.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView send_message;
        public ImageButton dot, dot1;
        public TextView name;
        public TextView datetiem;
        public TextView calltype;
        public LinearLayout contactItem;

        public MenuItemViewHolder(View itemView) {
            super(itemView);
            send_message = (ImageView) itemView.findViewById(R.id.send);
            dot = (ImageButton) itemView.findViewById(R.id.dot);
            dot1 = (ImageButton) itemView.findViewById(R.id.dot1);

            name = (TextView) itemView.findViewById(R.id.namenum);

            datetiem = (TextView) itemView.findViewById(R.id.datetime);

            calltype = (TextView) itemView.findViewById(R.id.calltype);
            contactItem = (LinearLayout) itemView.findViewById(R.id.contact_item);

            itemView.setOnClickListener(this);
            contactItem.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // Reports the position at click time, not the one captured during binding.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Copies the entry's number as stored, before any prefix handling, to the clipboard
            // under the label "Number".
            String num = mData.get(getAdapterPosition()).getNumber();
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Number", num);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(mContext, "Phone number copied", Toast.LENGTH_LONG).show();
            return true;
        }
    }

    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

        NativeExpressAdViewHolder(View view) {
            super(view);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false.
     */
    public boolean isPackageExisted(String packageName) {
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
