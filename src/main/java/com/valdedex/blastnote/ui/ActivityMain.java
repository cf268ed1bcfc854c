/*
 * Hosts the app's home screen: a container that shows one fragment at a time, plus a left sliding
 * menu whose rows either swap that fragment or start another activity. selectedmenu records which
 * row's fragment is showing, so picking that row again only closes the menu. The back key first
 * leaves multi-select mode, then returns to the home list, then closes the menu or exits. onCreate
 * starts the BugSense session and onStart the Flurry session, each on a new thread; onStop ends
 * the Flurry session.
 */
package com.valdedex.blastnote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.SetupAction;
import com.valdedex.blastnote.data.NoteHelper;
import com.valdedex.blastnote.ui.fragment.FragmentAbout;
import com.valdedex.blastnote.ui.fragment.FragmentBackup;
import com.valdedex.blastnote.ui.fragment.FragmentMain;
import com.valdedex.blastnote.ui.fragment.FragmentRestore;
import com.valdedex.blastnote.ui.helper.SlidingMenuAdapter;
import com.valdedex.blastnote.utils.Section;
import com.bugsense.trace.BugSenseHandler;
import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends SlidingFragmentActivity implements AdapterView.OnItemClickListener{
	Activity activity;
	FragmentManager fragmentManager;
	int pos;
	/**
	 * Row id of the fragment now in the container. It starts at 1 because onCreate shows the home
	 * FragmentMain.
	 */
	int selectedmenu = 1;
	
    private SlidingMenu slidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        new Thread(new Runnable(){
            @Override
            public void run(){
        		BugSenseHandler.initAndStartSession(ActivityMain.this, "BUGSENSE_API_KEY");
            }
        }).start();
        
        fragmentManager = getSupportFragmentManager();
        activity = this;
        
        setBehindContentView(R.layout.slidingmenu_main);
        setContentView(R.layout.activity_main);
		// Hands NoteHelper the application context rather than the activity.
		NoteHelper.registerContext(getApplicationContext());
        
		SetupAction.setNormalFragment(this, "Blastnote");
		
        // customize the SlidingMenu
        slidingMenu = getSlidingMenu();
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        
        List<Section> sectionList = createMenu();
        
        ListView sectionListView = (ListView) slidingMenu.findViewById(R.id.slidingmenu_view);
        SlidingMenuAdapter sectionListAdapter = new SlidingMenuAdapter(this,sectionList);
        sectionListView.setAdapter(sectionListAdapter);
        sectionListView.setOnItemClickListener(this);
        
    	setSlidingActionBarEnabled(true);
    	
        // The home list starts as FragmentMain built with false, the same form that the home row
        // and the back key restore.
        fragmentManager.beginTransaction().replace(R.id.container, new FragmentMain(activity, false)).commit();    		
    }

	/**
	 * Builds the menu rows in display order. The ids skip 3 and 7, and onItemClick's cases use
	 * these same numbers, so changing an id here means changing its case too.
	 */
	public List<Section> createMenu(){
	List<Section> listMenu = new ArrayList<Section>();		
	
	listMenu.add(new Section(1,getString(R.string.menu_home),"ic_main_home"));
	listMenu.add(new Section(2,getString(R.string.menu_create_new),"ic_main_new"));
	listMenu.add(new Section(4,getString(R.string.menu_upload_queue),"ic_main_upload"));
	listMenu.add(new Section(5,getString(R.string.menu_backup),"ic_main_backup"));
	listMenu.add(new Section(6,getString(R.string.menu_restore),"ic_main_restore"));
	listMenu.add(new Section(8,getString(R.string.menu_about),"ic_main_about"));
	
	return listMenu;
}
	
	@Override
	public void onBackPressed() {
		// A back press with the menu open only closes the menu.
		if (slidingMenu.isMenuShowing())
			slidingMenu.toggle();
		else super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		// The long row id is turned into an int through its string form. Tapping the row of the
		// fragment already shown skips the transaction and only closes the menu: tapping Backup
		// twice replaces the container with FragmentBackup once and sets selectedmenu to 5, and
		// the second tap only toggles the menu.
		switch(Integer.parseInt(String.valueOf(id))){
		case 1:
			if(selectedmenu != 1){
				fragmentManager.beginTransaction().replace(R.id.container, new FragmentMain(activity, false)).commit();    		
				selectedmenu = 1;}
			slidingMenu.toggle();
			break;
		case 2:
			slidingMenu.toggle();
    		// Rows that start an activity leave selectedmenu unchanged, so the same fragment is
    		// still showing on return.
    		intent = new Intent(activity, ActivityAdd.class);
    		startActivity(intent);
			break;
		case 3:
			if(selectedmenu != 3){
				fragmentManager.beginTransaction().replace(R.id.container, new FragmentMain(activity, true)).commit();    		
				selectedmenu = 3;}
			slidingMenu.toggle();
			break;
		case 4:
  		    intent = new Intent(activity, ActivityQueue.class);
    		startActivity(intent);
			slidingMenu.toggle();
			break;
		case 5:
			if(selectedmenu != 5){
				fragmentManager.beginTransaction().replace(R.id.container, new FragmentBackup()).commit();    		
				selectedmenu = 5;}
			slidingMenu.toggle();
			break;
		case 6:
			if(selectedmenu != 6){
				fragmentManager.beginTransaction().replace(R.id.container, new FragmentRestore()).commit();    		
				selectedmenu = 6;}
			slidingMenu.toggle();
			break;
		case 8:
			if(selectedmenu != 8){
				fragmentManager.beginTransaction().replace(R.id.container, new FragmentAbout()).commit();    		
				selectedmenu = 8;}
			slidingMenu.toggle();
			break;	
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here before the default handling; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    // leave multi-select mode before anything else
		    for (Fragment fragment : fragmentManager.getFragments()) {
		        // A replacement FragmentMain built with false ends multi-select mode. A null entry
		        // in the fragment list fails instanceof and is skipped.
		        if(fragment instanceof FragmentMain && ((FragmentMain)fragment).multiselectmode){
					fragmentManager.beginTransaction().replace(R.id.container, new FragmentMain(activity, false)).commit();    		
					selectedmenu = 1;
		        	return true;
		        }
		    }
			// Away from home, back returns to the home list instead of leaving. Only on home does
			// the key fall through to the default handling.
			if(selectedmenu != 1){
				fragmentManager.beginTransaction().replace(R.id.container, new FragmentMain(activity, false)).commit();    		
				selectedmenu = 1;
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
    	// The session start runs on a new thread each time the activity starts, while onStop ends
    	// the session on the calling thread.
    	new Thread(new Runnable(){
    		@Override
    		public void run(){
    			FlurryAgent.onStartSession(ActivityMain.this, "FLURRY_API_KEY");
    		}
    	}).start();
	}

	@Override
	protected void onStop() {
		super.onStop();
        FlurryAgent.onEndSession(this);
	}
}
