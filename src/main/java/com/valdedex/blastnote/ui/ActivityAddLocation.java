/*
 * Adds, inserts or replaces a location block in a stored note by searching nearby venues. onCreate
 * loads the note and resolves the mode from the extras the same way the checklist screen does,
 * reads the best provider's last known fix, and wires a search box, a search button and a result
 * list. A search runs only once a fix with accuracy of 400 or less is held; typing starts a
 * background countdown that triggers it about half a second after the last change. Venue results
 * arrive through onJSONRecv into datalokasi, and tapping one writes the block and saves the note
 * in one step.
 */
package com.valdedex.blastnote.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.valdedex.blastnote.R;
import com.valdedex.blastnote.brixzen.FontManager;
import com.valdedex.blastnote.brixzen.SetupAction;
import com.valdedex.blastnote.data.DBHandler;
import com.valdedex.blastnote.data.note.ANoteContent;
import com.valdedex.blastnote.data.note.Coordinate;
import com.valdedex.blastnote.data.note.Note;
import com.valdedex.blastnote.data.note.NoteLocation;
import com.valdedex.blastnote.utils.LocationListObject;
import com.valdedex.blastnote.utils.Util;
import com.valdedex.blastnote.utils.request.FoursquareRequest;
import com.valdedex.blastnote.utils.ux;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddLocation extends SherlockActivity implements
		LocationListener, FoursquareRequest.FoursquareHandler
{
	DBHandler db;
	ListView listView;
	EditText edt_search;
	ProgressBar progressBar;
	ListLocationAdapter adapterlistlokasi;
	List<LocationListObject> datalokasi = new ArrayList<LocationListObject>();
	List<ANoteContent> contenthasil = new ArrayList<ANoteContent>();

	NoteLocation itemlocation;
	Bundle extras;
	String idGen, idcontent;
	Note note;

	Activity activity;
	LocationManager locationManager;
	String provider;
	String latitude;
	String longitude;
	/**
	 * Starts above the 400 limit checked in findLocation, so no search is allowed until
	 * onLocationChanged records a fix with accuracy of 400 or less.
	 */
	float accurancy = 1000;
	boolean add_above = false, add_bellow = false;
	int index_content = 0;

	/**
	 * Shared between the UI thread and the countdown thread: firstediting stops a second countdown
	 * thread from starting while one runs, and editingdelay counts the 100 ms ticks left before a
	 * search.
	 */
	volatile boolean firstediting = true;
	volatile int editingdelay = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_add_location);
		db = new DBHandler(this);
		activity = this;

		SetupAction.setNormalFragment(this, "Location content");

		extras = getIntent().getExtras();
		idGen = extras.getString("idgen");
		try {
			add_above = extras.getBoolean("add_above");
		} catch (Exception e) {
		}
		try {
			add_bellow = extras.getBoolean("add_bellow");
		} catch (Exception e) {
		}
		try {
			note = db.getNoteByGen(idGen);
			// set hasil content
			contenthasil = note.Contents;
			if (contenthasil == null) {
				contenthasil = new ArrayList<ANoteContent>();
			}
			idcontent = extras.getString("idcontent");
			if (add_above) {
				index_content = Util.cariIndexContent(contenthasil, idcontent);
			} else if (add_bellow) {
				index_content = Util.cariIndexContent(contenthasil, idcontent);
			} else if (idcontent != null) {
				// Editing mode only checks that the location block exists; the search box is not
				// filled from it.
				itemlocation = cariContent();
				if (itemlocation == null) {
					Toast.makeText(activity, R.string.content_not_valid,
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
		} catch (Exception e) {
			// A note that cannot be loaded is treated like unknown content: a message, then close.
			e.printStackTrace();
			Toast.makeText(activity, R.string.content_not_valid,
					Toast.LENGTH_LONG).show();
			finish();
		}

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// enabledOnly false lets getBestProvider return a provider even while it is switched off.
		provider = locationManager.getBestProvider(criteria, false);
		Location location = locationManager.getLastKnownLocation(provider);

		// A last known fix goes through onLocationChanged so it counts toward the accuracy check;
		// with none, "N/A" makes findLocation refuse to search.
		if (location != null) {
			onLocationChanged(location);
		} else {
			latitude = "N/A";
			longitude = "N/A";
		}

		listView = (ListView) findViewById(R.id.lst_form_add_location);
		progressBar = (ProgressBar) findViewById(R.id.prgs_form_add_location);
		adapterlistlokasi = new ListLocationAdapter(this, datalokasi);
		listView.setAdapter(adapterlistlokasi);
		edt_search = (EditText) findViewById(R.id.edt_form_add_location_title);
		edt_search.setTypeface(FontManager.getNormal(this));

		edt_search.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each change resets the countdown, so the search waits for a 500 ms pause:
				// keystrokes at 0, 300 and 600 ms fire it near 1100 ms.
				editingdelay = 5;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// start the search delay on the first keystroke
				if (firstediting) {
					firstediting = false;
					editingThread();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		ImageButton btn_search = (ImageButton) findViewById(R.id.btn_form_add_location_search);
		btn_search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				findLocation();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {

				ux.hideSoftKeyboard(activity);
				// These locals shadow the device-position fields and hold the tapped venue's
				// coordinates.
				String latitude = datalokasi.get(position).latitude;
				String longitude = datalokasi.get(position).longitude;
				Coordinate coordinat = new Coordinate(latitude, longitude);

				// Tapping a venue saves the note and closes the screen immediately, without a
				// separate save step. If the update fails the list is put back and the screen stays.
				List<ANoteContent> sebelum = new ArrayList<ANoteContent>(contenthasil);
				// Same placement as the checklist screen: index_content for add_above,
				// index_content + 1 for add_bellow, replacement by idcontent, otherwise appended
				// at the end.
				if (add_above) {
					// push new content
					contenthasil
							.add(index_content, new NoteLocation(DBHandler
									.generateID(), datalokasi.get(position).name,
									coordinat));
				} else if (add_bellow) {
					// push new content
					contenthasil.add(index_content + 1, new NoteLocation(
							DBHandler.generateID(),
							datalokasi.get(position).name, coordinat));
				} else if (idcontent != null) {
					// replace existing content
					replaceContent(new NoteLocation(idcontent,
							datalokasi.get(position).name, coordinat));
				} else {
					// push new content
					contenthasil.add(new NoteLocation(DBHandler.generateID(),
							datalokasi.get(position).name, coordinat));
				}
				note.Contents = contenthasil;
				try {
					db.updateNote(idGen, note);
				} catch (Exception e) {
					e.printStackTrace();
					contenthasil = sebelum;
					Toast.makeText(activity, R.string.internalerror, Toast.LENGTH_LONG).show();
					return;
				}

				Intent i = new Intent();
				i.putExtras(extras);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		});

		checkGPS();
	}

	/**
	 * With GPS off, the user is sent to location settings and no GPS updates are requested here;
	 * onResume still requests updates from the chosen provider.
	 */
	private void checkGPS() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!enabled) {
			Toast.makeText(getApplicationContext(),
					"Please enable GPS for accurancy.", Toast.LENGTH_LONG)
					.show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
		} else {
			// Min time 0 and min distance 100 m: a new fix is delivered after each move of at
			// least 100 m.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 100, this);
		}
	}

	public void findLocation() {
		// Empty strings are refused as well as "N/A"; an accuracy of 400 passes and 401 does not.
		if (latitude.equals("N/A") || longitude.equals("N/A")
				|| latitude.equals("") || longitude.equals("")
				|| accurancy > 400) {
			Toast.makeText(activity, R.string.waiting_for_location,
					Toast.LENGTH_LONG).show();
		} else {
			listView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			// Old results are cleared and the adapter is notified before the request, so stale
			// venues never sit beside new ones.
			datalokasi.clear();
			refreshData();
			// The activity is passed in as the handler, and the venues come back through
			// onJSONRecv.
			new FoursquareRequest(activity, latitude,
					longitude, edt_search.getText().toString());
		}

	}

	// searches once typing has paused for editingdelay ticks of 100 ms
	private void editingThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Counts down from 5 at one tick per 100 ms; a keystroke that resets editingdelay
				// keeps the loop going.
				while (editingdelay > 0) {
					try {
						Thread.sleep(100);
						editingdelay--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// findLocation touches views, so it is posted to the UI thread; the flags are then
				// reset so the next keystroke starts a fresh countdown.
				if (editingdelay == 0) {
					// hit server

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							findLocation();
						}
					});

					editingdelay = 5;
					firstediting = true;
				}
			}
		}).start();
	}

	/**
	 * Looks up the block with Id idcontent among NoteLocation entries only; null when none
	 * matches.
	 */
	private NoteLocation cariContent() {
		for (int i = 0; i < contenthasil.size(); i++) {
			if (contenthasil.get(i) instanceof NoteLocation) {
				NoteLocation temp = (NoteLocation) contenthasil.get(i);
				if (temp.Id.equals(idcontent)) {
					return temp;
				}
			}
		}

		return null;
	}

	/**
	 * Replaces the first matching location block in place; with no match the contents stay as they
	 * were.
	 */
	private void replaceContent(NoteLocation note) {
		for (int i = 0; i < contenthasil.size(); i++) {
			if (contenthasil.get(i) instanceof NoteLocation) {
				NoteLocation temp = (NoteLocation) contenthasil.get(i);
				if (temp.Id.equals(idcontent)) {
					contenthasil.set(i, note);
					break;
				}
			}
		}
	}

	/**
	 * Posts the notify to the UI thread so it can be called from any thread.
	 */
	private void refreshData() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapterlistlokasi.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Shows venue names from the list it is given, which is datalokasi itself, so clearing or
	 * filling that list and then calling refreshData updates the view.
	 */
	class ListLocationAdapter extends BaseAdapter
	{
		List<LocationListObject> data;
		Activity activity;
		LayoutInflater layoutInflater;

		public ListLocationAdapter(Activity ac, List<LocationListObject> lis) {
			activity = ac;
			data = lis;
			layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

			// A fresh row is inflated on each call; convertView is not reused.
			View v = layoutInflater.inflate(R.layout.form_add_location_item,
					null);

			TextView txt = (TextView) v
					.findViewById(R.id.txt_form_add_location_title);
			txt.setTypeface(FontManager.getNormal(activity
					.getApplicationContext()));
			txt.setText(data.get(position).name);
			return v;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Updates from provider resume here with the same 100 m distance; onPause removes every
		// update for this listener, including the GPS request from checkGPS.
		locationManager.requestLocationUpdates(provider, 0, 100, this);
	}

	/* Remove the locationlistener updates when Activity is paused */
	@Override
	protected void onPause() {
		super.onPause();
		locationManager.removeUpdates(this);

	}

	@Override
	public void onLocationChanged(Location location) {
		latitude = String.valueOf(location.getLatitude());
		longitude = String.valueOf(location.getLongitude());

		accurancy = location.getAccuracy();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {
		// The newly enabled provider is used from the next onResume.
		this.provider = provider;
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onJSONRecv(JSONObject json) {
		// The list is shown again before parsing starts, whether or not parsing succeeds.
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		try {
			// Expects a venues array whose entries have name, location.lat and location.lng; a
			// missing field ends the loop and skips refreshData.
			JSONArray jsonArray = json.getJSONArray("venues");

			for (int i = 0; i < jsonArray.length(); i++) {
				String namelocation = jsonArray.getJSONObject(i).getString(
						"name");
				String latitudelocation = jsonArray.getJSONObject(i)
						.getJSONObject("location").getString("lat");
				String longitudelocation = jsonArray.getJSONObject(i)
						.getJSONObject("location").getString("lng");
				datalokasi.add(new LocationListObject(namelocation,
						latitudelocation, longitudelocation));
			}
			refreshData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
