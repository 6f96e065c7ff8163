/*
 * Robolectric tests for the screen shown after a picture is saved. open writes a 30x20 blue PNG to
 * DCIM/Braces/Photo_1.png and starts ShareImageActivity with that path in the "uri" extra. The
 * tests click buttons and dialog buttons, then read started intents, dialog messages, preferences,
 * drawables and visibilities from shadows. press calls Flow.idle after each dialog click before
 * the test looks for the next dialog or intent. The feedBack preference set in one open carries
 * over to the next open in the same test, and the rating panel test relies on that.
 */
package com.torrolin.braces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.inhouse.adslibrary.MoreAppAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {

    // The share screen as the save opens it, on a PNG in DCIM/Braces.
    private static ShareImageActivity open() throws Exception {
        // Flow.dcim gives the DCIM folder, and mkdirs creates Braces under it when absent.
        File dir = new File(Flow.dcim(), "Braces");
        dir.mkdirs();
        File file = new File(dir, "Photo_1.png");
        // The share test reads this bitmap's PNG bytes back through the provider and compares
        // their count.
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path goes in as a plain string, not a Uri; the share test turns it back into a file
        // with Uri.parse.
        Intent intent = new Intent().putExtra("uri", file.getPath());
        return Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Flow.idle();
    }

    /**
     * Takes the next started intent, checks it is a view action, and returns it for further
     * checks.
     */
    private static Intent nextView(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    @Test
    public void shareSendsTheSavedPictureThroughTheProvider() throws Exception {
        ShareImageActivity share = open();
        assertNotNull(((ImageView) share.findViewById(R.id.image)).getDrawable());
        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must end with the app's store details id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.torrolin.braces"));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider maps the file under external storage to its external path, so
        // DCIM/Braces/Photo_1.png keeps its relative path inside the content Uri.
        assertEquals("content://com.torrolin.braces.provider/external/DCIM/Braces/Photo_1.png", stream.toString());
        // a share target reads the PNG through the Uri
        File file = new File(Uri.parse(share.getIntent().getStringExtra("uri")).getPath());
        try (InputStream in = share.getContentResolver().openInputStream(stream)) {
            // Reading through the provider yields as many bytes as the file on disk holds.
            assertEquals(file.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void rateUsYesOpensTheStoreNoAsksForSuggestions() throws Exception {
        ShareImageActivity share = open();
        share.findViewById(R.id.btn_rate).performClick();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // Yes on the rate dialog opens this package's store page.
        press(rate, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.torrolin.braces",
                nextView(share).getDataString());

        share.findViewById(R.id.btn_rate).performClick();
        // No on the rate dialog opens a suggestions dialog. Its yes sends a mail to email_id with
        // an empty cc and a subject.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog suggestions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(share.getString(R.string.sugg_msg), shadowOf(suggestions).getMessage().toString());
        press(suggestions, DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith(share.getString(R.string.email_id) + "?cc=&subject="));

        // no to suggestions: only the ad step, which serves nothing here
        share.findViewById(R.id.btn_rate).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // After the two noes, the activity has started nothing, and the last dialog is closed.
        assertNull(shadowOf(share).getNextStartedActivity());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void moreAppsHomeAndBack() throws Exception {
        ShareImageActivity share = open();
        share.findViewById(R.id.btn_more).performClick();
        // More apps opens the developer page named by dev_name.
        assertEquals("https://play.google.com/store/apps/developer?id=" + share.getString(R.string.dev_name),
                nextView(share).getDataString());

        share.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home starts MainActivity with CLEAR_TOP and finishes this screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(share.isFinishing());

        // A fresh screen is needed for back, since home finished the previous one. Back sets
        // RESULT_OK and finishes.
        share = open();
        share.findViewById(R.id.btn_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());
    }

    @Test
    public void ratingPanelMarksTheChoiceAndItsTabSendsFeedback() throws Exception {
        ShareImageActivity share = open();
        // Bad swaps in the selected bad icon and keeps good on its plain icon. It also colours the
        // bad label green and the good label white, and shows the bad tab in place of the
        // instructions.
        share.findViewById(R.id.lay_bad).performClick();
        assertEquals(R.drawable.bad_2, shadowOf(share.findViewById(R.id.img_b).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.good, shadowOf(share.findViewById(R.id.img_g).getBackground()).getCreatedFromResId());
        assertEquals(share.getColor(R.color.green), ((TextView) share.findViewById(R.id.txt_b)).getCurrentTextColor());
        assertEquals(share.getColor(R.color.white), ((TextView) share.findViewById(R.id.txt_g)).getCurrentTextColor());
        assertEquals(View.VISIBLE, share.findViewById(R.id.lay_UseBad).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.lay_instructions).getVisibility());

        // The tab stores feedBack as true in the default preferences and starts a mail for a
        // result with code 2299.
        share.findViewById(R.id.lay_TabBad).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(share).getBoolean("feedBack", false));
        ShadowActivity.IntentForResult mail = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(2299, mail.requestCode);
        assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());

        // Even a cancelled mail result closes the help panel and shows the more-apps panel.
        shadowOf(share).receiveResult(mail.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, share.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.moreAppAd_rel).getVisibility());
        // later opens show the more-apps panel at once
        share = open();
        assertEquals(View.GONE, share.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.moreAppAd_rel).getVisibility());
    }

    @Test
    public void eachRatingShowsItsOwnTabAndExcellentOpensTheStoreForResult() throws Exception {
        ShareImageActivity share = open();
        // Good marks its own icon and shows its own tab, and that tab also starts for a result
        // with code 2299.
        share.findViewById(R.id.lay_good_Hide).performClick();
        assertEquals(R.drawable.good_2, shadowOf(share.findViewById(R.id.img_g).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, share.findViewById(R.id.lay_UseGood).getVisibility());
        share.findViewById(R.id.lay_TabGood).performClick();
        assertEquals(2299, shadowOf(share).getNextStartedActivityForResult().requestCode);

        // Choosing excellent resets good to its plain icon and hides good's tab, so only the
        // chosen rating's tab shows.
        share.findViewById(R.id.lay_excellent).performClick();
        assertEquals(R.drawable.excellent_2, shadowOf(share.findViewById(R.id.img_e).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.good, shadowOf(share.findViewById(R.id.img_g).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, share.findViewById(R.id.lay_UseGood).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.lay_UseExcellent).getVisibility());
        // The excellent tab starts a view intent for a result under the same code 2299.
        share.findViewById(R.id.lay_TabExcelent).performClick();
        ShadowActivity.IntentForResult store = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(2299, store.requestCode);
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
    }

    @Test
    public void adsServeNothing() throws Exception {
        ShareImageActivity share = open();
        MoreAppAd more = share.findViewById(R.id.moreAppAds);
        // only its header, styled by the screen
        assertEquals(1, more.getChildCount());
        assertTrue(more.getChildAt(0) == MoreAppAd.headerText);
        assertEquals(share.getColor(R.color.white), MoreAppAd.headerText.getCurrentTextColor());
        // The banner stays visible but has zero height, as nothing fills it.
        assertEquals(View.VISIBLE, share.findViewById(R.id.adView).getVisibility());
        assertEquals(0, share.findViewById(R.id.adView).getHeight());
        // the share's ad step opens nothing beyond the chooser
        share.findViewById(R.id.btn_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
        // After the chooser, neither the activity nor the application has started anything else.
        assertNull(shadowOf(share).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
