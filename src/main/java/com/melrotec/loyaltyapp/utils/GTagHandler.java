package com.melrotec.loyaltyapp.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Shows the list tags of the served HTML, which Html.fromHtml before Android 7 leaves out: each
 * li item on its own line behind a bullet.
 */
public class GTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                newLine(output);
                output.append("\u2022 ");
            } else {
                newLine(output);
            }
        } else if (tag.equalsIgnoreCase("ul")) {
            newLine(output);
        }
    }

    private void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
