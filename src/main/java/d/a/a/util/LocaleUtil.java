/*
 * Switches the app language from a language code by setting both the JVM default locale and the
 * resource configuration of a context.
 */
package d.a.a.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.Locale;

public class LocaleUtil {

    public static void setLocale(Context context, String localeCodeText) {
        // An empty code changes nothing. Callers must filter out a null code, as setLocaleActivity
        // and setLocaleFragment do.
        if (localeCodeText.length() > 0) {
            Configuration configuration = context.getResources().getConfiguration();
            Locale locale = new Locale(localeCodeText);
            // This also affects TextUtil, whose formatting, parsing and lowercasing use the
            // default locale.
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= 17) {
                configuration.setLocale(locale);
            }
            // Sets both the setter (API 17 and above) and the legacy field before
            // updateConfiguration applies the change to this context's resources.
            configuration.locale = locale;
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
    }

    public static void applyLanguage(Context context, String localeCodeText) {
        setLocale(context, localeCodeText);
    }

    public static void setLocaleActivity(AppCompatActivity activity, String localeCodeText) {
        if (localeCodeText != null && activity != null && localeCodeText.length() > 0) {
            setLocale(activity.getBaseContext(), localeCodeText);
        }
    }

    public static void setLocaleFragment(Fragment fragment, String localeCodeText) {
        if (localeCodeText != null && fragment != null && localeCodeText.length() > 0) {
            setLocale(fragment.getContext(), localeCodeText);
        }
    }
}
