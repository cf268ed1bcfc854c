/*
 * Shows the pending upload queue as rows with a title and either a text label or a percentage
 * progress bar, and lets each row be cancelled. A row whose progress string is non-empty is
 * treated as the active upload: cancelling it stops the UploadService, while cancelling any other
 * row deletes its queue record through DBHandler. In both cases the entry is removed from the
 * shared list and the list is refreshed on the UI thread.
 */
package com.valdedex.blastnote.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.NoteQueue;
import com.valdedex.blastnote.system.service.UploadService;

import java.util.ArrayList;
import java.util.List;

public class QueueAdapter extends BaseAdapter {

	Activity activity;
	List<NoteQueue> data = new ArrayList<NoteQueue>();
	LayoutInflater layoutInflater;
	UploadService uploadService;
	DBHandler db;

    /**
     * The caller's list is stored directly, so removals here also change it.
     */
    public QueueAdapter(Activity activity,List<NoteQueue> data,UploadService uploadService, DBHandler db) {
        super();
        this.activity=activity;
        this.data = data;
        this.layoutInflater=(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.uploadService=uploadService;
        this.db=db;
    }

    /**
     * Replaces the service used by the cancel button; rows already built call cancel on whatever
     * service is set at click time.
     */
    public void setService(UploadService uploadService)
    {
    	this.uploadService=uploadService;
    }
    
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view=layoutInflater.inflate(R.layout.activity_upload_queue_item, null);
        TextView txt_title=(TextView) view.findViewById(R.id.txt_upload_queue_title);
        txt_title.setTypeface(FontManager.getBold(activity));
    	final ProgressBar pro=(ProgressBar) view.findViewById(R.id.progressBar);
        TextView txt_progress=(TextView) view.findViewById(R.id.txt_upload_queue_progress);
        txt_progress.setTypeface(FontManager.getNormal(activity));
        
        txt_title.setText(data.get(position).title);
        // Progress must be non-null, and when non-empty it must parse as an integer from 0 to 100
        // for the bar; a non-numeric string makes Integer.valueOf throw.
        if(!data.get(position).progress.equals("")) {
        	txt_progress.setVisibility(View.GONE);
        	pro.setVisibility(View.VISIBLE);
        	pro.setMax(100);
        	pro.setProgress(Integer.valueOf(data.get(position).progress));
        }
        
        ImageView btn_upload_queue_cancel=(ImageView) view.findViewById(R.id.btn_upload_queue_cancel);
        // A visible progress bar means this item is the one currently uploading
        btn_upload_queue_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Progress bar visibility, set above from the progress string, is what marks the
				// active upload here.
				if(pro.getVisibility()==View.VISIBLE) {
					uploadService.cancel();
					// Removes by the position captured when this row was built, so it relies on
					// the list not having shifted since the last refresh.
					data.remove(position);
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				}
				else {
					// A waiting entry is deleted from the database by its id before the in-memory
					// removal, so it will not be picked up again.
					db.deleteQueue(data.get(position).id);
			        data.remove(position);
			        activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				}
				
			}
		});
        
        return view;
    }
}
