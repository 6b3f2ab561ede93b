/*
 * An empty module whose annotation lets Glide's annotation processor generate the app's Glide API.
 */
package app.brinobex.contenu.Utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}
