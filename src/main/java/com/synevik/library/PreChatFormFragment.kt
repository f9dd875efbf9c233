/*
 * Shows a pre-chat form as a RecyclerView list and feeds every edit and checkbox change into a
 * FormValidator. Results go to a parent fragment that implements PreChatFormListener. The
 * ARG_DEPARTMENTS argument picks the mode: department mode lists the pre-chat items and reports
 * only the chosen department, while the normal mode lists the required items and submits an
 * HCUser. A submit runs validate, whose callbacks come back to onFieldValidated,
 * onFieldTypeValidated and onValidationComplete. Departments arrive through the view model's
 * getFields LiveData. If the picker is requested before they load, a flag defers it until
 * setDepartments runs.
 */
package com.synevik.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.design.HCTheme
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class PreChatFormFragment :
    BaseFragment(),
    PreChatAdapter.PreChatListener,
    FormValidator.ValidationListener {

    /**
     * Only a parent fragment can serve as this listener; onAttach never checks the host activity.
     */
    interface PreChatFormListener {
        fun onSubmit(user: HCUser, depId: String?)
        fun onUrlOpened(url: String)
        fun onDepartmentSelected(depId: String?)
    }

    companion object {
        private const val ARG_DEPARTMENTS = "departments"

        fun newInstance(): PreChatFormFragment {
            return PreChatFormFragment()
        }

        /**
         * The flag set here is read back in onCreate into isDepartments.
         */
        fun newDepartmentsInstance(): PreChatFormFragment {
            return PreChatFormFragment().apply {
                arguments = bundleOf(ARG_DEPARTMENTS to true)
            }
        }
    }

    private var binding: PreChatFragmentBinding? = null
    /**
     * Throws outside the onCreateView to onDestroyView window.
     */
    private val fragmentBinding get() = binding!!

    private val viewModel by viewModel<PreChatViewModel>()
    private var listener: PreChatFormListener? = null

    /**
     * A default theme, used until setupListeners replaces it with the view model's options theme.
     */
    private var theme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()

    /**
     * Holds the current department entries, with the optional "any department" entry first; each
     * new emission replaces the whole list.
     */
    private val departments = mutableListOf<TitledItem>()
    private var isDepartments = false
    /**
     * Records that the picker was requested while departments was empty, so setDepartments can
     * open it once the data comes in.
     */
    private var shouldShowPickerAfterLoading = false

    private val validator = FormValidator()

    private fun setItems(items: List<FormField>) {
        (fragmentBinding.preChatForm.adapter as PreChatAdapter).setItems(items)
    }

    private fun notifyGdprChanged() {
        (fragmentBinding.preChatForm.adapter as PreChatAdapter).refreshGdprCheckbox()
    }

    // interface implementation
    override fun onValidationComplete() {
        // In departments mode the entered values are not sent, only validator.departmentId.
        if (isDepartments) {
            listener?.onDepartmentSelected(validator.departmentId)
        } else {
            // Null values become empty strings before HCUser is built, so an untouched field
            // arrives as "" rather than being dropped.
            listener?.onSubmit(HCUser.createFromMap(validator.values.mapValues { it.value.orEmpty() }.toMutableMap()), validator.departmentId)
        }
    }

    override fun onPolicyClicked(url: String) {
        listener?.onUrlOpened(url)
    }

    override fun onSubmit() {
        validator.validate()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // When the parent does not implement the listener, every later listener?. call does
        // nothing, and submit results are lost silently.
        if (parentFragment is PreChatFormListener) {
            listener = parentFragment as PreChatFormListener
        }
        context.hideKeyboard()
        Analytics.sendEvent(
            context,
            SyneVik.Event.SCREEN_OPENED,
            screen = SyneVik.Screen.PRE_CHAT_FORM
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key read as false, which gives the normal form.
        isDepartments = arguments?.getBoolean(ARG_DEPARTMENTS) == true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PreChatFragmentBinding.inflate(inflater, container, false)
        return fragmentBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDetach() {
        Analytics.sendEvent(
            context,
            SyneVik.Event.SCREEN_CLOSED,
            screen = SyneVik.Screen.PRE_CHAT_FORM
        )
        super.onDetach()
        // The listener is cleared once detached, so no callback reaches a parent the fragment has
        // left.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.loadPreChatFields()

        // The validator reports through this fragment, so this must be in place before any submit
        // can call validate.
        validator.listener = this
    }

    override fun setupViews() {
        val rv = fragmentBinding.preChatForm
        // The adapter is installed before setItems, because setItems and the other helpers cast
        // rv.adapter to PreChatAdapter.
        rv.setHasFixedSize(true)

        val adapter = PreChatAdapter(rv.context, this)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.addItemDecoration(SpacingItemDecoration(adapter))

        // The validator and the adapter get the same list, so the fields that are checked are the
        // fields that are shown.
        validator.fields = (if (isDepartments) {
            viewModel.getPreChatItems()
        } else {
            viewModel.getRequiredItems()
        })

        setItems(validator.fields)
    }

    override fun initViews() {
        super.initViews()

        // Observing with viewLifecycleOwner stops the updates at onDestroyView, when the binding
        // used downstream is gone.
        viewModel.getFields().observe(viewLifecycleOwner) {
            setDepartments(it)
        }
    }

    override fun setupListeners() {
        theme = viewModel.options.theme

        // The list background changes only when a color resolves for this key; otherwise it keeps
        // its layout default.
        model.getNullableColor("preChatTheme.backgroundColor")?.let {
            fragmentBinding.preChatForm.setBackgroundColor(it)
        }

        (fragmentBinding.preChatForm.adapter as PreChatAdapter).setTheme(theme)
    }

    private fun showValidationError(item: FormField, context: Context) {
        val title = with(context) {
            // The field title comes from its position string resource when there is one, and falls
            // back to the hint otherwise.
            item.position?.let { pos -> getString(pos) }
        } ?: item.hint

        val hint = context.getString(R.string.hc_pre_chat_error_pattern, title)
        context.showToast(hint,
            textColor = theme.preChatTheme.backgroundColor?.let { context.getColorCompat(it) }
        )
    }

    override fun onFieldChanged(attribute: String, value: String) {
        validator.setValue(attribute, value)
    }

    override fun onItemChecked(item: FormField, isChecked: Boolean) {
        // Any checked item sets the validator's GDPR flag, whichever item it is.
        validator.gdprAccepted = isChecked
    }

    override fun onFieldValidated(field: FormField, validationResult: FormValidator.ValidationResult) {
        val context = requireContext()
        // Only INPUT fields produce a toast here, with the required message or the pattern message
        // chosen by the result; every other field type is left alone.
        when (field.type) {
            FormField.FieldType.INPUT -> {
                when (validationResult) {
                    FormValidator.ValidationResult.REQUIRED -> {
                        showRequiredError(field, context)
                    }
                    FormValidator.ValidationResult.VALIDATION -> {
                        showValidationError(field, context)
                    }
                    else -> {
                        Unit
                    }
                }
            }
            else -> {
                Unit
            }
        }
    }

    override fun onFieldTypeValidated(type: FormField.FieldType, validationResult: FormValidator.ValidationResult) {
        when (type) {
            FormField.FieldType.DEPARTMENT_PICKER -> {
                // A failed department check opens the picker directly rather than showing a toast.
                onItemAction(FormField.FieldName.DEPARTMENT)
            }
            FormField.FieldType.GDPR_CHECKBOX -> {
                notifyGdprChanged()
            }
            else -> {
                Unit
            }
        }
    }

    private fun showRequiredError(item: FormField, context: Context) {
        val title = with(context) {
            item.position?.let { pos -> getString(pos) }
        } ?: item.hint

        val hint = context.getString(R.string.hc_pre_chat_error_required, title)
        context.showToast(hint,
            textColor = theme.preChatTheme.backgroundColor?.let { context.getColorCompat(it) }
        )
    }

    override fun onItemAction(name: FormField.FieldName) {
        // Returns quietly when the fragment is not attached, for example when a picker callback
        // arrives late.
        val context = context ?: return

        // With no departments yet, the picker is deferred through shouldShowPickerAfterLoading,
        // and the adapter gets setDepartmentPickerEnabled(true); once entries exist it gets false.
        if (departments.isEmpty()) {
            Logger.log("HCLog", "Departments list is empty")
            shouldShowPickerAfterLoading = true
            (fragmentBinding.preChatForm.adapter as PreChatAdapter).setDepartmentPickerEnabled(true)
            return
        } else {
            (fragmentBinding.preChatForm.adapter as PreChatAdapter).setDepartmentPickerEnabled(false)
        }

        val items = mutableListOf<MenuEntry>()
        // Each menu entry keeps its department's id, so the itemId passed to onItemSelected can be
        // matched back against departments.
        departments.forEach {
            items += MenuEntry.create(
                itemId = it.id,
                title = it.title
            )
        }

        val model = PickerDialog.PickerModel.build {
            setHint(context.getString(R.string.hc_department_picker_hint))
            setEntries(items)
        }

        DialogLauncher.showPicker(context, model, theme, object : PickerDialog.PickerItemListener {
            override fun onItemSelected(itemId: Int, action: MenuEntry.Action) {
                // The id is stored as text, so choosing the "any department" entry stores "-1".
                validator.departmentId = itemId.toString()
                departments.find { it.id == itemId }?.let {
                    setSelectedDepartment(itemId, it.title)
                }
            }
        })
    }

    private fun setSelectedDepartment(depId: Int, depTitle: String) {
        (fragmentBinding.preChatForm.adapter as PreChatAdapter).setDepartment(depId, depTitle)
    }

    private fun setDepartments(items: List<TitledItem>) {
        departments.clear()
        val fetchedItems = mutableListOf<TitledItem>().apply {
            addAll(items)
        }

        if (!viewModel.isEnabled()) {
            // When isEnabled is false, an "any department" entry with id -1 is put first; for
            // example, fetched [5, 7] becomes [-1, 5, 7].
            fetchedItems.add(0, TitledItem(-1, getString(R.string.hc_department_picker_any_department)))
        }

        departments.addAll(fetchedItems)

        if (shouldShowPickerAfterLoading) {
            // The picker asked for before the list came shows once, not on every later list.
            shouldShowPickerAfterLoading = false
            // If departments is still empty at this point, onItemAction sets the flag again, so
            // the picker keeps waiting for the next emission.
            onItemAction(FormField.FieldName.DEPARTMENT)
        }
    }
}
