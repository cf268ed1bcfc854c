/*
 * Records microphone audio as AAC in an MPEG-4 file inside a blastnote folder on external storage.
 * It copies finished recordings into a private app directory and plays them back from there. The
 * file name lives in a static field shared by all instances, set by addRecord or playRecord just
 * before the work starts. The usual order is addRecord, stopRecording, writeAudioToData with the
 * same name, then playRecord. Playback reads only the private directory, so a recording that was
 * never copied cannot be played.
 */
package com.valdedex.blastnote.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {
	/**
	 * Static, so the name most recently passed to any instance is the one the next start call
	 * uses.
	 */
	private static String mFileName = null;
	private static String folder = null;	


	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	private File f=null;
	private File datadir=null;

	public AudioRecorder(Context context) {
		// Also static; every new instance resets it to the same external path.
		folder = Environment.getExternalStorageDirectory().getAbsolutePath()+"/blastnote/";

		File recordFile=new File(folder);
		recordFile.mkdir();
		datadir=context.getDir("blastnote", Context.MODE_PRIVATE);

	}

	private void startPlaying() {
		mPlayer = new MediaPlayer();
		try {
			// Reads from the private directory, not from the external folder that recording writes
			// to.
			FileInputStream fis = new FileInputStream(datadir.getPath()+"/"+mFileName);
			try {
				mPlayer.setDataSource(fis.getFD());
			} finally {
				// Closing the stream once setDataSource returns is allowed, because MediaPlayer
				// keeps its own reference to the descriptor.
				fis.close();
			}
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stopPlaying() {
		// Must follow playRecord; before that mPlayer is null.
		mPlayer.release();
		mPlayer = null;
	}
	public boolean isPlay(){
		if(mPlayer!=null)
			return mPlayer.isPlaying();
		return false;
	}
	public MediaPlayer getmPlayer() {
		return mPlayer;
	}

	private void startRecording() {
		// f is only assigned in writeAudioToData, so an existing file with the new name is removed
		// here only after at least one copy has been made.
		if(f!=null){
			f = new File(folder+mFileName);
			f.delete();
		}
		mRecorder = new MediaRecorder();
		// MediaRecorder needs the source, then the output format, then the output file and
		// encoder, all before prepare. Setting them out of that order throws
		// IllegalStateException.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//麦克风

		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//文件格式
		mRecorder.setOutputFile(folder+mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//编码设置

		try {
			mRecorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			// After a failed prepare the recorder is released and cleared, so stopRecording
			// returns early instead of calling stop on it.
			mRecorder.release();
			mRecorder = null;
			return;
		}

		mRecorder.start();
	}

	public void stopRecording() {
		if (mRecorder == null)
			return;
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
	}

	//复制一个文件到Data，并且删除原文件
	public void writeAudioToData(String namafile){
		// Both streams are closed also when the copy fails.
		try (FileInputStream fis = new FileInputStream(folder+namafile);
				FileOutputStream fos = new FileOutputStream(new File(datadir.getPath(), namafile))) {
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of file, which ends the loop. Each pass writes only the len
			// bytes actually read.
			while ((len = fis.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			// The temporary file is deleted only after the whole copy succeeds; an IOException
			// leaves it in place.
			f = new File(folder+namafile);
			f.delete();
		} catch (IOException io_e) {
			io_e.printStackTrace();
		}

	}

	public MediaRecorder getRecorder() {
		return mRecorder;
	}

	public void addRecord(String filename) {
		mFileName = filename;
		startRecording();
	}

	public void playRecord(String filename) {
		mFileName = filename;
		startPlaying();
	}
	public boolean isFileAvailable(String filename){
		// Searches the temporary external folder, so this reports uncopied recordings. It returns
		// false when the folder cannot be listed.
		File temp = new File(folder);
		String[] listfile = temp.list();
		if (listfile == null)
			return false;
		for (int i = 0; i < listfile.length; i++) {
			if (listfile[i].equals(filename)){
				return true;
			}
		}
		return false;
	}
	public String getTempPath(){
		return folder;
	}
}
