package com.synevik.library

/** Hands out a list of classes, as EmptyClassListProvider does with an empty one. */
interface ClassProvider
