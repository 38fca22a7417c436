/*
 * Builds a Drawable for an ImageStore entry and attaches it to a View, chosen by the entry's type:
 * a plain bitmap, a selector for pressed, focused and selected states, a looping frame animation,
 * a bitmap under a repeating translate animation, or a solid colour. Constructing a binder applies
 * it at once: the background is cleared, the layout params are set again, and getDrawable builds
 * the drawable lazily. Image names from the store get an "image/" prefix and load from whichever
 * source the store's sourceType names. Any other source type falls back to a drawable resource
 * looked up by name.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.AppConfig;
import device.AppInfo;
import store.ImageStore;

public class ViewDrawableBinder {

	private Context context;
	private View view;
	private ImageStore.ImageEntry config;
	/**
	 * Cached result of buildDrawable; it stays null for ROTATE or unmatched types, so getDrawable
	 * tries to build again on each call for those.
	 */
	private Drawable drawable = null;

	public ViewDrawableBinder(Context context, View v, ImageStore.ImageEntry image) {
		this.context = context;
		this.view = v;
		this.config = image;
		// The view is changed during construction, so every field must be set before this call.
		applyToView();
	}

	public ViewDrawableBinder(Context context, View v, String key) {
		this(context, v, AppConfig.imageStore.getEntry(key));
	}

	private void buildDrawable() {
		int type = config.type;
		// Every type sets the content description before its drawable is built.
		String sVoiceText = AppConfig.imageStore.getVoiceText(config.key);
		view.setContentDescription(sVoiceText);
		if (type == ImageStore.ImageType.IMAGE.getValue()
				|| type == ImageStore.ImageType.BACKGROUND.getValue()) {
			String imgName = "image/";
			imgName += AppConfig.imageStore.getText(config.key);
			Bitmap bitmap = loadBitmap(context, imgName);
			this.drawable = new BitmapDrawable(bitmap);
		} else if (type == ImageStore.ImageType.SELECTOR.getValue()) {
			StateListDrawable sld = new StateListDrawable();
			String[] array = AppConfig.imageStore.getTexts(config.key);

			// The first name is the normal image; negative ids in a state set mean that state is
			// absent, so it shows only when the view is not focused, pressed or selected.
			String imgName = "image/" + array[0];
			Bitmap bitmap = loadBitmap(context, imgName);

			sld.addState(new int[] { -android.R.attr.state_focused,
					-android.R.attr.state_pressed, -android.R.attr.state_selected }, new BitmapDrawable(bitmap));
			// An optional second name gives one bitmap shared by the pressed, focused and selected
			// states; with a single name the selector only ever shows the normal image.
			if (array.length > 1) {
				String imgAttr = "image/" + array[1];
				bitmap = loadBitmap(context, imgAttr);
				sld.addState(new int[] { android.R.attr.state_pressed },
						new BitmapDrawable(bitmap));
				sld.addState(new int[] { android.R.attr.state_focused },
						new BitmapDrawable(bitmap));
				sld.addState(new int[] { android.R.attr.state_selected },
						new BitmapDrawable(bitmap));
			}
			this.drawable = sld;

		} else if (type == ImageStore.ImageType.ROTATE.getValue()) {
		} else if (type == ImageStore.ImageType.FRAME.getValue()) {
			String[] array = AppConfig.imageStore.getTexts(config.key);
			AnimationDrawable adBook = new AnimationDrawable();
			for (int i = 0; i < array.length; i++) {
				String imgFrame = "image/" + array[i];
				Bitmap bitmap = loadBitmap(context, imgFrame);
				// Each frame lasts 500 ms, so four names make a two-second cycle that repeats
				// because oneShot is false.
				adBook.addFrame(new BitmapDrawable(bitmap), 500);
			}
			adBook.setOneShot(false);
			this.drawable = adBook;
		} else if (type == ImageStore.ImageType.MOTION_H.getValue()
				|| type == ImageStore.ImageType.MOTION_V.getValue()) {
			String imgFrame = "image/"
					+ AppConfig.imageStore.getText(config.key);
			Bitmap bitmap = loadBitmap(context, imgFrame);
			this.drawable = new BitmapDrawable(bitmap);
		} else if (type == ImageStore.ImageType.COLOR.getValue()) {
			// Color.parseColor takes forms like "#RRGGBB" and throws IllegalArgumentException
			// otherwise; when reached through applyToView that is caught and printed.
			String strColorcode = AppConfig.imageStore.getText(config.key);
			view.setBackgroundColor(Color.parseColor(strColorcode));
			// The colour is applied during the build itself, and the cached drawable is the
			// background it produced.
			this.drawable = view.getBackground();
		}
	}

	public static ViewDrawableBinder create(Context c, View v, String key) {
		return new ViewDrawableBinder(c, v, key);
	}

	/**
	 * For a source type with no branch of its own, the path is looked up as a drawable resource
	 * name in the app's package.
	 */
	private Bitmap loadBitmap(Context c, String path) {
		Bitmap bitmap = null;

		try {
			if (AppConfig.imageStore.sourceType == ImageStore.SourceType.ASSET) {
				bitmap = BitmapLoader.loadFromAssets(c.getAssets(), path);
			} else if (AppConfig.imageStore.sourceType == ImageStore.SourceType.EXTERNAL) {
				bitmap = BitmapLoader.loadFromExternal(path);
			} else if (AppConfig.imageStore.sourceType == ImageStore.SourceType.URL) {
				bitmap = BitmapLoader.loadFromUrl(path);
			} else if (AppConfig.imageStore.sourceType == ImageStore.SourceType.FILES) {
				// loadFromFiles adds no separator, so this leading slash joins the files directory
				// to "resource/image/...".
				bitmap = BitmapLoader.loadFromFiles(c, "/resource/" + path);
			} else {
				AppInfo appInfo = new AppInfo(c);
				String img_name = path;
				int res_id = context.getResources().getIdentifier(img_name,
						"drawable", appInfo.getPackageName());
				// getIdentifier returns 0 when nothing matches, and that case becomes an exception
				// carrying the key and the path.
				if (res_id <= 0) {
					throw new Exception("Res NotFoundException : [Image id : "
							+ config.key + ", path : " + path + "]");
				}
				bitmap = BitmapLoader.decodeResourceId(c.getResources(), res_id);
			}
			return bitmap;
		} catch (Throwable e) {
			// sneakyThrow rethrows the original Throwable unchanged, so a checked IOException
			// reaches callers without being declared.
			throw sneakyThrow(e);
		}
	}

	public void applyToView() {
		// Clearing the background first removes what an earlier binding left before the new
		// drawable goes on.
		view.setBackgroundDrawable(null);
		// Setting the view's own params again asks for a new layout; null params are skipped.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (null != params) {
			view.setLayoutParams(params);
		}
		try {
			Drawable drawable = getDrawable();
			int type = config.type;
			// IMAGE on a view that is not an ImageView, BACKGROUND and any unmatched type reach
			// the final branch and become the background; the FRAME and MOTION branches cast to
			// ImageView without checking.
			if (type == ImageStore.ImageType.IMAGE.getValue()
					&& view instanceof ImageView) {
				((ImageView) view).setImageDrawable(drawable);
			} else if (type == ImageStore.ImageType.SELECTOR.getValue()) {
				if (view instanceof ImageView)
					((ImageView) view).setImageDrawable(drawable);
				else
					view.setBackgroundDrawable(drawable);
			} else if (type == ImageStore.ImageType.ROTATE.getValue()) {

			} else if (type == ImageStore.ImageType.FRAME.getValue()) {
				((ImageView) view).setImageDrawable(drawable);
				((ImageView) view).post(new AnimationStarter(
						(AnimationDrawable) drawable));
			} else if (type == ImageStore.ImageType.MOTION_H.getValue()
					|| type == ImageStore.ImageType.MOTION_V.getValue()) {
				Animation animation;

				// With absolute values, horizontal motion moves the view from 0 to 2 pixels along
				// x and vertical motion along y, each pass taking 200 ms and repeating forever.
				if (type == ImageStore.ImageType.MOTION_H.getValue())
					animation = new TranslateAnimation(0.0f, 2.0f, 0.0f, 0.0f);
				else
					animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 2.0f);
					
				animation.setDuration(200);
				animation.setRepeatCount(Animation.INFINITE);
				// initialize gives a 10 by 10 size for the view and its parent; absolute pixel
				// offsets do not depend on these sizes.
				animation.initialize(10, 10, 10, 10);
				((ImageView) view).startAnimation(animation);
				((ImageView) view).setImageDrawable(drawable);
			} else if (type == ImageStore.ImageType.COLOR.getValue()) {

			} else {
				view.setBackgroundDrawable(drawable);
			}
		} catch (Exception e) {
			// Failures while building or attaching, such as a wrong ImageView cast, are printed,
			// and the view is still invalidated below.
			e.printStackTrace();
		}
		view.invalidate();
	}

	public Drawable getDrawable() {
		// The drawable is built once and reused, unless the build leaves it null.
		if (null == drawable) {
			buildDrawable();
		}
		return drawable;
	}

	public ViewGroup.LayoutParams getLayoutParams() {
		ViewGroup.LayoutParams retParam;
		// A view with no layout params matches none of the instanceof tests, so null is returned
		// and applyToView leaves the params alone.
		if ((view.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) view
					.getLayoutParams();
			if (layoutParam == null) {
				layoutParam = new FrameLayout.LayoutParams(-1, -1);
			}
			return layoutParam;
		} else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			if (layoutParam == null) {
				layoutParam = new LinearLayout.LayoutParams(-1, -1);
			}
			return layoutParam;
		} else if (view.getLayoutParams() instanceof ViewGroup.LayoutParams) {
			retParam = (ViewGroup.LayoutParams) view.getLayoutParams();
			return retParam;
		}
		return null;
	}

	/**
	 * Starts the frame animation when the view's message queue runs it, after applyToView has
	 * returned, not inside applyToView.
	 */
	private static class AnimationStarter implements Runnable {

		private AnimationDrawable ad;

		public AnimationStarter(AnimationDrawable drawable) {
			this.ad = drawable;
		}

		@Override
		public void run() {
			ad.start();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
		throw (T) ex;
	}
}
