/*
 * Static helpers for four jobs: rewriting backup XML between two forms, finding a note content by
 * id, checking the API level, and storing the list or grid preference. convertToJavaXML turns
 * xsi:type attributes into type attributes and gives elements class attributes that name Java
 * collection and note classes. convertToNetXML strips those class attributes again and restores
 * xsi:type. The two are meant to undo each other.
 */
package com.valdedex.blastnote.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.valdedex.blastnote.data.ListMode;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.NoteAudio;
import com.valdedex.blastnote.data.note.NoteImage;
import com.valdedex.blastnote.data.note.NoteLink;
import com.valdedex.blastnote.data.note.NoteList;
import com.valdedex.blastnote.data.note.NoteLocation;
import com.valdedex.blastnote.data.note.NoteQuote;
import com.valdedex.blastnote.data.note.NoteText;

import java.util.List;

public class Util {
	public static boolean isHolo() {
		// True on API 11 and above, since GINGERBREAD_MR1 is 10.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
	}
	public static String convertToJavaXML(String input){
		// Runs first so that the type="..." patterns below also match attributes that were written
		// as xsi:type.
		String hasil = input.replaceAll(" xsi:type=\"", " type=\"");

		hasil = hasil.replaceAll("<Notes>", "<Notes class=\"java.util.LinkedList\">");
		hasil = hasil.replaceAll("<Contents>","<Contents class=\"java.util.ArrayList\">");
		// Each content type gains a class attribute for its Java class and keeps its type
		// attribute, so convertToNetXML only has to strip the class part.
		hasil = hasil.replaceAll("type=\"QuoteContent\"", " class=\"com.valdedex.blastnote.data.note.NoteQuote\" type=\"QuoteContent\"");
		hasil = hasil.replaceAll("type=\"LocationContent\"", " class=\"com.valdedex.blastnote.data.note.NoteLocation\" type=\"LocationContent\"");
		hasil = hasil.replaceAll("type=\"AudioContent\"", " class=\"com.valdedex.blastnote.data.note.NoteAudio\" type=\"AudioContent\"");
		hasil = hasil.replaceAll("type=\"VideoContent\"", " class=\"com.valdedex.blastnote.data.note.NoteVideo\" type=\"VideoContent\"");
		hasil = hasil.replaceAll("type=\"ChecklistContent\"", " class=\"com.valdedex.blastnote.data.note.NoteList\" type=\"ChecklistContent\"");
		hasil = hasil.replaceAll("type=\"LinkContent\"", " class=\"com.valdedex.blastnote.data.note.NoteLink\" type=\"LinkContent\"");
		hasil = hasil.replaceAll("type=\"ImageContent\"", " class=\"com.valdedex.blastnote.data.note.NoteImage\" type=\"ImageContent\"");
		hasil = hasil.replaceAll("type=\"TextContent\"", " class=\"com.valdedex.blastnote.data.note.NoteText\" type=\"TextContent\"");
		hasil = hasil.replaceAll("<Items>","<Items class=\"java.util.ArrayList\">");
		// An empty title becomes the placeholder, and convertToNetXML turns the placeholder back
		// into an empty title. A title that really was the placeholder therefore comes out empty.
		hasil = hasil.replaceAll("<Title></Title>","<Title>无标题</Title>");
		return hasil;
	}
	public static String convertToNetXML(String input){
		// In the replacement, \\? yields a literal question mark and the escaped newline a line
		// break. The output thus starts with an XML declaration on its own line, followed by
		// BackupData with xsi and xsd namespace declarations.
		String hasil = input.replaceAll("<BackupData>","<\\?xml version=\"1.0\" encoding=\"utf-8\"\\?>\\\n" +
				"<BackupData xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
		// Every space-prefixed type attribute becomes xsi:type again, including the ones
		// convertToJavaXML produced.
		hasil = hasil.replaceAll(" type=\""," xsi:type=\"");
		// The dots in these patterns are regex wildcards, which also match the literal dots in the
		// class names.
		hasil = hasil.replaceAll(" class=\"java.util.ArrayList\"", "");
		hasil = hasil.replaceAll(" class=\"java.util.LinkedList\"", "");
		hasil = hasil.replaceAll(" class=\"com.valdedex.blastnote.data.note.NoteQuote\"", "");
		hasil = hasil.replaceAll(" class=\"com.valdedex.blastnote.data.note.NoteLocation\"", "");
		hasil = hasil.replaceAll(" class=\"com.valdedex.blastnote.data.note.NoteAudio\"", "");
		hasil = hasil.replaceAll(" class=\"com.valdedex.blastnote.data.note.NoteVideo\"", "");
		hasil = hasil.replaceAll(" class=\"com.valdedex.blastnote.data.note.NoteList\"", "");
		hasil = hasil.replaceAll(" class=\"com.valdedex.blastnote.data.note.NoteLink\"", "");
		hasil = hasil.replaceAll(" class=\"com.valdedex.blastnote.data.note.NoteImage\"", "");
		hasil = hasil.replaceAll(" class=\"com.valdedex.blastnote.data.note.NoteText\"", "");
		hasil = hasil.replaceAll("<Title>无标题</Title>","<Title></Title>");
		return hasil;
	}
	/**
	 * Returns the index of the first element, of one of the seven listed types, whose Id equals
	 * idcontent, or -1 if none matches. Elements of any other type are passed over, and an empty
	 * list returns -1 at once.
	 */
	public static int cariIndexContent(List<ANoteContent> contents, String idcontent){
		for (int i=0;i<contents.size();i++){
			if(contents.get(i) instanceof NoteText){
				NoteText analisis = (NoteText) contents.get(i);
				if(analisis.Id.equals(idcontent)){
					return i;
				}
			}
			else if(contents.get(i) instanceof NoteImage){
				NoteImage analisis = (NoteImage) contents.get(i);
				if(analisis.Id.equals(idcontent)){
					return i;
				}
			}
			else if(contents.get(i) instanceof NoteAudio){
				NoteAudio analisis = (NoteAudio) contents.get(i);
				if(analisis.Id.equals(idcontent)){
					return i;
				}
			}
			else if(contents.get(i) instanceof NoteLink){
				NoteLink analisis = (NoteLink) contents.get(i);
				if(analisis.Id.equals(idcontent)){
					return i;
				}
			}
			else if(contents.get(i) instanceof NoteList){
				NoteList analisis = (NoteList) contents.get(i);
				if(analisis.Id.equals(idcontent)){
					return i;
				}
			}
			else if(contents.get(i) instanceof NoteLocation){
				NoteLocation analisis = (NoteLocation) contents.get(i);
				if(analisis.Id.equals(idcontent)){
					return i;
				}
			}
			else if(contents.get(i) instanceof NoteQuote){
				NoteQuote analisis = (NoteQuote) contents.get(i);
				if(analisis.Id.equals(idcontent)){
					return i;
				}
			}
		}
		return -1;
	}
	public static ListMode getListMode(Context context){
		SharedPreferences pref = context.getSharedPreferences("list_mode", Context.MODE_PRIVATE);
		// When nothing is stored the mode defaults to "list". Any stored value other than "list"
		// yields Grid.
		String mode = pref.getString("mode", "list");
		if(mode.equals("list"))
			return ListMode.List;
		else
			return ListMode.Grid;
	}
	public static void setListMode(Context context,ListMode listMode){
		SharedPreferences prefs = context.getSharedPreferences("list_mode", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		if(listMode.equals(ListMode.List)) {
			ed.putString("mode", "list");
		}
		else{
			ed.putString("mode", "grid");
		}
		// commit writes the preference synchronously before returning.
		ed.commit();
	}
}
