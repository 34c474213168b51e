/*
 * The dialog reads the builder's settings and listeners live, and two keys in the private
 * "rating_dialog" file persist between shows: show_count and submitted. show() decides whether the
 * dialog appears. The Submit button runs a two-stage submit(). The first press records the rating,
 * which either opens the store page or reveals the feedback field. If that field is visible, the
 * next press sends the feedback text.
 */
package com.norlezo.vpn.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.norlezo.vpn.R;

/**
 * Asks for a rating every frequency-th show() until one was submitted. A rating at or over the
 * threshold opens the app's store page; under it, a feedback field asks what to improve.
 */
public class RatingDialog extends Dialog {

    private final RatingDialogBuilder builder;
    private final SharedPreferences prefs;
    private final RatingBar ratingBar;
    private final EditText feedbackText;

    private RatingDialog(final RatingDialogBuilder builder) {
        super(builder.context);
        this.builder = builder;
        prefs = builder.context.getSharedPreferences("rating_dialog", Context.MODE_PRIVATE);
        setContentView(R.layout.rating_dialog);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        feedbackText = (EditText) findViewById(R.id.ratingFeedback);
        // color holds a color resource id, resolved here once.
        ratingBar.setProgressTintList(ColorStateList.valueOf(getContext().getColor(builder.color)));
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // Runs on every change of the bar, programmatic ones included. The flag compares
                // the current rating with the threshold, e.g. 4 against 4 is true.
                builder.ratingChangedListener.onRatingChanged(RatingDialog.this, rating, rating >= builder.threshold);
            }
        });
        findViewById(R.id.ratingSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // A visible feedback field means the rating stage already ran, so this press sends
        // feedback instead.
        if (feedbackText.getVisibility() == View.VISIBLE) {
            String feedback = feedbackText.getText().toString().trim();
            // Whitespace-only text trims to empty, which keeps the dialog open with an error.
            if (feedback.isEmpty()) {
                feedbackText.setError(getContext().getString(R.string.rating_feedback_empty));
                return;
            }
            builder.feedbackListener.onFeedback(feedback);
            dismiss();
            return;
        }
        float rating = ratingBar.getRating();
        boolean thresholdCleared = rating >= builder.threshold;
        // Saved before the listener runs, and for any rating, so a low rating also stops later
        // shows.
        prefs.edit().putBoolean("submitted", true).apply();
        builder.ratingSubmittedListener.onRatingSubmitted(this, rating, thresholdCleared);
        if (thresholdCleared) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getContext().getPackageName())));
            dismiss();
        } else {
            // The dialog stays open; the next press goes through the feedback branch above.
            feedbackText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts each call; shows on every frequency-th one, never after a rating was submitted.
     */
    @Override
    public void show() {
        // The counter is saved on every call, shown or not; with frequency 2, calls 2, 4 and 6
        // show. A frequency of zero makes the modulo throw.
        int count = prefs.getInt("show_count", 0) + 1;
        prefs.edit().putInt("show_count", count).apply();
        if (!prefs.getBoolean("submitted", false) && count % builder.frequency == 0) {
            super.show();
        }
    }

    public static class RatingDialogBuilder {

        public interface OnRatingChangedListener {
            void onRatingChanged(RatingDialog dialog, float rating, boolean thresholdCleared);
        }

        public interface OnRatingSubmittedListener {
            void onRatingSubmitted(RatingDialog dialog, float rating, boolean thresholdCleared);
        }

        public interface OnFeedbackListener {
            void onFeedback(String feedback);
        }

        private final Context context;
        /**
         * All builder fields start at zero or null. Frequency must be set to a positive value, and
         * all three listeners set, before the dialog is used.
         */
        private int frequency;
        /**
         * The default of 0 lets every rating clear the threshold.
         */
        private float threshold;
        private int color;
        private OnRatingChangedListener ratingChangedListener;
        private OnRatingSubmittedListener ratingSubmittedListener;
        private OnFeedbackListener feedbackListener;

        public RatingDialogBuilder(Context context) {
            this.context = context;
        }

        public RatingDialogBuilder setFrequency(int frequency) {
            this.frequency = frequency;
            return this;
        }

        public RatingDialogBuilder setThreshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public RatingDialogBuilder setColor(int colorRes) {
            this.color = colorRes;
            return this;
        }

        public RatingDialogBuilder setOnRatingChangedListener(OnRatingChangedListener listener) {
            this.ratingChangedListener = listener;
            return this;
        }

        public RatingDialogBuilder setOnRatingSubmittedListener(OnRatingSubmittedListener listener) {
            this.ratingSubmittedListener = listener;
            return this;
        }

        public RatingDialogBuilder setOnFeedbackListener(OnFeedbackListener listener) {
            this.feedbackListener = listener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
