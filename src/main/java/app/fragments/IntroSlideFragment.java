/*
 * Builds one page of an intro slider. Page 0 is a start screen with five tappable images that
 * report the option indices 1 to 5 to the host activity. Pages 1 to 5 each show a title, a text
 * and an image, with back and next arrows that report the page number. The page number comes from
 * the constructor or from the "question_number" argument, and onCreate reads the argument so the
 * number survives re-creation. The host activity must implement IndexCallback, because onAttach
 * casts it and every click handler calls it. onCreateView chooses a layout by page number and
 * Android version, then applies an OpenSans typeface to every TextView under the content layout
 * while keeping each view's style.
 */
package app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import callbacks.IndexCallback;

import app.util.AppHelper;

public class IntroSlideFragment extends Fragment {
    /**
     * Set in onAttach and called by the click handlers without a null check, so the handlers need
     * the fragment to be attached first.
     */
    IndexCallback listener;
    /**
     * A value of 0 selects the start screen and 1 to 5 select content pages. Any other value
     * inflates the page layout but leaves its title, text and image as the layout defines them,
     * because the switch has no default case.
     */
    private int questionNumber = 0;
    private final String tag = IntroSlideFragment.class.getSimpleName();

    /**
     * The system recreates a page with this constructor; its number comes back from the
     * "question_number" argument in onCreate.
     */
    public IntroSlideFragment(){
    }

