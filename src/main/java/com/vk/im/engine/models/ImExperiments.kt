package com.vk.im.engine.models

/** The messenger's experiment switches. */
class ImExperiments(private val audioMsgTranscript: Boolean = false) {
    fun isAudioMsgTranscriptEnabled() = audioMsgTranscript
}

/** Hands out the experiments in force. */
class ImExperimentsProvider(val experiments: ImExperiments = ImExperiments()) {
    companion object {
        private val default = ImExperimentsProvider()

        @JvmStatic
        fun getDefault() = default
    }
}
