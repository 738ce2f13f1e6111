package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * A way a product varies (size, colour...) and its values.
 */
public class VariantTypes implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    public int _id;
    @Expose
    public String name;
    @Expose
    public String title;
    @Expose
    public List<VariantTypeValue> variant_type_values;

    /**
     * One value of a variant type; isSelected is the user's pick on the product screen.
     */
    public static class VariantTypeValue implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public int _id;
        @Expose
        private String value;

        public boolean isSelected;

        public String getValue() {
            return value;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }
}
