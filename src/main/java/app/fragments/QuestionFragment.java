/*
 * Shows one page of an evaluation: either a final slide with submit and back, or a question with
 * five options U, D, M, E and O shown as colored layouts. Tapping an option goes through a toggle.
 * Selecting it sets its flag and colors and deselects the other four, so only the last choice
 * stays selected. It records the letter under "selected" in the arguments bundle, and D and U also
 * write it to the "evaluation" shared preferences. Navigation is passed to the host's
 * IndexCallback. The selection flags are saved in instance state and re-applied after the view is
 * re-created. The fragment must come from newInstance so that its arguments exist.
 */
package app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import callbacks.IndexCallback;

import lannero.mscp4e.models.EvaluationInfo;

public class QuestionFragment extends Fragment {
    Typeface typeface;
    /**
     * A type of "finalSlide" picks the final-slide layout, and getQuestion supplies the question
     * text.
     */
    EvaluationInfo evaluationInfo;
    /**
     * Zero-based position, shown to the user as position plus one.
     */
    private int questionIndex;
    /**
     * Shown minus one as the total, so a count of 11 shows " / 10".
     */
    private int questionCount;
    /**
     * One flag per option, cleared on each view creation and set only through the select methods
     * or a state restore.
     */
    private boolean mSelected, uSelected, eSelected, dSelected, oSelected;

    /**
     * The index, count and info are held in fields. newInstance also puts them into the arguments
     * bundle, which saveSelection later writes into.
     */
    public QuestionFragment(EvaluationInfo evaluationInfo, int index, int count) {
        this.evaluationInfo = evaluationInfo;
        this.questionIndex = index;
        this.questionCount = count;
    }

    /**
     * Used by the framework to re-create the fragment after a restart. onCreate then reads the
     * fields back from the arguments.
     */
    public QuestionFragment() {
    }

    /**
     * Only the views of the inflated layout are assigned, so the option views stay null on the
     * final slide.
     */
    TextView backButton, nextButton;
    TextView finalSlideTextOne, finalSlideTextTwo;
    TextView questionText, questionNumberLabel;
    TextView questionNumberText, totalQuestionsText;
    TextView redOptionLabel, yellowOptionLabel, blueOptionLabel, greenOptionLabel, lightGreenOptionLabel;
    RelativeLayout redOptionLayout, yellowOptionLayout, blueOptionLayout, greenOptionLayout, lightGreenOptionLayout;
    Button submitButton;

    /**
     * Set in onAttach from the host activity, and receives every navigation and selection event.
     */
    IndexCallback listener;

    private void selectD(boolean click) {
        dSelected = true;
        yellowOptionLayout.setBackgroundColor(Color.parseColor("#FFC82c"));
        yellowOptionLabel.setBackgroundResource(DrawableIds.label_selected);
        yellowOptionLabel.setTextColor(Color.parseColor("#FFC82c"));
        deselectM();
        deselectE();
        deselectO();
        deselectU();
        // Each deselect call above writes an empty selection, and deselectU an empty preference,
        // so these writes must come after them or they would be overwritten.
        savePreference("D");
        saveSelection("D");

        if (click) {
            listener.onIndexChanged(questionIndex);
        }
    }

    /**
     * Unlike D and U, it writes no preference of its own, but the deselectD and deselectU calls
     * store "" for this index. For example, a stored "D" becomes "" once E is chosen.
     */
    private void selectE(boolean click) {
        eSelected = true;
        lightGreenOptionLayout.setBackgroundColor(Color.parseColor("#A2D469"));
        lightGreenOptionLabel.setBackgroundResource(DrawableIds.label_selected);
        lightGreenOptionLabel.setTextColor(Color.parseColor("#A2D469"));
        deselectM();
        deselectD();
        deselectO();
        deselectU();
        saveSelection("E");

        // click is false during a state restore, so re-applying a saved choice does not notify the
        // host again.
        if (click) {
            listener.onIndexChanged(questionIndex);
        }
    }

    /**
     * The saveSelection call comes after the deselects, because each deselect stores "" and would
     * otherwise overwrite "M".
     */
    private void selectM(boolean click) {
        mSelected = true;
        blueOptionLayout.setBackgroundColor(Color.parseColor("#08BFF1"));
        blueOptionLabel.setBackgroundResource(DrawableIds.label_selected);
        blueOptionLabel.setTextColor(Color.parseColor("#08BFF1"));
        deselectD();
        deselectE();
        deselectO();
        deselectU();
        saveSelection("M");

        if (click) {
            listener.onIndexChanged(questionIndex);
        }
    }

