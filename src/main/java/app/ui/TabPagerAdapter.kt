/*
 * Serves fragments and tab titles from two lists that addTab keeps in step, so a page's title
 * shares its fragment's index; the FragmentManager passed in must not be null.
 */
package app.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager adapter that keeps fragments and tab titles.
 */
class TabPagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {
    val fragments = mutableListOf<Fragment>()
    val titles = mutableListOf<String>()

    override fun getCount(): Int = fragments.size
    override fun getPageTitle(position: Int): CharSequence? = titles[position]
    override fun getItem(position: Int): Fragment = fragments[position]

    fun addTab(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }
}
