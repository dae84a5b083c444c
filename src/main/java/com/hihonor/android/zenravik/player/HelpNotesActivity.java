/*
 * Shows a full-screen help page that explains the casting steps, with an icon inlined at the start
 * of each note. onCreate builds the whole page: transparent system bars, an action bar with an up
 * arrow, cutout layout, an optional learn-more link, top padding for the scroll view on API 34 and
 * up, and numbered step titles. The back key and the home arrow both return to DeviceListActivity
 * with CLEAR_TOP and finish this screen. onPause also finishes it, so the page closes whenever it
 * leaves the foreground.
 */
package com.hihonor.android.zenravik.player;

import com.hihonor.android.zenravik.R;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Locale;

import zenravik.util.CastUtils;
import zenravik.util.Logger;

public class HelpNotesActivity extends Activity {
    private static final Logger log = Logger.getInstance();

    private LinearLayout linkLayout;

    /**
     * Set in onCreate and read only when the link is tapped, so the click handler sees the value
     * resolved at creation.
     */
    private String url = null;

    /**
     * Half a pixel is added before the int cast in both height fallbacks, so dp-to-px values round
     * to nearest instead of truncating; for example, 48dp at density 1.33 is 63.84, plus 0.5 gives
     * 64.34, which casts to 64 rather than 63.
     */
    private final Float insetOffset = 0.5f;

