/*
 * Custom title bar built on RelativeLayout. The constructor reads background, title text, title
 * size and title colour from the NavigationBar styleable attributes and adds a TextView centred on
 * both axes. setTitleText later replaces the text shown.
 */
package com.allenex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenex.activity.R;

/**
 * 自定义的导航栏
 */
public class NavigationBar extends RelativeLayout {
	@SuppressWarnings("unused")
	private Context mContext;
	/** 标题文本 */
	private String mTitleText;
	/** 标题控件 */
	private TextView mTitleView;
	/** 左侧按钮 */
	@SuppressWarnings("unused")
	private ImageButton mLeftButton;
	@SuppressWarnings("unused")
	private ImageButton mRghtButton;

	public NavigationBar(Context context) {
		// Delegates with null attrs, so every styled value falls back to its default.
		this(context, null);
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// Keeps the layout's own draw pass enabled, which a ViewGroup otherwise skips.
		setWillNotDraw(false);
		mTitleView = new TextView(context);
		mLeftButton = new ImageButton(context);
		mRghtButton = new ImageButton(context);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.NavigationBar);

		// 设置背景
		Drawable background = ta.getDrawable(R.styleable.NavigationBar_backgroundcolor);

		this.setBackgroundDrawable(background);

		// 标题居中
		LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_HORIZONTAL);
		lp.addRule(CENTER_VERTICAL);

		// 标题
		mTitleText = ta.getString(R.styleable.NavigationBar_titletext);
		mTitleView.setText(mTitleText);

		// 标题字体大小
		float titleSize = ta.getDimension(R.styleable.NavigationBar_titlesize, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
		// getDimension gives pixels; the default of 20sp applies only when the attribute is absent.
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

		// 标题字体颜色
		int textColor = ta.getColor(R.styleable.NavigationBar_titlecolor, Color.BLACK);
		mTitleView.setTextColor(textColor);

		addView(mTitleView, lp);
		// The TypedArray is recycled only after every attribute has been read, since it may not be
		// read after recycling.
		ta.recycle();
	}

	/**
	 * Updates the stored text and the visible view together.
	 */
	public void setTitleText(String text) {
		mTitleText = text;
		mTitleView.setText(mTitleText);
	}

}
