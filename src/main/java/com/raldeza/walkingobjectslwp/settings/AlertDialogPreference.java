/*
 * A settings entry that, when tapped, opens an info dialog whose title and HTML message come from
 * the dialogTitle and dialogMessage layout attributes or from the public setters. The attribute
 * constructors resolve string resources into the two fields, and onClick reads them back through
 * the getters.
 */
package com.raldeza.walkingobjectslwp.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AlertDialogPreference extends Preference {
    private static final String ATT_DIALOG_TITLE = "dialogTitle";
    private static final String ATT_DIALOG_MESSAGE = "dialogMessage";

    private CharSequence dialogTitle;
    private CharSequence dialogMessage;

    public AlertDialogPreference(Context context) {
        super(context);
    }

    public AlertDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        _loadAtts(attrs);
    }

    public AlertDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _loadAtts(attrs);
    }

    /**
     * Attributes are matched by local name only, so any namespace works. getAttributeResourceValue
     * yields 0 for values that are not resource references, and the int setters then ignore them.
     */
    private void _loadAtts(AttributeSet attrs) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {

            String attName = attrs.getAttributeName(i);
            if (ATT_DIALOG_TITLE.equals(attName))
                setDialogTitle(attrs.getAttributeResourceValue(i, 0));
            else if (ATT_DIALOG_MESSAGE.equals(attName))
                setDialogMessage(attrs.getAttributeResourceValue(i, 0));
        }
    }

    private void setDialogMessage(int strId) {
        // Zero means no resource, so the field keeps its earlier value, which is null unless it
        // was set before.
        if (strId != 0)
            setDialogMessage(getContext().getResources().getText(strId));
    }

    private void setDialogTitle(int strId) {
        if (strId != 0)
            setDialogTitle(getContext().getResources().getText(strId));
    }

    public CharSequence getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(CharSequence dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public CharSequence getDialogMessage() {
        return dialogMessage;
    }

    public void setDialogMessage(CharSequence dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    @Override
    protected void onClick() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setIcon(android.R.drawable.ic_dialog_info);
        adb.setTitle(getDialogTitle());

        WebView view = new WebView(getContext());
        // The message is rendered as HTML inside a WebView, so it must have been set before the
        // entry is clicked.
        view.loadData(getDialogMessage().toString(), "text/html", null);
        view.setPadding(4, 2, 3, 2);

        adb.setView(view);
        adb.create().show();
    }
}
