/*
 * Shows one survey page in one of three layouts, chosen by the Survay tag. "finalSlide" gives a
 * comment box, "introSlide" gives a title and intro text, and any other tag gives a scored
 * question with a seek bar and, for optional questions, a skip box. Every page reports to the host
 * activity through IndexCallback: back, done and confirm send the question index, and the comment
 * button sends the typed text through onValuesSet. The score field holds the current answer. A
 * value of -2 means nothing is saved yet and is replaced by the survey default in the question
 * layout, and -1 means the question was skipped. The score is written to the instance state and,
 * on confirm, to the arguments under "score". newInstance writes arguments that let onCreate
 * rebuild the survey, the index, the total and the static introShown flag after re-creation.
 */
package app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import callbacks.IndexCallback;

import lannero.mscp4e.models.Survay;

public class SurveyQuestionFragment extends Fragment {

    /**
     * Set in onAttach. Every handler calls it directly.
     */
    private IndexCallback listener;
    /**
     * Index 0 hides the back text. Without the intro, the displayed number is this index plus one.
     */
    private int questionIndex;
    /**
     * Used only for the displayed total, which is this value minus 2 with the intro shown and
     * minus 1 without it.
     */
    private int totalCount;
    /**
     * Comes from the constructor or, after re-creation, from the "survey" argument.
     */
    private Survay survey;
    /**
     * Static, so the last newInstance call, or re-created fragment, sets it for every instance. It
     * changes the numbering and the total on every question page built afterwards.
     */
    private static boolean introShown = false;

    /**
     * This field and the three after it are assigned in onCreateView. scoreSeekBar, scoreLabel and
     * skipBox are set only in the question layout and commentInput only in the final slide, so the
     * handlers that read them belong to those layouts.
     */
    private SeekBar scoreSeekBar;
    private TextView scoreLabel;
    private CheckBox skipBox;
    private EditText commentInput;

    private static final String tag = "t0";
    /**
     * The initial 5 is always replaced in onCreateView, by the saved score or by -2, before it is
     * used.
     */
    private Integer score = 5;

    public SurveyQuestionFragment(Survay survey, int questionIndex, int total) {
        this.survey = survey;
        this.questionIndex = questionIndex;
        this.totalCount = total;
    }

    /**
     * Used by the framework to re-create the fragment after a restart. onCreate then reads the
     * fields back from the arguments.
     */
    public SurveyQuestionFragment() {
    }

    /**
     * Needs scoreSeekBar, scoreLabel and skipBox from the question layout. It syncs the checkbox,
     * enables the seek bar only when not skipping, and sets the four labels and the score label to
     * alpha 0.25 when skipping and 1 otherwise.
     */
    private void setSkipState(View root, boolean skip) {
        final ImageView highImage = root.findViewById(ViewIds.highImage);
        final ImageView lowImage = root.findViewById(ViewIds.lowImage);
        final TextView highText = root.findViewById(ViewIds.highText);
        final TextView lowText = root.findViewById(ViewIds.lowText);

        skipBox.setChecked(skip);
        scoreSeekBar.setEnabled(!skip);

        float alpha = 1f;

        if (skip) {
            scoreSeekBar.setDrawingCacheBackgroundColor(Color.GRAY);
            alpha = 0.25f;
        }

        highText.setAlpha(alpha);
        highImage.setAlpha(alpha);
        lowText.setAlpha(alpha);
        lowImage.setAlpha(alpha);
        scoreLabel.setAlpha(alpha);
    }




