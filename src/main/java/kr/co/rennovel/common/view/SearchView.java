/*
 * Search bar with up to four tab buttons and a text field, both reporting to one SearchListener.
 * setSearchSeq decides from a sequence string which buttons appear and which SearchType each
 * carries, then selects the first. A tab tap sets the type and runs performSearch, which reports
 * that type with a null query and clears the field. Each text edit after that reports the type
 * with the trimmed text. Whether the field shows for a tab comes from a Y/N flag string read from
 * configuration.
 */
package kr.co.rennovel.common.view;

import app.AppConfig;
import app.AttrIds;
import app.ResourceIds;
import app.util.UiUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

public class SearchView extends RelativeLayout {

	private View rootView;
	private TableLayout buttonTable;
	/**
	 * There are four fixed slots, and setSearchSeq indexes them by position, so a sequence longer
	 * than four characters after dropping X throws.
	 */
	private Button[] tabButtons = new Button[4];

	private EditText searchInput;
	String currentHint;

	String hintCourse;
	String hintMajor;
	String hintProf;
	SearchType searchType = null;
	String searchSeq = "";
	/**
	 * Holds one Y/N flag per tab position, read once at construction; selectTab needs it to be at
	 * least one character longer than the selected index.
	 */
	String searchTextModes = AppConfig.configStore.getString("searchTextYN");

	private SearchListener actionListener;

	private Context context;

	public SearchView(Context context,AttributeSet attrs) {
		this(context,attrs,0);
	}

