/*
 * Validates form values stored by key and reports the first problem, or completion, to a listener.
 * Callers set fields, fill values, gdprAccepted and departmentId, then call validate; setting
 * fields also recomputes whether GDPR consent is needed. Each validate call makes exactly one
 * listener callback.
 */
package com.synevik.library

class FormValidator {

    interface ValidationListener {

        fun onFieldTypeValidated(type: FormField.FieldType, validationResult: ValidationResult)

        fun onFieldValidated(field: FormField, validationResult: ValidationResult)

        fun onValidationComplete()
    }

    enum class ValidationResult {
        NONE, REQUIRED, VALIDATION
    }

    private var formFields: List<FormField>? = null

    var fields: List<FormField>
        get() = formFields ?: emptyList()
        set(value) {
            formFields = value
            gdprRequired = isGdprRequired(value)
        }

    var listener: ValidationListener? = null

    /**
     * Keyed by an INPUT field's value string, which validate uses as the lookup key.
     */
    val values: MutableMap<String, String?> = HashMap()

    private var gdprRequired: Boolean = false

    var gdprAccepted: Boolean = false

    fun setValue(key: String, value: String?) {
        values[key] = value
    }

    fun validate() {
        val formFields = formFields
        if (formFields == null || formFields.isEmpty()) {
            listener?.onValidationComplete()
            return
        }
        val departmentPickerField = formFields.firstOrNull { it.type == FormField.FieldType.DEPARTMENT_PICKER }

        val filteredFields = formFields.filter {
            it.type != FormField.FieldType.DEPARTMENT_PICKER && it.type != FormField.FieldType.GDPR_CHECKBOX
        }

        // Only INPUT fields are checked, in list order; the first failing one is reported and
        // validation stops, so later fields, GDPR and department are not checked.
        for (field in filteredFields) {
            if (field.type == FormField.FieldType.INPUT) {
                val value = values[field.value]
                val result = validateField(field, value)
                if (result != ValidationResult.NONE) {
                    listener?.onFieldValidated(field, result)
                    return
                }
            }
        }

        if (!gdprAccepted && gdprRequired) {
            listener?.onFieldTypeValidated(FormField.FieldType.GDPR_CHECKBOX, ValidationResult.REQUIRED)
            return
        }

        // A department picker blocks only when it is present, marked required and no departmentId
        // has been set.
        if (departmentPickerField != null && departmentId == null && departmentPickerField.required == true) {
            listener?.onFieldTypeValidated(FormField.FieldType.DEPARTMENT_PICKER, ValidationResult.REQUIRED)
            return
        }

        listener?.onValidationComplete()
    }

    var departmentId: String? = null

    /**
     * Null or blank input fails only for required fields; otherwise the placeholder, if any, is a
     * regex that must match the whole value, e.g. pattern \d+ rejects 12a with VALIDATION.
     */
    private fun validateField(field: FormField, value: String?): ValidationResult {
        if (value.isNullOrBlank()) {
            return if (field.required == true) {
                ValidationResult.REQUIRED
            } else {
                ValidationResult.NONE
            }
        }

        field.placeholder?.let {
            val pattern = it.toRegex()
            if (!pattern.matches(value)) return ValidationResult.VALIDATION
        }

        return ValidationResult.NONE
    }

    /**
     * Only the first GDPR checkbox counts; with none, or required null, consent is not needed.
     */
    private fun isGdprRequired(fields: List<FormField>): Boolean {
        val gdprField = fields.firstOrNull { it.type == FormField.FieldType.GDPR_CHECKBOX }
        return gdprField?.required ?: false
    }
}