    /**
     * Overwrites the shared introShown for all instances, not just this one.
     */
    public static SurveyQuestionFragment newInstance(Survay survey, int position, int size, boolean showIntro) {
        introShown = showIntro;
        SurveyQuestionFragment fragment = new SurveyQuestionFragment(survey, position, size);
        // The keys must match the ones onCreate reads. "reverse" carries showIntro.
        // putSerializable requires Survay to implement Serializable.
        Bundle args = new Bundle();
        args.putInt("page", position);
        args.putSerializable("survey", survey);
        args.putInt("total", size);
        args.putBoolean("reverse", showIntro);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Acts only when the final slide has set commentInput. An empty comment sends two empty
     * strings, and otherwise the comment goes in the second argument with an empty first.
     */
    private void onCommentSubmit(View view){
        if (commentInput!=null){
            if (commentInput.getText().toString()!= null){
                String comment = commentInput.getText().toString();
                if (comment.isEmpty())
                    listener.onValuesSet("", "");
                else listener.onValuesSet("", comment);
            }
        }


    }

    /**
     * Sends the same callback as onBackClicked, but this handler is used on the final slide.
     */
    private void onFinalBackClicked(View v){
        listener.onCountChanged(questionIndex);
    }

    /**
     * Bound to the confirm text on the intro slide and advances through onIndexChanged.
     */
    private void onDoneClicked(View v){
        listener.onIndexChanged(questionIndex);
    }

    private void onBackClicked(View v){
        listener.onCountChanged(questionIndex);
    }

    /**
     * Sets score to -1 when the box is checked and to the current progress otherwise. For example,
     * progress 7 gives 7 when unchecked and -1 when checked. The skip visuals are then re-applied
     * to match.
     */
    private void onOptionalChecked(ViewGroup root, View view){
        // -1 marks a skipped question
        score = skipBox.isChecked() ? -1 : scoreSeekBar.getProgress();
        Log.d(tag, "Score value is "+score);
        setSkipState(root, skipBox.isChecked());
    }

    /**
     * A checked skip box overrides the slider, so a slider at 8 with skip checked stores -1. The
     * score is stored in the arguments before onIndexChanged is called.
     */
    private void onAnswerSelected(View v){
        if (skipBox.isChecked())
            score = -1;

        storeScore(score);
        listener.onIndexChanged(questionIndex);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Falls back to 0 when the bundle has no "score" key.
            score = savedInstanceState.getInt("score", 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only for a fragment built by the no-argument constructor. A fragment from
        // newInstance already has survey from its constructor and skips this block. It also resets
        // the shared static introShown.
        if (survey == null && getArguments() != null) {
            survey = (Survay) getArguments().getSerializable("survey");
            questionIndex = getArguments().getInt("page");
            totalCount = getArguments().getInt("total");
            introShown = getArguments().getBoolean("reverse");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (IndexCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView;
        ViewGroup root;
        Typeface fontFace = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");

        // -2 means no saved score yet
        if (savedInstanceState != null) {
            // Restores the saved score, or marks it with the -2 sentinel so the question layout
            // can substitute the survey default.
            score = savedInstanceState.getInt("score", 0);
        } else {
            score = -2;
        }

        // On the final slide, previousText goes back through onFinalBackClicked, and commentSubmit
        // reports the typed comment.
        if (this.survey != null && this.survey.getTag() != null && this.survey.getTag().equals("finalSlide")){
            root = (ViewGroup) inflater.inflate(LayoutIds.surveyFinalSlide, container, false);
            TextView clusterText = root.findViewById(ViewIds.finalTitle);
            commentInput = root.findViewById(ViewIds.commentInput);
            Button commentSubmit = root.findViewById(ViewIds.commentSubmit);

            // The title, comment box and submit button get the font individually, because this
            // layout has no font loop.
            clusterText.setTypeface(fontFace);
            commentInput.setTypeface(fontFace);
            commentSubmit.setTypeface(fontFace);

            commentSubmit.setOnClickListener(v -> onCommentSubmit(v));

            mainView = root.findViewById(ViewIds.previousText);
            ((TextView)mainView).setTypeface(fontFace);
            mainView.setOnClickListener(x -> onFinalBackClicked(x));
            // Returns early, so scoreSeekBar, scoreLabel and skipBox stay unset for this page.
            return root;
        }
        else if (this.survey != null && this.survey.getTag() != null && this.survey.getTag().equals("introSlide")){
            root = (ViewGroup) inflater.inflate(LayoutIds.surveyIntroSlide, container, false);
            TextView clusterText = root.findViewById(ViewIds.clusterText);
            TextView description = root.findViewById(ViewIds.descriptionText);
            // The fixed intro title is shown unless the survey has a non-empty cluster, which
            // replaces it. The view is held at exactly two lines.
            clusterText.setText(getString(StringIds.surveyIntroTitle));
            clusterText.setTypeface(fontFace);
            clusterText.setLines(2);
            clusterText.setMaxLines(2);
            if (this.survey.getCluster() != null && !this.survey.getCluster().isEmpty())
                clusterText.setText(this.survey.getCluster());
            description.setText(this.survey.getIntro());
            mainView = root.findViewById(ViewIds.confirmText);
            ((TextView)mainView).setTypeface(fontFace);
            // Confirming the intro advances through onDoneClicked.
            mainView.setOnClickListener(x -> onDoneClicked(x));
            return root;
        }
        else {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            root = (ViewGroup) inflater.inflate(LayoutIds.surveyQuestion, container, false);

            TextView cluster = root.findViewById(ViewIds.clusterText);
            cluster.setTypeface(fontFace);

            if (this.survey.getCluster() != null && !this.survey.getCluster().isEmpty())
                cluster.setText(this.survey.getCluster());

            scoreSeekBar = root.findViewById(ViewIds.scoreSeekBar);
            scoreLabel = root.findViewById(ViewIds.scoreLabel);

            // Only the -2 sentinel is replaced. A restored score, including a skipped -1, is kept.
            if (score == -2 && survey != null){
                score = survey.getDefaultScore();
            }

            // The seek bar and label are set before the change listener is attached below, so this
            // initial setProgress does not pass through that listener.
            scoreSeekBar.setProgress(score);
            scoreLabel.setText(String.valueOf(score));

            final TextView questionNumber = root.findViewById(ViewIds.questionNumber);
            final TextView questionDescription = root.findViewById(ViewIds.descriptionText);
            final TextView previousText = root.findViewById(ViewIds.previousText);
            previousText.setTypeface(fontFace);
            previousText.setOnClickListener(v -> onBackClicked(v));

            final TextView questionCount = root.findViewById(ViewIds.questionCount);
            final TextView questionTotal = root.findViewById(ViewIds.questionTotal);


            final TextView confirmView = root.findViewById(ViewIds.confirmText);
            skipBox = root.findViewById(ViewIds.skipBox);

            // The skip box is shown and wired only for optional questions. It starts checked when
            // the score is negative, for example a restored -1.
            if (survey!=null && survey.getIsOptional()){
                skipBox.setVisibility(View.VISIBLE);
                skipBox.setOnClickListener(v -> onOptionalChecked(root, v));
                skipBox.setChecked(score < 0);
                Log.d(tag, "This is optional question");
            }

            Log.d(tag, "Score value is "+score);

            // Example: with totalCount 12 this shows " / 10" with the intro shown and " / 11"
            // otherwise.
            questionTotal.setText(" / "+ (introShown ? totalCount - 2 : totalCount - 1));

            questionCount.setTypeface(fontFace);
            questionTotal.setTypeface(fontFace);
            confirmView.setTypeface(fontFace);
            skipBox.setTypeface(fontFace);

            // The first question hides the back text.
            if (questionIndex == 0) {
                previousText.setVisibility(View.INVISIBLE);
            }

            // Confirm stores the score and then advances.
            confirmView.setOnClickListener(x -> onAnswerSelected(x));

            String qNumber;

            // With the intro shown the index is shown as-is; otherwise it is shifted by one. Only the large
            // number is padded to two digits. Example: index 4 gives "04" with the intro and "05"
            // otherwise; index 12 gives "12" and "13".
            if (introShown){
                questionCount.setText(String.valueOf(questionIndex));
                qNumber = (questionIndex >= 10) ? String.valueOf(questionIndex) : "0"+String.valueOf(questionIndex);

            } else {
                questionCount.setText(String.valueOf(questionIndex + 1));
                qNumber = String.valueOf(questionIndex + 1);
                if (questionIndex + 1 < 10)
                    qNumber = "0" + qNumber;
            }

            questionNumber.setText(qNumber);
            // Defaults to an empty string, so a missing description shows no text.
            String questionTextString = "";

            if (survey != null && survey.getDescription() != null) {
                questionTextString = this.survey.getDescription();
            }

            questionDescription.setText(questionTextString);

            // From this point on, every progress change updates both the label and score, which
            // keeps them in step with the slider.
            scoreSeekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            scoreLabel.setText(String.valueOf(progress));
                            score = progress;
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    }
            );


            // Applies the skip visuals once at build time, so a restored skip shows the seek bar
            // disabled and the labels faded.
            if (survey!=null && survey.getIsOptional()){
                Log.d(tag, "survey has field isOptional");
                setSkipState(root, skipBox.isChecked());
            }


            Log.d(tag, "is skipped ? "+skipBox.isChecked());

        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // onActivityCreated, onCreateView and onViewStateRestored each read this key back with a
        // default of 0.
        outState.putInt("score", score);
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onCreateView and onActivityCreated and reads the same saved score again.
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            score = savedInstanceState.getInt("score", 0);
        }
    }

    /**
     * Writes into the arguments bundle under "score", so it needs the arguments that newInstance
     * sets. A null value writes nothing.
     */
    public void storeScore(Integer scoreValue) {
        int value = 0;
        if (scoreValue != null ) {
            value = scoreValue;
            getArguments().putInt("score", value);
        }
    }


}
