/*
 * Stand-in for the ViewPagerTabs library, which no registry serves: the adapter side, which gives
 * each page's title.
 */
package com.astuetz.viewpagertabs;

public interface ViewPagerTabProvider {
    String getTitle(int position);
}
