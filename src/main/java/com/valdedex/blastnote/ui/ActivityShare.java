/*
 * Shares a stored note once the user picks the save action: it hashes the typed password, reuses
 * or creates a link id for the note in the database, and copies a share URL built from that id to
 * the clipboard. If the toggle is checked, the note is queued in the database and both an upload
 * service and an uploading screen are started. Otherwise the SendContent task posts the note right
 * away. Its constructor reads the note's serialized text and media list, then reshapes and
 * encrypts the text, and the background step sends everything as one multipart POST while a
 * progress dialog tracks it. The task uses the activity's db, extras and activity fields, so
 * onCreate must have run first.
 */
package com.valdedex.blastnote.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.brixzen.SetupAction;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteAudio;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteQueue;
import com.valdedex.blastnote.data.note.NoteVideo;
import com.valdedex.blastnote.system.service.UploadService;
import com.valdedex.blastnote.utils.ConnectionDetector;
import com.valdedex.blastnote.utils.CustomMultiPartEntity;
import com.valdedex.blastnote.utils.EncryptAES;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ActivityShare extends SherlockActivity {
	Activity activity;
	TextView txt_share_info1, txt_share_info2, txt_share_info3, txt_share_info4,txt_share_info5,txt_share_info6,txt_share_info7;
	EditText edt_share_pass;
	/**
	 * link holds the note's share id, and pass holds the uppercase hex SHA-1 of the typed
	 * password, or an empty string if hashing failed.
	 */
	String link,idnote,pass,devid;
	ToggleButton btn_share_toggle;
	ConnectionDetector connectionDetector;
	/**
	 * This is the bundle from the launching intent. It is later forwarded to the next screen with
	 * "linknote" added. If no extras were passed, idnote stays null.
	 */
	Bundle extras;
	  DBHandler db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		activity=this;
		db = new DBHandler(this);
		connectionDetector=new ConnectionDetector(this);
		extras = getIntent().getExtras();
		if (extras != null) {
			idnote=extras.getString("idnote");
		}
		
		SetupAction.setNormalFragment(this, "分享");
		edt_share_pass=(EditText)findViewById(R.id.edt_share_pass);
		edt_share_pass.setTypeface(FontManager.getNormal(this));
		txt_share_info1=(TextView)findViewById(R.id.txt_share_info1);
		txt_share_info2=(TextView)findViewById(R.id.txt_share_info2);
		txt_share_info3=(TextView)findViewById(R.id.txt_share_info3);
		txt_share_info4=(TextView)findViewById(R.id.txt_share_info4);
		txt_share_info5=(TextView)findViewById(R.id.txt_share_info5);
		txt_share_info6=(TextView)findViewById(R.id.txt_share_info6);
		txt_share_info7=(TextView)findViewById(R.id.txt_share_info7);
		txt_share_info1.setTypeface(FontManager.getBold(this));
		txt_share_info2.setTypeface(FontManager.getBold(this));
		txt_share_info3.setTypeface(FontManager.getBold(this));
		txt_share_info4.setTypeface(FontManager.getNormal(this));
		txt_share_info5.setTypeface(FontManager.getBold(this));
		txt_share_info6.setTypeface(FontManager.getBold(this));
		txt_share_info7.setTypeface(FontManager.getNormal(this));
		
		btn_share_toggle=(ToggleButton)findViewById(R.id.btn_share_toggle);
		btn_share_toggle.setTypeface(FontManager.getNormal(this));
		// The toggle starts checked, so by default sharing goes through the upload queue. The
		// listener only swaps the label in txt_share_info4; the choice itself is read when the
		// save action runs.
		btn_share_toggle.setChecked(true);
		btn_share_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					txt_share_info4.setText(R.string.yes_small);
				}else{
					txt_share_info4.setText(R.string.no_small);
				}
			}
		});

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.menu_note_add_text_input, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_note_add_text_input_save:
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			devid = telephonyManager.getDeviceId();
			// A fresh id is generated on every save, but it is stored only when the note has no
			// link yet. Otherwise the stored id replaces it, so repeated shares of one note keep
			// the same link.
			link=db.genLinkId();
			pass=null;
			try {
				pass=encodeSHA1(edt_share_pass.getText().toString());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If hashing throws, pass is still null here. The empty string keeps the queue row and
			// the multipart field non-null.
			if (pass==null) {
				pass="";
			}
			
			if (db.isNoteLink(idnote)) {
				link=db.getNoteLink(idnote);
			}else{
				db.addLinkNote(idnote,link);
			}			
			
		// Below Honeycomb only the text-based android.text.ClipboardManager is available, and
		// newer releases take ClipData. Both branches copy the same URL.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
		{
		    ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		    clipboard.setText("http://blastnote.example/note.php?link="+link);
		    
		}
		else 
		{
		    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		     ClipData clip = ClipData.newPlainText("Copied Link","http://blastnote.example/note.php?link="+link);
		     clipboard.setPrimaryClip(clip);
		}

			// In the queued path, the break at the end of this block leaves the switch, so the
			// direct upload below never runs.
			if (btn_share_toggle.isChecked()) {
				NoteQueue noteQueue=db.getQueueById(idnote);
				
				// A note already waiting in the queue is not added twice. The user sees a toast
				// instead, and the activity still closes.
				if (noteQueue==null) {
					try {
						Note note=db.getNoteByGen(idnote);
						db.addQueue(idnote, note.Title,link, pass);
						Intent service = new Intent(activity,UploadService.class);
						activity.startService(service);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					Intent i=new Intent(activity,ActivityUploading.class);
					// The launching bundle is reused so the uploading screen receives both idnote
					// and the link.
					extras.putString("linknote", link);
					i.putExtras(extras);
					startActivity(i);
					
				}else{
					Toast.makeText(activity, R.string.info_pending_queue, Toast.LENGTH_LONG).show();
				}
				db.close();
				finish();
				break;
			}
			
			// A direct upload needs a connection. Without one only a toast is shown and the screen
			// stays open so the user can retry.
			if (connectionDetector.isConnectingToInternet()) {
				SendContent sendContent=new SendContent(idnote, pass);
				sendContent.execute();
			}else{
				Toast.makeText(activity, R.string.no_internet_foreground, Toast.LENGTH_LONG).show();
			}
			break;

		
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	private void interaksiService(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		boolean boolService=prefs.getBoolean("blastnote_service", false);
		if (!boolService) {
			Intent service = new Intent(activity,UploadService.class);
			activity.startService(service);
		}
	}
	
	/**
	 * Hashes the UTF-8 bytes of the text. The 20-byte digest becomes 40 hex characters, which are
	 * then uppercased.
	 */
	private String encodeSHA1(String plainttext) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(plainttext.getBytes("UTF-8"));
        byte[] temphash = messageDigest.digest();
        return ActivityShare.convertToHex(temphash).toUpperCase();
    }
	/**
	 * Each byte is written as two lowercase hex digits, high nibble first. For -1 (0xFF), b >>> 4
	 * works on the int 0xFFFFFFFF, and masking with 0x0F leaves 15, giving "f"; the low nibble
	 * also gives "f", so the byte yields "ff".
	 */
	private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                // Nibble values 0 to 9 map to the digits '0' to '9', and 10 to 15 map to 'a' to
                // 'f'.
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }
	
	/**
	 * Uploads one note directly. Everything except the HTTP call is prepared in the constructor,
	 * which runs on the UI thread when the task is created.
	 */
	private class SendContent extends AsyncTask<String, Integer, String> {

		ClientConnectionManager clientConnectionManager;
		String password = "";
		String content, link, deviceid;
		Note note;
		List<ANoteContent> contents = new ArrayList<ANoteContent>();
		ProgressDialog pd;
		/**
		 * totalSize is set only after every part has been added, so the progress callback works
		 * against the full body length. For example, 500 of 2000 bytes sent gives 25.
		 */
		long totalSize;
	    CustomMultiPartEntity multipartContent;
	    String idnote;
		
	    boolean isCanceled = false;
		// SERVER
		String urlString = "https://blastnote.example/api/addnote.php";
		/**
		 * These form values are sent unchanged with every upload.
		 */
		String key = "YOUR_API_KEY";
		String hashtag = "123";
		String expirehour = "2";
		EncryptAES encryptAES=new EncryptAES();
		
		public SendContent(String idnote, String pass) {

			this.idnote=idnote;
			this.password=pass;
			try {
				this.note = db.getNoteByGen(idnote);
				// This reads the link that onOptionsItemSelected has just stored or reused for the
				// note.
				link=db.getNoteLink(idnote);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.contents = note.Contents;
			
			content = db.getStringNoteByGen(idnote);
			// Rewrites the serialized note: type attributes gain an xsi: prefix, and class
			// attributes naming Java types for the list and each content kind are removed.
			content = content.replaceAll(" type=\"", " xsi:type=\"");
			content = content.replaceAll(" class=\"java.util.ArrayList\"", "");
			content = content.replaceAll(" class=\"com.valdedex.blastnote.data.note.NoteQuote\"", "");
			content = content.replaceAll(" class=\"com.valdedex.blastnote.data.note.NoteLocation\"", "");
			content = content.replaceAll(" class=\"com.valdedex.blastnote.data.note.NoteAudio\"", "");
			content = content.replaceAll(" class=\"com.valdedex.blastnote.data.note.NoteVideo\"", "");
			content = content.replaceAll(" class=\"com.valdedex.blastnote.data.note.NoteList\"", "");
			content = content.replaceAll(" class=\"com.valdedex.blastnote.data.note.NoteLink\"", "");
			content = content.replaceAll(" class=\"com.valdedex.blastnote.data.note.NoteImage\"", "");
			content = content.replaceAll(" class=\"com.valdedex.blastnote.data.note.NoteText\"", "");
			// Only the exact title string shown here is replaced, and it becomes an empty Title
			// element.
			content = content.replaceAll("<Title>无标题</Title>", "<Title></Title>");
			try {
				// If encryption throws, content keeps the plain rewritten text, and that text is
				// what gets sent.
				content = encryptAES.encrypt(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			deviceid = telephonyManager.getDeviceId();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(activity);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage(getString(R.string.uploading));
			// The dialog cannot be dismissed by the user; only onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Shutting down the connection manager aborts a request that is still in flight.
			clientConnectionManager.shutdown();
		}

		@Override
		protected String doInBackground(String... params) {

			String responsea = "";
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext httpContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(urlString);
			// The manager is kept in a field so that onCancelled can reach it.
			clientConnectionManager = httpClient.getConnectionManager();

			try {

				multipartContent = new CustomMultiPartEntity(
						new CustomMultiPartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});


				multipartContent.addPart("key", new StringBody(key));
				multipartContent.addPart("content", new StringBody(content));
				multipartContent
						.addPart("password", new StringBody(password));
				multipartContent.addPart("link", new StringBody(link));
				multipartContent.addPart("deviceid", new StringBody(deviceid));
				multipartContent.addPart("hashtag", new StringBody(hashtag));
				multipartContent.addPart("expirehour",
						new StringBody(expirehour));

				// OBJECT
				int filenum = 1;
				for (int i = 0; i < contents.size(); i++) {
					if (contents.get(i) instanceof NoteImage) {//gambar
						// Files are looked up by their stored names in the app-private "blastnote"
						// directory.
						multipartContent.addPart("file" + filenum, new FileBody(
								new File(activity.getDir(
										"blastnote", Context.MODE_PRIVATE), ((NoteImage) contents
										.get(i)).ImageName)));
						filenum++;
					} else if (contents.get(i) instanceof NoteAudio) {
						multipartContent.addPart("file" + filenum, new FileBody(
								new File(activity.getDir(
										"blastnote", Context.MODE_PRIVATE), ((NoteAudio) contents
										.get(i)).filename)));
						filenum++;
					} else if (contents.get(i) instanceof NoteVideo) {
						multipartContent.addPart("file" + filenum, new FileBody(
								new File(activity.getDir(
										"blastnote", Context.MODE_PRIVATE), ((NoteVideo) contents
										.get(i)).filename)));
						filenum++;
					}
				}
				
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost,httpContext);
				responsea = EntityUtils.toString(response.getEntity());
				// A status of 400 or above replaces the body with "error", just as an exception
				// does, so onPostExecute only has to check for that marker.
				if (response.getStatusLine().getStatusCode() >= 400) {
					responsea = "error";
				}
				Log.e("Respon server", responsea);
			} catch (Exception e) {
				responsea = "error";
				e.printStackTrace();
			}

			return responsea;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Any other response counts as success, including an empty body.
			if (!result.equals("error")) {
				pd.dismiss();
				Toast.makeText(activity, R.string.upload_complete,
						Toast.LENGTH_LONG).show();
				Intent i=new Intent(activity,ActivityUploaded.class);
				extras.putString("linknote", link);
				i.putExtras(extras);
				activity.startActivity(i);
				// On success the database is closed and the screen finishes. On failure both stay
				// open, so the user can try again.
				db.close();
				activity.finish();
			} else {
				pd.dismiss();
				Toast.makeText(activity, R.string.upload_failed,
						Toast.LENGTH_LONG).show();
				Log.e("pesan ", result);
			}
		}
	}

}
