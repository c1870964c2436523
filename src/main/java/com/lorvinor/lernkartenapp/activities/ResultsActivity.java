/*
 * Loads one finished session by the PROGRESS_SESSION extra and shows its statistics: elapsed time
 * as hh:mm:ss, colored counts of total, open, correct and wrong cards, how many cards needed one,
 * two, three or more answer rows, two donut charts with percentages and a line chart of the answer
 * sequence. Its data comes from the ProgressSession object and two raw queries on
 * progress_flashcards, all run in onCreate. The fields keep the derived values and formatter after
 * onCreate.
 */
package com.lorvinor.lernkartenapp.activities;

import com.lorvinor.lernkartenapp.MainApplication;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import app.handlers.BackPressedCallback;

import app.futured.donut.DonutProgressView;
import app.futured.donut.DonutSection;

import app.flashcard.ProgressSession;
import app.handlers.BaseToolbarActivity;

import com.db.williamchart.view.LineChartView;
import com.lorvinor.lernkartenapp.R;

import kotlin.Pair;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;


/**
 * Shows the result of a finished session.
 *
 * This shows various graphs and the elapsed time.
 *
 */
public final class ResultsActivity extends BaseToolbarActivity {

    /**
     * Correct answers as a percentage of total cards; 0 when the total is 0.
     */
    public double percentDone;
    /**
     * Correct answers as a percentage of all answers given (correct + wrong); 0 when none were
     * given.
     */
    public double percentCorrect;
    public ProgressSession stats;
    /**
     * answer_state of each answer row in time order; it drives the line chart.
     */
    public ArrayList<Integer> answerStates;
    /**
     * Locale number format fixed at exactly two decimals.
     */
    public NumberFormat nf;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 8));
        setContentView(R.layout.activity_results);

        // Results Colors for pie charts
        int colorDone = getResources().getColor(R.color.results_done, getTheme());
        int colorOpen = getResources().getColor(R.color.results_open, getTheme());
        int colorCorrect = getResources().getColor(R.color.results_correct, getTheme());
        int colorWrong = getResources().getColor(R.color.results_wrong, getTheme());
        int colorBackground = getResources().getColor(R.color.results_piechart_background, getTheme());

        Bundle b = getIntent().getExtras();
        // With no extras there is no session id, so the activity closes, and return skips all
        // database work.
        if (b == null) {
            finish();
            return;
        }


        // Retrieve Session-Data from Database
        int sessionId = b.getInt("PROGRESS_SESSION");
        stats = MainApplication.instance.getProgressSession(sessionId);
        ArrayList<Integer> states = new ArrayList<>();
        SQLiteDatabase database = MainApplication.instance.database;
        // Rows with uid_flashcard <= 0 are left out; ties in date_time are ordered by _id so the
        // sequence is stable.
        Cursor cursor = database.rawQuery("SELECT answer_state FROM progress_flashcards WHERE id_session = " + sessionId
                + " AND uid_flashcard > 0 ORDER BY date_time ASC, _id ASC", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    states.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        answerStates = states;

        // Format elapsed time
        long elapsedMillis = stats.elapsedTime;
        // Example: 3,725,000 ms gives 1 hour, (3,725,000 − 3,600,000) / 60,000 = 2 minutes and
        // (125,000 − 120,000) / 1000 = 5 seconds, shown as 01:02:05.
        int hours = (int) (elapsedMillis / (1000 * 60 * 60));
        int minutes = (int) (elapsedMillis - (hours * 3600000)) / (60 * 1000);
        int seconds = ((int) (elapsedMillis - (hours * 3600000) - (minutes * 60000))) / 1000;
        // Values below 10 get a leading zero, and hours of 100 or more print with all their
        // digits.
        String time = (hours < 10 ? "0" + hours : String.valueOf(hours)) + ":"
                + (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":"
                + (seconds < 10 ? "0" + seconds : String.valueOf(seconds));

        // Formatter for displaying the percentages
        nf = NumberFormat.getNumberInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);

        // Get Percentage of done and correct answers
        percentDone = stats.totalFlashcards > 0 ? ((double) (stats.correctAnswers * 100)) / (double) stats.totalFlashcards : 0;
        // Example: 8 correct and 2 wrong give 800 / 10 = 80.0; with no answers the value stays 0
        // so no division by zero happens.
        percentCorrect = stats.correctAnswers + stats.wrongAnswers > 0 ? ((double) (stats.correctAnswers * 100)) / (double) (stats.correctAnswers + stats.wrongAnswers) : 0;

        // Count the flashcards by the number of answers they needed
        SparseIntArray data = new SparseIntArray();
        database = MainApplication.instance.database;
        // This counts answer rows per card in this session. It keeps only cards that have
        // answer_state 1 in some row of this session.
        Cursor freqCursor = database.rawQuery("SELECT uid_flashcard, COUNT(*) as amount FROM progress_flashcards WHERE id_session = ?"
                + " AND uid_flashcard > 0 AND uid_flashcard IN(SELECT DISTINCT uid_flashcard FROM progress_flashcards WHERE answer_state = 1 AND id_session = ?) GROUP BY uid_flashcard",
                new String[]{String.valueOf(sessionId), String.valueOf(sessionId)});
        // Buckets for exactly 1, 2 or 3 rows, or more than 3; e.g. a card with three rows in this
        // session, at least one of them answer_state 1, adds to correct3rd.
        int correct1st = 0, correct2nd = 0, correct3rd = 0, correctNth = 0;

        if (freqCursor != null) {
            if (freqCursor.moveToFirst()) {
                do {
                    if (freqCursor.getInt(1) == 1) correct1st += 1;
                    if (freqCursor.getInt(1) == 2) correct2nd += 1;
                    if (freqCursor.getInt(1) == 3) correct3rd += 1;
                    if (freqCursor.getInt(1) > 3) correctNth += 1;
                    data.put(freqCursor.getInt(0), freqCursor.getInt(1));
                } while (freqCursor.moveToNext());
            }
            freqCursor.close();
        }
        // Written after the loop, so keys 0 to 3 hold the bucket totals whatever was put under
        // those keys in the loop.
        data.put(0, correct1st);
        data.put(1, correct2nd);
        data.put(2, correct3rd);
        data.put(3, correctNth);
        int amount1st = data.get(0);
        int amount2nd = data.get(1);
        int amount3rd = data.get(2);
        int amountNth = data.get(3);


        /* ************************************************ **
        ** - - - - - - - Finish setting Data - - - - - -  **
        ** ************************************************* */


        String str = stats.openFlashcards > 0 ? getString(R.string.results_actionbar_header_pre) : getString(R.string.results_actionbar_header);
        setupToolbar(str, null);

        // Format stats in the rounded boxes
        TextView textElapsed = findViewById(R.id.stats_elapsed);
        textElapsed.setText(" " + time);
        // The same bold span object is applied to every count builder below.
        StyleSpan boldTotal = new StyleSpan(Typeface.BOLD);
        // Each count is set bold over its full length (and colored, except the total) and then
        // joined with its suffix string.
        SpannableStringBuilder echt2 = new SpannableStringBuilder(String.valueOf(stats.totalFlashcards));
        echt2.setSpan(boldTotal, 0, echt2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textTotal = findViewById(R.id.stats_total);
        textTotal.setText(TextUtils.concat(echt2, " " + getString(R.string.stats_total_post)));


        SpannableStringBuilder echt = new SpannableStringBuilder(String.valueOf(stats.openFlashcards));
        echt.setSpan(new ForegroundColorSpan(colorOpen), 0, echt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        echt.setSpan(boldTotal, 0, echt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textOpen = findViewById(R.id.stats_open);
        textOpen.setText(TextUtils.concat(echt, " " + getString(R.string.stats_open_post)));


        SpannableStringBuilder echt3 = new SpannableStringBuilder(String.valueOf(stats.correctAnswers));
        echt3.setSpan(new ForegroundColorSpan(colorCorrect), 0, echt3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        echt3.setSpan(boldTotal, 0, echt3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textCorrect = findViewById(R.id.stats_correct);
        textCorrect.setText(TextUtils.concat(echt3, " " + getString(R.string.stats_correct_post)));


        SpannableStringBuilder echt4 = new SpannableStringBuilder(String.valueOf(stats.wrongAnswers));
        echt4.setSpan(new ForegroundColorSpan(colorWrong), 0, echt4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        echt4.setSpan(boldTotal, 0, echt4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textWrong = findViewById(R.id.stats_wrong);
        textWrong.setText(TextUtils.concat(echt4, " " + getString(R.string.stats_wrong_post)));


        // All four answer-count buckets use the correct color.
        SpannableStringBuilder echt5 = new SpannableStringBuilder(String.valueOf(amount1st));
        echt5.setSpan(new ForegroundColorSpan(colorCorrect), 0, echt5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        echt5.setSpan(boldTotal, 0, echt5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textCorrect1 = findViewById(R.id.stats_correct_1st);
        textCorrect1.setText(TextUtils.concat(echt5, " " + getString(R.string.stats_correct_1st_post)));

        SpannableStringBuilder echt6 = new SpannableStringBuilder(String.valueOf(amount2nd));
        echt6.setSpan(new ForegroundColorSpan(colorCorrect), 0, echt6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        echt6.setSpan(boldTotal, 0, echt6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textCorrect2 = findViewById(R.id.stats_correct_2nd);
        textCorrect2.setText(TextUtils.concat(echt6, " " + getString(R.string.stats_correct_2nd_post)));

        SpannableStringBuilder echt7 = new SpannableStringBuilder(String.valueOf(amount3rd));
        echt7.setSpan(new ForegroundColorSpan(colorCorrect), 0, echt7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        echt7.setSpan(boldTotal, 0, echt7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textCorrect3 = findViewById(R.id.stats_correct_3rd);
        textCorrect3.setText(TextUtils.concat(echt7, " " + getString(R.string.stats_correct_3rd_post)));

        SpannableStringBuilder echt8 = new SpannableStringBuilder(String.valueOf(amountNth));
        echt8.setSpan(new ForegroundColorSpan(colorCorrect), 0, echt8.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        echt8.setSpan(boldTotal, 0, echt8.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textCorrectNth = findViewById(R.id.stats_correct_nth);
        textCorrectNth.setText(TextUtils.concat(echt8, " " + getString(R.string.stats_correct_nth_post)));

        // Finish setting textual Data



        /* ********************************************************************************** **
        ** - - Prepare Donut-Charts and LineChart (beautification/styling stuff), animate - **
        ** ********************************************************************************** */

        TextView textPieChartCorrect = findViewById(R.id.text_piechart_correct);
        // Example: 80.0 prints as "80.00 %", with the locale's decimal separator.
        textPieChartCorrect.setText(nf.format(percentCorrect) + " %");
        TextView textPieChartDone = findViewById(R.id.text_piechart_done);
        textPieChartDone.setText(nf.format(percentDone) + " %");


        DonutProgressView chart1 = findViewById(R.id.chart1);
        // A cap of 0 here, on both donuts.
        chart1.setCap(0f);
        // With correct answers, the colored share of chart1 is correct / (correct + wrong), e.g. 8
        // and 2 give 80 %; with none, both sections get the background color and the open count,
        // so nothing colored shows.
        if (stats.correctAnswers > 0) {
            DonutSection section = new DonutSection("section_2", colorBackground, (float) stats.wrongAnswers);
            chart1.submitData(Arrays.asList(new DonutSection[]{new DonutSection("section_1", colorCorrect, (float) stats.correctAnswers), section}));
        } else {
            DonutSection section = new DonutSection("section_2", colorBackground, (float) stats.openFlashcards);
            chart1.submitData(Arrays.asList(new DonutSection[]{new DonutSection("section_1", colorBackground, (float) stats.openFlashcards), section}));
        }

        DonutProgressView chart2 = findViewById(R.id.chart2);
        chart2.setCap(0f);
        // With correct answers, chart2 shows correct in the done color against open in the
        // background color, e.g. 8 and 2 color 80 % of the ring; otherwise it is all background.
        if (stats.correctAnswers > 0) {
            DonutSection section = new DonutSection("section_1", colorBackground, (float) stats.openFlashcards);
            chart2.submitData(Arrays.asList(new DonutSection[]{new DonutSection("section_2", colorDone, (float) stats.correctAnswers), section}));
        } else {
            DonutSection section = new DonutSection("section_1", colorBackground, (float) stats.openFlashcards);
            chart2.submitData(Arrays.asList(new DonutSection[]{new DonutSection("section_2", colorBackground, (float) stats.openFlashcards), section}));
        }

        // Drawn only when answers exist and answer rows were loaded; otherwise the chart is
        // hidden.
        if (stats.correctAnswers + stats.wrongAnswers > 0 && !answerStates.isEmpty()) {

            ArrayList<Pair<String, Float>> dataset = new ArrayList<>();
            float result = 0;
            // A leading point at 0 so the line starts from zero.
            dataset.add(new Pair<>("", 0f));

            for (int i = 0; i < answerStates.size(); i++) {
                Integer x = answerStates.get(i);
                // Running score: +1 for answer_state 1, −1 for any other value or null; e.g.
                // states 1, 1, 0 give points 0, 1, 2, 1.
                result += x == null || x != 1f ? -1 : +1;
                dataset.add(new Pair<>("", result));
            }

            LineChartView lineChart = findViewById(R.id.chart3);
            // The fill fades from the done color to transparent.
            lineChart.setGradientFillColors(new int[]{colorDone, Color.TRANSPARENT});
            lineChart.getAnimation().setDuration(500L);
            // Every label is an empty string, and size 0 is set for them.
            lineChart.setLabelsSize(0);
            // Draws the dataset with the 500 ms animation set above.
            lineChart.animate(dataset);
        } else {
            // GONE removes the chart from the layout instead of leaving an empty box.
            findViewById(R.id.chart3).setVisibility(View.GONE);
        }

    }
}
