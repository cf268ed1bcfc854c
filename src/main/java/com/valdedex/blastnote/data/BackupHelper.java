/*
 * Packs notes into a zip backup and unpacks one back into notes. Both directions work in two
 * app-private folders: backup_temp holds the zip and a temporary notes.xml, and blastnote holds
 * the media files the notes refer to. createBackup serializes the BackupData to notes.xml, then
 * adds each note's audio and image files. restoreBackup extracts the entries to those folders,
 * then rebuilds the BackupData from notes.xml. The zip file itself lives in backup_temp, so a
 * caller restoring must place it there first.
 */
package com.valdedex.blastnote.data;

import android.content.Context;

import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteAudio;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class BackupHelper{
	Context context;
	File temp_folder;
	File blastnote_folder;
	Serializer serializer = new Persister();
	
	public BackupHelper(Context context) {
		this.context = context;
		temp_folder = context.getDir("backup_temp",Context.MODE_PRIVATE);
		blastnote_folder = context.getDir("blastnote", Context.MODE_PRIVATE);
	}
	
	
	public void clearDir(){
		// Deletes each entry directly inside backup_temp, including any earlier backup zip.
		for (File file : temp_folder.listFiles()) {
			file.delete();
		}	
	}
	
	/**
	 * Returns false when the zip cannot be made or its notes.xml cannot be written into it.
	 */
	public boolean createBackup(BackupData backupData,String FileName){
		// The temp folder is cleared before the new zip is created in it, so clearing does not
		// remove this backup.
		clearDir();
		List<Note> notes = backupData.Notes;
		OutputStream os = null;
		try {
			os = new FileOutputStream(new File(temp_folder,FileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(os));
		// Becomes true only when notes.xml has been written into the zip. Failures while adding
		// media files leave it unchanged.
		boolean saved = false;
		//notes data
		try {
			
			StringWriter stringWriter = new StringWriter();
			serializer.write(backupData, stringWriter);
			String xmlfull = Util.convertToNetXML(stringWriter.toString());
			// notes.xml is first staged as a real file in backup_temp and then streamed into the
			// zip entry of the same name. It is deleted afterward.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(new File(temp_folder,"notes.xml")));
			outputStreamWriter.write(xmlfull);
			outputStreamWriter.close();

			InputStream inputStream = new FileInputStream(new File(temp_folder,"notes.xml"));
			ZipEntry noteEntry = new ZipEntry("notes.xml");
			zos.putNextEntry(noteEntry);
			writeFileToZip(inputStream, zos);
			new File(temp_folder,"notes.xml").delete();
			saved = true;
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//Media data
		try{
			// A null note list throws here and is caught below. The zip is still closed and the
			// result depends only on the notes.xml step.
			for (Note note : notes) {
				List<ANoteContent> contents = new ArrayList<ANoteContent>();
				contents.addAll(note.Contents);
				// An exception on one content item skips the rest of that note's media but moves
				// on to the next note.
				try {
					for (int i = 0; i < contents.size(); i++) {
						if (contents.get(i) instanceof NoteAudio) {
							InputStream audioInput = new FileInputStream(new File(blastnote_folder,((NoteAudio)contents.get(i)).filename));
							// Audio files are read from the blastnote folder and stored under the
							// "audio/" prefix. restoreBackup strips that prefix again.
							ZipEntry audioEntry = new ZipEntry("audio/"+((NoteAudio)contents.get(i)).filename);
							zos.putNextEntry(audioEntry);
							writeFileToZip(audioInput, zos);
			
						}else if (contents.get(i) instanceof NoteImage) {
		
							InputStream imageInput = new FileInputStream(new File(blastnote_folder,((NoteImage)contents.get(i)).ImageName));
							ZipEntry imageEntry = new ZipEntry("image/"+((NoteImage)contents.get(i)).ImageName);
							zos.putNextEntry(imageEntry);
							writeFileToZip(imageInput, zos);
			
						}
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
				

			}
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				zos.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A zip that fails to close is reported as not saved, even if notes.xml went in.
				saved = false;
			}
		}
		return saved;
	}
	
	/**
	 * Copies the stream into the current entry, then closes both the entry and the input. Callers
	 * must therefore call putNextEntry before each call.
	 */
	public void writeFileToZip(InputStream is,ZipOutputStream zr){
		try {
			int bytesread = 0;
			int maxbuffersize = 1024;
			int bytesavailable = is.available();
			// Each read asks for at most min(available(), 1024) bytes. A 2500-byte file is read as
			// 1024, 1024 and 452 bytes, and then a request of 0 bytes returns 0 and ends the loop.
			int buffersize = Math.min(bytesavailable, maxbuffersize);
			byte[] buffer = new byte[buffersize];
			bytesread = is.read(buffer, 0, buffersize);
			while (bytesread > 0) {
				zr.write(buffer, 0, bytesread);
				buffersize = Math.min(is.available(), maxbuffersize);
				bytesread = is.read(buffer, 0, buffersize);

			}
			zr.closeEntry();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		// The trailing separator stops a sibling with the same prefix from matching. For example,
		// target ".../blastnote2/x" is not inside folder ".../blastnote", and the folder path
		// itself is rejected.
		String folderPath = folder.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(folderPath);
	}
	
	public BackupData restoreBackup(String FileName) throws IOException{
		try {
			InputStream is = new FileInputStream(new File(temp_folder,FileName));
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
			try {
				ZipEntry ze;
				while ((ze = zis.getNextEntry()) != null)
				{
					byte[] buffer = new byte[1024];
					OutputStream fout;
					String itemname = ze.getName();
					File baseFolder;
					File target;
					// The "image" test runs first, so a name containing both words goes to the
					// image branch. Only the literal "image/" or "audio/" text is removed before
					// the file is placed in blastnote.
					if (itemname.contains("image")){
						baseFolder = blastnote_folder;
						target = new File(blastnote_folder,itemname.replaceAll("image/", ""));
					} else if (itemname.contains("audio")){
						baseFolder = blastnote_folder;
						target = new File(blastnote_folder,itemname.replaceAll("audio/", ""));
					}else{
						// Any other entry, such as notes.xml, is extracted into backup_temp under
						// its own name.
						baseFolder = temp_folder;
						target = new File(temp_folder, itemname);
					}
					// Entries whose canonical path would fall outside their base folder are
					// skipped and not written.
					if (!isInsideFolder(baseFolder, target)) {
						zis.closeEntry();
						continue;
					}
					fout = new FileOutputStream(target);
					// reading and writing
					int len;
					// read returns -1 at the end of the current entry, not the end of the zip.
					while ((len = zis.read(buffer)) != -1)
					{
						fout.write(buffer, 0, len);
					}
					fout.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				zis.close();
			}

			// Runs even if extraction hit an IOException. If notes.xml is missing, the
			// FileNotFoundException leads to a null result.
			InputStream inputStream = new FileInputStream(new File(temp_folder,"notes.xml"));
			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
				// The first two lines of notes.xml are dropped and replaced by a single
				// "<BackupData>" tag. From the third line on, lines keep their line breaks.
				int jmllines = 2;
				while ( (receiveString = bufferedReader.readLine()) != null ) {
					if(jmllines > 0)
					{
						--jmllines;
						// Trace: the first line lowers the counter to 1 and appends the tag, and
						// the second lowers it to 0 and adds nothing.
						if(jmllines == 1)
							stringBuilder.append("<BackupData>");
					} else
					{
						stringBuilder.append(receiveString).append('\n');
					}
				}
				inputStream.close();
				String hasil = Util.convertToJavaXML(stringBuilder.toString());
				BackupData backupData = serializer.read(BackupData.class, hasil);
				// The staged notes.xml is deleted only after a successful parse.
				new File(temp_folder,"notes.xml").delete();
				return backupData;
			} 
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure to open or parse yields null rather than a partial BackupData.
		return null;
	}
}
