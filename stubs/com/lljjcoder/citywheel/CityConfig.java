// Stand-in for CityPickerView's settings (com.lljjcoder.citywheel.CityConfig), which no registry
// serves. Written from the app's calls: a Builder that holds the picker's settings. The picker's
// place data (city_data.json) ships beside this class.
package com.lljjcoder.citywheel;

import android.graphics.Color;

public class CityConfig {

    /** Which levels the picker offers; PRO_CITY_DIS is province, city and district. */
    public enum WheelType {
        PRO_CITY_DIS
    }

    private final String title;
    private final int visibleItems;
    private final String defaultProvince;
    private final String defaultCity;
    private final String defaultDistrict;
    /**
     * The cyclic flags, wheelType, drawShadows and showGAT are stored but no getter exposes them,
     * so the picker here ignores them, unlike the library, whose wheel picker applies them.
     */
    private final boolean provinceCyclic;
    private final boolean cityCyclic;
    private final boolean districtCyclic;
    private final WheelType wheelType;
    private final Integer customItemLayout;
    private final Integer customItemTextViewId;
    private final int lineHeight;
    private final int lineColor;
    private final boolean drawShadows;
    private final boolean showGAT;

    private CityConfig(Builder builder) {
        title = builder.title;
        visibleItems = builder.visibleItems;
        defaultProvince = builder.province;
        defaultCity = builder.city;
        defaultDistrict = builder.district;
        provinceCyclic = builder.provinceCyclic;
        cityCyclic = builder.cityCyclic;
        districtCyclic = builder.districtCyclic;
        wheelType = builder.wheelType;
        customItemLayout = builder.customItemLayout;
        customItemTextViewId = builder.customItemTextViewId;
        lineHeight = builder.lineHeight;
        lineColor = builder.lineColor;
        drawShadows = builder.drawShadows;
        showGAT = builder.showGAT;
    }

    public String getTitle() {
        return title;
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public String getDefaultProvince() {
        return defaultProvince;
    }

    public String getDefaultCity() {
        return defaultCity;
    }

    public String getDefaultDistrict() {
        return defaultDistrict;
    }

    public Integer getCustomItemLayout() {
        return customItemLayout;
    }

    public Integer getCustomItemTextViewId() {
        return customItemTextViewId;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getLineColor() {
        return lineColor;
    }

    public static class Builder {
        private String title = "";
        private int visibleItems = 5;
        private String province = "";
        private String city = "";
        private String district = "";
        private boolean provinceCyclic;
        private boolean cityCyclic;
        private boolean districtCyclic;
        private WheelType wheelType = WheelType.PRO_CITY_DIS;
        private Integer customItemLayout;
        private Integer customItemTextViewId;
        private int lineHeight = 1;
        private int lineColor = Color.LTGRAY;
        private boolean drawShadows;
        private boolean showGAT;

        public Builder() {
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** How many rows each list shows at once. */
        public Builder visibleItemsCount(int count) {
            this.visibleItems = count;
            return this;
        }

        /** The province (by name) selected when the picker opens. */
        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            this.provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            this.cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            this.districtCyclic = cyclic;
            return this;
        }

        public Builder setCityWheelType(WheelType wheelType) {
            this.wheelType = wheelType;
            return this;
        }

        /** A layout resource for each row, and the id of its TextView. */
        public Builder setCustomItemLayout(Integer layout) {
            this.customItemLayout = layout;
            return this;
        }

        public Builder setCustomItemTextViewId(Integer textViewId) {
            this.customItemTextViewId = textViewId;
            return this;
        }

        /** Height in px of the lines between rows. */
        public Builder setLineHeigh(int lineHeight) {
            this.lineHeight = lineHeight;
            return this;
        }

        public Builder setLineColor(String color) {
            this.lineColor = Color.parseColor(color);
            return this;
        }

        public Builder drawShadows(boolean drawShadows) {
            this.drawShadows = drawShadows;
            return this;
        }

        /** Whether Hong Kong, Macao and Taiwan are offered (the shipped data has none). */
        public Builder setShowGAT(boolean showGAT) {
            this.showGAT = showGAT;
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
