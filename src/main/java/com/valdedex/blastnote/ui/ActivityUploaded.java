/*
 * Shows the public page link of an uploaded note and offers ways to pass it on. onCreate reads the
 * note id from the starting intent and builds the page URL from it. It shows the URL underlined
 * and wires it and three buttons to browser, SMS, e-mail and share intents, all of which carry the
 * same URL. The options menu has one handled item, which closes the screen.
 */
package com.valdedex.blastnote.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.brixzen.SetupAction;
import com.valdedex.blastnote.system.service.UploadServiceListener;

public class ActivityUploaded extends SherlockActivity implements UploadServiceListener{
	/**
	 * Note id taken from the "linknote" extra; it is the only variable part of the shared URL.
	 */
	String idnote;
	
	/**
	 * Kept so the anonymous click listeners can start activities through it.
	 */
	Activity activity;
	Bundle extras;
	
	
	TextView txtlink,txt_uploaded_info1,txt_uploaded_info2,txt_uploaded_info3;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_uploaded);
		activity=this;
		extras = getIntent().getExtras();
		// Two line breaks follow the share text, so the SMS body shows the text, a blank line,
		// then the link.
		final String textshare =  getString(R.string.note_text_share) + "\n" +
				"\n";
		
		SetupAction.setNormalFragment(this, "UPLOADED");
		
		txtlink = (TextView) this.findViewById(R.id.txt_uploaded_link);
		txt_uploaded_info1 = (TextView) this.findViewById(R.id.txt_uploaded_info1);
		txt_uploaded_info2 = (TextView) this.findViewById(R.id.txt_uploaded_info2);
		txt_uploaded_info3 = (TextView) this.findViewById(R.id.txt_uploaded_info3);
		txtlink.setTypeface(FontManager.getNormal(this));
		txt_uploaded_info1.setTypeface(FontManager.getBold(this));
		txt_uploaded_info2.setTypeface(FontManager.getBold(this));
		txt_uploaded_info3.setTypeface(FontManager.getNormal(this));
			
		
		// The starting intent must carry extras holding a "linknote" string.
		idnote =extras.getString("linknote");
		// The id is appended as the link query value, so an id of abc12 gives a URL ending in
		// "?link=abc12".
		final String link = "http://blastnote.example/note.php?link=" + idnote;
		
		SpannableString content = new SpannableString(link);
		// The underline runs from index 0 to the full length, so the whole URL looks like a link;
		// the click listener below opens it.
		content.setSpan(new UnderlineSpan(), 0, link.length(), 0);
		txtlink.setText(content);	
		txtlink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				activity.startActivity(browserIntent);
			}

		});	
		
		Button btn_message = (Button) this.findViewById(R.id.btn_uploaded_message);
		btn_message.setTypeface(FontManager.getNormal(this));
		btn_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bare "sms:" URI has no recipient, so the messaging app opens with only the
				// body filled in.
				Intent intentsms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
				intentsms.putExtra("sms_body", textshare + link);
				
				startActivity(intentsms);
			}

		});	
		
		Button btn_email = (Button) this.findViewById(R.id.btn_uploaded_email);
		btn_email.setTypeface(FontManager.getNormal(this));
		btn_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI and an empty address limits the choice to mail
				// apps and leaves the recipient to the user.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
				        Uri.fromParts(
				          "mailto","", null));
				        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.awesome_note));
				        emailIntent.putExtra(Intent.EXTRA_TEXT, link);
				        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
			}

		});	
		
		Button btn_share = (Button) this.findViewById(R.id.btn_uploaded_social);
		btn_share.setTypeface(FontManager.getNormal(this));
		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A plain-text ACTION_SEND lets any app that accepts text receive the link,
				// offered through a chooser.
				Intent intent = new Intent(Intent.ACTION_SEND);
		        intent.setType("text/plain");
		        intent.putExtra(Intent.EXTRA_TEXT, link);
		        startActivity(Intent.createChooser(intent, getString(R.string.share_with)));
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
		// Handle item selection
		switch (item.getItemId()) {
			
			// The save item only closes the screen; the event still reaches the superclass, whose
			// result is returned.
			case R.id.action_note_add_text_input_save:
				finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void uploadProgress(String idnote, int progress, int total) {
		
	}


}
