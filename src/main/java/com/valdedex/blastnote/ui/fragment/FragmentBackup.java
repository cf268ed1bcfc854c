/*
 * Backs up the app's notes to a OneDrive (SkyDrive) folder named BLASTNOTE, and can restore notes
 * from a downloaded backup file. A button click writes the notes to a local .bls file and signs in
 * through the Live SDK. It then lists the drive root, finds or creates the BLASTNOTE folder, and
 * uploads the file with a progress dialog. Each step runs in an async callback that starts the
 * next, and the fields backupfilename, temp_backup, mClient and blastnote_folder_id carry state
 * between them. Every failure path shows a toast and brings the button back, and most also delete
 * the local file.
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
import android.widget.Button;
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

public class FragmentBackup extends SherlockFragment {

	
	
	List<SkyDriveFile> databackup = new ArrayList<SkyDriveFile>();
	/**
	 * Filled in onCreate and not reloaded by this class, so a backup holds the notes as read when
	 * the fragment was created.
	 */
	List<Note> notes = new ArrayList<Note>();
	BlastnoteApplication mApp;
	private static final String HOME_FOLDER = "me/skydrive";
	private LiveAuthClient mAuthClient;
	LiveConnectClient mClient;
	public String folder_current;
	public static final String CLIENT_ID = "YOUR_LIVE_CLIENT_ID";
	/**
	 * Id of the BLASTNOTE folder, set by createAndGetFolder and read by upload as the target of
	 * uploadAsync.
	 */
	public String blastnote_folder_id;
	/**
	 * Scopes asked for at login; creating the folder and uploading need write access to the drive,
	 * which wl.skydrive_update requests.
	 */
	public static final String[] SCOPES = new String[] { "wl.signin",
			"wl.basic", "wl.offline_access", "wl.skydrive_update",
			"wl.contacts_create" };
	/**
	 * Private directory backup_temp; every cleanup path deletes the local backup from here by
	 * name.
	 */
	File temp_backup ;
	Button btn_form_backup;
	DBHandler db;
	/**
	 * Name of the current backup file, set on each click and read by every later callback for
	 * cleanup, so only one backup may be in flight at a time.
	 */
	String backupfilename;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mApp = (BlastnoteApplication) getActivity().getApplication();
		// The auth client is also handed to the application object so other code can reach the
		// same client.
		mAuthClient = new LiveAuthClient(mApp, CLIENT_ID);
		mApp.setAuthClient(mAuthClient);
		db = new DBHandler(getActivity());
		 notes = db.getAllNote();
		
		 // getDir creates the directory if it does not exist yet.
		 temp_backup = getActivity().getDir("backup_temp",Context.MODE_PRIVATE);
		super.onCreate(savedInstanceState);
		
		SetupAction.setNormalFragment(getSherlockActivity() , "备份");
	}

	TextView txt_backup_main_info1;
	TextView txt_backup_main_info2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.form_backup, null);
		txt_backup_main_info1 = (TextView) view.findViewById(R.id.txt_backup_main_info1);
		txt_backup_main_info2 = (TextView) view.findViewById(R.id.txt_backup_main_info2);
		btn_form_backup = (Button) view.findViewById(R.id.btn_form_backup);
		
		txt_backup_main_info1.setTypeface(FontManager.getNormal(getSherlockActivity()));
		txt_backup_main_info2.setTypeface(FontManager.getNormal(getSherlockActivity()));
		btn_form_backup.setTypeface(FontManager.getNormal(getSherlockActivity()));
		
		btn_form_backup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The button is hidden so a second backup cannot start. It comes back when the
				// upload completes, or when a step fails or is cancelled.
				btn_form_backup.setVisibility(View.GONE);
				BackupHelper backup = new BackupHelper(getActivity());
				BackupData baku = new BackupData();
				 baku.Notes = notes;
				 
				 // The name comes from dateconversion, given the note count, plus the .bls
				 // extension.
				 backupfilename = dateconversion.getNowDateBackup(notes.size())+".bls";
				 
				 // If the local file can't be written, any partial file is removed and the flow
				 // stops before any login.
				 if (!backup.createBackup(baku,backupfilename)) {
					 showToast(getString(R.string.internalerror));
					 new File(temp_backup ,backupfilename).delete();
					 btn_form_backup.setVisibility(View.VISIBLE);
					 return;
				 }
				
				// The login result arrives asynchronously; only a CONNECTED status goes on to list
				// the drive.
				mAuthClient.login(getActivity(), Arrays.asList(SCOPES),
						new LiveAuthListener() {
							@Override
							public void onAuthError(LiveAuthException exception,
									Object userState) {
								showToast(exception.getMessage());
								new File(temp_backup ,backupfilename).delete();
								btn_form_backup.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAuthComplete(LiveStatus status,
									LiveConnectSession session, Object userState) {
								if (status == LiveStatus.CONNECTED) {
									// mClient is set only here, so downloadBackup, createFolderSky
									// and upload all depend on a login that has connected.
									mClient = new LiveConnectClient(session);
									// Lists the drive root so createAndGetFolder can look for an
									// existing BLASTNOTE folder.
									mClient.getAsync("me/skydrive/files",
											new LiveOperationListener() {
												public void onError(
														LiveOperationException exception,
														LiveOperation operation) {
													showToast(exception.getMessage());
													new File(temp_backup ,backupfilename).delete();
													btn_form_backup.setVisibility(View.VISIBLE);
												}

												public void onComplete(
														LiveOperation operation) {
													
													// Uploads once the BLASTNOTE folder is found or made.
													createAndGetFolder(operation);
												}
											});
								} else {
									// Any status other than CONNECTED ends the backup here, with
									// the same cleanup as an auth error.
									showToast("Login did not connect. Status is "+ status + ".");
									new File(temp_backup ,backupfilename).delete();
									btn_form_backup.setVisibility(View.VISIBLE);
								}
							}
						});
				
			}
		});
		return view;
	}

	
	
	/**
	 * Downloads the file at source into backup_temp under filename, then restores it and merges
	 * its notes into the database. A note whose Id already exists is updated, and any other note
	 * is added with its own Id. It needs mClient from an earlier connected login.
	 */
	public void downloadBackup(String source, final String filename){


		final ProgressDialog downloadProgressDialog = new ProgressDialog(getSherlockActivity());
		downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadProgressDialog.setMessage("Downloading...");
		downloadProgressDialog.setCancelable(true);
		downloadProgressDialog.show();

		mClient.downloadAsync(source, new LiveDownloadOperationListener() {
			
			@Override
			public void onDownloadProgress(int totalBytes,
					int bytesRemaining, LiveDownloadOperation operation) {
				// Progress is mapped to 0–100 for the horizontal dialog.
				final int percentCompleted = computePrecentCompleted(totalBytes, bytesRemaining);
				downloadProgressDialog.setProgress(percentCompleted);
			}
			
			@Override
			public void onDownloadFailed(LiveOperationException exception,
					LiveDownloadOperation operation) {
				downloadProgressDialog.dismiss();
				showToast(exception.getMessage());
			}
			
			@Override
			public void onDownloadCompleted(LiveDownloadOperation operation) {
				downloadProgressDialog.dismiss();
				
				
				
				
				
				
				try {
			        InputStream is = operation.getStream();
			        // Write the input stream to a file
			        OutputStream os = new FileOutputStream(new File(
												getActivity().getDir("backup_temp",Context.MODE_PRIVATE),filename));
			        byte [] buf = new byte[1024];
			        int len;
			        // read returns -1 at end of stream, which ends the copy; each chunk writes
			        // only the len bytes actually read.
			        while ((len = is.read(buf)) > 0) {
			               os.write(buf, 0, len);
			        }
			        is.close();
			        os.close();
			        
			        
			        BackupHelper backup = new BackupHelper(getActivity());
			        BackupData baku;
			        
			        try {
						// restoreBackup is given the same name the stream was just written under.
						baku = backup.restoreBackup(filename);
						
						
						for (Note note : baku.Notes) {
								
							// Matching is by Id, so restoring the same backup twice updates notes
							// rather than duplicating them.
							Note notenya = db.getNoteByGen(note.Id);
							
							if(notenya != null){
								
								db.updateNote(note.Id, note);
								
							}else{
								
								db.addNote(note.Id, note);
								
							}
							
						}
				        
					} catch (IOException e) {
						e.printStackTrace();
						showToast(getString(R.string.internalerror));
					} catch (Exception e) {
						e.printStackTrace();
						showToast(getString(R.string.internalerror));
					}
			        
		  } catch (FileNotFoundException ex) {
		        ex.printStackTrace();
		  } catch (IOException e) {
		      e.printStackTrace();
		  }

			}
		});
						
	}
	
	
	/**
	 * This looks for the BLASTNOTE folder in a listing result, or in the one folder a creation
	 * answers with, and stores its id. If the result has an "error" key, it is shown and the
	 * button comes back. If no folder matches, the folder is requested.
	 */
	public void createAndGetFolder(LiveOperation operation) {
		
		JSONObject result = operation.getResult();
		if (result.has("error")) {
			JSONObject error = result.optJSONObject("error");
			String message = error.optString("message");
			String code = error.optString("code");
			showToast(code + ": " + message);
			btn_form_backup.setVisibility(View.VISIBLE);
		} else {
		
			ArrayList<SkyDriveObject> skyDriveObjs = new ArrayList<SkyDriveObject>();
			skyDriveObjs.clear();
			// A result that carries its own id is one object, as from a folder creation, and is
			// wrapped into a one-element array. Otherwise the items are read from data, as in a
			// listing.
			JSONArray data = result.has("id") ? new JSONArray().put(result) : result.optJSONArray("data");
			for (int i = 0; i < data.length(); i++) {

				SkyDriveObject skyDriveObj = SkyDriveObject.create(data.optJSONObject(i));
				skyDriveObjs.add(skyDriveObj);
				
				
			}
			boolean exist = false;
			// Only entries of type folder count, and the name must equal BLASTNOTE exactly. A file
			// with that name, or a folder named blastnote, is not taken.
			for (SkyDriveObject skyDriveObject : skyDriveObjs) {
				if ("folder".equals(skyDriveObject.getType())){
					
					if(skyDriveObject.getName().equals("BLASTNOTE")){
						
						blastnote_folder_id = skyDriveObject.getId();
						exist = true;
						break;
					}
					
				}
				
			}
			
			
			// When no folder matches, createFolderSky is called and its result comes back into
			// this method. When a folder matches, the local backup file is uploaded into it.
			if(!exist)
			{
				
				createFolderSky();
				
			}
			else
				upload(new File(temp_backup ,backupfilename));
		}
		

	}
	
	
	/**
	 * Posts a new folder named BLASTNOTE to the drive root. On success, createAndGetFolder finds
	 * the created folder by name and starts the upload.
	 */
	public void createFolderSky(){
		
		Map<String, String> folder = new HashMap<String, String>();
		folder.put("name", "BLASTNOTE");
		folder.put("description", "BLASTNOTE");
		
		mClient.postAsync("me/skydrive", new JSONObject(folder),
				new LiveOperationListener() {
					public void onError(LiveOperationException ex,
							LiveOperation operation) {
						
						Log.e("Error ", ex.getMessage());
						showToast(ex.getMessage());
						btn_form_backup.setVisibility(View.VISIBLE);
					}

					public void onComplete(LiveOperation operation) {
						
						createAndGetFolder(operation);
						
						
						// This check runs after createAndGetFolder has already handled the same
						// result and shown any error, so here the error is only logged.
						JSONObject result = operation.getResult();
						if (result.has("error")) {
							JSONObject error = result.optJSONObject("error");
							String message = error.optString("message");
							String code = error.optString("code");
							
							Log.e("Complete error ",message);
						}
					}
				});
		
	}

	
	/**
	 * This uploads the file into blastnote_folder_id and shows progress. The local copy is deleted
	 * and the button comes back on failure, on completion, and on cancel.
	 */
	public void upload(File file) {

		
		final ProgressDialog uploadProgressDialog = new ProgressDialog(getSherlockActivity());
		uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		uploadProgressDialog.setMessage("Uploading...");
		uploadProgressDialog.setCancelable(true);
		uploadProgressDialog.show();

		// The returned operation is kept in a final local so the dialog's cancel listener can stop
		// this upload.
		final LiveOperation operation = mClient.uploadAsync(
				blastnote_folder_id, file.getName(),
				file, new LiveUploadOperationListener() {
					@Override
					public void onUploadProgress(int totalBytes,
							int bytesRemaining, LiveOperation operation) {
						// For example, 4096 total with 1024 remaining gives 75.
						final int percentCompleted = computePrecentCompleted(totalBytes, bytesRemaining);
						uploadProgressDialog.setProgress(percentCompleted);
					}

					@Override
					public void onUploadFailed(LiveOperationException exception,
							LiveOperation operation) {
						uploadProgressDialog.dismiss();
						 new File(temp_backup  ,backupfilename).delete();
						 showToast(exception.getMessage());
						 btn_form_backup.setVisibility(View.VISIBLE);
					}

					@Override
					public void onUploadCompleted(LiveOperation operation) {
						// Success is shown first, and the result is then still checked for an
						// error body, which gets its own toast.
						uploadProgressDialog.dismiss();
						
						showToast("Upload complete");
						btn_form_backup.setVisibility(View.VISIBLE);
						 new File(temp_backup  ,backupfilename).delete();
						 JSONObject result = operation.getResult();
							if (result.has("error")) {
								JSONObject error = result.optJSONObject("error");
								String message = error.optString("message");
								String code = error.optString("code");
								showToast(code + ": " + message);
								
							}

							

					}	
				}); 

		// Cancelling the dialog, for example with the back key since it is cancelable, stops the
		// upload and does the same cleanup as a failure.
		uploadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
		    public void onCancel(final DialogInterface dialog) {  
		    	operation.cancel();
		    	new File(temp_backup ,backupfilename).delete();
		    	btn_form_backup.setVisibility(View.VISIBLE);
		    }  
		});
	}
	
	private int computePrecentCompleted(int totalBytes, int bytesRemaining) {
		// Done in float before the cast so small fractions aren't lost to integer division. For
		// example, 1500 sent of 2000 gives 0.75 × 100, which is 75.
		return (int) ((float) (totalBytes - bytesRemaining) / totalBytes * 100);
	}
	
	private void showToast(String text) {
		// Uses the fragment's current activity as context, so it is called from callbacks that
		// arrive while the fragment is attached.
		Toast.makeText(getSherlockActivity(), text, Toast.LENGTH_LONG).show();
	}

	
}
