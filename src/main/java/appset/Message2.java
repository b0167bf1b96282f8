package appset;

import com.evvaro.meteogram.ConfigRowSpec;
import com.evvaro.meteogram.HashMapProvider;
import com.evvaro.meteogram.ItemListProvider;
import com.evvaro.meteogram.Settings2;
import com.evvaro.meteogram.SettingsSection;
import com.evvaro.meteogram.WeatherSymbolsCondition;

import java.util.HashMap;

/**
 * The row provider of the "weatherSymbols" section. values holds the built-in symbol sets; a set
 * outside them is a custom one, whose rows show.
 */
public final class Message2 implements HashMapProvider {
    public final Object section;
    public final Object values;

    public Message2(SettingsSection section) {
        this.section = section;
        this.values = Settings2.iconThemes;
    }

    @Override
    public HashMap getValues() {
        SettingsSection section = (SettingsSection) this.section;
        HashMap map = section.createSectionMap();
        map.put("weatherSymbolsSet", section.defaultListener);
        map.put("weatherSymbolsOverride", new ConfigRowSpec("dummy_affects", new WeatherSymbolsCondition(this, 0)));
        map.put("weatherSymbolsOverrideColor", new ItemListProvider(new WeatherSymbolsCondition(this, 1)));
        return map;
    }
}
