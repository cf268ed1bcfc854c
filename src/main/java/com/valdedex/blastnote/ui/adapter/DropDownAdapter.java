/*
 * Spinner adapter that draws both the closed selection and each dropdown row from one method,
 * using the spinner_repeat layout with the normal typeface. Recycled rows keep their TextView in a
 * ViewHolder tag, so the lookup and the typeface setup run only when a row is first inflated.
 */
package com.valdedex.blastnote.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FontManager;

public class DropDownAdapter extends ArrayAdapter<String> {

    private final String[] text_presence;
    private final Activity context;

    static class ViewHolder{
        public TextView txt_presence;
    }

    public DropDownAdapter(Context context, int textViewResourceId, String[] text_presence) {
        super(context, textViewResourceId, text_presence);

        this.text_presence =text_presence;
        // The constructor requires an Activity; any other Context throws ClassCastException here.
        this.context = (Activity) context;

    }
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }


    private View getRowView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        ViewHolder viewHolder;
        // A null convertView means no recycled row, so a new one is inflated and the holder is
        // stored in its tag for reuse.
        if(rowView == null){
             viewHolder = new ViewHolder();
             rowView= context.getLayoutInflater().inflate(R.layout.spinner_repeat, null,true);

            viewHolder.txt_presence= (TextView) rowView.findViewById(R.id.spn_spinner_repeat);
            viewHolder.txt_presence.setTypeface(FontManager.getNormal(context));

            rowView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) rowView.getTag();
        }


        // The position indexes the array given at construction.
        viewHolder.txt_presence.setText(text_presence[position]);


        return rowView;
    }

}
