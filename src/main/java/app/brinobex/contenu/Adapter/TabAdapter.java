/*
 * Supplies three tab pages, making a new fragment instance whenever the pager asks for one, each
 * with a matching title per position.
 */
package app.brinobex.contenu.Adapter;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.brinobex.contenu.Fragment.GroupeFragment;
import app.brinobex.contenu.Fragment.NotificationFragment;
import app.brinobex.contenu.Fragment.PublicationFragment;

public class TabAdapter extends FragmentPagerAdapter {

    private Context mContext;

    public TabAdapter(Context context, FragmentManager fm){
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 are matched. Every other position, including 2, yields the
        // notification page, so getCount bounds the real range.
        if(position == 0){
            return new PublicationFragment();
        } else if (position == 1) {
            return new GroupeFragment();
        } else {
            return new NotificationFragment();
        }

    }

    @Override
    public int getCount() {
        // Must stay in step with the branches of getItem and getPageTitle.
        return 3;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if(position == 0){
            return "Publications";
        } else if (position == 1) {
            return "Groupes";
        } else {
            return "Notifications";
        }
    }
}
