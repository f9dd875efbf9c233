/*
 * Extension helpers that wrap FragmentManager transactions for changing the fragment shown in a
 * container. The add, replace and add-or-show helpers use one animation pair for both forward and
 * pop moves, record the transaction on the back stack under the destination tag, and commit
 * asynchronously. The removal helpers either remove a single fragment outside the back stack, or
 * remove every fragment and then pop the whole stack. Tag lookups treat the last entry of the
 * manager's fragment list as the top.
 */
package com.synevik.library

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

internal fun FragmentManager.replaceFragment(
    containerId: Int,
    destinationFragment: Fragment,
    destinationFragmentTag: String?,
    enterAnimId: Int = R.anim.anim_hc_fade_in,
    exitAnimId: Int = R.anim.anim_hc_fade_out
) {
    // The back-stack entry lets a back press undo the replace, and the pop animations reuse the
    // same enter and exit pair.
    this.beginTransaction()
        .setCustomAnimations(enterAnimId, exitAnimId, enterAnimId, exitAnimId)
        .addToBackStack(destinationFragmentTag)
        .replace(
            containerId,
            destinationFragment,
            destinationFragmentTag
        )
        .commit()
}

internal fun FragmentManager.removeAllFragments() {
    // Each fragment is removed in its own commit, and popBackStackRoot then discards the recorded
    // transactions so back does not replay them.
    this.fragments.forEach { fragment ->
        this.beginTransaction().remove(fragment).commit()
    }
    this.popBackStackRoot()
}

internal fun FragmentManager.addFragment(
    containerId: Int,
    destinationFragment: Fragment,
    destinationFragmentTag: String?,
    enterAnimId: Int = R.anim.anim_hc_fade_in,
    exitAnimId: Int = R.anim.anim_hc_fade_out
) {
    this.beginTransaction().apply {
        setCustomAnimations(enterAnimId, exitAnimId, enterAnimId, exitAnimId)
        addToBackStack(destinationFragmentTag)
        add(
            containerId,
            destinationFragment,
            destinationFragmentTag
        ).commit()
    }
}

// Shows an already added fragment with the given tag (hiding the others), or adds a new one
internal fun FragmentManager.addOrShowFragment(
    containerId: Int,
    destinationFragment: Fragment,
    destinationFragmentTag: String?,
    enterAnimId: Int,
    exitAnimId: Int
) {
    this.beginTransaction().apply {
        setCustomAnimations(enterAnimId, exitAnimId, enterAnimId, exitAnimId)
        addToBackStack(destinationFragmentTag)
        val destination = destinationFragmentTag?.let { this@addOrShowFragment.findFragmentByTag(it) }
        if (destination != null) {
            // Every fragment, the destination included, is hidden, and the later show in this same
            // transaction leaves only the destination visible.
            this@addOrShowFragment.fragments.forEach { fragment ->
                hide(fragment)
            }
            show(destination)
        } else {
            add(containerId, destinationFragment, destinationFragmentTag)
        }
        commit()
    }
}

internal fun FragmentManager.getTopFragmentTag() = fragments.lastOrNull()?.tag

/**
 * This transaction is not added to the back stack, so back does not restore the removed fragment.
 */
internal fun FragmentManager.removeFragment(fragment: Fragment, enterAnimId: Int, exitAnimId: Int) {
    this.beginTransaction()
        .setCustomAnimations(enterAnimId, exitAnimId, enterAnimId, exitAnimId)
        .remove(fragment).commit()
}

internal fun FragmentManager.popBackStackRoot() {
    if (this.backStackEntryCount > 0) {
        // With three entries, popping entry 0 inclusively clears all three, and an empty stack is
        // left as it is.
        this.popBackStack(this.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}

@Suppress("UNCHECKED_CAST")
internal fun <T> FragmentManager.findFragmentByTag(tag: String): T? {
    // The member lookup takes precedence here, so this does not recurse, and because the cast is
    // unchecked a wrong T fails at the caller.
    return this.findFragmentByTag(tag) as T?
}

internal fun FragmentManager.getTopFragmentTagOrEmpty(): String {
    return getTopFragmentTag() ?: ""
}

/**
 * The extension addFragment compiles to the same static signature, so this wrapper needs a
 * distinct JVM name.
 */
@JvmName("addFragmentTo")
internal fun addFragment(
    fm: FragmentManager,
    containerId: Int,
    destinationFragment: Fragment,
    destinationFragmentTag: String?,
    enterAnimRes: Int = R.anim.anim_hc_fade_in,
    exitAnimRes: Int = R.anim.anim_hc_fade_out
) = fm.addFragment(containerId, destinationFragment, destinationFragmentTag, enterAnimRes, exitAnimRes)
