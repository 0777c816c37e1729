// Stand-in for drawerlayouttoggles' DrawerToggle (com.nikola.despotoski.drawerlayouttoggles): the toggle calls the callers make; androidx ActionBarDrawerToggle has both.
package com.nikola.despotoski.drawerlayouttoggles;

import android.content.res.Configuration;

public interface DrawerToggle {

    void syncState();

    void onConfigurationChanged(Configuration newConfig);
}
