/*
 * Loading panel with three alternative stages, each a layout whose text comes from the message
 * store, and a spinning frame animation in the first stage. showStage picks the visible stage or
 * hides the whole panel, and destroyDrawingCache stops the spinner.
 */
package kr.co.rennovel.common.view;

import app.AppConfig;
import app.AttrIds;
import app.ResourceIds;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RequestLoadingView extends LinearLayout {

    private View rootView;
    private ImageView spinnerView;
    private LinearLayout stageOneLayout;
    private LinearLayout stageTwoLayout;
    private LinearLayout stageThreeLayout;

    private AnimationDrawable spinnerAnimation;
    private Context context;

    public RequestLoadingView(Context context,AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // rootView is this panel itself, because inflate with attachToRoot true returns the root;
        // hiding rootView therefore hides the whole panel.
        this.rootView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceIds.requestLoadingView,this,true);

        stageOneLayout = (LinearLayout) rootView.findViewById(AttrIds.loadingStage1);
        stageTwoLayout = (LinearLayout) rootView.findViewById(AttrIds.loadingStage2);
        stageThreeLayout = (LinearLayout) rootView.findViewById(AttrIds.loadingStage3);

        setMessages();
        spinnerView = (ImageView) stageOneLayout.findViewById(AttrIds.loadingImage);
        // The spinner's frames come from the image's background, which must be an
        // AnimationDrawable or this cast throws.
        spinnerAnimation = (AnimationDrawable) spinnerView.getBackground();
        // The start is posted so it runs from the view's message queue rather than during
        // construction, before the drawable is attached to a window.
        spinnerView.post(new AnimationStarter(spinnerAnimation));
    }

    /**
     * This is called from the constructor, so an override runs before a subclass's own fields are
     * set.
     */
    protected void setMessages() {
        TextView textStage1 = (TextView) stageOneLayout.findViewById(AttrIds.loadingText1);
        TextView textStage2 = (TextView) stageTwoLayout.findViewById(AttrIds.loadingText2);
        TextView textStage3 = (TextView) stageThreeLayout.findViewById(AttrIds.loadingText3);

        textStage1.setText(AppConfig.messageStore.getString("text_loading01"));
        textStage2.setText(AppConfig.messageStore.getString("text_loading02"));

        // Only the third stage's lookup is guarded: any exception from the store leaves a fixed
        // built-in text in its place.
        try {
            textStage3.setText(AppConfig.messageStore.getString("text_loading03"));
        } catch(Exception e) {
            textStage3.setText("정보를 가져오는데 실패했습니다. 다시 시도해 주세요.");
        }
    }

    /**
     * Stages 1 to 3 each show exactly one stage plus the panel. Any other number, such as 0, hides
     * all three stages and the panel.
     */
    public void showStage(int stageToShow) {
        if(stageToShow==1) {
            stageOneLayout.setVisibility(View.VISIBLE);
            stageTwoLayout.setVisibility(View.GONE);
            stageThreeLayout.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
        } else if(stageToShow==2) {
            stageOneLayout.setVisibility(View.GONE);
            stageTwoLayout.setVisibility(View.VISIBLE);
            stageThreeLayout.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
        } else if(stageToShow==3) {
            stageOneLayout.setVisibility(View.GONE);
            stageTwoLayout.setVisibility(View.GONE);
            stageThreeLayout.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);
        } else {
            stageOneLayout.setVisibility(View.GONE);
            stageTwoLayout.setVisibility(View.GONE);
            stageThreeLayout.setVisibility(View.GONE);
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Because the class is static, the posted task holds only the drawable and no reference to the
     * panel.
     */
    static class AnimationStarter implements Runnable {
        private AnimationDrawable animation;
        public AnimationStarter(AnimationDrawable animationDrawable) {
            animation = animationDrawable;
        }
        @Override
        public void run() {
            animation.start();
        }
    }

    @Override
    public void destroyDrawingCache() {
        // Stops the spinner whenever the drawing cache is dropped; nothing in this class starts it
        // again.
        spinnerAnimation.stop();
        spinnerView.clearAnimation();
        super.destroyDrawingCache();
    }
}
