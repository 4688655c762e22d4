/*
 * Builds an ad view tree inside a caller-supplied RelativeLayout, choosing among an image ad, a
 * web ad and a natively drawn card, with an optional bottom strip, title strip, skip text and
 * corner images. setAdData stores the ad bean, size holder and touch listener that the build
 * methods read later. buildAdView clears the parent, builds the children for the given display
 * mode and ad type, then wires listeners. createNativeLayout builds the card for adtype 2 and
 * writes its pixel size back into the size holder. addImage overlays extra images onto the ad
 * container it finds by ID 70003. Sizes derive from AdViewUtils.getWidthAndHeight, whose first
 * element sizes widths and whose second sizes heights.
 */
package com.jalnotra.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.web.WebAdView;
import com.jalnotra.web.callback.AdClickListener;
import com.jalnotra.web.callback.AdLoadCallback;
import com.jalnotra.obj.AdBean;
import com.jalnotra.obj.AdSizeInfo;
import com.jalnotra.utils.AdViewUtils;

import java.io.InputStream;

public final class AdContentView extends RelativeLayout {

	/** 广告展示图片 **/
	private ImageView adImage = null;
	/** 底部区域图片 **/
	private ImageView iconImage = null;
	/** 广告图标 **/
	private ImageView logoImage = null;
	/** 广告标题文字 **/
	private TextView titleView = null;
	/** 跳过按钮文字 **/
	private TextView skipView = null;

	/**
	 * Overwritten in the constructor. Of the build steps, only addImage reads this field to scale
	 * its images; the other methods read density into locals of the same name.
	 */
	private double density = 2.0;

	/**
	 * Filled by setAdData. createNativeLayout dereferences it, and buildAdView reads it only to
	 * decide whether touch listeners are attached.
	 */
	private AdBean adsBean = null;
	private AdSizeInfo sizeInfo = null;

	public AdContentView(Context context) {
		super(context);
		// Density is read once here, so a later density change does not affect addImage scaling
		// for this instance.
		density = AdViewUtils.getDensity(getContext());

	}

	/**
	 * Read when views are built, so it is attached to the card, its button, the title strip and
	 * the ad image as they are created. A listener set after buildAdView does not reach views that
	 * already exist.
	 */
	private OnTouchListener touchListener;

	/**
	 * Must be called before buildAdView when adtype is 2, because createNativeLayout reads adsBean
	 * and writes sizeInfo without null checks.
	 */
	public final void setAdData(AdBean ads, AdSizeInfo size, OnTouchListener l) {
		adsBean = ads;
		sizeInfo = size;
		// Only stores references; nothing is built or attached until buildAdView runs.
		touchListener = l;
	}

