package com.synevik.library

import com.synevik.library.ui.screens.main.ChatsViewModel.DisplayMode

/**
 * Screen state read and written through paired getters and setters; setConditionalInput and
 * appendFormFields accept null, while conditionalInput and formFields return non-null values.
 */
internal interface FallbackLogger {
    fun isEmptyState(): Boolean
    fun isFirstPage(): Boolean
    fun isLastPage(): Boolean
    fun hasMore(): Boolean
    fun searchText(): String
    fun displayMode(): DisplayMode
    fun isCollapsed(): Boolean
    fun setCollapsed(value: Boolean)
    fun conditionalInput(): ConditionalInput
    fun setConditionalInput(value: ConditionalInput?)
    fun formFields(): List<FormField>
    fun setFormFields(fields: List<FormField>)
    fun appendFormFields(more: List<FormField>?)
    fun users(): List<HcUserModel>
    fun setQuery(query: String)
    fun setEmpty(value: Boolean)
    fun setPinned(value: Boolean)
    fun setDisplayMode(mode: DisplayMode)
    fun setVisibleOnly(value: Boolean)
    fun setEditable(value: Boolean)
    fun setLoading(value: Boolean)
    fun setRefreshing(value: Boolean)
    fun setSubmitting(value: Boolean)
    fun setUsers(newUsers: Map<Int, HcUserModel>)
    /**
     * May return null, so callers must handle an index with no user.
     */
    fun userAt(userIndex: Int): HcUserModel?
    fun clearErrors()
    fun isSubmitting(): Boolean
    fun clearSelection()
    fun notifyDataChanged()
}
