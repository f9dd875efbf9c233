package com.synevik.library

/** The paging details that come with a list response; nothing reads them yet. */
class ResponseMeta
