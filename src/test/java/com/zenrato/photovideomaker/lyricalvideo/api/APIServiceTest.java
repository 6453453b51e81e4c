package com.zenrato.photovideomaker.lyricalvideo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.Html;

import com.google.gson.Gson;
import com.zenrato.photovideomaker.lyricalvideo.adconfig.AppConfig;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ApiSettings;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.AppInfo;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;
import com.zenrato.photovideomaker.lyricalvideo.backend.BackendServer;
import com.zenrato.photovideomaker.lyricalvideo.model.Result;
import com.zenrato.photovideomaker.lyricalvideo.model.Statuses;
import com.zenrato.photovideomaker.lyricalvideo.model.jsonData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class APIServiceTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = BackendServer.shared();
    }

    @AfterClass
    public static void clearSetting() {
        System.clearProperty("api.base.url");
    }

    private static APIService api() {
        return RetrofitClient.getRetrofit().create(APIService.class);
    }

    @Test
    public void splashConfigRequestGivesTheRemoteConfig() throws IOException {
        // the URL as SplashScreen_Actvity builds it
        String endpoint = ApiSettings.getInstance().getBaseUrl() + ServerConfig.getInstance().getDataPath() + ".php";
        String params = ServerConfig.getInstance().getQueryStart() + ApiSettings.getInstance().getKeyParam() +
                ServerConfig.getInstance().getQueryAssign() + AppInfo.getInstance().getDecryptedKey() +
                ServerConfig.getInstance().getQueryJoin() + ServerConfig.getInstance().getExtraTag() +
                ServerConfig.getInstance().getQueryAssign() + ServerConfig.getInstance().getDecryptedKey() +
                ServerConfig.getInstance().getQueryJoin() + ApiSettings.getInstance().getPackageParam() +
                ServerConfig.getInstance().getQueryAssign() + AppInfo.getInstance().getPackageName2();
        assertTrue(endpoint.startsWith(server.baseUrl()));

        String body = Html.fromHtml(api().getAppStructure(endpoint + params).execute().body().string()).toString();
        AppConfig config = new Gson().fromJson(body, AppConfig.class);

        assertEquals("1", config.getLiveStatus());
        assertTrue(config.getAdMobCount() > 0 && config.getGgxCount() > 0);
        assertFalse(config.getAmbInterId().isEmpty());
        assertTrue(config.getNativeOnHomeVideoListPosition() > 0);
    }

    @Test
    public void storiesComeByCategoryAndPage() throws IOException {
        Statuses categories = api().getVideo_CatList("/appsdata/zenraTo/ApiVideoCat.php").execute().body();
        assertTrue(categories.getVideoCatList().size() >= 2);

        Statuses all = api().getVideo_Uploaded_By_User(0, 0, 1).execute().body();
        assertFalse(all.getError());
        assertEquals(all.getTotalVideo(), all.getVideoList().size());
        int inCategories = 0;
        for (jsonData category : categories.getVideoCatList()) {
            List<jsonData> stories = api().getVideo_Uploaded_By_User(0, category.getVidcat_id(), 1).execute().body().getVideoList();
            assertFalse(stories.isEmpty());
            for (jsonData story : stories) {
                assertEquals(category.getVidcat_id(), story.getVidcat_id());
                assertTrue(story.getVideoList_zipurl().startsWith(server.baseUrl()));
                assertTrue(story.getWidth() > 0 && story.getHeight() > 0);
            }
            inCategories += stories.size();
        }
        assertEquals(all.getVideoList().size(), inCategories);

        // a page past the end is empty, not an error: the app's sign that the list is over
        Statuses next = api().getVideo_Uploaded_By_User(0, 0, 2).execute().body();
        assertFalse(next.getError());
        assertTrue(next.getVideoList().isEmpty());
    }

    @Test
    public void likeCountsOncePerUserAndFavouritesAreTheUsersOwn() throws IOException {
        int ann = register("ann.apitest@mail.example");
        int bob = register("bob.apitest@mail.example");
        assertNotEquals(ann, bob);
        assertEquals(ann, register("ann.apitest@mail.example"));

        jsonData story = api().getVideo_Uploaded_By_User(ann, 0, 1).execute().body().getVideoList().get(0);
        int id = story.getVideoList_id();
        api().likeStories(ann, id, "true").execute();
        api().likeStories(ann, id, "true").execute();
        api().favStories(ann, id, "true").execute();

        jsonData seenByAnn = find(api().getVideo_Uploaded_By_User(ann, 0, 1).execute().body(), id);
        jsonData seenByBob = find(api().getVideo_Uploaded_By_User(bob, 0, 1).execute().body(), id);
        assertEquals(story.getLikes() + 1, seenByAnn.getLikes());
        assertEquals(story.getLikes() + 1, seenByBob.getLikes());
        assertEquals("true", seenByAnn.isLiked());
        assertEquals("false", seenByBob.isLiked());

        List<jsonData> annFavourites = api().getVideo_favVideo_By_User(ann, "true", 1).execute().body().getVideoList();
        assertEquals(1, annFavourites.size());
        assertEquals(id, annFavourites.get(0).getVideoList_id());
        assertTrue(api().getVideo_favVideo_By_User(bob, "true", 1).execute().body().getVideoList().isEmpty());

        api().likeStories(ann, id, "false").execute();
        assertEquals(story.getLikes(), find(api().getVideo_Uploaded_By_User(ann, 0, 1).execute().body(), id).getLikes());
    }

    private static int register(String email) throws IOException {
        Result result = api().createUser("Test User", email, "FB Not Used", "", 1).execute().body();
        assertFalse(result.getError());
        return result.getUser().getId();
    }

    private static jsonData find(Statuses list, int id) {
        for (jsonData story : list.getVideoList()) {
            if (story.getVideoList_id() == id) return story;
        }
        throw new AssertionError("story " + id + " not listed");
    }
}
