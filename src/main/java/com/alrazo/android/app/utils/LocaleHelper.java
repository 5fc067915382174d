/*
 * Applies a locale to the process default and to the app resources. It also resolves the app
 * locale from the stored language code, mapping the three known codes to fixed locales.
 */
package com.alrazo.android.app.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleHelper {

    public static void updateConfiguration(Context context, Locale locale) {
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        // The fresh Configuration carries only this locale, and the Locale.setDefault call above
        // changes the default for the whole process.
        config.locale = locale;
        context.getResources().updateConfiguration(config,  context.getResources().getDisplayMetrics());
    }

    public static Locale getLocale(Context context) {
        Locale locale;
        String languageCode = PreferenceUtil.instance(context).getLocale();
        // With no stored code, the current configuration locale is used and its language is saved
        // ("tw" for Taiwan), so later calls take the branch below.
        if (languageCode == null || languageCode.isEmpty()) {
            locale = context.getResources().getConfiguration().locale;
            PreferenceUtil.instance(context).putLocale("zh".equals(locale.getLanguage()) && "TW".equals(locale.getCountry()) ? "tw" : locale.getLanguage());
        } else {
            // Unknown codes fall back to Locale.KOREA. For example, a device set to fr_FR gets
            // fr_FR on the first call but stores "fr", so the next call returns Locale.KOREA.
            switch (languageCode) {
                case "ko":
                    locale = Locale.KOREA;
                    break;
                case "tw":
                    locale = Locale.TAIWAN;
                    break;
                case "en":
                    locale = Locale.US;
                    break;
                default:
                    locale = Locale.KOREA;
                    break;
            }
        }
        return locale;
    }

}