    @Override
    public final void finish() {
        super.finish();
        log.info("HelpNotesActivity", "HelpNotesActivity finish.");
        // Passing zero for both animation resources turns off the exit transition when the page
        // closes.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // The bars become transparent; on API 34 and up, the scroll view padding computed further
        // down moves the content below them.
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarColor(Color.TRANSPARENT);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setIcon(null);
        actionBar.setTitle(R.string.help_notes_title);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Lets the window extend into the display cutout on the short edges of the screen.
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(params);
        layoutParamsEx.setDisplaySideMode(1);
        setContentView(R.layout.activity_help_notes_view);
        url = CastUtils.getLearnMoreLink(this);
        // This separately inflated copy of the layout goes to the insets listener; it is not the
        // view tree attached by setContentView.
        View hnHelpNotesView = View.inflate(this, R.layout.activity_help_notes_view, null);
        if (null != hnHelpNotesView) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new CustomWinInsetsListener(this, hnHelpNotesView));
        }
        linkLayout = findViewById(R.id.learn_more_link_view);

        boolean isChinaOst = false;
        // The link appears only when the product region property is CN and the default locale is
        // exactly Chinese in China. For example, zh_TW or en_CN hides it, and tablets hide it
        // regardless.
        if ("CN".equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region", ""))) {
            Locale locale = Locale.getDefault();
            // confirm if system language is Chinese
            if ("zh_cn".equalsIgnoreCase(locale.getLanguage() + "_" + locale.getCountry())) {
                isChinaOst = true;
            }
        }
        if ((!isChinaOst) || CastUtils.isTablet) {
            linkLayout.setVisibility(View.GONE);
        }
        else {
            linkLayout.setVisibility(View.VISIBLE);
            linkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // If no installed app handles the ACTION_VIEW intent, the
                    // ActivityNotFoundException is caught and logged, and the tap has no effect.
                    try {
                        HelpNotesActivity.this.startActivity(intent);
                    }
                    catch (ActivityNotFoundException e) {
                        log.debug("HelpNotesActivity", "ActivityNotFoundException");
                    }
                }
            });
        }

        HwScrollView scrollView = findViewById(R.id.hnp_scrollView);
        HwScrollbarView hnpScrollbarView = findViewById(R.id.hnp_scrollbarView);
        com.hihonor.uikit.hwscrollbarview.widget.h_2.b(scrollView, hnpScrollbarView);

        // The top padding is the action bar height plus the status bar height; at density 3 with
        // both fallbacks that is 144 + 72 = 216 px.
        if (Build.VERSION.SDK_INT >= 34) {
            log.info("HelpNotesActivity", "scrollView.setPadding in");
            /* get the offset of scrollview top */
            int actionbarHeight = calculateActionBarHeight();
            int statusBarHeight = calculateStatusBarHeight();
            int padding = actionbarHeight + statusBarHeight;
            scrollView.setPadding(0, padding, 0, 0);
        }

        TextView helpNoteFirst = (HwTextView) findViewById(R.id.help_notes_1);
        String str1 = getResources().getString(R.string.help_notes_first);
        // Each note text starts with two spaces and the icon span covers index 0 up to 1. The
        // image replaces only the first space, and the second space separates the icon from the
        // words.
        int iconNormalSize = 1;
        ImageSpan wifiImageSpan = new ImageSpan(this, R.drawable.ic_fab_white);
        SpannableString wifiText = new SpannableString("  " + str1);
        wifiText.setSpan(wifiImageSpan, 0, iconNormalSize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        helpNoteFirst.setText(wifiText);

        TextView helpNoteSecond = (HwTextView) findViewById(R.id.help_notes_2);
        ImageSpan mediaImageSpan = new ImageSpan(this, R.drawable.hn_player_media);
        String str2;
        // The second note's wording depends on whether CastUtils reports a music app for DLNA;
        // both versions get the media icon.
        if (CastUtils.hasMusic4DlnaApp(this)) {
            str2 = getResources().getString(R.string.help_notes_second);
        }
        else {
            str2 = getResources().getString(R.string.help_notes_second_filter);
        }
        SpannableString mediaText = new SpannableString("  " + str2);
        mediaText.setSpan(mediaImageSpan, 0, iconNormalSize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        helpNoteSecond.setText(mediaText);

        View viewThirdNote = findViewById(R.id.help_notes_3);
        // The view's type is checked instead of cast directly, so a layout whose third note is not
        // an HwTextView leaves that note as it is.
        if (viewThirdNote instanceof HwTextView) {
            HwTextView helpNoteThird = (HwTextView) viewThirdNote;
            // When the cast feature is off, both the third note and its icon image are hidden.
            if (CastUtils.isCastFeatureEnabled) {
                ImageSpan appImageSpan = new ImageSpan(this, R.drawable.hn_player_app);
                String str3 = getResources().getString(R.string.help_notes_third);
                SpannableString usersappText = new SpannableString("  " + str3);
                usersappText.setSpan(appImageSpan, 0, iconNormalSize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                helpNoteThird.setText(usersappText);
            }
            else {
                ImageView userAppImage = (HwImageView) findViewById(R.id.help_notes_3_img);
                userAppImage.setVisibility(View.GONE);
                helpNoteThird.setVisibility(View.GONE);
            }
        }

        HwTextView tipTitle = findViewById(R.id.help_title_1);
        // Each step title is a format string filled with its step number: 1, 2 and 3 in order. The
        // first step takes its 1 from iconNormalSize.
        tipTitle.setText(String.format(getResources().getString(R.string.open_help_notes_first_step_title),
            iconNormalSize));

        HwTextView tipContent = findViewById(R.id.help_title_2);
        tipContent.setText(String.format(getResources().getString(R.string.open_help_notes_second_step_title), 2));

        HwTextView appTitle = findViewById(R.id.help_title_3);
        int iconThirdtStep = 3;
        appTitle.setText(String.format(getResources().getString(R.string.open_help_notes_third_step_title), iconThirdtStep));
    }

    // action bar height, falling back to 48dp while the bar is not measured yet
    private int calculateActionBarHeight() {
        // Called from onCreate before layout, when getHeight normally still returns 0, so the 48dp
        // value is the one usually used; at density 3 it is 144 px.
        int actionbarHeight = (int) (insetOffset + 48.0f * getResources().getDisplayMetrics().density);
        if (getActionBar() != null) {
            int height = getActionBar().getHeight();
            if (height != 0) {
                actionbarHeight = height;
            }
        }
        return actionbarHeight;
    }

    // system status bar height, falling back to 24dp when the dimension is unavailable
    private int calculateStatusBarHeight() {
        int statusBarHeight = (int) (insetOffset + 24.0f * getResources().getDisplayMetrics().density);
        Resources resources = getResources();
        if (resources != null) {
            // Looks up the platform status_bar_height dimension by name. An id of 0 means not
            // found and keeps the 24dp fallback, which is 72 px at density 3.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                int dimensionPixelSize = resources.getDimensionPixelSize(resourceId);
                if (dimensionPixelSize != 0) {
                    statusBarHeight = dimensionPixelSize;
                }
            }
        }
        return statusBarHeight;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled here; auto-repeated back events, with a repeat count
        // above 0, go to the default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            log.info("HelpNotesActivity", "onKeyDown in, in KEYCODE_BACK key");
            Intent i = new Intent(this, DeviceListActivity.class);
            // CLEAR_TOP closes any activities above an existing DeviceListActivity in the task, so
            // returning lands on that list instead of stacking a new one.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                log.info("HelpNotesActivity", "onOptionsItemSelected in, in home key");
                Intent i = new Intent(this, DeviceListActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                return true;
            default:
                // Any other menu item is reported as unhandled, leaving it to the default
                // processing.
                return false;
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Also runs when this page launches the learn-more browser, so following the link closes
        // the help page.
        finish();
    }
}
