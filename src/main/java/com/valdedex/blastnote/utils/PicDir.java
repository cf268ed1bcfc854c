/*
 * Manages the app's private blastnote directory. It hands out File objects and the directory path
 * only when enough internal space is free, deletes one entry or all of them, and computes MD5 hex
 * strings.
 */
package com.valdedex.blastnote.utils;

import android.annotation.TargetApi;
import android.content.Context;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PicDir {
	Context context;
	private File picDir;
	@TargetApi(9)
	public PicDir(Context context) {
		this.context=context;
		picDir=context.getDir("blastnote", Context.MODE_PRIVATE);
	}
	@TargetApi(9)
	public File getFile(String id) {
		// Requires more than 2,048,000 free bytes in the internal files directory. Below that it
		// returns null, and callers must check for it.
		if(context.getFilesDir().getFreeSpace()>2048000){
			return new File(picDir, id);
		}
		else{
			return null;
		}
	}
	/**
	 * Hashes the platform-default-charset bytes of user. It returns an empty string if MD5 is
	 * unavailable.
	 */
	public String md5hash(String user) {
		 String hashedUser = "";
    	 try {
 			MessageDigest md = MessageDigest.getInstance("MD5");
 			md.update(user.getBytes());

 			byte byteData[] = md.digest();

 			//convert the byte to hex format
 			StringBuffer sb = new StringBuffer();
 			for (int i = 0; i < byteData.length; i++) {
 				// Each digest byte becomes two lowercase hex digits, so a byte of 10 gives "0a"
 				// and the 16-byte digest gives 32 characters.
 				String h = Integer.toHexString(0xff & byteData[i]);
 				while (h.length() < 2)
 					h = "0" + h;
 				 sb.append(h);
 			}

 			hashedUser = sb.toString();

 		} catch (NoSuchAlgorithmException e) {
 			e.printStackTrace();
 		}
    	 return hashedUser;
	}
	public void clear(){
		File[] isi = picDir.listFiles();
		if(isi!=null){
			for(int i=0;i<isi.length;i++){
				// Deletes only direct entries; File.delete fails on a subdirectory that is not
				// empty.
				isi[i].delete();
			}
		}
	}
	public void hapusFile(String file){
		File[] isi = picDir.listFiles();
		// Stops after the first entry whose name matches exactly, and does nothing when no entry
		// matches.
		for(int i =0;i<isi.length;i++){
			if(isi[i].getName().equals(file)){
				isi[i].delete();
				return;
			}
		}
	}
	@TargetApi(9)
	public String getPath() {
		// Uses the same free-space threshold as getFile, so it returns null under the same
		// condition.
		if(context.getFilesDir().getFreeSpace()>2048000){
			return picDir.getPath();
		}
		else{
			return null;
		}
	}
	

}
