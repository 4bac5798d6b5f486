package com.dratetia.libraries.clui.text.emoji;

import android.content.Context;

import java.io.File;

public class EmojiFiles {

    /**
     * The folder of the emoji images, ending in "/".
     */
    public static String getRootPath(Context context) {
        // Under the app's private files dir. Callers append file names directly to this.
        return new File(context.getFilesDir(), "emoji").getPath() + "/";
    }
}
