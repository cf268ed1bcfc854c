/*
 * Backs an editable checklist form in which each row is an EditText plus a delete icon, bound to a
 * CheckListItem in the list passed to the constructor, which is held and changed in place rather
 * than copied. Focusing the last row appends a new empty item and scrolls to it. Losing focus
 * writes the typed text back unless a delete has just happened. Delete always leaves at least one
 * item, and both structural changes refresh the list via notifyDataSetChanged on the UI thread.
 */
package com.valdedex.blastnote.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.CheckListItem;
import com.valdedex.blastnote.ui.ActivityAddList;

import java.util.ArrayList;
import java.util.List;

public class ActivityAddListAdapter extends BaseAdapter {

    LayoutInflater layoutInflater = null;
    List<CheckListItem> data = new ArrayList<CheckListItem>();
    DBHandler db;
    /**
     * Set by a delete click and cleared by the next focus loss, so the text of a removed row is
     * not written into the item that shifted into its position.
     */
    boolean del = false;
    Activity context;
    public ActivityAddListAdapter(Activity activity, List<CheckListItem> data, DBHandler db)
    {
        context = activity;
        this.data = data;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.db = db;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {


        // A new row is inflated on every call and the recycled view is ignored, so each listener
        // captures its own position.
        View view1 = layoutInflater.inflate(R.layout.form_add_list_item, null);

        final EditText edt_form_add_list_item = (EditText) view1.findViewById(R.id.edt_form_add_list_item);
        edt_form_add_list_item.setTypeface(FontManager.getNormal(context));

        ImageView btn_form_add_list_item_del = (ImageView) view1.findViewById(R.id.btn_form_add_list_item_del);
        btn_form_add_list_item_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With a single item the click does nothing, so the form always keeps one row.
                if(data.size() > 1){
                    data.remove(position);
                    del = true;
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        edt_form_add_list_item.setText(data.get(position).Text);
        edt_form_add_list_item.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    // Only the last row appends: with 3 items, focusing position 2 adds a fourth
                    // item with a new id and empty text, then the list is scrolled to index 3.
                    if(data.size()-1 == position){
                        data.add(new CheckListItem(DBHandler.generateID(), ""));
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                                ((ActivityAddList) context).lst_form_add_list.setSelection(data.size()-1);
                            }
                        });
                    }
                }else{
                    if(!del){
                        // Empty text is not saved, so clearing a field keeps the item's previous
                        // text.
                        if(edt_form_add_list_item.getText().toString().length() > 0){
                            data.get(position).Text = edt_form_add_list_item.getText().toString();
                        }
                    }

                    del = false;
                }
            }
        });

        // After an append, the row that was last before it (size-2) takes focus again once the
        // rows are rebuilt.
        if(position == data.size() - 2){
            edt_form_add_list_item.requestFocus();
        }

        return view1;
    }
}
