/*
 * Tab configuration strategy that leaves each tab as created, setting no text or icon.
 */
package `in`.ludo.supreme

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

internal object TabConfigListener : TabLayoutMediator.TabConfigurationStrategy {
	override fun onConfigureTab(tab: TabLayout.Tab, position: Int) = Unit
}
