package com.zalverel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalverel.object.Page;

import java.util.List;

public class PageChildAdapter extends ArrayAdapter<Page> {

    public PageChildAdapter(Context context, int resource, List<Page> children) {
        super(context, resource, children);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getTitle());
        return view;
    }
}
