/*
 * Hosts the drawer that lists the kinds of content that can be added. onCreateView fills a
 * ListView from the fixed list built by createMenu, and each tap is passed to the host activity
 * through the SlideMenuAddClick callback captured in onAttach. The host activity must implement
 * SlideMenuAddClick or attaching fails. The callback is in place before the list can receive
 * clicks.
 */
package com.valdedex.blastnote.ui.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.utils.Section;

import java.util.ArrayList;
import java.util.List;

public class SlideMenuAdd extends SherlockFragment implements AdapterView.OnItemClickListener {
    /**
     * Host activity cast to the callback type in onAttach; onItemClick calls it without a null
     * check.
     */
    SlideMenuAddClick sd;
    ListView sectionListView;
    public static interface SlideMenuAddClick{
        public void onMenuAddClick(int position);
    }
    public SlideMenuAdd() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        List<Section> sectionList = createMenu();
        View view = inflater.inflate(R.layout.slidingmenu_add_main, container, false);
        sectionListView = (ListView)view.findViewById(R.id.slidingmenu_add_view);
        SlidingMenuAddAdapter sectionListAdapter = new SlidingMenuAddAdapter(getActivity(),sectionList);
        sectionListView.setAdapter(sectionListAdapter);
        sectionListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement SlideMenuAddClick, this cast fails. The rethrown
            // exception carries a readable message, though the interface it names differs from
            // this one.
            sd =  (SlideMenuAddClick)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    public List<Section> createMenu(){
        // Nine entries with ids 1 to 9 in display order, so the row at position p carries id p+1.
        List<Section> listMenu = new ArrayList<Section>();
        listMenu.add(new Section(1, "添加文本","ic_add_text"));
        listMenu.add(new Section(2, "图像","ic_add_image"));
        listMenu.add(new Section(3, "相机","ic_add_camera"));
        listMenu.add(new Section(4, "列表", "ic_add_list"));
        listMenu.add(new Section(5, "链接", "ic_add_link"));
        listMenu.add(new Section(6, "涂鸦", "ic_add_doodle"));
        listMenu.add(new Section(7, "声音", "ic_add_audio"));
        listMenu.add(new Section(8, "位置", "ic_add_location"));
        listMenu.add(new Section(9, "引用", "ic_add_quote"));
        return listMenu;
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Forwards the adapter's row id, narrowed to int, not the position. The host must match it
        // against the numbering SlidingMenuAddAdapter reports.
        sd.onMenuAddClick((int)l);
    }
}
