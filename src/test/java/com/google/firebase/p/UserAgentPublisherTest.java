package com.google.firebase.p;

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

    @After
    public void clearGlobalVersions() {
        d_2.a().b().clear();
    }

    private static String userAgent() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.of(context, Context.class))
                .addComponent(h_2.a("fire-core", "20.0.0"))
                .addComponent(h_2.b("android-target-sdk", c -> String.valueOf(c.getApplicationInfo().targetSdkVersion)))
                .addComponent(c_2.b())
                .build();
        return runtime.get(i_2.class).a();
    }

    private static Set<String> parts(String userAgent) {
        return new HashSet<>(Arrays.asList(userAgent.split(" ")));
    }

    @Test
    public void userAgentJoinsRegisteredVersions() {
        assertEquals(parts("fire-core/20.0.0 android-target-sdk/34"), parts(userAgent()));
    }

    @Test
    public void globallyRegisteredVersionsFollowInOrder() {
        d_2.a().b().add(f_2.a("kotlin", e_2.a()));
        d_2.a().b().add(f_2.a("fire-global", "1.0"));
        String userAgent = userAgent();

        String global = " kotlin/" + kotlin.KotlinVersion.CURRENT + " fire-global/1.0";
        assertTrue(userAgent.endsWith(global));
        assertEquals(parts("fire-core/20.0.0 android-target-sdk/34"),
                parts(userAgent.substring(0, userAgent.length() - global.length())));
    }
}