    /**
     * The preference ends up empty for the same reason as in selectE, while the selection becomes
     * "O".
     */
    private void selectO(boolean click) {
        oSelected = true;
        greenOptionLayout.setBackgroundColor(Color.parseColor("#00B866"));
        greenOptionLabel.setBackgroundResource(DrawableIds.label_selected);
        greenOptionLabel.setTextColor(Color.parseColor("#00B866"));
        deselectM();
        deselectE();
        deselectD();
        deselectU();
        saveSelection("O");

        if (click) {
            listener.onIndexChanged(questionIndex);
        }
    }

    /**
     * deselectD runs before savePreference, so its empty write is replaced by "U".
     */
    private void selectU(boolean click) {
        uSelected = true;
        redOptionLayout.setBackgroundColor(Color.parseColor("#FF2A1A"));
        redOptionLabel.setBackgroundResource(DrawableIds.label_selected);
        redOptionLabel.setTextColor(Color.parseColor("#FF2A1A"));
        deselectM();
        deselectE();
        deselectO();
        deselectD();
        savePreference("U");
        saveSelection("U");

        if (click) {
            listener.onIndexChanged(questionIndex);
        }
    }

    /**
     * Stores "question_number", "evalInfo" and "question_count" as arguments.
     */
    public static QuestionFragment newInstance(int index, EvaluationInfo info, int count) {
        QuestionFragment fragment = new QuestionFragment(info, index, count);
        Bundle args = new Bundle();
        args.putInt("question_number", index);
        args.putSerializable("evalInfo", info);
        args.putInt("question_count", count);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears both the stored preference and the selection before resetting the visuals. A select
     * method that calls it writes its own values afterwards.
     */
    private void deselectD() {
        savePreference("");
        saveSelection("");
        dSelected = false;
        yellowOptionLayout.setBackgroundColor(Color.parseColor("#d1d7e1"));
        yellowOptionLabel.setBackgroundResource(DrawableIds.label_d);
        yellowOptionLabel.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * Clears only the selection. The shared preference is left as it is.
     */
    private void deselectE() {
        saveSelection("");
        eSelected = false;
        lightGreenOptionLayout.setBackgroundColor(Color.parseColor("#d1d7e1"));
        lightGreenOptionLabel.setBackgroundResource(DrawableIds.label_e);
        lightGreenOptionLabel.setTextColor(Color.parseColor("#FFFFFF"));
    }

    private void deselectM() {
        saveSelection("");
        mSelected = false;
        blueOptionLayout.setBackgroundColor(Color.parseColor("#d1d7e1"));
        blueOptionLabel.setBackgroundResource(DrawableIds.label_m);
        blueOptionLabel.setTextColor(Color.parseColor("#FFFFFF"));
    }

    private void deselectO() {
        saveSelection("");
        oSelected = false;
        greenOptionLayout.setBackgroundColor(Color.parseColor("#d1d7e1"));
        greenOptionLabel.setBackgroundResource(DrawableIds.label_o);
        greenOptionLabel.setTextColor(Color.parseColor("#FFFFFF"));
    }

    private void deselectU() {
        savePreference("");
        saveSelection("");
        uSelected = false;
        redOptionLayout.setBackgroundColor(Color.parseColor("#d1d7e1"));
        redOptionLabel.setBackgroundResource(DrawableIds.label_u);
        redOptionLabel.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * The host receives an empty string and null, with no selection attached.
     */
    private void onSubmitClick(View v) {
        listener.onValuesSet("", null);
    }

    /**
     * Back on the final slide and on a question page send the same event with the current index.
     */
    private void onFinalBackClick(View v) {
        listener.onCountChanged(questionIndex);
    }

    private void onBackClick(View v) {
        listener.onCountChanged(questionIndex);
    }

    /**
     * Sends the same event a click-selection sends, so the host handles Next and choosing an
     * option alike.
     */
    private void onNextClick(View v) {
        listener.onIndexChanged(questionIndex);
    }

    /**
     * Tapping the selected option clears it and leaves no choice, without notifying the host.
     * Tapping an unselected one selects it and notifies the host.
     */
    private void toggleU(View v) {
        if (uSelected) {
            deselectU();
        } else {
            selectU(true);
        }
    }

    private void toggleD(View v) {
        if (dSelected) {
            deselectD();
        } else {
            selectD(true);
        }
    }

    private void toggleM(View v) {
        if (mSelected) {
            deselectM();
        } else {
            selectM(true);
        }
    }

    private void toggleE(View v) {
        if (eSelected) {
            deselectE();
        } else {
            selectE(true);
        }
    }

    private void toggleO(View v) {
        if (oSelected) {
            deselectO();
        } else {
            selectO(true);
        }
    }

    /**
     * Stored in the arguments bundle, so the choice stays with the fragment instance. This needs
     * arguments to be set, as newInstance does. A null value is ignored, while "" is stored.
     */
    public void saveSelection(String selection) {
        if (selection != null) {
            getArguments().putString("selected", selection);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already reset every flag to false, so the saved flags are re-applied
        // here. The order is O, E, M, D, U, and each select clears the others, so if both O and U
        // were saved, U ends up selected.
        if (savedInstanceState != null) {
            uSelected = savedInstanceState.getBoolean("isUSelected", false);
            dSelected = savedInstanceState.getBoolean("isDSelected", false);
            eSelected = savedInstanceState.getBoolean("isESelected", false);
            oSelected = savedInstanceState.getBoolean("isOSelected", false);
            mSelected = savedInstanceState.getBoolean("isMSelected", false);
            if (oSelected) {
                selectO(false);
            }
            if (eSelected) {
                selectE(false);
            }
            if (mSelected) {
                selectM(false);
            }
            if (dSelected) {
                selectD(false);
            }
            if (uSelected) {
                selectU(false);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement IndexCallback fails here with a ClassCastException
            // carrying a readable message.
            listener = (IndexCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null evaluationInfo means the framework used the no-argument constructor, so all three
        // values are read back from the arguments. A missing int reads as 0.
        if (evaluationInfo == null && getArguments() != null) {
            evaluationInfo = (EvaluationInfo) getArguments().getSerializable("evalInfo");
            questionIndex = getArguments().getInt("question_number");
            questionCount = getArguments().getInt("question_count");
        }
        // Loaded here so the font is ready before onCreateView applies it.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root;
        if (evaluationInfo != null && evaluationInfo.getType() != null && evaluationInfo.getType().equals("finalSlide")) {
            root = (ViewGroup) inflater.inflate(LayoutIds.fragment_final_slide, container, false);
            finalSlideTextOne = root.findViewById(ViewIds.txtFinalSlideOne);
            finalSlideTextTwo = root.findViewById(ViewIds.txtFinalSlideTwo);
            submitButton = root.findViewById(ViewIds.btnSubmit);
            finalSlideTextOne.setTypeface(typeface);
            finalSlideTextTwo.setTypeface(typeface);
            submitButton.setTypeface(typeface);
            submitButton.setOnClickListener(v -> onSubmitClick(v));
            backButton = root.findViewById(ViewIds.txtBack);
            backButton.setTypeface(typeface);
            backButton.setOnClickListener(v -> onFinalBackClick(v));
        } else {
            // Uses the default display's pixel height. For example, 2340 picks the large layout,
            // 1280 the medium one, and 1000 or less the small one, because the middle test is
            // strict.
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            // Layout is chosen by screen height
            root = (ViewGroup) inflater.inflate(height >= 1920 ? LayoutIds.fragment_question_large
                    : height < 1920 && height > 1000 ? LayoutIds.fragment_question_medium : LayoutIds.fragment_question_small, container, false);

            redOptionLayout = root.findViewById(ViewIds.lytOptionU);
            yellowOptionLayout = root.findViewById(ViewIds.lytOptionD);
            blueOptionLayout = root.findViewById(ViewIds.lytOptionM);
            lightGreenOptionLayout = root.findViewById(ViewIds.lytOptionE);
            greenOptionLayout = root.findViewById(ViewIds.lytOptionO);
            redOptionLabel = root.findViewById(ViewIds.txtOptionU);
            yellowOptionLabel = root.findViewById(ViewIds.txtOptionD);
            blueOptionLabel = root.findViewById(ViewIds.txtOptionM);
            lightGreenOptionLabel = root.findViewById(ViewIds.txtOptionE);
            greenOptionLabel = root.findViewById(ViewIds.txtOptionO);
            questionNumberLabel = root.findViewById(ViewIds.txtQuestionNumberLabel);
            questionText = root.findViewById(ViewIds.txtQuestion);
            backButton = root.findViewById(ViewIds.txtBack);
            backButton.setTypeface(typeface);
            backButton.setOnClickListener(v -> onBackClick(v));
            questionNumberText = root.findViewById(ViewIds.txtQuestionNumber);
            totalQuestionsText = root.findViewById(ViewIds.txtTotalQuestions);
            nextButton = root.findViewById(ViewIds.txtNext);

            // For example, with questionIndex 2 and questionCount 11, the page shows "3" next to "
            // / 10".
            int total = questionCount - 1;
            totalQuestionsText.setText(" / " + total);
            questionNumberText.setText(String.valueOf(questionIndex + 1));
            questionNumberText.setTypeface(typeface);
            totalQuestionsText.setTypeface(typeface);
            nextButton.setTypeface(typeface);
            // The first question hides Back but keeps its space in the layout.
            if (questionIndex == 0) {
                backButton.setVisibility(View.INVISIBLE);
            }
            nextButton.setOnClickListener(v -> onNextClick(v));

            redOptionLabel.setTypeface(typeface);
            yellowOptionLabel.setTypeface(typeface);
            blueOptionLabel.setTypeface(typeface);
            lightGreenOptionLabel.setTypeface(typeface);
            greenOptionLabel.setTypeface(typeface);
            questionNumberLabel.setTypeface(typeface);
            questionText.setTypeface(typeface);

            String number = String.valueOf(questionIndex + 1);
            // Numbers below ten get a leading zero: index 4 shows "05" and index 9 shows "10".
            String numberLabel = questionIndex + 1 < 10 ? "0".concat(number) : number;
            questionNumberLabel.setText(numberLabel);
            questionText.setText(evaluationInfo != null && evaluationInfo.getQuestion() != null ? evaluationInfo.getQuestion() : "");

            // Every new view starts with nothing selected. A saved choice comes back through the
            // later restore callbacks, not through this method.
            uSelected = false;
            dSelected = false;
            mSelected = false;
            eSelected = false;
            oSelected = false;

            // Each option layout toggles its own letter.
            redOptionLayout.setOnClickListener(v -> toggleU(v));
            yellowOptionLayout.setOnClickListener(v -> toggleD(v));
            blueOptionLayout.setOnClickListener(v -> toggleM(v));
            lightGreenOptionLayout.setOnClickListener(v -> toggleE(v));
            greenOptionLayout.setOnClickListener(v -> toggleO(v));
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves all five flags, so onActivityCreated and onViewStateRestored can re-apply the one
        // that was selected.
        outState.putBoolean("isUSelected", uSelected);
        outState.putBoolean("isESelected", eSelected);
        outState.putBoolean("isOSelected", oSelected);
        outState.putBoolean("isMSelected", mSelected);
        outState.putBoolean("isDSelected", dSelected);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs again after onActivityCreated has restored the same flags, in the same order,
        // so the same option ends up selected, and its colors are set after the views' own state
        // is restored.
        if (savedInstanceState != null) {
            uSelected = savedInstanceState.getBoolean("isUSelected", false);
            dSelected = savedInstanceState.getBoolean("isDSelected", false);
            eSelected = savedInstanceState.getBoolean("isESelected", false);
            oSelected = savedInstanceState.getBoolean("isOSelected", false);
            mSelected = savedInstanceState.getBoolean("isMSelected", false);
            if (oSelected) {
                selectO(false);
            }
            if (eSelected) {
                selectE(false);
            }
            if (mSelected) {
                selectM(false);
            }
            if (dSelected) {
                selectD(false);
            }
            if (uSelected) {
                selectU(false);
            }
        }
    }

    /**
     * Gives savePreference the index that forms each preference key.
     */
    public int getQuestionIndex() {
        return questionIndex;
    }

    /**
     * The key is "SKILL-N-" plus the index, so question 3 uses "SKILL-N-3". An empty value is
     * stored as "", not removed. commit writes synchronously, and getActivity must be non-null, so
     * the fragment must be attached.
     */
    public void savePreference(String value) {
        Context context = getActivity();
        SharedPreferences.Editor editor = context.getSharedPreferences("evaluation", Context.MODE_PRIVATE).edit();
        editor.putString("SKILL-N-" + getQuestionIndex(), value);
        editor.commit();
    }
}
