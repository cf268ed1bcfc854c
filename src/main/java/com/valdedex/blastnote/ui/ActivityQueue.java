/*
 * Shows the pending upload queue read from the database and updates it live from local broadcasts
 * sent while uploads run. Progress broadcasts set the matching entry's progress and refresh the
 * list. Finish broadcasts remove that entry and switch the empty-queue message on or off. The
 * upload service is bound in onResume and unbound in onPause; once connected it is handed to the
 * adapter, which starts out with a null service. The receiver is registered in onCreate and
 * unregistered in onDestroy, so list updates keep arriving while the screen is paused.
 */
package com.valdedex.blastnote.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.brixzen.SetupAction;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.NoteQueue;
import com.valdedex.blastnote.system.service.UploadService;
import com.valdedex.blastnote.ui.adapter.QueueAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityQueue extends SherlockActivity {
	
	Context appContext;
    ListView lst_queue;
    DBHandler db;
    /**
     * In-memory copy of the queue, shared with the adapter; the receiver edits this same list, so
     * a removal shows up after notifyDataSetChanged without reloading from the database.
     */
    List<NoteQueue> dataqueue;
    QueueAdapter queueAdapter;
    /**
     * Null until the service connection reports in, and null again after a disconnect.
     */
    UploadService uploadService;
    /**
     * Last values taken from a broadcast; updateProgress and deleteProgress read these fields
     * instead of taking parameters, so they must be set before either runs.
     */
    long progress;
    String idnoterecv;
    TextView txt_info;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	dataqueue = new ArrayList<NoteQueue>();
    	db = new DBHandler(this);
    	dataqueue = db.getAllQueue();
		appContext = getApplicationContext();
		setContentView(R.layout.activity_upload_queue);
		lst_queue = (ListView) findViewById(R.id.lst_upload_queue);
		txt_info = (TextView) findViewById(R.id.txt_activity_uploda_queue_info);
		// uploadService is still null at this point; onServiceConnected passes the real instance
		// later through setService.
		queueAdapter = new QueueAdapter(ActivityQueue.this,dataqueue,uploadService,db);
		lst_queue.setAdapter(queueAdapter);
		
		// An empty queue shows the info text instead of an empty list.
		if(dataqueue.size()==0){
			txt_info.setVisibility(View.VISIBLE);
		}
		
		
		SetupAction.setNormalFragment(this, "上传队列");
		
		// Only broadcasts sent through LocalBroadcastManager with the action "localProgress" reach
		// the receiver.
		LocalBroadcastManager.getInstance(appContext).registerReceiver(mMessageReceiver,
		          new IntentFilter("localProgress"));
		
		super.onCreate(savedInstanceState);
	}
    
    
    
    @Override
    public void onResume(){
    	super.onResume();
    	Intent intent = new Intent(appContext,UploadService.class);
        appContext.bindService(intent,mConnection,Context.BIND_AUTO_CREATE);
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	appContext.unbindService(mConnection);
    }
    
    @Override
    public void onDestroy(){
    	LocalBroadcastManager.getInstance(appContext).unregisterReceiver(mMessageReceiver);
    	super.onDestroy();
    }
    
    
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			 // Get extra data included in the Intent
		     Boolean finish = intent.getBooleanExtra("finish", false);
		     // A finish broadcast needs only the note id, while a progress broadcast also carries
		     // a long "progress" extra that defaults to 0 when absent.
		     if(finish==true){
		    	 idnoterecv = intent.getStringExtra("idnote");
		    	 deleteProgress();
			     // After the removal, the info text is shown when the queue is now empty and
			     // hidden otherwise.
			     if(dataqueue.size()==0){
			    	txt_info.setTypeface(FontManager.getNormal(appContext.getApplicationContext()));
			    	txt_info.setVisibility(View.VISIBLE);
			     }else{
			    	 txt_info.setVisibility(View.GONE);
			     }
		     }else{
		    	 idnoterecv = intent.getStringExtra("idnote");
			     progress = intent.getLongExtra("progress",0);
			     updateProgress();
		     }
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) { 
			UploadService.MyBinder b = (UploadService.MyBinder) service;
			uploadService = b.getService();
			queueAdapter.setService(uploadService);
		}
		
		public void onServiceDisconnected(ComponentName className) {
			uploadService = null;
		}
	}; 
	
	/**
	 * Scans for the first entry whose id equals idnoterecv, stores progress on it as a string,
	 * refreshes the list on the UI thread and stops; with no match nothing changes.
	 */
	private void updateProgress(){
		for(int i=0;i<dataqueue.size();i++){
			if(dataqueue.get(i).id.equals(idnoterecv)){
				dataqueue.get(i).progress =String.valueOf(progress);
				runOnUiThread(new Runnable() {
	                public void run() {
	                	queueAdapter.notifyDataSetChanged();
	                }
	            });
				break;
			}
		}
	}
	
	/**
	 * Same scan as updateProgress, but it removes the first matching entry; the break also keeps
	 * the loop from going on over indices that the removal has shifted.
	 */
	private void deleteProgress(){
		for(int i=0;i<dataqueue.size();i++){
			if(dataqueue.get(i).id.equals(idnoterecv)){
				dataqueue.remove(i);
				runOnUiThread(new Runnable() {
	                public void run() {
	                	queueAdapter.notifyDataSetChanged();
	                }
	            });
				break;
			}
		}
	}
}
