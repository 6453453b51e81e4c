/*
 * Tests the drawer's favourites screen. favourites signs in a fresh user through ListsHost, marks
 * the given stories as favourites with direct API calls, sets the network state, opens the screen
 * from the drawer and waits until the adapter, AppState.favoriteStories and the progress bar all
 * show the list loaded. Tests then like, open and unfavourite rows, checking both the shown row
 * and, through until, the backend's record; an empty favourites list and an offline start with a
 * retry are covered too.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import static com.zenrato.photovideomaker.lyricalvideo.activity.ListsHost.api;
import static com.zenrato.photovideomaker.lyricalvideo.activity.ListsHost.row;
import static com.zenrato.photovideomaker.lyricalvideo.activity.ListsHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrato.photovideomaker.lyricalvideo.AppHost;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.model.jsonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    /** The drawer's favourites screen of a user who marked the stories, once its list shows them. */
    private static FavoriteActivity favourites(String user, boolean online, int... storyIds) throws Exception {
        VideoMainActivity home = ListsHost.home(user);
        // Favourites are set on the backend before the screen opens, so its first fetch returns
        // them.
        for (int id : storyIds) api().favStories(AppState.userId, id, "true").execute();
        ListsHost.online(online);
        FavoriteActivity screen = ListsHost.drawer(home, R.id.favourite);
        RecyclerView list = screen.findViewById(R.id.rv_allstories);
        // All three conditions are needed because the adapter and AppState.favoriteStories fill
        // separately and the progress bar hides only when loading ends; with ids 1, 3 and 5 both
        // counts must reach 3.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getItemCount() == storyIds.length
                && AppState.favoriteStories.size() == storyIds.length && screen.mainProgress.getVisibility() == View.GONE));
        // settle runs any work still posted before the screen is handed back.
        AppHost.settle();
        return screen;
    }

    @Test
    public void theUsersFavouritesAreListedLikedOpenedAndUnfavouritingRemovesOne() throws Exception {
        FavoriteActivity screen = favourites("Fay", true, 1, 3, 5);
        assertEquals("FavoriteActivity", AppState.currentScreen);
        RecyclerView list = screen.findViewById(R.id.rv_allstories);
        // The second favourite's id and like count, read before the tap changes them.
        int id = AppState.favoriteStories.get(1).getVideoList_id(), likes = AppState.favoriteStories.get(1).getLikes();
        View item = row(list, 1).itemView;
        item.findViewById(R.id.img_like).performClick();
        // The row shows the new count at once, before the backend confirms it.
        assertEquals(String.valueOf(likes + 1), ((TextView) item.findViewById(R.id.txt_like)).getText().toString());
        // until polls the backend until the story's likes reach the old count plus one.
        assertTrue(until(() -> ListsHost.story(AppState.userId, id).getLikes() == likes + 1));

        item.findViewById(R.id.image_thumbnail).performClick();
        // Opening a story records its id and its row index, 1 here, in AppState.
        assertEquals(ActivityVideoView.class.getName(), AppHost.nextStarted(screen).getComponent().getClassName());
        assertEquals(id, AppState.videoListId);
        assertEquals(1, AppState.selectedIndex);

        row(list, 0).itemView.findViewById(R.id.img_fav).performClick();
        // Unfavouriting drops the row at once, from 3 to 2, and the backend's first page of
        // favourites also falls to 2.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(until(() -> api().getVideo_favVideo_By_User(AppState.userId, "true", 1).execute().body().getVideoList().size() == 2));

        // a list given again with a story before the shown ones: a tap opens the story its row now shows
        List<jsonData> again = new ArrayList<>(ListsHost.stories(AppState.userId).subList(1, 2));
        again.addAll(AppState.favoriteStories);
        // The new list begins with a story that was not shown, so every earlier favourite moves
        // down one row; row 1 now holds the old row 0, and the tap must open again.get(1).
        FavoriteActivity.adapter.updateList(again, screen);
        row(list, 1).itemView.findViewById(R.id.image_thumbnail).performClick();
        // The started intent is consumed here only so the recorded id can be checked.
        AppHost.nextStarted(screen);
        assertEquals(again.get(1).getVideoList_id(), AppState.videoListId);
    }

    @Test
    public void noFavouritesShowsTheNoDataText() throws Exception {
        // A user with no favourites gets the no-data text and an empty AppState.favoriteStories.
        FavoriteActivity screen = ListsHost.drawer(ListsHost.home("Hal"), R.id.favourite);
        assertTrue(AppHost.idleUntil(() -> screen.findViewById(R.id.txtno_data).getVisibility() == View.VISIBLE));
        assertEquals(0, AppState.favoriteStories.size());
    }

    @Test
    public void retryWhenBackOnlineHidesTryAgainAndAnEmptyNextPageKeepsTheList() throws Exception {
        // offline, the screen still asks for page 1 once, and shows it under the try-again card
        FavoriteActivity screen = favourites("Ida", false, 2, 4);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_no_internet).getVisibility());

        // Online again, Try again hides the card and shows the favourites section; after settle
        // the two favourites remain and the no-data text stays hidden.
        ListsHost.online(true);
        screen.findViewById(R.id.cv_try_again).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_no_internet).getVisibility());
        assertTrue(AppHost.idleUntil(() -> screen.findViewById(R.id.rel_fav_data).getVisibility() == View.VISIBLE));
        AppHost.settle();
        assertEquals(2, AppState.favoriteStories.size());
        assertEquals(View.GONE, screen.findViewById(R.id.txtno_data).getVisibility());
    }
}
