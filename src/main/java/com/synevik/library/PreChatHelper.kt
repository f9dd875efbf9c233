/*
 * Holds a pre-chat form definition and the user's current department choice. setFields stores all
 * fields and keeps as visible only the input-like fields still needed from the user. It also
 * records whether a department picker exists and is required, and clears any selection. Call
 * setFields first and setDepartmentSelection after it, because setFields resets the selection.
 */
package com.synevik.library

import com.synevik.library.core.models.user.HCUser

class PreChatHelper {

    private val allFields = mutableListOf<FormField>()
    private val visibleFields = mutableListOf<FormField>()
    private var departmentSelection: String? = null

    val formFields: List<FormField> get() = visibleFields

    var hasDepartmentPicker = false
        private set
    var departmentPickerRequired = false
        private set

    private val isDepartmentIncomplete: Boolean
        get() = hasDepartmentPicker && departmentPickerRequired && departmentSelection == null

    val isFormComplete: Boolean
        get() {
            visibleFields.forEach {
                if (it.type != FormField.FieldType.DEPARTMENT_PICKER && it.type != FormField.FieldType.GDPR_CHECKBOX) return true
            }
            return isDepartmentIncomplete
        }

    fun setDepartmentSelection(selection: String?) {
        departmentSelection = selection
    }

    private fun filterVisibleFields(fields: List<FormField>, user: HCUser?): List<FormField> {
        val inputFields = fields.filter { it.type.isInputLike() }
        // With no user, every input-like field stays visible. Otherwise the user's attributes are
        // merged with customData, and customData wins on duplicate keys because the right side of
        // Map plus overrides.
        val attributes = (user?.attributesMap ?: return inputFields) + (user.customData ?: mapOf())
        // A field stays only when it is required and the attribute named by its value is missing
        // or blank. For example, a required field with value "email" is dropped when attributes
        // map "email" to "a@b".
        return inputFields
            .filter { field -> attributes[field.value]?.toString().isNullOrBlank() && field.required }
    }

    fun setFields(data: List<FormField>, user: HCUser?) {
        allFields.clear()
        allFields.addAll(data)

        visibleFields.clear()
        visibleFields.addAll(filterVisibleFields(data, user))

        // Picker detection scans all fields, not only the visible ones, so the picker counts
        // whether or not it passed the filter.
        val dpField: FormField? = data.firstOrNull { it.type == FormField.FieldType.DEPARTMENT_PICKER }
        hasDepartmentPicker = dpField != null
        departmentPickerRequired = dpField?.run { required } ?: false

        // reset selection for picker
        departmentSelection = null
    }
}
