/*
 * Shows each item as the text of a TextView inflated from the given layout on every getView call.
 * Items must be CharSequence values for the cast in getView. IndexedSectionAdapter uses this
 * adapter for its section header labels.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class SimpleTextAdapter extends ArrayAdapter 
{
	private Context context;
	private int layoutId;

	public SimpleTextAdapter(Context context, int layoutId) {
		super(context, layoutId);
		this.context = context;
		this.layoutId = layoutId;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		TextView tv = (TextView)inflater.inflate(layoutId, parent, false);
		
		
		tv.setText((CharSequence)getItem(position));
		
		return tv;
	}
}
