package com.dradevia.acidlabs.dradevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkManagerImpl;

import com.dradevia.acidlabs.dradevia.Model.User;
import com.dradevia.acidlabs.dradevia.UI.Transition.FragmentFactoryActivity;
import com.facebook.FacebookSdk;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.backend.StubBackend;

/**
 * Runs the app under Robolectric against the stub backend, started afresh for each test class on a free
 * loopback port and reached through the "backend.url" setting.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {

    protected static StubBackend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StubBackend.start(0);
        System.setProperty("backend.url", backend.url());
        System.setProperty("backend.hub", backend.hubUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Each test starts the app as a new process would: the Facebook SDK, initialised once per JVM,
     * is pointed at this test's application (PreferenceManagerService reads the preferences
     * through it).
     */
    @Before
    public void currentApplication() throws Exception {
        Field context = FacebookSdk.class.getDeclaredField("applicationContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    /**
     * The statics a process would lose: the session, the cart, WorkManager (created by its init provider)
     * and Picasso, shut down: Robolectric clears its stats thread's queue between tests, and a transformed
     * image counted without its decoded one divides by zero there.
     */
    @After
    public void endProcess() {
        User.setInstance(null);
        VyndGlobal.setLoggedInUser(null);
        VyndGlobal.setCart(null);
        WorkManagerImpl.setDelegate(null);
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            Picasso picasso = (Picasso) singleton.get(null);
            singleton.set(null, null);
            if (picasso != null) picasso.shutdown();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Opens a screen the way the app does: FragmentFactoryActivity with an "action" extra. */
    protected static FragmentFactoryActivity open(Intent intent) {
        ActivityController<FragmentFactoryActivity> controller = Robolectric.buildActivity(FragmentFactoryActivity.class, intent);
        return controller.setup().get();
    }

    protected static Intent action(int action) {
        return new Intent().putExtra("action", action);
    }

    /** The activity the given one started last, built and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Calls the stand-in backend (a null body sends none); the answer's JSON object with its status as "code". */
    protected static JsonObject call(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setRequestProperty("Content-Type", "application/json");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                JsonObject json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                json.addProperty("code", code);
                return json;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the action and checks that the adapter announced the rows it added as that many inserted after its old ones. */
    protected static void assertInsertedAfter(RecyclerView.Adapter<?> adapter, int count, Runnable action) {
        int before = adapter.getItemCount();
        List<int[]> inserted = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int itemCount) {
                inserted.add(new int[]{start, itemCount});
            }
        });
        action.run();
        assertEquals(before, inserted.get(0)[0]);
        assertEquals(count, inserted.get(0)[1]);
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
