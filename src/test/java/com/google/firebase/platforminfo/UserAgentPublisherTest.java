/*
 * Checks the user-agent string that the component runtime builds. Two library versions are
 * registered as components: one is fixed and one is read from the application's target SDK.
 * Versions added to the process-wide registrar also appear in the string. userAgent() builds a
 * fresh runtime on each call. parts() splits the string on spaces into a set, because the order
 * among the component versions is not asserted. Only the global versions are checked for position,
 * as a suffix.
 */
package com.google.firebase.platforminfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UserAgentPublisherTest {

    /**
     * The registrar is a process-wide singleton, so versions one test adds would otherwise still
     * be in the next test's user agent.
     */
    @After
    public void clearGlobalVersions() {
        GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().clear();
    }

    private static String userAgent() {
        Context context = RuntimeEnvironment.getApplication();
        // Runnable::run does the runtime's work on the calling thread, so the string is complete
        // when get returns.
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.of(context, Context.class))
                .addComponent(LibraryVersionComponent.create("fire-core", "20.0.0"))
                .addComponent(LibraryVersionComponent.fromContext("android-target-sdk", c -> String.valueOf(c.getApplicationInfo().targetSdkVersion)))
                .addComponent(DefaultUserAgentPublisher.component())
                .build();
        return runtime.get(UserAgentPublisher.class).getUserAgent();
    }

    private static Set<String> parts(String userAgent) {
        // A set makes the comparison ignore order and duplicates: "a/1 b/2" and "b/2 a/1" give
        // equal sets.
        return new HashSet<>(Arrays.asList(userAgent.split(" ")));
    }

    @Test
    public void userAgentJoinsRegisteredVersions() {
        // The second part holds only while the application info reports a target SDK of 34.
        assertEquals(parts("fire-core/20.0.0 android-target-sdk/34"), parts(userAgent()));
    }

    @Test
    public void globallyRegisteredVersionsFollowInOrder() {
        GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().add(LibraryVersion.create("kotlin", KotlinDetector.detectVersion()));
        GlobalLibraryVersionRegistrar.getInstance().getRegisteredVersions().add(LibraryVersion.create("fire-global", "1.0"));
        String userAgent = userAgent();

        // Global versions are expected after every component version, in the order they were
        // added, each preceded by a space, e.g. " kotlin/<current> fire-global/1.0".
        String global = " kotlin/" + kotlin.KotlinVersion.CURRENT + " fire-global/1.0";
        assertTrue(userAgent.endsWith(global));
        // Cutting that suffix off leaves just the component versions, which are compared as a set
        // as in the first test.
        assertEquals(parts("fire-core/20.0.0 android-target-sdk/34"),
                parts(userAgent.substring(0, userAgent.length() - global.length())));
    }
}
