package com.synevik.library

/**
 * The application's agent settings; the SDK reads none of its fields.
 */
internal class AgentSettings
