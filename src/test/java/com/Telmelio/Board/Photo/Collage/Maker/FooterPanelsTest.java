/*
 * Checks the editor's footer panels and native ads. choose() opens a panel by its icon, measures
 * and lays out the shared horizontal list by hand at 2000 by 72 pixels so that view holders exist,
 * and clicks one item. Each test reads rendered collage pixels to see which background, colour or
 * pin was applied. It also checks that closing a panel or pressing back restores the main menu.
 * Ads are set on CmsManager before the editor starts and cleared after each test.
 */
package com.Telmelio.Board.Photo.Collage.Maker;

import static com.Telmelio.Board.Photo.Collage.Maker.Collage.RED;
import static com.Telmelio.Board.Photo.Collage.Maker.Collage.collage;
import static com.Telmelio.Board.Photo.Collage.Maker.Collage.editorWith;
import static com.Telmelio.Board.Photo.Collage.Maker.Collage.picture;
import static com.Telmelio.Board.Photo.Collage.Maker.Collage.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.artstudio.greeting.creator.R;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.data.ads.NativeAdItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/**
 * Native graphics mode lets pixel() see the drawn background and pins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FooterPanelsTest
{
    @After
    public void noAds()
    {
        // Clears the ad list so that ads set by one test never reach the next.
        CmsManager.setNativeAds("native", null);
    }

    private static void choose(EditorActivity editor, int panelIcon, int position)
    {
        editor.findViewById(panelIcon).performClick();
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.bgListViewH);
        // Without a measure and layout pass the list has no view holders, and
        // findViewHolderForAdapterPosition returns null; the 2000 pixel width leaves room for
        // every position used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(72, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 72);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void assertMainMenu(EditorActivity editor)
    {
        assertEquals(View.VISIBLE, editor.findViewById(R.id.saveI).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.shareI).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.bgsContainerR).getVisibility());
    }

    @Test
    public void backgroundColourAndPinPanelsChangeTheCollage() throws Exception
    {
        EditorActivity editor = editorWith(picture("a.png", RED, RED));
        View collage = collage(editor);
        int x = collage.getWidth() / 2, y = collage.getHeight() / 2;

        choose(editor, R.id.bgI, 1);
        // While a panel is open, the save icon is hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.saveI).getVisibility());
        // The point at (2, 2) lies outside the picture, so it shows the chosen background.
        assertEquals(0xFFB3E5FC, pixel(collage, 2, 2));
        editor.findViewById(R.id.closeI).performClick();
        assertMainMenu(editor);

        choose(editor, R.id.bgColorI, 2);
        assertEquals(0xFFE53935, pixel(collage, 2, 2));

        choose(editor, R.id.pinsI, 0);
        // Pin 0 is drawn over the picture at the collage centre.
        assertEquals(0xFFD50000, pixel(collage, x, y));
        // Back closes the open panel instead of leaving the editor.
        editor.onBackPressed();
        assertMainMenu(editor);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void nativeAdsTakeEveryThirdSlotAndTheFooter() throws Exception
    {
        ArrayList<NativeAdItem> ads = new ArrayList<NativeAdItem>();
        ads.add(new NativeAdItem("A long title of a native ad", "Install", "drawable://" + R.drawable.loading));
        CmsManager.setNativeAds("native", ads);
        EditorActivity editor = editorWith(picture("a.png", RED, RED));

        View footerAd = editor.findViewById(R.id.nativeInList);
        assertEquals(View.VISIBLE, footerAd.getVisibility());
        // The title is cut to its first 20 characters plus an ellipsis.
        assertEquals("A long title of a na\u2026", ((TextView) footerAd.findViewById(R.id.txtNativeAdTitle)).getText().toString());
        assertEquals("Install", ((TextView) footerAd.findViewById(R.id.txtNativeAdButtonTitle)).getText().toString());

        choose(editor, R.id.bgI, 3);
        RecyclerView.Adapter adapter = ((RecyclerView) editor.findViewById(R.id.bgListViewH)).getAdapter();
        // With the ad in the list there are four items, and the one at index 2 is the ad view type
        // 1; position 3, picked above, is therefore a background that comes after the ad.
        assertEquals(4, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals(0xFFC8E6C9, pixel(collage(editor), 2, 2));
    }
}
