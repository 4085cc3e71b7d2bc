/*
 * Describes a dynamic form as sections, each with a code, a name and a list of fields.
 */
package com.garlevel.loan.credit.net.response;

import java.util.List;

public class RenderInfoWrapper {
    public static final String TYPE_INPUT_READ = "input_read";
    public static final String TYPE_INPUT = "input";
    public static final String TYPE_PICKER = "picker";
    public static final String TYPE_SELECT = "select";

    public List<RendJson> renderJson;

    public static class RendJson {

        public List<RenderInfo> infoList;
        public String sectionCode;
        public String sectionName;

        /**
         * One field, with a type string, title and placeholder, a formKey/formValue pair and an
         * optional list of code/value pairs in info.
         */
        public static class RenderInfo {
            public String type;
            public String title;
            public String placeholder;
            public String code;
            public String formKey;
            public String formValue;
            public List<KeyValue> info;
        }

        /**
         * A code paired with a value, used for the entries of RenderInfo.info.
         */
        public static class KeyValue {
            public String code;
            public String value;
        }
    }
}
