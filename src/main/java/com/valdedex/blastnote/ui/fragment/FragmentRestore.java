/*
 * Signs in to the Live service, finds or creates a folder named BLASTNOTE in the root of the
 * user's SkyDrive, lists the files inside it, and when one is tapped downloads it and merges its
 * notes into the local database. Control runs through chained async callbacks: the login listener
 * lists the root, createAndGetFolder looks for the folder (going through createFolderSky when it
 * is absent), prepareDownload fills the list, and a tap calls downloadBackup. The state they share
 * is mClient, set at login; blastnote_folder_id, set when the folder is found; and databackup,
 * filled by prepareDownload and read by the adapter and the click handler. Each failure ends in
 * showToast plus hideList, which brings the restore button back.
 */
package com.valdedex.blastnote.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.valdedex.blastnote.BlastnoteApplication;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.brixzen.SetupAction;
import com.valdedex.blastnote.data.BackupData;
import com.valdedex.blastnote.data.BackupHelper;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.skydrive.SkyDriveFile;
import com.valdedex.blastnote.data.skydrive.SkyDriveObject;
import com.valdedex.blastnote.utils.dateconversion;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveDownloadOperation;
import com.microsoft.live.LiveDownloadOperationListener;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;
import com.microsoft.live.LiveUploadOperationListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentRestore extends SherlockFragment {
    /**
     * Passed to LiveAuthClient in onCreate.
     */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    /**
     * Root of the user's drive; appending "/files" lists its contents, and createFolderSky posts
     * new folders to this same path.
     */
    private static final String HOME_FOLDER = "me/skydrive";
    /**
     * All of these scopes are requested together in the single login call, turned into a List with
     * Arrays.asList.
     */
    public static final String[] SCOPES = new String[] { "wl.signin",
            "wl.basic", "wl.offline_access", "wl.skydrive_update",
            "wl.contacts_create" };
     private LiveAuthClient mAuthClient;
     /**
      * Stays null until a login reports CONNECTED; prepareDownload, createFolderSky,
      * downloadBackup and upload all dereference it, so none of them can run before that.
      */
     LiveConnectClient mClient;
     TextView txt_restore_main_info1,txt_restore_main_info2;
     Button btn_form_restore;
     ListView lv_restore;
     BlastnoteApplication mApp;
     RestoreAdapter restoreAdapter;
     /**
      * The adapter holds this same list object, and the click handler indexes it by row position.
      * prepareDownload clears and refills it with files only, so every entry is expected to be a
      * SkyDriveFile.
      */
     List<SkyDriveObject> databackup= new ArrayList<SkyDriveObject>();
     /**
      * blastnote_folder_id is set by createAndGetFolder once the BLASTNOTE folder is found;
      * prepareDownload and upload use it as the path to list or upload into.
      */
     public String folder_current, blastnote_folder_id;
     /**
      * Private app directory that holds each download under the remote file's name; a failed
      * download deletes its file from here.
      */
     File temp_backup;

     ProgressBar progressBar_restore;
     List<Note> notes = new ArrayList<Note>();
     DBHandler db;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The auth client and, later, the connect client are handed to the application object
        // through its setters.
        mApp = (BlastnoteApplication) getActivity().getApplication();
        mAuthClient = new LiveAuthClient(mApp, CLIENT_ID);
        mApp.setAuthClient(mAuthClient);
        db = new DBHandler(getActivity());
        notes = db.getAllNote();
        // getDir creates the directory if it is missing, so later writes into it need no existence
        // check.
        temp_backup = getActivity().getDir("backup_temp",Context.MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        SetupAction.setNormalFragment(getSherlockActivity(),
                "还原");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.form_restore, null);
        txt_restore_main_info1 =(TextView)view.findViewById(R.id.txt_restore_main_info1);
        txt_restore_main_info2 =(TextView)view.findViewById(R.id.txt_restore_main_info2);
        btn_form_restore = (Button) view.findViewById(R.id.btn_form_restore);
        lv_restore = (ListView) view.findViewById(R.id.lv_restore);
        progressBar_restore=(ProgressBar) view.findViewById(R.id.progressBar_restore);
        // Wraps databackup, which is empty here, so the list shows no rows until prepareDownload
        // fills it and binds a new adapter.
        restoreAdapter= new RestoreAdapter(getSherlockActivity(), databackup);
        lv_restore.setAdapter(restoreAdapter);
        lv_restore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {

                // The row position indexes databackup directly. The cast relies on prepareDownload
                // keeping only type "file" entries; the file's source is the download location,
                // and its name becomes the local file name.
                downloadBackup(((SkyDriveFile) databackup.get(position)).getSource(), databackup.get(position).getName());
            }
        });
        txt_restore_main_info1.setTypeface(FontManager.getNormal(getSherlockActivity()));
        txt_restore_main_info2.setTypeface(FontManager.getNormal(getSherlockActivity()));
        btn_form_restore.setTypeface(FontManager.getNormal(getSherlockActivity()));
        btn_form_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the button for the progress bar while login and folder lookup run;
                // hideList or prepareDownload restores the views afterwards.
                txt_restore_main_info1.setText("");
                txt_restore_main_info2.setVisibility(View.GONE);
                btn_form_restore.setVisibility(View.GONE);
                progressBar_restore.setVisibility(View.VISIBLE);
                mAuthClient.login(getActivity(), Arrays.asList(SCOPES),   new LiveAuthListener() {
                    @Override
                    public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
                        // Any status other than CONNECTED stops here with a toast, and the button
                        // comes back in place of the progress bar.
                        if (status == LiveStatus.CONNECTED) {
                            // Every later request goes through this client, so it must be stored
                            // before the root listing starts.
                            mClient = new LiveConnectClient(session);
                            mApp.setConnectClient(mClient);
                            showToast(getString(R.string.please_wait));
                            // The root listing is handed to createAndGetFolder, which searches it
                            // for the BLASTNOTE folder.
                            mClient.getAsync(HOME_FOLDER + "/files",new LiveOperationListener() {
                                @Override
                                public void onComplete(LiveOperation operation) {
                                    createAndGetFolder(operation);
                                }
                                @Override
                                public void onError(LiveOperationException exception,      LiveOperation operation) {
                                    showToast(exception.getMessage());
                                    hideList();
                                }
                            });
                        } else {
                            showToast("Login did not connect. Status is " + status + ".");
                            hideList();
                        }
                    }
                    @Override
                    public void onAuthError(LiveAuthException exception, Object userState) {
                        showToast(exception.getMessage());
                        hideList();
                    }
                });
            }
        });

        return view;
    }
    public void prepareDownload() {

        // Lists the contents of the BLASTNOTE folder by its id; the path only works after
        // createAndGetFolder has set that id.
        mClient.getAsync(blastnote_folder_id + "/files",
                new LiveOperationListener() {

                    @Override
                    public void onError(LiveOperationException exception,
                                        LiveOperation operation) {
                        showToast(exception.getMessage());
                        hideList();
                    }

                    @Override
                    public void onComplete(LiveOperation operation) {
                        JSONObject result = operation.getResult();
                        // An error body is shown as "code: message" and the view falls back to the
                        // button.
                        if (result.has("error")) {
                            JSONObject error = result.optJSONObject("error");
                            String message = error.optString("message");
                            String code = error.optString("code");
                            showToast(code + ": " + message);
                            hideList();
                        } else {
                            List<SkyDriveObject> objs = new ArrayList<SkyDriveObject>();
                            objs.clear();
                            JSONArray data = result.optJSONArray("data");
                            SkyDriveObject skyDriveObject;
                            for (int i = 0; i < data.length(); i++) {
                                skyDriveObject = SkyDriveObject.create(data.optJSONObject(i));
                                objs.add(skyDriveObject);
                            }
                            // Cleared before refilling, so repeating the restore does not
                            // duplicate rows. Only "file" entries are kept: a listing with two
                            // backup files and one subfolder leaves two entries.
                            databackup.clear();
                            for (SkyDriveObject obj : objs) {
                                if ("file".equals(obj.getType())) {
                                    databackup.add(obj);
                                }
                            }

                            // With at least one file, a new adapter is bound and the choose prompt
                            // replaces the progress bar; an empty folder gives a toast and brings
                            // back the button.
                            if (databackup.size() > 0) {
                                showList();
                                restoreAdapter = new RestoreAdapter(getSherlockActivity(), databackup);
                                lv_restore.setAdapter(restoreAdapter);
                                progressBar_restore.setVisibility(View.GONE);
                                txt_restore_main_info1.setText(R.string.choose_restore);
                            } else {
                                showToast("You don't have any backup data.");
                                hideList();
                            }
                        }
                    }
                });
    }
    /**
     * Leaves the progress bar alone; prepareDownload hides it itself right after this call.
     */
    public void showList() {
        lv_restore.setVisibility(View.VISIBLE);
        btn_form_restore.setVisibility(View.GONE);

    }

    /**
     * Shared failure path: hides the list and progress bar and shows the button again so the user
     * can retry.
     */
    public void hideList() {
        lv_restore.setVisibility(View.GONE);
        btn_form_restore.setVisibility(View.VISIBLE);
        progressBar_restore.setVisibility(View.GONE);

    }
    /**
     * Streams the chosen file into temp_backup, then, on a worker thread, copies it to disk and
     * merges its notes into the database.
     */
    public void downloadBackup(String source, final String filename) {
        // Two dialogs are used: a horizontal bar for download bytes, and a spinner shown only
        // while the copy and merge run.
        final ProgressDialog downloadProgressDialog = new ProgressDialog(
                getSherlockActivity());
        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadProgressDialog.setMessage("Downloading...");
        downloadProgressDialog.setCancelable(true);
        downloadProgressDialog.show();
        final ProgressDialog waitProgressDialog = new ProgressDialog(
                getSherlockActivity());
        waitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitProgressDialog.setMessage("Sync note...");

        mClient.downloadAsync(source, new LiveDownloadOperationListener() {
            @Override
            public void onDownloadProgress(int totalBytes, int bytesRemaining,
                                           LiveDownloadOperation operation) {
                // For 4096 total bytes with 1024 remaining this yields 75.
                final int percentCompleted = computePrecentCompleted(
                        totalBytes, bytesRemaining);
                downloadProgressDialog.setProgress(percentCompleted);
            }

            @Override
            public void onDownloadFailed(LiveOperationException exception,
                                         LiveDownloadOperation operation) {
                downloadProgressDialog.dismiss();

                showToast(exception.getMessage());
                // Removes any partial local file of the same name.
                File file = new File(temp_backup, filename);
                file.delete();
            }

            @Override
            public void onDownloadCompleted(
                    final LiveDownloadOperation operation) {

                downloadProgressDialog.dismiss();
                // The spinner covers the worker thread's copy and merge; it is dismissed after
                // both try blocks, so a caught failure still closes it.
                waitProgressDialog.show();
                // Save contents to a file

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            InputStream is = operation.getStream();

                            OutputStream oFile = new FileOutputStream(new File(
                                    temp_backup, filename));
                            // Copies in 1 KB chunks until read returns -1 at end of stream.
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = is.read(buf)) > 0) {
                                oFile.write(buf, 0, len);
                            }
                            is.close();
                            oFile.close();
                            // restoreBackup is given only the file name, the same name the stream
                            // was just written under.
                            BackupHelper backupManager = new BackupHelper(
                                    getActivity());

                            try {
                                BackupData data = backupManager.restoreBackup(filename);
                                // Merges by note Id. An Id that getNoteByGen finds is updated, and
                                // any other is added under the same Id; local notes absent from
                                // the backup are left untouched. With backup Ids 5 and 9 and a
                                // local note 5, note 5 is updated and note 9 is added.
                                for (final Note note : data.Notes) {
                                    Note notenya = db.getNoteByGen(note.Id);

                                    if (notenya != null) {
                                        db.updateNote(note.Id, note);
                                    } else {
                                        db.addNote(note.Id, note);
                                    }

                                }
                                // This runs on the worker thread; showToast posts to the UI
                                // thread.
                                showToast(getString(R.string.restore_complete));
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                showToast(getString(R.string.internalerror));
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(getString(R.string.internalerror));
                            }

                        } catch (FileNotFoundException e) {
                            // Copy failures are only printed; no toast is shown for them.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        waitProgressDialog.dismiss();

                    }
                }).start();

            }
        });

    }
    /**
     * Looks through the root listing, or the one folder a creation answers with, for a folder
     * named exactly "BLASTNOTE". The case-sensitive match takes the first one found and stores its
     * id. If none is found, the folder is created; otherwise its files are listed. An error
     * response stops the chain here.
     */
    public void createAndGetFolder(LiveOperation operation) {
        JSONObject result = operation.getResult();
        // An error response is shown, and the button comes back in place of the progress bar.
        if (result.has("error")) {
            JSONObject error = result.optJSONObject("error");
            String message = error.optString("message");
            String code = error.optString("code");
            showToast(code + ": " + message);
            hideList();
        } else {
            List<SkyDriveObject> objs = new ArrayList<SkyDriveObject>();
            objs.clear();
            // A folder-creation answer is a single object carrying "id", so it is wrapped into a
            // one-element array; a listing carries its entries under "data". Either way the same
            // loop below handles them.
            JSONArray data = result.has("id") ? new JSONArray().put(result) : result.optJSONArray("data");

            SkyDriveObject skyDriveObject;
            for (int i = 0; i < data.length(); i++) {
                skyDriveObject = SkyDriveObject.create(data.optJSONObject(i));
                objs.add(skyDriveObject);
            }
            boolean isExisted = false;
            for (SkyDriveObject obj : objs) {
                if ("folder".equals(obj.getType())) {
                    if (obj.getName().equals("BLASTNOTE")) {
                        blastnote_folder_id = obj.getId();
                        isExisted = true;
                        break;
                    }
                }
            }
            if (!isExisted) {
                createFolderSky();
            } else {
                prepareDownload();
            }
        }
    }

    /**
     * Posts a folder named BLASTNOTE to the root and feeds the answer back into
     * createAndGetFolder. On success that call finds the new folder by name, and prepareDownload
     * then finds it empty and shows the no-backup toast.
     */
    public void createFolderSky() {
        Map<String, String> folder = new HashMap<String, String>();
        folder.put("name", "BLASTNOTE");
        folder.put("description", "BLASTNOTE");
        mClient.postAsync("me/skydrive", new JSONObject(folder),
                new LiveOperationListener() {

                    @Override
                    public void onError(LiveOperationException exception,
                                        LiveOperation operation) {
                        Log.e("Error ", exception.getMessage());
                        showToast(exception.getMessage());
                        hideList();
                    }

                    @Override
                    public void onComplete(LiveOperation operation) {
                        // createAndGetFolder already shows the toast and hides the list on an
                        // error body; the check below only adds a log entry.
                        createAndGetFolder(operation);
                        JSONObject obj = operation.getResult();
                        if (obj.has("error")) {
                            JSONObject error = obj.optJSONObject("error");
                            String message = error.optString("message");
                            String code = error.optString("code");
                            Log.e("Complete error ", message);
                        }
                    }
                });

    }

    /**
     * Keeps the list it is given rather than a copy, so it reads whatever databackup holds when
     * the list view asks for rows.
     */
    class RestoreAdapter extends BaseAdapter{
        Context context;
        List<SkyDriveObject> data= new ArrayList<SkyDriveObject>();
        LayoutInflater layoutInflater;

        public RestoreAdapter(Context context, List<SkyDriveObject> list) {
            super();
            this.context=context;
            this.data=list;
            layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is not reused.
            View view = layoutInflater.inflate(R.layout.row_restore_item, null);
            TextView txt_restore_date=(TextView)view.findViewById(R.id.txt_restore_date);
            TextView txt_restore_size=(TextView)view.findViewById(R.id.txt_restore_size);
            TextView txt_restore_count=(TextView)view.findViewById(R.id.txt_restore_count);

            txt_restore_date.setTypeface(FontManager.getBold(context));
            txt_restore_size.setTypeface(FontManager.getItalic(context));
            txt_restore_count.setTypeface(FontManager.getBold(context));

            try {
                // A name such as "A_B.bls" gives date part "A" and note count "B"; a name without
                // an underscore throws and falls into the catch.
                String[] temp = data.get(position).getName().split("_");
                String date=temp[0];
                // replaceAll takes a regex, so the dot matches any one character before "bls".
                String notecount=temp[1].replaceAll(".bls","");
                txt_restore_date.setText(dateconversion.getDateViewBackup(dateconversion.stringToDateBackup(date)));
                txt_restore_size.setText(calculateSizeConversion(((SkyDriveFile) data.get(position)).getSize()));
                txt_restore_count.setText(notecount);
            } catch (Exception e) {
                e.printStackTrace();
                txt_restore_date.setText("N/A");
                txt_restore_size.setText("N/A");
                txt_restore_count.setText("0 KB");
            }
            return view;
        }
    }


    /**
     * Uploads the file into the BLASTNOTE folder under its own name with a progress dialog; it
     * needs mClient and blastnote_folder_id to be set already.
     */
    public void upload(File file) {
        ProgressDialog uploadProgressDialog = new ProgressDialog(
                getSherlockActivity());
        uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadProgressDialog.setMessage("Uploading...");
        uploadProgressDialog.setCancelable(true);
        uploadProgressDialog.show();
        final LiveOperation operation = mClient.uploadAsync(blastnote_folder_id, file.getName(), file,
                new LiveUploadOperationListener() {
                    @Override
                    public void onUploadFailed(LiveOperationException exception,
                                               LiveOperation operation) {
                        uploadProgressDialog.dismiss();
                        showToast(exception.getMessage());
                    }

                    @Override
                    public void onUploadProgress(int totalBytes, int bytesRemaining,
                                                 LiveOperation operation) {
                        final int percentCompleted = computePrecentCompleted(
                                totalBytes, bytesRemaining);
                        uploadProgressDialog.setProgress(percentCompleted);
                    }

                    public void onUploadCompleted(LiveOperation operation) {
                        uploadProgressDialog.dismiss();
                        JSONObject result = operation.getResult();
                        if (result.has("error")) {
                            JSONObject error = result.optJSONObject("error");
                            String message = error.optString("message");
                            String code = error.optString("code");
                            showToast(code + ": " + message);
                        }
                    }
                });
        // The cancel listener is attached after uploadAsync returns, because it needs the
        // operation handle that call gives back.
        uploadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                operation.cancel();
            }
        });
    }

    /**
     * The float cast keeps the ratio from truncating to 0: 1536 done of 2048 gives 0.75, so 75.
     * With totalBytes 0 the ratio is NaN and the cast yields 0.
     */
    private int computePrecentCompleted(int totalBytes, int bytesRemaining) {
        return (int) (((float) (totalBytes - bytesRemaining) / totalBytes) * 100);
    }

    /**
     * Posts to the UI thread, so it can be called from the download worker thread and from Live
     * callbacks alike.
     */
    private void showToast(final String message) {
        getSherlockActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getSherlockActivity(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Works in steps of 1000 bytes. 500 bytes gives "1 KB" and 45000 gives "45 KB". For 2500000
     * the loop divides once to 2500 (count 1), which gives "2 MB". 1000000 stays in the KB branch
     * because 1000 is not greater than 1000, giving "1000 KB".
     */
    public String calculateSizeConversion(long ukuran) { String hasil=""; int counterloop=0;
        if(ukuran/1000==0){hasil="1 KB";}else{
            while(ukuran/1000>1000){ukuran=ukuran/1000;counterloop++;}
            if(counterloop==1){hasil=String.valueOf(ukuran/1000)+" MB";}
            else if(counterloop==2){hasil=String.valueOf(ukuran/1000)+" GB";}
            else {hasil=String.valueOf(ukuran/1000)+" KB";}
        }
        return  hasil;
    }

}