    /**
     * Sets the number directly but stores no argument. newInstance adds the argument so that the
     * number can be read back after re-creation.
     */
    public IntroSlideFragment(int question){
        this.questionNumber = question;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The current field is passed as the default, so a missing key keeps the constructor
            // value instead of resetting it to 0.
            questionNumber = getArguments().getInt("question_number", questionNumber);
        }
    }

    /**
     * Stores the number in both the field and the "question_number" argument, so onCreate restores
     * the same page when the system rebuilds the fragment.
     */
    public static IntroSlideFragment newInstance(int question) {
        IntroSlideFragment f = new IntroSlideFragment(question);
        Bundle b = new Bundle();
        b.putInt("question_number", question);
        f.setArguments(b);
        return f;
    }

    /**
     * Each of the five start-screen option handlers sends a fixed index from 1 to 5 to
     * onIndexSelected.
     */
    private void onOptionOneClicked(View v){
        listener.onIndexSelected(1);
    }

    private void onOptionTwoClicked(View v){
        listener.onIndexSelected(2);
    }

    private void onOptionThreeClicked(View v){
        listener.onIndexSelected(3);
    }

    private void onOptionFourClicked(View v){
        listener.onIndexSelected(4);
    }

    private void onOptionFiveClicked(View v){
        listener.onIndexSelected(5);
    }

    /**
     * Back and next both send the current page number and differ only in which callback they call:
     * onCountChanged for back, onIndexChanged for next.
     */
    private void onBackClicked(View v){
        listener.onCountChanged(questionNumber);
    }

    private void onNextClicked(View v){
        listener.onIndexChanged(questionNumber);
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is rethrown as a ClassCastException whose message includes the activity.
        try {
            listener = (IndexCallback)activity;
        } catch (Exception e) {
            throw new ClassCastException(activity
                    + " must implement OnHeadlineSelectedListener");
        }
    }


    /**
     * Used only for the legacy start layout. It loads six drawables into their image views through
     * Picasso, each view taken from root by id.
     */
    private void loadImages(View root) {

        final WeakReference<ImageView> imageManager = new WeakReference<ImageView>(root.findViewById(ViewIds.imageManager));
        Picasso.with(root.getContext()).load(DrawableIds.introManager)
                .into(imageManager.get());

        final WeakReference<ImageView> imageWorker = new WeakReference<ImageView>(root.findViewById(ViewIds.imageWorker));
        Picasso.with(root.getContext())
                .load(DrawableIds.introWorker)
                .into(imageWorker.get());

        final WeakReference<ImageView> imageCEO = new WeakReference<ImageView>(root.findViewById(ViewIds.imageCeo));
        Picasso.with(root.getContext())
                .load(DrawableIds.introCeo)
                .into(imageCEO.get());

        final WeakReference<ImageView> imageNonemployee = new WeakReference<ImageView>(root.findViewById(ViewIds.imageNonemployee));
        Picasso.with(root.getContext())
                .load(DrawableIds.introNonemployee)
                .into(imageNonemployee.get());

        final WeakReference<ImageView> imageAll = new WeakReference<ImageView>(root.findViewById(ViewIds.imageAll));
        Picasso.with(root.getContext())
                .load(DrawableIds.introAll)
                .into(imageAll.get());

        final WeakReference<ImageView> imageExit = new WeakReference<ImageView>(root.findViewById(ViewIds.imageExit));
        Picasso.with(root.getContext())
                .load(DrawableIds.introExit)
                .into(imageExit.get());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root;

        // The typeface is created on every onCreateView call. It needs an attached activity for
        // getAssets.
        Typeface fontFace = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");

        if (questionNumber == 0){
            // The choice is made once and used for both the layout and the employee image. For
            // example, API 26 gets the legacy layout, the legacy drawable and the loadImages call,
            // while API 28 gets introStart and no loadImages call.
            int introDrawable = Build.VERSION.SDK_INT <= Build.VERSION_CODES.O ? DrawableIds.introEmployeeLegacy : DrawableIds.introEmployee;

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O){
                root = (ViewGroup) inflater.inflate(LayoutIds.introStartLegacy, container, false);
                loadImages(root);
            } else {
                root = (ViewGroup) inflater.inflate(LayoutIds.introStart, container, false);
            }



            // The employee image is loaded in both layouts. The other five views are looked up
            // here only so click listeners can be attached to them.
            final WeakReference<ImageView> imageEmployee = new WeakReference<ImageView>(root.findViewById(ViewIds.imageEmployee));
            Picasso.with(inflater.getContext())
                    .load(introDrawable)
                    .into(imageEmployee.get());

            final WeakReference<ImageView> imageWorker = new WeakReference<ImageView>(root.findViewById(ViewIds.imageWorker));

            final WeakReference<ImageView> imageCEO = new WeakReference<ImageView>(root.findViewById(ViewIds.imageCeo));

            final WeakReference<ImageView> imageNonemployee = new WeakReference<ImageView>(root.findViewById(ViewIds.imageNonemployee));

            final WeakReference<ImageView> imageAll = new WeakReference<ImageView>(root.findViewById(ViewIds.imageAll));

            final WeakReference<ImageView> imageExit = new WeakReference<ImageView>(root.findViewById(ViewIds.imageExit));

            ((TextView) root.findViewById(ViewIds.introLead)).setTypeface(fontFace, Typeface.BOLD);


            // The mapping is worker to 1, CEO to 2, nonemployee to 3, all to 4 and exit to 5.
            imageWorker.get().setOnClickListener(x -> onOptionOneClicked(x));
            imageCEO.get().setOnClickListener(x -> onOptionTwoClicked(x));
            imageNonemployee.get().setOnClickListener(x -> onOptionThreeClicked(x));
            imageAll.get().setOnClickListener(x -> onOptionFourClicked(x));
            imageExit.get().setOnClickListener(x -> onOptionFiveClicked(x));

        } else {
            // Used for every page number other than 0, including values outside 1 to 5.
            root = (ViewGroup) inflater.inflate(LayoutIds.introPage, container, false);

            final RelativeLayout front = root.findViewById(ViewIds.frontLayout);

            // Raises the front layout only when this layout has one. Any exception from
            // bringToFront is logged, not thrown, so the page still builds.
            if (front != null){
                try {
                    front.bringToFront();
                } catch (Exception e) {
                    Log.d(tag, "Error "+e);
                }
            }

            final RelativeLayout hideFlag = root.findViewById(ViewIds.flagLayout);
            final TextView introLeadFull = root.findViewById(ViewIds.introLeadFull);
            final TextView introIntroFull = root.findViewById(ViewIds.introIntroFull);
            final WeakReference<ImageView> introImage = new WeakReference<ImageView>(root.findViewById(ViewIds.introImage));
            final WeakReference<ImageView> sliderBack = new WeakReference<ImageView>(root.findViewById(ViewIds.sliderBack));
            final WeakReference<ImageView> sliderNext = new WeakReference<ImageView>(root.findViewById(ViewIds.sliderNext));

            sliderBack.get().setOnClickListener(v -> onBackClicked(v));
            sliderNext.get().setOnClickListener(v -> onNextClicked(v));

            // Text sizes depend on the smallest screen width in dp. Exactly 360 gives 24 and 14.
            // Anything wider gives 28 and 18, so 411 gives 28 and 18. Anything narrower, such as
            // 320, keeps the sizes set in the layout.
            double screenWidth = AppHelper.getSmallestScreenWidthDp(getActivity().getWindowManager());


            if (screenWidth == 360){
                introLeadFull.setTextSize(24);
                introIntroFull.setTextSize(14);
            }
            else if (screenWidth > 360){
                introLeadFull.setTextSize(28);
                introIntroFull.setTextSize(18);
            }

            introLeadFull.setTextColor(ContextCompat.getColor(introLeadFull.getContext(), ColorIds.introTitle));
            // The bold style set here survives the font loop at the end, which reads each view's
            // style. For this title that becomes OpenSans in BOLD.
            introLeadFull.setTypeface(null, Typeface.BOLD);

            // Cases 1 to 4 only set the title, the text and the image.
            switch (questionNumber){
                case 1:

                    introLeadFull.setText(StringIds.introPage1Title);
                    introIntroFull.setText(StringIds.introPage1Text);
                    Picasso.with(introIntroFull.getContext())
                            .load(DrawableIds.introPage1Image)
                            .into(introImage.get())
                    ;
                    break;
                case 2:
                    introLeadFull.setText(StringIds.introPage2Title);
                    introIntroFull.setText(StringIds.introPage2Text);
                    Picasso.with(introIntroFull.getContext())
                            .load(DrawableIds.introPage2Image)
                            .into(introImage.get())
                    ;
                    break;
                case 3:
                    introLeadFull.setText(StringIds.introPage3Title);
                    introIntroFull.setText(StringIds.introPage3Text);
                    Picasso.with(introIntroFull.getContext())
                            .load(DrawableIds.introPage3Image)
                            .into(introImage.get())
                    ;
                    break;
                case 4:
                    introLeadFull.setText(StringIds.introPage4Title);
                    introIntroFull.setText(StringIds.introPage4Text);
                    Picasso.with(introIntroFull.getContext())
                            .load(DrawableIds.introPage4Image)
                            .into(introImage.get())
                    ;
                    break;
                case 5:

                    // The flag layout is hidden only on page 5. INVISIBLE keeps its space in the
                    // layout.
                    hideFlag.setVisibility(View.INVISIBLE);
                    introLeadFull.setText(StringIds.introPage5Title);
                    introIntroFull.setText(StringIds.introPage5Text);
                    Picasso.with(introIntroFull.getContext())
                            .load(DrawableIds.introPage5Image)
                            .into(introImage.get())
                    ;
            }
        }

        // apply the font to every text view while keeping each one's style
        ArrayList<View> views = AppHelper.flattenViews(root.findViewById(ViewIds.contentLayout));

        // Only TextView instances, including subclasses, get the font. The style is read before
        // the typeface is replaced, so a bold or italic view keeps that style.
        for(View v: views)
        {
            if (v instanceof TextView)
            {
                Typeface typeface = ((TextView) v).getTypeface();
                ((TextView)v).setTypeface(fontFace, typeface.getStyle());
            }
        }


        // Both branches reach this point, so the font loop runs for the start screen and for
        // content pages alike.
        return root;
    }

}
