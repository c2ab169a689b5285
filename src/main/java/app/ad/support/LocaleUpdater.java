package app.ad.support;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleUpdater {
    /**
     * Applies the code SdkManager.setLanguage stored under "pp_lang_code", keeping the country of
     * the locale it replaces. Empty, absent or unknown codes leave the resources as they are.
     */
    public static void applySavedLocale(Context context) {
        Locale locale;
        switch (PrefsStore.getPrefs(context).getString("pp_lang_code", "")) {
            case "en": locale = Locale.ENGLISH; break;
            case "zh_hans": locale = Locale.forLanguageTag("zh-Hans"); break;
            case "zh_hant": locale = Locale.forLanguageTag("zh-Hant"); break;
            case "ja": locale = Locale.JAPANESE; break;
            default: return;
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        String country = AppUtils.getLocale(context).getCountry();
        config.setLocale(new Locale.Builder().setLocale(locale).setRegion(country).build());
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
