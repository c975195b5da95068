package top.melvodor.r2droid.feature.ai.data

import javax.inject.Inject

/** The AI provider client; its members come with the AI issue. */
class AiRepository @Inject constructor()
