/*
 * A process-wide singleton keeps three maps: defaults read from XML, values staged by fetch, and
 * active values; getString reads active first, then defaults. setDefaults must run before fetch,
 * because fetch only looks at keys that have a default. fetch works on the calling thread, and the
 * task it returns always reports success. activateFetched moves the staged values into active and
 * empties the stage.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.telsatix.ble.log.AndroidLog;
import com.telsatix.toolconnect.ToolConnectApplication;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the app reads by key (e.g. "survey_user_feedback", the feedback survey page), with
 * in-app defaults from an XML resource (defaultsMap / entry / key, value). A fetch takes the
 * values set on this machine, for each known key: the system property "toolconnect.&lt;key&gt;",
 * else the preference &lt;key&gt; in "remote_config"; activateFetched makes them the ones read.
 */
public class RemoteConfig {
    /**
     * Created lazily by getInstance.
     */
    public static RemoteConfig instance;

    public final Map<String, String> defaults = new HashMap<>();
    public final Map<String, String> fetched = new HashMap<>();
    public final Map<String, String> active = new HashMap<>();
    /**
     * Default settings have developer mode off.
     */
    public RemoteConfigSettings configSettings = new RemoteConfigSettings.SettingsBuilder().build();
    /**
     * Uses the elapsedRealtime clock (time since boot) at the last fetch. 0 means no fetch yet.
     */
    public long lastFetchTime;

    /**
     * synchronized so that two threads cannot each create an instance.
     */
    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public Info getInfo() {
        return new Info(configSettings);
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        configSettings = settings;
    }

    public void setDefaults(int xmlResId) {
        Context context = ToolConnectApplication.getAppContext();
        // try-with-resources closes the parser even when reading fails.
        try (XmlResourceParser parser = context.getResources().getXml(xmlResId)) {
            String tag = null;
            String key = null;
            // tag holds the name of the element now open, so text events can be matched to key or
            // value.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    defaults.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    // tag is cleared at every end tag, so whitespace between elements is not read
                    // as a key or value.
                    tag = null;
                }
            }
        } catch (Exception e) {
            // A parse failure keeps whatever defaults were read before it.
            AndroidLog.e("RemoteConfig", "defaults not read", e);
        }
    }

    /**
     * Values fetched less than cacheExpirationSeconds ago are kept. The listener is called on
     * the main thread, after the caller has returned.
     */
    public FetchTask fetch(long cacheExpirationSeconds) {
        long now = SystemClock.elapsedRealtime();
        // Example: with 3600 s, a last fetch at 1,000,000 ms and now at 4,000,000 ms, the gap is
        // 3,000,000 < 3,600,000, so nothing is refetched. With 0 s, every call refetches.
        if (lastFetchTime == 0 || now - lastFetchTime >= cacheExpirationSeconds * 1000) {
            Context context = ToolConnectApplication.getAppContext();
            for (String key : defaults.keySet()) {
                // A system property takes precedence over the stored preference.
                String value = System.getProperty("toolconnect." + key);
                if (value == null) {
                    value = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE).getString(key, null);
                }
                // A key with no local value is not staged, so its active value, if any, stays as
                // it was.
                if (value != null) {
                    fetched.put(key, value);
                }
            }
            // The time is updated even when no value was found.
            lastFetchTime = now;
        }
        return new FetchTask(true);
    }

    public boolean activateFetched() {
        // Reports whether anything was staged, not whether any active value actually changed.
        boolean changed = !fetched.isEmpty();
        active.putAll(fetched);
        fetched.clear();
        return changed;
    }

    /**
     * The active value, else the default, else an empty string.
     */
    public String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        // Example: a key in neither map gives "".
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }

    /**
     * Holds the settings as they were when getInfo was called.
     */
    public static class Info {
        public final RemoteConfigSettings configSettings;

        public Info(RemoteConfigSettings configSettings) {
            this.configSettings = configSettings;
        }

        public RemoteConfigSettings getConfigSettings() {
            return configSettings;
        }
    }

    public interface OnCompleteListener {
        void onComplete(FetchTask task);
    }

    public static class FetchTask {
        public final boolean successful;

        public FetchTask(boolean successful) {
            this.successful = successful;
        }

        public boolean isSuccessful() {
            return successful;
        }

        public FetchTask addOnCompleteListener(Activity activity, OnCompleteListener listener) {
            // The listener is posted to the main looper, so it runs after the caller returns. It
            // is skipped if the activity is finishing by then.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!activity.isFinishing()) {
                    listener.onComplete(this);
                }
            });
            return this;
        }
    }
}
