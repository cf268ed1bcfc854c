/*
 * Shows the upload queue read from DBHandler in a list and keeps each row's progress current from
 * local broadcasts. A receiver registered for "localProgress" in onCreate removes the entry whose
 * id matches the "idnote" extra when "finish" is true. Otherwise it stores the "progress" extra as
 * text on that entry. UploadService is bound in onResume and unbound in onPause, and the adapter
 * gets the service through setService once it connects. The receiver stays registered until
 * onDestroy, so broadcasts that arrive while the screen is paused still change the list.
 */
package com.valdedex.blastnote.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.SetupAction;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.NoteQueue;
import com.valdedex.blastnote.system.service.UploadService;
import com.valdedex.blastnote.ui.adapter.QueueAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityUploadQueue extends SherlockActivity {

    Activity activity;
    DBHandler db;
    List<NoteQueue> dataqueue;
    ListView lst_queue;
    QueueAdapter queueAdapter;
    String idnoterecv;
    long progress;
    UploadService uploadService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_queue);

        activity = this;
        dataqueue = new ArrayList<NoteQueue>();
        db = new DBHandler(this);
        dataqueue = db.getAllQueue();

        SetupAction.setNormalFragment(this, "上传队列");

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("localProgress"));

        lst_queue = (ListView)findViewById(R.id.lst_upload_queue);
        // uploadService is still null at this point; the adapter gets the real service later, in
        // onServiceConnected.
        queueAdapter = new QueueAdapter(activity, dataqueue, uploadService, db);
        lst_queue.setAdapter(queueAdapter);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getBooleanExtra("finish", false) == true) {
                // Both branches pass the ID, and the progress, through fields, so they must be set
                // before the helper that reads them is called.
                idnoterecv = intent.getStringExtra("idnote");
                deleteProgress();
            } else {
                idnoterecv = intent.getStringExtra("idnote");
                // A missing progress extra reads as 0.
                progress = intent.getLongExtra("progress", 0);
                updateProgress();
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            UploadService.MyBinder b = (UploadService.MyBinder) binder;
            uploadService = b.getService();
            // The adapter was built with null and only now receives the service.
            queueAdapter.setService(uploadService);
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the field is cleared; the adapter is not told.
            uploadService = null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, UploadService.class);
        // Binding on each resume, paired with unbinding in onPause, keeps exactly one binding
        // while the screen is in front.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindService(mConnection);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Updates only the first entry whose id equals idnoterecv; if none matches, nothing changes.
     * The progress is stored as its decimal string, so 42 becomes "42".
     */
    private void updateProgress() {
        for (int i = 0; i < dataqueue.size(); i++) {
            if(dataqueue.get(i).id.equals(idnoterecv)) {
                dataqueue.get(i).progress = String.valueOf(progress);
                // The row redraw is posted through runOnUiThread so the adapter is only notified
                // on the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        queueAdapter.notifyDataSetChanged();
                    }
                });

                break;
            }
        }
    }

    private void deleteProgress() {
        for (int i = 0; i < dataqueue.size(); i++) {
            // The loop breaks right after the removal, so shifted indexes are never visited; a
            // null idnoterecv matches no entry.
            if(dataqueue.get(i).id.equals(idnoterecv)) {
                dataqueue.remove(i);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        queueAdapter.notifyDataSetChanged();
                    }
                });

                break;
            }
        }
    }
}
