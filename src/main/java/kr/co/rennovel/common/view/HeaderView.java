/*
 * Header bar that inflates its layout into itself, takes its colors from configuration, and wires
 * back, setting and timetable buttons that act on the hosting Activity. Screens then choose what
 * shows. setTitle and setTitleWithSize show text and hide the icon, setHeaderIcon shows the icon
 * and hides the title, and setVisibleParts toggles the parts directly. The timetable button opens
 * the web or native timetable screen and passes along whatever sugangGbn the host last set.
 */
package kr.co.rennovel.common.view;

import app.AppConfig;
import app.AttrIds;
import app.ResourceIds;
import app.imageloader.ViewDrawableBinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.rennovel.common.activity.common.TimetableActivity;
import kr.co.rennovel.common.activity.common.TimetableActivityWeb;
import kr.co.rennovel.common.activity.main.SettingActivity;

public class HeaderView extends RelativeLayout {

	private View rootView;
	private ImageView backButton;
	private ImageView iconView;
	private TextView titleView;
	private ImageView settingButton;
	private ImageView timetableButton;
	private Context context;
	private String sugangGbn;

	public HeaderView(Context context,AttributeSet attrs) {
		this(context,attrs,0);
	}

	public HeaderView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		String rgbBackground;
		String rgbForeground;
		// With attachToRoot true, inflate returns this view itself, so rootView is this header and
		// later lookups search the inflated children.
		this.rootView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.headerView,this,true);

		RelativeLayout layout = (RelativeLayout) rootView.findViewById(AttrIds.headerLayout);

		rgbBackground = AppConfig.configStore.getString("bgcolor_header");
		rgbForeground = AppConfig.configStore.getString("fgcolor_header");

		// Color.parseColor throws IllegalArgumentException for strings it cannot read, such as an
		// empty one, so both config colors must be in a form like #RRGGBB.
		layout.setBackgroundColor(Color.parseColor(rgbBackground));
		iconView = (ImageView) rootView.findViewById(AttrIds.headerIcon);
		titleView = (TextView) rootView.findViewById(AttrIds.headerTitle);
		titleView.setTextColor(Color.parseColor(rgbForeground));

		backButton = (ImageView) rootView.findViewById(AttrIds.headerBack);
		settingButton = (ImageView) rootView.findViewById(AttrIds.headerSetting);
		timetableButton = (ImageView) rootView.findViewById(AttrIds.headerTimetable);

		ViewDrawableBinder.create(context,backButton,"btn_bak");
		ViewDrawableBinder.create(context,settingButton,"btn_set");
		ViewDrawableBinder.create(context,timetableButton,"btn_timetable");

		// Each button casts the construction context to Activity, so this view only works when
		// created with an Activity context.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});

		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SettingActivity.class);
				((Activity) context).startActivity(intent);
			}
		});

		timetableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;

				// Only an exact N in TIMETABLE_APP opens the web timetable; any other value opens
				// the native screen.
				if("N".equals(AppConfig.configStore.getString("TIMETABLE_APP"))) {
					intent = new Intent(context,TimetableActivityWeb.class);
				}else{
					intent = new Intent(context,TimetableActivity.class);
				}

				// sugangGbn is null unless the host called setSugangGbn before the tap.
				intent.putExtra("sugangGbn",sugangGbn);
				((Activity) context).startActivity(intent);
			}
		});
	}

	//Header Customize Function
	public void setTitle(String title,boolean backVisible,boolean settingVisible) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		// Title mode always hides the icon; setHeaderIcon does the reverse.
		setVisibleParts(false,backVisible,settingVisible);
	}

	// Header Customize Function
	public void setTitleWithSize(String title,boolean backVisible,boolean settingVisible,Float titleFontSize) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		// setTextSize(float) uses scaled pixels, and a null Float throws on unboxing.
		titleView.setTextSize(titleFontSize);
		setVisibleParts(false,backVisible,settingVisible);
	}

	public void setVisibleParts(boolean iconVisible,boolean backVisible,boolean settingVisible) {
		if (iconVisible) iconView.setVisibility(View.VISIBLE); else iconView.setVisibility(View.GONE);
		if (backVisible) backButton.setVisibility(View.VISIBLE); else backButton.setVisibility(View.GONE);
		if (settingVisible) settingButton.setVisibility(View.VISIBLE); else settingButton.setVisibility(View.GONE);
	}

	public ImageView getHeaderBack() { return backButton; }
	public ImageView getHeaderIcon() { return iconView; }
	public TextView getHeaderIconText() { return titleView; }
	public ImageView getHeaderSetting() { return settingButton; }
	public ImageView getHeaderTimetable() { return timetableButton; }
	public String getSugangGbn() { return sugangGbn; }

	@Deprecated public void setChangeLayout(int layoutId) {
		// Inflates another layout into this view next to the first one; the child fields still
		// point at views from the first layout.
		this.rootView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId,this,true);
	}

	public void setHeaderIcon(int attrId) {
		// 상단 이미지 설정
		iconView.setImageResource(attrId);
		iconView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.GONE);
	}

	public void setSugangGbn(String sugangGbn) { this.sugangGbn = sugangGbn; }
}
