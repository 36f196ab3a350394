/*
 * Declares an empty open Fragment subclass that adds no behavior of its own.
 */
package app.ui2

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment()
