/*
 * Robolectric tests that build the ad view into a parent inside a live Activity. They check the
 * resulting view tree by ID, layout rule and pixel size, along with the events that reach the host
 * callbacks. Every test goes through build(), which wires a touch listener and callbacks that
 * record into shared lists, so assertions read those lists afterwards. Several tests call build()
 * repeatedly on the same parent and expect each call to replace the earlier views, not add to
 * them.
 */
package com.jalnotra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.obj.AdBean;
import com.jalnotra.obj.AdSizeInfo;
import com.jalnotra.web.WebAdView;
import com.jalnotra.web.callback.AdClickListener;
import com.jalnotra.web.callback.AdLoadCallback;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The host here is Robolectric's Activity on a 1080x1920 screen at density 3. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AdContentViewTest {

	private Activity activity;
	private RelativeLayout parent;
	private AdBean bean;
	private AdSizeInfo sizeInfo;
	/**
	 * Views whose touch listener fired; touch() clears it before each tap.
	 */
	private final List<View> touched = new ArrayList<View>();
	/**
	 * Callback events in arrival order, each a word plus the URL, so a test can check the order of
	 * calls.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		// setup() takes the Activity through create, start and resume, so it has a window for
		// layout.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		parent = new RelativeLayout(activity);
		// The parent is nested under a root set as content, so it is attached to the window and is
		// laid out when the looper idles.
		RelativeLayout root = new RelativeLayout(activity);
		root.addView(parent);
		activity.setContentView(root);
		bean = new AdBean();
		bean.setTitle("title");
		bean.setDescription("description");
		bean.setContent("content");
		// Type 2 is the one the tests expect to give the download label on the native button.
		bean.setActionType(2);
		sizeInfo = new AdSizeInfo();
	}

	/**
	 * Each call creates a fresh AdContentView and routes its touches and callbacks into the shared
	 * lists. It then builds into the same parent, with 1080 and 1500 passed as fixed size
	 * arguments.
	 */
	private void build(int displayMode, int skipMode, boolean hasBottom, int adtype,
			String bgPath, String logoPath) {
		AdContentView adView = new AdContentView(activity);
		adView.setAdData(bean, sizeInfo, (v, e) -> touched.add(v));
		AdClickListener click = url -> events.add("click " + url);
		AdLoadCallback load = new AdLoadCallback() {
			public void onLoadFinished(String url) {
				events.add("loaded " + url);
			}

			public void onLoadFailed(String url, String reason) {
				events.add("failed " + url);
			}
		};
		adView.buildAdView(parent, activity, displayMode, 1080, 1500, skipMode, hasBottom, adtype,
				bgPath, logoPath, click, load);
	}

	/**
	 * Short form: skip mode 0 and no badge paths.
	 */
	private void build(int displayMode, boolean hasBottom, int adtype) {
		build(displayMode, 0, hasBottom, adtype, null, null);
	}

	private static RelativeLayout.LayoutParams params(View view) {
		return (RelativeLayout.LayoutParams) view.getLayoutParams();
	}

	/**
	 * Sends one ACTION_DOWN at (1,1) and reports whether the ad's touch listener saw this view; a
	 * view without the listener leaves the list empty, so the result is false.
	 */
	private boolean touch(View view) {
		touched.clear();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		return touched.contains(view);
	}

	/** Counts the files of this name that the test process holds open. */
	private static int openFiles(String name) throws Exception {
		int open = 0;
		// Each entry is a descriptor link, and getCanonicalPath resolves it to the opened file, so
		// a suffix match counts one open handle.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalPath().endsWith(name))
				open++;
		}
		return open;
	}

	@Test
	public void imageAdFillsContainerStripAndBottomArea() {
		build(-1, true, 1);
		View container = parent.findViewById(70003);
		assertSame(container, parent.findViewById(70001).getParent());
		View bottom = parent.findViewById(70004);
		assertSame(bottom, parent.findViewById(70002).getParent());
		// Idling the main looper runs the pending layout pass; before it, getHeight() would still
		// be 0.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(270, bottom.getHeight());
		// 1920 - 270 - 72 = 1578: the screen height less the 270-pixel bottom area and a further
		// 72 pixels.
		assertEquals(1920 - 270 - 72, container.getHeight());
		ViewGroup strip = parent.findViewById(70006);
		assertSame(strip, parent.findViewById(70005).getParent());
		assertNotNull(((BitmapDrawable) ((ImageView) strip.getChildAt(1)).getDrawable()).getBitmap());
		// The strip sits directly above the bottom area.
		assertEquals(70004, params(strip).getRule(RelativeLayout.ABOVE));

		int count = parent.getChildCount();
		// A second build into the same parent must not stack a copy, so the child count and
		// container height stay the same.
		build(-1, true, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(count, parent.getChildCount());
		assertEquals(1920 - 270 - 72, parent.findViewById(70003).getHeight());
	}

	@Test
	public void nativeAdBuildsBlockAndReportsItsSize() {
		build(1, true, 2);
		LinearLayout block = parent.findViewById(20001);
		assertSame(parent.findViewById(70003), block.getParent());
		// The native block is 900 pixels tall, and sizeInfo reports 1080x900 back to the host.
		assertEquals(900, params(block).height);
		assertEquals(1080, sizeInfo.getWidth());
		assertEquals(900, sizeInfo.getHeight());
		ViewGroup header = (ViewGroup) block.getChildAt(0);
		assertNotNull(((BitmapDrawable) header.getBackground()).getBitmap());
		assertNotNull(block.findViewById(70010));
		// The header's first child holds the text column as its second child, with the title above
		// the description.
		ViewGroup column = (ViewGroup) ((ViewGroup) ((ViewGroup) header.getChildAt(0))).getChildAt(1);
		assertEquals("title", ((TextView) column.getChildAt(0)).getText().toString());
		assertEquals("description", ((TextView) column.getChildAt(1)).getText().toString());
		Button button = block.findViewById(20005);
		assertEquals("免费下载", button.getText().toString());
		// 48 pixels: a text size of 16 units at density 3.
		assertEquals(16 * 3, button.getTextSize(), 0.01);
		assertEquals("content", ((TextView) ((ViewGroup) block.getChildAt(1)).getChildAt(0)).getText().toString());
	}

	@Test
	public void webAdPassesPageLoadsAndLinkTapsToTheHost() {
		build(1, true, 4);
		WebAdView webAdView = parent.findViewById(20007);
		assertSame(parent.findViewById(70003), webAdView.getParent());
		WebView webView = parent.findViewById(70007);
		assertSame(webAdView, webView.getParent());

		webView.loadUrl("https://ad.example/page");
		// The client callbacks are called directly instead of waiting for a real load, so events
		// gets exactly these three entries in this order.
		webView.getWebViewClient().onPageFinished(webView, "https://ad.example/page");
		// true: the WebView does not follow the link, and the tap only reaches the click listener.
		assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://ad.example/go"));
		webView.getWebViewClient().onReceivedError(webView, -2, "lost", "https://ad.example/page");
		assertEquals(List.of("loaded https://ad.example/page", "click https://ad.example/go",
				"failed https://ad.example/page"), events);
	}

	@Test
	public void skipModeDecidesHowTheSkipControlIsAttached() {
		build(1, 0, true, 1, null, null);
		// Skip mode 0 adds no skip container.
		assertNull(parent.findViewById(70009));

		build(1, 1, true, 1, null, null);
		TextView skip = parent.findViewById(70008);
		// Mode 1 adds the skip text hidden at first; 17 units at density 3 gives 51 pixels.
		assertEquals(View.GONE, skip.getVisibility());
		assertEquals(17 * 3, skip.getTextSize(), 0.01);

		build(1, 3, true, 1, null, null);
		ViewGroup skipContainer = parent.findViewById(70009);
		// Mode 3 adds the skip container but leaves it empty.
		assertEquals(0, skipContainer.getChildCount());
	}

	@Test
	public void badgesAlignToTheAdBottomAndScaleByDensity() throws Exception {
		File file = File.createTempFile("badge", ".png");
		// The badge is copied into a temp file, so one badge is read from the file system and the
		// other from a resource path.
		try (InputStream in = getClass().getResourceAsStream("/assets/icon_web.png")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		build(1, 0, true, 1, file.getPath(), "/assets/icon_web.png");
		ViewGroup container = parent.findViewById(70003);
		// Badges are added last to the container: the logo second to last and the background last.
		View logo = container.getChildAt(container.getChildCount() - 2);
		View background = container.getChildAt(container.getChildCount() - 1);
		// 60x60 pixels at density 3.
		assertEquals(60, params(logo).width);
		assertEquals(60, params(logo).height);
		assertEquals(RelativeLayout.TRUE, params(logo).getRule(RelativeLayout.ALIGN_PARENT_LEFT));
		assertEquals(RelativeLayout.TRUE, params(background).getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
		// Both badges hang off the image ad's bottom edge, on opposite sides.
		assertEquals(70001, params(background).getRule(RelativeLayout.ALIGN_BOTTOM));

		build(1, 0, true, 2, null, "/assets/icon_web.png");
		View nativeLogo = ((ViewGroup) parent.findViewById(70003)).getChildAt(1);
		// For the native ad, the logo aligns to the native block 20001 instead.
		assertEquals(20001, params(nativeLogo).getRule(RelativeLayout.ALIGN_BOTTOM));
		file.delete();

		// Counting before and after the build checks that reading the asset leaves no handle on it
		// open.
		int open = openFiles("mixed_bg.jpg");
		build(1, 0, true, 1, null, "/assets/mixed_bg.jpg");
		assertTrue("asset stream left open", openFiles("mixed_bg.jpg") <= open);
	}

	@Test
	public void touchListenerFollowsTheClickUrl() {
		build(1, true, 1);
		// With no click URL, neither the image view nor the strip gets the touch listener.
		assertFalse(touch(parent.findViewById(70001)));
		assertFalse(touch(parent.findViewById(70006)));

		bean.setClickUrl("https://ad.example/go");
		build(1, true, 1);
		assertTrue(touch(parent.findViewById(70001)));
		assertTrue(touch(parent.findViewById(70006)));

		bean.setClickUrl(null);
		build(1, true, 2);
		// The native block and its button take the listener even when the click URL is null.
		assertTrue(touch(parent.findViewById(20001)));
		assertTrue(touch(parent.findViewById(20005)));
	}

	@Test
	public void displayModesPlaceAdAndBottomArea() {
		// Mode -3 drops the bottom area even though one was asked for. The container then takes
		// 1920 - 72 = 1848 pixels, and the strip pins to the parent's bottom.
		build(-3, true, 1);
		assertNull(parent.findViewById(70004));
		assertEquals(1920 - 72, params(parent.findViewById(70003)).height);
		assertEquals(RelativeLayout.TRUE, params(parent.findViewById(70006)).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

		// Mode -2 without a bottom area still creates 70004, but with height 0.
		build(-2, false, 1);
		assertEquals(RelativeLayout.TRUE, params(parent.findViewById(70006)).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertEquals(0, params(parent.findViewById(70004)).height);

		// Mode 2 centres the ad and hangs the strip from its bottom edge.
		build(2, true, 1);
		assertEquals(RelativeLayout.TRUE, params(parent.findViewById(70001)).getRule(RelativeLayout.CENTER_IN_PARENT));
		assertEquals(70001, params(parent.findViewById(70006)).getRule(RelativeLayout.ALIGN_BOTTOM));

		// Mode 3 puts the container above the bottom area, or pins it to the parent's bottom when
		// there is none.
		build(3, true, 1);
		assertEquals(70004, params(parent.findViewById(70003)).getRule(RelativeLayout.ABOVE));
		build(3, false, 1);
		assertNull(parent.findViewById(70004));
		assertEquals(RelativeLayout.TRUE, params(parent.findViewById(70003)).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

		// Mode 4 wraps the container and bottom area in a stack as the parent's first child, and
		// places the strip below the ad.
		build(4, true, 1);
		LinearLayout stack = (LinearLayout) parent.getChildAt(0);
		assertEquals(70003, stack.getChildAt(0).getId());
		assertEquals(70004, stack.getChildAt(1).getId());
		assertEquals(70001, params(parent.findViewById(70006)).getRule(RelativeLayout.BELOW));

		// Mode 7 leaves only the bottom area in the parent.
		build(7, true, 1);
		assertEquals(1, parent.getChildCount());
		assertEquals(70004, parent.getChildAt(0).getId());
	}

	@Test
	public void badgeScaleFollowsDensityAndUnreadablePathsAreSkipped() {
		String[] qualifiers = { "hdpi", "xhdpi", "xxxhdpi", "420dpi" };
		// Expected logo width in pixels, paired by index with the qualifiers; xxhdpi, tested
		// elsewhere, gives 60.
		int[] sizes = { 48, 24, 84, 108 };
		for (int i = 0; i < qualifiers.length; i++) {
			// New qualifiers apply only to Activities built afterwards, so a fresh one is built
			// each round; parent stays the one from setUp.
			RuntimeEnvironment.setQualifiers(qualifiers[i]);
			activity = Robolectric.buildActivity(Activity.class).setup().get();
			build(1, 0, true, 1, null, "/assets/icon_web.png");
			ViewGroup container = parent.findViewById(70003);
			// Child 2 is the logo, added after the two children the image ad always has.
			assertEquals(qualifiers[i], sizes[i], params(container.getChildAt(2)).width);
		}

		// Paths that cannot be opened add no badge but do not stop the build: the container keeps
		// two children and the bottom area is still built.
		build(1, 0, true, 1, "/no/such/badge.png", "/assets/no_such_badge.png");
		assertEquals(2, ((ViewGroup) parent.findViewById(70003)).getChildCount());
		assertNotNull(parent.findViewById(70004));
	}

	@Test
	public void nativeButtonLabelAndDescriptionRow() {
		bean.setActionType(1);
		build(1, true, 2);
		// Type 1 gives the view label instead of the download label.
		assertEquals("免费查看", ((Button) parent.findViewById(20005)).getText().toString());

		// Unknown type 9 falls back to the type 1 label, and an empty description leaves the
		// column with only the title.
		bean.setActionType(9);
		bean.setDescription("");
		build(1, true, 2);
		assertEquals("免费查看", ((Button) parent.findViewById(20005)).getText().toString());
		ViewGroup header = (ViewGroup) ((ViewGroup) parent.findViewById(20001)).getChildAt(0);
		assertEquals(1, ((ViewGroup) ((ViewGroup) header.getChildAt(0)).getChildAt(1)).getChildCount());
	}
}
