/*
 * Builds an alert dialog showing a privacy and license notice, whose three link titles are
 * emphasized inside one formatted paragraph. The constructor does all the setup, including theme
 * lookup, inflation, text styling, placeholder buttons and window type, so show is the only call
 * needed to display it. After show, the button handlers are replaced so that a click calls the
 * matching ActionListener, or dismisses the dialog when no listener is set. Listeners are read at
 * click time, so they can be set before or after show.
 */
package com.hihonor.android.zenravik.player;

import com.hihonor.android.zenravik.R;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Locale;

import app.logging.LogMessages;
import zenravik.util.Logger;

public final class NoticeDialog {
    private static final Logger log = Logger.getInstance();

    private Context context;

    private AlertDialog.Builder builder;

    private AlertDialog dialog;

    private View contentView;

    private ActionListener positiveListener;

    private ActionListener negativeListener;

    public NoticeDialog(Context context) {
        this.context = context;
        // The alert theme is resolved by name at runtime; if the name is not found the id is 0,
        // and the builder falls back to the default alert theme.
        int alertStyleID = this.context.getResources()
            .getIdentifier("androidhnext" + ":style/" + "Theme.Magic.Dialog.Alert", null, null);
        builder = new AlertDialog.Builder(this.context, alertStyleID);
        // Inflating through a wrapper styled with the app's global text appearance gives the
        // dialog's text views that appearance.
        LayoutInflater layoutInflater = LayoutInflater.from(new ContextThemeWrapper(this.context,
            R.style.TextGlobalAppearance));
        contentView = layoutInflater.inflate(R.layout.notice_dialog, null);
        builder.setView(contentView);

        HwTextView linkTextView = (HwTextView) contentView.findViewById(R.id.help_link_view);

        String busiLicense = this.context.getResources().getString(R.string.privacy_settings_business_license);
        String hnLicense = this.context.getResources().getString(R.string.privacy_settings_license);
        String licenseAgreement = this.context.getResources().getString(R.string.number_allocation_link);

        // Locale.ROOT keeps the formatting independent of the device locale; the three link titles
        // are inserted into the privacy text in order.
        String linkText = String.format(Locale.ROOT,
            this.context.getResources().getString(R.string.privacy_settings_text), busiLicense, hnLicense,
            licenseAgreement);
        SpannableString spannableString = new SpannableString(linkText);
        highlightText(spannableString, busiLicense);
        highlightText(spannableString, hnLicense);
        highlightText(spannableString, licenseAgreement);
        linkTextView.setText(spannableString);

        // LinkMovementMethod lets taps reach clickable spans inside the text, while the view
        // itself is set not focusable, not clickable and not long-clickable.
        linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
        linkTextView.setFocusable(false);
        linkTextView.setClickable(false);
        linkTextView.setLongClickable(false);

        // Null handlers here only create the two buttons; show replaces their click handling.
        builder.setNegativeButton(this.context.getResources().getString(R.string.cancel), null);
        builder.setPositiveButton(this.context.getResources().getString(R.string.ok), null);

        dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // The window ends up as an application overlay, which lets the dialog appear outside an
        // activity but needs the overlay permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    private void highlightText(SpannableString spannableString, String text) {
        // lastIndexOf means that if a title also appears earlier in the sentence, only its last
        // occurrence is styled; a title missing from the text is logged and left plain.
        int start = spannableString.toString().lastIndexOf(text);
        if (start < 0) {
            log.error("NoticeDialog", LogMessages.concatWithInt("start is out of bound, start index is ", start));
            return;
        }
        // The same range gets three spans: a medium text appearance drawn fake-bold, an absolute
        // size of 10sp converted to pixels, and the theme's primary text color. For example,
        // scaledDensity 3 gives 10 * 3 + 0.5, which casts to 30 px.
        int end = start + text.length();
        spannableString.setSpan(new NoticeDialogTextAppearanceSpan(context, android.R.style.TextAppearance_Medium),
            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 创建一个新的AbsoluteSizeSpan
        AbsoluteSizeSpan defaultNormalText = new AbsoluteSizeSpan(10, true);
        // 应用 AbsoluteSizeSpan
        spannableString.setSpan(new AbsoluteSizeSpan((int) (10 * context.getResources().getDisplayMetrics()
            .scaledDensity + 0.5f)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 创建一个TypedValue对象，用于存储资源的引用
        TypedValue tv = new TypedValue();
        // With resolveRefs true, the attribute is followed to its color resource id, which is then
        // read against the current theme.
        context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, tv, true);
        int color = context.getResources().getColor(tv.resourceId, context.getTheme());
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void setNegativeListener(ActionListener listener) {
        this.negativeListener = listener;
    }

    public final void setPositiveListener(ActionListener listener) {
        this.positiveListener = listener;
    }

    public final void show() {
        if (dialog != null) {
            dialog.show();
            // Buttons exist only once show has created the dialog, so handlers can be attached
            // only here. Setting them directly keeps a click from dismissing the dialog
            // automatically.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PositiveClickListener());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new NegativeClickListener());
        }
    }

    public interface ActionListener {
        void onAction();
    }

    /**
     * Text appearance span that also draws its text fake-bold and removes any shadow layer.
     */
    private static class NoticeDialogTextAppearanceSpan extends TextAppearanceSpan {
        NoticeDialogTextAppearanceSpan(Context context, int appearance) {
            super(context, appearance);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setFakeBoldText(true);
            ds.clearShadowLayer();
        }
    }

    private final class PositiveClickListener implements View.OnClickListener {
        PositiveClickListener() {}

        @Override
        public final void onClick(View v) {
            // Determine whether the button click event is equal to null
            if (positiveListener != null) {
                // With a listener set, the dialog stays open unless the listener dismisses it.
                positiveListener.onAction();
            }
            else {
                log.error("NoticeDialog", "clickPositiveListenerInterface didn't enter correctly");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    private final class NegativeClickListener implements View.OnClickListener {
        NegativeClickListener() {}

        @Override
        public final void onClick(View v) {
            // Determine whether the button click event is equal to null
            if (negativeListener != null) {
                // As with the positive button, a set listener decides whether the dialog closes.
                negativeListener.onAction();
            }
            else {
                log.error("NoticeDialog", "clickNegativeListenerInterface didn't enter correctly");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }
}
