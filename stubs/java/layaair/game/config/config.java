/*
 * Stand-in for the LayaAir engine's config reader (the engine itself can't be had here): it reads
 * the ini it is given as key=value lines.
 */
package layaair.game.config;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class config {
    private static config sInstance;
    private final Properties mProperties = new Properties();
    /** CheckNetwork other than "0": the game needs a connected network to start. */
    public boolean m_bCheckNetwork = false;

    public static config GetInstance() {
        if (sInstance == null) {
            sInstance = new config();
        }
        return sInstance;
    }

    public void init(InputStream stream) {
        mProperties.clear();
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            mProperties.load(reader);
        } catch (IOException e) {
            Log.e("config", "reading the config failed: " + e.getMessage());
        }
        m_bCheckNetwork = !"0".equals(getProperty("CheckNetwork", "0"));
    }

    public String getProperty(String key, String defaultValue) {
        return mProperties.getProperty(key, defaultValue);
    }
}
