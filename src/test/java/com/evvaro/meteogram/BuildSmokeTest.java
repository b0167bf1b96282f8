package com.evvaro.meteogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import androidx.work.testing.SynchronousExecutor;
import com.google.android.material.button.MaterialButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Checks the build: AAR classes, aapt resources and WorkManager under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildSmokeTest {
    public static class TestActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void buildsActivityResourcesMaterialAndWorkManager() {
        AppCompatActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals("Meteogram", activity.getString(R.string.app_name));

        Context context = ApplicationProvider.getApplicationContext();
        Context material = new ContextThemeWrapper(context, com.google.android.material.R.style.Theme_MaterialComponents_Light);
        assertNotNull(new MaterialButton(material));

        // work-testing 2.9.1's WorkManagerTestInitHelper fails on work-runtime 2.10.3: install a test WorkManager directly
        Configuration config = new Configuration.Builder().setDefaultProcessName(context.getPackageName())
                .setExecutor(new SynchronousExecutor()).setTaskExecutor(new SynchronousExecutor()).build();
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createTestWorkManager(
                context, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
        assertNotNull(WorkManager.getInstance(context));
    }
}
