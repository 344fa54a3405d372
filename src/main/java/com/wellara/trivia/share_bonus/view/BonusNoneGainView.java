/*
 * Shows an intro panel for the two relation levels, with their titles, texts and icons, plus a tip
 * line. Every constructor inflates the same layout into this frame and caches its child views, so
 * setIntro works on any instance. setIntro sends each RelationIntroEntity through bindIntro to its
 * own set of title, text and icon views.
 */
package com.wellara.trivia.share_bonus.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.trivia.R;
import com.wellara.trivia.share_bonus.entity.RelationIntroEntity;
import com.wellara.trivia.util.ImageLoadUtils;
import com.wellara.trivia.util.TypefaceCache;

public class BonusNoneGainView extends FrameLayout {
	private TextView  titleOne;
	private TextView titleTwo;
	private TextView introOne;
	private TextView introTwo;
	private SimpleDraweeView imgOne;
	private SimpleDraweeView imgTwo;
	private TextView tip;

	public BonusNoneGainView(@NonNull Context context) {
		super(context);
		initViews();
	}

	public BonusNoneGainView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public BonusNoneGainView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		// attachToRoot is true, so the inflated views become children of this FrameLayout and the
		// findViewById calls below can find them.
		LayoutInflater.from(getContext()).inflate(R.layout.bonus_none_gain_layout, this, true);
		this.titleOne = (TextView) findViewById(R.id.title_one);
		this.titleTwo = (TextView) findViewById(R.id.title_two);

		this.introOne = (TextView) findViewById(R.id.intro_one);
		this.introTwo = (TextView) findViewById(R.id.intro_two);

		this.tip = (TextView) findViewById(R.id.tip);

		this.imgOne = (SimpleDraweeView)findViewById(R.id.img_one);
		this.imgTwo = (SimpleDraweeView)findViewById(R.id.img_two);

		// The bold font comes from the shared cache and is applied only to the titles and intro
		// texts; the tip keeps the typeface from the layout.
		Typeface typeface = TypefaceCache.getInstance().getDinBoldTypeface(getContext().getAssets());
		titleOne.setTypeface(typeface);;
		titleTwo.setTypeface(typeface);;
		introOne.setTypeface(typeface);;
		introTwo.setTypeface(typeface);;
	}

	/**
	 * Shows the two relation levels (friends, friends of friends) and the tip; a null level keeps
	 * the layout's text.
	 */
	public void setIntro(RelationIntroEntity child, RelationIntroEntity grand, String tipContent) {
		bindIntro(child, titleOne, introOne, imgOne);
		bindIntro(grand, titleTwo, introTwo, imgTwo);
		// A null tip leaves the inflated text in place, matching how bindIntro skips a null
		// entity.
		if (tipContent != null) {
			tip.setText(tipContent);
		}
	}

	private void bindIntro(RelationIntroEntity intro, TextView title, TextView content, SimpleDraweeView icon) {
		if (intro != null) {
			title.setText(intro.title);
			content.setText(intro.content);
			// The text views are set even when a field is null, and a null title or content shows
			// as empty text. The icon string and drawee view are passed to ImageLoadUtils.
			ImageLoadUtils.loadImageOnly(intro.icon, icon);
		}
	}
}
