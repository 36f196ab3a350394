/*
 * Saves the language picked in the language screen's radio group, shows a confirmation toast,
 * applies the locale and rebuilds the screen. The preference is written before applyLocale runs,
 * and the activity is recreated last.
 */
package app.listeners;

import android.widget.RadioGroup;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.AppLanguageActivity;
import com.velbevel.vultureplay.R;

import app.core.LocaleUtilsKt;
import app.core.ToastHelper;
import app.db.AppPreferences;
import kotlin.jvm.internal.Intrinsics;

/**
 * Saves the chosen app language and applies it.
 */
public final class LanguageSelectListener implements RadioGroup.OnCheckedChangeListener {

    public final AppLanguageActivity activity;
    /**
     * Assigned without copying, so the caller's array is read at each change.
     */
    public final String[] languageCodes;

    public LanguageSelectListener(AppLanguageActivity activity, String[] languageCodes) {
        this.activity = activity;
        this.languageCodes = languageCodes;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        AppLanguageActivity activity = this.activity;
        String[] languageCodeArray = this.languageCodes;
        Intrinsics.checkNotNullParameter(languageCodeArray, "$languageCodeArray");
        // The checked button's id is used as the index into the language codes
        int checkedRadioButtonId = ((RadioGroup) activity.findCachedView(R.id.rg_language)).getCheckedRadioButtonId();
        String selectedLanguageCode = languageCodeArray[checkedRadioButtonId];
        // The toast text is the language's display name followed by the language_selected string
        // resource, read from the activity before the locale is applied.
        String languageName = LocaleUtilsKt.getLanguageName(selectedLanguageCode) + " " + activity.getString(R.string.language_selected);
        ToastHelper.create(AppActivity.getAppContext(), languageName, 2000, 1).show();
        Intrinsics.checkNotNullParameter(selectedLanguageCode, "value");
        // If the editor is null the code is not saved, but the toast, the locale call and recreate
        // still run.
        if (AppPreferences.editor != null) {
            AppPreferences.editor.putString("language", selectedLanguageCode);
        }
        if (AppPreferences.editor != null) {
            AppPreferences.editor.apply();
        }
        activity.fromDashboard = true;
        LocaleUtilsKt.applyLocale(activity);
        // The screen is built again so that its texts come from the chosen language.
        activity.recreate();
    }
}
