// Stand-in for the phonenumberui library's Country (com.phonenumberui.countrycode): ISO code, dial code and name of one country.
package com.phonenumberui.countrycode;

import java.io.Serializable;

public class Country implements Serializable {
    private final String iso;
    private final String phoneCode;
    private final String name;

    public Country(String iso, String phoneCode, String name) {
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    public String getIso() {
        return iso;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getName() {
        return name;
    }
}
