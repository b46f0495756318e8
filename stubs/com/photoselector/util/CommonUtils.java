// Replacement for the photo selector library's helpers: starting a screen with a bundle.
package com.photoselector.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CommonUtils {
    public static void launchActivity(Context context, Class<?> activity, Bundle bundle) {
        Intent intent = new Intent(context, activity);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
