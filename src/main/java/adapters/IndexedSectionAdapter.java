/*
 * Builds one list from map rows grouped under first-letter section headers and implements
 * SectionIndexer for a fast-scroll index. setItems must run first. It may sort Korean lists,
 * writes a "header" key into each row, and fills three structures keyed by that label: a
 * ColoredTextAdapter per section in sections, the label in headerAdapter, and the first row's item
 * index in sectionPositions. getCount, getItem, getItemViewType and getView then walk the sections
 * in insertion order. They treat each section as one header row followed by its rows.
 */
package adapters;

import app.AppConfig;
import app.LayoutIds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.rennovel.lib.view.IndexView;

public class IndexedSectionAdapter extends BaseAdapter implements SectionIndexer {		
	protected final static int TYPE_SECTION_HEADER = 0;

	/**
	 * A LinkedHashMap keeps sections in first-seen order, which is also the order of labels in
	 * headerAdapter, so section i and header i match.
	 */
	public final Map sections = new LinkedHashMap();
	public final SimpleTextAdapter headerAdapter;
	private Context context;

	public String language;
	/**
	 * These 19 entries follow the Unicode order of Hangul initial consonants, with each doubled
	 * consonant mapped to its plain one, so a computed initial index of 0 to 18 selects a label.
	 */
	final String[] initials  = {
			"ㄱ","ㄱ",
			"ㄴ", "ㄷ","ㄷ", "ㄹ",
			"ㅁ","ㅂ","ㅂ", "ㅅ","ㅅ", "ㅇ", "ㅈ","ㅈ", "ㅊ","ㅋ","ㅌ","ㅍ","ㅎ"
	};
	
	
	String[] indexLabels;
	String[] sectionLabels = IndexView.korean_index;
	
	/**
	 * Maps each header label to the number of items, not counting headers, that came before that
	 * section's first row.
	 */
	private HashMap sectionPositions;
	
	int indexVisibility = View.VISIBLE;

	public IndexedSectionAdapter(Context context) {
		this.context = context;
		headerAdapter =
				new SimpleTextAdapter(context,
						LayoutIds.sectionHeader);
		language = AppConfig.language;
		
		sectionPositions = new HashMap();
		
		indexLabels = IndexView.korean_index;
		
		if( language.equals("en") )
			sectionLabels = IndexView.english_index;
	}

	/**
	 * For a precomposed Hangul syllable, integer division by 588 (21 vowels times 28 finals) gives
	 * the initial consonant. For example, '나' is 0xB098, 0xB098 - 0xAC00 = 1176, and 1176 / 588 =
	 * 2, which gives "ㄴ". Other characters map to "a-z" or "#". The result is -1 when the label is
	 * not in indexLabels.
	 */
	public int indexForChar(char ch) {
		int retVal;
		
		if (ch >= 0xAC00 && ch <= 0xD7A3) {
			int initialKey = (ch - 0xAC00) / (21 * 28);
			retVal = Arrays.asList(indexLabels).indexOf(initials[initialKey]);
		} else if( ch>= 'a' && ch <= 'z' )
			retVal = Arrays.asList(indexLabels).indexOf("a-z");
		else
			retVal = Arrays.asList(indexLabels).indexOf("#");
		return retVal;
	}

	public void setItems(List list, int visibility) 
	{
		headerAdapter.clear();
		sections.clear();
		sectionPositions.clear();
		indexVisibility = visibility;
		
		// A hidden index (View.GONE) means a flat list: no sorting, and every row goes into one
		// null-keyed section. English lists also keep their given order.
		if( visibility != View.GONE )
		{
			if( language.equals("ko") )
			{
				Collections.sort( list, new Comparator() {
					public int compareItems( Map l, Map r )
					{
						// Each row's "name" must be a non-empty String, or charAt(0) throws.
						char a = ((String)l.get("name")).toLowerCase().charAt(0);
						char b = ((String)r.get("name")).toLowerCase().charAt(0);
						
						int an, bn;

						an = indexForChar(a);
						bn = indexForChar(b);
						
						// The three-digit prefix sorts by index group first, then by name. An
						// index of -1 formats as "-01", and '-' sorts before '0', so unmatched
						// names come first.
						String as = String.format("%03d", an) + ((String)l.get("name")), 
								bs = String.format("%03d", bn) + ((String)r.get("name"));
						
						return as.compareTo(bs);

					}

					public int compare( Object lhs, Object rhs )
					{
						return compareItems((Map)lhs, (Map)rhs);
					}
				});
			}
		}

		int count = 0;
		for( Map row : (List<Map>)list )
		{
			// Characters outside the handled ranges, such as digits, keep the "#" header.
			String curItemHeader = "#";
			
			if( visibility == View.GONE )
			{
				row.put("header", null);
				curItemHeader = null;
			}
			else
			{
				// check name's first letter
				char ch = ((String)row.get("name")).toLowerCase().charAt(0);
				
				if( language.equals("en") )
				{
					// English lists group Latin letters in pairs and put all Hangul syllables
					// under one label. A name starting with 'k' falls under "k-l".
					if( ch >= 0xAC00 && ch <= 0xD7A3 )
						curItemHeader = "ㄱ-ㅎ";
					else if( ch >= 'a' && ch < 'c' )
						curItemHeader = "a-b";
					else if( ch >= 'c' && ch < 'e' )
						curItemHeader = "c-d";
					else if( ch >= 'e' && ch < 'g' )
						curItemHeader = "e-f";
					else if( ch >= 'g' && ch < 'i' )
						curItemHeader = "g-h";
					else if( ch >= 'i' && ch < 'k' )
						curItemHeader = "i-j";
					else if( ch >= 'k' && ch < 'm' )
						curItemHeader = "k-l";
					else if( ch >= 'm' && ch < 'o' )
						curItemHeader = "m-n";
					else if( ch >= 'o' && ch < 'q' )
						curItemHeader = "o-p";
					else if( ch >= 'q' && ch < 's' )
						curItemHeader = "q-r";
					else if( ch >= 's' && ch < 'u' )
						curItemHeader = "s-t";
					else if( ch >= 'u' && ch < 'w' )
						curItemHeader = "u-v";
					else if( ch >= 'w' && ch < 'y' )
						curItemHeader = "w-x";
					else if( ch >= 'y' && ch <= 'z' )
						curItemHeader = "y-z";
				}
				else if( ch >= 0xAC00 && ch <= 0xD7A3 )
				{
					int initialKey = (ch - 0xAC00) / (21 * 28);
					curItemHeader = initials[initialKey];
				}
				else if( ch >= 'a' && ch <= 'z' )
					curItemHeader = "a-z";
				
				row.put("header", curItemHeader);
			}
			
			// count is the row's index among items only. addHeader records it only for the first
			// row of each new label.
			addHeader(curItemHeader, count);
			addItemToSection(curItemHeader, row);
			count++;
		}
		
		super.notifyDataSetChanged();

	}

