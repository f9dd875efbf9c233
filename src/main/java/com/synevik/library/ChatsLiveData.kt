package com.synevik.library

import androidx.lifecycle.MutableLiveData

/** Live data of the chat screens: it holds the latest value the view model posted. */
internal open class ChatsLiveData<T> : MutableLiveData<T>()
