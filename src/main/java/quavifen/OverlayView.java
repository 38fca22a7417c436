/*
 * Builds a full-screen translucent overlay window. A centered panel shows a background image
 * chosen by language, a close button, a looping three-frame loading animation and a status line.
 * Every size comes from a 320x480 reference layout multiplied by integer scale factors. The
 * constructor only prepares the window parameters and scale factors. show builds and attaches the
 * view tree, setStatus changes the text while it is shown, and dismiss detaches everything and
 * clears the references. The language and the close action come from the QuaviFenClient passed in.
 */
package quavifen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppConfig;

public class OverlayView {

    /** The context. */
    private Context context;

    /** The client. */
    private QuaviFenClient client;

    /** The window manager. */
    private WindowManager windowManager;

    /** The layout params. */
    private WindowManager.LayoutParams layoutParams;

    /** The dismissed. Nothing is shown until show() clears it. */
    private boolean dismissed = true;

    /** The backdrop. */
    private RelativeLayout backdrop;

    /** The panel. */
    private RelativeLayout panel;

    /** The background image. */
    private ImageView background;

    /** The close button image. */
    private ImageView closeButton;

    /** The loading image. */
    private ImageView spinner;

    /** The status text view. */
    private TextView statusText;

    /**
     * The constructor.
     *
     * @param context the context
     * @param client the client
     */
    @SuppressWarnings("deprecation")
    public OverlayView(Context context, QuaviFenClient client) {

        this.context = context;
        this.client = client;

        this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();

        // Anchors the window at the top-left corner; with both dimensions filling the parent, it
        // covers the whole screen.
        this.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        this.layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
        this.layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;

        // The window takes no key focus, keeps the screen on while attached, and is laid out over
        // the full screen area.
        this.layoutParams.flags =
        (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
          WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
          WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        // The translucent format lets the dimmed backdrop show the screen behind it. A
        // windowAnimations value of 0 names no animation style.
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        this.layoutParams.windowAnimations = 0;

        Display display = this.windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Field initializers run before the constructor body, so these replace the defaults of 1.
        // Integer division floors the factor: 720x1280 gives 2 and 2, 1080x1920 gives 3 and 4, and
        // a width under 320 gives 0.
        scaleX = metrics.widthPixels / 320;
        scaleY = metrics.heightPixels / 480;
    }

    /** The horizontal scale factor. */
    int scaleX = 1;

    /** The vertical scale factor. */
    int scaleY = 1;

    /**
     * Show.
     */
    public void show() {

        // Marks the overlay as shown so that dismiss will tear it down.
        this.dismissed = false;

        this.backdrop = new RelativeLayout(this.context);

        // Alpha 150 of 255 lays a partly see-through black over the whole screen.
        this.backdrop.setBackgroundColor(Color.argb(150, 0, 0, 0));

        this.panel = new RelativeLayout(this.context);

        // The panel is 276x179 reference units, which is 552x358 pixels at scale 2. That is 16
        // units more than the background on each axis, leaving an 8-unit border around it.
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(276 * scaleX, 179 * scaleY);

        panelParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.backdrop.addView(this.panel, panelParams);

        this.background = new ImageView(this.context);
        try {
            String filename = "bg_quavifen_%s.png";
            // The asset name follows the language, so "ko" gives bg_quavifen_ko.png. A missing
            // asset only prints the error and leaves the image empty.
            filename = String.format(filename, this.client.getLanguage());

            Bitmap bg = BitmapLoader.loadAsset(this.context.getAssets(), filename);
            this.background.setImageBitmap(bg);

        } catch (Exception e) {
            e.printStackTrace();
        }

        RelativeLayout.LayoutParams backgroundLayoutParams = new RelativeLayout.LayoutParams(260 * scaleX, 163 * scaleY);

        backgroundLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        this.background.setLayoutParams(backgroundLayoutParams);

        this.panel.addView(this.background);

        this.closeButton = new ImageView(this.context);
        try {
            // Loaded the same way as the background. If loading fails the button is blank but
            // still gets the click listener.
            Bitmap cb  = BitmapLoader.loadAsset(this.context.getAssets(), "btn_quavifen_close.png");
            this.closeButton.setImageBitmap(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(36 * scaleX, 36 * scaleY);

        // Aligning to the right edge with no vertical rule puts the button in the panel's
        // top-right corner, over the edge of the background.
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        this.closeButton.setLayoutParams(closeButtonLayoutParams);

        this.panel.addView(this.closeButton);

        this.spinner = new ImageView(this.context);
        AnimationDrawable loadingAnimationDrawable = new AnimationDrawable();

        try {
            // If any of the three frames fails to load, the array is never built and no frames are
            // added, so the spinner holds an empty animation. The error is logged and printed.
            Bitmap[] frameSources = {
                    BitmapLoader.loadAsset(this.context.getAssets(), "icon_quavifen_loading01.png"),
                    BitmapLoader.loadAsset(this.context.getAssets(), "icon_quavifen_loading02.png"),
                    BitmapLoader.loadAsset(this.context.getAssets(), "icon_quavifen_loading03.png")
            };

            BitmapDrawable frame1 = new BitmapDrawable(frameSources[0]);
            BitmapDrawable frame2 = new BitmapDrawable(frameSources[1]);
            BitmapDrawable frame3 = new BitmapDrawable(frameSources[2]);

            // Each frame lasts 500 ms, so one cycle takes 1.5 seconds and keeps repeating because
            // one-shot is off.
            loadingAnimationDrawable.addFrame(frame1, 500);
            loadingAnimationDrawable.addFrame(frame2, 500);
            loadingAnimationDrawable.addFrame(frame3, 500);
            loadingAnimationDrawable.setOneShot(false);

        } catch (Exception e) {
            AppConfig.logger.debug("Quavifen=", e.getMessage());
            e.printStackTrace();
        }

        RelativeLayout.LayoutParams spinnerLayoutParams = new RelativeLayout.LayoutParams(211 * scaleX, 16 * scaleY);

        spinnerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The spinner sits 62 units below the panel top and is 16 units tall. The status text at
        // 82 units therefore starts 4 units below it.
        spinnerLayoutParams.topMargin = 62 * scaleY;
        spinnerLayoutParams.rightMargin = 8 * scaleX;

        this.spinner.setLayoutParams(spinnerLayoutParams);
        this.spinner.setImageDrawable(loadingAnimationDrawable);

        this.spinner.invalidate();
        // Posting defers start until the view is attached by the window add at the end of show and
        // its message queue runs.
        this.spinner.post(new FrameStarter(loadingAnimationDrawable));

        this.panel.addView(this.spinner);

        RelativeLayout.LayoutParams statusTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        statusTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        statusTextLayoutParams.topMargin = 82 * scaleY;
        statusTextLayoutParams.rightMargin = 8 * scaleX;

        this.statusText = new TextView(this.context);
        // The size is 12 reference units in raw pixels, scaled by the horizontal factor only, so
        // it is 24 px at scaleX 2.
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * scaleX);
        this.statusText.setTextColor(Color.GRAY);
        this.statusText.setText("Conntect QuaviFen...");
        this.panel.addView(this.statusText, statusTextLayoutParams);

        // Attaching the backdrop to the window manager is what makes the whole overlay appear.
        // Everything above only builds the tree.
        this.windowManager.addView(this.backdrop, this.layoutParams);

        // notifyComplete resets the client, and the reset calls dismiss, which removes this
        // window.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (null != OverlayView.this.client)
                    OverlayView.this.client.notifyComplete();
            }
        });
    }

    /**
     * Sets the status.
     *
     * @param status the new status
     */
    public void setStatus(String status) {
        // Does nothing before show and after dismiss, because statusText is null then.
        if (null == this.statusText) {
            return;
        }
        this.statusText.setText(status);
    }

    /** @suppress */
    static class FrameStarter implements Runnable {
        private AnimationDrawable animation;

        public FrameStarter(AnimationDrawable animation) {
            this.animation = animation;
        }

        @Override
        public void run() {
            // Starts cycling through the frames that show added. The runnable posted in show calls
            // this later.
            this.animation.start();
        }
    }

    /**
     * Dismiss.
     */
    public void dismiss() {
        // Returns early before show() and after the first call, so repeated reset() calls do no
        // further work.
        if (this.dismissed) {
            return;
        }

        // Detaches the drawables, including the running animation, from their views. An image
        // whose asset was missing has no drawable.
        if (this.background.getDrawable() != null) this.background.getDrawable().setCallback(null);
        if (this.closeButton.getDrawable() != null) this.closeButton.getDrawable().setCallback(null);
        // The spinner always holds the animation drawable set in show, so it needs no null check.
        this.spinner.getDrawable().setCallback(null);

        // Drops any cached drawing bitmaps before the views are detached.
        this.background.destroyDrawingCache();
        this.closeButton.destroyDrawingCache();
        this.spinner.destroyDrawingCache();
        this.panel.destroyDrawingCache();
        this.backdrop.destroyDrawingCache();

        this.background.setBackground(null);
        this.closeButton.setBackground(null);
        this.spinner.setBackground(null);

        // Children are removed first, then the panel, and only then does the backdrop leave the
        // window.
        this.panel.removeView(this.background);
        this.panel.removeView(this.closeButton);
        this.panel.removeView(this.spinner);
        this.panel.removeView(this.statusText);
        this.backdrop.removeView(this.panel);

        // Removes the overlay window. The references are cleared next, so this object no longer
        // holds the views.
        this.windowManager.removeView(this.backdrop);

        this.background = null;
        this.closeButton = null;
        this.spinner = null;
        this.statusText = null;
        this.panel = null;
        this.backdrop = null;

        // Set last, so show can build the overlay again and a second dismiss returns early.
        this.dismissed = true;
    }
}
