/*
 * Shows the finished image, whose uri string arrives in the "uri" extra, and offers back, home,
 * share, rate-us, more-apps and a three-level rating panel. onCreate calls setupViews first,
 * because that method sets the adView and typeface fields onCreate then uses. After that onCreate
 * loads a banner ad, an interstitial and the MoreAppAd list. onClick dispatches on the view id:
 * the rating rows highlight one of three choices through the parallel arrays and showRatingLayout,
 * while the tab rows save "feedBack" = true in the default preferences before opening the email
 * app or the store page. That flag, read in setupViews, and the 2299 result in onActivityResult
 * both swap the feedback panel for the more-apps view.
 */
package com.torrolin.braces;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.inhouse.adslibrary.AdsHelper;
import com.inhouse.adslibrary.MoreAppAd;

import java.io.File;
import java.util.List;

public class ShareImageActivity extends Activity implements OnClickListener {
    private ImageView imageView;
    /**
     * Created with its ad unit id in onCreate. shareImage and the rate dialog's "no" button show
     * it when it has finished loading.
     */
    InterstitialAd interstitialAd;
    /**
     * Set in setupViews by parsing the "uri" extra, so the intent that starts this activity must
     * carry that extra.
     */
    private Uri imageUri = null;
    AdView adView;
    Typeface typeface;
    /**
     * Default shared preferences. The only key used here is "feedBack", written by the tab rows
     * and read in setupViews.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    LinearLayout helpFeedbackLayout;
    /**
     * The three arrays are parallel: index 0 is bad, 1 is good and 2 is excellent. All of them are
     * filled in setupViews before any click can reach them.
     */
    View[] ratingIcons = new View[3];
    RelativeLayout[] ratingLayouts = new RelativeLayout[3];
    TextView[] ratingTexts = new TextView[3];
    LinearLayout instructionsLayout;

