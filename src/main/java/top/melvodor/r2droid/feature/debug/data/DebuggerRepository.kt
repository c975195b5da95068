package top.melvodor.r2droid.feature.debug.data

import javax.inject.Inject

/** The debugger backend; its members come with the debug issue. */
class DebuggerRepository @Inject constructor()
