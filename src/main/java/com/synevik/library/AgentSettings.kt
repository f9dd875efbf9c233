package com.synevik.library

/**
 * The application's agents, keyed by their id as the server sends it.
 */
internal class AgentSettings : HashMap<String, ApplicationAgent>()
