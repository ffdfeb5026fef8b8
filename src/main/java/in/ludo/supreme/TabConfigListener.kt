package `in`.ludo.supreme

import com.google.android.material.tabs.TabLayout
import unnamed.e65

/**
 * Leaves every tab unchanged, whatever its position; one shared stateless instance.
 */
internal object TabConfigListener : e65.b {
	override fun a(tab: TabLayout.Tab, position: Int) = Unit
}
