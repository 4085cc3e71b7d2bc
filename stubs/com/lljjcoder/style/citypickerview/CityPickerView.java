// Stand-in for CityPickerView (com.lljjcoder.style.citypickerview.CityPickerView), which no
// registry serves. Written from the app's calls: a dialog with three lists (province, city,
// district) over the place data shipped with the stand-in (citywheel/city_data.json); confirming
// hands the chosen beans to the listener.
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CityPickerView {

    private static final int SELECTED_COLOR = Color.parseColor("#304FBA");
    private static final int TEXT_COLOR = Color.parseColor("#333333");

    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;
    private final List<ProvinceBean> provinces = new ArrayList<>();

    /** Keeps the context the dialog opens in and loads the place data. */
    public void init(Context context) {
        this.context = context;
        if (provinces.isEmpty()) {
            provinces.addAll(loadProvinces());
        }
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * This opens an AlertDialog with three side-by-side lists where an item is chosen by tapping
     * it, unlike the library, which shows a bottom PopupWindow with three scroll wheels. With no
     * context from init() or no place data, nothing is shown and no listener call is made.
     */
    public void showCityPicker() {
        if (context == null || provinces.isEmpty()) {
            return;
        }
        final Level<ProvinceBean> provinceLevel = new Level<>(provinces, config.getDefaultProvince());
        final Level<CityBean> cityLevel = new Level<>(provinceLevel.selected().getCities(), config.getDefaultCity());
        final Level<DistrictBean> districtLevel = new Level<>(cityLevel.selected().getDistricts(), config.getDefaultDistrict());

        LinearLayout lists = new LinearLayout(context);
        lists.setOrientation(LinearLayout.HORIZONTAL);
        int rowHeight = dp(40);
        final ListView provinceList = addList(lists, provinceLevel, rowHeight);
        final ListView cityList = addList(lists, cityLevel, rowHeight);
        final ListView districtList = addList(lists, districtLevel, rowHeight);
        provinceList.setOnItemClickListener((parent, view, position, id) -> {
            provinceLevel.select(position);
            cityLevel.reset(provinceLevel.selected().getCities());
            districtLevel.reset(cityLevel.selected().getDistricts());
            cityList.setSelection(0);
            districtList.setSelection(0);
        });
        cityList.setOnItemClickListener((parent, view, position, id) -> {
            cityLevel.select(position);
            districtLevel.reset(cityLevel.selected().getDistricts());
            districtList.setSelection(0);
        });
        districtList.setOnItemClickListener((parent, view, position, id) -> districtLevel.select(position));

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(lists)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (listener != null) {
                        listener.onSelected(provinceLevel.selected(), cityLevel.selected(), districtLevel.selected());
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                });
        if (!TextUtils.isEmpty(config.getTitle())) {
            builder.setTitle(config.getTitle());
        }
        builder.show();
    }

    private ListView addList(LinearLayout parent, Level<?> level, int rowHeight) {
        ListView list = new ListView(context);
        list.setAdapter(level);
        list.setDivider(new ColorDrawable(config.getLineColor()));
        list.setDividerHeight(config.getLineHeight());
        list.setSelection(level.selectedIndex);
        parent.addView(list, new LinearLayout.LayoutParams(0, rowHeight * config.getVisibleItems(), 1f));
        return list;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /** One list's items and its selected item; its rows use the config's item layout if any. */
    private class Level<T> extends BaseAdapter {
        private final List<T> items = new ArrayList<>();
        private int selectedIndex;

        Level(List<T> items, String selectedName) {
            this.items.addAll(items);
            for (int i = 0; i < items.size(); i++) {
                if (nameOf(items.get(i)).equals(selectedName)) {
                    selectedIndex = i;
                }
            }
        }

        T selected() {
            return items.isEmpty() ? null : items.get(selectedIndex);
        }

        void select(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        void reset(List<T> newItems) {
            items.clear();
            items.addAll(newItems);
            select(0);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            TextView text;
            if (row == null) {
                if (config.getCustomItemLayout() != null) {
                    row = LayoutInflater.from(context).inflate(config.getCustomItemLayout(), parent, false);
                } else {
                    TextView plain = new TextView(context);
                    plain.setGravity(Gravity.CENTER);
                    plain.setMinHeight(dp(40));
                    row = plain;
                }
            }
            Integer textId = config.getCustomItemTextViewId();
            text = textId != null && config.getCustomItemLayout() != null
                    ? (TextView) row.findViewById(textId) : (TextView) row;
            text.setText(nameOf(items.get(position)));
            text.setTextColor(position == selectedIndex ? SELECTED_COLOR : TEXT_COLOR);
            return row;
        }
    }

    private static String nameOf(Object bean) {
        if (bean instanceof ProvinceBean) {
            return ((ProvinceBean) bean).getName();
        } else if (bean instanceof CityBean) {
            return ((CityBean) bean).getName();
        }
        return ((DistrictBean) bean).getName();
    }

    /** Reads citywheel/city_data.json: provinces, each with cities, each with districts. */
    private static List<ProvinceBean> loadProvinces() {
        List<ProvinceBean> result = new ArrayList<>();
        // The place data is read as a class resource beside CityConfig, unlike the library, which
        // reads its JSON from the app's assets.
        try (InputStream in = CityConfig.class.getResourceAsStream("city_data.json")) {
            if (in == null) {
                return result;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONArray provinceArray = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            for (int i = 0; i < provinceArray.length(); i++) {
                JSONObject p = provinceArray.getJSONObject(i);
                ProvinceBean province = new ProvinceBean(p.getString("id"), p.getString("name"));
                JSONArray cityArray = p.getJSONArray("cities");
                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject c = cityArray.getJSONObject(j);
                    CityBean city = new CityBean(c.getString("id"), c.getString("name"));
                    JSONArray districtArray = c.getJSONArray("districts");
                    for (int k = 0; k < districtArray.length(); k++) {
                        JSONObject d = districtArray.getJSONObject(k);
                        city.getDistricts().add(new DistrictBean(d.getString("id"), d.getString("name")));
                    }
                    province.getCities().add(city);
                }
                result.add(province);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("city_data.json can't be read", e);
        }
        return result;
    }
}