    private void loadInterstitialAd() {
        // Needs interstitialAd to already exist with its unit id set, which onCreate does before
        // calling this.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    // send feedback email

    private void sendFeedbackEmail() {

        // Builds the email target from the email_id resource followed by
        // "?cc=&subject=...&body=...". The subject and body are passed through Uri.encode, so for
        // example a space becomes %20.
        String emailAddress = getResources().getString(R.string.email_id);
        String emailUri = emailAddress
                + "?cc=&subject="
                + Uri.encode(getResources().getString(R.string.app_name) + " V 1.1 2")
                + "&body=" + Uri.encode(getResources().getString(R.string.email_msg));
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(emailUri));
        try {
            // Started with code 2299 so that, on return, onActivityResult hides the feedback
            // panel. If no app handles ACTION_SENDTO, a toast shows email_error instead.
            startActivityForResult(intent, 2299);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ShareImageActivity.this,
                    getResources().getString(R.string.email_error), Toast.LENGTH_SHORT)
                    .show();
        }

    }

    // share image on social networks

    private void shareImage() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        // The file is rebuilt from the path part of imageUri, so sharing relies on that uri naming
        // a local file.
        File sharedImage = new File(imageUri.getPath());

        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, getResources()
                .getString(R.string.app_name));
        String content = getResources().getString(R.string.sharetext) + " "
                + getResources().getString(R.string.app_name) + ". "
                + getResources().getString(R.string.sharetext1);
        // The extra text is the share sentence followed directly by the Play Store link built from
        // this package name.
        share.putExtra(
                Intent.EXTRA_TEXT,
                content + "https://play.google.com/store/apps/details?id="
                        + getPackageName());
        // The file is shared as a content uri through the app's FileProvider. Every app that can
        // handle the send intent is then granted access, so the one the user picks can read it.
        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider", sharedImage);
        List<ResolveInfo> resInfoList = this.getPackageManager()
                .queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            this.grantUriPermission(packageName, contentUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        startActivity(Intent.createChooser(share, this.getString(R.string.share_via)));
        // An ad is shown right after the chooser opens. The loaded interstitial is preferred, then
        // an ad AdsHelper reports as loaded; if neither is ready, a new AdsHelper only starts
        // loading and nothing is shown this time.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            if (AdsHelper.isAdLoaded()) {
                AdsHelper.showLoadedAd(getApplicationContext(), getPackageName(),
                        getResources().getString(R.string.dev_name));
            } else {
                AdsHelper adsHelper = new AdsHelper(this.getApplicationContext(),
                        this.getPackageName(), getResources().getString(R.string.dev_name));
                adsHelper.loadAds();

            }
        }
    }

    // initialize views

    public void setupViews() {
        // Must run after setContentView, since every lookup here needs the inflated
        // activity_share_image layout.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        imageView = findViewById(R.id.image);
        adView = findViewById(R.id.adView);

        // Uri.parse is given the "uri" extra as-is, and the image view shows it straight away.
        imageUri = Uri.parse(getIntent().getStringExtra("uri"));

        imageView.setImageURI(imageUri);

        typeface = Typeface.createFromAsset(getAssets(), "decorative.ttf");
        // header text
        TextView header_text = findViewById(R.id.txt);
        header_text.setTypeface(typeface);

        // back button
        ImageButton backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        // home button
        ImageButton homeButton = findViewById(R.id.btn_home);
        homeButton.setOnClickListener(this);

        // rate us button
        RelativeLayout rateButton = findViewById(R.id.btn_rate);
        rateButton.setOnClickListener(this);

        // more apps button
        RelativeLayout moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);

        // share button
        RelativeLayout shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);

        // load rating button icons

        ratingIcons[0] = findViewById(R.id.img_b);
        ratingIcons[1] = findViewById(R.id.img_g);
        ratingIcons[2] = findViewById(R.id.img_e);

        // load rating button texts

        ratingTexts[0] = findViewById(R.id.txt_b);
        ratingTexts[1] = findViewById(R.id.txt_g);
        ratingTexts[2] = findViewById(R.id.txt_e);

        // load ratings corresponding layouts

        ratingLayouts[0] = findViewById(R.id.lay_UseBad);
        ratingLayouts[1] = findViewById(R.id.lay_UseGood);
        ratingLayouts[2] = findViewById(R.id.lay_UseExcellent);

        ratingLayouts[0].setOnClickListener(this);
        ratingLayouts[1].setOnClickListener(this);
        ratingLayouts[2].setOnClickListener(this);

        // help feedback

        helpFeedbackLayout = findViewById(R.id.lay_helpFeedback);
        instructionsLayout = findViewById(R.id.lay_instructions);

        // Once "feedBack" is true, the feedback panel stays hidden and the more-apps view is
        // shown. The rating prompt is therefore offered only until the user taps one of the tab
        // rows.
        if (prefs.getBoolean("feedBack", false)) {
            helpFeedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
        } else {
            helpFeedbackLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.GONE);
        }

        // Each rating choice has two views, lay_x and lay_x_Hide, and onClick handles both the
        // same way. The three lay_Tab rows act on the chosen rating.
        RelativeLayout goodButton = findViewById(R.id.lay_good);
        goodButton.setOnClickListener(this);

        RelativeLayout badButton = findViewById(R.id.lay_bad);
        badButton.setOnClickListener(this);

        RelativeLayout excellentButton = findViewById(R.id.lay_excellent);
        excellentButton.setOnClickListener(this);

        RelativeLayout ratingGoodButton = findViewById(R.id.lay_good_Hide);
        ratingGoodButton.setOnClickListener(this);

        RelativeLayout ratingBadButton = findViewById(R.id.lay_bad_Hide);
        ratingBadButton.setOnClickListener(this);

        RelativeLayout ratingExcellentButton = findViewById(R.id.lay_excellent_Hide);
        ratingExcellentButton.setOnClickListener(this);

        RelativeLayout tabBadButton = findViewById(R.id.lay_TabBad);
        tabBadButton.setOnClickListener(this);

        RelativeLayout tabGoodButton = findViewById(R.id.lay_TabGood);
        tabGoodButton.setOnClickListener(this);

        RelativeLayout tabExcellentButton = findViewById(R.id.lay_TabExcelent);
        tabExcellentButton.setOnClickListener(this);

    }

    // update rating text colors

    public void updateRatingTextColors(int value) {
        // Matches by view id. For example, R.id.txt_g turns ratingTexts[1] green and the other two
        // white; an id not in the array turns all three white.
        for (int i = 0; i < ratingTexts.length; i++) {
            if (ratingTexts[i].getId() == value) {
                ratingTexts[i].setTextColor(ContextCompat.getColor(
                        ShareImageActivity.this, R.color.green));
            } else {
                ratingTexts[i].setTextColor(ContextCompat.getColor(
                        ShareImageActivity.this, R.color.white));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The same code, 2299, is used by sendFeedbackEmail and by the excellent row's store link,
        // so returning from either hides the feedback panel. resultCode is not checked, so coming
        // back without sending also hides it.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2299) {
            helpFeedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            /** back button */

            case R.id.btn_back:
                // Returns RESULT_OK with no data to the caller and closes this screen.
                setResult(RESULT_OK, null);
                finish();
                break;

            /** home button */

            case R.id.btn_home:
                // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front
                // and closes the activities above it, instead of starting a second copy.
                Intent intent = new Intent(this.getApplicationContext(),
                        MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            /** rate us button */

            case R.id.btn_rate:
                // Two-step dialog. The first (setButton) button opens this app's store page. The
                // second (setButton2) button opens a follow-up dialog whose first button composes
                // a suggestion email and whose second button shows an ad.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        ShareImageActivity.this);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setTitle(getResources().getString(R.string.rate_us));
                alertDialog.setIcon(R.mipmap.icon);
                alertDialog.setMessage(getResources().getString(R.string.rate_msg));
                alertDialog.setButton(getResources().getString(R.string.yes1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String link = "https://play.google.com/store/apps/details?id="
                                        + getPackageName();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(link));
                                startActivity(intent);
                                dialog.cancel();
                            }
                        });
                alertDialog.setButton2(getResources().getString(R.string.no1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // write feedback email

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                        ShareImageActivity.this);
                                AlertDialog alertDialog1 = alertDialogBuilder.create();
                                alertDialog1.setMessage(getResources().getString(
                                        R.string.sugg_msg));
                                alertDialog1.setButton(getResources().getString(
                                        R.string.yes1), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String email = getResources().getString(
                                                R.string.email_id);
                                        // Builds the same email target as sendFeedbackEmail, but
                                        // it is started with startActivity. So onActivityResult is
                                        // not called and the feedback panel keeps its visibility.
                                        String forDial = email
                                                + "?cc=&subject="
                                                + Uri.encode(getResources()
                                                .getString(R.string.app_name)
                                                + " V 1.1 2")
                                                + "&body="
                                                + Uri.encode(getResources().getString(
                                                R.string.email_msg));
                                        Intent intent1 = new Intent(
                                                Intent.ACTION_SENDTO);
                                        intent1.setData(Uri.parse(forDial));
                                        try {
                                            startActivity(intent1);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(
                                                    ShareImageActivity.this,
                                                    getResources().getString(
                                                            R.string.email_error),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        dialog.cancel();
                                    }
                                });
                                alertDialog1.setButton2(getResources().getString(
                                        R.string.no1), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // show interstitial ad
                                        if (interstitialAd.isLoaded()) {
                                            interstitialAd.show();
                                        } else {
                                            if (AdsHelper.isAdLoaded()) {
                                                AdsHelper.showLoadedAd(getApplicationContext(),
                                                        getPackageName(), getResources()
                                                                .getString(
                                                                        R.string.dev_name));
                                            } else {
                                                AdsHelper adsHelper = new AdsHelper(
                                                        ShareImageActivity.this
                                                                .getApplicationContext(),
                                                        ShareImageActivity.this
                                                                .getPackageName(),
                                                        getResources().getString(
                                                                R.string.dev_name));
                                                adsHelper.loadAds();


                                            }
                                        }
                                        dialog.cancel();
                                    }
                                });
                                alertDialog1.show();
                                // The outer dialog is closed once the follow-up dialog is on
                                // screen.
                                dialog.cancel();
                            }
                        });
                alertDialog.show();
                break;

            /** more apps button */

            case R.id.btn_more:
                // Opens the store's developer page, with the dev_name string appended as the id
                // parameter.
                String devName = getResources().getString(R.string.dev_name);
                String url = "https://play.google.com/store/apps/developer?id=" + devName;
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse(url));
                startActivity(intent1);
                break;

            /** share button */

            case R.id.btn_share:
                shareImage();
                break;

            /** good button */

            case R.id.lay_good:
            // Highlights "good": hides the instructions, puts the _2 drawable on the middle icon
            // and the plain ones on the others, turns txt_g green and shows only lay_UseGood.
            case R.id.lay_good_Hide:
                instructionsLayout.setVisibility(View.GONE);
                ratingIcons[0].setBackgroundResource(R.drawable.bad);
                ratingIcons[1].setBackgroundResource(R.drawable.good_2);
                ratingIcons[2].setBackgroundResource(R.drawable.excellent);
                updateRatingTextColors(R.id.txt_g);
                showRatingLayout(R.id.lay_UseGood);
                break;

            /** bad button */

            case R.id.lay_bad:
            case R.id.lay_bad_Hide:
                instructionsLayout.setVisibility(View.GONE);
                // Highlights "bad" the same way, through index 0 of each array.
                ratingIcons[0].setBackgroundResource(R.drawable.bad_2);
                ratingIcons[1].setBackgroundResource(R.drawable.good);
                ratingIcons[2].setBackgroundResource(R.drawable.excellent);
                updateRatingTextColors(R.id.txt_b);
                showRatingLayout(R.id.lay_UseBad);
                break;

            /** excellent button */

            case R.id.lay_excellent:
            case R.id.lay_excellent_Hide:
                instructionsLayout.setVisibility(View.GONE);
                ratingIcons[0].setBackgroundResource(R.drawable.bad);
                ratingIcons[1].setBackgroundResource(R.drawable.good);
                // Highlights "excellent" the same way, through index 2 of each array.
                ratingIcons[2].setBackgroundResource(R.drawable.excellent_2);
                updateRatingTextColors(R.id.txt_e);
                showRatingLayout(R.id.lay_UseExcellent);
                break;

            /** tab bad button */

            case R.id.lay_TabBad:
                // commit writes the flag synchronously, so it is saved before the email app takes
                // over. On the next visit setupViews then hides the feedback panel.
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();
                sendFeedbackEmail();
                break;

            /** tab excellent button */

            case R.id.lay_TabExcelent:
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();
                String appUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse(appUrl));
                // The excellent choice sends the user to the store page instead of email, with the
                // same code 2299 so that returning hides the feedback panel.
                startActivityForResult(intent2, 2299);
                break;

            /** tab good button */

            case R.id.lay_TabGood:
                // The good choice, like bad, leads to the feedback email. Only excellent goes to
                // the store page.
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();
                sendFeedbackEmail();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share_image);

        // Must come before the ad code, because adView and typeface are assigned inside
        // setupViews.
        setupViews();

        // setup ad

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The banner request is always made, and the banner is hidden only when there is no
        // connected network.
        if (!isNetworkConnected()) {
            adView.setVisibility(View.GONE);
        }
        interstitialAd = new InterstitialAd(ShareImageActivity.this);
        interstitialAd.setAdUnitId(getResources().getString(
                R.string.interstitial_ad_unit_id));
        loadInterstitialAd();
        MoreAppAd moreAppAd = findViewById(R.id.moreAppAds);
        // The MoreAppAd view calls loadDeveloperApps with dev_name when AdsHelper reports cached
        // apps, and loadApps with the package name and dev_name otherwise.
        if (AdsHelper.hasCachedApps()) {
            moreAppAd.loadDeveloperApps(getResources().getString(R.string.dev_name));
        } else {
            moreAppAd.loadApps(getPackageName(),
                    getResources().getString(R.string.dev_name));
        }

        // headerText, settextcolor and setItemTypeface are used through the MoreAppAd class, not
        // through the moreAppAd instance found above. The header font relies on typeface, which
        // setupViews has already set.
        MoreAppAd.headerText.setBackgroundColor(getResources().getColor(
                R.color.background_color));
        moreAppAd.setBackgroundColor(getResources().getColor(
                R.color.background_color1));
        MoreAppAd.settextcolor(getResources().getColor(R.color.white));
        MoreAppAd.headerText.setTypeface(typeface);
        MoreAppAd.setItemTypeface(typeface, 1);
    }

    // method to check connectivity
    private boolean isNetworkConnected() {
        // Returns false when there is no active network or it is not connected. onCreate uses it
        // only to hide the banner.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    // method to show rating layout

    public void showRatingLayout(int value) {
        // Shows the layout whose id matches and hides the rest. For example, R.id.lay_UseBad makes
        // ratingLayouts[0] visible and sets indexes 1 and 2 to GONE.
        for (int i = 0; i < ratingLayouts.length; i++) {
            if (ratingLayouts[i].getId() == value) {
                ratingLayouts[i].setVisibility(View.VISIBLE);
            } else {
                ratingLayouts[i].setVisibility(View.GONE);
            }
        }
    }
}
