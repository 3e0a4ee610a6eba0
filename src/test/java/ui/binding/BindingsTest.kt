/*
 * Tests the generated-style binding classes against their layouts. inflate must find every view by
 * its id, the parent form must attach the root when asked, and bind on a layout missing one view
 * must fail with a message naming that view's full resource name. Views are inflated in a context
 * themed with AppTheme so that themed attributes resolve.
 */
package ui.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.obravex.customaim.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    private val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val inf = LayoutInflater.from(ctx)

    /**
     * Checks each view against the id it is expected to carry.
     */
    private fun ids(vararg p: Pair<View, Int>) = p.forEach { assertEquals(it.second, it.first.id) }

    @Test
    fun inflateFindsEveryView() {
        val e = EditProfileBinding.inflate(inf)
        // Several field names differ from their ids, for example avatarContainer is
        // frame_container, so this pins each field to its id.
        ids(e.header to R.id.header, e.footer to R.id.footer, e.fabAdd to R.id.fab_add, e.nameInput to R.id.name_input,
            e.avatarContainer to R.id.frame_container, e.firstSection to R.id.first_section,
            e.secondSection to R.id.second_section, e.saveButton to R.id.save_button, e.cancelButton to R.id.cancel_button,
            e.avatarImage to R.id.avatar_image, e.nameLabel to R.id.name_label, e.emailLabel to R.id.email_label,
            e.detailsContainer to R.id.details_container, e.detailsText to R.id.details_text,
            e.bottomContainer to R.id.bottom_container)
        val parent = FrameLayout(ctx)
        val h = ItemHeaderBinding.inflate(inf, parent, true)
        // With attachToParent set to true, the root is added to parent.
        assertSame(parent, h.root.parent)
        ids(h.iconImage to R.id.faq_icon, h.titleText to R.id.faq_title, h.contentLayout to R.id.faq_content,
            h.actionLayout to R.id.faq_action, h.subtitleText to R.id.faq_subtitle)
        val r = ItemRatingBinding.inflate(inf, parent, false)
        ids(r.titleText to R.id.story_title, r.ratingBar to R.id.rating_bar, r.avatarImage to R.id.story_avatar,
            r.detailsLayout to R.id.story_details, r.valueText to R.id.story_value)
        val l = ListScreenBinding.inflate(inf)
        ids(l.recyclerView to R.id.list_recycler, l.titleText to R.id.list_title, l.subtitleText to R.id.list_subtitle,
            l.emptyContainer to R.id.empty_container, l.progressBar to R.id.progressBar,
            l.secondRecyclerView to R.id.second_recycler, l.toolbar to R.id.toolbar)
    }

    /**
     * Inflates the layout without a parent and removes the view with the given id from its own
     * parent. bind should then fail; the double-bang fails the test if nothing was thrown.
     */
    private fun missing(layout: Int, id: Int, bind: (View) -> Any) {
        val root = inf.inflate(layout, null)
        root.findViewById<View>(id).let { (it.parent as ViewGroup).removeView(it) }
        val m = runCatching { bind(root) }.exceptionOrNull()!!.message
        // The expected message is the package prefix plus the id's entry name, such as
        // bottom_container.
        assertEquals("Missing required view with ID: com.obravex.customaim:id/" + ctx.resources.getResourceEntryName(id), m)
    }

    @Test
    fun bindNamesMissingView() {
        missing(R.layout.edit_profile, R.id.bottom_container, EditProfileBinding::bind)
        missing(R.layout.item_faq, R.id.faq_subtitle, ItemHeaderBinding::bind)
        missing(R.layout.item_story, R.id.story_value, ItemRatingBinding::bind)
        missing(R.layout.list_screen, R.id.toolbar, ListScreenBinding::bind)
    }
}
