/*
 * Lays out word candidates as rows of up to four slots in a scrolling panel. The constructor
 * copies the list, takes the screen width and a row height of a quarter of the keyboard view's
 * height, then buildRows packs the words into rows by length and pads them to at least four rows.
 * getView fills one row with one to four texts whose widths are quarters or halves of the screen
 * width, with 2-pixel divider views between them. Tapping a text finds its index in the full
 * candidate list and passes it to inputView.showSuggestionStrip.
 */
package com.vellaria.simplekeyboard.candidate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.InputView;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CandidateAdapter extends BaseAdapter {
    private ArrayList<String> candidates = new ArrayList<>();
    /**
     * Each entry holds the words of one row, at most four, in candidate order; buildRows is the
     * only method that adds to it.
     */
    private LinkedList<ArrayList<String>> rows = new LinkedList<>();
    private LayoutInflater inflater;
    private int rowCount;
    /**
     * Zero, so the strict lower bound keeps empty words out of every range.
     */
    private int minLength = 0;
    /**
     * Lengths in characters that decide slot cost: (minLength, shortLimit) costs 1, [shortLimit,
     * mediumLimit) costs 2, [mediumLimit, longLimit) costs 3, and [longLimit, extraLongLimit)
     * fills a row. Empty words and words of extraLongLimit or more match no range and are left out
     * of the rows.
     */
    private int shortLimit = 6;
    private int mediumLimit = 14;
    private int longLimit = 20;
    private int extraLongLimit = 30;
    private final InputView inputView;
    /**
     * Read once at construction; if the keyboard view has not been laid out yet, getHeight returns
     * 0 and the rows get zero height.
     */
    private int rowHeight = 0;
    private int screenWidth = 0;
    private int textColor;

    public CandidateAdapter(List<String> candidates, InputView inputView, int color) {
        this.textColor = color;
        rowHeight = inputView.findViewById(R.id.keyboard_view).getHeight() / 4;
        screenWidth = DisplayUtils.getScreenWidth(inputView.getContext());
        this.candidates.clear();
        this.candidates.addAll(candidates);
        // buildRows runs after the copy because it reads candidates, and it needs at least one
        // candidate, since the first word picks the length limits.
        rowCount = buildRows();
        inflater = LayoutInflater.from(inputView.getContext());
        this.inputView = inputView;
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int pos) {
        return rows.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CandidateViewHolder holder = null;
        if (view == null) {
            holder = new CandidateViewHolder();
            view = inflater.inflate(R.layout.foto_candidateitem_layout, null);
            holder.firstText = (TextView) view.findViewById(R.id.tv_one);
            holder.firstText.setTextColor(textColor);
            holder.secondText = (TextView) view.findViewById(R.id.tv_two);
            holder.secondText.setTextColor(textColor);
            holder.thirdText = (TextView) view.findViewById(R.id.tv_three);
            holder.thirdText.setTextColor(textColor);
            holder.fourthText = (TextView) view.findViewById(R.id.tv_four);
            holder.fourthText.setTextColor(textColor);
            holder.spiceOne = (TextView) view.findViewById(R.id.candidate_spice_one);
            holder.spiceTwo = (TextView) view.findViewById(R.id.candidate_spice_two);
            holder.spiceThree = (TextView) view.findViewById(R.id.candidate_spice_three);
            holder.firstText.setOnClickListener(clickListener);
            holder.secondText.setOnClickListener(clickListener);
            holder.thirdText.setOnClickListener(clickListener);
            holder.fourthText.setOnClickListener(clickListener);

            view.setTag(holder);
        } else {
            holder = (CandidateViewHolder) view.getTag();
        }

        // This local holds only this row's words and hides the full list field of the same name,
        // which the click listener still reads.
        ArrayList<String> candidates = rows.get(position);


        // The size of the row picks the layout; the one-word filler rows from buildRows take the
        // single-word branch.
        switch(rows.get(position).size()) {
            // Covers four words, the most buildRows puts in a row. The first three texts are a
            // quarter width less 2 pixels to leave room for the dividers, so on a 1080-pixel
            // screen three 268-pixel texts, one 270-pixel text and three 2-pixel dividers add up
            // to 1080.
            default:
                holder.firstText.setVisibility(View.VISIBLE);
                holder.secondText.setVisibility(View.VISIBLE);
                holder.thirdText.setVisibility(View.VISIBLE);
                holder.fourthText.setVisibility(View.VISIBLE);
                holder.firstText.setText(candidates.get(0));
                holder.secondText.setText(candidates.get(1));
                holder.thirdText.setText(candidates.get(2));
                holder.fourthText.setText(candidates.get(3));
                holder.firstText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4 - 2, rowHeight));
                holder.secondText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4 - 2, rowHeight));
                holder.thirdText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4 - 2, rowHeight));
                holder.fourthText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, rowHeight));

                holder.spiceOne.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
                holder.spiceTwo.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
                holder.spiceThree.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));

                holder.spiceOne.setVisibility(View.VISIBLE);
                holder.spiceTwo.setVisibility(View.VISIBLE);
                holder.spiceThree.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.firstText.setVisibility(View.VISIBLE);
                holder.secondText.setVisibility(View.VISIBLE);
                holder.thirdText.setVisibility(View.VISIBLE);
                holder.fourthText.setVisibility(View.GONE);
                holder.firstText.setText(candidates.get(0));
                holder.secondText.setText(candidates.get(1));
                holder.thirdText.setText(candidates.get(2));

                int lengthOne = candidates.get(0).length();
                int lengthTwo = candidates.get(1).length();
                int lengthThree = candidates.get(2).length();
                // The loop uses <=, so on equal lengths the later word sets maxLength, but the
                // branches test the first word first: lengths 7, 7, 3 give the first text half the
                // row, while lengths 5, 7, 7 give it to the second.
                int maxLength = lengthOne;
                for (int i = 1; i < 3; i++) {
                    if (maxLength <= candidates.get(i).length())
                        maxLength = candidates.get(i).length();
                }
                // The longest candidate gets half of the row
                if (maxLength == lengthOne) {
                    holder.firstText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2 - 2, rowHeight));
                    holder.secondText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4 - 2, rowHeight));
                    holder.thirdText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, rowHeight));
                } else if (maxLength == lengthTwo) {
                    holder.firstText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4 - 2, rowHeight));
                    holder.secondText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2 - 2, rowHeight));
                    holder.thirdText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, rowHeight));
                } else {
                    holder.firstText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4 - 2, rowHeight));
                    holder.secondText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4 - 2, rowHeight));
                    holder.thirdText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, rowHeight, screenWidth / 2));
                }
                // Two dividers separate three texts; the third is hidden so that a cell recycled
                // from a four-word row drops it.
                holder.spiceOne.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
                holder.spiceTwo.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));

                holder.spiceOne.setVisibility(View.VISIBLE);
                holder.spiceTwo.setVisibility(View.VISIBLE);
                holder.spiceThree.setVisibility(View.GONE);

                break;
            case 2:

                holder.firstText.setVisibility(View.VISIBLE);
                holder.secondText.setVisibility(View.VISIBLE);
                holder.thirdText.setVisibility(View.GONE);
                holder.fourthText.setVisibility(View.GONE);
                holder.firstText.setText(candidates.get(0));
                holder.secondText.setText(candidates.get(1));

                // The first word's length sets the split, using the same ranges as buildRows:
                // below shortLimit it gets a quarter and its partner three quarters, from
                // shortLimit to below mediumLimit the row is split in half, and anything longer
                // takes three quarters. With the default limits and a 1080-pixel screen, "hello"
                // (5) gets 268 pixels and its partner 810.
                int firstLength = candidates.get(0).length();
                int secondLength = candidates.get(1).length();
                if (firstLength > minLength && firstLength < shortLimit) {
                    holder.firstText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4 - 2, rowHeight));
                    holder.secondText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 3 / 4, rowHeight));

                } else if (firstLength >= shortLimit && firstLength < mediumLimit) {
                    holder.firstText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2 - 2, rowHeight));
                    holder.secondText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, rowHeight));
                } else {
                    holder.firstText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 3 / 4 - 2, rowHeight));
                    holder.secondText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, rowHeight));
                }

                holder.spiceOne.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));

                holder.spiceOne.setVisibility(View.VISIBLE);
                holder.spiceTwo.setVisibility(View.GONE);
                holder.spiceThree.setVisibility(View.GONE);

                break;
            // A single word, including each filler row holding " " or "", spans the whole width
            // with no dividers.
            case 1:
                holder.firstText.setVisibility(View.VISIBLE);
                holder.secondText.setVisibility(View.GONE);
                holder.thirdText.setVisibility(View.GONE);
                holder.fourthText.setVisibility(View.GONE);
                holder.firstText.setText(candidates.get(0));
                holder.firstText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, rowHeight));
                holder.spiceOne.setVisibility(View.GONE);
                holder.spiceTwo.setVisibility(View.GONE);
                holder.spiceThree.setVisibility(View.GONE);

                break;
            // An empty row appears when buildRows opened a last row but every remaining candidate
            // fell outside the length ranges; it shows as a blank full-width text.
            case 0:
                holder.firstText.setVisibility(View.VISIBLE);
                holder.secondText.setVisibility(View.GONE);
                holder.thirdText.setVisibility(View.GONE);
                holder.fourthText.setVisibility(View.GONE);
                holder.firstText.setText("");
                holder.firstText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, rowHeight));
                holder.spiceOne.setVisibility(View.GONE);
                holder.spiceTwo.setVisibility(View.GONE);
                holder.spiceThree.setVisibility(View.GONE);

                break;
        }

        return view;
    }

    /**
     * Returns false for null or whitespace-only text, true when a char lies in the CJK range
     * U+4E00 to U+9FA5.
     */
    private boolean containsChinese(String str) {
        if (str == null || "".equals(str.trim())) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) >= '一' && str.charAt(i) <= '\u9fa5') {
                return true;
            }
        }
        return false;
    }

    // Packs the candidates into rows of four slots; longer words take more slots
    private int buildRows() {
        // When the first word holds CJK text, shorter limits apply to every word: 1–3 characters
        // cost one slot, 4–6 two, 7–9 three, and 10–13 fill a row.
        if (containsChinese(candidates.get(0))) {
            shortLimit = 4;
            mediumLimit = 7;
            longLimit = 10;
            extraLongLimit = 14;
        }
        int rowNum = 0;
        // Counts the free slots in the open row; it goes back to 4 whenever a row closes.
        int spaceNum = 4;
        int totalWord = candidates.size();
        boolean rowOpen = false;
        ArrayList<String> row = null;
        // Worked example with the default limits: "hi" and "hello" take one slot each, leaving 2;
        // "wonderful" (9) costs two and closes the first row; "ok" opens a second row, which is
        // added after the loop; padding then adds two filler rows to reach four.
        for (int i = 0; i < totalWord; i++) {
            if (!rowOpen) {
                row = new ArrayList<String>();
                rowOpen = true;
            }
            // A word whose length is zero, or at least extraLongLimit, matches no branch and is
            // skipped, leaving spaceNum and any open row as they were.
            int len = candidates.get(i).length();
            switch (spaceNum) {
                case 4:
                    if (len > minLength && len < shortLimit) {
                        row.add(candidates.get(i));
                        spaceNum--;
                    } else if (len >= shortLimit && len < mediumLimit) {
                        row.add(candidates.get(i));
                        spaceNum -= 2;
                    } else if (len >= mediumLimit && len < longLimit) {
                        row.add(candidates.get(i));
                        spaceNum -= 3;
                    } else if (len >= longLimit && len < extraLongLimit) {
                        row.add(candidates.get(i));
                        rows.add(row);
                        rowOpen = false;
                        rowNum++;
                        spaceNum = 4;
                    }
                    break;
                case 3:
                    if (len > minLength && len < shortLimit) {
                        row.add(candidates.get(i));
                        spaceNum--;
                    } else if (len >= shortLimit && len < mediumLimit) {
                        row.add(candidates.get(i));
                        spaceNum -= 2;
                    } else if (len >= mediumLimit && len < longLimit) {
                        row.add(candidates.get(i));
                        rows.add(row);
                        rowOpen = false;
                        rowNum++;
                        spaceNum = 4;
                    } else if (len >= longLimit && len < extraLongLimit) {
                        rows.add(row);
                        rowOpen = false;
                        rowNum++;
                        spaceNum = 4;
                        i -= 1;
                    }
                    break;
                case 2:
                    if (len > minLength && len < shortLimit) {
                        row.add(candidates.get(i));
                        spaceNum--;
                    } else if (len >= shortLimit && len < mediumLimit) {
                        row.add(candidates.get(i));
                        rows.add(row);
                        rowOpen = false;
                        rowNum++;
                        spaceNum = 4;
                    } else if (len >= mediumLimit && len < longLimit) {
                        rows.add(row);
                        rowOpen = false;
                        rowNum++;
                        spaceNum = 4;
                        i -= 1;
                    } else if (len >= longLimit && len < extraLongLimit) {
                        rows.add(row);
                        rowOpen = false;
                        rowNum++;
                        spaceNum = 4;
                        i -= 1;
                    }
                    break;
                case 1:
                    if (len > minLength && len < shortLimit) {
                        row.add(candidates.get(i));
                        rows.add(row);
                        rowOpen = false;
                        rowNum++;
                        spaceNum = 4;
                    } else if (len >= shortLimit && len < mediumLimit) {
                        rows.add(row);
                        rowOpen = false;
                        rowNum++;
                        spaceNum = 4;
                        i -= 1;
                    } else if (len >= mediumLimit && len < longLimit) {
                        rows.add(row);
                        rowOpen = false;
                        rowNum++;
                        spaceNum = 4;
                        i -= 1;
                    } else if (len >= longLimit && len < extraLongLimit) {
                        rows.add(row);
                        rowOpen = false;
                        rowNum++;
                        spaceNum = 4;
                        i -= 1;
                    }
                    break;
            }
        }

        // A row still open after the loop is added here; it can be empty, which getView's size-0
        // branch handles.
        if (rowOpen) {
            rows.add(row);
            rowNum++;
        }
        // Pad with filler rows so there are at least four rows
        if (rowNum < 4) {
            switch (rowNum) {
                // Two rows get two fillers holding a space, three rows get one filler holding an
                // empty string, and fewer rows get empty-string fillers up to four; each filler is
                // a one-word row.
                case 2:
                    for (int i = 0; i < 2; i++) {
                        row = new ArrayList<String>();
                        row.add(" ");
                        rows.add(row);
                        rowNum++;
                    }
                    break;
                case 3:
                    row = new ArrayList<String>();
                    row.add("");
                    rows.add(row);
                    rowNum++;
                    break;
                default:
                    for (int i = rowNum; i < 4; i++) {
                        row = new ArrayList<String>();
                        row.add("");
                        rows.add(row);
                        rowNum++;
                    }
                    break;
            }
        }

        // Matches rows.size(), because every rows.add above is paired with rowNum++.
        return rowNum;
    }

    /**
     * The four texts show a row's words, and the three spice views serve as the 2-pixel dividers
     * between them.
     */
    public final class CandidateViewHolder {
        TextView firstText;
        TextView secondText;
        TextView thirdText;
        TextView fourthText;
        TextView spiceOne;
        TextView spiceTwo;
        TextView spiceThree;

    }

    /**
     * The tapped text is looked up in the full candidate list, so a repeated word resolves to its
     * first index, and text that matches no candidate, as in a filler row, gives -1.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView selected = (TextView) view;
            inputView.showSuggestionStrip(candidates.indexOf(selected.getText().toString()));
        }
    };

}
