// Stand-in for Firebase Dynamic Links' DynamicLink, for running the app under Robolectric.
// buildDynamicLink() makes the long link locally:
// <domain prefix>/?link=<encoded link>&apn=<the app's package>.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Builds the long link locally: the domain prefix with path "/", a link parameter holding the link
 * as text, and apn only when a package name is known; that name comes from the current Application
 * by reflection, left out on any failure.
 */
public class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {

        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            Uri.Builder builder = Uri.parse(domainUriPrefix).buildUpon().path("/")
                    .appendQueryParameter("link", String.valueOf(link));
            if (androidParameters != null && androidParameters.packageName != null) {
                builder.appendQueryParameter("apn", androidParameters.packageName);
            }
            return new DynamicLink(builder.build());
        }
    }

    public static final class AndroidParameters {

        final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {

            /** Parameters for this app: its package name, as the Application in use reports it. */
            public Builder() {
            }

            public AndroidParameters build() {
                String packageName = null;
                try {
                    Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                    if (application != null) {
                        packageName = ((android.content.Context) application).getPackageName();
                    }
                } catch (Exception e) {
                    packageName = null;
                }
                return new AndroidParameters(packageName);
            }
        }
    }
}
