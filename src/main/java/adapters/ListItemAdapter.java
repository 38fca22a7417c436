package adapters;

import app.AppConfig;
import app.AttrIds;
import app.LayoutIds;
import app.imageloader.ViewDrawableBinder;
import model.ListItem;
import app.util.UiUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListItemAdapter extends BaseAdapter {
	private ArrayList items = new ArrayList();

	public void addItem(final String icon, final String line1, final String line2) {
		ListItem li = new ListItem();
		li.setIcon(icon);
		li.setLine1(line1);
		li.setLine2(line2);
				
		items.add(li);
	}

	public int getCount() {
		return items.size();
	}
	
	public Object getItem(int position) {
		return items.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {		
		final Context context = parent.getContext();
		
		// A recycled row is reused when available, and only a null convertView is inflated from
		// the menu item layout.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			convertView = inflater.inflate(LayoutIds.menuItem, parent, false);
		}
		
		ImageView iconView = (ImageView) convertView.findViewById(AttrIds.itemIcon);
		TextView textView = (TextView) convertView.findViewById(AttrIds.itemText);
		ImageView arrowView = (ImageView) convertView.findViewById(AttrIds.itemArrow);
		
		ListItem item = (ListItem) items.get(position);

		String orig1 = UiUtils.getSplitPart(item.getLine1(), 0, "@"), rowColor = 
			UiUtils.getSplitPart(item.getLine1(), 4, "@");

		String orig2 = UiUtils.getSplitPart(item.getLine2(), 0, "@");

		// The "fgcolor_main" config value and the row color both go through Color.parseColor, so
		// each must be a parseable color string.
		String pressedColor = AppConfig.configStore.getString("fgcolor_main");
		
		convertView.setBackgroundDrawable(
		UiUtils.createStateDrawable(
					new ColorDrawable(Color.parseColor(rowColor)), new
					ColorDrawable(Color.parseColor(pressedColor))));

		ViewDrawableBinder.create(context, iconView, item.getIcon());
		
		SpannableStringBuilder s1 = null, s2 = null;
						
		// A failure to style either line is logged, and that line's builder stays null.
		try {
			s1 = UiUtils.buildStyledText(item.getLine1(), orig1);
		} catch (Exception ex) {
			AppConfig.logger.debug("hee", ex.getMessage());
		}
			
		try {
			s2 = UiUtils.buildStyledText(item.getLine2(), orig2);
		} catch (Exception ex) {
			AppConfig.logger.debug("hee", ex.getMessage());
		}
			
		CharSequence orig = TextUtils.concat(s1, " \n", s2);
		
		textView.setText(orig);

		ViewDrawableBinder.create(context, arrowView, "main_arrow_right");
		
		int statusBarHeight = UiUtils.getStatusBarHeight(context);
		final int displayheight = parent.getResources().getDisplayMetrics().heightPixels;
		final int bandHeight = UiUtils.dpToPx(54);
		
		int cellHeight = (displayheight - statusBarHeight - bandHeight) / (getCount() + 1);
		
		
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
			AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
		
		layoutParams.height = cellHeight - 8;
		
		convertView.setLayoutParams(layoutParams);
		
		return convertView;
	}
}
