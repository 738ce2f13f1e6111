package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Gson-mapped data for one product variant combination: its id, inventory count, price, per-user
 * purchase limit, images, and two lists of integer ids for the variants and variant values it
 * combines. Images_Variant is an inner class that holds a string named large and an integer id for
 * each image.
 */
public class Variant_Combinations
{
    @Expose
    private int _id;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
    @Expose
    private int inventory;
    @Expose
    public float price;
    @Expose
    private int max_qty_user_can_buy;
    @Expose
    public ArrayList<Images_Variant> images;

    public ArrayList<Images_Variant> getImages() {
        return images;
    }

    public void setImages(ArrayList<Images_Variant> images) {
        this.images = images;
    }

    public class Images_Variant
    {
        @Expose
        public String large;
        @Expose
        public int _id;
    }

    @Expose
    public ArrayList<Integer> variants;
    @Expose
    public ArrayList<Integer> variant_values;
}
