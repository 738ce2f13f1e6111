package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A choice of a drop-down list (country, state, size...): the text shown and the value sent.
 */
public class DropDownItem implements Serializable, Comparable<DropDownItem> {
    private static final long serialVersionUID = 1L;

    @Expose
    private String label;
    @Expose
    private String value;
    @Expose
    private boolean selected;

    public DropDownItem(String label, String value) {
        this(label, value, false);
    }

    public DropDownItem(String label, String value, boolean selected) {
        this.label = label;
        this.value = value;
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Items are the same choice when label and value are; selection is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DropDownItem)) {
            return false;
        }
        DropDownItem other = (DropDownItem) o;
        return (label == null ? other.label == null : label.equals(other.label))
                && (value == null ? other.value == null : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        return 31 * (label == null ? 0 : label.hashCode()) + (value == null ? 0 : value.hashCode());
    }

    /**
     * Alphabetical by value, ignoring case.
     */
    @Override
    public int compareTo(DropDownItem other) {
        String mine = value == null ? "" : value;
        String theirs = other.value == null ? "" : other.value;
        return mine.compareToIgnoreCase(theirs);
    }

    @Override
    public String toString() {
        return label;
    }
}
