package com.dratetia.libraries.clui.text.util;

import java.util.regex.Pattern;

public class TextPatterns {
    /**
     * Web addresses, with or without a scheme, including the app schemes SpanHelper knows.
     */
    public static final Pattern WEB_URL = Pattern.compile(
            "((?i:https?|rtsp|dratetia|autopaiwz|newenergycar|cltransfer)://)?"
                    + "(([a-zA-Z0-9][a-zA-Z0-9-]*\\.)+[a-zA-Z]{2,}|\\d{1,3}(\\.\\d{1,3}){3})"
                    + "(:\\d{1,5})?(/[a-zA-Z0-9;/?:@&=#~\\-.+!*'(),_%]*)?");
}
