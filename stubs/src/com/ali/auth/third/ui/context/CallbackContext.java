// Stand-in for the shop sign-in SDK's CallbackContext: it would take the sign-in screen's
// answer from onActivityResult. The sign-in service is not here, so there is nothing to take.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
