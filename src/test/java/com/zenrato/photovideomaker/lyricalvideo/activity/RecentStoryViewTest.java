/*
 * Robolectric tests of RecentStoryView_UserWise in its three uses: the search screen with its
 * category list and name suggestions, a category's story grid with sorting, and the paging grid
 * whose like, favourite and open taps are checked against the backend. Screens are reached from
 * home through ListsHost and AppHost. Results are read both from views and from AppState's static
 * lists, which the screen fills. Expected names and counts follow the stories the test backend
 * serves.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import static com.zenrato.photovideomaker.lyricalvideo.activity.ListsHost.category;
import static com.zenrato.photovideomaker.lyricalvideo.activity.ListsHost.loaded;
import static com.zenrato.photovideomaker.lyricalvideo.activity.ListsHost.row;
import static com.zenrato.photovideomaker.lyricalvideo.activity.ListsHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrato.photovideomaker.lyricalvideo.AppHost;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.model.jsonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RecentStoryViewTest {

    /** The screen the home's search item opens. */
    private static RecentStoryView_UserWise search() throws Exception {
        // No name means no user is signed in for the search.
        VideoMainActivity home = ListsHost.home(null);
        shadowOf(home).clickMenuItem(R.id.search);
        return AppHost.open(AppHost.nextStarted(home));
    }

    private static List<String> names(List<jsonData> stories) {
        return stories.stream().map(jsonData::getVideoList_Name).collect(Collectors.toList());
    }

    @Test
    public void categoryListThenTheTappedCategorysStoriesSortedAndBack() throws Exception {
        RecentStoryView_UserWise search = search();
        // The category list is ready once it shows one row for every category in AppState.
        RecyclerView categories = loaded(search, R.id.recycler_viewCat, AppState.categories.size());
        // Adapter position 1 is the category the next screen titles "Birthday".
        row(categories, 1).itemView.performClick();

        RecentStoryView_UserWise stories = AppHost.open(AppHost.nextStarted(search));
        // Opening a category finishes the search screen, so going back does not return to it.
        assertTrue(search.isFinishing());
        assertEquals("Birthday", ((TextView) stories.findViewById(R.id.title_text)).getText().toString());
        loaded(stories, R.id.rv_allstories, 3);
        // The default order is latest first; the oldest choice reverses it, and latest restores
        // it.
        assertEquals(List.of("Birthday Cake", "Party Time", "Happy Birthday"), names(AppState.storyList));

        stories.findViewById(R.id.ic_slide_sort).performClick();
        stories.findViewById(R.id.radio_oldest).performClick();
        assertEquals(List.of("Happy Birthday", "Party Time", "Birthday Cake"), names(AppState.storyList));
        stories.findViewById(R.id.radio_Latest).performClick();
        assertEquals(List.of("Birthday Cake", "Party Time", "Happy Birthday"), names(AppState.storyList));
        stories.findViewById(R.id.btnback).performClick();
        assertTrue(stories.isFinishing());
    }

    @Test
    public void suggestionsNarrowByNameAndEachPickShowsItsResults() throws Exception {
        RecentStoryView_UserWise screen = search();
        // The suggestion names load asynchronously, and 6 is the number of names the backend's
        // stories give.
        assertTrue(AppHost.idleUntil(() -> RecentStoryView_UserWise.videoNameList.size() == 6));
        EditText box = screen.findViewById(R.id.search_edittext_new);
        // The adapter is a static field that outlives a screen, so it is cleared to make the
        // screen build it as on a first search.
        RecentStoryView_UserWise.searchStoryAdapter = null;   // the process's first search
        for (String[] search : new String[][]{{"ROSE", "Red Rose"}, {"party", "Party Time"}}) {
            // Each round starts from the close button, as a user clearing the previous search
            // would.
            screen.findViewById(R.id.btn_close_new).performClick();
            box.setText(search[0]);
            // Matching ignores case: "ROSE" narrows to "Red Rose" and "party" to "Party Time",
            // each leaving exactly one suggestion to tap.
            row(loaded(screen, R.id.recycler_viewVideoName, 1), 0).itemView.performClick();
            // sorting is offered at once, before the results have come
            screen.findViewById(R.id.ic_slide_sort).performClick();
            screen.findViewById(R.id.radio_oldest).performClick();

            // Results arrive asynchronously, so the test waits until the shared search list holds
            // exactly the picked story.
            assertTrue(AppHost.idleUntil(() -> names(AppState.searchStoryList).equals(List.of(search[1]))));
            loaded(screen, R.id.rv_allstories_search, 1);
            // The progress bar must be hidden once results have landed, even though sorting was
            // chosen while the load was running.
            assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        }
    }

    @Test
    public void likeFavouriteAndOpenActOnTheStoryBehindAnAdSlot() throws Exception {
        RecentStoryView_UserWise screen = category("Eve", 0, 0, true);
        int userId = AppState.userId;
        // six stories with a native-ad slot at position 5: position 6 shows the sixth story
        RecyclerView grid = screen.findViewById(R.id.rv_allstories);
        // The loop waits on the screen's pageLoading flag, so it stops only after the last page
        // request has answered.
        ListsHost.scrollToEnd(grid, () -> screen.pageLoading);
        // 6 stories plus the one ad slot give 7 adapter items.
        assertEquals(7, grid.getAdapter().getItemCount());
        // storyList holds stories only, so the sixth story is index 5 there but adapter position 6
        // in the grid.
        jsonData last = AppState.storyList.get(5);
        int likes = last.getLikes();
        View item = row(grid, 6).itemView;
        item.findViewById(R.id.img_like).performClick();
        item.findViewById(R.id.img_fav).performClick();

        // The like count changes on the row at once, before the backend answers.
        assertEquals(String.valueOf(likes + 1), ((TextView) item.findViewById(R.id.txt_like)).getText().toString());
        // The backend is polled until the like and the favourite are both stored; isLiked and
        // isFavourites report the strings "true".
        assertTrue(until(() -> {
            jsonData now = ListsHost.story(userId, last.getVideoList_id());
            return now.getLikes() == likes + 1 && "true".equals(now.isLiked()) && "true".equals(now.isFavourites());
        }));

        item.findViewById(R.id.image_thumbnail).performClick();
        Intent template = AppHost.nextStarted(screen);
        assertEquals(ActivityVideoView.class.getName(), template.getComponent().getClassName());
        assertEquals(last.getVideoList_Url(), template.getStringExtra("videoUrlOnline"));
        assertEquals(last.getVideoList_id(), AppState.videoListId);
        // selectedIndex is the story's index 5 in storyList, not its adapter position 6.
        assertEquals(5, AppState.selectedIndex);
        // The player's list is the very same list object, not a copy, so later changes to one show
        // in the other.
        assertSame(AppState.storyList, AppState.recentStories);
    }

    @Test
    public void offlineShowsTryAgainAndTheRetryLoadsOnceOnline() throws Exception {
        // The screen is opened offline, with no user and the category id the tap set.
        RecentStoryView_UserWise screen = category(null, 0, null, false);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_no_internet).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rel_fav_data).getVisibility());

        ListsHost.online(true);
        // The retry loads only because the device was put online first.
        screen.findViewById(R.id.cv_try_again).performClick();
        loaded(screen, R.id.rv_allstories, 3);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_no_internet).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rel_fav_data).getVisibility());
    }
}
