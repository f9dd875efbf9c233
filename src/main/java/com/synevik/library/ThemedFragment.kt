/*
 * Shows a welcome form styled with the theme from the view model's settings. The binding exists
 * only between onCreateView and onDestroyView, and any use of it outside that span throws. The
 * host is kept as a listener only when it implements ThemeListener.
 */
package com.synevik.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class ThemedFragment : BaseFragment() {

    private var _binding: WelcomeFormFragmentBinding? = null
    private val binding get() = _binding!!

    private val viewModel: WelcomeViewModel by viewModel()

    private var listener: ThemeListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ThemeListener) {
            listener = context
        }
    }

    override fun setupListeners() {
        // do nothing
    }

    override fun setupViews() {
        binding.welcomeForm.setTheme(viewModel.settings.theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = WelcomeFormFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment holds no reference to a destroyed view.
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
    }

    internal interface ThemeListener

    companion object

}
