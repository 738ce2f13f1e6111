package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A shop product with its variants and the buyer details its order form asks for.
 */
public class MerchandiseItem extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("product_detail_with_variant")
    private ProductDetailWithVariant productDetailWithVariant;

    public ProductDetailWithVariant getProductDetailWithVariant() {
        return productDetailWithVariant;
    }

    /**
     * The product. Each *_setting says whether the order form asks for that detail: "mandatory",
     * "optional" or "disable".
     */
    public static class ProductDetailWithVariant implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        public String title;
        @Expose
        public String description;
        @Expose
        public List<VariantTypes> variants;
        @Expose
        private ArrayList<Variant_Combinations> variant_combinations;
        @Expose
        private String name_setting;
        @Expose
        private String email_setting;
        @Expose
        private String phone_setting;
        @Expose
        private String gender_setting;
        @Expose
        private String age_setting;
        @Expose
        private String shipping_address_setting;

        /**
         * Never null.
         */
        public ArrayList<Variant_Combinations> getVariant_combinations() {
            if (variant_combinations == null) {
                variant_combinations = new ArrayList<>();
            }
            return variant_combinations;
        }

        public String getName_setting() {
            return name_setting;
        }

        public String getEmail_setting() {
            return email_setting;
        }

        public String getPhone_setting() {
            return phone_setting;
        }

        public String getGender_setting() {
            return gender_setting;
        }

        public String getAge_setting() {
            return age_setting;
        }

        public String getShipping_address_setting() {
            return shipping_address_setting;
        }
    }
}
