// Stand-in for the phonenumberui library's CountryCodeActivity (com.phonenumberui): lists the countries; a tap returns the chosen Country as "COUNTRY".
package com.phonenumberui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.phonenumberui.countrycode.Country;
import com.phonenumberui.countrycode.CountryUtils;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("TITLE"));
        List<Country> countries = CountryUtils.getAllCountries(this);
        List<String> rows = new ArrayList<>();
        for (Country country : countries) {
            rows.add(country.getName() + " (+" + country.getPhoneCode() + ")");
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra("COUNTRY", countries.get(position));
            setResult(RESULT_OK, data);
            finish();
        });
        setContentView(listView);
    }
}
