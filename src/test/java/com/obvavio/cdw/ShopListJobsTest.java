/*
 * Drives the Home shop list and the search screen through their views and checks the shop names
 * they show, reading each row from the list's adapter. Most tests start from openHome, which signs
 * in and waits until the six seed shops appear in ALL's order, so the expected lists below assume
 * that seed data. Filter and sort choices go through pick, which taps a row of the most recently
 * shown popup window, and row counts are awaited with untilRows before any assertion. The paging
 * test adds shops to the server's array and removes them again in a finally block, so later tests
 * still see the six seed shops.
 */
package com.obvavio.cdw;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvavio.cdw.activity.HomeActivity;
import com.obvavio.cdw.activity.LoginActivity;
import com.obvavio.cdw.activity.RegisterActivity;
import com.obvavio.cdw.activity.SearchActivity;
import com.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** the shop list on Home, its filters and sort, the first-visit prompt, search, scan */
public class ShopListJobsTest extends AppTest {

	/** the seed shops in the server's 智能排序 order */
	private static final List<String> ALL = Arrays.asList("老北京炸酱面馆", "川味小馆", "星光KTV", "悦美发型设计",
			"时光影城", "江南点心铺");

	@Test
	public void homeListLoadsRefreshesAndPages() {
		HomeActivity home = openHome();
		PullToRefreshListView ptlv = (PullToRefreshListView) home.findViewById(R.id.ptlv_home_list);
		// 5 more shops on the server: page 1 holds 10, page 2 the 11th
		JsonArray shops = server.shops();
		for (int i = 1; i <= 5; i++) {
			// Copies the first seed shop so each new shop has every field; only id (101 to 105)
			// and name (新店1 to 新店5) differ.
			JsonObject s = shops.get(0).getAsJsonObject().deepCopy();
			s.addProperty("id", String.valueOf(100 + i));
			s.addProperty("shop_name", "新店" + i);
			shops.add(s);
		}
		try {
			// A pull from the header reloads from page one; 6 seed shops plus 5 added make 11, so
			// the first page cannot hold them all.
			ptlv.pullToRefresh(true);
			untilRows(home, R.id.ptlv_home_list, 10);
			// A pull from the footer asks for the next page, which should add only the one shop
			// left over.
			ptlv.pullToRefresh(false);
			untilRows(home, R.id.ptlv_home_list, 11);
			// Index 10 is the 11th row, the last shop added.
			assertEquals("新店5", rows(home, R.id.ptlv_home_list).get(10));
			// There is no third page, so this pull must only toast and leave the 11 rows in place.
			ptlv.pullToRefresh(false);
			untilToast("没有更多数据");
			assertEquals(11, rows(home, R.id.ptlv_home_list).size());
		} finally {
			// Removes the five copies appended above from the end, even when an assertion failed,
			// so the array holds only the seed shops again.
			for (int i = 0; i < 5; i++) {
				shops.remove(shops.size() - 1);
			}
		}
	}

	@Test
	public void categoryFilterShowsOnlyItsShopsOrTheEmptyView() {
		HomeActivity home = openHome();
		// 生活服务 has no shops
		tap(home, R.id.ll_home_all_type);
		// Positions count from the popup list's first row; position 1 below turns out to be 美食, as
		// the label check at the end confirms.
		pick(R.id.lv_home_type, 3);
		// An empty category shows 暂无数据 instead of rows, and rows() then gives an empty list
		// because the adapter has no items.
		untilShows(home, "暂无数据");
		assertEquals(0, rows(home, R.id.ptlv_home_list).size());
		// Picking a category that has shops must replace the empty view with its 3 shops, still in
		// seed order.
		tap(home, R.id.ll_home_all_type);
		pick(R.id.lv_home_type, 1);
		untilRows(home, R.id.ptlv_home_list, 3);
		assertEquals(Arrays.asList("老北京炸酱面馆", "川味小馆", "江南点心铺"), rows(home, R.id.ptlv_home_list));
		assertEquals("美食", text(home, R.id.tv_home_all_type));
	}

	@Test
	public void distanceFilterShowsOnlyShopsWithinIt() {
		// tapped before the list (and its distances) arrived: nothing opens yet
		signIn(DEMO, "123456", null);
		HomeActivity early = open(HomeActivity.class, null);
		tap(early, R.id.ll_home_nearby);
		// The list must still load all six shops after the early tap, so that tap neither filtered
		// the list nor stopped it loading.
		untilRows(early, R.id.ptlv_home_list, ALL.size());
		HomeActivity home = openHome();
		tap(home, R.id.ll_home_nearby);
		// Row 2 of the mode popup is the 3Km range; only three shops fall within it, still in seed
		// order.
		pick(R.id.lv_home_mode, 2);
		untilRows(home, R.id.ptlv_home_list, 3);
		assertEquals(Arrays.asList("老北京炸酱面馆", "川味小馆", "悦美发型设计"), rows(home, R.id.ptlv_home_list));
		assertEquals("3Km", text(home, R.id.tv_home_nearby));
	}

