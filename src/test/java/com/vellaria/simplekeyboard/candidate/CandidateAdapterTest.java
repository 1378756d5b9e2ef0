/*
 * Robolectric test of the candidate list adapter with four Hangul suggestions, hosted by the real
 * inflated input view.
 */
package com.vellaria.simplekeyboard.candidate;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.android.inputmethod.latin.InputView;
import com.vellaria.simplekeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CandidateAdapterTest {

    @Test
    public void oneRowOfHangulIsPaddedToFourRowsWithoutStrayDividers() {
        InputView inputView = (InputView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.input_view, null);
        // Five Hangul letters are a short word: Hangul is no CJK ideograph.
        CandidateAdapter adapter = new CandidateAdapter(
                Arrays.asList("가나다라마", "가나다라바", "가나다라사", "가나다라아"), inputView, 0);
        // All four words fit in row 0, yet the count is four, so rows 1 to 3 are filler.
        assertEquals(4, ((List<?>) adapter.getItem(0)).size());
        assertEquals(4, adapter.getCount());
        ListView list = new ListView(inputView.getContext());
        View row = adapter.getView(0, null, list);
        // A full row shows its third divider.
        assertEquals(View.VISIBLE, row.findViewById(R.id.candidate_spice_three).getVisibility());
        // A filler row drawn in the recycled view shows none of the dividers.
        adapter.getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.candidate_spice_one).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.candidate_spice_three).getVisibility());
    }
}
