package com.synevik.library

/**
 * Represents typing state of a participant.
 * @property state Participant presence status.
 * @property typingData Typing data.
 */
class TypingState {
    /**
     * With no arguments the state is OFFLINE, with no typing data and a count of zero.
     */
    var state: PresenceStatus = PresenceStatus.OFFLINE
        private set

    var typingData: HcUserModel? = null
        private set

    var count: Int = 0
        private set

    constructor()

    constructor(
        state: PresenceStatus,
    ) {
        this.state = state
    }

    constructor(
        state: PresenceStatus,
        typingData: HcUserModel
    ) : this(state) {
        this.typingData = typingData
    }

    /**
     * The count is set only here; the other constructors leave it at zero.
     */
    constructor(
        state: PresenceStatus,
        count: Int
    ) : this(state) {
        this.count = count
    }
}