	@Test
	public void nearestFirstSortsRowsByDistance() {
		HomeActivity home = openHome();
		tap(home, R.id.ll_home_intelligent_ordering);
		// The sort popup uses the same list id, lv_home_mode, as the distance popup; its row 1 is
		// 离我最近.
		pick(R.id.lv_home_mode, 1);
		final List<String> nearest = Arrays.asList("老北京炸酱面馆", "悦美发型设计", "川味小馆", "星光KTV", "时光影城",
				"江南点心铺");
		// Waits for the exact order rather than a count, because re-sorting keeps six rows and
		// untilRows would pass at once.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(home, R.id.ptlv_home_list).equals(nearest);
			}
		});
		assertEquals("离我最近", text(home, R.id.tv_home_intelligent_ordering));
	}

	@Test
	public void firstVisitPromptOpensRegisterAndShowsOnce() {
		HomeActivity home = openHome();
		Dialog prompt = untilDialog();
		assertEquals(home.getString(R.string.home_dialog_error), text(prompt.getWindow().getDecorView(),
				R.id.tv_home_dialog_content));
		prompt.findViewById(R.id.tv_home_dialog_register).performClick();
		untilStarted(home, RegisterActivity.class);
		// The register choice must both start RegisterActivity and dismiss the prompt.
		assertFalse(prompt.isShowing());
		// Opening Home again must not show a new prompt: the latest dialog is still the one
		// dismissed above.
		openHome();
		assertSame(prompt, ShadowDialog.getLatestDialog());
	}

	@Test
	public void searchShowsRowsAndASecondSearchReplacesThem() {
		signIn(DEMO, "123456", null);
		SearchActivity search = open(SearchActivity.class, null);
		EditText et = (EditText) search.findViewById(R.id.et_search_content);
		et.requestFocus();
		shadowOf(search).setCurrentFocus(et);
		// Sends the keyboard's search action while the field is empty, which should only bring up
		// the empty-input prompt.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		untilToast(search.getString(R.string.search_empty_propmt));
		searchFor(search, "川味");
		untilRows(search, R.id.mgv_shop_list, 1);
		assertEquals(Arrays.asList("川味小馆"), rows(search, R.id.mgv_shop_list));
		// The second search must replace the first result rather than add to it, so the until
		// below waits for exactly one row, 星光KTV.
		searchFor(search, "KTV");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(search, R.id.mgv_shop_list).equals(Arrays.asList("星光KTV"));
			}
		});
	}

	@Test
	public void searchHistoryIsKeptTappedAndCleared() {
		signIn(DEMO, "123456", null);
		SearchActivity first = open(SearchActivity.class, null);
		// Searching on a first screen that is finished before a second one opens checks that 影城 is
		// kept in history across screens.
		searchFor(first, "影城");
		first.finish();
		SearchActivity search = open(SearchActivity.class, null);
		AbsListView history = (AbsListView) search.findViewById(R.id.mgv_search_list);
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_history_search).getVisibility());
		assertEquals(1, history.getCount());
		// Builds the history row from the adapter to read its text and to pass it to
		// performItemClick.
		View item = history.getAdapter().getView(0, null, history);
		assertEquals("影城", text(item, R.id.tv_search_history_name));
		// Tapping the history entry must fill the input with 影城 and also run the search.
		history.performItemClick(item, 0, 0);
		untilRows(search, R.id.mgv_shop_list, 1);
		assertEquals(Arrays.asList("时光影城"), rows(search, R.id.mgv_shop_list));
		assertEquals("影城", text(search, R.id.et_search_content));
		// 清空输入框回到历史, 删除历史
		type(search, R.id.et_search_content, "");
		tap(search, R.id.tv_delete_record);
		assertEquals(0, history.getCount());
		assertEquals(View.GONE, search.findViewById(R.id.tv_history_search).getVisibility());
	}

	@Test
	public void scanOpensTheScannerWhenLoggedInElseLogin() {
		// Opened before any signIn in this test, so the scan icon leads to login; after signing
		// in, the same Home's icon must open the scanner.
		HomeActivity home = open(HomeActivity.class, null);
		tap(home, R.id.iv_top_common_img2);
		untilStarted(home, LoginActivity.class);
		signIn(DEMO, "123456", null);
		tap(home, R.id.iv_top_common_img2);
		untilStarted(home, CaptureActivity.class);
	}

	/** Home with the seed shops shown */
	private static HomeActivity openHome() {
		signIn(DEMO, "123456", null);
		HomeActivity home = open(HomeActivity.class, null);
		// Waits for six rows before comparing them with ALL, so the order check reads a fully
		// loaded list.
		untilRows(home, R.id.ptlv_home_list, ALL.size());
		assertEquals(ALL, rows(home, R.id.ptlv_home_list));
		return home;
	}

	/** types the text and taps the 确定 button the text turned 取消 into */
	private static void searchFor(SearchActivity search, String text) {
		type(search, R.id.et_search_content, text);
		tap(search, R.id.tv_search_cancel);
	}

	/** taps this row of the filter popup that is showing */
	private static void pick(int listId, int position) {
		// run(100) comes before the lookup so that the popup opened by the preceding tap already
		// exists.
		run(100);
		// Takes the application's most recently shown popup window, which must be the filter popup
		// just opened.
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(listId);
		// getChildAt counts only laid-out children, so the position is offset by the first visible
		// one; for example, position 3 with first visible 0 is child 3.
		lv.getChildAt(position - lv.getFirstVisiblePosition()).performClick();
	}

	/** the shop names the list's rows show */
	private static List<String> rows(Activity a, int ptlvId) {
		// getView builds a fresh row for each index, so names come from the adapter even for rows
		// that are not on screen.
		ListView lv = ((PullToRefreshListView) a.findViewById(ptlvId)).getRefreshableView();
		List<String> names = new ArrayList<String>();
		// Checks for a null adapter on each pass, so a list with no adapter yet gives an empty
		// list instead of failing.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			// Every row must contain tv_home_shop_name; the search results at mgv_shop_list are
			// read the same way.
			names.add(text(lv.getAdapter().getView(i, null, lv), R.id.tv_home_shop_name));
		}
		return names;
	}

	private static void untilRows(final Activity a, final int ptlvId, final int count) {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Compares the exact size, so waiting for 10 rows does not also pass at 11.
				return rows(a, ptlvId).size() == count;
			}
		});
	}
}
