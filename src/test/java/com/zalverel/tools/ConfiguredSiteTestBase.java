package com.zalverel.tools;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalverel.SiteTestBase;
import com.zalverel.tasks.DataLoadingTask;
import com.zalverel.utils.SettingsUtils;

import org.junit.After;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import site.SiteServer;

/** Serves copies of the site with some config keys changed; helpers for state the app keeps for the whole process. */
public abstract class ConfiguredSiteTestBase extends SiteTestBase {

    private final List<SiteServer> sites = new ArrayList<>();

    /**
     * Arguments are key, value pairs with String keys; an odd count fails on the missing value.
     */
    protected void useSiteWithConfig(Object... keysAndValues) throws Exception {
        JsonObject data = new JsonParser().parse(new FileReader("stubs/site-data.json")).getAsJsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // a null value leaves the key out of the config
            if (keysAndValues[i + 1] == null) {
                data.getAsJsonObject("config").remove((String) keysAndValues[i]);
            } else {
                // Gson keeps numbers and booleans as JSON numbers and booleans rather than
                // strings.
                data.getAsJsonObject("config").add((String) keysAndValues[i], new Gson().toJsonTree(keysAndValues[i + 1]));
            }
        }
        File file = File.createTempFile("site-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        // Every call starts another server on a free port, kept so it is stopped after the test.
        SiteServer configured = SiteServer.start(0, file.getPath());
        sites.add(configured);
        // commit writes at once, so the next read of the settings points at this server.
        SettingsUtils.getSettingsPreference(context()).edit().putString(SettingsUtils.ROOT_URL, configured.url())
                .putString(SettingsUtils.PLUGIN_URL, configured.url() + "/ml-api/v1").commit();
    }

    /** Loads menu and settings with the task the home screen starts with, as an earlier run of the app did. */
    protected static void loadSettings() {
        // An array, so the callback lambda can set it.
        final boolean[] loaded = {false};
        new DataLoadingTask(DataLoadingTask.LoadingType.ALL, () -> loaded[0] = true).execute();
        waitFor(() -> loaded[0]);
    }

    protected static Field field(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @After
    public void stopConfiguredSites() {
        // Stops every server this test started, not only the last.
        sites.forEach(SiteServer::stop);
    }
}
