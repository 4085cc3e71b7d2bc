// Stand-in for CityPickerView's result listener (com.lljjcoder.Interface.OnCityItemClickListener),
// which no registry serves. Written from the app's calls.
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

public interface OnCityItemClickListener {
    /** The user confirmed this province, city and district. */
    void onSelected(ProvinceBean province, CityBean city, DistrictBean district);

    /** The user closed the picker without choosing. */
    void onCancel();
}
