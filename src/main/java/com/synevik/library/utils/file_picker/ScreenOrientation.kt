/*
 * Three orientation choices: portrait only, landscape only, or unspecified.
 */
package com.synevik.library.utils.file_picker

enum class ScreenOrientation {
    PORTRAIT_ONLY,
    LANDSCAPE_ONLY,
    UNSPECIFIED
}