	/**
	 * ArrayAdapter.getPosition returning a negative value means the label is new. The duplicate
	 * check keeps the first position and a single header per label.
	 */
	protected void addHeader(String header, int pos) {
		if( headerAdapter.getPosition(header) < 0 )
		{		
			headerAdapter.add(header);
			sectionPositions.put(header, pos);
		}
	}
	
	/**
	 * Each section gets its own ColoredTextAdapter. A hidden index uses the flat row layout, and a
	 * visible one uses the sectioned row layout.
	 */
	protected void addItemToSection(String header, Map row) {
		if (sections.containsKey(header))
			((ColoredTextAdapter)sections.get(header)).add(row);
		else 
		{
			ArrayAdapter adapter;
			
			if( indexVisibility == View.GONE )
				adapter = new ColoredTextAdapter(context, LayoutIds.flatRow);
			else
				adapter = new ColoredTextAdapter(context, LayoutIds.sectionRow);
			
			adapter.add(row);
			sections.put(header, adapter);
		}
	}

	/**
	 * Each section adds one header row. For example, sections of 3 and 2 rows give 3+1 + 2+1 = 7.
	 */
	public int getCount() {
		int total = 0;
		for (Object section : this.sections.values()) {
			Adapter adapter = (Adapter) section;
			total += adapter.getCount() + 1; /* add one for header */
		}		
		return total;
	}

	/**
	 * The walk subtracts each section's size until position falls inside one. With sections of 3
	 * and 2 rows, position 5 becomes 5 - 4 = 1, which is row 0 of the second section. Position 0
	 * of a section returns its label.
	 */
	public Object getItem(int position) {
		for (Object section : this.sections.keySet()) {
			Adapter adapter = (Adapter) sections.get(section);
			int size = adapter.getCount() + 1;

			// check if position inside this section
			if (position == 0) {
				return section;				
			}
			if (position < size) {
				return adapter.getItem(position - 1);				
			}

			// otherwise jump into next section
			position -= size;
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Header rows report type 0, so they cannot be selected.
	 */
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	/**
	 * Row types are 1 plus the child's own type plus the view type counts of earlier sections.
	 * This keeps them apart from the header type 0.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = (Adapter) sections.get(section);
			int size = adapter.getCount() + 1;			
			if (position == 0) {				
				return TYPE_SECTION_HEADER;
			}						
			if (position < size) {				
				return type + adapter.getItemViewType(position - 1);
			}			
			// otherwise jump into next section
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}
	
	@Override
	public int getPositionForSection(int section) {
		// Returns -1 when no item uses this label. Otherwise it adds the number of section headers
		// shown before this label to the stored item index: the position of its header row.
		if( sectionPositions.get(sectionLabels[section]) == null )
			return -1;
		// For example, a label stored at item index 5 whose header is third in headerAdapter
		// (index 2) maps to list position 7, which counts two earlier header rows.
		return ((Integer)sectionPositions.get(sectionLabels[section])).intValue() + headerAdapter.getPosition(sectionLabels[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		// All index labels are returned, including ones with no items. getPositionForSection gives
		// -1 for those.
		return sectionLabels;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// type counts the sections passed, which is the index of the current section's label in
		// headerAdapter.
		int type = 0;
		
		for (Object section : this.sections.keySet()) {		
			Adapter adapter = (Adapter) sections.get(section);
			int size = adapter.getCount() + 1;
	
			if (position == 0) {				
				if( indexVisibility == View.GONE ) // no header for real item list
				{
					// In a flat list the header row still takes a position but is shrunk to 1 px high.
					View view = headerAdapter.getView(type, convertView, parent);					
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.height = 1;					
					view.setLayoutParams(params);
					
					return view;
				}
				else
					return this.headerAdapter.getView(type, convertView, parent);
			}
			if (position < size) {	
				// The child is asked for position - 1 because slot 0 of each section is its
				// header.
				return adapter.getView(position - 1, convertView, parent);
			}			
			// otherwise jump into next section			
			position -= size;
			type++;
		}		
		return null;
	}
	
}
