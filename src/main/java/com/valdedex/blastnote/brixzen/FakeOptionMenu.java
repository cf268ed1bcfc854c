/*
 * Builds and immediately shows a popup menu listing the given strings, positioned from the right
 * side of the screen. The constructor inflates the layout, shows it in a focusable,
 * outside-touchable popup, then wires the list so that a tap closes the popup and passes the
 * tapped index to the MenuListener. The static dp/pixel helpers and posisimenu compute the
 * position from the context field, so context must be assigned before posisimenu runs.
 */
package com.valdedex.blastnote.brixzen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.internal.widget.PopupWindowCompat;
import com.valdedex.blastnote.R;

public class FakeOptionMenu {
	
	
	public interface MenuListener {
		public void onMenuClick(int posisi);
	}
	Context context;
	MenuListener menuListener;
	public FakeOptionMenu(Context context,String[] menu,MenuListener listener){
		this.context=context;
		// Vertical offset of 85dp converted to pixels; at density 3.0 this is 255 px.
		ukuranaction=(int) dipToPixels(context, 85);
		menuListener=listener;
		
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflate.inflate(R.layout.brixzen_fakeoptionmenu, null);
		final PopupWindowCompat mpopup = new PopupWindowCompat(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		mpopup.setAnimationStyle(android.R.style.Animation_Dialog);
		mpopup.setOutsideTouchable(true);
		
		Drawable drawable = context.getResources().getDrawable(R.drawable.brixzen_bg_fakeoptionmenu);
		mpopup.setBackgroundDrawable(drawable);
		
		// The x value goes from pixels to dp in posisimenu and back to pixels here: on a
		// 360dp-wide screen it is 155dp.
		mpopup.showAtLocation(view, Gravity.NO_GRAVITY, (int) dipToPixels(context, posisimenu()),ukuranaction);
		
		LinearLayout outLayout=(LinearLayout) view.findViewById(R.id.brixzen_fakeoptionmenu_out);
		// Tapping the outer layout closes the menu without calling the listener.
		outLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mpopup.dismiss();
				
			}
		});
		
		ListView lv=(ListView)view.findViewById(R.id.brixzen_fakeoptionmenu_lv_main);
		ArrayAdapter<String> ArrayMenu=new ArrayAdapter<String>(context, R.layout.brixzen_fakeoptionmenu_item, menu);
		lv.setAdapter(ArrayMenu);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				mpopup.dismiss();
				// position indexes the menu array given to the constructor, because the
				// ArrayAdapter lists it in order.
				menuListener.onMenuClick(position);
				
			}
		});
		
		
		
		
	}
	
	int ukuranaction;
	public static float dipToPixels(Context mContext, float dipValue) {
	     DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
	     return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}
	public static float pixelToDip(Context mContext, float pixel) {
	     DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
	     // Divides by the display density, so 720 px at density 2.0 gives 360 dp.
	     return pixel/metrics.density;
	     
	}
	public float widthlayar(){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}
	public int posisimenu(){
		// Screen width in dp, truncated to an int: 1080 px at density 3.0 gives 360, so the method
		// returns 155.
		int dippenuh=(int) pixelToDip(context, widthlayar());
		return dippenuh-205;
		
	}

}
