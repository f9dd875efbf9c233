package com.synevik.library

/**
 * The bot option that a customer's message answered; the SDK reads none of its fields.
 */
class OptionSelectionReply
