/*
 * Receives a theme row tap with its position, the theme and the row's view.
 */
package app.brinobex.contenu.Adapter;

import android.view.View;

import app.brinobex.contenu.Entity.Theme;

public interface ThemeItemClickListener {
    void onThemeItemClick(int position, Theme theme, View itemView);
}
