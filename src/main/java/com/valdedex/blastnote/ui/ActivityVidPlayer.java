/*
 * Plays a video by first copying the file into a temporary file under a "blastnote" folder on
 * external storage and pointing a VideoView at the copy. The source path comes from the
 * "pathvideo" extra. Playback starts at once, the screen closes when the video ends, and onDestroy
 * deletes the copy.
 */
package com.valdedex.blastnote.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.VideoView;

import com.valdedex.blastnote.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityVidPlayer extends Activity {
	/**
	 * Both start empty; without a "pathvideo" extra, opening the source throws, the catch runs and
	 * tempPath stays empty.
	 */
	String pathvideo = "",tempPath="";
	VideoView vid_player;
	File tmpFile;
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_play_video);
        
        vid_player=(VideoView)findViewById(R.id.vid_player);
        Bundle extra=getIntent().getExtras();
         
        if(extra!=null)
        {
            pathvideo=extra.getString("pathvideo");
        }
        
        // Copy the video into a temporary file on external storage before playing it
        // Both streams are closed also when the copy fails.
        try (FileInputStream fis = new FileInputStream(pathvideo))
        {
            tmpFile = File.createTempFile("vid", "dat", getExternalpath());
            // Also marks the copy for removal when the VM exits, in case onDestroy never runs.
            tmpFile.deleteOnExit();
            tempPath = tmpFile.getAbsolutePath();
            try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read signals the end with -1; each write covers only
                // the len bytes just read.
                while ( (len = fis.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
            }
        } 
        catch (IOException e){
            
        }
        
        
        vid_player.setVideoPath(tempPath);
        
        vid_player.start();
        
        vid_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				ActivityVidPlayer.this.finish();
			}
		});
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (tmpFile != null)
        {
            tmpFile.delete();
        }
    }
    
    public File getExternalpath(){
        File file = new File(Environment.getExternalStorageDirectory(), "blastnote");
        // mkdirs also returns false when the folder already exists, so this log line appears on
        // every run after the first as well.
        if(!file.mkdirs()){
            Log.e("Note", "Directory not created");
        }
        return file;
    }
}
