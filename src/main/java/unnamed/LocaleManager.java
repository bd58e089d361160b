/*
 * Stores the chosen language code in the default shared preferences and applies it both to a
 * Context's configuration and to the JVM default locale. wrapContext reads the saved code, falling
 * back to "tr", and setLanguage saves a new code, refreshes the cache and applies it; both go
 * through applyLocale. getLocale keeps one cached Locale per process and resolves it on first use
 * from AppPreferences. On a first launch that lookup is seeded by detectLocale, which matches the
 * device locale against the locale_values array. parseLocale turns underscore-separated codes such
 * as "en_US" into Locale objects.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import com.ralvanex.mobiett.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import androidx.annotation.NonNull;

public class LocaleManager {
    private static final String LANGUAGE_KEY = "language_key";

    public static final String DEFAULT_LANGUAGE = "tr";
    private static final Locale TURKISH_LOCALE = new Locale("tr", "TR");
    /**
     * Written by setLanguage and by getLocale on first use; null until one of them runs.
     */
    private static Locale cachedLocale;

    /**
     * Applies the saved language to the given context.
     * @param base context to wrap
     * @return wrapped context
     */
    public static Context wrapContext(Context base) {
        String language = getSavedLanguage(base);
        return applyLocale(base, language);
    }

    /**
     * The code is committed before parseLocale runs, so a code with four or more underscore parts
     * is saved and then throws InstantiationError before the cache or the context changes.
     */
    public static Context setLanguage(Context base, String language) {
        saveLanguage(base, language);
        cachedLocale = parseLocale(language);
        return applyLocale(base, language);
    }

    public static String getSavedLanguage(Context ctx) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sp.getString(LANGUAGE_KEY, DEFAULT_LANGUAGE);
    }

    @SuppressLint("ApplySharedPref")
    private static void saveLanguage(Context ctx, String language) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        // commit() writes synchronously, so the new value is stored before applyLocale runs; the
        // lint warning that prefers apply() is suppressed for this.
        sp.edit().putString(LANGUAGE_KEY, language).commit();
    }

    private static Context applyLocale(Context ctx, String language) {
        Context result = ctx;
        // The whole code becomes the language tag here; only parseLocale splits on underscores.
        Locale locale = new Locale(language);
        // Also changes the process-wide default, which detectLocale later reads.
        Locale.setDefault(locale);
        Resources res = ctx.getResources();
        // Works on a copy so that on API 17+ the Resources' own configuration stays untouched.
        Configuration config = new Configuration(res.getConfiguration());
        // On API 17+ a new context carrying the locale is returned; on older versions the base
        // Resources is updated in place and the base context itself is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            result = ctx.createConfigurationContext(config);
        } else {
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return result;
    }

    /**
     * Returns the primary locale of the given resources.
     */
    public static Locale getCurrentLocale(Resources res) {
        Configuration config = res.getConfiguration();
        // API 24+ exposes a locale list, whose first entry is the primary locale.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    /**
     * Returns the cached locale, resolving it on first use.
     */
    @NonNull
    public static synchronized Locale getLocale(@NonNull Context context) {
        // Resolved once per process; setLanguage replaces the cached value.
        if (cachedLocale == null) {
            cachedLocale = resolveLocale(context);
        }
        return cachedLocale;
    }

    @NonNull
    private static synchronized Locale resolveLocale(@NonNull Context context) {
        // null means nothing has been saved yet, as on a first launch.
        String saved = AppPreferences.getLanguage(context);
        if (saved == null) {
            Locale detected = detectLocale(context);
            // Stored in Locale.toString() form, so the checks below match only plain codes; the
            // tr_TR fallback gives "tr_TR", which equals neither "tr" nor "en", so no language
            // name is saved for it.
            AppPreferences.setLanguage(context, detected.toString());
            if (AppPreferences.getLanguage(context).equals("tr")) {
                AppPreferences.setLanguageName(context, "T\u00fcrkce");
            } else if (AppPreferences.getLanguage(context).equals("en")) {
                AppPreferences.setLanguageName(context, "English");
            }
            return detected;
        } else {
            return parseLocale(saved);
        }
    }

    @NonNull
    static Locale detectLocale(@NonNull Context context) {
        Locale defaultLocale = Locale.getDefault();
        // Turkish lowercasing turns "I" into a dotless "ı", and "en_US" becomes "en_us", so
        // entries in the array must be written in that form to match.
        String defaultLocaleStr = defaultLocale.toString().toLowerCase(TURKISH_LOCALE);
        // The full identifier is tried first, then the bare language; a device in en_US checks
        // "en_us" and then "en".
        final String[] localeIdentifiers = {defaultLocaleStr, defaultLocale.getLanguage()};
        List<String> supportedLocales = Arrays.asList(context.getResources().getStringArray(R.array.locale_values));
        Locale detectedLocale = null;
        for (String localeIdentifier : localeIdentifiers) {
            if (supportedLocales.contains(localeIdentifier)) {
                detectedLocale = parseLocale(localeIdentifier);
                break;
            }
        }
        // With no match, tr_TR is used.
        return detectedLocale == null ? TURKISH_LOCALE : detectedLocale;
    }

    static Locale parseLocale(CharSequence localeStr) {
        // "en_US" splits into ["en","US"] and gives new Locale("en","US"); an empty string yields
        // one empty part and thus Locale(""). InstantiationError is an Error, not an Exception, so
        // catch (Exception) does not stop it.
        String[] parts = localeStr.toString().split("_");
        switch (parts.length) {
            case 1:
                return new Locale(parts[0]);
            case 2:
                return new Locale(parts[0], parts[1]);
            case 3:
                return new Locale(parts[0], parts[1], parts[2]);
            default:
                throw new InstantiationError("Can't create a Locale from " + localeStr);
        }
    }

}
