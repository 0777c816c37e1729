// Stand-in for the phonenumberui library's CountryUtils (com.phonenumberui.countrycode): the countries of java.util.Locale with their dial codes from libphonenumber.
package com.phonenumberui.countrycode;

import android.content.Context;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryUtils {

    public static List<Country> getAllCountries(Context context) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.createInstance(context);
        List<Country> countries = new ArrayList<>();
        for (String iso : Locale.getISOCountries()) {
            int code = phoneNumberUtil.getCountryCodeForRegion(iso);
            if (code != 0) {
                countries.add(new Country(iso.toLowerCase(Locale.ROOT), String.valueOf(code), new Locale("", iso).getDisplayCountry()));
            }
        }
        countries.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return countries;
    }

    /**
     * The library's flag images are not part of this stand-in: 0, so an ImageView shows no flag.
     */
    public static int getFlagDrawableResId(String iso) {
        return 0;
    }
}
