/*
 * Lets a Context hear that LanguageSetting's dialog applied a new language.
 */
package com.fenrono.app.android.unit;

public interface ILanguageChanged {

    void onLanguageChanged();
}
