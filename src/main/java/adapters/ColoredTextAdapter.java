/*
 * Renders each row of an array adapter, a Map, as a newly inflated TextView. The background comes
 * from the row's "bgcolor" value. The text is built by UiUtils.buildSpannedPair from "code_disp"
 * and "name", using the "fgcolor" value. Missing, blank or literal "null" colors fall back to
 * black text on white.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Map;

import app.util.UiUtils;

public class ColoredTextAdapter extends ArrayAdapter 
{
	private Context context;
	private int layoutId;

	public ColoredTextAdapter(Context context, int layoutId) {
		super(context, layoutId);
		this.context = context;
		this.layoutId = layoutId;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		// A new view is inflated on every call and convertView is never reused, so each row gets
		// fresh layout state.
		TextView tv = (TextView)inflater.inflate(layoutId, parent, false);
		
		
		String fgcolor = "#000000", bgcolor = "#ffffff";
		// A color counts as set only if it is non-null and, once trimmed, is neither empty nor the
		// text "null". For example, "ff0000" becomes "#ff0000" before parsing.
		if( null != ((Map)getItem(position)).get("fgcolor") &&
			!((String)((Map)getItem(position)).get("fgcolor")).trim().equals("null") &&
			!((String)((Map)getItem(position)).get("fgcolor")).trim().equals("")
		)
		{
			fgcolor = (String)((Map)getItem(position)).get("fgcolor");
			if( !fgcolor.startsWith("#") )
				fgcolor = "#" + fgcolor;
		}
		if( null != ((Map)getItem(position)).get("bgcolor") &&
				!((String)((Map)getItem(position)).get("bgcolor")).trim().equals("null") &&
				!((String)((Map)getItem(position)).get("bgcolor")).trim().equals("")
			)
		{
			bgcolor = (String)((Map)getItem(position)).get("bgcolor");
			if( !bgcolor.startsWith("#") )
				bgcolor = "#" + bgcolor;
		}
		
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
		// malformed stored color fails this call.
		tv.setBackgroundColor(Color.parseColor(bgcolor));
		// The whole row map is stored as the view's tag.
		tv.setTag(getItem(position));
		
		tv.setText(UiUtils.buildSpannedPair(
			(String)((Map)getItem(position)).get("code_disp"), 
			(String)((Map)getItem(position)).get("name"), 
			fgcolor));
		
		
		return tv;
	}
}
