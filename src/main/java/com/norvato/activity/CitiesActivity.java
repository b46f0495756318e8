/*
 * Lets the user pick a province, then a city, then a district from one list that is refilled at
 * each level. The step field records the level. Each click stores the chosen name and loads the
 * next string array, whose resource name is built from the chosen indices. The third click returns
 * the three names joined by spaces and closes the screen.
 */
package com.norvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvato.R;

/**
 * 选择省、市、区。数据在 arrays_cities.xml：provinces，cities_省序号，districts_省序号_市序号。
 * 选完后返回 "value" = "省 市 区"；未选完返回则不带数据。
 */
public class CitiesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private String[] items;
    // 0 省, 1 市, 2 区
    private int step = 0;
    /**
     * Kept because the district array name needs both the province index and the city index, and
     * by then the list already shows cities.
     */
    private int provinceIndex;
    private String province;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cities);
        findViewById(R.id.ll_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("选择地区");
        listView = (ListView) findViewById(R.id.lv_cities);
        listView.setOnItemClickListener(this);
        show("provinces");
    }

    private void show(String arrayName) {
        // Looks the array up by its name at run time. For example, province 2 and city 0 give
        // "districts_2_0".
        items = getResources().getStringArray(getResources().getIdentifier(arrayName, "array", getPackageName()));
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // items always holds the list now on screen, so items[position] is the name just clicked.
        if (step == 0) {
            provinceIndex = position;
            province = items[position];
            step = 1;
            show("cities_" + position);
        } else if (step == 1) {
            city = items[position];
            step = 2;
            show("districts_" + provinceIndex + "_" + position);
        } else {
            Intent intent = new Intent();
            intent.putExtra("value", province + " " + city + " " + items[position]);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_left) {
            finish();
        }
    }
}
