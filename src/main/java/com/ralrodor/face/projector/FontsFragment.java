/*
 * Shows a list of bundled fonts, each row previewing "ABCDEF" in its font beside a radio button.
 * Tapping a row loads that font from the app assets, stores it in selectedTypeface and reports it
 * to the hosting context, which must implement FontListener. Font 0 is chosen and reported as soon
 * as the activity is created. A row position indexes both fontFiles and previewTexts, and the list
 * length comes from previewTexts, so the two arrays must stay the same length.
 */
package com.ralrodor.face.projector;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FontsFragment extends Fragment {

    private FontListener fontListener;
    public Typeface selectedTypeface;
    /**
     * File names under the assets "fonts/" folder, in list order; position i of the list loads
     * fontFiles[i].
     */
    private static String[] fontFiles = {
            "AlexBrush-Regular.ttf", "actionj.ttf", "barbatrick.ttf", "BRICK.TTF", "BroadcastTitling.ttf", "Casper.ttf", "chant.ttf",
            "CHLORINR.TTF", "ChopinScript.ttf", "DancingScript-Bold.otf", "earwig factory rg.ttf", "Eutemia.ttf", "glazkrak.ttf", "giant tigers.ttf",
            "HOMOARAK.TTF", "GreatVibes-Regular.ttf", "If.ttf", "induction.ttf", "James Almacen.ttf", "LittleLordFontleroyNF.ttf"
    };
    private String[] previewTexts = {"ABCDEF", "ABCDEF", "ABCDEF", "ABCDEF", "ABCDEF", "ABCDEF", "ABCDEF",
            "ABCDEF", "ABCDEF", "ABCDEF", "ABCDEF", "ABCDEF", "ABCDEF", "ABCDEF", "ABCDEF", "ABCDEF",
            "ABCDEF", "ABCDEF", "ABCDEF", "ABCDEF"};

    public interface FontListener {
        public void onFontSelected(Typeface tf);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // fontListener must already be set by onAttach here, because the first font is reported
        // to the listener straight away.
        selectFont(0);
    }

    /**
     * Loads a new Typeface from assets on every call; a missing file makes createFromAsset throw.
     */
    private void selectFont(int position) {
        selectedTypeface = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/" + fontFiles[position]);
        fontListener.onFontSelected(selectedTypeface);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement FontListener; selectFont relies
        // on this having run.
        this.fontListener = (FontListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.font_tab, container, false);
        ListView listview = view.findViewById(R.id.listview);
        listview.setAdapter(new FontAdapter());
        return view;
    }


    /**
     * Drives the radio buttons from selectedPosition: each tap stores the position and calls
     * notifyDataSetChanged, so every visible row is rebuilt with only the chosen row checked.
     */
    public class FontAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        RadioButton selectedButton;
        int initialPosition = 0;
        int selectedPosition = 0;

        FontAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return previewTexts.length;
        }


        @Override
        public String getItem(int i) {
            return previewTexts[i];
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0.
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call instead of reusing convertView, so click
            // listeners and typefaces never carry over between positions; each call also loads the
            // row's typeface from assets.
            convertView = inflater.inflate(R.layout.layout, parent, false);
            TextView fontPreview = convertView.findViewById(R.id.check1);
            final RadioButton radioButton = convertView.findViewById(R.id.radiobutton);
            if (position == initialPosition)
                radioButton.setChecked(true);
            else
                radioButton.setChecked(false);
            radioButton.setTag(previewTexts[position]);
            // This check overrides the initialPosition check above, so selectedPosition alone
            // decides which button ends up checked.
            if (selectedPosition == position) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            fontPreview.setText(previewTexts[position]);
            View touchView = convertView.findViewById(R.id.touch);
            touchView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // selectedButton is only recorded on the first tap; on later taps the visible
                    // check state is redrawn from selectedPosition by notifyDataSetChanged.
                    if (selectedButton != null) {
                        selectedButton.setChecked(false);
                    } else {
                        selectedButton = radioButton;
                        radioButton.setChecked(true);
                    }

                    selectedPosition = position;
                    selectFont(position);
                    notifyDataSetChanged();
                }
            });
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/" + fontFiles[position]);
            fontPreview.setTypeface(tf);
            return convertView;
        }

    }

}
