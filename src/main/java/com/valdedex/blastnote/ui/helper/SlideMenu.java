/*
 * Hosts the main navigation drawer. onCreateView fills a ListView from the fixed list built by
 * createMenu, and each tap is forwarded to the host activity through the SlideMenuClick callback
 * captured in onAttach. The host activity must implement SlideMenuClick or attaching fails.
 * onAttach runs before the view is created, so the callback is set before any click can arrive.
 */
package com.valdedex.blastnote.ui.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.utils.Section;

import java.util.ArrayList;
import java.util.List;

public class SlideMenu extends SherlockFragment implements AdapterView.OnItemClickListener {
    /**
     * Host activity cast to the callback type in onAttach; onItemClick calls it without a null
     * check.
     */
    SlideMenuClick sd;
    ListView sectionListView;
    public static interface SlideMenuClick{
        public void onMenuClick(int position);
    }
    public SlideMenu() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        List<Section> sectionList = createMenu();
        View view = inflater.inflate(R.layout.slidingmenu_main, container, false);
        sectionListView = (ListView)view.findViewById(R.id.slidingmenu_view);
        TextView txtmenu = (TextView)view.findViewById(R.id.txt_slidingmenu_judul);
        // The title's typeface is fetched through the owning activity, so this must run while the
        // fragment is attached.
        txtmenu.setTypeface(FontManager.getBold(getSherlockActivity()));
        SlidingMenuAdapter sectionListAdapter = new SlidingMenuAdapter(getActivity(),sectionList);
        sectionListView.setAdapter(sectionListAdapter);
        sectionListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement SlideMenuClick, this cast fails. The rethrown
            // exception carries a readable message in place of the bare cast error.
            sd =  (SlideMenuClick)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement Slidemenu callback.");
        }
    }

    public List<Section> createMenu(){
        // Ids run 1 to 6 in display order, so the row at position p carries id p+1.
        List<Section> listMenu = new ArrayList<Section>();
        listMenu.add(new Section(1, "Home","ic_main_home"));
        listMenu.add(new Section(2, "Create new","ic_main_new"));
        listMenu.add(new Section(3, "Search","ic_main_search"));
        listMenu.add(new Section(4, "Upload Queue","ic_main_upload"));
        listMenu.add(new Section(5, "Tutorial", "ic_main_help"));
        listMenu.add(new Section(6, "About","ic_main_about"));
        return listMenu;
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Forwards the row id reported by the adapter's getItemId, narrowed to int, not the
        // zero-based position. The host must read it with the same numbering that
        // SlidingMenuAdapter reports.
        sd.onMenuClick((int)l);
    }
}
