/*
 * Shows a list of contacts and turns taps into chats in an external messaging app; every element
 * of mData is cast to SimpleContact. Tapping a row or its send icon first makes sure MainActivity
 * holds an area code, asking for one in a dialog if not. Once one is set, the contact's number is
 * turned into international digits, and either a preset message is sent or a plain chat is opened
 * through MainActivity helpers. The invite button builds a share text and sends it through
 * whatsp_sendsms. Each send tap and each dialog button also advances the shared
 * ConfigSettings.mCount counter, wrapping it to 0 at nbShowInterstitial.
 */
package com.app.rangebroadcast.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.rangebroadcast.R;
import com.app.rangebroadcast.activity.MainActivity;
import com.app.rangebroadcast.module.SimpleContact;
import com.app.rangebroadcast.util.ConfigSettings;
import com.app.rangebroadcast.util.Constant;
import com.app.rangebroadcast.util.Prefs;
import com.hbb20.CountryCodePicker;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;
    /**
     * Holds the picked code with its leading "+" until Confirm writes the stripped form to Prefs
     * and MainActivity.
     */
    String codeAreaString;
    int codeAreaStringPosition;
    private ItemClickListener mClickListener;
    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list, held by
     * reference.
     */
    private List<Object> mData = Collections.emptyList();
    private LayoutInflater mInflater;
    private Context mContext;

    public ContactAdapter(Context context, List<Object> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // getItemViewType returns MENU_ITEM_VIEW_TYPE for every row, so this case is the one
        // taken; both paths inflate the same contact_view layout.
        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE:
                return new MenuItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_view, viewGroup, false));
        }
        return new NativeExpressAdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_view, viewGroup, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast relies on the case above; any element of mData that is not a SimpleContact
        // makes the casts below throw ClassCastException.
        final MenuItemViewHolder holder = (MenuItemViewHolder) viewHolder;
        holder.name.setText(((SimpleContact) mData.get(position)).getName());
        holder.number.setText(((SimpleContact) mData.get(position)).getNumber());
        // A tap on the contact item reuses the send icon's handler, so both follow one path.
        holder.contactItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.send_message.callOnClick();
            }
        });
        holder.send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a stored area code, this tap only shows the picker dialog and sends
                // nothing; once Confirm stores a code, the next tap takes the else branch.
                if (MainActivity.codeArea == null || MainActivity.codeArea.equals(null)) {
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View mView = inflater.inflate(R.layout.dailog_code_area, null);
                    final CountryCodePicker number_code = mView.findViewById(R.id.spinner2);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Select your area code");
                    builder.setView(mView);
                    // Not cancelable, so the dialog closes only through Cancel or Confirm, and
                    // both advance the shared counter.
                    builder.setCancelable(false);
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The counter runs up by one and is set back to 0 when it equals
                            // nbShowInterstitial; with 3 it goes 1, 2, 0, 1.
                            ConfigSettings.mCount++;
                            if (ConfigSettings.mCount == ConfigSettings.nbShowInterstitial) {
                                ConfigSettings.mCount = 0;
                            }
                        }
                    });

                    builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ConfigSettings.mCount++;
                            if (ConfigSettings.mCount == ConfigSettings.nbShowInterstitial) {
                                ConfigSettings.mCount = 0;
                            }
                            // A picked code of 44 gives "+44"; the stored copies drop the "+" and
                            // read "44", ready to be put in front of a local number.
                            codeAreaString = "+" + number_code.getSelectedCountryCode();
                            Prefs.putString("codeArea", codeAreaString.replaceAll("[+]", ""));
                            Prefs.putString("codeAreaCountry", number_code.getSelectedCountryName());
                            // Setting the static fields lets later taps, including the invite
                            // handler's null check, see the code without reading Prefs.
                            MainActivity.codeArea = codeAreaString.replaceAll("[+]", "");
                            MainActivity.codeAreaCountry = number_code.getSelectedCountryName();
                            Toast.makeText(mContext, "Area code added successfully", Toast.LENGTH_SHORT).show();
                        }
                    });

                    builder.create().show();
                } else {
                    ConfigSettings.mCount++;
                    if (ConfigSettings.mCount == ConfigSettings.nbShowInterstitial) {
                        ConfigSettings.mCount = 0;
                    }
                    // Prefs defaults: no package name, both predefined flags "true", and a
                    // greeting that names the business only when business_name is non-empty.
                    String packageName = Prefs.getString("package", "");
                    String isPredefined = Prefs.getString("is_predefiend", "true");
                    String predefinedContact = Prefs.getString("predefiend_contact", "true");
                    String businessName = Prefs.getString("business_name", "");
                    String defaultMessage;
                    if (!businessName.equals("")) {
                        defaultMessage = "Dear Customer,\nThanks for getting in touch" + " With " + businessName + ".\nSave our number for future updates!";

                    } else {

                        defaultMessage = "Dear Customer,\nThanks for getting in touch" + ".\nSave our number for future updates!";

                    }

                    // A saved predefiend_message wins; the greeting built above is used only when
                    // none is stored.
                    String message = Prefs.getString("predefiend_message", defaultMessage);

                    String number = ((SimpleContact) mData.get(position)).getNumber();
                    // A number with no prefix is local: it takes the "0" form's path, so the area
                    // code goes in front.
                    if (!number.startsWith("+") && !number.startsWith("0")) {
                        number = "0" + number;
                    }
                    // Nothing is launched when the package named in Prefs is not installed.
                    if (isPackageExisted(packageName)) {
                        // Both flags must be exactly "true" to send the preset message; any other
                        // value opens the chat without text.
                        if (isPredefined.equals("true") && predefinedContact.equals("true")) {

                            // After the prefix step above, every number starts with "+" or "0", so
                            // one branch below is taken; "00" is tested before plain "0" because
                            // it also starts with "0".
                            if (number.startsWith("+") || number.startsWith("0") || number.startsWith("00")) {
                                if (number.startsWith("+")) {

                                    // Drops "+", so "+441234" becomes "441234".
                                    number = number.replaceAll("[+]", "");
                                    MainActivity.whatsapp_sendsms(mContext, number, message, packageName);


                                } else if (number.startsWith("00")) {
                                    // Two replaceFirst calls drop the two leading zeros of the
                                    // "00" form: "00441234" becomes "441234".
                                    number = number.replaceFirst("[0]", "");
                                    number = number.replaceFirst("[0]", "");
                                    MainActivity.whatsapp_sendsms(mContext, number, message, packageName);
                                } else if (number.startsWith("0")) {
                                    // Local form: the first "0" is replaced by the stored code, so
                                    // with codeArea "44" the number "01234" becomes "441234". An
                                    // unprefixed "1234", made "01234" above, ends the same way.
                                    number = MainActivity.codeArea + number.replaceFirst("[0]", "");
                                    MainActivity.whatsapp_sendsms(mContext, number, message, packageName);
                                }
                            }

                        } else if (number.startsWith("+") || number.startsWith("0") || number.startsWith("00")) {
                            if (number.startsWith("+")) {
                                // Only "+" is removed, so the full international number is kept.
                                number = number.replaceAll("[+]", "");
                                MainActivity.openWhatsApp(mContext, number, packageName);


                            } else if (number.startsWith("00")) {
                                // Re-reads the stored number; a "00" number was not changed by the
                                // prefix step, so it matches the local copy before its two zeros
                                // are dropped.
                                number = ((SimpleContact) mData.get(position)).getNumber().replaceFirst("[0]", "");
                                number = number.replaceFirst("[0]", "");
                                MainActivity.openWhatsApp(mContext,
                                        number, packageName);
                            } else if (number.startsWith("0")) {
                                // Same local-number rule as the preset branch: codeArea takes the
                                // place of the first zero.
                                MainActivity.openWhatsApp(mContext,
                                        MainActivity.codeArea + number.replaceFirst("[0]", ""),
                                        packageName);
                            }
                        }
                    }


                }
            }
        });
        holder.invite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With no area code chosen yet, send's dialog asks for one first.
                if (MainActivity.codeArea == null) {
                    holder.send_message.callOnClick();
                    return;
                }
                // The share text names the contact and ends with a store link built from this
                // app's package name.
                String text = "Hey " + ((SimpleContact) mData.get(position)).getName() + " !\n" + "Check out this amazing WhatsUp Tool \n https://play.google.com/store/apps/details?id=" + mContext.getPackageName() + " \n";
                String number = ((SimpleContact) mData.get(position)).getNumber();
                // Same number forms as the predefined-message branch.
                if (!number.startsWith("+") && !number.startsWith("0")) {
                    number = "0" + number;
                }
                // Unlike send, this path does not check isPackageExisted; whatsp_sendsms starts
                // the intent only if an activity resolves.
                if (number.startsWith("+") || number.startsWith("0") || number.startsWith("00")) {
                    if (number.startsWith("+")) {

                        number = number.replaceAll("[+]", "");
                        whatsp_sendsms(mContext, number, text);

                    } else if (number.startsWith("00")) {
                        number = number.replaceFirst("[0]", "");
                        number = number.replaceFirst("[0]", "");
                        whatsp_sendsms(mContext, number, text);
                    } else if (number.startsWith("0")) {
                        number = MainActivity.codeArea + number.replaceFirst("[0]", "");
                        whatsp_sendsms(mContext, number, text);
                    }
                }


            }
        });
    }

    /**
     * Builds a send URL from the phone digits and the URL-encoded text; UTF-8 form encoding turns
     * spaces into "+" and newlines into %0A. It pins the intent to the Constant.WHATSAPP package
     * and starts it only if that package can handle it, otherwise nothing happens. Any exception,
     * such as an unsupported encoding, is printed and swallowed.
     */
    public void whatsp_sendsms(Context context, String number, String text) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("https://api.whatsapp.com/send?phone=");
            urlBuilder.append(number);
            urlBuilder.append("&");
            urlBuilder.append("text=");
            urlBuilder.append(URLEncoder.encode(text, "UTF-8"));
            String url = urlBuilder.toString();
            intent.setPackage(Constant.WHATSAPP);
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(packageManager) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns the raw element; callers cast it as onBindViewHolder does.
     */
    public Object getItem(int i) {
        return mData.get(i);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public boolean isPackageExisted(String packageName) {
        PackageManager packageManager = mContext.getPackageManager();
        try {
            // Only whether the lookup succeeds matters:
            // NameNotFoundException means the package is not installed.
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Every row reports the same type, which keeps the casts in onBindViewHolder valid.
     */
    @Override
    public int getItemViewType(int position) {
        return MENU_ITEM_VIEW_TYPE;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
        NativeExpressAdViewHolder(View view) {
            super(view);
        }
    }

    public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name;
        public TextView number;
        public ImageView send_message;
        public LinearLayout contactItem;
        public LinearLayout invite;

        public MenuItemViewHolder(View view) {
            super(view);
            this.send_message = (ImageView) view.findViewById(R.id.send);
            this.name = (TextView) view.findViewById(R.id.name);
            this.number = (TextView) view.findViewById(R.id.num);
            this.contactItem = (LinearLayout) view.findViewById(R.id.contact_item);
            // The whole row view reports clicks to mClickListener with getAdapterPosition(), the
            // position at click time rather than at bind; with no listener set, the click is
            // dropped.
            view.setOnClickListener(this);
            this.invite = (LinearLayout) view.findViewById(R.id.invite);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