	/**
	 * Lays out a native card whose dimensions are fractions of the first size element. For 1080:
	 * card 1080x900, header 252 high, header row 972 wide, logo 135x135, text column 666 wide with
	 * a left margin of 30, content text 486 high, button 432x120 with a bottom margin of 72.
	 */
	@SuppressWarnings("deprecation")
	private LinearLayout createNativeLayout() {
		int[] size = AdViewUtils.getWidthAndHeight(getContext(), true);

		LinearLayout nativeLayout = new LinearLayout(getContext());
		RelativeLayout headerLayout = new RelativeLayout(getContext());
		LinearLayout headerRow = new LinearLayout(getContext());
		LinearLayout textColumn = new LinearLayout(getContext());
		RelativeLayout contentLayout = new RelativeLayout(getContext());

		TextView contentView = new TextView(getContext());
		Button buttonView = new Button(getContext());

		logoImage = new ImageView(getContext());
		/** 广告标题文字 **/
		TextView nativeTitleView = new TextView(getContext());
		TextView descView = new TextView(getContext());
		LinearLayout.LayoutParams nativeParams = new LinearLayout.LayoutParams(size[0], size[0] * 5 / 6);
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				size[0] * 140 / 600);
		// Dividing before multiplying truncates first; 1075/10*9 gives 107*9 = 963 instead of 967.
		LayoutParams headerRowParams = new LayoutParams(size[0] / 10 * 9,
				LayoutParams.FILL_PARENT);
		headerRowParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(size[0] / 8, size[0] / 8);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				size[0] / 3 * 2 - size[0] / 20, LayoutParams.FILL_PARENT);
		textParams.leftMargin = size[0] / 36;
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(size[0] / 10 * 9,
				LayoutParams.FILL_PARENT);
		contentParams.gravity = Gravity.CENTER_HORIZONTAL;

		// Height is the card height minus the header, minus one twelfth and one fifteenth of the
		// width; for 1080 that is 900 - 252 - 90 - 72 = 486.
		RelativeLayout.LayoutParams contentTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, size[0] * 5 / 6 - size[0] * 140 / 600
						- size[0] / 12 - size[0] / 15);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				size[0] / 5 * 2, size[0] / 9);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParams.bottomMargin = size[0] / 15;

		// These IDs let relative rules and addImage find views. addImage aligns to the first child
		// of the ad container, which is this card, for adtype 2.
		nativeLayout.setId(20001);
		buttonView.setId(20005);
		buttonView.setOnTouchListener(touchListener);

		nativeLayout.setOrientation(LinearLayout.VERTICAL);
		headerRow.setOrientation(LinearLayout.HORIZONTAL);
		textColumn.setOrientation(LinearLayout.VERTICAL);
		textColumn.setGravity(Gravity.CENTER_VERTICAL);
		headerRow.setGravity(Gravity.CENTER_VERTICAL);

		logoImage.setId(70010);
		textColumn.addView(nativeTitleView, titleParams);
		// The description row is added only for a non-null, non-empty description, so the title
		// alone is centred vertically in the column otherwise.
		if (adsBean.getDescription() != null && adsBean.getDescription().length() > 0)
			textColumn.addView(descView, descParams);
		headerRow.addView(logoImage, logoParams);
		headerRow.addView(textColumn, textParams);
		headerLayout.addView(headerRow, headerRowParams);
		contentLayout.addView(contentView, contentTextParams);
		contentLayout.addView(buttonView, buttonParams);
		nativeLayout.addView(headerLayout, headerParams);
		nativeLayout.addView(contentLayout, contentParams);

		nativeLayout.setLayoutParams(nativeParams);
		// The header background comes from a classpath resource rather than Android resources, so
		// the file must be packaged under /assets on the classpath.
		headerLayout.setBackgroundDrawable(new BitmapDrawable(this
				.getClass().getResourceAsStream("/assets/mixed_bg.jpg")));

		// Only densities at or below 1.5, exactly 2.0, exactly 3.0 or at least 4.0 set sizes. A
		// value such as 2.625 matches no branch and keeps the default text sizes.
		double density = AdViewUtils.getDensity(getContext());
		if (density <= 1.5) {
			nativeTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else if (density == 2.0) {
			nativeTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		} else if (density == 3.0) {
			nativeTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
			descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else if (density >= 4.0) {
			nativeTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}
		nativeTitleView.setMaxLines(1);
		descView.setMaxLines(1);
		nativeTitleView.setEllipsize(TextUtils.TruncateAt.END);
		descView.setEllipsize(TextUtils.TruncateAt.END);
		contentView.setGravity(Gravity.CENTER_VERTICAL);
		nativeTitleView.setTextColor(Color.WHITE);
		descView.setTextColor(Color.WHITE);
		buttonView.setTextColor(Color.WHITE);
		contentView.setTextColor(Color.parseColor("#3e3d3d"));
		nativeLayout.setBackgroundColor(Color.parseColor("#ebe8e5"));
		nativeTitleView.setText(adsBean.getTitle());
		if (adsBean.getDescription() != null && adsBean.getDescription().length() > 0)
			descView.setText(adsBean.getDescription());
		contentView.setText(adsBean.getContent());
		// Action type 2 selects the second label. Type 1 and every other value keep the first.
		String btnStr = "免费查看";
		switch (adsBean.getActionType()) {
		case 1:
			btnStr = "免费查看";
			break;
		case 2:
			btnStr = "免费下载";
			break;
		default:
			break;
		}
		buttonView.setText(btnStr);
		buttonView.setBackgroundDrawable(AdViewUtils.getColorDrawable(
				getContext(), "#2c91a6"));

		// Records the card's layout size in pixels into the caller's size holder; for 1080 that is
		// 1080x900.
		sizeInfo.setWidth(nativeParams.width);
		sizeInfo.setHeight(nativeParams.height);
		// The whole card shares the button's listener, so touches anywhere on the card reach it.
		nativeLayout.setOnTouchListener(touchListener);
		return nativeLayout;
	}

	/**
	 * 
	 * @param parent
	 *            父容器RelativeLayout
	 * @param context
	 * @param displayMode
	 *            显示模式
	 * @param adWidth
	 *            广告宽度
	 * @param adHeight
	 *            广告高度
	 * @param skipMode
	 *            跳过模式：1、2 隐藏跳过文字，3 移除跳过文字
	 * @param hasBottom
	 *            是否显示底部区域
	 * @param adtype
	 *            广告类型
	 * @param bgPath
	 *            右侧图片路径
	 * @param logoPath
	 *            左侧图片路径
	 * @param adClickListener
	 *            点击事件监听
	 * @param adLoadCallback
	 *            webview监听器
	 */
	public final ViewGroup buildAdView(RelativeLayout parent, Context context,
			int displayMode, int adWidth, int adHeight, int skipMode,
			boolean hasBottom, int adtype, String bgPath, String logoPath,
			AdClickListener adClickListener, AdLoadCallback adLoadCallback) {
		// Called once per build. The first element sizes widths and margins below, and the second
		// sizes ad area heights.
		int[] size = AdViewUtils.getWidthAndHeight(context, true);
		// Clearing first means a repeated call replaces the previous tree instead of stacking a
		// second one on it.
		parent.removeAllViews();

		context.getSharedPreferences("sp_spread_info", Context.MODE_PRIVATE);

		adImage = new ImageView(context);
		WebAdView webAdView = new WebAdView(context, adClickListener, adLoadCallback,
				true);
		WebView webView = webAdView.getWebView();

		iconImage = new ImageView(context);
		titleView = new TextView(context);
		skipView = new TextView(context);

		ImageView webIconView = new ImageView(context);

		RelativeLayout skipLayout = new RelativeLayout(context);
		RelativeLayout bottomLayout = new RelativeLayout(context);
		RelativeLayout adviewLayout = new RelativeLayout(context);
		LinearLayout titleStrip = new LinearLayout(context);

		webIconView.setImageDrawable(new BitmapDrawable(this.getClass()
				.getResourceAsStream("/assets/icon_web.png")));
		webIconView.setPadding(size[0] / 48, size[0] / 48, size[0] / 48,
				size[0] / 48);
		// MATRIX scaling draws the bitmap through the image matrix, which is the identity unless
		// set, so the image is drawn at its own pixel size from the top-left.
		adImage.setScaleType(ScaleType.MATRIX);

		titleStrip.setBackgroundColor(Color.parseColor("#86a9a9a9"));
		// INVISIBLE still takes layout space, unlike GONE, so the strip keeps its size while
		// hidden.
		titleStrip.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams skipLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams adImageParams = new RelativeLayout.LayoutParams(
				adWidth, adHeight);
		// Subtracted from the ad area height for every adtype except 2, so the area plus the
		// bottom strip fits below the status bar.
		int statusHeight = AdViewUtils.getStatusBarHeight(context);

		/** 跳过按钮放在右上角 **/
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.topMargin = statusHeight;
		skipView.setPadding(size[0] / 48, size[0] / 48, size[0] / 48,
				size[0] / 48);
		/** 右边距 **/
		closeParams.rightMargin = size[0] / 48;
		/** 上边距 **/
		closeParams.topMargin = size[0] / 48;

		// Bottom strip height is a quarter of the width only with hasBottom outside mode -3. For
		// 1080 that is 270; otherwise it is 0, so a bottom strip added anyway has no height.
		int bottomHeight = 0;
		if (hasBottom && displayMode != -3) {
			bottomHeight = size[0] / 4;
		}
		RelativeLayout.LayoutParams titleStripParams = null;
		RelativeLayout.LayoutParams bottomParams = null;
		RelativeLayout.LayoutParams adviewParams = null;
		// Native ads get a zero-height strip and a full-parent area. Web ads get a strip as wide
		// as adWidth and an area exactly size[0] wide. Image ads fill the width. With 1920 height,
		// status 72 and bottom 270, the area is 1578 high for types other than 2.
		if (adtype == 2) {
			titleStripParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
			bottomParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					bottomHeight);
			adviewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
		} else if (adtype == 4) {
			titleStripParams = new RelativeLayout.LayoutParams(adWidth, size[0] / 4);
			bottomParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					bottomHeight);
			adviewParams = new RelativeLayout.LayoutParams(size[0],
					size[1] - bottomHeight - statusHeight);
		} else {
			titleStripParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, size[0] / 4);
			bottomParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					bottomHeight);
			adviewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					size[1] - bottomHeight - statusHeight);
		}
		
		// Both children ask for the full width, so the negative leftover is split by weight. The
		// title, weight 1, loses less and ends up with the larger share, while the icon, weight 5,
		// gets the smaller one.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
		titleParams.leftMargin = size[0] / 24;
		LinearLayout.LayoutParams webIconParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 5.0f);

		titleStrip.addView(titleView, titleParams);
		titleStrip.addView(webIconView, webIconParams);

		// 70001 is the target of the ALIGN_BOTTOM and BELOW rules below, 70003 is what addImage
		// looks up in the parent, and 70004 is used by the ABOVE rules.
		adviewLayout.setId(70003);
		bottomLayout.setId(70004);
		titleStrip.setId(70006);
		webAdView.setId(20007);
		webView.setId(70007);
		adImage.setId(70001);
		iconImage.setId(70002);
		titleView.setId(70005);
		skipView.setId(70008);
		skipLayout.setId(70009);

		parent.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setMaxLines(2);
		iconImage.setScaleType(ScaleType.CENTER_CROP);

		// Replaces whatever layout params the parent had with fill-parent in both directions.
		parent.setLayoutParams(parentParams);
		bottomLayout.setGravity(Gravity.CENTER);
		skipView.setGravity(Gravity.CENTER);

		// Uses this view's own context, not the context argument, and casts it, so the view must
		// have been constructed with an Activity or the cast throws.
		double density = AdViewUtils.getDensity((Activity) getContext());

		// Densities from 2.0 up to but excluding 3.0 fall to the middle size; 2.625 gives 14sp.
		if (density >= 3.0) {
			skipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		} else if (density < 2.0) {
			skipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} else {
			skipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		skipView.setTextColor(Color.WHITE);

		// Each mode positions the ad area and the strips inside the parent RelativeLayout. The
		// inner branch on adtype decides whether the area holds the native card, the web view or
		// the image.
		switch (displayMode) {
		case -3:
			// Mode -3 never adds the bottom strip, matching bottomHeight being forced to 0 for
			// this mode.
			adviewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleStripParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			if (adtype == 2) {
				RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, size[0] * 5 / 6);
				iParams.addRule(RelativeLayout.CENTER_VERTICAL);
				adviewLayout.addView(createNativeLayout(), iParams);
				parent.addView(adviewLayout, adviewParams);
			} else if (adtype == 4) {
				adviewLayout.addView(webAdView, adviewParams);
				// The same params object is used for webAdView inside adviewLayout and for adviewLayout
				// in parent, so this rule, though added after the first addView, applies to both.
				adviewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				parent.addView(adviewLayout, adviewParams);
			} else {
				adviewLayout.addView(adImage);
				parent.addView(adviewLayout, adviewParams);
			}
			// The title strip exists only for image ads. Here it is pinned to the parent bottom
			// beneath the ad area.
			if (adtype != 2 && adtype != 4) {
				parent.addView(titleStrip, titleStripParams);
			}
			break;
		case -1:
		case -2:
			// With hasBottom false, bottomHeight is 0, so the title strip is pinned directly to
			// the parent bottom instead of above an empty strip.
			adviewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			if (hasBottom) {
				titleStripParams.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
			} else {
				titleStripParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			if (adtype == 2) {
				RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, size[0] * 5 / 6);
				iParams.addRule(RelativeLayout.CENTER_VERTICAL);
				adviewLayout.addView(createNativeLayout(), iParams);
				parent.addView(adviewLayout, adviewParams);
			} else if (adtype == 4) {
				// Reuses one params object for the web view and the container, as in mode -3, so
				// the centring rule reaches both.
				adviewLayout.addView(webAdView, adviewParams);
				adviewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				parent.addView(adviewLayout, adviewParams);
			} else {
				adviewLayout.addView(adImage);
				parent.addView(adviewLayout, adviewParams);
			}
			// The bottom strip is added in these modes whether or not hasBottom is set; without it
			// the strip has zero height.
			bottomLayout.addView(iconImage);
			if (adtype != 2 && adtype != 4) {
				parent.addView(titleStrip, titleStripParams);
			}
			parent.addView(bottomLayout, bottomParams);
			break;
		// Mode 1 pins the image to the top of the ad area. The title strip's bottom is aligned to
		// the image's bottom, so the strip overlays the lower part of the image rather than
		// sitting below it.
		case 1:
			adviewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			if (adtype == 2) {
				RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, size[0] * 5 / 6);
				iParams.addRule(RelativeLayout.CENTER_VERTICAL);
				adviewLayout.addView(createNativeLayout(), iParams);
				bottomLayout.addView(iconImage);
				parent.addView(adviewLayout, adviewParams);
				parent.addView(bottomLayout, bottomParams);
			} else if (adtype == 4) {
				adviewLayout.addView(webAdView, adviewParams);
				adviewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				bottomLayout.addView(iconImage);
				parent.addView(adviewLayout, adviewParams);
				parent.addView(bottomLayout, bottomParams);
			} else {
				titleStripParams.addRule(RelativeLayout.ALIGN_BOTTOM, 70001);
				adImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				adviewLayout.addView(adImage, adImageParams);
				adviewLayout.addView(titleStrip, titleStripParams);
				bottomLayout.addView(iconImage);
				parent.addView(adviewLayout, adviewParams);
				parent.addView(bottomLayout, bottomParams);
			}
			break;
		// Same arrangement as mode 1, except the image is centred in the ad area. The strip
		// therefore follows the image's centred bottom edge.
		case 2:
			adviewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			if (adtype == 2) {
				RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, size[0] * 5 / 6);
				iParams.addRule(RelativeLayout.CENTER_VERTICAL);
				adviewLayout.addView(createNativeLayout(), iParams);
				bottomLayout.addView(iconImage);
				parent.addView(adviewLayout, adviewParams);
				parent.addView(bottomLayout, bottomParams);
			} else if (adtype == 4) {
				adviewLayout.addView(webAdView, adviewParams);
				adviewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				bottomLayout.addView(iconImage);
				parent.addView(adviewLayout, adviewParams);
				parent.addView(bottomLayout, bottomParams);
			} else {
				titleStripParams.addRule(RelativeLayout.ALIGN_BOTTOM, 70001);
				adImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				adviewLayout.addView(adImage, adImageParams);
				adviewLayout.addView(titleStrip, titleStripParams);
				bottomLayout.addView(iconImage);
				parent.addView(adviewLayout, adviewParams);
				parent.addView(bottomLayout, bottomParams);
			}
			break;
		// Mode 3 anchors the ad area's bottom either above the bottom strip, found by ID 70004, or
		// at the parent bottom. The image is aligned to the area's bottom.
		case 3:
			if (hasBottom) {
				adviewParams.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
			} else {
				adviewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			if (adtype == 2) {
				RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, size[0] * 5 / 6);
				iParams.addRule(RelativeLayout.CENTER_VERTICAL);
				adviewLayout.addView(createNativeLayout(), iParams);
			} else if (adtype == 4) {
				adviewLayout.addView(webAdView, adviewParams);
				adviewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else {
				titleStripParams.addRule(RelativeLayout.ALIGN_BOTTOM, 70001);
				adImageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				adviewLayout.addView(adImage, adImageParams);
				adviewLayout.addView(titleStrip, titleStripParams);
			}
			bottomLayout.addView(iconImage);
			parent.addView(adviewLayout, adviewParams);
			// Unlike the other modes, the bottom strip is attached only when hasBottom is set.
			if (hasBottom) {
				parent.addView(bottomLayout, bottomParams);
			}
			break;
		// Mode 4 stacks the ad area and the bottom strip in a vertical LinearLayout centred in the
		// parent. Both are added without params, so they wrap their content.
		case 4:
			LinearLayout layout = new LinearLayout(context);
			RelativeLayout.LayoutParams iParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			iParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			if (adtype == 2) {
				RelativeLayout.LayoutParams iP = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, size[0] * 5 / 6);
				iP.addRule(RelativeLayout.CENTER_VERTICAL);
				adviewLayout.addView(createNativeLayout(), iP);
			} else if (adtype == 4) {
				adviewLayout.addView(webAdView, adviewParams);
				adviewLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			} else {
				// Here the title strip sits below the image instead of overlaying it.
				titleStripParams.addRule(RelativeLayout.BELOW, 70001);
				adviewLayout.addView(adImage, adImageParams);
				adviewLayout.addView(titleStrip, titleStripParams);
			}
			bottomLayout.addView(iconImage);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(adviewLayout);
			layout.addView(bottomLayout);
			parent.addView(layout, iParams);
			break;
		// Any other mode shows only the bottom strip. No ad area is added, so addImage finds no
		// container and adds nothing.
		default:
			bottomLayout.addView(iconImage);
			bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			parent.addView(bottomLayout, bottomParams);
			break;

		}

		// The skip text is built for every mode, but it reaches the screen only through the
		// skipMode cases that add skipLayout.
		skipLayout.addView(skipView, closeParams);

		// Mode 0 and unknown modes leave skipLayout out of the tree. Mode 3 adds it empty, and
		// modes 1 and 2 add it with the skip text GONE.
		switch (skipMode) {
		case 0:
			break;
		case 3:
			skipLayout.removeAllViews();
			parent.addView(skipLayout, skipLayoutParams);
			break;
		case 1:
			parent.addView(skipLayout, skipLayoutParams);
			skipView.setVisibility(View.GONE);
			break;
		case 2:
			parent.addView(skipLayout, skipLayoutParams);
			skipView.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// The logo goes on the left (align 0) and the background image on the right (align 1).
		// Both depend on the ad container with ID 70003 already being in the parent.
		if (!TextUtils.isEmpty(logoPath)) {
			addImage(parent, 0, adtype, logoPath);
		}
		if (!TextUtils.isEmpty(bgPath)) {
			addImage(parent, 1, adtype, bgPath);
		}
		// Touch listeners on the title strip and image are attached only when the ad bean has a
		// non-empty click URL. The native card's views received the listener earlier regardless.
		if (adsBean != null && adsBean.getClickUrl() != null
				&& adsBean.getClickUrl().length() > 0) {
			titleStrip.setOnTouchListener(touchListener);
			if (adImage != null)
				adImage.setOnTouchListener(touchListener);
		}

		return parent;

	}

	/**
	 * 添加一个图片
	 * 
	 * @param container
	 *            存放图片的layout容器
	 * @param align
	 *            0 靠左对齐，其他值靠右对齐
	 * @param adtype
	 *            广告类型
	 * @param url
	 *            图片路径
	 */
	@SuppressWarnings("deprecation")
	private void addImage(ViewGroup container, int align, int adtype,
			String url) {
		// Paths starting with /assets are read from the classpath and the stream is closed by
		// try-with-resources. Any other string is passed to BitmapDrawable as a file path.
		try {
			BitmapDrawable bd;
			if (url.startsWith("/assets")) {
				try (InputStream is = this.getClass().getResourceAsStream(url)) {
					bd = new BitmapDrawable(is);
				}
			} else {
				bd = new BitmapDrawable(url);
			}
			RelativeLayout adviewLayout = null;
			RelativeLayout.LayoutParams layParams = null;

			ImageView imageView = new ImageView(getContext());

			imageView.setBackgroundDrawable(bd);

			// The multiplier depends on density: below 2 gives 2x, exactly 2.0 gives 1x, exactly
			// 3.0 gives 2.5x, and above 3.0 gives 3.5x. Values strictly between 2 and 3 reach the
			// last branch at 4.5x, so a 100x40 bitmap at density 2.625 is laid out at 450x180.
			if (density < 2) {
				layParams = new RelativeLayout.LayoutParams(
						2 * bd.getBitmap().getWidth(),
						2 * bd.getBitmap().getHeight());
			} else if (density == 2.0) {
				layParams = new RelativeLayout.LayoutParams(
						bd.getBitmap().getWidth(),
						bd.getBitmap().getHeight());
			} else if (density == 3.0) {
				layParams = new RelativeLayout.LayoutParams(
						(int) (2.5 * bd.getBitmap().getWidth()),
						(int) (2.5 * bd.getBitmap().getHeight()));
			} else if (density > 3.0) {
				layParams = new RelativeLayout.LayoutParams(
						(int) (3.5 * bd.getBitmap().getWidth()),
						(int) (3.5 * bd.getBitmap().getHeight()));
			} else {
				layParams = new RelativeLayout.LayoutParams(
						(int) (4.5 * bd.getBitmap().getWidth()),
						(int) (4.5 * bd.getBitmap().getHeight()));
			}

			// Looked up in the given container, so this only works after buildAdView has added the
			// ad container with ID 70003.
			adviewLayout = container.findViewById(70003);
			if (adviewLayout != null) {
				// For native ads the image aligns to the bottom of the container's first child,
				// the card. For other types it aligns to the image view with ID 70001.
				if (adtype == 2)
					layParams.addRule(RelativeLayout.ALIGN_BOTTOM,
							adviewLayout.getChildAt(0).getId());
				else {
					layParams.addRule(RelativeLayout.ALIGN_BOTTOM, 70001);
				}

				if (align == 0) {
					layParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else {
					layParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				adviewLayout.addView(imageView, layParams);
			}
		} catch (Exception ex) {
			// Any failure, such as a missing resource or a bitmap that cannot be read, is only
			// printed. That image is skipped and the rest of the view stays as built.
			ex.printStackTrace();
		}
	}

}
