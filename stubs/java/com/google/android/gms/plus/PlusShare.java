// Stand-in for Google Play services (Google+): builds a plain ACTION_SEND share intent.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
    /** Extra holding the shared content URL (a Uri). */
    public static final String EXTRA_CONTENT_URL = "com.google.android.gms.plus.extra.CONTENT_URL";

    private PlusShare() {
    }

    public static class Builder {
        private String mType;
        private CharSequence mText;
        private Uri mContentUrl;

        /**
         * The context is ignored in this stub. The library's builder uses it when it builds the
         * share intent.
         */
        public Builder(Context context) {
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public Builder setText(CharSequence text) {
            mText = text;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        /**
         * This stub gives a bare ACTION_SEND intent with no target app set, so any app that
         * handles ACTION_SEND may offer to take it. The library's intent is aimed at the Google+
         * app.
         */
        public Intent getIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mType);
            if (mText != null) {
                intent.putExtra(Intent.EXTRA_TEXT, mText);
            }
            if (mContentUrl != null) {
                intent.putExtra(EXTRA_CONTENT_URL, mContentUrl);
            }
            return intent;
        }
    }
}
