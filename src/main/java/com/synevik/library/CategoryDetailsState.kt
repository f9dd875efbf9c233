/*
 * The four states of the category details screen: idle, loading, loaded or failed.
 */
package com.synevik.library

sealed class CategoryDetailsState {
    object Idle : CategoryDetailsState()
    object Loading : CategoryDetailsState()
    object Success : CategoryDetailsState()
    object Error : CategoryDetailsState()
}
