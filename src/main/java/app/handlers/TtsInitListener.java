/*
 * Handles TextToSpeech engine startup for two screens: the quiz screen (kind 0) and the deck
 * settings screen (any other kind), with owner cast to the matching activity. For the quiz, a
 * successful start marks the engine ready and asks the system to install voice data for a question
 * or answer locale whose data is missing. It then speaks any text queued before the engine was
 * ready. For deck settings, it lists the locales the engine supports with a country, fills both
 * language spinners from one adapter, and preselects the saved language or else the device
 * language. A device-language fallback is written back to the activity and to shared preferences
 * under a per-deck key, and a status other than 0 changes neither screen.
 */
package app.handlers;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.util.SparseArray;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.QuizActivity;
import com.lorvinor.lernkartenapp.activities.StackSettingsActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;

import kotlin.jvm.internal.Intrinsics;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final int kind;
    public final BaseToolbarActivity owner;

    /**
     * kind must match the owner's class: 0 with a QuizActivity, anything else with a
     * StackSettingsActivity. A mismatch makes the cast in onInit throw ClassCastException.
     */
    public TtsInitListener(BaseToolbarActivity baseToolbarActivity, int i) {
        this.kind = i;
        this.owner = baseToolbarActivity;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int status) {
        int i = this.kind;
        BaseToolbarActivity baseToolbarActivity = this.owner;
        switch (i) {
            case 0:
                QuizActivity quizActivity = (QuizActivity) baseToolbarActivity;
                long[] sharedLongs = QuizActivity.VIBRATE_CORRECT;
                // 0 is TextToSpeech.SUCCESS. On failure ttsReady is not touched and queued speech
                // stays pending.
                if (status == 0) {
                    quizActivity.ttsReady = true;

                    TextToSpeech textToSpeech = quizActivity.tts;
                    Intrinsics.checkNotNull(textToSpeech);
                    int isLanguageAvailable = textToSpeech.isLanguageAvailable(quizActivity.questionLocale);
                    // -1 is LANG_MISSING_DATA, the only result that opens the install-data screen;
                    // -2 (not supported) and the available results do nothing. If both locales
                    // lack data, the install screen is started twice.
                    if (isLanguageAvailable != -2 && isLanguageAvailable == -1) {
                        Intent intent = new Intent();
                        intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        quizActivity.startActivity(intent);
                    }

                    TextToSpeech textToSpeech2 = quizActivity.tts;
                    Intrinsics.checkNotNull(textToSpeech2);
                    int isLanguageAvailable2 = textToSpeech2.isLanguageAvailable(quizActivity.answerLocale);
                    if (isLanguageAvailable2 != -2 && isLanguageAvailable2 == -1) {
                        Intent intent2 = new Intent();
                        intent2.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        quizActivity.startActivity(intent2);
                    }

                    // TextToSpeech available, speak pending text
                    if (quizActivity.speakQuestion || quizActivity.speakAnswer) {
                        // Speech requested while the engine was still starting is honoured here.
                        quizActivity.speakPending();
                    }
                }
                return;
            default:
                StackSettingsActivity stackSettingsActivity = (StackSettingsActivity) baseToolbarActivity;
                int defaultIndex = StackSettingsActivity.DEFAULT_INDEX;
                if (status == 0) {
                    // Every locale known to the Java runtime is probed. Only those the engine
                    // reports as 1, LANG_COUNTRY_AVAILABLE, are kept, so a language available
                    // without a country match (0) is left out.
                    Locale[] availableLocales = Locale.getAvailableLocales();
                    // sparseArray maps each spinner position to the Locale.toString() value, and
                    // arrayList holds the display names in the same order, so one position indexes
                    // both.
                    stackSettingsActivity.sparseArray = new SparseArray<>();
                    ArrayList arrayList = new ArrayList();
                    Intrinsics.checkNotNull(availableLocales);
                    // -1 means not found; otherwise each value is the spinner position of the
                    // match. If several locales match, the last one wins.
                    int indexTxSelectedQuestion = -1;
                    int indexTxDeviceLanguage = -1;
                    int indexTxSelectedAnswer = -1;
                    String deviceLanguage = "";
                    int index = 0;
                    for (Locale locale : availableLocales) {
                        try {
                            TextToSpeech textToSpeech3 = stackSettingsActivity.textToSpeech;
                            Intrinsics.checkNotNull(textToSpeech3);
                            // Example: if en_US is probed before de_DE and both are supported,
                            // en_US gets position 0 and de_DE position 1 in both the map and the
                            // name list.
                            if (textToSpeech3.isLanguageAvailable(locale) == 1) {
                                String locale2 = locale.toString();
                                SparseArray<String> sparseArray = stackSettingsActivity.sparseArray;
                                Intrinsics.checkNotNull(sparseArray);
                                sparseArray.put(index, locale2);
                                // Spinner choices are saved in the Locale.toString() form ("en_US");
                                // settings migrated from the old flags hold tags ("en-GB").
                                if (Intrinsics.areEqual(locale2, Locale.getDefault().toString())) {
                                    indexTxDeviceLanguage = index;
                                    deviceLanguage = locale2;
                                }
                                if (Intrinsics.areEqual(locale2, stackSettingsActivity.questionLanguage) || Intrinsics.areEqual(locale.toLanguageTag(), stackSettingsActivity.questionLanguage)) {
                                    indexTxSelectedQuestion = index;
                                }
                                if (Intrinsics.areEqual(locale2, stackSettingsActivity.answerLanguage) || Intrinsics.areEqual(locale.toLanguageTag(), stackSettingsActivity.answerLanguage)) {
                                    indexTxSelectedAnswer = index;
                                }
                                index++; // Increment only for available languages
                                arrayList.add(locale.getDisplayName());
                            }
                        } catch (MissingResourceException e) {
                            // An exception from the probe or from reading a locale's names is
                            // recorded, and the loop moves on to the next locale.
                            FirebaseCrashlytics.getInstance().recordException(e);
                        } catch (IllegalArgumentException e2) {
                            FirebaseCrashlytics.getInstance().recordException(e2);
                        }
                    }

                    // TextToSpeech available, enable ability to change languages
                    Spinner spinner = stackSettingsActivity.spinnerQuestion;
                    if (spinner == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("spinnerQuestion");
                        throw null;
                    }
                    // Both spinners are enabled only after a successful init. They share one
                    // adapter, so a position means the same locale in either.
                    spinner.setEnabled(true);
                    Spinner spinner2 = stackSettingsActivity.spinnerAnswer;
                    if (spinner2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("spinnerAnswer");
                        throw null;
                    }
                    spinner2.setEnabled(true);
                    // Create adapter
                    ArrayAdapter arrayAdapter = new ArrayAdapter(stackSettingsActivity, R.layout.spinner, arrayList);
                    arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                    // Apply
                    Spinner spinner3 = stackSettingsActivity.spinnerQuestion;
                    if (spinner3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("spinnerQuestion");
                        throw null;
                    }
                    spinner3.setAdapter(arrayAdapter);
                    Spinner spinner4 = stackSettingsActivity.spinnerAnswer;
                    if (spinner4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("spinnerAnswer");
                        throw null;
                    }
                    // Question priority: the saved language first, then the device language. If
                    // neither is supported, the spinner keeps the adapter's default position and
                    // nothing is saved.
                    spinner4.setAdapter(arrayAdapter);
                    // According to settings select question/answer TextToSpeech language
                    // Question
                    if (indexTxSelectedQuestion != -1) {
                        Spinner spinner5 = stackSettingsActivity.spinnerQuestion;
                        if (spinner5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("spinnerQuestion");
                            throw null;
                        }
                        spinner5.setSelection(indexTxSelectedQuestion);
                    } else if (indexTxDeviceLanguage != -1) {
                        Spinner spinner6 = stackSettingsActivity.spinnerQuestion;
                        if (spinner6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("spinnerQuestion");
                            throw null;
                        }
                        spinner6.setSelection(indexTxDeviceLanguage);
                        // Example: the saved question language "en-GB" is unsupported and the
                        // device uses de_DE at position 1. Position 1 is selected, and "de_DE" is
                        // stored as questionLanguage and in preferences.
                        stackSettingsActivity.questionLanguage = deviceLanguage;
                        SharedPreferences.Editor editor = stackSettingsActivity.appPreferencesEditor;
                        if (editor == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("appPreferencesEditor");
                            throw null;
                        }
                        // The key ends with the deck uid, so each deck keeps its own setting;
                        // apply() writes in the background without waiting.
                        editor.putString("settings_deck_language_question_" + stackSettingsActivity.uid, deviceLanguage).apply();
                    }
                    // Answer
                    if (indexTxSelectedAnswer != -1) {
                        // The answer follows the same order, worked out separately, so the two
                        // spinners can end on different positions.
                        Spinner spinner7 = stackSettingsActivity.spinnerAnswer;
                        if (spinner7 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("spinnerAnswer");
                            throw null;
                        }
                        spinner7.setSelection(indexTxSelectedAnswer);
                    } else if (indexTxDeviceLanguage != -1) {
                        Spinner spinner8 = stackSettingsActivity.spinnerAnswer;
                        if (spinner8 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("spinnerAnswer");
                            throw null;
                        }
                        spinner8.setSelection(indexTxDeviceLanguage);
                        stackSettingsActivity.answerLanguage = deviceLanguage;
                        SharedPreferences.Editor editor2 = stackSettingsActivity.appPreferencesEditor;
                        if (editor2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("appPreferencesEditor");
                            throw null;
                        }
                        editor2.putString("settings_deck_language_answer_" + stackSettingsActivity.uid, deviceLanguage).apply();
                    }
                }
                return;
        }
    }
}
