/*
 * Shows one page of text in a WebView. onCreate reads the page index from the arguments and opens
 * the copied SQLite database. onCreateView then finds the row whose _id is that index plus one,
 * reads the asset file named in its file column, wraps the text in HTML coloured by the night-mode
 * preference and loads it at the preferred font size. The database handle opened in onCreate is
 * closed in onDestroy, so the view is built between those two calls.
 */
package ru.veltavan.ukazaniya;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PreceptFragment extends Fragment {
	private SQLiteDatabase database;
	int				 pageNumber;
	int				 fontSize;
	boolean			 nightMode;
	String			 fileName;
	String 			 preceptText = "";
	PreceptsDatabase preceptsDatabase;	
	WebView 		 webView;

	/**
	 * The page index goes into the arguments bundle so the fragment can be re-created with it, and
	 * onCreate reads it back under the same key.
	 */
	static PreceptFragment newInstance(int page) {
		PreceptFragment pageFragment = new PreceptFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("arg_page_number", page);
		pageFragment.setArguments(arguments);
		return pageFragment;
	}
	
	@SuppressLint("ShowToast")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment, null);
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		nightMode = mSharedPreferences.getBoolean("night_mode", false);
		// The preference holds the size as a string with a default of "19", and parseInt throws
		// NumberFormatException if the stored text is not a number.
		fontSize = Integer.parseInt(mSharedPreferences.getString("font_size", "19"));
		FragmentActivity mainContext = this.getActivity();
		
		// Read text
		String query = "SELECT * FROM " + PreceptsDatabase.tableName + " WHERE " + PreceptsDatabase.columnRowId + " = " + Integer.toString(pageNumber + 1);
		// Pages are 0-based and _id is 1-based, so page 0 reads row 1. If no row matches,
		// moveToNext returns false and getString throws.
		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToNext();
		fileName = cursor.getString(cursor.getColumnIndex(PreceptsDatabase.columnFile)); 
		cursor.close();
		// When the asset can't be read, preceptText keeps its "" default, so the page shows empty
		// after the toast.
		try {
			preceptText = readAssetText(fileName);
		} catch (RuntimeException e1) {
			Toast.makeText(mainContext, "Данных нет", Toast.LENGTH_SHORT).show();
		}
		
		webView = (WebView) view.findViewById(R.id.webView);
		String html;
		// Night mode uses a dark grey background of 50,50,50 with light text and a lighter link
		// colour; day mode uses white with dark grey text.
		if (nightMode) {
			webView.setBackgroundColor(Color.argb(255, 50, 50, 50));
			html = "<!Doctype html><html><head>"
					+ "<meta charset=utf-8><style type=\"text/css\">a.sdfootnoteanc {vertical-align: super;font-size: smaller;}</style>"
					+ "</head><body link = \"#66B483\"><font color=\"eeeeee\">" + preceptText + "</font></body></html>";
		}
		else {
			webView.setBackgroundColor(Color.argb(255, 255, 255, 255));
			html = "<!Doctype html><html><head>"
					+ "<meta charset=utf-8><style type=\"text/css\">a.sdfootnoteanc {vertical-align: super;font-size: smaller;}</style>"
					+ "</head><body link = \"#449060\"><font color=\"#444444\">" + preceptText + "</body></html>";
		}
		webView.getSettings().setDefaultFontSize(fontSize);
		// Each load skips the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// The HTML is passed as a string with a null base URL, so only the inline stylesheet and
		// the text itself shape the page.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		return view;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments exist only when the fragment was made through newInstance.
		pageNumber = getArguments().getInt("arg_page_number");
		preceptsDatabase = new PreceptsDatabase(getActivity());
		// reopenDatabase opens the file without creating it, so the database must already be
		// copied to its path. The same handle also becomes the static PreceptsDatabase.database.
		database = preceptsDatabase.reopenDatabase();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This closes the handle from onCreate, which is the object the static lookups in
		// PreceptsDatabase read.
		database.close();
	}

    /**
     * Lines are joined with '\n'; a read error is thrown on as a RuntimeException, which the
     * caller shows as its no-data notice.
     */
    public String readAssetText(String file) {
	    // The reader uses the platform default charset.
	    BufferedReader in = null;
	    StringBuilder buf = new StringBuilder();
	    try {        
	        in = new BufferedReader(new InputStreamReader(getActivity().getAssets().open(file)));
	        String str;
	        while ( (str = in.readLine()) != null ) {
	            buf.append(str);
	            buf.append('\n');
	        }
	    } catch (IOException e) {
	        throw new RuntimeException(e);
	    } finally {
	        // in stays null if opening the asset failed, so only a reader that was opened is
	        // closed, and any error while closing is ignored.
	        if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	            }
	        }
	    }
	    return buf.toString();
	}
}