	public SearchView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		this.context = context;
		initViews();
	}

	public enum SearchType {
		COURSE, MAJOR, PROF, RETAKE
	}

	private void initViews() {
		rootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.searchView,this,true);
		buttonTable = (TableLayout) rootView.findViewById(AttrIds.searchTable);
		tabButtons[0] = (Button) rootView.findViewById(AttrIds.searchButton1);
		tabButtons[1] = (Button) rootView.findViewById(AttrIds.searchButton2);
		tabButtons[2] = (Button) rootView.findViewById(AttrIds.searchButton3);
		tabButtons[3] = (Button) rootView.findViewById(AttrIds.searchButton4);

		searchInput = (EditText) rootView.findViewById(AttrIds.searchInput);
		searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		Drawable searchIcon = UiUtils.loadAssetDrawable("image/icon_find.png",context);
		// setCompoundDrawables uses the bounds set here, 38 by 38 pixels, not the image's own
		// size.
		searchIcon.setBounds(0,0,38,38);
		searchInput.setCompoundDrawables(searchIcon,null,null,null);

		tabButtons[0].setVisibility(View.GONE);
		tabButtons[1].setVisibility(View.GONE);
		tabButtons[2].setVisibility(View.GONE);
		tabButtons[3].setVisibility(View.GONE);

		tabButtons[0].setSelected(false);
		tabButtons[1].setSelected(false);
		tabButtons[2].setSelected(false);
		tabButtons[3].setSelected(false);

		tabButtons[0].setOnClickListener(tabClickListener);
		tabButtons[1].setOnClickListener(tabClickListener);
		tabButtons[2].setOnClickListener(tabClickListener);
		tabButtons[3].setOnClickListener(tabClickListener);

		hintCourse = AppConfig.messageStore.getString("hint_text01");
		hintMajor = AppConfig.messageStore.getString("hint_text02");
		hintProf = AppConfig.messageStore.getString("hint_text03");

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v,int actionId,KeyEvent event) {
				boolean handled = false;
				// Done hides the keyboard and consumes the action; other actions return false and
				// get default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchInput.getWindowToken(),0);
					handled = true;
				}
				return handled;
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s,int start,int before,int count) {

				String input = searchInput.getText().toString().trim();

				// Skips a change that replaced nothing with nothing, such as setText(null) on an
				// already empty field. Clearing real text, as performSearch does, still reports an
				// empty query.
				if(!(start==0&&before==0&&count==0)) {
					// searchType can still be null here if no tab was tapped and performSearch has
					// not run.
					if(actionListener!=null) actionListener.onSearch(searchType,input);
				}
			}

			@Override public void afterTextChanged(Editable s) {}
			@Override public void beforeTextChanged(CharSequence s,int start,int count,int after) {}
		});
	}

	protected void selectTab(int pressed) {
		tabButtons[pressed].setSelected(true);

		// For example, with flags YYYN and tab 3 pressed, the field becomes INVISIBLE and keeps
		// its space in the layout.
		if("Y".equals(searchTextModes.substring(pressed,pressed+1))) setSearchMode(View.VISIBLE);
		else setSearchMode(View.INVISIBLE);

		// Tab 3 has no hint case, so the previous hint stays.
		switch(pressed) {
			case 0: currentHint = hintCourse; break;
			case 1: currentHint = hintMajor; break;
			case 2: currentHint = hintProf; break;
		}

		searchInput.setHint(currentHint);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(),0);
	}

	protected View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override public void onClick(View view) {
			hideKeyboard();
			// Tapping the already selected tab returns before any search. Otherwise the tapped
			// tab's tag becomes searchType and the other tabs are deselected.
			for (int i = 0; i < tabButtons.length; i++) {
				if (tabButtons[i] == view) {
					if (tabButtons[i].isSelected()) return;
					tabButtons[i].setSelected(true);
					searchType = (SearchType) tabButtons[i].getTag();
					selectTab(i);
				} else {
					tabButtons[i].setSelected(false);
				}
			}
			performSearch();
		}
	};

	public void performSearch() {

		// With no type yet, the tag of the last selected button is used, with COURSE as the
		// fallback; the catch swallows a tag that is not a SearchType.
		if(searchType==null) {
			try {
				for(int i = 0;i<tabButtons.length;i++) {
					if(tabButtons[i].isSelected()) searchType = (SearchType) tabButtons[i].getTag();
				}
			}catch(Exception e) {}

			if(searchType==null) searchType = SearchType.COURSE;
		}

		// The listener gets a null query here, unlike the trimmed text the watcher sends.
		if(actionListener!=null) actionListener.onSearch(searchType,null);

		// Clearing non-empty text fires the watcher, which sends one more call with an empty
		// query.
		searchInput.setText(null);
	}

	public void setSearchActionListener(SearchListener listener) { this.actionListener = listener; }

	public void setSearchMode(int searchMode) { searchInput.setVisibility(searchMode); }

	public void setSearchSeq(String searchSeq) {
		String bgColorOn = AppConfig.configStore.getString("searchSeq_bgcolor_on");
		String bgColorOff = AppConfig.configStore.getString("searchSeq_bgcolor_off");

		// X characters are dropped before positions are counted. For example, 0X12 becomes 012:
		// buttons 0 to 2 get COURSE, MAJOR and PROF, and button 3 is left as it was.
		this.searchSeq = searchSeq.replaceAll("X","");

		String searchSeqText = AppConfig.configStore.getString("searchSeq_text");
		int searchSeqFontSize = UiUtils.parseIntSafe(AppConfig.configStore.getString("searchSeq_fontsize"));

		String searchSeqFgColor = AppConfig.configStore.getString("searchSeq_fgcolor");
		int fontColor = Color.parseColor(searchSeqFgColor);

		char searchSeqArray[] = this.searchSeq.toCharArray();
		String textValue;

		for(int i = 0;i<searchSeqArray.length;i++) {
			char target = searchSeqArray[i];
			// Label i is the i-th @-separated part of searchSeq_text, so labels follow the same
			// positions as the sequence.
			textValue = UiUtils.getSplitPart(searchSeqText,i,"@");

			// Only the digits 0 to 3 make a button visible; any other character hides that
			// position.
			if (target >= '0' && target <= '3') {
				tabButtons[i].setVisibility(View.VISIBLE);
				if(target=='0') { tabButtons[i].setTag(SearchType.COURSE);tabButtons[i].setText(new SpannableStringBuilder(textValue)); }
				else if(target=='1') { tabButtons[i].setTag(SearchType.MAJOR);tabButtons[i].setText(new SpannableStringBuilder(textValue)); }
				else if(target=='2') { tabButtons[i].setTag(SearchType.PROF);tabButtons[i].setText(new SpannableStringBuilder(textValue)); }
				else if(target=='3') { tabButtons[i].setTag(SearchType.RETAKE);tabButtons[i].setText(new SpannableStringBuilder(textValue)); }

				tabButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,searchSeqFontSize);
				tabButtons[i].setTextColor(fontColor);
				tabButtons[i].setBackgroundDrawable(UiUtils.createColorStateDrawable(bgColorOff,bgColorOn));
			} else {
				tabButtons[i].setVisibility(View.GONE);
			}
		}

		// COURSE.ordinal() is 0, so the first button is selected whatever type it carries.
		// selectTab does not change searchType.
		selectTab(SearchType.COURSE.ordinal());
	}

	public interface SearchListener {
		public void onSearch(SearchType type,String query);
	}
}
