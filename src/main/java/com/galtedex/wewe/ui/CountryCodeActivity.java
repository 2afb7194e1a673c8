/*
 * Lets the user pick a country dialing code and returns it to the caller as the "code" extra with
 * RESULT_OK. A worker thread started in onCreate reads the countryCode.txt asset, turns each
 * record into a ContentValues, drops duplicates, sorts by sort key and posts showListTask to the
 * main thread. Building the CountryAdapter fills the shared letterPositions and sectionLabels,
 * which the letter bar listener uses to jump to a section and show its letter in an overlay
 * window. The overlay is added to the window manager in onCreate, removed in onPause and added
 * again in onResume, and hides itself 1.5 seconds after the last letter change.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtedex.wewe.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import myobfuscated.ActivityManager2;
import myobfuscated.Logger;
import myobfuscated.StringUtil;

import org.apache.http.util.EncodingUtils;

public class CountryCodeActivity extends Activity 
{
	
	/**
	 * Replaced by the worker thread before it is shown.
	 */
	private List<ContentValues> countries = new ArrayList<ContentValues>();
	private ListView listView;
	private TextView overlayText;
	private WindowManager windowManager;
	private MyLetterListView letterListView;
	/**
	 * Maps a section letter to the list position where that section starts; empty until the
	 * adapter is built, so earlier touches on the letter bar are ignored.
	 */
	private HashMap<String, Integer> letterPositions;
	/**
	 * Same length as the list; holds the letter at each section start and null everywhere else.
	 */
	private String[] sectionLabels;
	private Handler handler;
	private HideOverlayTask hideOverlayTask;
	private Context context;


	BaseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.country_code);
		ActivityManager2.getInstance().addActivity(this);

		context = this;
		listView = (ListView) findViewById(R.id.country_list_view);
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView02);
		letterListView.setOnTouchingLetterChangedListener(new LetterChangedListener());
		letterPositions = new HashMap<String, Integer>();

		handler = new Handler();
		hideOverlayTask = new HideOverlayTask();
		// The overlay has to exist before onResume, which only adds it when it is detached.
		createOverlay();
		// Parsing and sorting run off the main thread; only showListTask touches the views.
		new Thread(new Runnable(){
            @Override
            public void run() {
            	loadCountryCodes();
            }
        }).start();
	}
	

	
	@Override
	protected void onPause() {
		super.onPause();
		overlayText.setVisibility(View.INVISIBLE);
		// the overlay is added again in onResume, so it may already be detached
		if (overlayText.getParent() != null) {
			windowManager.removeViewImmediate(overlayText);
		}
	}



	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (overlayText.getParent() == null) {
			createOverlay();
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Receives letters from the letter bar; letters with no countries are ignored.
	 */
	class LetterChangedListener implements MyLetterListView.OnTouchingLetterChangedListener 
	{
		@Override
		public void onTouchingLetterChanged(String s) 
		{
			if (letterPositions.get(s) != null) 
			{
				int position = letterPositions.get(s);
				listView.setSelection(position);
				// position is a section start, so the label stored there is set.
				overlayText.setText(sectionLabels[position]);
				overlayText.setVisibility(View.VISIBLE);
				// Dropping the pending hide first keeps the overlay up for 1.5 seconds after the
				// latest letter rather than the first.
				handler.removeCallbacks(hideOverlayTask);
				handler.postDelayed(hideOverlayTask, 1500);
			}
		}

	}
	
	
	/**
	 * Each record ends with ';' and holds comma-separated fields: field 1 is the code, field 2 the
	 * Chinese name and field 3 the English name, and field 0 is not read. A record with fewer
	 * fields throws, and the catch then abandons the whole list.
	 */
	public void loadCountryCodes(){
		InputStream in = null;
		try {
			in = getResources().getAssets().open("countryCode.txt");
			int length = in.available();
			byte[] data = new byte[length];
			in.read(data);
			String res = EncodingUtils.getString(data, "UTF-8");
			// Newlines are stripped so that line breaks between records don't become part of the
			// fields.
			res = res.replaceAll("\n", "");
			String[] countryCodes = res.split(";");
			countries = new ArrayList<ContentValues>(); 
			long time = System.currentTimeMillis();
	    	for(int i = 0; i < countryCodes.length; i++){
	    		ContentValues cv = new ContentValues();
	    		cv.put("code", countryCodes[i].split(",")[1]);
	    		cv.put("cn", countryCodes[i].split(",")[2]);
	    		cv.put("en", countryCodes[i].split(",")[3]);
	    		// The sort key is the pinyin of the Chinese name when StringUtil.isChinese() is
	    		// true, otherwise the English name.
	    		cv.put("sort_key", StringUtil.isChinese()?StringUtil.toPinyin(countryCodes[i].split(",")[2]):countryCodes[i].split(",")[3]);
	    		// ContentValues compare by content, so an identical record is kept only once.
	    		if(!countries.contains(cv)){
	    			countries.add(cv);
	    		}
	    	}
	    	Logger.i("zh", "加载时间：" + (System.currentTimeMillis()-time));
	    	// Plain String order of the sort keys, in which uppercase letters come before
	    	// lowercase ones.
	    	Collections.sort(countries, new Comparator(){
				public int compare(Object object1, Object object2) {
					return compareLetters((ContentValues)object1, (ContentValues)object2);
				}
				public int compareLetters(ContentValues c1, ContentValues c2){
					String letter1 = c1.getAsString("sort_key");
	                String letter2 = c2.getAsString("sort_key");
	                return letter1.compareTo(letter2);
				}
			}); 
	    	handler.post(showListTask);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	Runnable showListTask = new Runnable(){
		public void run() {
			showCountryList(countries);
		}
	};
	/**
	 * Runs on the main thread; a new adapter also rebuilds the section tables.
	 */
	private void showCountryList(List<ContentValues> countryList){
		adapter = new CountryAdapter(this, countryList);
	    listView.setAdapter(adapter);
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	                int position, long id) {
	        	ContentValues cv = (ContentValues)parent.getItemAtPosition(position);
	        	Intent intent = new Intent();
	        	intent.putExtra("code", cv.getAsString("code"));
	        	// The caller receives the selected dialing code as the "code" extra.
	        	setResult(Activity.RESULT_OK, intent);
	        	finish();
	        }
	    });
	}

	/**
	 * Hides the letter overlay; it is scheduled by the letter listener.
	 */
	private class HideOverlayTask implements Runnable 
	{
		@Override
		public void run() 
		{
			overlayText.setVisibility(View.GONE);
		}

	}
	
	class CountryAdapter extends BaseAdapter 
	{
		private List<ContentValues> countries;
		private LayoutInflater inflater;
		
		public CountryAdapter(Context context,List<ContentValues> countries)
        {
			inflater = LayoutInflater.from(context);
        	this.countries = countries;
        	// Rebuilds the outer activity's section tables from this list, so they match the
        	// adapter being shown.
        	letterPositions = new HashMap<String, Integer>();
            sectionLabels = new String[countries.size()];

            for (int i = 0; i < countries.size(); i++)
            {
                String letter = getSectionLetter((countries.get(i))
                        .getAsString("sort_key"));

                // the first item compares against " ", so it always starts a section
                String previousLetter = (i - 1) >= 0 ? getSectionLetter((countries
                        .get(i - 1)).getAsString("sort_key")) : " ";

                // Example: for the sort keys "Albania", "Algeria", "Belgium", only positions 0 and
                // 2 start sections, mapping "A" to 0 and "B" to 2.
                if (!previousLetter.equals(letter))
                {

                    String firstLetter = getSectionLetter((countries
                            .get(i)).getAsString("sort_key"));
                    letterPositions.put(firstLetter, i);
                    sectionLabels[i] = firstLetter;
                }
            }
        }

        public int getCount() 
        {
            return countries.size();
        }

        public Object getItem(int position) 
        {
            return countries.get(position);
        }

        public long getItemId(int position) 
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) 
        {
			ViewHolder holder = null;
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.country_list_view_item, null);
				holder = new ViewHolder();
				holder.letterView = (TextView) convertView.findViewById(R.id.country_alpha);
				holder.nameView = (TextView) convertView.findViewById(R.id.country_name);
				holder.codeView = (TextView) convertView.findViewById(R.id.country_code);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
        	ContentValues country = countries.get(position);
            holder.nameView.setText(country.getAsString(getNameKey()));
            holder.codeView.setText(country.getAsString("code"));
            // The header is shown only on the first item of each section, the same rule the
            // constructor uses.
            String currentStr = getSectionLetter(countries.get(position).getAsString("sort_key"));
            String previewStr = (position - 1) >= 0 ? getSectionLetter(countries.get(position - 1).getAsString("sort_key")) : " ";
            if (!previewStr.equals(currentStr)) {
            	holder.letterView.setVisibility(View.VISIBLE);
            	holder.letterView.setText(currentStr);
            } else {
            	holder.letterView.setVisibility(View.GONE);
            }
            return convertView;
        }
        
        class ViewHolder {
			TextView letterView;
			TextView nameView;
			TextView codeView;
		}

	}
	
	/**
	 * Returns the uppercase first letter of the trimmed sort key, or "#" when the key is null,
	 * blank or starts with anything other than a Latin letter; e.g. " china" gives "C" and "1xyz"
	 * gives "#".
	 */
	private String getSectionLetter(String sortKey) 
	{
		String firstNameLetter;
        if (sortKey == null)
        {
        	firstNameLetter = "#";
        }
        else if (sortKey.trim().length() == 0)
        {
        	firstNameLetter = "#";
        }
        else
        {
            char firstChar = sortKey.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(firstChar + "").matches())
            {
            	firstNameLetter = (firstChar + "").toUpperCase();
            }
            else
            {
            	firstNameLetter = "#";
            }
        }
        return firstNameLetter;
		
	}

	/**
	 * Chooses which name column the rows display, matching the language used for the sort keys.
	 */
	private String getNameKey()  
	{
	    return StringUtil.isChinese()?"cn":"en";
	}
	
    /**
     * Shows the letter in its own application window; the not-touchable and not-focusable flags
     * let touches and key input reach the activity beneath.
     */
    private void createOverlay()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        overlayText = (TextView) inflater.inflate(R.layout.contact_list_overlay_letter, null);
        overlayText.setVisibility(View.INVISIBLE);

        WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlayText, layoutParam);
    }
	

}
