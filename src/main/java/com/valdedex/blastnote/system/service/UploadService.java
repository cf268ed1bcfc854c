/*
 * Uploads the notes waiting in the database queue to the note server, one at a time. onCreate
 * reads the device id and calls upload(), which takes the first queue entry and builds a
 * SendContent task. The task's constructor loads the note, rewrites its XML and encrypts it;
 * doInBackground then posts a multipart form of fixed fields plus the note's image, audio and
 * video files. On success onPostExecute removes the entry, broadcasts "finish" and calls upload()
 * again, so the queue drains until stopSelf. Each task writes the service's content and connectURL
 * fields, which works because the next task is built only after the current one ends or is
 * cancelled.
 */
package com.valdedex.blastnote.system.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.valdedex.blastnote.R;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteAudio;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteQueue;
import com.valdedex.blastnote.data.note.NoteVideo;
import com.valdedex.blastnote.utils.CustomDataOutputStream;
import com.valdedex.blastnote.utils.EncryptAES;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UploadService extends Service {

    /**
     * Bound clients reach the running service through MyBinder.getService, for example to call
     * cancel().
     */
    private IBinder mBinder = new MyBinder();

    Context appContext;
    URL connectURL;
    String urlString = "https://notes-upload.example/api/addnote.php";
    /**
     * These three values are sent unchanged with every note, as the key, hashtag and expirehour
     * form fields.
     */
    String key = "YOUR_API_KEY";
    String hashtag = "123";
    String expirehour = "2";
    /**
     * The queue entry being uploaded now. cancel() uses its id to drop it.
     */
    NoteQueue noteQueue;
    SendContent sendContent;
    DBHandler db;
    String deviceid;
    /**
     * The encrypted note text. It is set by each SendContent constructor and written as the
     * "content" field.
     */
    String content;
    public static final String PREF_IS_RUNNING = "blastnote_service";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Marks the service as running for isRunning. START_NOT_STICKY means the system does not
        // recreate the service by itself after its process is killed.
        setRunning(true);
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        appContext = getApplicationContext();
        db = new DBHandler(this);
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Read once, before upload(), because every form sends it as the "deviceid" field.
        deviceid = telephonyManager.getDeviceId();
        // The queue starts draining at creation. A second start while the service lives only
        // reaches onStartCommand, so it does not begin a second upload.
        upload();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        setRunning(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Sent with action "localProgress" for each count reported by the upload stream. The finish
     * broadcast in onPostExecute uses the same action, with "finish" set in place of "progress".
     */
    public void sendProgress(String idnote, long progress){
        Intent intent = new Intent("localProgress");
        intent.putExtra("idnote", idnote);
        intent.putExtra("progress", progress);
        Log.e("kuda kuda " , idnote);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    public class MyBinder extends Binder {
        public UploadService getService()
        {
            return UploadService.this;
        }
    }

    /**
     * apply() writes in the background, so isRunning may briefly read the old value.
     */
    private void setRunning(boolean running) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putBoolean(PREF_IS_RUNNING, running);
        editor.apply();
    }

    /**
     * Reports the stored flag, which is true from onStartCommand until onDestroy. Without a stored
     * value it is false.
     */
    public static boolean isRunning(Context ctx) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        return prefs.getBoolean(PREF_IS_RUNNING, false);
    }

    /**
     * Recurses past queue entries whose note is missing. Each such pass deletes one entry, so the
     * count falls and the recursion ends. With an empty queue the service stops itself.
     */
    public void upload(){
        if(db.getQueueCount() > 0){
            noteQueue = db.getFirstQueue();
            sendContent = new SendContent(noteQueue.id, noteQueue.pass);
            if(sendContent.note != null){
                sendContent.execute();
            }else{
                upload(); // its note is gone, and its queue entry with it
            }
        }else{
            stopSelf();
        }
    }

    /**
     * Needs a task made by upload(). A cancelled AsyncTask gets onCancelled instead of
     * onPostExecute, so the entry is deleted here and the next one is started here too.
     */
    public void cancel(){
        if( !sendContent.isCancelled() ){
            sendContent.cancel(true);
            db.deleteQueue(noteQueue.id);
            upload();
        }
    }

    /**
     * The constructor runs on the caller's thread and does the database reads and encryption. Only
     * the HTTP exchange happens in doInBackground.
     */
    private class SendContent extends AsyncTask<String,Void,String> {

        String response = "";
        String Tag="Test upload";
        /**
         * Each form part opens with "--" + boundary + CRLF. The body ends with "--" + boundary +
         * "--" + CRLF.
         */
        String boundary =  "*****", password="";
        String lineEnd="\r\n";  String twoHyphens = "--";
        String idnote, link;
        Note note;
        List<ANoteContent> contents = new ArrayList<ANoteContent>();
        EncryptAES encryptAES = new EncryptAES();

        public SendContent(String idnote, String pass) {
            this.idnote = idnote;

            try {
                // Resets the service-wide connectURL, which doInBackground then opens.
                connectURL = new URL(urlString);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            password = pass;
            try {
                // A missing note deletes its queue entry and returns early, so upload() sees note
                // as null and moves on.
                note = db.getNoteByGen(idnote);
                if (note == null) {
                    db.deleteQueue(idnote);
                    return;
                }
                link = db.getNoteLink(idnote);
            }catch (Exception e){
                e.printStackTrace();
            }
            // The note's parts. doInBackground attaches a file for each image, audio and video
            // part among them.
            contents = note.Contents;

            // strip serializer class attributes before encrypting the note
            content = db.getStringNoteByGen(idnote);
            // replaceAll takes a regular expression. This renames every attribute written as '
            // type="' to ' xsi:type="', for example ' type="text"' becomes ' xsi:type="text"'. The
            // lines after it drop the class attributes of the list and note part types.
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
            try {
                // If encryption throws, content keeps the rewritten plain XML, and that text is
                // what gets sent.
                content = encryptAES.encrypt(content);
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        @Override
        protected String doInBackground(String... params) {

            try {
                // Builds the multipart body by hand over a POST connection.
                HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.boundary);
                // Every write through this stream reports to sendProgress on the background
                // thread, tagged with this task's note id.
                CustomDataOutputStream dos = new CustomDataOutputStream( conn.getOutputStream(), new CustomDataOutputStream.ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        sendProgress( idnote, num );
                    }
                });

                // kirim key
                dos.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
                // Each text field is a boundary line, a Content-Disposition header, a blank line,
                // the value and a CRLF. The fields go out in this order: key, content, password,
                // link, deviceid, hashtag, expirehour.
                dos.writeBytes("Content-Disposition: form-data; name=\"key\"" + this.lineEnd);
                dos.writeBytes(this.lineEnd);
                dos.writeBytes(key);
                dos.writeBytes(this.lineEnd);

                // kirim content
                dos.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"content\"" + this.lineEnd);
                dos.writeBytes(this.lineEnd);
                // DataOutputStream.writeBytes keeps only the low eight bits of each char, so every
                // value goes out as one byte per character.
                dos.writeBytes(content);
                dos.writeBytes(this.lineEnd);

                // kirim password
                dos.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"password\"" + this.lineEnd);
                dos.writeBytes(this.lineEnd);
                dos.writeBytes(password);
                dos.writeBytes(this.lineEnd);

                // kirim link
                dos.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"link\"" + this.lineEnd);
                dos.writeBytes(this.lineEnd);
                dos.writeBytes(link);
                dos.writeBytes(this.lineEnd);

                // kirim deviceid
                dos.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"deviceid\"" + this.lineEnd);
                dos.writeBytes(this.lineEnd);
                dos.writeBytes(deviceid);
                dos.writeBytes(this.lineEnd);

                // kirim hastag
                dos.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"hashtag\"" + this.lineEnd);
                dos.writeBytes(this.lineEnd);
                dos.writeBytes(hashtag);
                dos.writeBytes(this.lineEnd);

                // kirim expirehour
                dos.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"expirehour\"" + this.lineEnd);
                dos.writeBytes(this.lineEnd);
                dos.writeBytes(expirehour);
                dos.writeBytes(this.lineEnd);

                // Opens the first file part. sendFile ends each part by writing the next opening
                // line, so with no files this line is followed directly by the closing line at
                // 530.
                dos.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);
                // Counts only attached files. For example, contents of [text, image, audio] send
                // the image as "file1" and the audio as "file2".
                int filenum = 1;
                for (int i = 0; i < contents.size(); i++) {
                    if (contents.get(i) instanceof NoteImage) {
                        //kirim image
                        sendFile(dos, filenum, ((NoteImage) contents.get(i)).ImageName);
                        filenum++;
                    } else if (contents.get(i) instanceof NoteAudio) {
                        //kirim audio
                        sendFile(dos, filenum, ((NoteAudio) contents.get(i)).filename);
                        filenum++;
                    } else  if (contents.get(i) instanceof NoteVideo) {
                        //kirim video
                        sendFile(dos, filenum, ((NoteVideo) contents.get(i)).filename);
                        filenum++;
                    }
                }

                dos.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + this.lineEnd);
                dos.flush();

                // getResponseCode sends the request and waits for the status. The status is only
                // logged, and whether the result is "error" depends only on a thrown exception.
                Log.e(Tag,"File Sent, Response: "+String.valueOf(conn.getResponseCode()));

                InputStream is = conn.getInputStream();

                // retrieve the response from server
                int ch;
                StringBuffer b =new StringBuffer();
                // Reads the reply one byte at a time, turning each byte into a char. It is only
                // logged.
                while( ( ch = is.read() ) != -1 ){ b.append( (char)ch ); }
                String s=b.toString();
                Log.e("Response", s);
                dos.close();
            }
            catch (MalformedURLException ex){ response = "error"; Log.e(Tag, "URL error: " + ex.getMessage(), ex); }
            catch (IOException ioe){ response = "error"; Log.e(Tag, "IO error: " + ioe.getMessage(), ioe); }

            // On success response is still "", so onPostExecute treats any value other than
            // "error" as done.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if(result.equals("error")){
                // the note stays queued for the service's next start
                Toast.makeText(appContext, R.string.upload_failed, Toast.LENGTH_LONG).show();
                // Stops the whole run. The failed entry and any later entries stay in the queue,
                // and onDestroy clears the running flag.
                stopSelf();
                return;
            }
            Toast.makeText(appContext,"Upload complete",Toast.LENGTH_LONG).show();
            // Deletes the entry before calling upload(), so the next call moves on instead of
            // sending this note again.
            db.deleteQueue(idnote);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("localProgress").putExtra("idnote", idnote).putExtra("finish", true));

            upload();
        }

        /**
         * Writes one file part: a header named "file" + num carrying the file name, then the bytes
         * of that file from the app's "blastnote" dir, then a CRLF and the next part's opening
         * line. Any exception, such as a missing file, is printed and not rethrown, so
         * doInBackground goes on with the next part.
         */
        public void sendFile(DataOutputStream dos, int num, String filename){
            try {
                dos.writeBytes("Content-Disposition: form-data; name=\"file"+num+"\"; filename=\"" + filename + "\"" + this.lineEnd);
                dos.writeBytes(this.lineEnd);

                // create a buffer of maximum size
                File f = new File(appContext.getDir("blastnote", Context.MODE_PRIVATE), filename);
                Log.e("kirim file ", f.getPath());
                FileInputStream fileInputStream = new FileInputStream(f);
                // Chunk sizes follow available(). For a 2500-byte file the reads are 1024, 1024
                // and 452 bytes; then available() is 0, the read length is 0, read returns 0 and
                // the loop stops. An empty file writes no bytes.
                int bytesAvailable = fileInputStream.available();
                int maxBufferSize = 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                // read file and write it into form...
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    dos.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                dos.writeBytes(this.lineEnd);
                dos.writeBytes(this.twoHyphens + this.boundary + this.lineEnd);

                fileInputStream.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
