// Stand-in for the country code picker view com.hbb20.CountryCodePicker (hbb20 "ccp"): shows the
// selected country as "+91 India"; a tap lists the countries (java.util.Locale ISO countries with
// calling codes from libphonenumber) and picking one selects it. Starts on the Locale's country
// (else "IN").
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This stub is a TextView, while the library's picker is a RelativeLayout holding its own flag,
 * code and arrow views.
 */
public class CountryCodePicker extends TextView {

    private static final Map<String, Integer> CODES = new HashMap<>();

    private String region;
    private int code;
    private Typeface dialogTypeFace;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        // XML attributes go only to TextView here, so the library's own settings, such as a
        // default country code, are not read as the library would read them.
        super(context, attrs);
        if (!select(Locale.getDefault().getCountry())) {
            select("IN");
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    /** Region -> calling code, from libphonenumber's table (no per-region metadata loading). */
    private static synchronized Map<String, Integer> callingCodes() {
        if (CODES.isEmpty()) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            for (int calling : util.getSupportedCallingCodes()) {
                for (String r : util.getRegionCodesForCountryCode(calling)) {
                    CODES.put(r, calling);
                }
            }
        }
        return CODES;
    }

    private boolean select(String regionCode) {
        Integer calling = callingCodes().get(regionCode);
        if (calling == null) {
            return false;
        }
        region = regionCode;
        code = calling;
        setText(getSelectedCountryCodeWithPlus() + " " + getSelectedCountryName());
        return true;
    }

    private void showDialog() {
        final List<String> regions = new ArrayList<>();
        for (String r : Locale.getISOCountries()) {
            if (callingCodes().containsKey(r)) {
                regions.add(r);
            }
        }
        Collections.sort(regions, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return new Locale("", a).getDisplayCountry().compareTo(new Locale("", b).getDisplayCountry());
            }
        });
        List<String> labels = new ArrayList<>();
        for (String r : regions) {
            labels.add("+" + callingCodes().get(r) + " " + new Locale("", r).getDisplayCountry());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                if (dialogTypeFace != null) {
                    row.setTypeface(dialogTypeFace);
                }
                return row;
            }
        };
        // A plain list dialog with no search box and no flags, unlike the library's country
        // dialog, which offers both.
        new AlertDialog.Builder(getContext())
                .setTitle("Select country")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(regions.get(which));
                    }
                })
                .show();
    }

    public void setTypeFace(Typeface typeFace) {
        setTypeface(typeFace);
    }

    public void setDialogTypeFace(Typeface typeFace) {
        dialogTypeFace = typeFace;
    }

    /** Digits only, e.g. "91". */
    public String getSelectedCountryCode() {
        return String.valueOf(code);
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + code;
    }

    public String getSelectedCountryName() {
        return new Locale("", region).getDisplayCountry();
    }
}
