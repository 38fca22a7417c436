/*
 * Static helpers for Android views: they build rounded backgrounds that change with view state,
 * convert dp to pixels, load asset images, delete directory trees and read the status bar height.
 * Style strings from AppConfig.configStore are '@'-separated fields. getSplitPart splits them, and
 * parseIntSafe, parseFloatSafe and Color.parseColor turn the fields into spans in buildStyledText
 * and applyStyleSpans. buildItemSpanned and buildSpannedPair join such styled pieces into one
 * Spanned. styleButton applies a six-field style string to a Button through createStateDrawable,
 * and getIndexingVisibility reads per-type flags from the same config store.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.AppConfig;
import app.univ.UnivList;
import kr.co.rennovel.common.view.SearchView;

//Ui 관련 기능 정의
public abstract class UiUtils {
    /**
     * Order matters because StateListDrawable shows the first entry whose states match: a selected
     * or pressed view shows unSelectDraw, and any other enabled view shows selectDraw. A disabled
     * view that is neither selected nor pressed matches no entry.
     */
    public static StateListDrawable createStateDrawable(Drawable selectDraw, Drawable unSelectDraw) {
	    final StateListDrawable stateListDrawable = new StateListDrawable();
	
	    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, unSelectDraw);
	    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, unSelectDraw);
	    stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, selectDraw);
	    return stateListDrawable;
    }
    
    /**
     * Builds the two rounded fills from color strings such as "#3366CC" and adds them in the same
     * state order as createStateDrawable. Color.parseColor throws IllegalArgumentException for a
     * string it cannot parse, so both colors must be valid.
     */
    public static StateListDrawable createColorStateDrawable(String selectColor, String unSelectColor) {
	    // Define the radii for each corner (top-left, top-right, bottom-right, bottom-left)
	    float[] radii = new float[]{12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f};
	    
	    // Create a RoundRectShape with the specified radii
	    // No inset, so the inner radii are not used
	    ShapeDrawable selectDraw = new ShapeDrawable(new RoundRectShape(radii, null, radii));
	    
	    // Set the fill color for the normal state shape
	    Paint paint = selectDraw.getPaint();
	    paint.setColor(Color.parseColor(selectColor));
	    
	    ShapeDrawable unSelectDraw = new ShapeDrawable(new RoundRectShape(radii, null, radii));
	    // Set the fill color for the pressed state shape
	    Paint paint2 = unSelectDraw.getPaint();
	    paint2.setColor(Color.parseColor(unSelectColor));
	    
	    
	    final StateListDrawable stateListDrawable = new StateListDrawable();
	    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, unSelectDraw);
	    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, unSelectDraw);
	    stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, selectDraw);
	    return stateListDrawable;
    }
    
    
    //해당 폴더 하위 폴더 및 파일 재귀적으로 삭제
    public static void deleteRecursive(File fileOrDirectory) {
	
	    // A null argument does nothing. Directories are emptied depth-first before their own
	    // delete, because File.delete removes a directory only when it is empty.
	    if(fileOrDirectory != null){
		    if(fileOrDirectory.isDirectory()){
			    File[] files = fileOrDirectory.listFiles();
			    for (int i = 0; i < files.length; i++) {
				    if(files[i] != null){
					    deleteRecursive(files[i]);
				    }
			    }
		    }
		
		    fileOrDirectory.delete();
	    }
	    
    }
    
    //dp 값을 px 값으로 변환
    public static int dpToPx(int dp){
	    // Uses the system density rather than a Context's. The cast truncates, so 3 dp at density
	    // 1.5 gives 4.5, returned as 4.
	    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
	    int px = (int) (dp * displayMetrics.density);
	    return px;
    }
    
    
    //assets 에서 이미지 불러오기
    public static Drawable loadAssetDrawable(String assetPath, Context context) {
	    Bitmap bitmap = null;
	    Drawable drawable = null;
	
	    AssetManager assetManager = context.getAssets();
	    InputStream open = null;
	    try {
		    // assetPath is relative to the assets folder. An IOException here is only printed, and
		    // open stays null.
		    open = assetManager.open(assetPath);
	    } catch (IOException e) {
		    e.printStackTrace();
	    }
	    bitmap = BitmapFactory.decodeStream(open);
	    if (open != null) {
		    try {
			    open.close();
		    } catch (IOException e) {
		    }
	    }
	    // Passing the context's resources lets the drawable scale the bitmap for that display's
	    // density.
	    drawable = new BitmapDrawable(context.getResources(), bitmap);
	
	    return drawable;
    }
    
    //문자열 분할
    public static String getSplitPart(String source, int index, String sep){
	    // Returns the index-th piece of source split by the regular expression sep. It returns ""
	    // for a null or empty source or for an index past the last piece: "A@B@C" with index 1
	    // gives "B", and with index 3 gives "". String.split drops trailing empty pieces, so "A@@"
	    // yields only "A".
	    String result = "";
	    if(source != null && !"".equals(source)){
		    String[] temp = source.split(sep);
		    for(int i = 0; i < temp.length; i++){
			    if(i == index){
				    result = temp[i];
				    break;
			    }
			
		    }
	    }
	
	    return result;
    }
    
    //학교 리스트의 아이템 객체를 spanned 객체로 변환 처리
    public static Spanned buildItemSpanned(UnivList.UnivItem univItem){
	    String codeDisplay = univItem.getRegion(); //표시용 강좌 코드
	    String lectureName = univItem.getHomepage(); //강좌명
		// The pattern matches a literal backslash followed by the letter n, so those two-character
		// sequences in the name become HTML line breaks before Html.fromHtml parses it.
		String name = univItem.getName().replaceAll("\\\\n","<br>"); //대학 칸테츠
		String fgColor = univItem.getLogo(); //글자 색상 - nullable
	    // Color.parseColor needs the leading '#'; a null color is left null so the theme color
	    // applies.
	    if(fgColor != null && !fgColor.startsWith("#")){
		    // For example, "FF0000" becomes "#FF0000".
		    fgColor = "#" + fgColor;
	    }
	    
	    SpannableStringBuilder styledStringA = null;
	    try {
		    // Each of the three styling steps has its own try, so a bad style string is logged and
		    // only that piece is affected. The display code and lecture name stay null on failure,
		    // while the contents fall back to unstyled text below.
		    styledStringA = applyStyleSpans(AppConfig.configStore.getText("style_viewer_disp"), Html.fromHtml(codeDisplay), null);
	    } catch (Exception e) {
		    AppConfig.logger.error("hee", e.getMessage());
	    }
	    
	    SpannableStringBuilder styledStringB = null;
	    try {
		    styledStringB = applyStyleSpans(AppConfig.configStore.getText("style_viewer_name"), Html.fromHtml(lectureName), fgColor);
	    } catch (Exception e) {
		    AppConfig.logger.error("hee", e.getMessage());
	    }
	    
		SpannableStringBuilder styledStringC = null;
	    try {
		    styledStringC = applyStyleSpans(AppConfig.configStore.getText("style_viewer_contents"), Html.fromHtml(name), null);
	    } catch (Exception e) {
		    AppConfig.logger.error("hee", e.getMessage());
		    styledStringC = new SpannableStringBuilder(Html.fromHtml(name));
	    }
	    styledStringC.replace(0, Html.fromHtml(name).length(), Html.fromHtml(name));
	    
	    
	    // Result layout: the displayed code, a space, the lecture name, a line break, then the contents.
	    return (Spanned) TextUtils.concat(styledStringA, " " , styledStringB,"\n",styledStringC);
    }
    
    //두개의 문자열에 스타일 적용 후에 Spanned 객체로 변환 처리
    public static Spanned buildSpannedPair(String displayText, String nameText, String textColor){
	    // Same layout as the start of buildItemSpanned: the display text styled by
	    // style_viewer_disp, a space, then nameText styled by style_viewer_name. A non-null
	    // textColor overrides that style's color. Unlike buildItemSpanned, exceptions here are not
	    // caught.
	    Spanned displayTextHtml = Html.fromHtml(displayText);
	    
	    SpannableStringBuilder styledTextA = applyStyleSpans(AppConfig.configStore.getText("style_viewer_disp"), displayTextHtml, null);
	    
	    Spanned split2TextHtml = Html.fromHtml(nameText);
	    
	    SpannableStringBuilder styledString = applyStyleSpans(AppConfig.configStore.getText("style_viewer_name"), split2TextHtml, textColor);
	
	    return (Spanned) TextUtils.concat(styledTextA, " ", styledString);
    }
    
    
    //상태바 높이 조회
    public static int getStatusBarHeight(Context context) {
	    int result = 0;
	    int screenLayout = context.getResources().getConfiguration().screenLayout;
	    // Screens reporting SCREENLAYOUT_SIZE_XLARGE get 0. Otherwise the platform dimen
	    // status_bar_height is read in pixels, and 0 is kept when getIdentifier finds no such
	    // resource and returns 0.
	    if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		    != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
		    int resourceId = context.getResources().getIdentifier("status_bar_height",
			    "dimen", "android");
		    if (resourceId > 0) {
			    result = context.getResources().getDimensionPixelSize(resourceId);
		    }
	    }
	
	    return result;
    }
    
    //searchview 타입에 대하여 인덱싱 여부 반환
    public static int getIndexingVisibility(SearchView.SearchType searchType){
	
	    // indexing_yn holds one flag character per search type by position: index 0 for any type
	    // other than MAJOR and PROF, index 1 for MAJOR and index 2 for PROF. The value needs at
	    // least three characters. Only "N" hides the index, so "YNY" gives GONE for MAJOR and
	    // VISIBLE for the rest.
	    String indexingR = AppConfig.configStore.getText("indexing_yn").substring(0, 1);
	    String indexingM = AppConfig.configStore.getText("indexing_yn").substring(1, 2);
	    String indexingP = AppConfig.configStore.getText("indexing_yn").substring(2, 3);
	
	    if(searchType == SearchView.SearchType.MAJOR){
		    if("N".equals(indexingM)){
			    return View.GONE;
		    }
	    }else if(searchType == SearchView.SearchType.PROF){
		    if("N".equals(indexingP)){
			    return View.GONE;
		    }
	    }else{
		    if("N".equals(indexingR)){
			    return View.GONE;
		    }
	    }
	
	    return View.VISIBLE;
    }


    //버튼 스타일링 처리
    public static void styleButton(Button btn, String btnStyle){
	    //버튼 스타일 적용
	    String styleTokens = getSplitPart(btnStyle, 0, "@");
	    // btnStyle holds six '@' fields: button text, font style, size, text color, normal fill
	    // and selected or pressed fill, e.g. "OK@bold@16@#FFFFFF@#3366CC@#224488". A missing field
	    // comes back as "", which parseFloatSafe turns into size 0 but Color.parseColor rejects
	    // with IllegalArgumentException.
	    String fontStyle = getSplitPart(btnStyle, 1, "@");
	    String fontSize = getSplitPart(btnStyle, 2, "@");
	    String fontColor = getSplitPart(btnStyle, 3, "@");
	    String selectColor = getSplitPart(btnStyle, 4, "@");
	    String unSelectColor = getSplitPart(btnStyle, 5, "@");
	    
	
	    // Define the radii for each corner (top-left, top-right, bottom-right, bottom-left)
	    float[] radii = new float[]{12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f, 12.0f};
	    
	    // Create a RoundRectShape with the specified radii
	    // No inset, so the inner radii are not used
	    ShapeDrawable selectDraw = new ShapeDrawable(new RoundRectShape(radii, null, radii));
	    
	    // Set the fill color for the normal state shape
	    Paint paint = selectDraw.getPaint();
	    paint.setColor(Color.parseColor(selectColor));
	    
	    ShapeDrawable unSelectDraw = new ShapeDrawable(new RoundRectShape(radii, null, radii));
	    // Set the fill color for the pressed state shape
	    Paint paint2 = unSelectDraw.getPaint();
	    paint2.setColor(Color.parseColor(unSelectColor));
	
	    SpannableStringBuilder styledString = new SpannableStringBuilder(styleTokens);
	
	    if(fontStyle != null && fontStyle.toLowerCase().contains("bold")){
		    styledString.setSpan(new StyleSpan(Typeface.BOLD), 0, styleTokens.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	
	    btn.setText(styledString);
	    // TextView.setTextSize(float) reads the number as sp.
	    btn.setTextSize(parseFloatSafe(fontSize));
	    btn.setTextColor(Color.parseColor(fontColor));
	    // selectDraw becomes the normal enabled background and unSelectDraw the selected or
	    // pressed one, following the state order in createStateDrawable.
	    btn.setBackground(createStateDrawable(selectDraw, unSelectDraw));
    }
    
    //문자열에 스타일 적용 유틸
    public static SpannableStringBuilder buildStyledText(String styleTokens, String text) {
	    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
	    String fontStyle=null;
	    String fontSize=null;
	    String fontColor=null;
	    
	    // count is the number of '@' characters, so the loop visits count+1 fields:
	    // "bg@bold@14@#FF0000" has 3 separators and fills fields 0 to 3. With no '@', only field 0
	    // is read, so style, size and color stay null and no span is set.
	    int count = styleTokens.length() - styleTokens.replaceAll("@", "").length();
	    for(int index = 0; index <= count; index++){
		    switch (index) {
			    case 0:
				    String backgroundStyle = getSplitPart(styleTokens, index, "@"); //배경, 테두리
				    break;
			    case 1:
				    fontStyle = getSplitPart(styleTokens, index, "@"); //서체
				    break;
			    case 2:
				    fontSize = getSplitPart(styleTokens, index, "@"); //크기
				    break;
			    case 3:
				    fontColor = getSplitPart(styleTokens, index, "@"); //색상
				    break;
			    case 4:
				    String selectColor = getSplitPart(styleTokens, index, "@"); //KEY DOWN 시 색상
				    break;
		    }
	    }
	    
	    if(fontStyle != null && fontStyle.toLowerCase().contains("bold")){
		    ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	    
	    // A size field that is present but empty or non-numeric becomes 0 through parseIntSafe.
	    // The true flag makes the size dip rather than pixels.
	    if(fontSize != null){
		    ssb.setSpan(new AbsoluteSizeSpan(parseIntSafe(fontSize), true), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	    
	    if(fontColor != null){
		    ssb.setSpan(new ForegroundColorSpan(Color.parseColor(fontColor)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	    
	    return ssb;
    }
    
    //문자열에 스타일 적용 유틸
    public static SpannableStringBuilder applyStyleSpans(String styleTokens, Spanned text, String textColor) {
	    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
	    String fontStyle = null;
	    String fontSize = null;
	    String styleColor = null;
	    String fontColor = null;
	
	    // Fields here are font style, size and color, in that order. "bold@15@#333333" fills all
	    // three, while "bold" alone leaves size and color null, so only the bold span is applied.
	    int count = styleTokens.length() - styleTokens.replaceAll("@", "").length();
	    for(int index = 0; index <= count; index++){
		    switch (index) {
			    case 0:
				    fontStyle = getSplitPart(styleTokens, index, "@"); //서체
				    break;
			    case 1:
				    fontSize = getSplitPart(styleTokens, index, "@"); //크기
				    break;
			    case 2:
				    styleColor = getSplitPart(styleTokens, index, "@"); //글자 색상
				    break;
		    }
	    }
	    
	    // An explicit text color overrides the color from the style.
	    if(textColor != null){
		    fontColor = textColor;
	    }else{
		    fontColor = styleColor;
	    }
	
	    // Each span sits in its own try, so an unparseable color or other failure is logged and
	    // the spans already set remain.
	    if(fontStyle != null && fontStyle.toLowerCase().contains("bold")){
		    try{
			    ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    }catch (Exception e) {
			    AppConfig.logger.error("hee", e.getMessage());
		    }
	    }
	
	    if(fontSize != null){
		    try{
			    // A size of 0, for example from an empty field, still becomes a span.
			    ssb.setSpan(new AbsoluteSizeSpan(parseIntSafe(fontSize), true), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    }catch (Exception e) {
			    AppConfig.logger.error("hee", e.getMessage());
		    }
	    }
	
	    if(fontColor != null){
		    try{
			    ssb.setSpan(new ForegroundColorSpan(Color.parseColor(fontColor)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    }catch (Exception e) {
			    AppConfig.logger.error("hee", e.getMessage());
		    }
	    }
	    
	    return ssb;
    }
    
    
    //리스트뷰의 높이를 지정하는 유틸
    public static void setListViewHeight(ListView lv, int height) {
	    Adapter adapter = lv.getAdapter();
	    if (adapter == null) {
		    // pre-condition
		    return;
	    }
	
	    int totalHeight = 0;
	    int childCount = adapter.getCount();
	    // Each item is measured at most as wide as the list, with unlimited height, so it reports
	    // its natural height. Passing a null convertView to getView gives the adapter no view to
	    // recycle.
	    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.AT_MOST);
	    for (int i = 0; i < childCount; i++) {
		    View listItem = adapter.getView(i, null, lv);
		    listItem.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
		    totalHeight += listItem.getMeasuredHeight();
	    }
	
	    ViewGroup.LayoutParams params = lv.getLayoutParams();
	    // The new layout height is the height argument, in pixels. requestLayout then asks for the
	    // list to be laid out again.
	    params.height = height;
	    lv.setLayoutParams(params);
	    lv.requestLayout();
    }
    
    // Float형 변환 에러 처리
    public static float parseFloatSafe(String str) {
	    // Empty or non-numeric input returns 0. Float.parseFloat(null) throws
	    // NullPointerException, which this catch does not handle.
	    float result = 0;
	    try {
		    result = Float.parseFloat(str);
	    } catch (NumberFormatException e) {
		
	    }
	    
	    return result;
    }
    
    // Int형 변환 에러 처리
    public static int parseIntSafe(String str) {
	    // Empty, non-numeric or out-of-range input returns 0, and so does null, since
	    // Integer.parseInt(null) throws NumberFormatException.
	    int result = 0;
	    try {
		    result = Integer.parseInt(str);
	    } catch (NumberFormatException e) {
		
	    }
	    
	    return result;
    }
    
}
