/*
 * Shows country names as a single-choice list: setItems puts a new adapter over the given list,
 * and getSelectedIndex gives the checked row, or -1 (ListView.INVALID_POSITION) when no row is
 * checked.
 */
package com.telsatix.toolconnect.localization;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of country names.
 */
public class CountryPicker extends ListView {
    public List<String> items = new ArrayList<>();

    public CountryPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    public void setItems(List<String> items) {
        this.items = items;
        // ArrayAdapter keeps the given list itself, so items and the shown rows are one list.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, items));
    }

    public List<String> getItems() {
        return items;
    }

    public int getSelectedIndex() {
        return getCheckedItemPosition();
    }
}
